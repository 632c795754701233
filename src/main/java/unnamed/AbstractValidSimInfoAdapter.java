package unnamed;

/**
 * Shared abstract parent of both HtcAdaptationDetector candidates. It adds no behavior.
 */
public abstract class AbstractValidSimInfoAdapter extends ValidSimInfoAdapter {

}
