/*
 * Detector offering BasicSimInfoAdapter as its only candidate and no SMS column names, the same
 * setup as FallbackAdaptationDetector.
 */
package unnamed;

import android.content.Context;

public class SingleAdapterDetector extends AdaptationDetector {

    public SingleAdapterDetector(Context context) {
        super(context);
    }

    @Override
    protected void collectAdapterNames(AdapterInfoContainer infoContainer) {
        infoContainer.addAdapterName(BasicSimInfoAdapter.class.getSimpleName());
    }

    @Override
    protected void collectColumnNames(AdapterInfoContainer infoContainer) {
    }

}
