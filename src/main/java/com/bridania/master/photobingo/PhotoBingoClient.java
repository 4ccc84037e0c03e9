/*
 * Fetches photo bingo card data with Volley and keeps it in static fields for the life of the
 * process. retrievePhotoBingo sends one GET to the URL from app preferences. On success it fills
 * the official and random card lists and their center cards, which the getters hand out later; the
 * getters return null until a response has been parsed. The getters shuffle the shared lists in
 * place, so each call reorders the same list that earlier callers received.
 */
package com.bridania.master.photobingo;

import android.content.Context;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoBingoClient {

    private static final String TAG = PhotoBingoClient.class.getSimpleName();
    /**
     * Read once, when the class first loads, so later preference changes do not affect the URL.
     */
    private static final String url = PreferencesFactory.getActiveAppPreferences().getPhotoBingoUrl();

    private static List<String> OFFICIAL_CARDS;
    private static List<String> RANDOM_CARDS;
    private static String OFFICIAL_CENTER_CARD;
    private static String RANDOM_CENTER_CARD;

    /**
     * One queue per process, built lazily from the application context so that it does not hold an
     * activity.
     */
    private static RequestQueue sRequestQueue;

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * Asynchronous: it returns at once, and the static fields change only when the response is
     * delivered, which Volley does on the main thread by default.
     */
    public static final void retrievePhotoBingo(final Context context){

        RequestQueue requestQueue = getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<String> officialCardList = new ArrayList<String>();
                    List<String> randomCardList = new ArrayList<String>();

                    // Expects objects "official" and "random", each holding a "cards" string array
                    // and a "centerCard" string. Each list is built fully before it is assigned,
                    // so readers see either the old list or the complete new one.
                    JSONObject official = response.getJSONObject("official");
                    JSONArray officialCards = official.getJSONArray("cards");
                    for (int i = 0; i < officialCards.length(); i++) {
                        officialCardList.add(officialCards.getString(i));
                    }
                    OFFICIAL_CARDS = officialCardList;
                    OFFICIAL_CENTER_CARD = official.getString("centerCard");

                    // If the random section is missing or malformed, the official values assigned
                    // above stay, and the random ones keep their previous values.
                    JSONObject random = response.getJSONObject("random");
                    JSONArray randomCards = random.getJSONArray("cards");
                    for (int i = 0; i < randomCards.length(); i++) {
                        randomCardList.add(randomCards.getString(i));
                    }

                    RANDOM_CARDS = randomCardList;
                    RANDOM_CENTER_CARD = random.getString("centerCard");


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; the cached lists stay as they were and may
                // still be null.
                Log.e(TAG, "VolleyError: " + error.getMessage());
            }
        });

        requestQueue.add(request);

    }

    /**
     * hasCenter is unboxed, so it must not be null. With a center, a list longer than eight yields
     * the first nine after shuffling; for example, 20 cards give 9 random ones. With eight or
     * fewer cards, or without a center, the whole shuffled list is returned. The nine-card result
     * is a view backed by the cached list.
     */
    public static List<String> getOfficialCards(Boolean hasCenter){
        if(OFFICIAL_CARDS != null){
            Collections.shuffle(OFFICIAL_CARDS);
            if (OFFICIAL_CARDS.size() > 8 && hasCenter){
                return OFFICIAL_CARDS.subList(0, 9);
            }
            return OFFICIAL_CARDS;
        }
        return null;
    }

    public static String getOfficialCenterCard(){
        return OFFICIAL_CENTER_CARD;
    }

    /**
     * Applies the same selection rule as getOfficialCards to the random list.
     */
    public static List<String> getRandomCards(Boolean hasCenter) {
        if(RANDOM_CARDS != null) {
            Collections.shuffle(RANDOM_CARDS);
            if(RANDOM_CARDS.size() > 8 && hasCenter ) return RANDOM_CARDS.subList(0,9);
            return RANDOM_CARDS;
        } else return null;
    }


    public static String getRandomCenterCard(){
        return RANDOM_CENTER_CARD;
    }

}
