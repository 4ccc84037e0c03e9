/*
 * Sends a GET or POST request through AsyncHttpClientAppetize and turns the asynchronous result
 * into exactly one of the two ResponseHandler callbacks. Error text comes from the response body
 * when parseErrorResponse finds one, and otherwise from a fallback that
 * isThrowableCausedByNoInternetConnection helps choose.
 */
package com.bridania.master.appetize.utils;

import android.content.Context;
import android.os.Bundle;

import com.bridania.master.R;

public class WebClient {

    public interface ResponseHandler {
        public void onSuccess(String response);
        public void onFailure(Throwable e, String error);
    }

    // Sends a "get" or "post" request and hands the raw response to the callback
    public static void sendRequestV3(final Context context, String methodString, String actionString, Bundle paramsBundle
            , final ResponseHandler responseHandler){

        AsyncHttpResponseHandler asyncHandler = new AsyncHttpResponseHandler() {
            public void onSuccess(String response, Bundle headers) {
                // A null body or the literal text "null" counts as a failure, with a null
                // Throwable and the uncaught-error string.
                if (response == null || "null".equals(response)) {
                    responseHandler.onFailure(null, context.getResources().getString(R.string.appetize_error_uncaught));
                } else {
                    responseHandler.onSuccess(response);
                }
            }

            public void onFailure(Throwable e, String content) {
                // The uncaught-error fallback is kept only when e is null. Otherwise the error is
                // parsed again, falling back to the no-internet string for connection exceptions
                // and "Unknown Error" for others.
                String error =
                    AppUtil.parseErrorResponse(content, context.getResources().getString(R
                        .string.appetize_error_uncaught));
                if (e != null) {
                    if (isThrowableCausedByNoInternetConnection(e)) {
                        error =
                            AppUtil.parseErrorResponse(content, context.getResources().getString(R
                                .string.appetize_no_internet_connection_error));
                    } else {
                        error = AppUtil.parseErrorResponse(content, "Unknown Error");
                    }

                }
                responseHandler.onFailure(e, error);
            }
        };

        AsyncHttpClientAppetize client = new AsyncHttpClientAppetize(context);
        // The method must be exactly lowercase "get" or "post"; for any other value, "GET"
        // included, no request is sent and responseHandler is never called. GET puts the
        // parameters into the URI, while POST builds the URI without them and sends them as
        // request parameters.
        if ("get".equals(methodString)) {
            client.get(HttpUtils.getUriV3(actionString, paramsBundle).toString(), asyncHandler);
        } else if ("post".equals(methodString)) {
            client.post(HttpUtils.getUriV3(actionString, null).toString(),
                HttpUtils.getRequestParams(paramsBundle), asyncHandler);
        }

    }
    
    public static boolean isThrowableCausedByNoInternetConnection(Throwable e){
        // Compares exact class names, so only these five types match and none of their subclasses
        // do. e must not be null, which the caller in sendRequestV3 checks.
        return e.getClass().getName().equals("java.net.SocketException") ||
               e.getClass().getName().equals("java.net.SocketTimeoutException") ||
               e.getClass().getName().equals("java.net.ConnectException") ||
               e.getClass().getName().equals("java.net.UnknownHostException") ||
               e.getClass().getName().equals("javax.net.ssl.SSLHandshakeException");
        
    }
}
