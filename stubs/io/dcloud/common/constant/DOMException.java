/*
 * Message reads [feature:code]message; url added only when non-null.
 */
package io.dcloud.common.constant;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the web-app runtime's error text: a {code, message} JSON string. */
public class DOMException {
    public static String toString(int code, String feature, String message, String url) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            error.put("message", "[" + feature + ":" + code + "]" + message);
            if (url != null) error.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error.toString();
    }
}
