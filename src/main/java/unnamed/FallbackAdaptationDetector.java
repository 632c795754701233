/*
 * Detector that offers BasicSimInfoAdapter as its only auto-detect candidate and adds no candidate
 * SMS column names to the container.
 */
package unnamed;

import android.content.Context;

public class FallbackAdaptationDetector extends AdaptationDetector {

    public FallbackAdaptationDetector(Context context) {
        super(context);
    }

    @Override
    public void collectAdapterNames(AdapterInfoContainer infoContainer) {
        infoContainer.addAdapterName(BasicSimInfoAdapter.class.getSimpleName());
    }

    @Override
    public void collectColumnNames(AdapterInfoContainer infoContainer) {
    }
}
