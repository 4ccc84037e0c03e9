/*
 * Runs a newsletter sign-up screen whose ViewFlipper shows the form as child 0 and a registered
 * state as child 1, with onResume choosing the child from a stored registered flag. ErrorWatcher
 * tracks the five text fields and enables the submit button only while none of them is empty. On
 * submit the fields are read, the two email entries are compared, and a JSON registration with the
 * checked subscriptions is posted by RegisterTask off the UI thread. RegisterTask reports back
 * through RegisterCallback, which dismisses the progress dialog and, on success, stores the flag
 * and flips to child 1.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsLetterFragment extends BaseFragment {
    public static final String TAG = NewsLetterFragment.class.getSimpleName();

    private String email = null;
    private String emailConfirm = null;
    private String firstName = null;
    private String lastName = null;
    private String zip = null;
    private String birthDate = null;
    private String phoneNumber = null;
    /**
     * Subscription names sent to the server, one for each checkbox below (subKeyA for toggleA, and
     * so on).
     */
    private String subKeyA = "LiveStockNews";
    private String subKeyB = "GeneralShowNews";
    private String subKeyC = "TicketNews";
    private ViewFlipper viewFlipper;

    private EditText firstEdit;
    private EditText lastEdit;
    private EditText emailEdit;
    private EditText emailConfirmEdit;
    private EditText zipEdit;

    private CheckBox toggleA;
    private CheckBox toggleB;
    private CheckBox toggleC;

    private Button submitButton;

    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_registeration_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.newsletter_view_flipper);

        firstEdit = (EditText) view.findViewById(R.id.newsletter_first_name);
        lastEdit = (EditText) view.findViewById(R.id.newsletter_last_name);
        emailEdit = (EditText) view.findViewById(R.id.newsletter_email);
        emailConfirmEdit = (EditText) view.findViewById(R.id.newsletter_email_confirm);
        zipEdit = (EditText) view.findViewById(R.id.newsletter_zip);

        toggleA = (CheckBox) view.findViewById(R.id.newsletter_check_a);
        toggleB = (CheckBox) view.findViewById(R.id.newsletter_check_b);
        toggleC = (CheckBox) view.findViewById(R.id.newsletter_check_c);

        submitButton = (Button) view.findViewById(R.id.newsletter_submit_btn);

        // Created once per view and shared by every submit; it is shown before the task starts and
        // dismissed by either callback method.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Processing request...");

        // The listener must be set before the add calls, because setting it empties the shared
        // watcher list; adding first would lose those fields.
        ErrorWatcher.setOnErrorCountChangedListener(new ErrorWatcher.OnErrorCountChangedListener() {
            @Override
            public void onErrorCountChanged(int errors) {
                submitButton.setEnabled(errors == 0);
            }
        });

        // firstEdit must stay the first field added, because onDestroyView passes it to
        // ErrorWatcher.clear, which acts only when the first watcher wraps that field.
        ErrorWatcher.add(firstEdit);
        ErrorWatcher.add(lastEdit);
        ErrorWatcher.add(emailEdit);
        ErrorWatcher.add(emailConfirmEdit);
        ErrorWatcher.add(zipEdit);

        // onClick below handles both of these ids.
        registerForClickListener(R.id.newsletter_submit_btn, R.id.newsletter_resubmit_btn);
    }

    @Override
    public void onDestroyView() {
        // Removes the text and focus listeners from all five fields and drops the shared listener,
        // which holds a reference to this fragment's submit button.
        ErrorWatcher.clear(firstEdit);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a flag changed elsewhere while the screen was hidden is
        // reflected when it returns.
        if (!PreferencesFactory.getActiveAppPreferences().isRegisteredForNewsletter()) {
            goToView(0);
        } else {
            goToView(1);
        }
    }

    /**
     * Every value, including 1, reaches setDisplayedChild unchanged; the switch only has the
     * shared case 0/default branch.
     */
    public void goToView(int view) {
        switch (view) {
            case 0:
            default:
                viewFlipper.setDisplayedChild(view);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        if (id == R.id.newsletter_submit_btn) {
            onClickSubmit();
        } else if (id == R.id.newsletter_resubmit_btn) {
            // Clears the stored flag so the form, not the registered view, is shown on the next
            // resume as well.
            PreferencesFactory.getActiveAppPreferences().putIsRegisteredForNewsletter(false);
            goToView(0);
        }
    }

    private void onClickSubmit() {
        Log.d(TAG, "Submit button clicked");
        // Copies the field texts into the String fields that checkInput and createJSONObject read,
        // so it must run before both.
        getInput();

        if (checkInput()) {
            // Hiding the keyboard is best effort; any exception, such as when no view has focus,
            // is ignored so the submit still goes ahead.
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }

            progressDialog.show();

            // The JSON is built now, at click time; if building fails it is null and RegisterTask
            // takes its failure path, which calls onRegisterFailure and shows an error dialog.
            Utils.executeSafely(new RegisterTask(getActivity(), new RegisterCallback() {
                @Override
                public void onRegisterSuccess() {
                    progressDialog.dismiss();
                    // The flag is stored only on an HTTP 200 result, so later resumes open
                    // straight on child 1.
                    PreferencesFactory.getActiveAppPreferences().putIsRegisteredForNewsletter(true);
                    goToView(1);
                }

                @Override
                public void onRegisterFailure() {
                    progressDialog.dismiss();
                }
            }),createJSONObject());
        }
    }

    private void getInput() {
        firstName = firstEdit.getText().toString();
        lastName = lastEdit.getText().toString();
        email = emailEdit.getText().toString();
        emailConfirm = emailConfirmEdit.getText().toString();
        zip = zipEdit.getText().toString();

        Log.d(TAG, "first = " + firstName);
        Log.d(TAG, "last = " + lastName);
        Log.d(TAG, "email = " + email);
        Log.d(TAG, "emailConfirm = " + emailConfirm);
        Log.d(TAG, "zip = " + zip);
    }

    private boolean checkInput() {
        boolean inputCheck = true;
        // check if email and confirm email are the same
        if (!email.equals(emailConfirm)) {
            inputCheck = false;

            Utils.showFestivalDialogWithTitle(getActivity(), getActivity().getResources().getString(R.string.newsletter_error_title), 
                    getActivity().getResources().getString(R.string.newsletter_error_email));
        }

        return inputCheck;
    }

    /**
     * Returns null instead of a partial object when any put throws JSONException.
     */
    private JSONObject createJSONObject() {
        JSONObject registration = new JSONObject();
        try {
            registration.put("FirstName", firstName);
            registration.put("LastName", lastName);
            registration.put("Email", email);
            registration.put("ZipCode", zip);
            // birthDate and phoneNumber are not set by getInput, so they keep their initial null
            // values here.
            registration.put("BirthDate", birthDate);
            registration.put("CellPhoneNumber", phoneNumber);

            // The opt-in flags are sent as the strings "false" and "true", not as JSON booleans.
            registration.put("OptinSms", "false");
            registration.put("OptinEmail", "true");

            registration.put("Subscriptions", getSubscriptions());

            // AppId comes from the active app's preferences and Udid from the global preferences.
            registration.put("AppId", PreferencesFactory.getActiveAppPreferences().getAppId());
            registration.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());

            Log.d(TAG, "JSON Object: " + registration.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            registration = null;
        }

        return registration;
    }

    /**
     * Names are added in the fixed order A, B, C; with toggleA and toggleC checked the result is
     * ["LiveStockNews","TicketNews"], and with none checked it is an empty array.
     */
    private JSONArray getSubscriptions() {
        ArrayList<String> subscriptions = new ArrayList<String>();

        if (toggleA.isChecked()) {
            subscriptions.add(subKeyA);
        }

        if (toggleB.isChecked()) {
            subscriptions.add(subKeyB);
        }

        if (toggleC.isChecked()) {
            subscriptions.add(subKeyC);
        }

        return new JSONArray(subscriptions);
    }

    /**
     * Flags empty EditTexts and reports the total count of empty fields to one shared listener.
     * The listener and the watcher list are static, so they are shared across all instances.
     * Setting the listener starts a new form: the fields of an earlier view are dropped.
     */
    private static class ErrorWatcher implements TextWatcher, View.OnFocusChangeListener {
        public static interface OnErrorCountChangedListener {
            public void onErrorCountChanged(int errors);
        }

        /**
         * Static, so a single listener serves whichever form last called
         * setOnErrorCountChangedListener.
         */
        private static OnErrorCountChangedListener sListener;

        private static List<ErrorWatcher> sWatchers = new ArrayList<ErrorWatcher>();

        public static void add(EditText editText) {
            sWatchers.add(new ErrorWatcher(editText));
        }

        /**
         * Empties the watcher list without detaching the old watchers from their EditTexts.
         */
        public static void setOnErrorCountChangedListener(OnErrorCountChangedListener l) {
            sListener = l;
            sWatchers.clear();
        }

        private static void clear(EditText editText) {
            // Acts only while the list still begins with the watcher for the given field, so a
            // call naming a field of an earlier form leaves a newer form's watchers and listener
            // in place.
            if (sWatchers.isEmpty() || sWatchers.get(0).mEditText != editText) {
                return;
            }
            for (ErrorWatcher watcher : sWatchers) {
                watcher.mEditText.removeTextChangedListener(watcher);
                watcher.mEditText.setOnFocusChangeListener(null);
            }
            sWatchers.clear();
            sListener = null;
        }

        /**
         * Counts every watcher in error, not just the one that changed: with five fields and two
         * empty, the listener gets 2 and the submit button stays disabled.
         */
        private static void dispatchErrorCountChanged() {
            int errors = 0;
            for (ErrorWatcher watcher : sWatchers) {
                if (watcher.mError) {
                    errors++;
                }
            }
            sListener.onErrorCountChanged(errors);
        }

        private EditText mEditText;
        private boolean mError;
        /**
         * Used to ignore the first focus gain, so merely entering an empty field does not mark it
         * red.
         */
        private boolean mFirstFocus = true;

        /**
         * The initial error state is recorded but not dispatched, so the listener hears nothing
         * until a field's text or focus changes.
         */
        private ErrorWatcher(EditText editText) {
            mEditText = editText;
            mError = TextUtils.isEmpty(mEditText.getText());
            mEditText.addTextChangedListener(this);
            mEditText.setOnFocusChangeListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkForError();
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The first focus gain only clears the flag; every later gain and every loss of focus
            // rechecks, so tabbing out of an untouched empty field marks it.
            if (hasFocus && mFirstFocus) {
                mFirstFocus = false;
            } else {
                checkForError();
            }
        }

        /**
         * An empty field gets the error background, any text restores the normal one, and both
         * cases re-dispatch the total count.
         */
        private void checkForError() {
            CharSequence emailText = mEditText.getText();
            if (TextUtils.isEmpty(emailText)) {
                mError = true;
                mEditText.setBackgroundResource(R.drawable.edittext_error_background);
            } else {
                mError = false;
                mEditText.setBackgroundResource(R.drawable.edittext_background);
            }
            dispatchErrorCountChanged();
        }
    }

    private static class RegisterTask extends AsyncTask<JSONObject, Void, Integer> {
        /**
         * A static final, so the server host is read once, when RegisterTask is first initialized,
         * and later changes to it are not seen.
         */
        private static final String NEWSLETTER_SIGNUP_URL = PreferencesFactory.getGlobalPreferences().getServerHost()
                + "/api/Newsletter.svc/signup";

        private Context context;
        private String responseMessage;
        private RegisterCallback registerCallback;

        public RegisterTask(Context context, RegisterCallback registerCallback) {
            this.context = context;
            this.registerCallback = registerCallback;
        }

        /**
         * Returns the HTTP status code, or null when there is no JSON object or an
         * IllegalStateException, IOException or JSONException is thrown.
         */
        @Override
        protected Integer doInBackground(JSONObject... objects) {
            Log.d(TAG, "Newsletter post url = " + NEWSLETTER_SIGNUP_URL);
            HttpClient httpclient = new DefaultHttpClient(Utils.getHttpConnectionParams());
            HttpPost httppost = new HttpPost(NEWSLETTER_SIGNUP_URL);
            JSONObject jobj = objects[0];
            HttpEntity entity;
            StringBuilder postFeedBuilder = new StringBuilder();
            if (jobj == null) {
                return null;
            }

            BufferedReader in = null;
            try {
                // The JSON is sent as a UTF-8 string body, labeled text/plain by the header below.
                StringEntity se = new StringEntity(jobj.toString(), "UTF-8");
                httppost.setEntity(se);
                httppost.addHeader("Content-Type", "text/plain");
                HttpResponse response = httpclient.execute(httppost);
                entity = response.getEntity();

                InputStream postFeed = entity.getContent();

                InputStreamReader isr = new InputStreamReader(postFeed);
                in = new BufferedReader(isr);

                String lineIn;
                while ((lineIn = in.readLine()) != null) {
                    postFeedBuilder.append(lineIn);
                }

                Log.d(TAG, "Built response " + postFeedBuilder.toString());

                // build a response message to go back to the user
                JSONObject objResponse = new JSONObject(postFeedBuilder.toString());
                // The body is parsed before the status is returned, so a body that is not JSON
                // makes the result null even when the status was 200.
                responseMessage = objResponse.optString("ResponseMessage");

                return response.getStatusLine().getStatusCode();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs after the try begins, whether it returns or throws, closing the reader and
                // shutting down this task's connection manager.
                Utils.close(in);
                httpclient.getConnectionManager().shutdown();
            }

            return null;
        }

        /**
         * Runs on the UI thread, so the callbacks may touch the progress dialog and views
         * directly.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Integer result) {
            // there was an error, show a message saying try again later
            if (result == null) {
                registerCallback.onRegisterFailure();
                Utils.showFestivalDialogWithTitle(context, context.getResources().getString(R.string.newsletter_error_title),
                        context.getResources().getString(R.string.newsletter_error_message));
                return;
            }

            // Only 200 counts as success; a 201 or any other code except 400 takes the general
            // sync error branch.
            if (result == HttpStatus.SC_OK) {
                registerCallback.onRegisterSuccess();
            } else if (result == HttpStatus.SC_BAD_REQUEST) {
                // For a 400 the dialog shows the ResponseMessage text taken from the server's
                // response body instead of a local string.
                if (responseMessage != null) {
                    registerCallback.onRegisterFailure();
                    Utils.showFestivalDialogWithTitle(context, context.getResources().getString(R.string.newsletter_error_title), responseMessage);
                }
            } else {
                registerCallback.onRegisterFailure();
                Utils.showFestivalDialogWithTitle(context, context.getResources().getString(R.string.newsletter_error_title),
                        context.getResources().getString(R.string.sync_general_error));
            }
        }
    }

    /**
     * Implemented inline in onClickSubmit; RegisterTask calls at most one of these methods per
     * run.
     */
    private interface RegisterCallback {
        void onRegisterSuccess();
        void onRegisterFailure();
    }
}
