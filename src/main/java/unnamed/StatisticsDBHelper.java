package unnamed;

import android.content.Context;

public class StatisticsDBHelper extends TableDbHelper {

    private static final Class<?>[] tableClasses = {
            FlowStatistics.class,
    };

    public StatisticsDBHelper(Context context) {
        // statistics.db holds the per-app, per-day mobile traffic table flow_statistics.
        super(context, "statistics.db", null, 1, tableClasses);
    }
}
