/*
 * Request and reply message carried as JSON. fromJson and toJson map the six fields to keys with
 * the same names, and fromJson uses type 301 to mark an empty input.
 */
package com.evrarel.shareplus.modules.xfe.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class XfeMessage  {

    public String ownerUid = "";
    public int type;
    public long time;
    public String content = "";

    public String attach = "";
    public String uuid = "";

    public static XfeMessage fromJson(String json) {

        XfeMessage m = new XfeMessage();
        // Null or empty input gives type 301, with every other field at its default.
        if (TextUtils.isEmpty(json)) {
            m.type = 301;
            return m;
        }

        try {
            // Every key is required. On the first missing or mistyped key, the exception is
            // printed and the fields read so far are kept. For example, JSON without "attach"
            // returns ownerUid, type, time and content, with attach and uuid left empty. Text that
            // is not JSON leaves type 0.
            JSONObject jsonObject = new JSONObject(json);
            m.ownerUid = jsonObject.getString("ownerUid");
            m.type = jsonObject.getInt("type");
            m.time = jsonObject.getLong("time");
            m.content = jsonObject.getString("content");
            m.attach = jsonObject.getString("attach");
            m.uuid = jsonObject.getString("uuid");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return m;
    }

    /**
     * Writes all six fields, including empty strings, so the output carries every key that
     * fromJson requires.
     */
    public String toJson() {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("ownerUid", ownerUid);
            jsonObject.put("type", type);
            jsonObject.put("time", time);
            jsonObject.put("content", content);
            jsonObject.put("attach", attach);
            jsonObject.put("uuid", uuid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
