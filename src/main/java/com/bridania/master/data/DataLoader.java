/*
 * Sends the app's REST calls through the shared Volley request queue that DataFetcher provides.
 * List loads go through a GetPagesTask, which blocks on request futures off the main thread and
 * reads every page into one DataLoaderModel. Detail, post, delete and image calls use asynchronous
 * Volley callbacks instead. Responses to the detail, post and like calls are parsed into a
 * DataLoaderModel on an AsyncTask before the caller's listener fires. Apart from cache hits and
 * image downloads, each network call waits for UserDataLoader.getToken to complete before its
 * request is queued. The two sync methods resend push-topic subscriptions and performer likes that
 * their DAOs report as failed, and update those records when the server answers.
 */
package com.bridania.master.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Utils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.garravik.data.model.LikedPerformer;
import com.garravik.data.model.Performer;
import com.garravik.data.model.PushDevice;
import com.garravik.data.model.PushTopicSubscription;
import com.garravik.data.wrapper.DataLoaderModel;
import com.garravik.data.wrapper.LikeDao;
import com.garravik.data.wrapper.LikedPerformerDao;
import com.garravik.data.wrapper.PerformerDao;
import com.garravik.data.wrapper.PushDeviceDao;
import com.garravik.data.wrapper.PushTopicSubscriptionDao;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader {

    /**
     * Static final, so the base URL is read from preferences once, when the class is first loaded;
     * changing the preference later does not change this or any URL built from it.
     */
    public static final String BASE_URL = PreferencesFactory.getGlobalPreferences().getBaseUrl();
    /**
     * The current exposition id is also read only once, at class load. This URL and the other
     * exposition-scoped URLs keep the id that was current at that moment.
     */
    public static final String EXPOSITION_URL = BASE_URL + "/expositions/" + ExpositionManager.getCurrentExpositionId();
    public static final String DISCOVER_URL = BASE_URL + "/groups/discover";
    public static final String FAQ_URL = BASE_URL + "/groups/faqs";
    public static final String LINEUP_URL = BASE_URL + "/groups/lineup";
    public static final String PARTNERS_URL = BASE_URL + "/groups/partners";
    public static final String SPONSORS_URL = BASE_URL + "/groups/sponsors";
    public static final String POIS_BASE_URL = BASE_URL + "/groups/";
    public static final String POIS_URL = BASE_URL + "/groups/place-tabs";
    public static final String NEWS_ARTICLES_URL = BASE_URL + "/expositions/" + ExpositionManager.getCurrentExpositionId() + "/articles";
    public static final String CAMERA_FRAMES_URL = BASE_URL + "/groups/camera-frames";
    public static final String EVENTS_URL = BASE_URL + "/expositions/" + ExpositionManager.getCurrentExpositionId() + "/events";
    public static final String WHERE_URL = BASE_URL + "/groups/where";
    public static final String PERFORMERS_URL = BASE_URL + "/performers";
    public static final String PLACES_URL = BASE_URL + "/places";
    public static final String WEATHER_URL = BASE_URL + "/expositions/" + ExpositionManager.getCurrentExpositionId() + "/weather_forecast";
    public static final String PLATFORMS_URL = BASE_URL + "/platforms";
    public static final String MOST_LIKED_URL = BASE_URL + "/groups/most-liked";
    public static final String MOST_SCHEDULED_URL = BASE_URL + "/groups/most-scheduled";
    public static final String MAPS_URL = BASE_URL + "/expositions/" + ExpositionManager.getCurrentExpositionId() + "/maps";
    public static final String CATEGORIES_URL = BASE_URL + "/categories/";
    public static final String PERFORMER_CATEGORIES_URL = BASE_URL + "/categories/performers";
    public static final String FOOD_CATEGORIES_URL = BASE_URL + "/categories/food-types";
    public static final String ADVOCATES_URL = BASE_URL + "/advocates";
    public static final String LIKES_URL = BASE_URL + "/likes";
    public static final String POST_RATINGS_URL = BASE_URL + "/me/ratings";
    public static final String POST_LIKES_URL = BASE_URL + "/me/likes";
    public static final String PUSH_TOPICS = BASE_URL + "/expositions/" + ExpositionManager.getCurrentExpositionId() + "/push_topics";
    /**
     * The trailing slash lets callers append a device id directly, as syncPushTopicSubscriptions
     * does with PUSH_DEVICES + deviceId + "/push_topic_subscriptions".
     */
    public static final String PUSH_DEVICES = BASE_URL + "/push_devices/";
    /**
     * A subscription id is appended to this URL to address a single subscription, as in the DELETE
     * sent from syncPushTopicSubscriptions.
     */
    public static final String PUSH_TOPIC_SUBSCRIPTIONS = BASE_URL + "/push_topic_subscriptions/";
    public static final String AUTH_CREATE_ANON_USER = BASE_URL + "/registrations/anonymous";
    public static final String REGISTRATIONS_URL = BASE_URL + "/registrations";
    public static final String POST_USER_INFO = BASE_URL + "/me";
    public static final String POST_DEVICE_INFO = BASE_URL + "/me/devices";
    public static final String POST_ANALYTIC_INFO = BASE_URL + "/analytics";
    
    /**
     * Same as the five-argument form with forceRefresh false, so a URL that DataFetcher reports as
     * recently cached is not fetched again.
     */
    public static void loadList(final Context context, final String url, final DataLoaderModel dataLoaderModel, final OnDataLoaderListener listener) {

        loadList(context, url, dataLoaderModel, false, listener);

    }

    /**
     * On a cache hit, listener.onFinished runs synchronously on the caller's thread before this
     * method returns, and no token is requested. Otherwise the token is obtained first, and then
     * GetPagesTask fetches and parses every page into dataLoaderModel.
     */
    public static void loadList(final Context context, final String url, final DataLoaderModel dataLoaderModel, final boolean forceRefresh, final OnDataLoaderListener listener) {

        //check for recently requested url exists in cache before getting datafetcher and requests
        if(forceRefresh || !DataFetcher.getInstance(context.getApplicationContext()).shouldShowCachedData(url)) {

            UserDataLoader.getToken(new UserDataLoader.TokenCallback() {
                @Override
                public void onComplete() {
                    new GetPagesTask(context, dataLoaderModel, forceRefresh, new GetPagesTask.Callback() {
                        @Override
                        public void onComplete(boolean updated) {
                            // GetPagesTask reports false for any interrupted, failed, timed-out or
                            // malformed page, so every such case reaches the listener as onError.
                            if(updated) {
                                listener.onFinished();
                            }
                            else {
                                listener.onError();
                            }

                        }
                    }).execute(url);
                }
            });

        }
        else {

            // The model is not touched here; the caller is expected to read whatever data it
            // already holds for this URL.
            Log.d("CACHE-HIT", url);
            listener.onFinished();
        }

    }

    public static void loadDetails(final Context context, final String url, final DataLoaderModel dataLoaderModel, final OnDataLoaderListener listener) {
        loadDetails(context, url, dataLoaderModel, false, listener);
    }

    public static void loadDetails(final Context context, final String url, final DataLoaderModel dataLoaderModel, final boolean forceRefresh, final OnDataLoaderListener listener) {

        // The request is built before the cache check, so on a cache hit it is simply discarded.
        // Its success path parses the single JSON object on a DeserializeTask, so
        // listener.onFinished fires only after the model is filled.
        FestJsonObjectRequest jsonObjReq = new FestJsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        new DeserializeTask(dataLoaderModel, listener).execute(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("DataLoader", "Error: " + error.getMessage());
                listener.onError();
            }
        });
        // Sets a 60 second timeout with one retry and a backoff multiplier of 1, so the retry may
        // wait up to 120 seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));

        //check for recently requested url exists in cache before getting datafetcher and requests
        if(forceRefresh || !DataFetcher.getInstance(context.getApplicationContext()).shouldShowCachedData(url)) {
            UserDataLoader.getToken(new UserDataLoader.TokenCallback() {
                @Override
                public void onComplete() {

                    if(forceRefresh) {
                        // Dropping the cached entry before queueing means Volley cannot answer
                        // from its cache and must go to the network. The removal happens inside
                        // the token callback, just before the add.
                        DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().getCache().remove(url);
                    }

                    DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonObjReq);
                }
            });
        }
        else {

            Log.d("CACHE-HIT", url);
            listener.onFinished();
        }


    }

    /**
     * Sends jsonObject as a POST body and parses the JSON reply into dataLoaderModel. An
     * OnPostDataLoaderListener can go straight to DeserializeTask because it extends
     * OnDataLoaderListener.
     */
    public static void postResult(final Context context, final String url, final JSONObject jsonObject, final DataLoaderModel dataLoaderModel, final OnPostDataLoaderListener listener) {

        FestJsonObjectRequest jsonObjReq = new FestJsonObjectRequest(Request.Method.POST,
                url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        new DeserializeTask(dataLoaderModel, listener).execute(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("DataLoader", "Error: " + error.getMessage());
                listener.onError();
            }
        });

        // Without a network, onError fires at once and no token is requested.
        if(Utils.hasNetwork(context.getApplicationContext())) {
            UserDataLoader.getToken(new UserDataLoader.TokenCallback() {
                @Override
                public void onComplete() {
                    DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonObjReq);
                }
            });
        }
        else {
            listener.onError();
        }

    }

    /**
     * Like postResult, except the reply goes to PostLikeDeserializeTask, which also hands the
     * listener the id read from the response.
     */
    public static void postLike(final Context context, final String url, final JSONObject jsonObject, final DataLoaderModel dataLoaderModel, final OnPostLikeDataLoaderListener listener) {

        FestJsonObjectRequest jsonObjReq = new FestJsonObjectRequest(Request.Method.POST,
                url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        new PostLikeDeserializeTask(dataLoaderModel, listener).execute(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("DataLoader", "Error: " + error.getMessage());
            }
        });

        // Without a network the listener's onError fires at once; this is the only path in this
        // method that calls onError.
        if(Utils.hasNetwork(context.getApplicationContext())) {
            UserDataLoader.getToken(new UserDataLoader.TokenCallback() {
                @Override
                public void onComplete() {
                    DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonObjReq);
                }
            });
        }
        else {
            listener.onError();
        }

    }

    //utility for sending the user's information
    public static void postUserInfo(final Context context, final JSONObject jsonObject) {

        // Sent as a PUT with no listener. The outcome is only logged, so callers learn nothing
        // about success or failure.
        FestJsonObjectRequest jsonObjReq = new FestJsonObjectRequest(Request.Method.PUT,
                POST_USER_INFO, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("DataLoader", "Success: " + response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("DataLoader", "Error: " + error.getMessage());
            }
        });

        // With no network nothing is sent and nothing is reported.
        if(Utils.hasNetwork(context.getApplicationContext())) {
            UserDataLoader.getToken(new UserDataLoader.TokenCallback() {
                @Override
                public void onComplete() {
                    DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonObjReq);
                }
            });
        }

    }

    //utility for posting a devices information
    public static void postDeviceInfo(final Context context, final JSONObject jsonObject, final OnPostDataLoaderListener listener) {

        FestJsonObjectRequest jsonObjReq = new FestJsonObjectRequest(Request.Method.POST,
                POST_DEVICE_INFO, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("DataLoader", "Success: " + response.toString());
                        listener.onFinished();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("DataLoader", "Error: " + error.getMessage());
                listener.onError();
            }
        });

        // Without a network the listener fails at once and no token is requested.
        if(Utils.hasNetwork(context.getApplicationContext())) {
            UserDataLoader.getToken(new UserDataLoader.TokenCallback() {
                @Override
                public void onComplete() {
                    DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonObjReq);
                }
            });
        }
        else {
            listener.onError();
        }

    }

    /**
     * Sends a DELETE as a string request. Only success or failure matters to the listener.
     */
    public static void deleteResult(final Context context, String url, final OnPostDataLoaderListener listener) {

        FestStringRequest stringReq = new FestStringRequest(Request.Method.DELETE,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The body of the DELETE response is ignored.
                        listener.onFinished();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("DataLoader", "Error: " + error.getMessage());
                listener.onError();
            }
        });

        if(Utils.hasNetwork(context.getApplicationContext())) {
            UserDataLoader.getToken(new UserDataLoader.TokenCallback() {
                @Override
                public void onComplete() {
                    DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(stringReq);
                }
            });
        }
        else {
            listener.onError();
        }

    }

    /**
     * Downloads one bitmap, scaled down with CENTER_INSIDE to fit within width by height. On
     * success the bitmap is stored in DataFetcher's image cache under the URL. On an error, or
     * with no network, the listener gets whatever that cache holds for the URL instead. No token
     * is requested for images.
     */
    public static void downloadImage(final Context context, final String url, int width, int height, final OnImageLoaderListener listener) {
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        DataFetcher.getInstance(context).getImageCache().putBitmap(url, bitmap);
                        listener.onFinished(bitmap);
                    }
                }, width, height,
                ImageView.ScaleType.CENTER_INSIDE, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Falls back to the copy cached by an earlier successful download of the
                        // same URL.
                        listener.onFinished(DataFetcher.getInstance(context).getImageCache().getBitmap(url));
                    }
                });

        if(Utils.hasNetwork(context.getApplicationContext())) {
            DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
        }
        else {
            listener.onFinished(DataFetcher.getInstance(context).getImageCache().getBitmap(url));
        }
    }

    /**
     * Parses the query string after the first '?' into a map of decoded keys and values. For
     * example, "/performers?page=4&q=a%20b" gives {page=4, q=a b}. A parameter with no '=' maps to
     * "", a repeated key keeps its last value, and a URL with nothing after '?' gives an empty
     * map.
     */
    public static Map<String, String> getQueryParams(String url) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // String.split takes a regex, so the '?' must be escaped. Any text after a second '?'
            // falls into urlParts[2] and is ignored.
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    // Only the text up to the second '=' is kept as the value, so "a=b=c" yields a
                    // -> "b".
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    params.put(key, value);
                }
            }
            return params;
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported by the platform, so this exception cannot occur in
            // practice and is rethrown as an error.
            throw new AssertionError(ex);
        }
    }

    /**
     * Replays failed push-topic subscriptions, but only once a push device record exists, because
     * the subscribe URL needs its device id. Each request runs asynchronously, so this method
     * returns before any of them completes.
     */
    public static void syncPushTopicSubscriptions() {
        PushDevice pushDevice = new PushDeviceDao().getItem();

        if(pushDevice != null) {

            //this method syncs all failed push topic subscriptions
            List<PushTopicSubscription> failedPushTopicSubscriptions = new PushTopicSubscriptionDao().getAllFailedSubscriptions();

            for(final PushTopicSubscription pushTopicSubscription : failedPushTopicSubscriptions) {

                // A subscription marked as unsubscribed is deleted on the server. The local row is
                // removed only after the DELETE succeeds.
                if(pushTopicSubscription.isUnsubscribed()) {
                    deleteResult(ContextHelper.getApplicationContext(), PUSH_TOPIC_SUBSCRIPTIONS + pushTopicSubscription.getPushTopicSubscriptionId(), new OnPostDataLoaderListener() {
                        @Override
                        public void onFinished() {
                            new PushTopicSubscriptionDao().removeItemByTopicId(pushTopicSubscription.getPushTopicId());
                        }

                        @Override
                        public void onError() {
                            // Failed and unsubscribed are both kept true, so the next sync finds
                            // this row again and retries the delete.
                            pushTopicSubscription.setIsFailed(true);
                            pushTopicSubscription.setIsUnsubscribed(true);
                            pushTopicSubscription.save();
                            Log.e("DataLoader", "Error deleting push tag subscriptions");
                        }
                    });
                }
                else {
                    try {
                        // Builds the body {"push_topic_subscription": {"push_topic_id": id}} under
                        // the device's subscriptions path.
                        JSONObject subscription = new JSONObject();
                        subscription.put("push_topic_id", pushTopicSubscription.getPushTopicId());

                        JSONObject parentSubscription = new JSONObject();
                        parentSubscription.put("push_topic_subscription", subscription);

                        Log.d("DataLoader", "Posting push topic subscription json: " + parentSubscription.toString());

                        // The reply is parsed into a fresh PushTopicSubscriptionDao by
                        // postResult's DeserializeTask before onFinished clears the failed flag.
                        postResult(ContextHelper.getApplicationContext(), PUSH_DEVICES + pushDevice.getDeviceId() + "/push_topic_subscriptions", parentSubscription,
                                new PushTopicSubscriptionDao(), new OnPostDataLoaderListener() {
                                    @Override
                                    public void onFinished() {
                                        pushTopicSubscription.setIsUnsubscribed(false);
                                        pushTopicSubscription.setIsFailed(false);
                                        pushTopicSubscription.save();
                                        Log.d("DataLoader", "Push topic subscription post succeeded");
                                    }

                                    @Override
                                    public void onError() {
                                        // Left flagged as failed so a later sync posts it again.
                                        pushTopicSubscription.setIsUnsubscribed(false);
                                        pushTopicSubscription.setIsFailed(true);
                                        pushTopicSubscription.save();
                                        Log.e("DataLoader", "Push topic subscription post failed");
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replays unlikes first, then likes, for performers that LikedPerformerDao reports as failed.
     * Each request is asynchronous, and an error callback leaves the record untouched, so it is
     * picked up again by the next sync.
     */
    public static void syncPerformerLikes() {

        // this method syncs all failed performer likes and unlikes
        List<LikedPerformer> unLikedPerformers = new LikedPerformerDao().getAllFailedUnLiked();

        for (final LikedPerformer unLikedPerformer : unLikedPerformers) {
            final long likeableId = unLikedPerformer.getLikeableId();
            final long performerId = unLikedPerformer.getPerformerId();

            // A likeable id of 0 means no server-side like id was recorded, which is also the
            // fallback PostLikeDeserializeTask returns. With a nonzero id, the server like is
            // deleted first and the local toggle waits for that DELETE to succeed.
            if(likeableId != 0) {
                deleteResult(ContextHelper.getApplicationContext(), POST_LIKES_URL + "/" + likeableId, new OnPostDataLoaderListener() {

                    @Override
                    public void onFinished() {
                        new LikedPerformerDao().toggleLikedPerformer(performerId);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
            else {
                // With no server-side like to delete, the record is toggled locally straight away.
                new LikedPerformerDao().toggleLikedPerformer(performerId);
            }
        }

        List<LikedPerformer> likedPerformers = new LikedPerformerDao().getAllFailedLiked();

        for (final LikedPerformer likedPerformer : likedPerformers) {


            try {
                JSONObject postLike = new JSONObject();

                try {
                    // Builds the body {"like": {"likable_type": "Performer", "likable_id":
                    // performerId}}.
                    postLike.put("likable_type", "Performer");
                    postLike.put("likable_id", likedPerformer.getPerformerId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject like = new JSONObject();
                like.put("like", postLike);

                // The like is posted to the performer's own link plus "/likes". Any exception
                // while looking the performer up or building the request is caught below, and that
                // performer is skipped for this run.
                final Performer performer = new PerformerDao().getItem(likedPerformer.getPerformerId());

                postLike(ContextHelper.getApplicationContext(), performer.getLink() + "/likes", like, new LikeDao(), new OnPostLikeDataLoaderListener() {
                    @Override
                    public void onFinished(long likeableId) {
                        // Stores the server's like id so a later unlike can address it via
                        // POST_LIKES_URL + "/" + id.
                        new LikedPerformerDao().setLikeableId(performer.getPerformerId(), likeableId);
                    }

                    @Override
                    public void onError() {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a like response into the model off the main thread, then reports its "id" to the
     * listener on the main thread.
     */
    private static class PostLikeDeserializeTask extends AsyncTask<JSONObject, Void, Long> {

        private DataLoaderModel dataLoaderModel;
        private OnPostLikeDataLoaderListener onDataLoaderListener;

        public PostLikeDeserializeTask(DataLoaderModel dataLoaderModel, OnPostLikeDataLoaderListener onDataLoaderListener) {

            this.dataLoaderModel = dataLoaderModel;
            this.onDataLoaderListener = onDataLoaderListener;
        }

        @Override
        protected Long doInBackground(JSONObject... response) {
            dataLoaderModel.fromJSONObject(response[0]);
            long id = 0;
            try {
                // A missing or non-numeric "id" leaves id at 0, which syncPerformerLikes reads as
                // having no server-side like.
                id = response[0].getLong("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }

        @Override
        protected void onPostExecute(Long id) {
            onDataLoaderListener.onFinished(id);
        }
    }

    /**
     * Fills the model from one JSON object in the background. onFinished runs afterwards on the
     * main thread, so the listener sees the finished model.
     */
    private static class DeserializeTask extends AsyncTask<JSONObject, Void, Void> {

        private DataLoaderModel dataLoaderModel;
        private OnDataLoaderListener onDataLoaderListener;

        public DeserializeTask(DataLoaderModel dataLoaderModel, OnDataLoaderListener onDataLoaderListener) {

            this.dataLoaderModel = dataLoaderModel;
            this.onDataLoaderListener = onDataLoaderListener;

        }

        @Override
        protected Void doInBackground(JSONObject... response) {

            dataLoaderModel.fromJSONObject(response[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            onDataLoaderListener.onFinished();
        }
    }

    /**
     * Parses one JSON object into the model via fromJSONArray in the background; it reports
     * nothing when done.
     */
    private static class DeserializeSingleListTask extends AsyncTask<JSONObject, Void, Void> {

        private DataLoaderModel dataLoaderModel;

        public DeserializeSingleListTask(DataLoaderModel dataLoaderModel) {
            this.dataLoaderModel = dataLoaderModel;
        }

        @Override
        protected Void doInBackground(JSONObject... response) {

            dataLoaderModel.fromJSONArray(response[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

        }
    }

    /**
     * Fetches a paged list synchronously on a background thread and reports true only if every
     * page was read and parsed. Blocking on RequestFuture works because doInBackground runs off
     * the main thread, where Volley delivers responses.
     */
    private static class GetPagesTask extends AsyncTask<String, JSONObject, Boolean>
    {
        /**
         * The context is used only to reach the DataFetcher singleton.
         */
        Context mContext;
        /**
         * The model is cleared once, after the first page arrives, and then every later page is
         * added to it.
         */
        DataLoaderModel mDataLoaderModel;
        boolean mForceRefresh;
        Callback mCallback;

        public GetPagesTask(Context context, DataLoaderModel dataLoaderModel, boolean forceRefresh, Callback callback){
            mContext = context;
            mDataLoaderModel = dataLoaderModel;
            mForceRefresh = forceRefresh;
            mCallback = callback;
        }

        @Override
        protected Boolean doInBackground(String... url) {
            final String itemsUrl = url[0];

            // On a forced refresh the cached first page is dropped so the queue must fetch it
            // again.
            if (mForceRefresh) DataFetcher.getInstance(mContext.getApplicationContext()).getRequestQueue().getCache().remove(itemsUrl);

            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            // The future is both the success and the error listener. get() then either returns the
            // JSON or throws ExecutionException carrying the VolleyError.
            FestJsonObjectRequest jsonObjReq = new FestJsonObjectRequest(Request.Method.GET, itemsUrl, null, future, future);
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));

            DataFetcher.getInstance(mContext).getRequestQueue().add(jsonObjReq);

            try {
                // This blocks for at most 180 seconds: the 60 second first attempt plus the one
                // retry, whose timeout the retry policy grows to 120 seconds.
                JSONObject response = future.get(180, TimeUnit.SECONDS);
                if (response != null) {
                    // Old data is cleared only after the first page has arrived, so a failure on
                    // that page leaves the previous model contents untouched.
                    mDataLoaderModel.clearData();
                    mDataLoaderModel.fromJSONArray(response);

                    // A missing "_links" or "last_page" throws JSONException, which is caught
                    // below and turns into a false result.
                    JSONObject links = response.getJSONObject("_links");

                    // the remaining pages are fetched one by one up to the last page number
                    if(!links.isNull("next_page")) {
                        // The total page count comes from the page parameter of the last_page
                        // link. For example, href ".../performers?page=4" gives lastPageNum 4, so
                        // pages 2, 3 and 4 are fetched one at a time.
                        String lastPage = links.getJSONObject("last_page").getString("href");

                        Map<String, String> lastPageParams = getQueryParams(lastPage);

                        int lastPageNum = Integer.valueOf(lastPageParams.get("page"));

                        // Each page is requested only after the previous one has been parsed, so
                        // pages are added to the model in order.
                        for(int i = 2; i <= lastPageNum; i++) {
                            future = RequestFuture.newFuture();
                            // Built from the plain list URL, not from the next_page link.
                            String nextPage = itemsUrl + "?page=" + i;

                            // A forced refresh also bypasses the cache for each extra page, since
                            // each page URL has its own cache entry.
                            if (mForceRefresh) DataFetcher.getInstance(mContext.getApplicationContext()).getRequestQueue().getCache().remove(nextPage);

                            jsonObjReq = new FestJsonObjectRequest(Request.Method.GET, nextPage, null, future, future);
                            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));

                            DataFetcher.getInstance(mContext).getRequestQueue().add(jsonObjReq);

                            try {
                                response = future.get(180, TimeUnit.SECONDS);
                                mDataLoaderModel.fromJSONArray(response);
                            }
                            catch (InterruptedException e) {
                                // On a failed later page, the cached first page is dropped so the
                                // next load of itemsUrl has to reach the network. The model keeps
                                // the pages parsed so far.
                                DataFetcher.getInstance(mContext.getApplicationContext()).getRequestQueue().getCache().remove(itemsUrl);
                                e.printStackTrace();
                                return false;
                            } catch (ExecutionException e) {
                                DataFetcher.getInstance(mContext.getApplicationContext()).getRequestQueue().getCache().remove(itemsUrl);
                                e.printStackTrace();
                                return false;
                            }
                            catch (TimeoutException e) {
                                DataFetcher.getInstance(mContext.getApplicationContext()).getRequestQueue().getCache().remove(itemsUrl);
                                e.printStackTrace();
                                return false;
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Any failure on the first page also drops its cached entry before reporting
                // false.
                DataFetcher.getInstance(mContext.getApplicationContext()).getRequestQueue().getCache().remove(itemsUrl);
                e.printStackTrace();
                return false;
            } catch (ExecutionException e) {
                DataFetcher.getInstance(mContext.getApplicationContext()).getRequestQueue().getCache().remove(itemsUrl);
                e.printStackTrace();
                return false;
            } catch (TimeoutException e) {
                DataFetcher.getInstance(mContext.getApplicationContext()).getRequestQueue().getCache().remove(itemsUrl);
                e.printStackTrace();
                return false;
            } catch (JSONException e) {
                DataFetcher.getInstance(mContext.getApplicationContext()).getRequestQueue().getCache().remove(itemsUrl);
                e.printStackTrace();
                return false;
            }

            // Reached only after every page up to lastPageNum has been parsed, or after a single
            // page when next_page is null.
            return true;
        }

        @Override
        protected void onProgressUpdate(JSONObject... response) {
            super.onProgressUpdate(response);
            new DeserializeSingleListTask(mDataLoaderModel).execute(response[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread, so loadList's listener is called there.
            mCallback.onComplete(success);
        }

        /**
         * Receives true when all pages loaded and false on any caught failure.
         */
        public interface Callback
        {
            public void onComplete(boolean updated);
        }
    }

    /**
     * The bitmap is either the fresh download or whatever the image cache returns for the URL.
     */
    public interface OnImageLoaderListener {

        void onFinished(Bitmap bitmap);

    }

    /**
     * Exactly one of the two methods is called for each load on the paths shown here.
     */
    public interface OnDataLoaderListener {

        void onFinished();

        void onError();

    }

    /**
     * Extends OnDataLoaderListener with the same two methods, so instances can be passed wherever
     * an OnDataLoaderListener is accepted, such as DeserializeTask.
     */
    public interface OnPostDataLoaderListener extends OnDataLoaderListener {

        void onFinished();

        void onError();

    }

    /**
     * onFinished receives the like id read from the response, or 0 if it could not be read.
     */
    public interface OnPostLikeDataLoaderListener {

        void onFinished(long id);

        void onError();

    }

}
