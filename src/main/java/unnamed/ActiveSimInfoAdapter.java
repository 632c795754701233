/*
 * SIM adapter whose validity check always returns true, the same answer as the inherited one.
 */
package unnamed;

import android.content.Context;

public class ActiveSimInfoAdapter extends ValidSimInfoAdapter {

    public ActiveSimInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean isSimInfoValid() {
        return true;
    }

}
