/*
 * SIM adapter whose validity check returns the private enabled flag, which starts as false.
 */
package unnamed;

import android.content.Context;

public class ConfigurableSimInfoAdapter extends DefaultSimInfoAdapter {

    private boolean enabled;

    @Override
    public boolean isSimInfoValid() {
        return enabled;
    }

    public ConfigurableSimInfoAdapter(Context context) {
        super(context);
    }

}
