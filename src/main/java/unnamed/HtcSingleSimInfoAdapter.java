/*
 * Second candidate offered by HtcAdaptationDetector; its validity check always returns true.
 */
package unnamed;

import android.content.Context;

public class HtcSingleSimInfoAdapter extends AbstractValidSimInfoAdapter {

    public HtcSingleSimInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean isSimInfoValid() {
        return true;
    }
}
