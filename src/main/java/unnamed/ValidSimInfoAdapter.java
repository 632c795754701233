/*
 * Intermediate adapter that turns DefaultSimInfoAdapter's false validity into true; most candidate
 * adapters extend it.
 */
package unnamed;

import android.content.Context;

public class ValidSimInfoAdapter extends DefaultSimInfoAdapter {

    protected ValidSimInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean isSimInfoValid() {
        return true;
    }

}
