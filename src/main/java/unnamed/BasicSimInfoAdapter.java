package unnamed;

/**
 * Sole candidate of SingleAdapterDetector and FallbackAdaptationDetector, and first of
 * SubIdAdaptationDetector.
 */
public class BasicSimInfoAdapter extends ValidSimInfoAdapter {

}
