/*
 * Detector with two HTC candidate adapters, tried dual before single, and no column names. Its
 * detect() resolves the adapter, then resolves outbox flags whenever an adapter was found,
 * whatever the detect type. It skips the cursor-mode column and then saves the cache.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class HtcAdaptationDetector extends AdaptationDetector {

    public HtcAdaptationDetector(Context context) {
        super(context);
        Logger.debug("HtcAdaptationDetector", "create HtcAdaptationDetector");
    }

    @Override
    public void collectAdapterNames(AdapterInfoContainer infoContainer) {
        infoContainer.addAdapterName(HtcDualSimInfoAdapter.class.getSimpleName());
        infoContainer.addAdapterName(HtcSingleSimInfoAdapter.class.getSimpleName());
    }

    @Override
    public void collectColumnNames(AdapterInfoContainer infoContainer) {
    }

    @Override
    public void detect() {
        simInfoAdapter = resolver.resolveSimInfoAdapter();
        if (resolver.isAdapterFound()) {
            if (Build.VERSION.SDK_INT < 21) {
                if (Build.MODEL.equalsIgnoreCase("HTC D626t")) {
                }
            }
            // Unlike the base detect(), this also runs for a database or cache match, not only for
            // TYPE_AUTO.
            adapterNames = resolver.resolveOutBoxFlags();
        }
        resolver.saveCacheAdapters();
    }
}
