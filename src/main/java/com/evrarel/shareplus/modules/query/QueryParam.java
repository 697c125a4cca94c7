/*
 * Builds URL query strings from key/value pairs. The static factories wrap one int, long or String
 * under a fixed key, and toQueryString joins any number of pairs after a base URL, encoding only
 * the values.
 */
package com.evrarel.shareplus.modules.query;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryParam {
    public String key = "";
    public String value = "";

    public QueryParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Returns url unchanged for a null or empty array. Otherwise it appends "?" and each pair as
     * key=value, with "&" between pairs but not after the last one. Example: ("/list", ofIndex(2),
     * ofSize(20)) gives "/list?index=2&size=20".
     */
    public static String toQueryString(String url, QueryParam... params) {
        if (params == null || params.length == 0) {
            return url;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("?");

        try {
            for (int i = 0; i < params.length; i++) {
                QueryParam param = params[i];
                // Values go through URLEncoder with UTF-8, so a space becomes "+". Keys are
                // appended as they are.
                String value = URLEncoder.encode(param.value, "UTF-8");
                builder.append(param.key).append("=").append(value);
                if (i != ( params.length - 1 )) {
                    builder.append("&");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    @NonNull
    public static QueryParam ofType(int type) {
        // The number becomes a string by concatenation with "", so ofType(3) yields the pair
        // type=3.
        return new QueryParam("type", type + "");
    }

    @NonNull
    public static QueryParam ofIndex(int index) {
        return new QueryParam("index", index + "");
    }

    @NonNull
    public static QueryParam ofSize(int size) {
        return new QueryParam("size", size + "");
    }

    @NonNull
    public static QueryParam ofUuid(String uuid) {
        return new QueryParam("uuid", uuid);
    }

    @NonNull
    public static QueryParam ofName(String name) {
        return new QueryParam("name", name);
    }

    @NonNull
    public static QueryParam ofOffset(long offset) {
        return new QueryParam("offset", offset + "");
    }

    @NonNull
    public static QueryParam ofLength(long length) {
        return new QueryParam("length", length + "");
    }
}
