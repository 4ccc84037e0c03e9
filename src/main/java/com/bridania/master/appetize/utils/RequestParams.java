package com.bridania.master.appetize.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters for AsyncHttpClientAppetize. toString gives the form-encoded POST body,
 * in the order the parameters were put. For example, email "a+b@c.com" gives
 * "email=a%2Bb%40c.com".
 */
public class RequestParams {
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    /**
     * A null value is sent as an empty one.
     */
    public void put(String key, String value) {
        mParams.put(key, value != null ? value : "");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
