// Stand-in for com.facebook.FacebookRequestError (Facebook Android SDK 3.x): why a Graph request
// failed, either from the server's {"error":{...}} answer or from a network exception.
package com.facebook;

import org.json.JSONObject;

public class FacebookRequestError {

    public static final int INVALID_HTTP_STATUS_CODE = -1;

    private final int requestStatusCode;
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;
    private final Exception exception;

    FacebookRequestError(int requestStatusCode, int errorCode, String errorType, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        this.exception = null;
    }

    FacebookRequestError(Exception exception) {
        this.requestStatusCode = INVALID_HTTP_STATUS_CODE;
        this.errorCode = -1;
        this.errorType = null;
        this.errorMessage = exception.toString();
        this.exception = exception;
    }

    /** The "error" object of a Graph answer, or a plain HTTP failure when there is none. */
    static FacebookRequestError fromAnswer(int statusCode, JSONObject error) {
        if (error == null) {
            return new FacebookRequestError(statusCode, -1, null, "HTTP status " + statusCode);
        }
        return new FacebookRequestError(statusCode, error.optInt("code", -1),
                error.optString("type", null), error.optString("message", null));
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "{HttpStatus: " + requestStatusCode + ", errorCode: " + errorCode + ", errorType: "
                + errorType + ", errorMessage: " + errorMessage + "}";
    }
}
