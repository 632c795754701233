/*
 * Sends one statistics event, FT09005, with the given value under the d_type key, but only when
 * AccountManager returns a non-empty user id.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.guardstationlib.uba.DKeyValue;

public class FlowNotifyReporter {

    public static void reportDType(Context context, DKeyValue.KEY_FT08001_FT09005_D_TYPE type, int cardNumber) {
        String tmpUserId = AccountManager.getUserId();
        if (!TextUtils.isEmpty(tmpUserId)) {
            StatisticsReporter.report(context, "FT09005", "d_type", type.toString());
        }
    }
}
