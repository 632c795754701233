/*
 * Limits each NightModeNotifyType to one notification and one dialog per calendar month. The
 * constructor loads the last month stored under "<TYPE>.notification" and "<TYPE>.show".
 * shouldNotify and shouldShow allow the action unless that stored month is the current one, and
 * they save the current month whenever they allow it. The stored months are read only once, so
 * each check needs a new instance, as NightModeBizHelper does.
 */
package unnamed;

import com.iflytek.mobiflow.business.nightpackmode.constant.NightModeNotifyType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NightModeNotifyStatusMachine {

    /**
     * Stores and compares only year and month, so days within a month do not matter.
     */
    private DateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    private NightModeNotifyType notifyType;
    private Date notificationDate;
    private Date showDate;

    public NightModeNotifyStatusMachine(NightModeNotifyType nightModeNotifyType) {
        this.notifyType = nightModeNotifyType;
        notificationDate = parseDate(notifyType.name() + ".notification");
        showDate = parseDate(notifyType.name() + ".show");
    }

    /**
     * Returns null when the stored text does not parse, and null then counts as "not yet shown
     * this month".
     */
    private Date parseDate(String key) {
        String fromPreference = NightModeStorage.getNotifyType(key);
        try {
            return monthFormat.parse(fromPreference);
        } catch (ParseException e) {
            Logger.warn("NightModeNotifyStatusMachine", e.getMessage());
            return null;
        }
    }

    private void saveDate(String key, Date date) {
        String strDate = monthFormat.format(date);
        NightModeStorage.saveNotifyType(key, strDate);
    }

    public boolean shouldNotify() {
        boolean allowed = true;
        Date currentDate = new Date();
        // Example: if the stored month equals the current year and month, the result is false and
        // nothing is saved; otherwise the result is true and the current month is saved.
        if (notificationDate != null) {
            if (currentDate.getYear() == notificationDate.getYear()
                    && currentDate.getMonth() == notificationDate.getMonth()) {
                allowed = false;
            }
        }
        if (allowed) {
            // notifyType + ".notification"
            saveDate(notifyType.name() + ".notification", currentDate);
        }
        return allowed;
    }

    /**
     * Uses a separate ".show" key, so a dialog and a notification of the same type are limited
     * independently.
     */
    public boolean shouldShow() {
        boolean allowed = true;
        Date currentDate = new Date();
        if (showDate != null) {
            if (currentDate.getYear() == showDate.getYear()
                    && currentDate.getMonth() == showDate.getMonth()) {
                allowed = false;
            }
        }
        if (allowed) {
            // notifyType + ".show"
            saveDate(notifyType.name() + ".show", currentDate);
        }
        return allowed;
    }

}
