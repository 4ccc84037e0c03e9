/*
 * Shows a performer's bio in two web views, one for the collapsed and one for the full text, and
 * toggles between them through a read-more row, while forwarding taps on link rows to the parent
 * fragment. onCreateView binds the views, loads the performer by the id in its arguments and feeds
 * the same HTML to both web views. Each web view reports its drawn height through a shared
 * callback, and once both heights are known the fragment decides whether a toggle is needed at
 * all. The expand flag, the heights and animationIsSet are shared between that callback and
 * onClickReadMore, and onResume resets the height state.
 */
package com.bridania.master.lineup.performer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.profile.ProfileWebView;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Performer;
import com.garravik.data.wrapper.PerformerDao;

/**
 * this fragment shows the about info for artist details
 */

public class AboutPerformerFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by the parent fragment; each method receives the String stored as the tag of the
     * tapped row.
     */
    public interface OnAboutCallback {
        public void onClickSoundCloud(String url);
        public void onClickVideo(String url);
        public void onClickTwitter(String url);
        public void onClickWebsite(String url);
        public void onClickFacebook(String url);
    }

    /**
     * Set by the creator before the view is built; when true the full bio is shown first and the
     * read-more row animates the full web view's height instead of swapping views.
     */
    public boolean startExpanded;

    private LinearLayout emptyLayout;
    private RelativeLayout mapLayout;
    private ImageView mapImage;
    private TextView mapText, readMoreTxt;

    private ViewGroup webviewLayout;
    private ProfileWebView webviewUn, webviewSel;
    private RelativeLayout readContainer;

    private RelativeLayout soundcloudLayout;
    private ImageView soundcloudImg;
    private TextView soundcloudTxt;

    private RelativeLayout videoLayout;
    private ImageView videoImg;
    private TextView videoTxt;

    private RelativeLayout twitterLayout;
    private ImageView twitterImg;
    private TextView twitterTxt;

    private RelativeLayout facebookLayout;
    private ImageView facebookImg;
    private TextView facebookTxt;

    private RelativeLayout websiteLayout;
    private RelativeLayout poiLayout;
    private TextView poiText;
    private RelativeLayout addressLayout;
    private TextView addressText;

    private RelativeLayout instagramLayout;

    private ExpandCollapseAnim mExpandAnim, mCollapseAnim;

    private String eventTypeColor = "";
    /**
     * Bound to the parent fragment when the view is created; onClick hands link taps to it.
     */
    OnAboutCallback onAboutCallback;
    /**
     * Set once the expand and collapse animations are built, so they are created on the first
     * animated read-more tap only.
     */
    private boolean animationIsSet;

    /**
     * Stays true when the bio is null, empty or a single space; read-more taps then do nothing but
     * track.
     */
    private boolean aboutIsEmpty = true;

    /**
     * Drawn content heights of the full and the collapsed web view, -1 while not yet reported.
     */
    private int openViewHeight;
    private int closedViewHeight;

    /**
     * Makes the auto-adjust in the size callback run once per resume.
     */
    private boolean hasAutoAdjustedForViewReported;
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.profile_about_fragment, container, false);

        // Binds the parent fragment as the callback; a parent that does not implement
        // OnAboutCallback makes this throw ClassCastException.
        onAttachFragment(getParentFragment());

        Bundle args = getArguments();
        // Falls back to 0 when no id was passed.
        long artistId = args.getLong("performerId", 0);

        emptyLayout = (LinearLayout) v.findViewById(R.id.artist_detail_about_empty_container);

        mapLayout = (RelativeLayout) v.findViewById(R.id.artist_detail_about_map_container);
        mapImage = (ImageView) v.findViewById(R.id.artist_detail_about_map_img);
        readMoreTxt = (TextView) v.findViewById(R.id.artist_detail_about_read_more);
        mapText = (TextView) v.findViewById(R.id.artist_detail_about_map_txt);

        webviewLayout = (ViewGroup) v.findViewById(R.id.artist_detail_about_webview_container);
        webviewUn = (ProfileWebView) v.findViewById(R.id.artist_detail_about_webview_u);
        webviewSel = (ProfileWebView) v.findViewById(R.id.artist_detail_about_webview_s);
        readContainer = (RelativeLayout) v.findViewById(R.id.artist_detail_about_read_container);

        soundcloudLayout = (RelativeLayout) v.findViewById(R.id.artist_detail_about_soundcloud_container);
        soundcloudImg = (ImageView) v.findViewById(R.id.artist_detail_about_soundcloud_img);
        soundcloudTxt = (TextView) v.findViewById(R.id.artist_detail_about_soundcloud_txt);

        videoLayout = (RelativeLayout) v.findViewById(R.id.artist_detail_about_video_container);
        videoImg = (ImageView) v.findViewById(R.id.artist_detail_about_video_img);
        videoTxt = (TextView) v.findViewById(R.id.artist_detail_about_video_txt);

        twitterLayout = (RelativeLayout) v.findViewById(R.id.artist_detail_about_twitter_container);
        twitterImg = (ImageView) v.findViewById(R.id.artist_detail_about_twitter_img);
        twitterTxt = (TextView) v.findViewById(R.id.artist_detail_about_twitter_txt);

        facebookLayout = (RelativeLayout) v.findViewById(R.id.artist_detail_about_facebook_container);
        facebookImg = (ImageView) v.findViewById(R.id.artist_detail_about_facebook_img);
        facebookTxt = (TextView) v.findViewById(R.id.artist_detail_about_facebook_txt);

        websiteLayout = (RelativeLayout) v.findViewById(R.id.artist_detail_about_website_container);

        poiLayout = (RelativeLayout) v.findViewById(R.id.artist_detail_about_poi_container);
        poiText = (TextView) v.findViewById(R.id.artist_detail_about_poi_txt);

        addressLayout = (RelativeLayout) v.findViewById(R.id.artist_detail_about_address_container);
        addressText = (TextView) v.findViewById(R.id.artist_detail_about_address_txt);

        instagramLayout = (RelativeLayout) v.findViewById(R.id.artist_detail_about_instagram_container);

        // Only these six rows get a listener; the id of each decides the branch taken in onClick.
        readContainer.setOnClickListener(this);
        soundcloudLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);

        final Performer performer = new PerformerDao().getItem(artistId);

        String content = performer.getBio();
        String expandText = getString(R.string.artist_read_more);
        String collapse = getString(R.string.artist_read_less);

        ProfileWebView.Callback optionalCallback = new ProfileWebView.Callback() {
            @Override
            public void reportSizeOnDraw(View webView, int contentWidthPixels, int contentHeightPixels) {
                // Both web views share this callback, so the reporting view decides which height
                // is captured; each height is kept only while it still holds -1, so sizes reported
                // before onResume sets -1 are not captured.
                if (webView == webviewSel && openViewHeight == -1) {
                    openViewHeight = contentHeightPixels;
                }

                if (webView == webviewUn && closedViewHeight == -1) {
                    closedViewHeight = contentHeightPixels;
                }

                // Example: full 400 px against collapsed 400 px means the whole bio already fits,
                // so the read-more row is hidden and made unclickable; full 900 px against
                // collapsed 300 px keeps the toggle and shows the view matching startExpanded.
                if (openViewHeight != -1 && closedViewHeight != -1 && !hasAutoAdjustedForViewReported) {
                    hasAutoAdjustedForViewReported = true;
                    if (openViewHeight <= closedViewHeight) {
                        webviewSel.setVisibility(View.VISIBLE);
                        webviewUn.setVisibility(View.GONE);
                        readMoreTxt.setVisibility(View.GONE);
                        readContainer.setClickable(false);
                    } else {
                        if (startExpanded) {
                            // expand false here means the next tap collapses.
                            expand = false;
                            webviewSel.setVisibility(View.VISIBLE);
                            webviewUn.setVisibility(View.GONE);
                        } else {
                            webviewSel.setVisibility(View.GONE);
                            webviewUn.setVisibility(View.VISIBLE);
                            expand = true;
                        }
                    }
                }
            }
        };

        webviewSel.setCallback(optionalCallback);
        webviewUn.setCallback(optionalCallback);

        // expand holds what the next tap on the read-more row does: true expands, false collapses.
        if (startExpanded) {
            expand = false;
            readMoreTxt.setText(collapse);
        } else {
            webviewSel.setVisibility(View.VISIBLE);
            webviewUn.setVisibility(View.VISIBLE);
            readMoreTxt.setText(expandText);
            expand = true;
        }

        // A bio equal to a single space counts as empty, like null and the empty string.
        if (content != null && !content.equals("") && !content.equals(" ")) {
            // White font tags are recoloured to black before escaping, then an XML declaration is
            // prepended and a closing div tag appended; both web views get the identical document,
            // so their heights differ only by their layouts.
            String htmlContent = Utils.escapeHtmlContent(content.replace("<font color=\"white\">", "<font color=\"black\">"));
            htmlContent = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append(htmlContent).append("</div>").toString();
            webviewUn.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            webviewSel.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            aboutIsEmpty = false;
        } else {
            // Without a bio the web views and the read-more row are hidden.
            webviewLayout.setVisibility(View.GONE);
            readContainer.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * True means the next read-more tap expands, false that it collapses.
     */
    private boolean expand;

    /**
     * Called from onCreateView with the parent fragment; a failed cast is rethrown with a message
     * naming that fragment.
     */
    public void onAttachFragment(Fragment fragment) {
        try {
            onAboutCallback = (OnAboutCallback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement OnAboutCallback");
        }
    }

    @Override
    public void onClick(View v) {
        // Each link branch casts the row's tag to String, so a tag of another type throws
        // ClassCastException.
        int id = v.getId();
        if (id == R.id.artist_detail_about_read_container) {
            onClickReadMore();
        } else if (id == R.id.artist_detail_about_soundcloud_container) {
            onAboutCallback.onClickSoundCloud((String)v.getTag());
        } else if (id == R.id.artist_detail_about_video_container) {
            onAboutCallback.onClickVideo((String)v.getTag());
        } else if (id == R.id.artist_detail_about_twitter_container) {
            onAboutCallback.onClickTwitter((String)v.getTag());
        } else if (id == R.id.artist_detail_about_website_container) {
            onAboutCallback.onClickWebsite((String)v.getTag());
        } else if (id == R.id.artist_detail_about_facebook_container) {
            onAboutCallback.onClickFacebook((String)v.getTag());
        }
    }

    /**
     * Every tap is tracked, even when there is no bio.
     */
    public void onClickReadMore(){
        trackReadMoreClick();
        if (!aboutIsEmpty) {
            // Not started expanded: swaps visibility between the full and the collapsed web views
            // and flips the label and expand.
            if (!startExpanded) {
                if (expand) {

                    webviewSel.setVisibility(View.VISIBLE);
                    webviewUn.setVisibility(View.GONE);

                    final String collapse = getString(R.string.artist_read_less);

                    readMoreTxt.setText(collapse);
                    expand = false;
                } else {

                    webviewUn.setVisibility(View.VISIBLE);
                    webviewSel.setVisibility(View.GONE);


                    final String expandText = getString(R.string.artist_read_more);

                    readMoreTxt.setText(expandText);
                    expand = true;
                }
            } else {
                // Started expanded: resizes the full web view with animations instead of swapping
                // views.
                if (!animationIsSet) {
                    // Measuring with spec 0, the unspecified mode, gives the content height
                    // without a size limit; this becomes the expand target.
                    webviewSel.measure(0, 0);
                    int viewHeight = webviewSel.getMeasuredHeight();

                    mExpandAnim = new ExpandCollapseAnim(webviewSel, viewHeight, true);
                    // Collapses to a fixed 300-pixel layout height; both animations run for 500 ms
                    // with an accelerate-decelerate curve.
                    mCollapseAnim = new ExpandCollapseAnim(webviewSel, 300, false);

                    mExpandAnim.setDuration(500);
                    mCollapseAnim.setDuration(500);

                    mExpandAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    mCollapseAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    animationIsSet = true;
                }

                // Each start takes the view's current height as its start height through
                // initialize, so a tap during a running animation starts the other one from
                // wherever the height is.
                if (expand) {
                    webviewSel.startAnimation(mExpandAnim);

                    final String collapse = getString(R.string.artist_read_less);

                    readMoreTxt.setText(collapse);
                    expand = false;
                } else {
                    webviewSel.startAnimation(mCollapseAnim);

                    final String expandText = getString(R.string.artist_read_more);

                    readMoreTxt.setText(expandText);

                    expand = true;
                }
            }
        }
    }


    /**
     * Sends one analytics event built from the lineup category, touch action and read-more label
     * strings; needs an attached activity.
     */
    protected void trackReadMoreClick() {
        AnalyticsManagerVersion4.trackEvent(getActivity(),
                getActivity().getResources().getString(R.string.analytics_category_lineup),
                getActivity().getResources().getString(R.string.analytics_action_touch),
                getActivity().getResources().getString(R.string.analytics_label_read_more));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the height state so the size callback captures fresh heights and adjusts once
        // more after each resume.
        openViewHeight = -1;
        closedViewHeight = -1;
        hasAutoAdjustedForViewReported = false;
    }

    /**
     * Animates a view's layout height from its height at initialization to a fixed end height.
     */
    public class ExpandCollapseAnim extends Animation {

        View view;
        int endHeight;
        int startHeight;
        boolean down;

        public ExpandCollapseAnim(View mainView, int endHeightInput, boolean downInput) {
            view = mainView;
            endHeight = endHeightInput;
            down = downInput;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend eased by the interpolator: start 300, end 900 and interpolatedTime 0.5
            // give 600 px.
            final int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);

            view.getLayoutParams().height = newHeight;

            // requestLayout makes the new layout height take effect on each frame.
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            // The height passed here is the view's current height, which becomes the start of the
            // animation.
            startHeight = height;
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework the animation changes the view's bounds, not only its drawing.
            return true;
        }
    }
}
