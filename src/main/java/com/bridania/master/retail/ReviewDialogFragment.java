/*
 * Shows a dialog where the user picks a rating from 1 to 4 and writes a review for one model,
 * identified by id and type, and then posts it. newInstance stores the id and type as arguments,
 * and onViewCreated reads them back. onCreateView binds the parent fragment as the
 * OnSubmitCallback. onClick writes the chosen rating into the rating box, both as its display
 * value and as a string tag. onClickSubmit parses that tag into the posted points and, after a
 * successful post, asks the parent to reload its items. The dialog therefore has to be hosted by a
 * fragment that implements OnSubmitCallback.
 */
package com.bridania.master.retail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.data.DataLoader;
import com.garravik.data.wrapper.RatingDao;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewDialogFragment extends BaseDialogFragment implements Animation.AnimationListener{
    private static final String TAG = ReviewDialogFragment.class.getSimpleName();
	private long mModelId;
	private String mModelType;
	private RatingHolder ratingBox;
	private TextView noRating;
	private EditText reviewText;
	OnSubmitCallback onSubmitCallback;
	private String submitting;

	/**
	 * The id and type go into the arguments bundle under "model_id" and "model_type", so they are
	 * still there when the fragment is recreated; onViewCreated reads the same keys.
	 */
	public static ReviewDialogFragment newInstance(long modelId, String modelType) {
		ReviewDialogFragment reviewDialogFragment = new ReviewDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putLong("model_id", modelId);
		bundle.putString("model_type", modelType);

		reviewDialogFragment.setArguments(bundle);
		return reviewDialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The feature request removes the title bar and has to happen before the dialog gets its
		// content.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.review_vendor_activity, container, false);
		
		if(view == null) {
			throw new IllegalArgumentException("Event or MapPinItems model mussed be passed as arguments");
		}

		// Binds the hosting parent fragment as the submit callback each time the view is created;
		// the review is reported back to it after a successful post.
		onAttachFragment(getParentFragment());

		return view;
	}
	
	/**
	 * A failed cast is rethrown with a message naming the fragment that does not implement
	 * OnSubmitCallback.
	 */
	public void onAttachFragment(Fragment fragment) {
		try {
			onSubmitCallback = (OnSubmitCallback)fragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(fragment.toString() + " must implement OnSubmitCallback");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        
		mModelId = getArguments().getLong("model_id");

		mModelType = getArguments().getString("model_type");

		this.noRating = (TextView) view.findViewById(R.id.no_rating);
		this.reviewText = (EditText) view.findViewById(R.id.write_review);
		this.ratingBox = (RatingHolder) view.findViewById(R.id.rating_box);
		// The rating starts at 0 with tag "0", and onClickSubmit parses the tag into points, so
		// submitting without tapping a star sends 0 points.
		this.ratingBox.setRating(0.0);
		this.ratingBox.setTag("0");
		
        // Only four star views are wired up, so a tapped rating is always between 1 and 4.
        registerForClickListener(new View[] {ratingBox.findViewById(R.id.rate1),
                ratingBox.findViewById(R.id.rate2), ratingBox.findViewById(R.id.rate3), 
                ratingBox.findViewById(R.id.rate4)});
        registerForClickListener(new int[] {R.id.rating_submit, R.id.rating_cancel});
	}
	
	@Override
	public void onClick(View v) {
        // Each star branch sets the displayed rating and the tag together to keep them in step;
        // for example, tapping rate3 shows 3.0 and stores "3", which is later posted as points 3.
        if(v.getId() ==  R.id.rate1) {
			ratingBox.setRating(1.0);
			ratingBox.setTag("1");
		} else if(v.getId() ==  R.id.rate2) {
			ratingBox.setRating(2.0);
			ratingBox.setTag("2");
		} else if(v.getId() ==  R.id.rate3) {
			ratingBox.setRating(3.0);
			ratingBox.setTag("3");
		} else if(v.getId() ==  R.id.rate4) {
			ratingBox.setRating(4.0);
			ratingBox.setTag("4");
		} else if(v.getId() ==  R.id.rating_cancel) {
			this.dismiss();
		} else if(v.getId() ==  R.id.rating_submit) {
			onClickSubmit();
		} else {
        // Any other view id falls through to the base class handler.
        super.onClick(v);
    }
	}

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    /**
     * Shows a progress dialog and posts {"rating": {"ratable_type", "ratable_id", "points",
     * "review"}}. Both outcomes close the progress dialog and this dialog with a toast, and only
     * success asks the parent to reload with refresh set.
     */
    public void onClickSubmit() {
		submitting = getString(R.string.progress_submitting);
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage(submitting);
		pd.show();
		// The tag is only ever set to "0" through "4", so parsing it below yields 0 to 4.
		String tag = this.ratingBox.getTag().toString();
		try{
			JSONObject rating = new JSONObject();
			JSONObject parent_rating = new JSONObject();
			try{
				rating.put("ratable_type",mModelType);
				rating.put("ratable_id",mModelId);
				rating.put("points",Integer.parseInt(tag));
				rating.put("review", reviewText.getText().toString());
			}catch(JSONException e){
	       		e.printStackTrace();
	       	}
			parent_rating.put("rating", rating);
			
			// The body goes to the ratings URL, with a RatingDao passed along to the loader.
			DataLoader.postResult(getActivity(),DataLoader.POST_RATINGS_URL,parent_rating,
					new RatingDao(), 
					new DataLoader.OnPostDataLoaderListener() {
                @Override
                public void onFinished() {
                    pd.dismiss();
                    // Asks the host fragment to reload with refresh true before this dialog
                    // closes.
                    onSubmitCallback.loadItems(true);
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
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Implemented by the host fragment; loadItems(true) is called on it after a successful submit.
	 */
	public interface OnSubmitCallback {
        void loadItems(boolean bool);
    }
	/**
	 * The animation listener callbacks are empty.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
