/*
 * Static date and random helpers. They build padded year-month strings from the current Calendar,
 * return the zero-based month index and pick random ints in an inclusive range. recordDate stores
 * an int under a key in SettingsManager.
 */
package unnamed;

import java.util.Calendar;
import java.util.Random;

public class DateUtils {

    public static void recordDate(String key,int number){
        SettingsManager.getInstance().putInt(key,number);
    }

    public static String currentYearMonth() {
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;

        // Months below 10 get a leading zero, so month index 2 becomes "03".
        return year + "-" + (month < 10 ? "0" + month : month);
    }

    /**
     * 取当前年月日，月份 M 最大值为12 最小为1
     *
     * */
    public static String currentYearMonthDay() {
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        // Calendar 中的月份从0开始算起
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        return year + "-" + ((month < 10) ? "0" + month : month)+ "-" + ((day < 10) ? "0" + day : day);
    }

    public static int currentMonthIndex() {
        Calendar c = Calendar.getInstance();
        // Zero-based, unlike the strings above: January is 0.
        return c.get(Calendar.MONTH);
    }

    // return a random val between [start,end]
    public static int randomInRange(int start, int end) {
        Random random = new Random();
        // nextInt(end - start + 1) gives 0..end-start, so randomInRange(8, 10) calls nextInt(3)
        // and returns 8, 9 or 10. If end is less than start, the bound is not positive and nextInt
        // throws IllegalArgumentException.
        int res = random.nextInt(end - start + 1);
        res += start;
        return res;
    }


}
