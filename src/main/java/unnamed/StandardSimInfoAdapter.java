/*
 * Second MultiAdapterDetector candidate; it inherits ValidSimInfoAdapter's always-true validity
 * check.
 */
package unnamed;

import android.content.Context;

public class StandardSimInfoAdapter extends ValidSimInfoAdapter {

    public StandardSimInfoAdapter(Context context) {
        super(context);
    }

}
