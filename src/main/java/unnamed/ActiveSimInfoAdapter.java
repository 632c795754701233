package unnamed;

/**
 * Last candidate of MultiAdapterDetector. It is tried only when both earlier candidates are
 * rejected.
 */
public class ActiveSimInfoAdapter extends ValidSimInfoAdapter {

    @Override
    public boolean isSimInfoValid() {
        return true;
    }

}
