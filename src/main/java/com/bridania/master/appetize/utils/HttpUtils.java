/*
 * Builds request addresses and parameters for the v3 API from Android Bundles. getUriV3 turns a
 * Bundle into a query string with bundleToQuery, picks the host with
 * StageOrProductionHostV3String, and assembles an https URI; getRequestParams copies a Bundle into
 * a RequestParams instead.
 */
package com.bridania.master.appetize.utils;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

import java.net.URI;

public class HttpUtils {

    public static URI getUriV3(String path, Bundle params) {
        URI uri = null;
        try
        {
            String query = bundleToQuery(params);
            URI host = new URI("https://" + StageOrProductionHostV3String());
            if( query.length() > 0) {
                // The multi-argument URI constructor quotes characters that are not legal in the
                // path and query, which covers values bundleToQuery leaves unencoded.
                uri = new URI(   "https",
                                 null,
                                 host.getHost(),
                                 host.getPort(),
                                 host.getPath() + path,
                                 query,
                                 null);
            } else {
                // Passing a null query rather than an empty one keeps a trailing "?" out of the
                // URI.
                uri = new URI(   "https",
                        null,
                        host.getHost(),
                        host.getPort(),
                        host.getPath() + path,
                        null,
                        null);
            }
        }
        catch (Exception e) { }
        return uri;
    }
    /**
     * Returns a host with an optional base path and no scheme: the staging v3 host when
     * Preferences.isUsingStageAPI is set, otherwise the production host from the app's string
     * resource.
     */
    public static String StageOrProductionHostV3String() {
        String hostname;
        String production = PreferencesFactory.getActiveAppPreferences().getResString(R.string.APPETIZE_API_HOST);
        boolean isDebuggable = true;
        if (isDebuggable) {
            hostname = Preferences.isUsingStageAPI ? "api.stg.appetizeapp.com/v3" : production;
        } else {
            hostname = production;
        }
        return hostname;
    }

    /**
     * A null Bundle gives null rather than an empty RequestParams; values are read with getString,
     * which yields null for any key whose value is not a String.
     */
    public static RequestParams getRequestParams(Bundle params) {
        RequestParams parameters = null;
        if( params != null ) {
            parameters = new RequestParams();
            for( String key : params.keySet() ) {
                String value = params.getString(key);
                parameters.put(key, value);
            }
        }
        return parameters;
    }

    /**
     * Joins entries as key=value separated by &, in the Bundle's key-set order, with no URL
     * encoding; a null Bundle gives "".
     */
    public static String bundleToQuery(Bundle parameters) {
        if(parameters == null) {return "";}
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for( String key : parameters.keySet() ) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            String value = parameters.getString(key);
            if (value != null) {
                sb.append(key+"="+value);
            } else {
                // A value that is not a String is read as a long, and Bundle returns 0 when it is
                // not a long either; for a Bundle holding a = "x" and b = 5L the result is
                // "a=x&b=5" (key order may vary).
                value = String.valueOf(parameters.getLong(key));
                sb.append(key+"="+value);
            }
        }
        return sb.toString();
    }
}
