package unnamed;

/**
 * Tried only when HtcDualSimInfoAdapter does not construct or is not ready.
 */
public class HtcSingleSimInfoAdapter extends AbstractValidSimInfoAdapter {

    @Override
    public boolean isSimInfoValid() {
        return true;
    }
}
