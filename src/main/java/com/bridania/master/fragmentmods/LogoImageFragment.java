/*
 * Shows one advocate's image as a festival logo and makes it open that advocate's web page. Once
 * the view exists, onViewCreated binds the NetworkImageView and calls loadData, which asks
 * DataLoader for the advocate details URL. When that load finishes, processAdvocateImage reads the
 * advocate back through AdvocateDao. It then either falls back to a bundled drawable, or loads the
 * remote image and wires a tap handler that logs an analytics event and opens WebActivity.
 */
package com.bridania.master.fragmentmods;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.data.DataLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.web.WebActivity;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Advocate;
import com.garravik.data.wrapper.AdvocateDao;

public class LogoImageFragment extends Fragment {

    /**
     * Read once when the class is initialised, so a later change to this preference is not seen
     * until the process restarts; LOGO_URL below is built from the same value.
     */
    protected static final long ADVOCATE_ID = PreferencesFactory.getActiveAppPreferences().getFestivalLogoAdvocateId();
    protected static final String LOGO_URL = DataLoader.ADVOCATES_URL + "/" + ADVOCATE_ID;


    private NetworkImageView mNetworkImageView;


    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.logo_image_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before loadData, because the load callback writes into this view.
        mNetworkImageView = (NetworkImageView) view.findViewById(R.id.fest_logo_sponsor_image);

        loadData();
    }

    protected void loadData() {
        DataLoader.loadDetails(getActivity(), LOGO_URL, new AdvocateDao(), false, new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                processAdvocateImage();
            }

            @Override
            public void onError() {
            }
        });
    }

    protected void processAdvocateImage() {
        AdvocateDao advocateDao = new AdvocateDao();
        // Looked up by the same id used in LOGO_URL, so the record read here is the one that was
        // just requested.
        final Advocate advocate = advocateDao.getItem(ADVOCATE_ID);

        if(advocate == null || advocate.getOriginalImageUrl() == null) {
            mNetworkImageView.setDefaultImageResId(R.drawable.fest_logo_sponsor_image);

        } else {
            String imageUrl = advocate.getOriginalImageUrl();
            setImage(imageUrl);

            mNetworkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManagerVersion4.trackEvent(getActivity(),
                            getResources().getString(R.string.analytics_category_sponsor),
                            getResources().getString(R.string.analytics_action_touch),
                            advocate.getName());
                    if (advocate.getUrl() != null) {
                        startActivity(WebActivity.createIntent(getActivity(), advocate.getUrl(),
                                        advocate.getName()));
                    }
                }
            });
        }
    }

    protected void setImage(String url) {
        // Only strings containing http reach the image loader; any other value leaves the view as
        // it is.
        if (url.contains("http")) {
            mNetworkImageView.setImageUrl(url, DataFetcher.getInstance(getActivity()).getImageLoader());
        }
    }

}
