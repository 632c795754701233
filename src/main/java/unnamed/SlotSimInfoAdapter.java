/*
 * Candidate tried first by MultiAdapterDetector; it inherits the always-true validity check.
 */
package unnamed;

import android.content.Context;

public class SlotSimInfoAdapter extends ValidSimInfoAdapter {

    public SlotSimInfoAdapter(Context context) {
        super(context);
    }

}
