/*
 * Shows four share rows (Facebook, Twitter, email and SMS) that each send one text message, passed
 * in through the fragment arguments, to an outside app. newInstance stores the message,
 * onCreateView reads it back into mShareMessage and wires each row to its handler, and every
 * handler first records an analytics event and then launches its target. A Facebook
 * UiLifecycleHelper is created in onCreateView and is fed the fragment's onActivityResult and
 * onDestroy calls, so onCreateView has to run before either of those.
 */
package com.bridania.master.lineup.performer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.social.SocialShareUtils;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

public class ShareFragment extends Fragment {
	private static final String TAG = ShareFragment.class.getSimpleName();

	/**
	 * Text shared by every channel. It is set in onCreateView and is empty when the fragment was
	 * created without arguments.
	 */
	private String mShareMessage;

    // FACEBOOK
    private UiLifecycleHelper uiHelper;

	/**
	 * The message travels in the arguments Bundle under "share_message", the key onCreateView
	 * reads. Fragment arguments are restored when the system recreates the fragment, so the
	 * message comes back with it.
	 */
	public static ShareFragment newInstance(String shareMessage) {
		ShareFragment shareFragment = new ShareFragment();

		Bundle args = new Bundle();
		args.putString("share_message", shareMessage);
		shareFragment.setArguments(args);
		
		return shareFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// getArguments() returns null for a fragment built without newInstance. The resulting
		// NullPointerException is caught and the message falls back to an empty string.
		try {
			mShareMessage = this.getArguments().getString("share_message");
		} catch (NullPointerException e) {
			e.printStackTrace();
			mShareMessage = "";
		}

		// The helper gets no session callback. savedInstanceState is handed to it so it can
		// restore its own state before any result arrives.
		uiHelper = new UiLifecycleHelper(getActivity(), null);
	    uiHelper.onCreate(savedInstanceState);

		View view = inflater.inflate(R.layout.profile_share_fragment, container, false);
		
		RelativeLayout facebookLayout = (RelativeLayout) view.findViewById(R.id.profile_share_facebook);
		RelativeLayout twitterLayout = (RelativeLayout) view.findViewById(R.id.profile_share_twitter);
		RelativeLayout emailLayout = (RelativeLayout) view.findViewById(R.id.profile_share_email);
		RelativeLayout smsLayout = (RelativeLayout) view.findViewById(R.id.profile_share_sms);
		
		facebookLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickShareFacebook();
			}
		});
		
		twitterLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickShareTwitter();
			}
		});
		
		emailLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickShareEmail();
			}
		});
		
		smsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickShareSMS();
			}
		});
		
		return view;
	}

	/**
	 * Each click handler logs category social, action share and a label naming the channel before
	 * it launches. Here the Facebook share gets an empty first text plus the message, through the
	 * shared uiHelper.
	 */
	public void onClickShareFacebook() {
		AnalyticsManagerVersion4.trackEvent(getActivity(), getActivity().getString(R.string.analytics_category_social),
				getActivity().getString(R.string.analytics_action_share),
				getActivity().getString(R.string.analytics_label_facebook));
        SocialShareUtils.launchFacebook(this, this.uiHelper, "", mShareMessage);
	}

	public void onClickShareTwitter() {
		AnalyticsManagerVersion4.trackEvent(getActivity(), getActivity().getString(R.string.analytics_category_social),
				getActivity().getString(R.string.analytics_action_share),
				getActivity().getString(R.string.analytics_label_twitter));
		SocialShareUtils.launchNewTweet(this, mShareMessage);
	}
	
	public void onClickShareEmail() {
		AnalyticsManagerVersion4.trackEvent(getActivity(), getActivity().getString(R.string.analytics_category_social),
				getActivity().getString(R.string.analytics_action_share),
				getActivity().getString(R.string.analytics_label_email));

		// ACTION_SEND with text/plain can be answered by any app that accepts shared text, not
		// only mail clients. FLAG_ACTIVITY_NEW_TASK starts that app in its own task.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mShareMessage);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.getActivity().startActivity(emailIntent);
	}
	
	/**
	 * The lint suppression covers Telephony.Sms.getDefaultSmsPackage, an API 19 call that only
	 * runs behind the KITKAT check below.
	 */
	@SuppressLint("NewApi")
	public void onClickShareSMS() {
		AnalyticsManagerVersion4.trackEvent(getActivity(), getActivity().getString(R.string.analytics_category_social),
				getActivity().getString(R.string.analytics_action_share),
				getActivity().getString(R.string.analytics_label_sms));

		final String text = mShareMessage;
		Intent smsIntent;

        // From KitKat on, the default SMS app is queried. When one exists, the SEND intent is
        // pinned to that package; otherwise the system picks among the handlers of plain text.
        // Older versions instead use a VIEW intent that carries the text in the sms_body extra.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());

            smsIntent = new Intent(Intent.ACTION_SEND);
            smsIntent.setType("text/plain");
            smsIntent.putExtra(Intent.EXTRA_TEXT, text);

            if (defaultSmsPackageName != null) {
                smsIntent.setPackage(defaultSmsPackageName);
            }

        } else {
            smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
            smsIntent.putExtra("sms_body", text);
            smsIntent.setType("vnd.android-dir/mms-sms");
        }

        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getActivity().startActivity(smsIntent);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 1 launches the Facebook share again with the same message.
        // Every result, whatever its code, is then passed to uiHelper, whose callback only logs
        // the dialog's error or success.
        switch (requestCode) {
            case 1:
                SocialShareUtils.launchFacebook(this, this.uiHelper, "", mShareMessage);
                break;
        }
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");
            }
        });
    }
    
    @Override
	public void onDestroy() {
	  // Lets the Facebook helper release what it holds once the fragment itself is destroyed.
	  super.onDestroy();
      uiHelper.onDestroy();
	}
}
