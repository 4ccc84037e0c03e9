/*
 * Shows the "about" section of a performer profile: an HTML description and optional link rows for
 * Twitter, SoundCloud, video, Facebook, Instagram, website and address. Builder packs the values
 * into fragment arguments, and onCreateView reads them back under the same keys. It fills and
 * reveals a row for each value present and stores that row's link or place id as its view tag; the
 * shared onClick reads the tag back and opens a browser, the SoundCloud screen or the map. The
 * description is loaded into two web views whose measured heights setHeight compares to decide
 * whether a read-more toggle is needed. The toggle either swaps the two web views or, when
 * startExpanded is set, animates the height of webviewSel.
 */
package com.bridania.master.lineup.performer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.soundcloud.SoundcloudActivity;
import com.bridania.master.util.Utils;

public class AboutFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout facebookLayout;
    private RelativeLayout instagramLayout;
    private RelativeLayout twitterLayout;
    private RelativeLayout websiteLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout soundcloudLayout;
    private RelativeLayout mapLayout;
    private RelativeLayout poiLayout;
    private RelativeLayout addressLayout;

    private WebView webviewUn;
    private WebView webviewSel;
    private ViewGroup webviewLayout;

    private TextView readMoreTxt;
    private TextView twitterTxt;
    private TextView soundcloudTxt;
    private TextView facebookTxt;
    private TextView videoTxt;
    private TextView mapText;
    private TextView poiText;
    private TextView addressText;

    private ImageView facebookImg;
    private ImageView twitterImg;
    private ImageView soundcloudImg;
    private ImageView videoImg;
    private ImageView mapImage;

    private RelativeLayout readContainer;
    private LinearLayout emptyLayout;

    /**
     * Measured heights of webviewSel (open) and webviewUn (closed), or -1 until setHeight receives
     * them. hasAutoAdjustedForViewReported makes the layout decision in setHeight run only once
     * per resume.
     */
    private int openViewHeight;
    private int closedViewHeight;
    private boolean hasAutoAdjustedForViewReported;

    /**
     * True when the next read-more tap should expand the description, and false when it should
     * collapse it.
     */
    private boolean expand;
    /**
     * The expand and collapse animations are built lazily on the first tap in animated mode and
     * then reused.
     */
    private boolean animationIsSet;

    private String eventTypeColor = "";

    /**
     * Stays true unless some row or the description is filled in; it controls the empty
     * placeholder and makes read-more taps do nothing.
     */
    private boolean aboutIsEmpty = true;

    /**
     * Set by the caller before onActivityCreated runs; it selects the animated toggle mode in
     * setHeight and onClickReadMore.
     */
    public boolean startExpanded;

    public double mLatitude;
    public double mLongitude;

    private ExpandCollapseAnim mExpandAnim;
    private ExpandCollapseAnim mCollapseAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_about_fragment, container, false);

        // These keys must match the ones written in Builder.build. Bundle returns null for a
        // missing string and 0 for a missing double or long.
        String description = getArguments().getString("description");
        String websiteUrl = getArguments().getString("websiteUrl");
        String twitter = getArguments().getString("twitter");
        String facebook = getArguments().getString("facebook");
        String instagram = getArguments().getString("instagram");
        String soundCloudUrl = getArguments().getString("soundCloudUrl");
        String videoUrl = getArguments().getString("videoUrl");
        String address = getArguments().getString("address");
        mLatitude = getArguments().getDouble("latitude");
        mLongitude = getArguments().getDouble("longitude");
        long placeId = getArguments().getLong("place_id");

        emptyLayout = (LinearLayout) view.findViewById(R.id.artist_detail_about_empty_container);
        mapLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_about_map_container);
        mapImage = (ImageView) view.findViewById(R.id.artist_detail_about_map_img);
        readMoreTxt = (TextView) view.findViewById(R.id.artist_detail_about_read_more);
        mapText = (TextView) view.findViewById(R.id.artist_detail_about_map_txt);
        webviewLayout = (ViewGroup) view.findViewById(R.id.artist_detail_about_webview_container);
        webviewUn = (WebView) view.findViewById(R.id.artist_detail_about_webview_u);
        webviewSel = (WebView) view.findViewById(R.id.artist_detail_about_webview_s);
        readContainer = (RelativeLayout) view.findViewById(R.id.artist_detail_about_read_container);
        soundcloudLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_about_soundcloud_container);
        soundcloudImg = (ImageView) view.findViewById(R.id.artist_detail_about_soundcloud_img);
        soundcloudTxt = (TextView) view.findViewById(R.id.artist_detail_about_soundcloud_txt);
        videoLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_about_video_container);
        videoImg = (ImageView) view.findViewById(R.id.artist_detail_about_video_img);
        videoTxt = (TextView) view.findViewById(R.id.artist_detail_about_video_txt);
        twitterLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_about_twitter_container);
        twitterImg = (ImageView) view.findViewById(R.id.artist_detail_about_twitter_img);
        twitterTxt = (TextView) view.findViewById(R.id.artist_detail_about_twitter_txt);
        facebookLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_about_facebook_container);
        facebookImg = (ImageView) view.findViewById(R.id.artist_detail_about_facebook_img);
        facebookTxt = (TextView) view.findViewById(R.id.artist_detail_about_facebook_txt);
        websiteLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_about_website_container);
        poiLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_about_poi_container);
        poiText = (TextView) view.findViewById(R.id.artist_detail_about_poi_txt);
        addressLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_about_address_container);
        addressText = (TextView) view.findViewById(R.id.artist_detail_about_address_txt);
        instagramLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_about_instagram_container);

        // A null, empty or single-space description hides both the web view block and the
        // read-more container.
        if (description == null || description.equals("") || description.equals(" ")) {
            webviewLayout.setVisibility(View.GONE);
            readContainer.setVisibility(View.GONE);
        } else {
            // White font tags are rewritten to black before escaping.
            description = description.replace("<font color=\"white\">", "<font color=\"black\">");
            String contentEsc = Utils.escapeHtmlContent(description);

            // Both web views receive the identical document, and setHeight later compares the
            // heights they measure.
            String htmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + contentEsc + "</div>";
            webviewUn.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            webviewSel.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            aboutIsEmpty = false;
        }

        // An empty branch leaves the row at the visibility set in the layout. Only the bare handle
        // is stored as the tag, and onClickTwitter builds the URL from it.
        if (twitter == null || twitter.equals("")) {

        } else {
            twitterLayout.setTag(twitter);
            twitterTxt.setText("@" + twitter);
            aboutIsEmpty = false;
            twitterLayout.setVisibility(View.VISIBLE);
        }

        if (soundCloudUrl == null || soundCloudUrl.equals("")) {

        } else {
            soundcloudLayout.setTag(soundCloudUrl);
            soundcloudTxt.setText(getString(R.string.soundcloud));
            aboutIsEmpty = false;
            soundcloudLayout.setVisibility(View.VISIBLE);
        }

        if (videoUrl == null || videoUrl.equals("")) {

        } else {
            videoLayout.setTag(videoUrl);
            aboutIsEmpty = false;
            videoLayout.setVisibility(View.VISIBLE);
        }

        if (facebook == null || facebook.equals("")) {

        } else {
            // A value that does not start with "http" is ignored, because the tag is parsed
            // directly as a URI when the row is tapped.
            if (facebook.startsWith("http")) {
                facebookLayout.setTag(facebook);
                facebookTxt.setText("Facebook");
                facebookLayout.setVisibility(View.VISIBLE);
            }
        }

        if (instagram == null || instagram.equals("")) {

        } else {
            if (instagram.startsWith("http")) {
                instagramLayout.setTag(instagram);
                instagramLayout.setVisibility(View.VISIBLE);
            }
        }

        if (websiteUrl == null || websiteUrl.equals("")) {

        } else {
            if (websiteUrl.startsWith("http")) {
                websiteLayout.setTag(websiteUrl);
                aboutIsEmpty = false;
                websiteLayout.setVisibility(View.VISIBLE);
            }
        }

        // Only null is rejected here, so an empty address still shows the row. setTag autoboxes
        // placeId to a Long, which onClick casts back.
        if (address == null) {

        } else {
            addressLayout.setTag(placeId);
            addressText.setText(address);
            aboutIsEmpty  = false;
            addressLayout.setVisibility(View.VISIBLE);
        }

        // The placeholder is only ever made visible here and is never hidden again.
        if(aboutIsEmpty){
            emptyLayout.setVisibility(View.VISIBLE);
        }

        readContainer.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onClickReadMore();
            }
        });

        // Every link row shares this fragment's onClick, which tells the rows apart by view id.
        facebookLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        soundcloudLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String readMore = getString(R.string.artist_read_more);
        String readLess = getString(R.string.artist_read_less);

        // The pre-draw listeners are registered before the first draw, so each web view reports
        // its height once layout has measured it.
        setWebViewHeight(webviewSel);
        setWebViewHeight(webviewUn);

        // When the fragment starts expanded, expand is false, so the first tap collapses.
        // Otherwise both web views stay visible until setHeight hides one of them.
        if(startExpanded){
            expand = false;
            readMoreTxt.setText(readLess);

        }else{
            webviewSel.setVisibility(View.VISIBLE);
            webviewUn.setVisibility(View.VISIBLE);
            readMoreTxt.setText(readMore);
            expand = true;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The -1 sentinels and the cleared flag let setHeight make its visibility decision again
        // after each resume.
        openViewHeight = -1;
        closedViewHeight = -1;
        hasAutoAdjustedForViewReported = false;
    }

    public void onClickSoundCloud(String soundCloudUrl) {
        startActivity(SoundcloudActivity.createArtistIntent(getActivity(), soundCloudUrl));
    }

    /**
     * A video link opens through the same VIEW intent as a website.
     */
    public void onClickVideo(String videoUrl) {
        onClickWebsite(videoUrl);
    }

    public void onClickWebsite(String websiteUrl) {
        // The action string is the value of Intent.ACTION_VIEW. startActivity throws
        // ActivityNotFoundException if no app can handle the parsed URI.
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse(websiteUrl));
        startActivity(i);
    }

    public void onClickFacebook(String facebookText) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse(facebookText));
        startActivity(i);
    }

    public void onClickInstagram(String instagramText) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse(instagramText));
        startActivity(i);
    }

    public void onClickTwitter(String twitterText) {
        String twitterUrl = "https://www.twitter.com/" + twitterText;
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse(twitterUrl));
        startActivity(i);
    }

    public void onClickAddress(long placeId) {
        // A place id of 0, which is the Builder default and the Bundle default for a missing key,
        // makes a tap do nothing.
        if (placeId != 0) {
            Intent intent = new Intent(getActivity(), MapTabActivity.class);
            intent.putExtra("initial_tab","profest");
            intent.putExtra("ModelType", "POI");
            intent.putExtra("ModelId", placeId);
            startActivity(intent);
        }
    }

    /**
     * Polls on each pre-draw until the web view has a non-zero measured height, then removes the
     * listener so it fires only once and passes the height to setHeight. It returns true so the
     * frame still draws.
     */
    public void setWebViewHeight(final WebView profileWebView) {

        ViewTreeObserver vto = profileWebView.getViewTreeObserver();

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                final int h = profileWebView.getMeasuredHeight();

                if (h != 0) {
                    profileWebView.getViewTreeObserver().removeOnPreDrawListener(this);
                    setHeight(profileWebView, h);
                }

                return true;
            }
        });
    }

    public void setHeight(View view, int h) {
        // The view's identity decides which slot is filled, and only the first measurement for
        // each view is kept.
        if (view == webviewSel && openViewHeight == -1) {
            openViewHeight = h;
        }

        if (view == webviewUn && closedViewHeight == -1) {
            closedViewHeight = h;
        }

        // Nothing happens until both heights are known. The flag then keeps later calls from
        // redoing the decision.
        if (openViewHeight == -1 || closedViewHeight == -1 || hasAutoAdjustedForViewReported) {
            return;
        }

        hasAutoAdjustedForViewReported = true;

        // Example: with open 400 and closed 400, the full text already fits, so the toggle is
        // hidden and disabled. With open 900 and closed 300, the closed view is shown and expand
        // is true, unless the fragment starts expanded.
        if (openViewHeight <= closedViewHeight) {
            webviewSel.setVisibility(View.VISIBLE);
            webviewUn.setVisibility(View.GONE);
            readMoreTxt.setVisibility(View.GONE);
            readContainer.setClickable(false);
        } else if(startExpanded){
            expand = false;
            webviewSel.setVisibility(View.VISIBLE);
            webviewUn.setVisibility(View.GONE);

        }else {
            webviewSel.setVisibility(View.GONE);
            webviewUn.setVisibility(View.VISIBLE);
            expand = true;
        }
    }

    public void onClickReadMore() {
        // The event is tracked before the empty check, so taps are recorded even when there is
        // nothing to expand.
        trackReadMoreClick();

        String readMore = getString(R.string.artist_read_more);
        String readLess = getString(R.string.artist_read_less);

        if(aboutIsEmpty){
            return;
        }

        // In swap mode, the two web views trade visibility and the label switches between read
        // more and read less.
        if(!startExpanded) {
            if (expand) {
                webviewSel.setVisibility(View.VISIBLE);
                webviewUn.setVisibility(View.GONE);
                readMoreTxt.setText(readLess);
                expand = false;
            } else {
                webviewUn.setVisibility(View.VISIBLE);
                webviewSel.setVisibility(View.GONE);
                readMoreTxt.setText(readMore);
                expand = true;
            }

        }else{
            if(!animationIsSet){

                // Passing the UNSPECIFIED mode as the measure spec measures the web view at its
                // natural height. For example, a result of 900 becomes the expand target, while
                // the collapse target is fixed at 300 pixels, and both animations last 500 ms.
                webviewSel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int openViewHeightNeeded = webviewSel.getMeasuredHeight();

                mExpandAnim = new ExpandCollapseAnim(webviewSel, openViewHeightNeeded, true);
                mCollapseAnim = new ExpandCollapseAnim(webviewSel, 300, false);
                mExpandAnim.setDuration(500);
                mCollapseAnim.setDuration(500);
                mExpandAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                mCollapseAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                animationIsSet = true;
            }

            // Each animation starts from the view's current height, as captured in initialize, so
            // alternating taps move between the natural height and 300.
            if (expand) {
                webviewSel.startAnimation(mExpandAnim);
                readMoreTxt.setText(readLess);
                expand = false;
            } else {
                webviewSel.startAnimation(mCollapseAnim);
                readMoreTxt.setText(readMore);
                expand = true;
            }

        }
    }

    /**
     * Sends the lineup category, the touch action and the read-more label. It needs the fragment
     * to be attached to an activity.
     */
    protected void trackReadMoreClick(){
        AnalyticsManagerVersion4.trackEvent(getActivity(), getActivity().getResources().getString(R.string.analytics_category_lineup), getActivity().getResources().getString(R.string.analytics_action_touch), getActivity().getResources().getString(R.string.analytics_label_read_more));
    }

    /**
     * Collects profile values through chained setters. build writes them into the arguments
     * bundle, including keys for values that were never set, which read back as null or 0.
     */
    public static class Builder {

        private String description;
        private String websiteUrl;
        private String twitter;
        private String facebook;
        private String instagram;
        private String soundCloudUrl;
        private String videoUrl;
        private double latitude;
        private double longitude;
        private String address;
        private long placeId;


        public Builder setDescription(String description){
            this.description = description;
            return this;
        }

        public Builder setWebsiteUrl(String websiteUrl){
            this.websiteUrl = websiteUrl;
            return this;
        }

        public Builder setTwitter(String twitter){
            this.twitter = twitter;
            return this;
        }

        public Builder setFacebook(String facebook){
            this.facebook = facebook;
            return this;
        }

        public Builder setInstagram(String instagram){
            this.instagram = instagram;
            return this;
        }

        public Builder setSoundCloudUrl(String soundCloudUrl){
            this.soundCloudUrl = soundCloudUrl;
            return this;
        }

        public Builder setVideoUrl(String videoUrl){
            this.videoUrl = videoUrl;
            return this;
        }

        /**
         * The place id and the address are set together because the address row uses the id as its
         * tap target.
         */
        public Builder setAddress(long placeId, String address){
            this.placeId = placeId;
            this.address= address;
            return this;
        }

        /**
         * The returned fragment has only its arguments set. startExpanded must still be assigned
         * by the caller if it is wanted.
         */
        public AboutFragment build(){
            AboutFragment mAboutFragment = new AboutFragment();
            Bundle args = new Bundle();
            args.putString("facebook", facebook);
            args.putString("twitter", twitter);
            args.putString("instagram", instagram);
            args.putString("soundCloudUrl", soundCloudUrl);
            args.putString("websiteUrl", websiteUrl);
            args.putString("videoUrl", videoUrl);
            args.putString("description", description);
            args.putString("address", address);
            args.putDouble("latitude", latitude);
            args.putDouble("longitude", longitude);
            args.putLong("place_id", placeId);
            mAboutFragment.setArguments(args);
            return mAboutFragment;
        }
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.artist_detail_about_facebook_container) {
            onClickFacebook(v.getTag().toString());
        } else if (id == R.id.artist_detail_about_instagram_container) {
            onClickInstagram(v.getTag().toString());
        } else if (id == R.id.artist_detail_about_twitter_container) {
            onClickTwitter(v.getTag().toString());
        } else if (id == R.id.artist_detail_about_website_container) {
            onClickWebsite(v.getTag().toString());
        } else if (id == R.id.artist_detail_about_soundcloud_container) {
            onClickSoundCloud(v.getTag().toString());
        } else if (id == R.id.artist_detail_about_video_container) {
            onClickVideo(v.getTag().toString());
        } else if (id == R.id.artist_detail_about_address_container) {
            onClickAddress((Long)v.getTag());
        }
    }

    /**
     * Animates a view's layout height from the height it has when the animation is initialized to
     * endHeight, requesting a new layout on every frame.
     */
    public class ExpandCollapseAnim extends Animation{

        View view;
        int endHeight;
        boolean down;
        int startHeight;

        public ExpandCollapseAnim(View v, int targetHeight, boolean down) {

            view = v;
            endHeight = targetHeight;
            this.down = down;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight;
            // Linear interpolation between the two heights. For example, with a start of 300, an
            // end of 900 and an interpolated time of 0.5, the result is 300 + 600 * 0.5 = 600.
            newHeight = (int) (startHeight+(endHeight-startHeight)*interpolatedTime);
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            startHeight = height;
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
