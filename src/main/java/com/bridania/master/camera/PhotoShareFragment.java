/*
 * Builds a fragment whose arguments carry the photo Uri under "Data" (newInstance), shows that
 * image when the view is created, and sends share-button clicks to the host activity. The host is
 * captured as the Callback in onAttach, which the fragment lifecycle runs before onCreateView, so
 * the listener always finds mCallback set.
 */
package com.bridania.master.camera;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.BundleChecker;

/**
 * Shows the saved photo with a share button. The host activity implements Callback and offers the
 * share choices.
 */
public class PhotoShareFragment extends BaseFragment {

    private Callback mCallback;

    public static PhotoShareFragment newInstance(Uri imageUri) {
        PhotoShareFragment fragment = new PhotoShareFragment();
        Bundle args = new Bundle();

        // This key must match the one read in onViewCreated; renaming only one side breaks the
        // lookup there.
        args.putParcelable("Data", imageUri);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Never cleared on detach, so the field keeps the last activity it was attached to.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_share_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only newInstance puts this entry, so a fragment created another way has no "Data"
        // argument here.
        Uri imageUri = BundleChecker.getExtraOrThrow("Data", Uri.class, getArguments());
        ((ImageView) view.findViewById(R.id.photo_share_image)).setImageURI(imageUri);

        view.findViewById(R.id.photo_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.shareImage();
            }
        });
    }

    // Callbacks

    public interface Callback {
        public void shareImage();
    }
}
