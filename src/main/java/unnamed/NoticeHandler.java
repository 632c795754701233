/*
 * Receives notice batches, filters them and hands each accepted notice to NotificationManager2,
 * which stores it and tries to post it. The singleton keeps the Context from its first creation
 * and passes it on. A null or empty batch is only logged.
 */
package unnamed;

import android.content.Context;

import com.iflytek.blc.notice.Notice;

import java.util.Arrays;
import java.util.List;

public class NoticeHandler {
    private Context context;
    private static volatile NoticeHandler instance;

    /**
     * Double-checked locking on the volatile field creates one instance; contexts passed on later
     * calls are ignored.
     */
    public static NoticeHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (NoticeHandler.class) {
                if (instance == null) {
                    instance = new NoticeHandler(context);
                }
            }
        }
        return instance;
    }

    private NoticeHandler(Context context) {
        this.context = context;
    }

    public void onNoticesReceived(Notice[] notices) {
        Logger.debug("BlcNoticeHandler", "onNoticeSuccess");
        if (notices == null || notices.length == 0) {
            Logger.debug("BlcNoticeHandler", "\u6ca1\u6709\u6d88\u606f\u5185\u5bb9");
        } else {
            handleNotices(Arrays.asList(notices));
        }
    }

    private void handleNotices(List<Notice> notices) {
        Logger.info("BlcNoticeHandler", "begin handleNotice");
        for (Notice notice : notices) {
            Logger.debug("BlcNoticeHandler", "Notice: " + notice.toString());
            // A notice passes only when its type id is "1001" and its extra-info showid is "2001";
            // any other notice is logged as a warning and skipped.
            if(!notice.getTypeId().equals("1001")) {
                Logger.warn("BlcNoticeHandler", "typeid = " + notice.getTypeId());
                continue;
            }
            // The constant is on the left, so a missing showid compares unequal and the notice is
            // skipped.
            if(!"2001".equals(notice.getExtraInfo().get("showid"))) {
                Logger.warn("BlcNoticeHandler", "showid = " + notice.getExtraInfo().get("showid"));
                continue;
            }
            // saveNotice also runs a posting pass, so each accepted notice may show at once.
            NotificationManager2.getInstance(context).saveNotice(notice);
        }
    }
}
