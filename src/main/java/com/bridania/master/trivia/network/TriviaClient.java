/*
 * Fetches trivia questions from the remote API through a Volley request queue and posts a player's
 * score with a background HttpURLConnection task. Parsed questions are cached in a static list
 * shared by retrieveTrivia and getQuestions, and each read shuffles that list and hands back at
 * most ten. A failed fetch still passes whatever an earlier fetch cached, or null. Score posting
 * reports success only on a 200 reply carrying the expected ResponseMessage.
 */
package com.bridania.master.trivia.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.model.Question;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TriviaClient {
    private static final String TAG = TriviaClient.class.getSimpleName();

    /**
     * The only onSuccess call passes true for completed; onFailure receives the cache left by an
     * earlier successful fetch, shuffled and capped, or null if none has succeeded.
     */
    public interface RetrievalCallback {
        void onSuccess(boolean completed, List<Question> questions);
        void onFailure(List<Question> questions);
    }

    /**
     * Replaced as a whole each time a response's Questions array parses; stays null until the
     * first such response.
     */
    private static List<Question> QUESTIONS;

    /**
     * Evaluated once when the class initializes, so the app id active at that moment is used for
     * every later fetch, unlike the score URL that SubmitTask builds on each run.
     */
    private static final String TRIVIA_URL = PreferencesFactory.getGlobalPreferences().getResString(R.string.AP_TRIVIA_API_URL) + "/questions/" + PreferencesFactory.getGlobalPreferences().getActiveAppId();

    public static final void retrieveTrivia(Context ctx, final RetrievalCallback retrievalCallback) {
        JsonObjectRequest questionsRequest = new JsonObjectRequest(Request.Method.GET, TRIVIA_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<Question> questions = new ArrayList<Question>();
                    // A missing Questions array throws and goes to onFailure, while single
                    // questions that fail to parse are only skipped.
                    JSONArray questionsArray = response.getJSONArray("Questions");
                    for (int i = 0; i< questionsArray.length(); i++){
                        Question question = Question.parseQuestion(questionsArray.getJSONObject(i));
                        if(question != null){
                            questions.add(question);
                        }
                    }
                    // Set before the callback so getQuestions returns the new set at once.
                    QUESTIONS = questions;
                    retrievalCallback.onSuccess(true, returnShuffledAndLimited());
                }catch (Exception e){
                    e.printStackTrace();
                    retrievalCallback.onFailure(returnShuffledAndLimited());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                retrievalCallback.onFailure(returnShuffledAndLimited());
            }
        });

        // Returns at once; one of the two listeners fires when the queued request completes.
        DataFetcher.getInstance(ctx.getApplicationContext()).addToRequestQueue(questionsRequest);
    }

    public interface PostCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * If building the body fails no request is sent and onFailure runs synchronously; otherwise
     * the result arrives later through SubmitTask.onPostExecute.
     */
    public static final void postTriviaResults(Context ctx,
                                               String firstName,
                                               String lastName,
                                               String email,
                                               int score,
                                               final PostCallback postCallback) {
        JSONObject postBody = null;
        try {
            postBody = new JSONObject();
            postBody.put("AppId", PreferencesFactory.getGlobalPreferences().getActiveAppId());
            postBody.put("FirstName", firstName);
            postBody.put("LastName", lastName);
            postBody.put("Email", email);
            postBody.put("Score", score);
            new SubmitTask(postCallback).execute(postBody);
        } catch (Exception e) {
            Log.e(TAG, "Error posting trivia results", e);
            postCallback.onFailure();

        }
    }

    public static final List<Question> getQuestions() {
        return returnShuffledAndLimited();
    }

    /**
     * Shuffles the shared cache in place and returns a subList view of its first ten entries, not
     * a copy: 25 cached questions give 10, and 4 give all 4. Each call reshuffles that same
     * backing list.
     */
    private static List<Question> returnShuffledAndLimited() {
        if(QUESTIONS != null){
            Collections.shuffle(QUESTIONS);
            // At most 10 questions per round
            return QUESTIONS.subList(0, Math.min(10, QUESTIONS.size()));
        }else{
            return null;
        }
    }

    /**
     * Sends the POST in doInBackground and hands the boolean result to onPostExecute, which
     * AsyncTask runs on the main thread.
     */
    private static class SubmitTask extends AsyncTask<JSONObject, Void, Boolean> {
        PostCallback postCallback;

        public SubmitTask(PostCallback postCallback) {
            super();
            this.postCallback = postCallback;
        }

        @Override
        protected Boolean doInBackground(JSONObject... postBody) {

            HttpURLConnection urlConnection = null;
            try {
                // Only postBody[0] is sent; the endpoint is rebuilt from the configured base URL
                // on each run.
                URL url = new URL(PreferencesFactory.getGlobalPreferences().getResString(R.string.AP_TRIVIA_API_URL) + "/score");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                // With redirects off, a 3xx reply reaches the default branch and counts as
                // failure.
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "text/plain; charset=utf8");
                urlConnection.setUseCaches(false);

                OutputStream os = urlConnection.getOutputStream();
                try {
                    os.write(postBody[0].toString().getBytes("UTF-8"));
                    os.flush();
                } finally {
                    os.close();
                }

                // Any status other than 200 returns false without reading the body.
                int code = urlConnection.getResponseCode();
                switch(code) {
                    case HttpURLConnection.HTTP_OK:  //status code 200
                        StringBuilder response = new StringBuilder();
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                        try {
                            String line;
                            while ((line = in.readLine()) != null) {
                                response.append(line + '\n');
                            }
                        } finally {
                            in.close();
                        }
                        // A body that is not JSON or lacks ResponseMessage is caught here, and
                        // control falls through into default, returning false; success needs that
                        // exact message text.
                        try {
                            JSONObject responseObject = new JSONObject(response.toString());
                            if (responseObject.getString("ResponseMessage").equals("Successfully added.")) {
                                return true;
                            } else {
                                return false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    default:
                        return false;
                }

            } catch (IOException e) { // for urlConnection
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the returns inside the switch, so disconnect
                // happens on each path.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            // Never null, because each return in doInBackground yields a boolean literal.
            if (!isSuccessful) {
                postCallback.onFailure();
            } else {
                postCallback.onSuccess();
            }
        }
    }
}
