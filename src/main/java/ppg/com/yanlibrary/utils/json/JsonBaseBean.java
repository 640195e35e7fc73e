package ppg.com.yanlibrary.utils.json;

import org.json.JSONObject;

/**
 * A server reply: the root JSON object, read through the getters. Two reply styles exist:
 * status (String, "1" ok) + info, and ret (int, 0 ok) + msg.
 */
public class JsonBaseBean {
    private JSONObject json = new JSONObject();

    /** Fills the bean from the reply's root object, then calls the subclass hook. */
    public void padding(JSONObject root) {
        json = root;
        onPaddingCustion(root);
    }

    /** Hook for subclasses that read their own fields from the root object. */
    protected void onPaddingCustion(JSONObject json) {
    }

    /** Root "status" as a String, null when absent. */
    public String getStatus() {
        return json.isNull("status") ? null : json.optString("status");
    }

    public String getInfo() {
        return json.optString("info");
    }

    public String getMsg() {
        return json.optString("msg");
    }

    /** Root "ret", -1 when absent. */
    public int getRet() {
        return json.optInt("ret", -1);
    }

    public String getUrl() {
        return json.optString("url", "");
    }

    public JSONObject getJsonData() {
        return json;
    }
}
