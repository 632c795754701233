/*
 * Serves as the single entry point for point queries. Each request method reads the stored account
 * and passes it, with the saved context, to TelephonyFlowManager, which runs the query itself.
 * Results come back through onPointQueryResult, which hands matching results to the registered
 * PointQueryListener objects. A listener receives only results that arrive after it has been
 * added.
 */
package unnamed;

import android.content.Context;

import com.iflytek.business.account.data.AccountData;

import java.util.ArrayList;
import java.util.List;

public class PointExchangeManager {
    private static PointExchangeManager instance;
    private Context context;
    private List<PointQueryListener> pointListeners = new ArrayList<PointQueryListener>();


    private PointExchangeManager(Context pContext) {
        this.context = pContext;
    }

    /**
     * Creates the single instance lazily with double-checked locking; only the first caller's
     * context is kept, and later contexts are ignored.
     */
    public static PointExchangeManager getInstance(Context pContext) {
        if (instance == null) {
            synchronized(PointExchangeManager.class) {
                if (instance == null) {
                    instance = new PointExchangeManager(pContext);
                }
            }
        }
        return instance;
    }

    public void addListener(PointQueryListener ilistener) {
        if (pointListeners != null) {
            pointListeners.add(ilistener);
        }
    }

    public void requestUserPoint() {
        final String TAG = "PointExchangeManager";
        // A missing account is only logged; the null value is still passed to the query below.
        AccountData mAccountData = AccountManager.readAccount();
        if (mAccountData == null) {
            Logger.log(TAG, "mAccountData is null");
        } else {
            Logger.log(TAG, "mAccountData:" + mAccountData.toString());
        }
        TelephonyFlowManager.getInstance(context).queryUserPoints(context, mAccountData);
        Logger.log(TAG, "requestQueryUserPoint");
    }

    public void requestQueryPointTask() {
        final String TAG = "PointExchangeManager";
        AccountData mAccountData = AccountManager.readAccount();
        if (mAccountData == null) {
            Logger.log(TAG, "mAccountData is null");
        } else {
            Logger.log(TAG, "mAccountData:" + mAccountData.toString());
        }
        TelephonyFlowManager.getInstance(context).queryExchangeTask(context, mAccountData);
        Logger.log(TAG, "requestQueryPointTask");
    }

    public void requestExchangeUrl() {
        final String TAG = "PointExchangeManager";
        AccountData mAccountData = AccountManager.readAccount();
        if (mAccountData == null) {
            Logger.log(TAG, "mAccountData is null");
        } else {
            Logger.log(TAG, "mAccountData:" + mAccountData.toString());
        }
        TelephonyFlowManager.getInstance(context).queryFeeContent(context, mAccountData);
        Logger.log(TAG, "requestGetPointExchargeUrl");
    }
    /**
     * Drops null events and any type other than 1054; matching events go to the listeners in the
     * order they were added, so a listener added twice is called twice.
     */
    public void onPointQueryResult(PointQueryResult resultEvent) {
        if (resultEvent == null) {
            return;
        }
        if (resultEvent.type == 1054) {
            if (pointListeners != null) {
                for (PointQueryListener ilistener : pointListeners) {
                    ilistener.onQueryResult(resultEvent);
                }
            }
        }
    }
}
