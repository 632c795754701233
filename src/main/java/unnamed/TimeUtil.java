package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current time formatting, request time stamps and interval checks.
 */
public class TimeUtil {

    /** The current time in the given SimpleDateFormat pattern. */
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** The current time in milliseconds, as request time stamp. */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Whether last lies no more than interval milliseconds before now. */
    public static boolean isWithinInterval(long now, long last, long interval) {
        return now >= last && now - last < interval;
    }
}
