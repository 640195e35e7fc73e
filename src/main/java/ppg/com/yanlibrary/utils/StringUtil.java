package ppg.com.yanlibrary.utils;

public class StringUtil {
    /** True for null, "" and blanks. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
