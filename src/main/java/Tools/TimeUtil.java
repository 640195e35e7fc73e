/*
 * Turns seconds since midnight into "HH:mm" and drops the seconds; e.g. 3725 gives "01:02", and
 * 90000 wraps past a day to "01:00".
 */
package Tools;

public class TimeUtil {

    /** 零点起的秒数转 "HH:mm" */
    public static String secToTime(int time) {
        int minutes = time / 60;
        return String.format(java.util.Locale.US, "%02d:%02d", minutes / 60 % 24, minutes % 60);
    }
}
