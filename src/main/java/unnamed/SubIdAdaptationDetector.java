/*
 * Detector offering BasicSimInfoAdapter before ConfigurableSimInfoAdapter. Neither overrides
 * isReady(), so the first one that constructs is kept.
 */
package unnamed;

import android.content.Context;

public class SubIdAdaptationDetector extends AdaptationDetector {

    public SubIdAdaptationDetector(Context context) {
        super(context);
    }

    @Override
    protected void collectAdapterNames(AdapterInfoContainer infoContainer) {
        infoContainer.addAdapterName(BasicSimInfoAdapter.class.getSimpleName());
        infoContainer.addAdapterName(ConfigurableSimInfoAdapter.class.getSimpleName());
    }

    @Override
    protected void collectColumnNames(AdapterInfoContainer infoContainer) {
        // When both columns exist on the inbox, sim_id wins because it is the later entry.
        infoContainer.addColumnName("sub_id");
        infoContainer.addColumnName("sim_id");
    }

}
