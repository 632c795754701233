/*
 * Builds payloads for the data-usage notification and for plain tap-through notifications.
 * buildFlowNotification combines plan figures from FlowInfo, locally counted usage and last
 * month's leftover into a progress value, a state and a remaining-amount label. It then picks
 * button actions by state. The two buildNotification variants wrap an Intent with a fixed action
 * and extras and pass it to NotificationFactory. calcProcess gives the unused share of the plan as
 * a percentage.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.guardstationlib.media.MobiGuardMediaType;
import com.iflytek.guardstationlib.notification.aidl.NotificationIntentData;
import com.iflytek.guardstationlib.notification.aidl.NotificationItem;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;
import com.iflytek.notification.service.FlowSingleBlackNotificationBuilder;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {
    /**
     * The used amount adds the StatisticsDataManager sum, converted with toMegabytes, to the used flow
     * from flowInfo. The remaining figure shown also includes the previous month's left flow.
     */
    public static NotificationItem buildFlowNotification(FlowInfo flowInfo) {
        List<NotificationIntentData> actions;
        float lastPackageLeft, usedFlow, totalFlow;
        int usedState, totalState, process, state;
        String leftFlowNum;
        // Last month's left flow is added only to the displayed remaining amount, never to the
        // progress or the state.
        PreMonthFlowData preMonthFlowData = PreMonthFlowDataManager.getInstance().getMainCardPreMonthFlowData();
        lastPackageLeft = preMonthFlowData.getLeftFlow();
        usedFlow = flowInfo.getUsedFlow()
                + FlowFormatter.toMegabytes(StatisticsDataManager.getInstance().getTotalSum());
        totalFlow = flowInfo.getTotalFlow();
        usedState = flowInfo.getUsedState();
        totalState = flowInfo.getTotalState();

        // Both state fields must be non-zero for the figures to be used; otherwise the item shows
        // 0 progress, state 1 and "--" as the remaining amount.
        if (usedState != 0 && totalState != 0) {
            process = calcProcess(usedFlow, totalFlow);
            // The state uses this month's figures only. With total 1000, used 300 and
            // lastPackageLeft 50, it sees 700 left, while the label below shows 750.
            state = FlowProgressUtil.getFlowState(totalFlow, usedFlow, totalFlow - usedFlow);
            // The label is element 1 of formatFlow's result followed by element 0, both for the
            // same value.
            leftFlowNum = FlowFormatter.formatFlow(totalFlow + lastPackageLeft - usedFlow)[1] + FlowFormatter.formatFlow(totalFlow + lastPackageLeft - usedFlow)[0];
        } else {
            process = 0;
            state = 1;
            leftFlowNum = "--";
        }

        // The body tap action is always first. States 1 to 4 add a left and a right button; any
        // other state keeps just the body action.
        actions = new ArrayList<NotificationIntentData>();
        actions.add(new NotificationIntentData(
                FlowSingleBlackNotificationBuilder.CallBackType.BODY.toString(),
                "com.iflytek.mobiflow.notification.callback",
                FlowSingleBlackNotificationBuilder.CallBackType.BODY.toString(),
                null));

        switch (state) {
            // Every handled state has the same left button, SAFE, labelled as a WiFi reminder. The
            // right button varies: state 1 calibrates usage (ADJUST), states 2 and 3 share data
            // through WIFIAP, and state 4 buys data through RECHARGE.
            case 1:
                actions.add(new NotificationIntentData(
                        FlowSingleBlackNotificationBuilder.CallBackType.LEFT_BTN.toString(),
                        "com.iflytek.mobiflow.notification.callback",
                        FlowSingleBlackNotificationBuilder.CallBackType.SAFE.toString(),
                        "WiFi提醒"));
                actions.add(new NotificationIntentData(
                        FlowSingleBlackNotificationBuilder.CallBackType.RIGHT_BTN.toString(),
                        "com.iflytek.mobiflow.notification.callback",
                        FlowSingleBlackNotificationBuilder.CallBackType.ADJUST.toString(),
                        "流量校准"));
                break;
            case 2:
                actions.add(new NotificationIntentData(
                        FlowSingleBlackNotificationBuilder.CallBackType.LEFT_BTN.toString(),
                        "com.iflytek.mobiflow.notification.callback",
                        FlowSingleBlackNotificationBuilder.CallBackType.SAFE.toString(),
                        "WiFi提醒"));
                actions.add(new NotificationIntentData(
                        FlowSingleBlackNotificationBuilder.CallBackType.RIGHT_BTN.toString(),
                        "com.iflytek.mobiflow.notification.callback",
                        FlowSingleBlackNotificationBuilder.CallBackType.WIFIAP.toString(),
                        "分享流量"));
                break;
            case 3:
                actions.add(new NotificationIntentData(
                        FlowSingleBlackNotificationBuilder.CallBackType.LEFT_BTN.toString(),
                        "com.iflytek.mobiflow.notification.callback",
                        FlowSingleBlackNotificationBuilder.CallBackType.SAFE.toString(),
                        "WiFi提醒"));
                actions.add(new NotificationIntentData(
                        FlowSingleBlackNotificationBuilder.CallBackType.RIGHT_BTN.toString(),
                        "com.iflytek.mobiflow.notification.callback",
                        FlowSingleBlackNotificationBuilder.CallBackType.WIFIAP.toString(),
                        "分享流量"));
                break;
            case 4:
                actions.add(new NotificationIntentData(
                        FlowSingleBlackNotificationBuilder.CallBackType.LEFT_BTN.toString(),
                        "com.iflytek.mobiflow.notification.callback",
                        FlowSingleBlackNotificationBuilder.CallBackType.SAFE.toString(),
                        "WiFi提醒"));
                actions.add(new NotificationIntentData(
                        FlowSingleBlackNotificationBuilder.CallBackType.RIGHT_BTN.toString(),
                        "com.iflytek.mobiflow.notification.callback",
                        FlowSingleBlackNotificationBuilder.CallBackType.RECHARGE.toString(),
                        "购买流量"));
                break;
            default:
                break;
        }

        // Uses 1002 as the item id and passes the same remaining-amount text in two slots.
        NotificationItem notiItem = new NotificationItem(
                1002,
                R.drawable.ic_notify_flow_logo,
                process,
                state,
                leftFlowNum,
                leftFlowNum,
                actions);

        return notiItem;


    }

    public static Notification buildNotification(Context context, int icon, String title, String content, DKeyValue.KEY_FT08001_FT09005_D_TYPE keyFT08001FT09005DType) {

        // Tapping fires an Intent with the temp callback action whose extra names the next step;
        // one icon fills both icon arguments.
        Intent intent = new Intent("com.iflytek.mobiflow.notification.callback.temp");
        intent.putExtra("EXTRA_KEY_NEXT_ACTION", keyFT08001FT09005DType.toString());

        return NotificationFactory.getInstance().createNotification(context, icon, icon, intent, null, title, content, false);
    }

    public static Notification buildNotificationWithExtras(Context context, int icon, String title, String content, DKeyValue.KEY_FT08001_FT09005_D_TYPE keyFT08001FT09005DType,
                                                           MobiGuardMediaType mediaType,
                                                           String userId,
                                                           int cardNumber) {

        Intent intent = new Intent("com.iflytek.mobiflow.notification.callback.temp");
        // The card number goes in the notification-id extra. Media type and user id are added only
        // when non-null and non-empty, so receivers must handle their absence.
        intent.putExtra("EXTRA_KEY_NOTIFICATION_ID", cardNumber);
        intent.putExtra("EXTRA_KEY_NEXT_ACTION", keyFT08001FT09005DType.toString());
        if (mediaType != null)
            intent.putExtra("EXTRA_KEY_NEXT_ACTION_MEDIA_TYPE", mediaType.toString());
        if (!TextUtils.isEmpty(userId)) {
            intent.putExtra("EXTRA_KEY_NEXT_ACTION_MEDIA_TYPE_USERID", userId);
        }

        return NotificationFactory.getInstance().createNotification(context, icon, icon, intent, null, title, content, false);
    }


    /**
     * Returns the unused share as a whole percent, truncating the used share before subtracting.
     * Used 300 of 1000 gives 100 - 30 = 70; used 333 of 1000 gives 100 - 33 = 67.
     */
    public static int calcProcess(double used, double total) {
        double divide = 0;
        int process = 0;
        // -1 in either value marks unknown data and yields 0.
        if (FlowFormatter.isEqual(used, (double) -1) || FlowFormatter.isEqual(total, (double) -1)) {
            return process;
        }
        // A zero or negative total, or usage at or above the total, also yields 0, so the division
        // below always has a positive total.
        if (total <= 0 || used / total >= 1) {
            return process;
        }
        divide = (double) 100 * used / total;
        process = 100 - (int) divide;
        return process;
    }
}
