package com.bridania.master.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * Small helpers that build the app's dialogs.
 */
public class DialogUtils {

    /**
     * Returns a title-less dialog showing the given layout. A dialog passed in is reused; null
     * creates a new one.
     */
    public static Dialog createDialog(View layout, Dialog dialog, Context context) {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Shows a message with a single OK button that closes it.
     */
    public static void showNeutralButtonDialog(String title, String message, Context context) {
        showNeutralButtonDialog(title, message, context.getString(android.R.string.ok), null, context);
    }

    /**
     * Shows a message with a single button. The listener, when given, is called on the button
     * press; the dialog closes either way.
     */
    public static void showNeutralButtonDialog(String title, String message, String buttonText,
                                               DialogInterface.OnClickListener listener, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(buttonText, listener)
                .show();
    }
}
