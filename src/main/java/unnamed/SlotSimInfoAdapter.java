package unnamed;

/**
 * First candidate of MultiAdapterDetector, so it wins whenever it constructs.
 */
public class SlotSimInfoAdapter extends ValidSimInfoAdapter {

}
