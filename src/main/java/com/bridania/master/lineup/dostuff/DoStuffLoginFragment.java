/*
 * Collects DoStuff credentials or a Facebook login, hands them to DoStuffClient, finishes the
 * hosting activity on success and shows a toast on failure. On the email and password path, both
 * the login button and the keyboard Go action reach onClickLogIn. On the Facebook path,
 * authentication runs at once when the social preferences already report a Facebook login.
 * Otherwise the settings screen is started for result with request code 1, and authentication runs
 * when it returns RESULT_OK. Every network callback checks getActivity() first, because the
 * response can arrive after the fragment has been detached.
 */
package com.bridania.master.lineup.dostuff;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.lineup.dostuff.networking.DoStuffAuthRequest;
import com.bridania.master.lineup.dostuff.networking.DoStuffClient;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;

public class DoStuffLoginFragment extends BaseFragment {

    private static final String TAG = DoStuffLoginFragment.class.getSimpleName();

    private EditText mEmailField;
    private EditText mPasswordField;

    private TextView mInfoMessage;

    public static DoStuffLoginFragment newInstance() {
        return new DoStuffLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dostuff_login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmailField = (EditText)view.findViewById(R.id.dostuff_email_field);
        mPasswordField = (EditText)view.findViewById(R.id.dostuff_password_field);

        mPasswordField.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        // The transformation method masks the typed characters; the typeface above only changes
        // how they are drawn.
        mPasswordField.setTransformationMethod(new PasswordTransformationMethod());

        mPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for any action other than Go lets the editor apply its default
                // handling, such as moving focus.
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    onClickLogIn();
                    handled = true;
                }

                return handled;
            }
        });

        mInfoMessage = (TextView) view.findViewById(R.id.dostuff_info_message);
        // The info text is a format string filled with the festival name from the global
        // preferences.
        mInfoMessage.setText(getString(R.string.dostuff_sync_info, PreferencesFactory.getGlobalPreferences().getFestivalName()));

        // Clicks on these two ids are routed to onClick below.
        registerForClickListener(new int[]{R.id.dostuff_facbook_btn, R.id.dostuff_log_in_btn});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dostuff_facbook_btn) {
            onClickFacebookBtn();
        } else if (id == R.id.dostuff_log_in_btn) {
            onClickLogIn();
        } else {
            // Any other id falls through to the base class handling.
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one used in logInFacebookAndDoStuff. If the settings screen
        // returns any other result, the user stays here and nothing happens.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            authenticateWithFb();
        }
    }

    private void onClickFacebookBtn() {
        // An existing Facebook session skips the settings round trip and goes straight to the
        // DoStuff lookup.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            authenticateWithFb();
        } else {
            logInFacebookAndDoStuff();
        }
    }

    private void authenticateWithFb() {
        DoStuffClient.doStuffLogInFacebook(getActivity(), new DoStuffClient.LoginFacebookCallback() {
            @Override
            public void onSuccess() {
                // The response can arrive after the fragment has left its activity; without this
                // check finish() would be called on null.
                if (getActivity() == null) return;
                getActivity().finish();
            }

            @Override
            public void onError() {
                if (getActivity() == null) return;
                // getString also needs an attached fragment, which is why the same guard comes
                // first.
                Toast.makeText(getActivity(), getString(R.string.dostuff_facebook_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void logInFacebookAndDoStuff() {
        Intent intent = SettingsActivity.createIntentForAutoLoginFacebook(getActivity());
        // The result comes back through onActivityResult with this same code 1.
        startActivityForResult(intent, 1);
    }

    private void onClickLogIn() {
        // Both fields are sent as typed, with no trimming and no empty check before the request.
        String username = mEmailField.getText().toString();
        String password = mPasswordField.getText().toString();

        DoStuffClient.doStuffLogInWithCreds(getActivity(), username, password, new DoStuffAuthRequest.DoStuffAuthCallback() {
            @Override
            public void onSuccess() {
                if (getActivity() == null) return;
                getActivity().finish();
            }

            @Override
            public void onError() {
                if (getActivity() == null) return;
                // Credential failures get a long toast, whereas Facebook failures above get a
                // short one.
                Toast.makeText(getActivity(), getString(R.string.dostuff_account_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
