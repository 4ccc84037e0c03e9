/*
 * A dialog for writing a review of a place: the user picks one to four stars, can add a title and
 * text, and submits. Star taps store the chosen count both in the RatingHolder display and as a
 * string tag on it. onClickSubmit reads that tag, logs it to analytics, refuses a zero rating,
 * then posts a JSON rating to DataLoader.POST_RATINGS_URL behind a progress dialog. On success it
 * asks the parent fragment, through OnSubmitCallback, to reload reviews; after either success or
 * error it shows a toast and closes.
 */
package com.bridania.master.retail.poi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.BundleChecker;
import com.garravik.data.wrapper.RatingDao;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewPOIDialogFragment extends
        BaseDialogFragment implements Animation.AnimationListener {
    private static final String TAG = ReviewPOIDialogFragment.class.getSimpleName();

    /**
     * Set in onCreateView from the parent fragment and used after a successful post.
     */
    OnSubmitCallback onSubmitCallback;

    private long mId;
    private String mRatingUrl;
    private String submitting;
    private String udid;

    private EditText reviewText;
    private EditText reviewTitle;
    private RatingHolder ratingBox;
    private TextView noRating;

    public static ReviewPOIDialogFragment newInstance(long poiId, String ratingsUrl) {
        ReviewPOIDialogFragment dialog = new ReviewPOIDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("poi_id", poiId);
        bundle.putString("rating_url", ratingsUrl);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before the dialog's content is set, as Window.requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.review_vendor_activity, group, false);
        // Called here by hand with the parent fragment to bind the callback. When the dialog is
        // shown from ReviewFragment, the parent is that fragment.
        onAttachFragment(getParentFragment());
        return view;
    }

    public void onAttachFragment(Fragment fragment) {
        try {
            onSubmitCallback = (OnSubmitCallback) fragment;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the fragment that does not implement the interface.
            throw new ClassCastException(fragment.toString() + " must implement OnSubmitCallback");
        }

    }

    @Override
    public void onAnimationEnd(Animation arg0)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get extras for the place id and rating url
        mId = BundleChecker.getExtraOrThrow("poi_id", Long.class, getArguments());
        mRatingUrl = BundleChecker.getExtraOrThrow("rating_url", String.class, getArguments());

        udid = PreferencesFactory.getGlobalPreferences().getDeviceId();

        noRating = (TextView) view.findViewById(R.id.no_rating);

        //setup review editor
        reviewText = (EditText) view.findViewById(R.id.write_review);
        reviewTitle = (EditText) view.findViewById(R.id.review_title);
        ratingBox = (RatingHolder) view.findViewById(R.id.rating_box);
        // The tag "0" marks that no star is chosen; onClickSubmit treats it as missing and refuses
        // to submit.
        ratingBox.setRating(0);
        ratingBox.setTag("0");

        // Each of the four star views is a click target; onClick maps rate1 to rate4 to ratings 1
        // to 4.
        registerForClickListener(
                new View[]{ratingBox.findViewById(R.id.rate1), ratingBox.findViewById(R.id.rate2), ratingBox.findViewById(R.id.rate3), ratingBox.findViewById(R.id.rate4)});

        registerForClickListener(new int[]{R.id.rating_submit, R.id.rating_cancel});

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.rate1) {
            ratingBox.setRating(1);
            ratingBox.setTag("1");
        } else if (id == R.id.rate2) {
            ratingBox.setRating(2);
            ratingBox.setTag("2");
        } else if (id == R.id.rate3) {
            ratingBox.setRating(3);
            ratingBox.setTag("3");
        } else if (id == R.id.rate4) {
            ratingBox.setRating(4);
            ratingBox.setTag("4");
        } else if (id == R.id.rating_cancel) {
            dismiss();
        } else if (id == R.id.rating_submit) {
            onClickSubmit();
        } else {
            // Ids not handled here go to the base class handler.
            super.onClick(v);
        }
    }
    
	public void onClickSubmit() {
		// The tag holds the current star count as a string, from "0" to "4".
		String tag = ratingBox.getTag().toString();

        // Log the rating for analytics
        try {
            // The analytics event is sent before the zero check below, so a submit with no stars
            // still records the value 0.
            long rating = Long.parseLong(tag);
            AnalyticsManagerVersion4.trackEvent(
                    getActivity(),
                    getResources().getString(R.string.analytics_category_review),
                    getResources().getString(R.string.analytics_action_poi),
                    String.valueOf(mId),
                    rating
            );
        } catch (NumberFormatException e) {
            Log.e(TAG, "Unable to parse rating for analytics. tag: " + tag, e);
            e.printStackTrace();
        }

		Log.i(TAG, "Submitted review with Id: " + mId);
	
		// Defaults to an empty string rather than null, so the JSON carries a "review" key.
		String text = "";
		if (reviewText.getText() != null) {
			text = reviewText.getText().toString();
		}
	
		String title = null;
		if (reviewTitle != null) {
			if (reviewTitle.getText() != null) {
				title = reviewTitle.getText().toString();
			}
		}
	
		// When no star is chosen, the hint is shown and the method returns without posting or
		// closing the dialog.
		if (tag == null || tag.equals("0")) {
			noRating.setVisibility(View.VISIBLE);
			return;
		}
	
		submitting = getString(R.string.progress_submitting);
		// Dismissed in each outcome of the post, or in the outer catch if building the request
		// throws.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage(submitting);
		pd.show();

		try {
			JSONObject rating = new JSONObject();
			try {
				rating.put("ratable_type", "Place");
				rating.put("ratable_id", mId);
				// The tag here is "1" to "4", so parsing gives the star count as an int.
				rating.put("points", Integer.parseInt(tag));
				rating.put("review", text);
				// A null title (no title field) leaves the key out.
				rating.put("title", title);
			}catch(JSONException e){
				e.printStackTrace();
			}

			JSONObject parentRating = new JSONObject();
			// The request body nests the fields under "rating", e.g. {"rating": {"ratable_type":
			// "Place", "ratable_id": 12, "points": 3, "review": "...", "title": "..."}}.
			parentRating.put("rating", rating);


			DataLoader.postResult(getActivity(), DataLoader.POST_RATINGS_URL,
					  parentRating, new RatingDao(), new DataLoader.OnPostDataLoaderListener() {
					
					@Override
					public void onFinished() {
						pd.dismiss();
						// Reloads the parent's list with isRefreshing set to true so the new
						// review can appear.
						onSubmitCallback.loadReviews(true);
						Toast.makeText(getActivity(), getText(R.string.toast_200_review), Toast.LENGTH_LONG).show();
						dismiss();
					}
					
					@Override
					public void onError() {
						pd.dismiss();
						Toast.makeText(getActivity(), getText(R.string.toast_400), Toast.LENGTH_LONG).show();
						dismiss();
					}
				});
			} catch (Exception e) {
				// A failure while building the JSON or starting the post only closes the progress
				// dialog; the review dialog stays open.
				pd.dismiss();
				e.printStackTrace();
			}
	}

    /**
     * Implemented by the fragment that hosts the dialog, as ReviewFragment does.
     */
    public interface OnSubmitCallback {
        void loadReviews(boolean isRefreshing);
    }

}
