/*
 * Abstract layer over ValidSimInfoAdapter that only passes the context up to its parent.
 */
package unnamed;

import android.content.Context;

public abstract class AbstractValidSimInfoAdapter extends ValidSimInfoAdapter {

    protected AbstractValidSimInfoAdapter(Context context) {
        super(context);
    }

}
