/*
 * Models one wristband registrant and its round trip to the server. The constructor stores the
 * fields, and getWristbandJSONObject writes them under the KEY_ constants before passing the
 * object to the subclass hook addJSONWristbandFields; the hook's result is what callers receive.
 * When a reply arrives, parseWristbandResponse fills the success flag and message that
 * isRegistrationSuccess and getRegistrationMessage report. Until then those two stay false and
 * null.
 */
package com.bridania.master.wristband;

import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWristband {
    private static final String TAG = BaseWristband.class.getSimpleName();

    protected static String KEY_APP_ID = "AppId";
    protected static String KEY_WRISTBAND_ID = "WristbandID";
    protected static String KEY_FIRST_NAME = "Firstname";
    protected static String KEY_LAST_NAME = "Lastname";
    protected static String KEY_EMAIL = "Email";
    protected static String KEY_PHONE = "Phone";

    private long mAppId;
    private String mId;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPhone;

    private boolean mRegistrationSuccess;
    private String mRegistrationMessage;

    public BaseWristband() { }

    /**
     * The active app id is read from the global preferences once, here. The other values are
     * stored as given, including null.
     */
    public BaseWristband(String wristbandId, String firstName, String lastName, String email, String phone) {
        mAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        mId = wristbandId;
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mPhone = phone;
    }

    public JSONObject getWristbandJSONObject() {
        JSONObject wristbandObject = new JSONObject();

        try {
            // AppId is read from the global preferences again at call time, not taken from the
            // stored field.
            wristbandObject.put(KEY_APP_ID, PreferencesFactory.getGlobalPreferences().getActiveAppId());
            wristbandObject.put(KEY_WRISTBAND_ID, mId);
            wristbandObject.put(KEY_FIRST_NAME, mFirstName);
            wristbandObject.put(KEY_LAST_NAME, mLastName);
            wristbandObject.put(KEY_EMAIL, mEmail);
            wristbandObject.put(KEY_PHONE, mPhone);

        } catch (JSONException e) {
            // If a put fails, the partly filled object is still passed on to the subclass hook
            // below.
            e.printStackTrace();
        }

        return addJSONWristbandFields(wristbandObject);
    }

    protected abstract JSONObject addJSONWristbandFields(JSONObject wristbandObject);

    public void parseWristbandResponse(String responseString) {
        Log.d(TAG, "parseRegisterWristband:\n" + responseString);

        try {
            // Malformed JSON goes to the catch, and the success flag and message keep whatever
            // values they held before.
            JSONObject resultObject = new JSONObject(responseString);

            mRegistrationSuccess = parseRegistrationSuccess(resultObject);
            mRegistrationMessage = parseRegistrationMessage(resultObject);


        } catch (JSONException e) {
            Log.e(TAG, "parseRegisterWristband", e);
        }
    }

    protected String parseRegistrationMessage(JSONObject responseObject) {
        // optString gives "" for a missing key, so a reply without RegistrationMessage falls back
        // to ResponseMessage. If both are missing the result is "".
        String message = responseObject.optString("RegistrationMessage");
        if(message == null || message.equalsIgnoreCase("")) {
            message = responseObject.optString("ResponseMessage");
        }

        return message;
    }

    protected boolean parseRegistrationSuccess(JSONObject responseObject) {
        // A reply without RegistrationSuccess counts as success. With the key present, optBoolean
        // gives true for true or the string "true" in any case, and false otherwise.
        boolean success = true;

        if(responseObject.has("RegistrationSuccess")) {
            success = responseObject.optBoolean("RegistrationSuccess");
        }

        return success;
    }

    public String getId() { return mId; }
    public String getFirstName() { return mFirstName; }
    public String getLastName() { return mLastName; }
    public String getEmail() { return mEmail; }
    public String getPhone() { return mPhone; }


    public boolean isRegistrationSuccess() { return mRegistrationSuccess; }
    public String getRegistrationMessage() { return mRegistrationMessage; }


}
