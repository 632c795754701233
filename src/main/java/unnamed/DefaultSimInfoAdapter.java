/*
 * Fallback SIM adapter that keeps the context and the TelephonyManager for subclasses and reports
 * SIM info as not valid. AdapterResolver builds it when no other source resolves.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DefaultSimInfoAdapter extends SimInfoAdapter {

    private final String adapterName = "DefaultSimInfoAdapter";

    protected TelephonyManager telephonyManager;
    protected Context context;

    public DefaultSimInfoAdapter(Context context) {
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        this.context = context;
    }

    @Override
    public boolean isSimInfoValid() {
        return false;
    }

}
