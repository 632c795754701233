package unnamed;

/**
 * First candidate of HtcAdaptationDetector, and it reports valid SIM info.
 */
public class HtcDualSimInfoAdapter extends AbstractValidSimInfoAdapter {

    @Override
    public boolean isSimInfoValid() {
        return true;
    }
}
