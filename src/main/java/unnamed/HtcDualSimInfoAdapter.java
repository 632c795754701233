/*
 * Candidate offered first by HtcAdaptationDetector; its validity check always returns true.
 */
package unnamed;

import android.content.Context;

public class HtcDualSimInfoAdapter extends AbstractValidSimInfoAdapter {

    public HtcDualSimInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean isSimInfoValid() {
        return true;
    }
}
