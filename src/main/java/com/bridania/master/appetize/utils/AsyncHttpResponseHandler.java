/*
 * Base response callbacks whose methods do nothing by default. The two-argument onFailure forwards
 * to the one-argument form, so a subclass may override either one.
 */
package com.bridania.master.appetize.utils;

import android.os.Bundle;

public class AsyncHttpResponseHandler {
    public void onSuccess(final String response, final Bundle responseHeaders) {

    }

    public void onFailure(final Throwable error, final String content) {
        onFailure(error);
    }

    public void onFailure(final Throwable error) {

    }
}
