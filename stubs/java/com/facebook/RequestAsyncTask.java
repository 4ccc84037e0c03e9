// Stand-in for com.facebook.RequestAsyncTask (Facebook Android SDK 3.x): sends Graph requests in
// the background and runs their callbacks on the main thread.
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {

    private final List<Request> requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = Arrays.asList(requests);
    }

    @Override
    protected List<Response> doInBackground(Void... params) {
        List<Response> responses = new ArrayList<Response>();
        for (Request request : requests) {
            responses.add(request.send());
        }
        return responses;
    }

    @Override
    protected void onPostExecute(List<Response> responses) {
        for (int i = 0; i < responses.size(); i++) {
            requests.get(i).runCallback(responses.get(i));
        }
    }
}
