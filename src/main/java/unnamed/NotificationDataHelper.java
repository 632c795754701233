/*
 * Inserts or updates a BlcNotificationInfo row in the LitePal database, keyed by its msgId. A null
 * argument does nothing.
 */
package unnamed;

import com.iflytek.mobiflow.base.blc.notice.BlcNotificationInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class NotificationDataHelper {

    public static void saveOrUpdate(BlcNotificationInfo blcNotificationInfo) {
        List<BlcNotificationInfo> blcNotificationInfoList;
        if (blcNotificationInfo != null) {
            // The format string is lowercased before formatting, so msgId 42 gives the clause
            // "msgid=42".
            String where = String.format("msgId=%s".toLowerCase(), blcNotificationInfo.getMsgId());
            blcNotificationInfoList = DataSupport.where(where).find(BlcNotificationInfo.class);
            //不为空，存在即修改，不存在即新增
            if (blcNotificationInfoList != null && blcNotificationInfoList.size() > 0) {

                // Every matching row is overwritten with all eleven fields of the incoming object
                // and saved, so duplicate rows for one msgId stay identical and no new row is
                // added.
                for (BlcNotificationInfo blcNotificationInfoSub : blcNotificationInfoList) {
                    Logger.info("BlcNotificeDataHelper", "method insertOrUpdate blcNotificationInfoSub=" + blcNotificationInfoSub.toString() + "is in db");

                    blcNotificationInfoSub.setMsgId(blcNotificationInfo.getMsgId());
                    blcNotificationInfoSub.setStartTime(blcNotificationInfo.getStartTime());
                    blcNotificationInfoSub.setEndTime(blcNotificationInfo.getEndTime());
                    blcNotificationInfoSub.setNoticeBarTitle(blcNotificationInfo.getNoticeBarTitle());
                    blcNotificationInfoSub.setNoticeBarContent(blcNotificationInfo.getNoticeBarContent());
                    blcNotificationInfoSub.setShowTimes(blcNotificationInfo.getShowTimes());
                    blcNotificationInfoSub.setExtra(blcNotificationInfo.getExtra());
                    blcNotificationInfoSub.setActionId(blcNotificationInfo.getActionId());
                    blcNotificationInfoSub.setOpenUrl(blcNotificationInfo.getOpenUrl());
                    blcNotificationInfoSub.setShowId(blcNotificationInfo.getShowId());
                    blcNotificationInfoSub.setTypeId(blcNotificationInfo.getTypeId());
                    blcNotificationInfoSub.save();
                }
            } else {
                Logger.info("BlcNotificeDataHelper", "method insertOrUpdate blcNotificationInfo=" + blcNotificationInfo.toString() + "is not in db");
                // No row with this msgId exists, so the incoming object itself is inserted.
                blcNotificationInfo.save();
            }

        }
    }
}
