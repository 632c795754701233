package unnamed;

/**
 * Second candidate of MultiAdapterDetector, tried when SlotSimInfoAdapter does not construct.
 */
public class StandardSimInfoAdapter extends ValidSimInfoAdapter {

}
