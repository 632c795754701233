package unnamed;

import android.content.Context;

/**
 * The only candidate of NetworkTypeDetector. It reports valid SIM info through
 * ValidSimInfoAdapter.
 */
public class PrimarySimInfoAdapter extends ValidSimInfoAdapter {

    public PrimarySimInfoAdapter(Context context) {
        super(context);
    }

}
