package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.iflytek.guardstationlib.siminfo.SimOperatorType;

import java.util.regex.Pattern;

/**
 * 手机号码工具：号码格式校验、按号段判断运营商、是否有可用 SIM 卡
 */
public class PhoneOperatorUtils {

    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9][0-9]{9}$");

    private static final String[] CHINA_MOBILE_PREFIXES = {"134", "135", "136", "137", "138", "139", "147",
            "150", "151", "152", "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195",
            "197", "198"};
    private static final String[] CHINA_UNICOM_PREFIXES = {"130", "131", "132", "145", "155", "156", "166",
            "167", "171", "175", "176", "185", "186", "196"};
    private static final String[] CHINA_TELECOM_PREFIXES = {"133", "149", "153", "173", "174", "177", "180",
            "181", "189", "190", "191", "193", "199"};

    public static boolean isPhoneNumber(String phoneNumber) {
        return phoneNumber != null && PHONE_NUMBER.matcher(phoneNumber).matches();
    }

    public static SimOperatorType getOperatorType(String phoneNumber) {
        if (!isPhoneNumber(phoneNumber)) {
            return SimOperatorType.UNKNOWN;
        }
        // 1340-1348 是移动号段，1349 是卫星电话
        if (phoneNumber.startsWith("1349")) {
            return SimOperatorType.UNKNOWN;
        }
        String prefix = phoneNumber.substring(0, 3);
        if (contains(CHINA_MOBILE_PREFIXES, prefix)) {
            return SimOperatorType.CHINA_MOBILE;
        }
        if (contains(CHINA_UNICOM_PREFIXES, prefix)) {
            return SimOperatorType.CHINA_UNICOM;
        }
        if (contains(CHINA_TELECOM_PREFIXES, prefix)) {
            return SimOperatorType.CHINA_TELECOM;
        }
        return SimOperatorType.UNKNOWN;
    }

    public static boolean hasSim(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private static boolean contains(String[] prefixes, String prefix) {
        for (String p : prefixes) {
            if (p.equals(prefix)) {
                return true;
            }
        }
        return false;
    }
}
