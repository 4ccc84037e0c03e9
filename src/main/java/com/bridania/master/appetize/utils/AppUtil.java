package com.bridania.master.appetize.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    /**
     * Reads the message out of an Appetize error body, {"error":"..."} or {"message":"..."}.
     * An error object is read for its own "message". Anything else, including an empty or non-JSON
     * body, gives defaultMessage.
     */
    public static String parseErrorResponse(String content, String defaultMessage) {
        if (content == null || content.length() == 0) {
            return defaultMessage;
        }

        try {
            JSONObject json = new JSONObject(content);
            JSONObject errorObject = json.optJSONObject("error");
            String message = errorObject != null ? errorObject.optString("message") : json.optString("error");
            if (message.length() == 0) {
                message = json.optString("message");
            }
            return message.length() > 0 ? message : defaultMessage;
        } catch (JSONException e) {
            return defaultMessage;
        }
    }
}
