/*
 * Collects registrant details from text fields and registers a new wristband when continue is
 * pressed. The click hides the keyboard and then checks, in order, that email and confirm email
 * match and that no field in the text field holder is empty. Only then does it build a
 * FestWristband from the fields and pass it with a progress dialog to
 * WristbandUtil.registerWristband. On success the hosting activity, which must implement Callback,
 * is told of the submission at once but told to continue only after the user taps OK in the
 * success alert.
 */
package com.bridania.master.wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.base.MultiContainerChildFragment;
import com.bridania.master.util.DialogUtils;

public class RegistrationFormFragment extends MultiContainerChildFragment {
    /**
     * Bound in onViewCreated, so they are null until the view exists.
     */
    protected EditText mEditTxtEmail;
    protected EditText mEditTxtConfirmEmail;
    protected EditText mEditTxtFName;
    protected EditText mEditTxtLName;
    protected EditText mEditTxtPhone;
    protected EditText mEditTxtRfid;
    private Callback mCallback;

    public static RegistrationFormFragment newInstance(){
        return new RegistrationFormFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.wristband_registration_form_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        mEditTxtEmail = (EditText) view.findViewById(R.id.wristband_registration_form_email_input);
        mEditTxtConfirmEmail = (EditText) view.findViewById(R.id.wristband_registration_form_confirm_email_input);
        mEditTxtFName = (EditText) view.findViewById(R.id.wristband_registration_form_fname_input);
        mEditTxtLName = (EditText) view.findViewById(R.id.wristband_registration_form_lname_input);
        mEditTxtPhone = (EditText) view.findViewById(R.id.wristband_registration_form_phone_input);
        mEditTxtRfid = (EditText) view.findViewById(R.id.wristband_registration_form_wristband_id_input);

        registerForClickListener(
                R.id.wristband_registration_form_continue_btn
        );
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        if (viewId == R.id.wristband_registration_form_continue_btn){
            onClickContinueToNextStep();

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    protected void onClickContinueToNextStep(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // check if email and confirm email are the same
        if (!isEmailTheSame()){
            // isEmailTheSame is false for an empty email, so an empty email field gets this
            // mismatch alert rather than the missing-fields one.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.wristband_registration_form1_popup_title);
            builder.setMessage(R.string.wristband_registration_form1_popup_text);
            builder.setNegativeButton(R.string.wristband_registration_form1_popup_btn,null);
            builder.show();
        }
        // check if empty
        else if (isFormEmpty()) {
            showEmptyFieldDialog();
        }
        else {
            // The wristband is built from the field text at click time. The progress dialog is
            // null if the fragment has no activity.
            WristbandUtil.registerWristband(getWristbandFromFields(), getRegisterTaskDialog(), new WristbandUtil.RegisterWristbandCallback() {
                @Override
                public void failure(WristbandUtil.ERROR error, String msg) {
                    // The result may arrive after the fragment has left its activity, when no
                    // alert can be built, so the failure is dropped silently.
                    if (getActivity() == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Failed to Register");
                    builder.setMessage("There was an error while registering your wristband. Please try again. ");
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

                @Override
                public void success(BaseWristband wristband) {
                    if(getActivity() != null){

                        AlertDialog.Builder   builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Success!");
                        builder.setMessage("Wristband registered successfully.");
                        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Continue is signalled only after the user dismisses the success
                                // alert.
                                mCallback.onClickWristbandFormContinue();
                            }
                        });
                        builder.create().show();
                        // Runs right after the alert is shown, not on OK. It passes a fresh
                        // wristband rebuilt from the current field text rather than the object
                        // given to success.
                        mCallback.onClickWristbandFormSubmitted(getWristbandFromFields());
                    }
                }
            });
        }
    }

    /**
     * Field text is taken as is, without trimming. The wristband id comes from the RFID field,
     * followed by first name, last name, email and phone.
     */
    protected BaseWristband getWristbandFromFields() {
        return new FestWristband(
                mEditTxtRfid.getText().toString(),
                mEditTxtFName.getText().toString(),
                mEditTxtLName.getText().toString(),
                mEditTxtEmail.getText().toString(),
                mEditTxtPhone.getText().toString()
        );
    }

    protected ProgressDialog getRegisterTaskDialog(){
        ProgressDialog dialog;

        if (getActivity() != null){
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Registering wristband...");

        }
        else {
            dialog = null;
        }
        return dialog;
    }

    protected void showEmptyFieldDialog(){
        DialogUtils.showNeutralButtonDialog("Missing Fields",
            "You haven't entered all of the required information needed to register your wristband.",
            getActivity()
        );
    }

    /**
     * Scans every child of the text field holder except the last one; with five children, only
     * indexes 0 to 3 are checked. Children that are not EditText throw ClassCastException and are
     * skipped. matches("") matches only the empty string, so any checked child with no text makes
     * the result true, while whitespace-only text counts as filled.
     */
    protected boolean isFormEmpty(){
        boolean isEmpty = false;
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.wristband_registration_form_text_field_holder);

        for (int i = 0; i < container.getChildCount()-1; i++){
            try {
                EditText edit = (EditText) container.getChildAt(i);
                if (edit.getText().toString().matches("")){
                    isEmpty = true;
                }
            } catch (ClassCastException e){

            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return isEmpty;
    }

    /**
     * The comparison is exact and case sensitive, so addresses that differ only in letter case
     * count as different. An empty first email returns false whatever the confirm field holds.
     */
    protected boolean isEmailTheSame(){
        String email = mEditTxtEmail.getText().toString();

        if (email != null && !email.isEmpty()){
            return email.equals(mEditTxtConfirmEmail.getText().toString());
        }
        else {
            return false;
        }
    }

    public interface Callback {
        void onClickWristbandFormContinue();
        void onClickWristbandFormSubmitted(BaseWristband wristband);
    }
}
