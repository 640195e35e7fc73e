/*
 * Response bean for an update check: after the base class fills its own fields, the parsing hook
 * reads the JSON data object into a Data holding version, comment and url.
 */
package com.dratato.daldanix.Tool;

import org.json.JSONObject;

import ppg.com.yanlibrary.utils.json.JsonBaseBean;

public class UpdataBean extends JsonBaseBean {
    Data data;

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    @Override
    protected void onPaddingCustion(JSONObject json)
    {
        super.onPaddingCustion(json);
        JSONObject dataObj = json.optJSONObject("data");
        // Without a data object, data keeps its previous value, null on a fresh bean, so callers
        // must check getData.
        if (dataObj == null) {
            return;
        }
        data = new Data();
        // Missing keys become empty strings, not null; the JSON comment key maps to description
        // and url maps to link.
        data.setVersion(dataObj.optString("version",""));
        data.setDescription(dataObj.optString("comment",""));
        data.setLink(dataObj.optString("url",""));
    }

    public static class Data {

        String version;
        String comment;
        String url;
        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getDescription() {
            return comment;
        }

        public void setDescription(String description) {
            this.comment = description;
        }

        public String getLink() {
            return url;
        }

        public void setLink(String link) {
            this.url = link;
        }
    }
}
