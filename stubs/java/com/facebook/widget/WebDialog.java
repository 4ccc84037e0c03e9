// Stand-in for com.facebook.widget.WebDialog (Facebook Android SDK 3.x). The real feed dialog is
// Facebook's web page in a WebView; this one shows the story (description and link) in a plain
// dialog, with a box for the user's message (android.R.id.edit) as on the real page. "Share" posts
// them to the Graph route "me/feed" of the stand-in server (through the active Session, if any) and
// reports the post id; "Cancel" or back reports a cancel.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Bundle mParameters;
    private final EditText mMessage;
    private OnCompleteListener mListener;
    private boolean mCompleted;

    private WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
        super(context);
        mParameters = parameters;
        mListener = listener;
        setTitle("Facebook");

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView story = new TextView(context);
        story.setText(join(parameters.getString("description"), parameters.getString("link")));
        layout.addView(story);
        mMessage = new EditText(context);
        mMessage.setId(android.R.id.edit);
        mMessage.setHint("Say something about this...");
        layout.addView(mMessage);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button share = new Button(context);
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                post();
            }
        });
        buttons.addView(cancel);
        buttons.addView(share);
        layout.addView(buttons);
        setContentView(layout);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException());
            }
        });
    }

    private static String join(String description, String link) {
        StringBuilder sb = new StringBuilder();
        if (description != null) {
            sb.append(description);
        }
        if (link != null && !link.isEmpty()) {
            sb.append(sb.length() > 0 ? "\n" : "").append(link);
        }
        return sb.toString();
    }

    private void post() {
        String message = mMessage.getText().toString().trim();
        if (!message.isEmpty()) {
            mParameters.putString("message", message);
        }
        new Request(Session.getActiveSession(), "me/feed", mParameters, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (response.getError() != null) {
                    // Every failure is reported as a plain FacebookException carrying the server's
                    // message, whereas the real dialog reports a FacebookServiceException for a
                    // server error and a FacebookDialogException when the page fails to load.
                    complete(null, new FacebookException(response.getError().getErrorMessage()));
                } else {
                    Bundle values = new Bundle();
                    if (response.getGraphObject() != null) {
                        values.putString("post_id", response.getGraphObject().getInnerJSONObject().optString("id", null));
                    }
                    complete(values, null);
                }
                dismiss();
            }
        }).executeAsync();
    }

    private void complete(Bundle values, FacebookException error) {
        if (!mCompleted && mListener != null) {
            mCompleted = true;
            mListener.onComplete(values, error);
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mListener = listener;
    }

    public static class FeedDialogBuilder {

        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, String applicationId, Bundle parameters) {
            this.context = context;
            this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
            this.parameters.putString("app_id", applicationId);
        }

        public FeedDialogBuilder setLink(String link) {
            parameters.putString("link", link);
            return this;
        }

        public FeedDialogBuilder setDescription(String description) {
            parameters.putString("description", description);
            return this;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters, listener);
        }
    }
}
