/*
 * Detector with one candidate, PrimarySimInfoAdapter, and one candidate SMS column, network_type,
 * which is checked against the inbox and outbox columns.
 */
package unnamed;

import android.content.Context;

public class NetworkTypeDetector extends AdaptationDetector {

    public NetworkTypeDetector(Context context) {
        super(context);
    }

    @Override
    protected void collectAdapterNames(AdapterInfoContainer infoContainer) {
        infoContainer.addAdapterName(PrimarySimInfoAdapter.class.getSimpleName());
    }

    @Override
    protected void collectColumnNames(AdapterInfoContainer infoContainer) {
        infoContainer.addColumnName("network_type");
    }

}
