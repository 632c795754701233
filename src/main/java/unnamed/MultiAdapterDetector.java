/*
 * Detector with three candidates, tried in the order SlotSimInfoAdapter, StandardSimInfoAdapter,
 * ActiveSimInfoAdapter. None of them overrides isReady(), so the first one that loads and
 * constructs is chosen.
 */
package unnamed;

import android.content.Context;

public class MultiAdapterDetector extends AdaptationDetector {

    public MultiAdapterDetector(Context context) {
        super(context);
    }

    @Override
    protected void collectAdapterNames(AdapterInfoContainer infoContainer) {
        infoContainer.addAdapterName(SlotSimInfoAdapter.class.getSimpleName());
        infoContainer.addAdapterName(StandardSimInfoAdapter.class.getSimpleName());
        infoContainer.addAdapterName(ActiveSimInfoAdapter.class.getSimpleName());
    }

    @Override
    protected void collectColumnNames(AdapterInfoContainer infoContainer) {
        // For the inbox cursor-mode column, the last present name here wins; for example, band
        // beats sim_id when both exist.
        infoContainer.addColumnName("phonetype");
        infoContainer.addColumnName("sim_id");
        infoContainer.addColumnName("sim_slot");
        infoContainer.addColumnName("band");
    }

}
