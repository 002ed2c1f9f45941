package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * Stand-in for UMeng push (not served in this API): one push message, built from the raw JSON
 * that the push service delivers, e.g. {"msg_id":"m1","display_type":"notification",
 * "body":{"title":"..","text":"..","url":".."}}.
 */
public class UMessage {
    public final String msg_id;
    public final String title;
    public final String text;
    public final String url;
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        JSONObject body = raw.optJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        msg_id = raw.optString("msg_id");
        title = body.optString("title");
        text = body.optString("text");
        url = body.optString("url");
    }

    public JSONObject getRaw() {
        return raw;
    }
}
