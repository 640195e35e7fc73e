package ppg.com.yanlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Small values kept between runs, all in the SharedPreferences file "session". */
public class SessionUtils {
    private static final String FILE = "session";
    private static final String SESSION_KEY = "sessionId";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The stored value, "" when absent. */
    public static String extractData(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void storeData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void clearData(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /** The server session id sent as ;jsessionid=..., "" when absent. */
    public static String extractSession(Context context) {
        return extractData(context, SESSION_KEY);
    }

    public static void storeSession(Context context, String sessionId) {
        storeData(context, SESSION_KEY, sessionId);
    }

    public static void clearSession(Context context) {
        clearData(context, SESSION_KEY);
    }
}
