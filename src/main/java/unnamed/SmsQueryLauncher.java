package unnamed;

import android.content.Context;

import com.iflytek.mobiflow.business.smsquerydata.SmsSendUBAAdaptor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsQueryLauncher extends SmsQueryDataManager {
	public static boolean queryAndReport(Context pContext, SmsSendUBAAdaptor.IsBackground pIsBackground,
			SmsSendUBAAdaptor.IsManual pIsManual, String brandName) {
		boolean isBackground = (pIsBackground == SmsSendUBAAdaptor.IsBackground.background);
		// The default is "mobile" when nothing matches; 电信 is checked first. brandName must be
		// non-null.
		String operation = "mobile";
		if(brandName.contains("电信")){
			operation = "telcom";
		}else if(brandName.contains("联通")){
			operation = "unicom";
		}else if(brandName.contains("移动")){
			operation = "mobile";
		}
		//查询开始时间
		Date date = new Date();
		// The trigger time is taken as HH:mm before the query starts. The scene records below are
		// written only when startQuery returns true.
		String trigerStr = new SimpleDateFormat("HH:mm").format(date);
		String alarmStr = SettingsManager.getInstance().getString("alarmclock", "[]");

		boolean result = startQuery(pContext, isBackground);

		if (result) {
			SmsSendUBAAdaptor.recordScene(pContext, pIsBackground, pIsManual, operation);
			SmsSendUBAAdaptor.recordAlarmScene(pContext, pIsBackground, alarmStr, trigerStr, pIsManual, operation);
		}

		return result;
	}
}
