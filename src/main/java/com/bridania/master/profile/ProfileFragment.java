/*
 * Abstract profile screen that shows a header with a network background image, a row of tabs that
 * switch pages in a ViewFlipper, and a like item in the action bar. After onViewCreated has
 * resolved the tab labels and found the page containers, subclasses call setupProfileTabs with the
 * labels they want, then chooseTab or onClickTab to show a page, and one of the setupHeader
 * variants to fill the header. A like tap runs onClickLike, which updates the local
 * LikedPerformerDao store, posts or deletes the like through DataLoader, reloads the performer and
 * calls refreshHeader. refreshHeader sets mLiked and invalidates the options menu so
 * onCreateOptionsMenu redraws the like icon. While the screen is shown the action bar background
 * is see-through, and onPause and onDestroy make it opaque again.
 */
package com.bridania.master.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.LoadingDialog;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.UiLifecycleHelper;
import com.garravik.data.model.LikedPerformer;
import com.garravik.data.model.Performer;
import com.garravik.data.wrapper.LikeDao;
import com.garravik.data.wrapper.LikedPerformerDao;
import com.garravik.data.wrapper.PerformerDao;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply canLike and set mPerformer before a like tap can do anything, because
 * onClickLike does nothing while mPerformer is null.
 */
public abstract class ProfileFragment extends BaseFragment {

    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * These labels are both the visible tab titles and the tags that link a tab to its page. All
     * but PROFILE_MENU are filled from string resources in onViewCreated, so they are null before
     * that call.
     */
    public String PROFILE_SHARE;
    public String PROFILE_ABOUT;
    public String PROFILE_SCHEDULE;
    public String PROFILE_REVIEWS;
    public String PROFILE_MENU = "Menu";
    /**
     * Holds the tag of the last tapped tab, set by the click listener that setupProfileTabs
     * installs.
     */
    protected String selTab;

    /**
     * Tag of the tab chosen last, written by chooseTab; onClickTab compares against it so that
     * tapping the tab already shown does nothing.
     */
    private String prevTab = PROFILE_SCHEDULE;

    /**
     * Kept as a field so onPause and onDestroy can change the alpha of the same drawable the
     * action bar draws.
     */
    private Drawable mActionBarBackgroundDrawable;

    private LinearLayout tabBar;
    private ViewFlipper viewFlipper;
    /**
     * Tab views built by setupProfileTabs whose names matched a known label; chooseTab walks this
     * list to restyle each one.
     */
    private ArrayList<ViewGroup> tabItems;
    private RelativeLayout scheduleTab;
    private RelativeLayout scheduleBarSel;
    private RelativeLayout scheduleBarUn;
    protected TextView aboutTabName;
    private TextView scheduleTabName;
    private RelativeLayout aboutTab;
    private RelativeLayout aboutBarSel;
    private RelativeLayout aboutBarUn;
    private RelativeLayout reviewsTab;
    private RelativeLayout reviewsBarSel;
    private RelativeLayout reviewsBarUn;
    private TextView reviewsTabName;
    private RelativeLayout shareTab;
    private RelativeLayout shareBarSel;
    private RelativeLayout shareBarUn;
    private TextView shareTabName;
    private RelativeLayout menuTab;
    private RelativeLayout menuBarSel;
    private RelativeLayout menuBarUn;
    private TextView menuTabName;
    private LinearLayout scheduleLayout;
    private LinearLayout aboutLayout;
    private LinearLayout reviewLayout;
    private LinearLayout shareLayout;
    protected LinearLayout menuLayout;
    private NetworkImageView imageView;
    /**
     * Number of names passed to the last setupProfileTabs call, used to split the screen width.
     */
    private int tabNum;
    /**
     * Replaced with a freshly loaded copy from PerformerDao after a like or unlike finishes, so
     * the like count in the header stays current.
     */
    protected Performer mPerformer;
    /**
     * Read by onCreateOptionsMenu to pick the like icon; written by setupHeader and refreshHeader
     * just before they invalidate the menu.
     */
    private boolean mLiked;
    /**
     * Guard so that only one like or unlike runs at a time; the DataLoader callbacks clear it when
     * their request ends.
     */
    private boolean mLikeInProgress;

    /**
     * Created with a null callback; each lifecycle method below forwards to it, so it must exist
     * before onResume runs.
     */
    private UiLifecycleHelper uiHelper;

