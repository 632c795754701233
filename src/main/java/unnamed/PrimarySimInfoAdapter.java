package unnamed;

/**
 * The only candidate of NetworkTypeDetector. It reports valid SIM info through
 * ValidSimInfoAdapter.
 */
public class PrimarySimInfoAdapter extends ValidSimInfoAdapter {

}
