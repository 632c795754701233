/*
 * Detector that adds no candidates, so resolution comes only from the database row, the cache, or
 * DefaultSimInfoAdapter.
 */
package unnamed;

import android.content.Context;

public class NoopAdaptationDetector extends AdaptationDetector {

    public NoopAdaptationDetector(Context context) {
        super(context);
    }

    @Override
    protected void collectAdapterNames(AdapterInfoContainer infoContainer) {
    }

    @Override
    protected void collectColumnNames(AdapterInfoContainer infoContainer) {
    }

}
