package com.bridania.master.sync;

import android.app.AlertDialog;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

/**
 * Base of the sync account forms (log in, sign up). Their messages are errors the user must
 * acknowledge, so they are shown in a dialog rather than a toast.
 */
public abstract class BaseSyncFragment extends BaseFragment {

    @Override
    protected void showNotification(int messageResId) {
        // Results of network calls may arrive after the form has closed.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sync_error_title_dialog)
                .setMessage(messageResId)
                .setPositiveButton(R.string.sync_ok_button_dialog, null)
                .show();
    }
}
