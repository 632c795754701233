/*
 * Starts a query through SmsQueryDataManager.startQuery, maps the operator name to a tag for usage
 * reporting, and records the usage scenes only when the query actually starts.
 */
package unnamed;

import android.content.Context;

import com.iflytek.mobiflow.business.smsquerydata.SmsSendUBAAdaptor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsQueryLauncher extends SmsQueryDataManager {
	public static boolean queryAndReport(Context pContext, SmsSendUBAAdaptor.IsBackground pIsBackground,
			SmsSendUBAAdaptor.IsManual pIsManual, String operator) {
		boolean isBackground = (pIsBackground == SmsSendUBAAdaptor.IsBackground.background);
		// The default is "mobile" when nothing matches; 电信 is checked first. operator must be
		// non-null.
		String operatorTag = "mobile";
		if(operator.contains("电信")){
			operatorTag = "telcom";
		}else if(operator.contains("联通")){
			operatorTag = "unicom";
		}else if(operator.contains("移动")){
			operatorTag = "mobile";
		}
		//查询开始时间
		Date date = new Date();
		// The time (as HH:mm) and the alarm setting are captured before startQuery, so they
		// describe the moment the query was requested; the alarm value defaults to [] when unset.
		String triggerTime = new SimpleDateFormat("HH:mm").format(date);
		String alarmStr = SettingsManager.getInstance().getString("alarmclock", "[]");

		boolean result = startQuery(pContext, isBackground);

		// A background query with missing attribution or brand returns false, and then no scene is
		// recorded.
		if (result) {
			SmsSendUBAAdaptor.recordScene(pContext, pIsBackground, pIsManual, operatorTag);
			SmsSendUBAAdaptor.recordAlarmScene(pContext, pIsBackground, alarmStr, triggerTime, pIsManual, operatorTag);
		}

		return result;
	}
}
