/*
 * Formats an epoch-millisecond time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
 */
package Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /** 毫秒转 "yyyy-MM-dd HH:mm:ss" */
    public static String getDateTimeStr(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
