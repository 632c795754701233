package unnamed;

/**
 * 常用wifi接口的主动返回码
 */
public class WifiResultCode {
    public static final int SUCCESS = 0;
    public static final int LISTENER_NULL = -1;
    public static final int SETTINGS_NULL = -2;
    public static final int CONFIGURATION_NULL = -3;
    public static final int INVALID_CON_LIMIT = -4;
    public static final int INVALID_LOCA_RADIUS = -5;
    public static final int INVALID_ADJUST_NUM = -6;
    public static final int SWITCH_OFF = -7;
    public static final int NO_COMMON_WIFI = -8;
    public static final int NOT_IN_MOBILE_NETWORK = -9;
    public static final int UNKNOWN_NETWORK_TYPE = -10;
}
