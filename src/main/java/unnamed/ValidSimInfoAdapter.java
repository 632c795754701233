package unnamed;

/**
 * Base for probed candidates. isSimInfoValid returns true unless a subclass overrides it.
 */
public class ValidSimInfoAdapter extends DefaultSimInfoAdapter {

    protected ValidSimInfoAdapter() {
        super(null);
    }

    @Override
    public boolean isSimInfoValid() {
        return true;
    }

}
