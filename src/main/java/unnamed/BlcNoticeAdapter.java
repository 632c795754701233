/*
 * Fetches server notices of type "1001" at most once per 24 hours and passes them to
 * NoticeHandler. requestNotices checks the interval, network state and NoticeConfig.enabled, then
 * registers this object as the observer of the request. Only OnNoticeSuccess with code "000000"
 * stores the request time under "com.iflytek.mobi.BLC_REQUEST_INTERVAL". A failed or non-success
 * reply therefore leaves the interval open for an immediate retry.
 */
package unnamed;

import android.content.Context;

import com.iflytek.blc.notice.Notice;
import com.iflytek.blc.notice.NoticeObserver;

import java.util.ArrayList;

public class BlcNoticeAdapter extends ContextBinder implements NoticeObserver {

    private static volatile BlcNoticeAdapter instance = null;

    /**
     * Keeps the context exactly as passed, while attachContext stores its application context in
     * the inherited field.
     */
    private Context callerContext;

    public static BlcNoticeAdapter getInstance(Context context){
        if (instance == null) {
            synchronized (BlcNoticeAdapter.class) {
                if (instance == null) {
                    instance = new BlcNoticeAdapter(context);
                }
            }
        }
        return instance;
    }

    private BlcNoticeAdapter(Context context){
        callerContext = context;
        this.attachContext(context);
    }

    public void requestNotices() {
        Logger.debug("BlcNoticeAdapter", " begin requestPush()");
        if (!isOneDayPassed()) {
            Logger.debug("BlcNoticeAdapter", "requestInterval<24H");
            return;
        }

        // A disconnected device only logs; no time is recorded, so the next call checks again.
        if (NetworkUtil.getInstance(callerContext).isConnected()) {
            if (NoticeConfig.enabled) {
                ArrayList<String> noticeTypes = new ArrayList<>();
                noticeTypes.add("1001");
                UpdateChecker.getInstance(callerContext).
                        requestNotices(this,noticeTypes,null,null);
            }
        } else {
            Logger.debug("BlcNoticeAdapter", "Mobile NetWork State DISCONNECTED");
        }
    }

    @Override
    public void OnNoticeFailure(String code, String info) {
        Logger.warn("BlcNoticeAdapter", "OnNoticeFailure");
    }

    @Override
    public void OnNoticeSuccess(String code, String info, Notice[] notices) {
        Logger.info("BlcNoticeAdapter", "OnNoticeSuccess ！ code = " + code + " , info = " + info);
        // The time is saved before the notices are handed on, so an exception in the handler does
        // not shorten the 24-hour wait.
        if (code.equals("000000")) {
            SettingsManager.getInstance().putLong("com.iflytek.mobi.BLC_REQUEST_INTERVAL", System.currentTimeMillis());
            NoticeHandler.getInstance(callerContext).onNoticesReceived(notices);

        }
    }

    /**
     * 判断距上次请求是否已超过24H
     */
    private boolean isOneDayPassed() {
        // A missing value defaults to 0, so the first request passes; 86,400,000 ms is 24 hours.
        return !TimeUtil.isWithinInterval(System.currentTimeMillis(),
                SettingsManager.getInstance().getLong("com.iflytek.mobi.BLC_REQUEST_INTERVAL", 0L), 86400000L);
    }
}
