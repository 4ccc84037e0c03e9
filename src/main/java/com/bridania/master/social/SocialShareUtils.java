package com.bridania.master.social;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;

/**
 * Class for Social networking share actions
 */
public class SocialShareUtils {

    private static final String TAG = SocialShareUtils.class.getSimpleName();


    /**
     * Opens the Twitter new tweet page with the given text
     *
     * @param fragment calling fragment
     * @param tweet tweet message
     */
    public static void launchNewTweet(Fragment fragment, String tweet) {
        String uriTweet = null;

        try {
            // The text is URL-encoded, so spaces become '+'. If encoding throws, uriTweet stays
            // null and nothing is launched.
            uriTweet =
                    String.format("https://twitter.com/intent/tweet?text=%s",
                            URLEncoder.encode(tweet, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (uriTweet != null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriTweet));
            // Request code 2 is also used for the native share dialog, so results from both arrive
            // under the same code.
            fragment.startActivityForResult(browserIntent, 2);
        }
    }

    /**
     * Opens the page of the given tweet
     *  @param fragment calling fragment
     * @param twitterName twitter account name
     * @param tweetId tweet id
     */
    public static void launchTweet(Fragment fragment, String twitterName, BigInteger tweetId) {
        String uriTweet = null;

        try {
            // %d accepts a BigInteger, so tweet ids longer than a long print in full. The account
            // name is inserted unencoded.
            uriTweet = String.format("https://twitter.com/%s/status/%d", twitterName, tweetId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uriTweet != null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriTweet));
            fragment.startActivityForResult(browserIntent, 2);
        }
    }


    /**
     * Launches Facebook sharing without link or description
     *
     * @param fragment calling fragment
     * @param uiHelper UiLifecycleHelper
     */
    public static void launchFacebook(Fragment fragment, UiLifecycleHelper uiHelper) {
        // Null link and description give a share with no content prefilled.
        launchFacebook(fragment, uiHelper, null, null);
    }

    /**
     * Launches Facebook sharing with link and description. If the native share dialog is supported,
     * shows it when logged in or starts the Facebook login otherwise; else shows the web feed dialog
     *
     * @param fragment    calling fragment
     * @param uiHelper    UiLifecycleHelper
     * @param link        the link of what you want to share
     * @param description the status of what you want to post
     */
    public static void launchFacebook(Fragment fragment, UiLifecycleHelper uiHelper, String link, String description) {
        // The native share dialog needs the Facebook app installed. Otherwise the web feed dialog
        // is used.
        if (FacebookDialog
                .canPresentShareDialog(fragment.getActivity().getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

            if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                showShareDialog(fragment, uiHelper, link, description);
            } else {
                // Request code 1 starts the Facebook login from settings. No share is shown on
                // this path.
                fragment.startActivityForResult(SettingsActivity.createIntentForAutoLoginFacebook(fragment.getActivity()),
                                                1);
            }
        } else {
            publishFeedDialog(fragment, link, description);
        }
    }

    /**
     * Shows full share dialog using Facebook SDK
     *  @param fragment calling fragment
     * @param uiHelper UiLifecycleHelper
     * @param link the link of what you want to share
     * @param description the status of what you want to post
     */
    private static void showShareDialog(final Fragment fragment, final UiLifecycleHelper uiHelper, final String link,
            final String description) {
        // Opens the cached session without showing a login UI.
        Session session = Session.openActiveSession(fragment.getActivity(), fragment, false, null);
        // Graph path "/<app id>", used to fetch the application name shown in the dialog.
        String appIdPrefsString = "/" + PreferencesFactory.getActiveSocialPreferences().getFacebookAppId();
        Request.newGraphPathRequest(session, appIdPrefsString, new Request.Callback() {
            @Override
            public void onCompleted(Response pResponse) {

                // Runs when the graph request completes. The name comes from the response's graph
                // object.
                GraphObject graphObject = pResponse.getGraphObject();
                if (graphObject == null) {
                    Log.e(TAG, "Error requesting application name: " + pResponse.getError());
                    return;
                }
                String name = (String) graphObject.getProperty("name");

                FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(fragment.getActivity())
                        .setLink(link).setDescription(description)
                        .setApplicationName(name)
                        .setFragment(fragment)
                        .setRequestCode(2);

                FacebookDialog fbDialog = builder.build();

                // The pending call is registered so uiHelper can hand the dialog result back
                // through the activity result.
                uiHelper.trackPendingDialogCall(fbDialog.present());
            }
        }).executeAsync();
    }

    /**
     * Shows Web Feed Dialog with link and description
     *  @param fragment calling fragment
     * @param link the link of what you want to share
     * @param description the status of what you want to post
     */
    private static void publishFeedDialog(final Fragment fragment, final String link, final String description) {
        // Link and description are set through the builder, not through this bundle.
        Bundle params = new Bundle();

        WebDialog fbDialog =
                new WebDialog.FeedDialogBuilder(fragment.getActivity(), PreferencesFactory
                        .getActiveSocialPreferences().getFacebookAppId(), params).setLink(link)
                        .setDescription(description)
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                            @Override
                            public void onComplete(Bundle values, FacebookException error) {
                                // No error and no post_id means the user closed the dialog without
                                // posting.
                                if (error == null) {
                                    // When the story is posted, echo the success
                                    // and the post Id.
                                    final String postId = values.getString("post_id");
                                    if (postId != null) {
                                        Log.d(TAG, "Posted story, id: " + postId);
                                    } else {
                                        // No post id: the publish was cancelled
                                        Log.d(TAG, "Publish cancelled");
                                    }
                                } else if (error instanceof FacebookOperationCanceledException) {
                                    Log.d(TAG, "Publish cancelled", error);
                                } else {
                                    Toast.makeText(fragment.getActivity().getApplicationContext(),
                                            "Error posting story", Toast.LENGTH_SHORT).show();
                                    Log.e(TAG, "Error posting story", error);
                                }
                                // A PostDialogFragment is dismissed after every outcome, including
                                // errors and cancels.
                                if (fragment instanceof PostDialogFragment) {
                                    ((PostDialogFragment) fragment).dismiss();
                                }
                            }
                        }).build();

        fbDialog.show();

    }

}
