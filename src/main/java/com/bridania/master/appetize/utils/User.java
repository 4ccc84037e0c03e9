package com.bridania.master.appetize.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bridania.master.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Appetize account signed in on this device. Login and signup store the account the server
 * returns in private preferences; new User(context) reads it back and signout clears it. Requests
 * go through WebClient and carry the API key, venue id and source from Preferences.
 */
public class User {
    private static final String PREFS_NAME = "appetize_user";

    private String id;
    private String email;
    private String token;

    public interface UserLoginResponseHandler {
        void onSuccess(User user);

        void onFailure(Throwable throwable, String message);
    }

    public interface CreditCardResponseHandler {
        void onSuccess(String cardNum, String expiry);

        void onFailure(Throwable throwable, String message);
    }

    public User(Context context) {
        SharedPreferences prefs = getPrefs(context);
        id = prefs.getString("id", null);
        email = prefs.getString("email", null);
        token = prefs.getString("token", null);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public static boolean isUserLogged(Context context) {
        return getPrefs(context).getString("id", null) != null;
    }

    /**
     * POST /users/login with email and password.
     */
    public static void loginUserWithParameters(String email, String password, FragmentActivity activity,
                                               UserLoginResponseHandler handler) {
        Bundle params = getBaseParams();
        params.putString("email", email);
        params.putString("password", password);

        WebClient.sendRequestV3(activity, "post", "/users/login", params, createUserResponseHandler(activity, handler));
    }

    /**
     * POST /users: the server creates the account, or signs in when the email is already
     * registered with this password. A facebookId, when given, is linked to the account.
     */
    public static void loginOrRegisterUserWithEmail(String email, String password, String name, String facebookId,
                                                    FragmentActivity activity, UserLoginResponseHandler handler) {
        Bundle params = getBaseParams();
        params.putString("email", email);
        params.putString("password", password);
        params.putString("name", name);
        if (facebookId != null) {
            params.putString("facebook_id", facebookId);
        }

        WebClient.sendRequestV3(activity, "post", "/users", params, createUserResponseHandler(activity, handler));
    }

    /**
     * Forgets the stored account on this device.
     */
    public static void signoutCurrentUser(FragmentActivity activity) {
        getPrefs(activity).edit().clear().apply();
    }

    /**
     * POST /users/{id}/cards with the session token, card number and expiry (MM/YY). The handler
     * gets the masked number and expiry the server stored.
     */
    public static void updateCreditCardData(final FragmentActivity activity, String cardNum, final String cardExp,
                                            final CreditCardResponseHandler handler) {
        final User user = new User(activity);
        if (user.id == null) {
            handler.onFailure(null, activity.getString(R.string.appetize_error_uncaught));
            return;
        }

        Bundle params = getBaseParams();
        params.putString("token", user.token);
        params.putString("card_number", cardNum);
        params.putString("expiration", cardExp);

        final String masked = cardNum.length() > 4 ? "**** " + cardNum.substring(cardNum.length() - 4) : cardNum;
        WebClient.sendRequestV3(activity, "post", "/users/" + user.id + "/cards", params, new WebClient.ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject card = json.optJSONObject("card") != null ? json.optJSONObject("card") : json;
                    handler.onSuccess(card.optString("card_number", masked), card.optString("expiration", cardExp));
                } catch (JSONException e) {
                    handler.onFailure(e, AppUtil.parseErrorResponse(response, activity.getString(R.string.appetize_error_uncaught)));
                }
            }

            @Override
            public void onFailure(Throwable e, String error) {
                handler.onFailure(e, error);
            }
        });
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Bundle getBaseParams() {
        Bundle params = new Bundle();
        params.putString("api_key", Preferences.API_KEY);
        params.putString("venue_id", String.valueOf(Preferences.venueId));
        params.putString("source", Preferences.sourceServerParam);
        return params;
    }

    /**
     * Expects {"user":{"id":..,"email":..,"name":..,"token":..}} (or the user object itself),
     * stores it and reports the signed-in user. A body without a user id is a failure.
     */
    private static WebClient.ResponseHandler createUserResponseHandler(final FragmentActivity activity,
                                                                      final UserLoginResponseHandler handler) {
        return new WebClient.ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                String uncaught = activity.getString(R.string.appetize_error_uncaught);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject userJson = json.optJSONObject("user") != null ? json.optJSONObject("user") : json;
                    String id = userJson.optString("id");
                    if (id.length() == 0) {
                        handler.onFailure(null, AppUtil.parseErrorResponse(response, uncaught));
                        return;
                    }

                    getPrefs(activity).edit()
                            .putString("id", id)
                            .putString("email", userJson.optString("email"))
                            .putString("name", userJson.optString("name"))
                            .putString("token", userJson.optString("token"))
                            .apply();

                    handler.onSuccess(new User(activity));
                } catch (JSONException e) {
                    handler.onFailure(e, AppUtil.parseErrorResponse(response, uncaught));
                }
            }

            @Override
            public void onFailure(Throwable e, String error) {
                handler.onFailure(e, error);
            }
        };
    }
}
