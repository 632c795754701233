/*
 * Passes the database name, schema version 4 and a one-entry table class list to the TableDbHelper
 * constructor.
 */
package unnamed;

import android.content.Context;

public class AdaptationDbHelper  extends TableDbHelper{

    private static final Class<?>[] tableClasses = {
            MmsAndCallInfo.class,
    };

    public AdaptationDbHelper(Context context) {
        super(context, "adaptation.db", null, 4, tableClasses);
    }
}
