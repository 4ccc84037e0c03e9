/*
 * Shows the stored wristband for the user to check and registers it when the complete button is
 * pressed. Both the displayed data and the wristband that gets registered come from the active
 * wristband preferences through refreshData. refreshData runs on resume, and also when the page
 * becomes visible after its views exist. Registration shows a modal progress dialog, calls
 * WristbandUtil.registerWristband and reports the outcome in an alert. The hosting activity must
 * implement Callback, which receives cancel and completion.
 */
package com.bridania.master.wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;

public class RegistrationConfirmFragment extends BaseFragment {
    private static final String TAG = RegistrationConfirmFragment.class.getSimpleName();

    private TextView mNameText;
    private TextView mEmailText;
    private TextView mPhoneText;
    private TextView mRfidText;
    private ProgressDialog mDialog;

    private Callback mCallback;

    /**
     * Null until refreshData runs; the complete button registers whatever this holds at click
     * time.
     */
    protected FestWristband mWristband;

    /**
     * Copies the wristband's fields into the argument bundle under the arg_wristband_ keys, but
     * refreshData reads from preferences rather than from these arguments.
     */
    public static RegistrationConfirmFragment newInstance(FestWristband wristband){
        RegistrationConfirmFragment fragment = new RegistrationConfirmFragment();

        Bundle args = new Bundle();
        args.putString("arg_wristband_first", wristband.getFirstName());
        args.putString("arg_wristband_last", wristband.getLastName());
        args.putString("arg_wristband_email", wristband.getEmail());
        args.putString("arg_wristband_phone", wristband.getPhone());
        args.putString("arg_wristband_rfid", wristband.getId());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // castActivity, a BaseFragment helper, gives the activity as a Callback, which the cancel
        // handler and the OK-after-success handler call.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.wristband_registration_confirm_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        mNameText = (TextView) view.findViewById(R.id.wristband_registration_confirm_name_txt);
        mEmailText = (TextView) view.findViewById(R.id.wristband_registration_confirm_email_txt);
        mPhoneText = (TextView) view.findViewById(R.id.wristband_registration_confirm_phone_txt);
        mRfidText = (TextView) view.findViewById(R.id.wristband_registration_confirm_rfid_txt);

        mDialog = new ProgressDialog(getActivity());
        mDialog.setIndeterminate(true);
        mDialog.setMessage("Registering...");
        // Not cancelable, so the user cannot dismiss it while the request runs; only the result
        // callbacks dismiss it.
        mDialog.setCancelable(false);

        registerForClickListener(
            R.id.wristband_registration_confirm_complete_btn
        );

        registerForClickListener(
            R.id.wristband_registration_confirm_cancel_btn
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wristband_registration_confirm_complete_btn) {
            registerWristband(mWristband);

        } else if (v.getId() == R.id.wristband_registration_confirm_cancel_btn) {
            mCallback.onClickWristbandConfirmCancel();

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onViewCreated, while the text views are still null, so
        // refreshing waits until the views exist or until onResume.
        if (isVisibleToUser && mNameText != null) {
            refreshData();
        }
    }

    protected void refreshData() {
        mWristband = retrieveCurrentWristband();

        mNameText.setText(mWristband.getFirstName() + " " + mWristband.getLastName());
        mEmailText.setText(mWristband.getEmail());
        mPhoneText.setText(mWristband.getPhone());
        mRfidText.setText(mWristband.getId());
    }

    protected FestWristband retrieveCurrentWristband() {
        // The cast requires the stored wristband to be a FestWristband; any other subclass throws
        // ClassCastException here.
        return (FestWristband) PreferencesFactory.getActiveWristbandPreferences().retrieveCurentWristband();
    }

    protected void registerWristband(final BaseWristband wristband) {
        // Shown before the request starts; each result callback below dismisses it first.
        mDialog.show();
        WristbandUtil.registerWristband(wristband, new WristbandUtil.RegisterWristbandCallback() {
            @Override
            public void failure(WristbandUtil.ERROR error, String msg) {
                Log.e(TAG, "Wristband registration error: " + error.toString() + ": " + msg);
                mDialog.dismiss();
                // The subclass hook runs even after the fragment has left its activity, because
                // the activity check below guards only the alert.
                onRegistrationFailure();
                if (getActivity() == null) {
                    return;
                }
                // A null or empty message from WristbandUtil is shown as "Unknown Error".
                new AlertDialog.Builder(getActivity())
                        .setTitle("Registration Failed")
                        .setMessage(msg == null || "".equalsIgnoreCase(msg) ? "Unknown Error" : msg)
                        .setNeutralButton("OK", null)
                        .create().show();
            }

            @Override
            public void success(BaseWristband wristband) {
                mDialog.dismiss();
                onRegistrationSuccess();
                if (getActivity() == null) {
                    return;
                }
                // Prefers the server's registration message and uses the default success text if
                // it is null or empty. The completion callback fires only when the user taps OK.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Registration Success")
                        .setMessage(wristband.getRegistrationMessage() != null && !"".equalsIgnoreCase(wristband.getRegistrationMessage())
                                    ? wristband.getRegistrationMessage() : "Your wristband was successfully registered.")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCallback.onClickWristbandCompleted();
                            }
                        })
                        .create().show();
            }
        });
    }

    /**
     * Empty hooks for subclasses, each called after the progress dialog is dismissed and before
     * the activity check.
     */
    protected void onRegistrationSuccess() {
    }

    protected void onRegistrationFailure() {

    }

    public interface Callback {
        void onClickWristbandCompleted();
        void onClickWristbandConfirmCancel();
    }
}