    private Fragment mFragment;
    private LoadingDialog mLoadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the fragment never gets onCreateOptionsMenu and the like item never
        // appears.
        setHasOptionsMenu(true);
        uiHelper = new UiLifecycleHelper(getActivity(), null);
        uiHelper.onCreate(savedInstanceState);

        mFragment = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.profile_parent_activity, container, false);
        imageView = (NetworkImageView) view.findViewById(R.id.prof_hdr_image_bg);
        // The default header image shows until a network image is loaded into this view, or if
        // none is ever set.
        imageView.setDefaultImageResId(R.drawable.profile_default_header_bg);

        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Resolved here because getString needs an attached context; setupProfileTabs and
        // chooseTab compare against these values, so they must run after this method.
        PROFILE_ABOUT           = getString(R.string.artist_about);
        PROFILE_REVIEWS         = getString(R.string.artist_reviews);
        PROFILE_SCHEDULE        = getString(R.string.artist_schedule);
        PROFILE_SHARE = getString(R.string.menu_share);

        viewFlipper               = (ViewFlipper) view.findViewById(R.id.profile_info_view);
        tabBar                  = (LinearLayout) view.findViewById(R.id.profile_tab_bar);
        scheduleLayout          = (LinearLayout) view.findViewById(R.id.profile_schedule_container);
        aboutLayout             = (LinearLayout) view.findViewById(R.id.profile_about_container);
        reviewLayout            = (LinearLayout) view.findViewById(R.id.profile_review_container);
        shareLayout             = (LinearLayout) view.findViewById(R.id.profile_share_container);
        menuLayout              = (LinearLayout) view.findViewById(R.id.profile_menu_container);

        // Each page is tagged with its tab label; chooseTab finds the page to show by matching a
        // ViewFlipper child's tag with the chosen tab's tag.
        scheduleLayout.setTag(PROFILE_SCHEDULE);
        aboutLayout.setTag(PROFILE_ABOUT);
        reviewLayout.setTag(PROFILE_REVIEWS);
        shareLayout.setTag(PROFILE_SHARE);
        menuLayout.setTag(PROFILE_MENU);

        // Stored for setMinScrollHeight, which adds it to the screen height.
        scrollOffset                = (int) getResources().getDimension(R.dimen.profile_header_scroll_offset);

        tabItems                = new ArrayList<ViewGroup>();

        if (getResources().getBoolean(R.bool.AP_PROFILE_SHOW_GRADIENT)) {
            // The gradient runs left to right from the preference colour to 0, which as an ARGB
            // int is fully transparent, so the header fades out toward the right.
            int[] colors = {PreferencesFactory.getActiveAppPreferences().getProfileGradientColor(), 0};
            GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);

            // setBackground exists only from API 16; older devices use the deprecated
            // setBackgroundDrawable, and @TargetApi keeps lint quiet about the newer call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.findViewById(R.id.gradient_layout).setBackground(g);
            } else {
                view.findViewById(R.id.gradient_layout).setBackgroundDrawable(g);
            }
        }

        mLoadingDialog = new LoadingDialog(getActivity());
        // Not cancelable, so the back key does not dismiss it while it is showing.
        mLoadingDialog.setCancelable(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // make the action bar transparent, using the theme's action bar color
        if (PreferencesFactory.getGlobalPreferences().isProfileActionBarEnabled()) {
            // Done here rather than in onViewCreated because the cast host activity and its
            // support action bar must be available; the cast assumes the host is an
            // ActionBarActivity.
            mActionBarBackgroundDrawable = new ColorDrawable(ThemeManager.getActionBarColor(getActivity()));
            // Alpha 0 hides the drawable fully while it keeps the theme colour, so restoring alpha
            // later brings the normal colour back without making a new drawable.
            mActionBarBackgroundDrawable.setAlpha(0);

            ((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("Actionbar", "ProfileFragment - onPause");

        // reset action bar color when leaving profile fragment
        if (mActionBarBackgroundDrawable != null) {
            // 255 is fully opaque, so the next screen sees the normal theme colour on the shared
            // action bar.
            mActionBarBackgroundDrawable.setAlpha(255);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("Actionbar", "ProfileFragment - onPause");

        // reset action bar color when leaving profile fragment
        if (mActionBarBackgroundDrawable != null) {
            mActionBarBackgroundDrawable.setAlpha(255);
        }

        uiHelper.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu1, inflater);

        // The menu is inflated first and then adjusted: the like item is removed when canLike is
        // false, and when mLiked is true its icon becomes the selected artwork.
        inflater.inflate(R.menu.profile_menu, menu1);

        if (canLike()) {
            if (mLiked) {
                MenuItem item = menu1.findItem(R.id.menu_like);
                item.setIcon(R.drawable.artist_like_btn_s);
            }
        } else {
            menu1.removeItem(R.id.menu_like);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClicked;
        final int itemId = item.getItemId();

        // Only the like item is handled here; every other item goes to BaseFragment, whose result
        // is returned unchanged.
        if (itemId == R.id.menu_like) {
            onClickLike();
            isClicked = true;
        } else {
            isClicked = super.onOptionsItemSelected(item);
        }

        return isClicked;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Taps on the four share buttons are consumed with no action here; every other id is
        // passed on to BaseFragment.onClick.
        if (id == R.id.profile_share_facebook
                || id == R.id.profile_share_twitter
                || id == R.id.profile_share_email
                || id == R.id.profile_share_sms) {
            // share buttons are not handled here
        } else {
            super.onClick(v);
        }
    }

    /**
     * Toggles the like on mPerformer with the local LikedPerformerDao store as the source of
     * truth: the state is read first, the local record is changed, then the server is updated.
     * Nothing happens when mPerformer is null or another like request is still in flight.
     */
    protected void onClickLike() {
        if (null != mPerformer) {
            final LikedPerformerDao likedPerformerDao = new LikedPerformerDao();
            final boolean isLiked = likedPerformerDao.isLiked(mPerformer.getPerformerId());

            if (!mLikeInProgress) {
                mLikeInProgress = true;

                if (!isLiked) {
                    // The value sent to analytics is the performer's current likes count, passed
                    // as the event label.
                    trackArtistLike(mPerformer.getLikesCount());

                    try {
                        // Marks the performer liked locally before the request goes out; any
                        // failure here is swallowed so the server post below still runs.
                        new LikedPerformerDao().toggleLikedPerformer(mPerformer.getPerformerId());
                        new LikedPerformerDao().setUnliked(mPerformer.getPerformerId(), false);
                    } catch (Exception e) {
                        // Do nothing - this is a failsafe
                    }

                    try {
                        // Request body is {"like": {"likable_type": "Performer", "likable_id":
                        // <performer id>}}, sent to POST_LIKES_URL.
                        JSONObject like = new JSONObject();
                        try {
                            like.put("likable_type", "Performer");
                            like.put("likable_id", mPerformer.getPerformerId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final JSONObject parentLike = new JSONObject();
                        parentLike.put("like", like);

                        DataLoader.postLike(getActivity(), DataLoader.POST_LIKES_URL, parentLike, new LikeDao(), new DataLoader.OnPostLikeDataLoaderListener() {
                            @Override
                            public void onFinished(long daoId) {
                                // Stuff to do on successful like
                                try {
                                    // The server id in daoId is stored as the likeable id, which
                                    // the unlike branch needs to build its DELETE URL.
                                    new LikedPerformerDao().setLikeableId(mPerformer.getPerformerId(), daoId);
                                    mPerformer = new PerformerDao().getItem(mPerformer.getPerformerId());

                                    mLikeInProgress = false;

                                    // Redraws the header with the reloaded count and a filled like
                                    // icon; if the reload throws, the error is logged and
                                    // mLikeInProgress stays set.
                                    refreshHeader(false, mPerformer.getLikesCount() + " " + getString(R.string.likes_label), true);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error updating like. Performer ID=" + mPerformer.getPerformerId(), e);
                                }
                            }

                            @Override
                            public void onError() {
                                // On failure only the guard is cleared; the local like set above
                                // stays in place.
                                mLikeInProgress = false;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs straight after the request is queued, before any response, so the count
                    // comes from the not-yet-reloaded mPerformer while the icon already shows as
                    // liked.
                    refreshHeader(false, mPerformer.getLikesCount() + " " + getString(R.string.likes_label), true);
                } else {
                    // Unlike branch: the stored record is read first so its server id is known
                    // before the local state changes.
                    final LikedPerformer likedPerformer = likedPerformerDao.getItem(mPerformer.getPerformerId());

                    // set performer to unliked right away
                    new LikedPerformerDao().setUnliked(mPerformer.getPerformerId(), true);

                    // A likeable id of 0 means no server id was ever saved for this like, so there
                    // is nothing to delete remotely. For example, if the earlier post saved 42,
                    // this sends a DELETE to POST_LIKES_URL + "/42".
                    final long likeId = likedPerformer.getLikeableId();
                    if (0 != likeId) {

                        DataLoader.deleteResult(getActivity(), DataLoader.POST_LIKES_URL + "/" + likeId, new DataLoader.OnPostDataLoaderListener() {
                            @Override
                            public void onFinished() {
                                // The local like is toggled off only after the server confirms the
                                // delete; the performer details are then reloaded so the like
                                // count comes from the server.
                                new LikedPerformerDao().toggleLikedPerformer(mPerformer.getPerformerId());

                                DataLoader.loadDetails(getActivity(), mPerformer.getLink(), new PerformerDao(), true, new DataLoader.OnDataLoaderListener() {
                                    @Override
                                    public void onFinished() {
                                        // Re-reads the performer that loadDetails just stored,
                                        // then redraws the header with the icon unselected.
                                        mPerformer = new PerformerDao().getItem(mPerformer.getPerformerId());

                                        refreshHeader(false, mPerformer.getLikesCount() + " " + getString(R.string.likes_label), false);

                                        mLikeInProgress = false;
                                    }

                                    @Override
                                    public void onError() {
                                        mLikeInProgress = false;
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                // If the delete fails, the guard is cleared but the local record
                                // keeps its like toggle, with the unliked flag already set above.
                                mLikeInProgress = false;
                            }
                        });
                    } else {
                        // just toggle right now as we have no where to sync to
                        new LikedPerformerDao().toggleLikedPerformer(mPerformer.getPerformerId());
                    }

                    // Immediate redraw with the icon off, shown before any server reply, using the
                    // count from the current mPerformer.
                    refreshHeader(false, mPerformer.getLikesCount() + " " + getString(R.string.likes_label), false);

                    // The flag is cleared here only when no delete was queued. Otherwise the
                    // delete callbacks clear it.
                    if (0 == likeId) {
                        mLikeInProgress = false;
                    }
                }
            }
        }
    }

    /**
     * Decides whether the like item stays in the action bar menu.
     */
    abstract public boolean canLike();

    /**
     * Sends a UI-action / favorite event whose label is the decimal string of the argument, for
     * example 17 becomes "17".
     */
    protected void trackArtistLike(long artist_id) {
        AnalyticsManagerVersion4.trackEvent(getActivity(),
                getResources().getString(R.string.analytics_category_ui_action),
                getResources().getString(R.string.analytics_action_favorite),
                Long.toString(artist_id));
    }

    /**
     * Opens the map screen with a bare intent and no extras.
     */
    public void onClickMap() {
        final Intent mapIntent = new Intent(getActivity(), MapTabActivity.class);
        startActivity(mapIntent);
    }

    /**
     * Rebuilds the tab bar with one tab per name, each the same width. A null or empty list hides
     * the whole tab bar container instead, which needs getView to be non-null.
     */
    public void setupProfileTabs(ArrayList<String> tabNames) {
        if (tabNames != null && tabNames.size() != 0) {
            tabBar.removeAllViews();

            tabNum = tabNames.size();

            // One LayoutParams object is shared by every tab. For example, on a 1080 px wide
            // screen with 4 names each tab is 270 px wide and fills the bar's height.
            final RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(getTabWidth(tabNum), RelativeLayout.LayoutParams.MATCH_PARENT);

            for (String tabName : tabNames) {
                // Inflated without a parent, so the tab's size comes only from tabParams when it
                // is added to the bar.
                final View tabItem = LayoutInflater.from(getActivity()).inflate(R.layout.profile_tab_item, null);
                final TabBarHolder tabHolder = new TabBarHolder(tabItem);

                tabHolder.title.setText(tabName);

                // Names are matched without regard to case, but the tag is set to the label
                // constant rather than the passed name, so the case-sensitive equals checks in
                // chooseTab and onClickTab match the page tags. Names that match no label are
                // still shown, but they get no tag and are not added to tabItems.
                if (tabName.equalsIgnoreCase(PROFILE_SCHEDULE)) {
                    tabItem.setTag(PROFILE_SCHEDULE);
                    scheduleTab = (RelativeLayout) tabItem;
                    scheduleBarSel = tabHolder.btmBarSel;
                    scheduleBarUn = tabHolder.btmBarUn;
                    scheduleTabName = tabHolder.title;
                    tabItems.add(scheduleTab);
                } else if (tabName.equalsIgnoreCase(PROFILE_ABOUT)) {
                    tabItem.setTag(PROFILE_ABOUT);
                    aboutTab = (RelativeLayout) tabItem;
                    aboutBarSel = tabHolder.btmBarSel;
                    aboutBarUn = tabHolder.btmBarUn;
                    aboutTabName = tabHolder.title;
                    tabItems.add(aboutTab);
                } else if (tabName.equalsIgnoreCase(PROFILE_REVIEWS)) {
                    tabItem.setTag(PROFILE_REVIEWS);
                    reviewsTab = (RelativeLayout) tabItem;
                    reviewsBarSel = tabHolder.btmBarSel;
                    reviewsBarUn = tabHolder.btmBarUn;
                    reviewsTabName = tabHolder.title;
                    tabItems.add(reviewsTab);
                } else if (tabName.equalsIgnoreCase(PROFILE_SHARE)) {
                    tabItem.setTag(PROFILE_SHARE);
                    shareTab = (RelativeLayout) tabItem;
                    shareBarSel = tabHolder.btmBarSel;
                    shareBarUn = tabHolder.btmBarUn;
                    shareTabName = tabHolder.title;
                    tabItems.add(shareTab);
                } else if (tabName.equalsIgnoreCase(PROFILE_MENU)) {
                    tabItem.setTag(PROFILE_MENU);
                    menuTab = (RelativeLayout) tabItem;
                    menuBarSel = tabHolder.btmBarSel;
                    menuBarUn = tabHolder.btmBarUn;
                    menuTabName = tabHolder.title;
                    tabItems.add(menuTab);
                }

                // The tag is read when the tab is tapped, not when it is built, and the tap then
                // goes through onClickTab.
                tabItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selTab = (String) tabItem.getTag();
                        onClickTab(selTab);
                    }
                });
                tabBar.addView(tabItem, tabParams);
            }
        } else {
            final View containerView = getView().findViewById(R.id.tab_bar_container);
            ((LinearLayout) containerView).setVisibility(View.GONE);
        }
    }

    /**
     * The equals check is case-sensitive, so it only skips the tab last chosen when the tags match
     * exactly.
     */
    public void onClickTab(String tag) {
        if (!tag.equals(prevTab)) {
            chooseTab(tag);
        }
    }

    /**
     * Works in two passes: first it shows the ViewFlipper page whose tag equals the chosen tag,
     * then it restyles every recorded tab as selected or unselected.
     */
    public void chooseTab(String selTabTag) {
        Log.d(TAG, "Selected Tab: " + selTabTag);
        // Stops at the first matching child; if no child matches, the page already shown stays on
        // screen.
        for (int i = 0; i < viewFlipper.getChildCount(); i++) {
            Log.d(TAG, "Child tag: " + viewFlipper.getChildAt(i).getTag());
            if (viewFlipper.getChildAt(i).getTag().equals(selTabTag)) {
                viewFlipper.getChildAt(i).setVisibility(View.VISIBLE);
                viewFlipper.setDisplayedChild(i);
                prevTab = selTabTag;
                break;
            }
        }
        // On the chosen tab, the selected bar is shown and the unselected bar is GONE. On every
        // other tab the selected bar is INVISIBLE, so it still takes space, and the unselected bar
        // shows, so tab heights do not change between states.
        for (ViewGroup tabItem : tabItems) {
            if (tabItem.getTag().equals(PROFILE_SCHEDULE)) {
                if (selTabTag.equalsIgnoreCase(PROFILE_SCHEDULE)) {
                    scheduleBarSel.setVisibility(View.VISIBLE);
                    scheduleBarUn.setVisibility(View.GONE);
                    scheduleTabName.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    scheduleBarSel.setVisibility(View.INVISIBLE);
                    scheduleBarUn.setVisibility(View.VISIBLE);
                    scheduleTabName.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            } else if (tabItem.getTag().equals(PROFILE_ABOUT)) {
                if (selTabTag.equalsIgnoreCase(PROFILE_ABOUT)) {
                    aboutBarSel.setVisibility(View.VISIBLE);
                    aboutBarUn.setVisibility(View.GONE);
                    aboutTabName.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    aboutBarSel.setVisibility(View.INVISIBLE);
                    aboutBarUn.setVisibility(View.VISIBLE);
                    aboutTabName.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            } else if (tabItem.getTag().equals(PROFILE_REVIEWS)) {
                if (selTabTag.equalsIgnoreCase(PROFILE_REVIEWS)) {
                    reviewsBarSel.setVisibility(View.VISIBLE);
                    reviewsBarUn.setVisibility(View.GONE);
                    reviewsTabName.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    reviewsBarSel.setVisibility(View.INVISIBLE);
                    reviewsBarUn.setVisibility(View.VISIBLE);
                    reviewsTabName.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            } else if (tabItem.getTag().equals(PROFILE_SHARE)) {
                if (selTabTag.equalsIgnoreCase(PROFILE_SHARE)) {
                    shareBarSel.setVisibility(View.VISIBLE);
                    shareBarUn.setVisibility(View.GONE);
                    shareTabName.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    shareBarSel.setVisibility(View.INVISIBLE);
                    shareBarUn.setVisibility(View.VISIBLE);
                    shareTabName.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            } else if (tabItem.getTag().equals(PROFILE_MENU)) {
                if (selTabTag.equalsIgnoreCase(PROFILE_MENU)) {
                    menuBarSel.setVisibility(View.VISIBLE);
                    menuBarUn.setVisibility(View.GONE);
                    menuTabName.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    menuBarSel.setVisibility(View.INVISIBLE);
                    menuBarUn.setVisibility(View.VISIBLE);
                    menuTabName.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            }
        }
        // Set even when no page matched above, so the next onClickTab with the same tag is
        // ignored.
        prevTab = selTabTag;
    }

    /**
     * Fills the title, first details line and likes text, records the liked state and invalidates
     * the options menu so the like icon is redrawn.
     */
    public void setupHeader(String title, boolean isScheduled, String details, String likes, boolean isLiked, String imagePath) {
        final View containerView = getView().findViewById(R.id.profile_display_container);
        final HeaderHolder headerHolder = new HeaderHolder(containerView);

        setTitle(title);

        headerHolder.detailsA.setText(details);
        headerHolder.likes.setText(likes);
        mLiked = isLiked;
        ((ActionBarActivity) getActivity()).supportInvalidateOptionsMenu();

        // The likes text is shown only when likes are enabled and it is not already INVISIBLE. A
        // GONE label becomes VISIBLE, but once it is INVISIBLE it stays hidden on later calls.
        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && headerHolder.likes.getVisibility() != View.INVISIBLE) {
            headerHolder.likes.setVisibility(View.VISIBLE);
        } else {
            headerHolder.likes.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the rating block. The label uses the singular string only when reviews is exactly 1;
     * for example 3 gives "3 " followed by the plural string, and 0 also uses the plural.
     */
    public void setupHeader(String title, double rating, int reviews) {
        final View containerView = getView().findViewById(R.id.profile_display_container);
        final HeaderHolder headerHolder = new HeaderHolder(containerView);

        setTitle(title);

        headerHolder.ratingContainer.setVisibility(View.VISIBLE);
        headerHolder.rating.setRating(rating);
        if (reviews == 1) {
            headerHolder.ratingLbl.setText(1 + " " + getActivity().getString(R.string.artist_review));
        } else {
            headerHolder.ratingLbl.setText(reviews + " " + getActivity().getString(R.string.artist_reviews));
        }
    }

    /**
     * Returns the holder so callers can fill the other header fields, or null when the view is not
     * created yet. The second details line is made visible only for non-empty text; otherwise it
     * is left as it was.
     */
    public HeaderHolder setupHeader(String title, String detailsLine1, String detailsLine2) {
        HeaderHolder headerHolder;

        if (getView() != null) {
            final View containerView = getView().findViewById(R.id.profile_display_container);
            headerHolder = new HeaderHolder(containerView);

            setTitle(title);

            headerHolder.detailsA.setText(detailsLine1);

            if (!TextUtils.isEmpty(detailsLine2)) {
                headerHolder.detailsB.setText(detailsLine2);
                headerHolder.detailsB.setVisibility(View.VISIBLE);
            }

            headerHolder.likes.setVisibility(View.GONE);
        } else {
            headerHolder = null;
        }

        return headerHolder;
    }

    /**
     * Title-only header: both the details line and the likes text are removed from the layout.
     */
    public void setupHeader(String title) {
        final View containerView = getView().findViewById(R.id.profile_display_container);
        final HeaderHolder headerHolder = new HeaderHolder(containerView);

        setTitle(title);

        headerHolder.detailsA.setVisibility(View.GONE);
        headerHolder.likes.setVisibility(View.GONE);
    }

    /**
     * Called after like or unlike requests; it updates only the likes text and liked state and
     * uses the same visibility rule as setupHeader.
     */
    public void refreshHeader(boolean isScheduled, String likes, boolean isLiked) {
        final View containerView = getView().findViewById(R.id.profile_display_container);
        final HeaderHolder headerHolder = new HeaderHolder(containerView);

        headerHolder.likes.setText(likes);
        mLiked = isLiked;
        ((ActionBarActivity) getActivity()).supportInvalidateOptionsMenu();

        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && headerHolder.likes.getVisibility() != View.INVISIBLE) {
            headerHolder.likes.setVisibility(View.VISIBLE);
        } else {
            headerHolder.likes.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Integer division drops the remainder; for example 1080 / 7 gives 154, leaving 2 px unused. A
     * tabNum of 0 would throw ArithmeticException, which setupProfileTabs avoids by calling this
     * only for a non-empty list.
     */
    public int getTabWidth(int tabNum) {
        final DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        return screenWidth / tabNum;
    }

    private int lastTopValueAssigned = 0;
    private int scrollOffset;
    public void setMinScrollHeight() {
        int lowestPoint = 0;
        final DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int screenHeight = displaymetrics.heightPixels;
        int scrollViewMin = screenHeight + scrollOffset;
        lowestPoint = (int) (scrollViewMin - (getResources().getDimension(R.dimen.profile_header_display_height) + getResources().getDimension(R.dimen.profile_tab_bar_height)));
    }

    /**
     * Looks up the two bottom bars and the title inside one inflated tab item, and paints the
     * selected bar with the accent colour from the active app preferences.
     */
    private static class TabBarHolder {
        public final RelativeLayout btmBarSel;
        public final RelativeLayout btmBarUn;
        public final TextView title;

        public TabBarHolder(View v) {
            btmBarSel = (RelativeLayout) v.findViewById(R.id.prof_tab_bar_s);
            btmBarSel.setBackgroundColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());
            btmBarUn = (RelativeLayout) v.findViewById(R.id.prof_tab_bar_u);
            title = (TextView) v.findViewById(R.id.prof_tab_title);
        }
    }

    /**
     * Finds the header views again each time it is built, so every setupHeader or refreshHeader
     * call does fresh findViewById lookups on the profile_display_container view passed in.
     */
    public static class HeaderHolder {
        public final ImageView image;
        public final TextView detailsA;
        public final TextView detailsB;
        public final TextView detailsC;
        public final TextView detailsD;
        public final TextView likes;
        public final ViewGroup ratingContainer;
        public final RatingHolder rating;
        public final TextView ratingLbl;

        public HeaderHolder(View v) {
            image       = (ImageView) v.findViewById(R.id.prof_hdr_image_bg);
            detailsA    = (TextView) v.findViewById(R.id.prof_hdr_details);
            detailsB    = (TextView) v.findViewById(R.id.prof_hdr_details_b);
            detailsC    = (TextView) v.findViewById(R.id.prof_hdr_details_c);
            detailsD    = (TextView) v.findViewById(R.id.prof_hdr_details_d);
            likes       = (TextView) v.findViewById(R.id.prof_hdr_likes_txt);
            ratingContainer = (ViewGroup) v.findViewById(R.id.prof_hdr_ratings_container);
            rating      = (RatingHolder) v.findViewById(R.id.prof_hdr_rating);
            ratingLbl   = (TextView) v.findViewById(R.id.prof_hdr_rating_lbl);
        }
    }
}
