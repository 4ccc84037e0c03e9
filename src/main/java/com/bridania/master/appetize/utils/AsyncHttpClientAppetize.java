/*
 * Sends GET and POST requests over HttpsURLConnection on an AsyncTask and hands the results to an
 * AsyncHttpResponseHandler on the main thread. get and post first check the connectivity captured
 * at construction, and fail at once when offline. HttpTask builds the connection with
 * makeConnection, reads the body through getResponse and readResponse, and records the status
 * code. onPostExecute then chooses onSuccess or onFailure from the exception, the body and the
 * code.
 */
package com.bridania.master.appetize.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class AsyncHttpClientAppetize {
    private Context context;
    private ConnectivityManager connMgr;
    /**
     * Read once in the constructor, so a client built while offline keeps failing, and one built
     * online keeps sending, even after the network changes.
     */
    private NetworkInfo networkInfo;

    public AsyncHttpClientAppetize(Context context) {
        this.context = context;
        connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connMgr.getActiveNetworkInfo();
    }

    public void get(String url, AsyncHttpResponseHandler responseHandler) {
        if (networkInfo != null && networkInfo.isConnected()) {
            // Each task keeps its own handler and params, so overlapping requests report to
            // their own handlers.
            new HttpTask(responseHandler, null).execute(url, "GET");
        } else {
            // The offline path calls the handler synchronously on the caller's thread, with a
            // ConnectException and a localized message instead of a body.
            responseHandler.onFailure(new ConnectException(), context.getResources().getString(R.string.appetize_no_connection));
        }
    }

    /**
     * params must be non-null, because makeConnection calls toString on it for every POST.
     */
    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (networkInfo != null && networkInfo.isConnected()) {
            new HttpTask(responseHandler, params).execute(url, "POST");
        } else {
            responseHandler.onFailure(new ConnectException(), context.getResources().getString(R.string.appetize_no_connection));
        }
    }

    /**
     * Copies the stream in 512-byte chunks until read returns -1, then decodes the bytes with the
     * platform default charset. Any IOException makes the result null, not partial.
     */
    private String readResponse(InputStream is) {
        String contentAsString = "";
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            int bufSize = 512;
            byte[] buffer = new byte[bufSize];
            while (true) {

                int bytesRead = bis.read(buffer);
                if (bytesRead == -1) {
                    break;
                }

                bytes.write(buffer, 0, bytesRead);
            }

            contentAsString = bytes.toString();
            is.close();
            bis.close();
        } catch (IOException exception) {
            contentAsString = null;
        }

        return contentAsString;
    }

    /**
     * getInputStream throws on error statuses, so the error stream is read instead and error
     * bodies still reach the handler. A gzip Content-Encoding wraps the stream in a decompressor,
     * and a bad gzip header yields null.
     */
    private String getResponse(HttpsURLConnection conn) {
        String contentAsString;
        InputStream is;

        try {
            is = conn.getInputStream();
        } catch (IOException exception) {
            is = conn.getErrorStream();
        }

        if (is != null && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
            try {
                is = new GZIPInputStream(is);
            } catch (IOException exception) {
                is = null;
            }
        }

        if (is != null) {
            contentAsString = readResponse(is);
        } else {
            contentAsString = null;
        }

        return contentAsString;
    }

    /**
     * The URL must be https, because the opened connection is cast to HttpsURLConnection. Connect
     * and read timeouts are each 60 seconds, and the request asks for gzip-encoded responses.
     */
    HttpsURLConnection makeConnection(String sUrl, String methodType, RequestParams requestParams) throws SocketException, SocketTimeoutException, IOException {
        URL url = new URL(sUrl);
        String charset = "UTF-8";
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(60000);
        conn.setRequestMethod(methodType);
        conn.setDoInput(true);
        conn.setDoOutput(false);
        conn.addRequestProperty("Accept-Charset", charset);
        conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.addRequestProperty("Accept-Encoding", "gzip");

        // setDoOutput(true) must come before getOutputStream. A POST sends its task's
        // requestParams.
        if (conn.getRequestMethod().equals("POST")) {
            String query = requestParams.toString();
            conn.setDoOutput(true);
            // Redirects are not followed for POST, so a redirect status comes back as the response
            // itself.
            conn.setInstanceFollowRedirects(false);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os));
            writer.write(query);
            writer.flush();
            // Closing the writer also closes the underlying stream, so the later os.flush and
            // os.close act on a stream that is already closed.
            writer.close();

            os.flush();
            os.close();
        }

        return conn;
    }

    /**
     * Runs one request. The execute arguments are the URL at index 0 and the method at index 1.
     * result and responseCode are set in the background and read in onPostExecute.
     */
    private class HttpTask extends AsyncTask<String, Void, Exception> {
        String result = null;
        int responseCode = 0;
        private final AsyncHttpResponseHandler taskHandler;
        private final RequestParams taskParams;

        HttpTask(AsyncHttpResponseHandler taskHandler, RequestParams taskParams) {
            this.taskHandler = taskHandler;
            this.taskParams = taskParams;
        }

        @Override
        protected Exception doInBackground(String... params) {
            HttpsURLConnection conn = null;

            try {
                if (Preferences.isAppetizeLogEnabled) Log.i("APPETIZE_SDK", "METHOD " + params[1] + ": " + params[0]);

                conn = makeConnection(params[0], params[1], taskParams);

                if (conn != null) {
                    result = getResponse(conn);
                    // The status code is read after the body, once the response has already
                    // arrived.
                    responseCode = conn.getResponseCode();
                }
            } catch (SocketException exception) {
                return exception;
            } catch (SocketTimeoutException exception) {
                return exception;
            } catch (IOException exception) {
                return exception;
            } finally {
                // Runs on success and on each caught exception, so the connection is released in
                // every case that returns.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            // Runs on the main thread. When an exception was returned, result is usually still
            // null, since the failure came before or during reading.
            if (exception != null) {
                if (Preferences.isAppetizeLogEnabled) {
                    if (exception.getMessage() != null) {
                        Log.e("APPETIZE_SDK", exception.toString() + " " +exception.getMessage());
                    } else {
                        Log.e("APPETIZE_SDK", exception.toString());
                    }
                }

                taskHandler.onFailure(exception, result);
            } else {
                if (result != null) {
                    // Success needs both a non-empty body and status 200. For example, an empty
                    // 200 or any 201 response goes to onFailure with a null error and the body.
                    if (result.length() > 0 && responseCode == HttpURLConnection.HTTP_OK) {
                        taskHandler.onSuccess(result, null);
                    } else {
                        if (Preferences.isAppetizeLogEnabled) {
                            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST && result.length() > 0) {
                                Log.e("APPETIZE_SDK", "Error Code: " + String.valueOf(responseCode));
                            } else {
                                Log.e("APPETIZE_SDK", "Unkown error during retrieving data from server");
                            }
                        }

                        taskHandler.onFailure(null, result);
                    }
                } else {
                    taskHandler.onFailure(null, result);
                }
            }
        }
    }
}
