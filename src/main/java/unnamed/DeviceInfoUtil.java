package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.iflytek.mobiflow.R;

/**
 * Device facts: model, and the operator of the SIM card.
 */
public class DeviceInfoUtil {
    /** Shown while an app icon loads or when it fails. */
    public static final int DEFAULT_IMAGE = R.drawable.ic_logo;

    public static String getModel() {
        return Build.MODEL;
    }

    /** 中国移动, 中国联通 or 中国电信 by the SIM's network code, else the name the SIM gives. */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String code = tm.getSimOperator();
        if ("46000".equals(code) || "46002".equals(code) || "46004".equals(code) || "46007".equals(code)
                || "46008".equals(code)) {
            return "中国移动";
        } else if ("46001".equals(code) || "46006".equals(code) || "46009".equals(code)) {
            return "中国联通";
        } else if ("46003".equals(code) || "46005".equals(code) || "46011".equals(code)) {
            return "中国电信";
        }
        return tm.getSimOperatorName();
    }
}
