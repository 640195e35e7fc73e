package ppg.com.yanlibrary.okhttp;

import okhttp3.OkHttpClient;
import ppg.com.yanlibrary.okhttp.builder.GetBuilder;
import ppg.com.yanlibrary.okhttp.builder.PostFormBuilder;

/**
 * Entry of the HTTP layer: OkHttpUtils.get()/post() -> builder -> build() -> RequestCall.execute(...).
 * All requests share one OkHttpClient.
 */
public class OkHttpUtils {
    /** System property that, when set (e.g. http://127.0.0.1:8080), replaces scheme, host and port of every URL. */
    public static final String SERVER_PROPERTY = "daldanix.server";

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * Returns url sent to the server named by the system property daldanix.server when it is set,
     * keeping path, path parameters (;jsessionid=...) and query; otherwise url unchanged.
     */
    public static String server(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        String tail = path < 0 ? "" : url.substring(path);
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + tail;
    }
}
