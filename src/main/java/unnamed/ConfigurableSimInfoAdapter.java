package unnamed;

public class ConfigurableSimInfoAdapter extends DefaultSimInfoAdapter {

    /**
     * Private and not assigned here, so isSimInfoValid returns false.
     */
    private boolean enabled;

    @Override
    public boolean isSimInfoValid() {
        return enabled;
    }

    protected ConfigurableSimInfoAdapter() {
        super(null);
    }

}
