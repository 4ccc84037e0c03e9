/*
 * Hosts a tabbed pager whose pages are news, an optional social feed, FAQ, forum, social web page,
 * retail store and newsletter, with the set of tabs and their order read from the active app
 * preferences. onCreate sets up the action bar, builds the adapter through createAdapter and then
 * selects the starting tab from the "selected_tab" extra. As pages change, trackPageView hands
 * tracking from one SocialSpinnerFragment page to the next and leaves other pages to the base
 * class. Callbacks from the FAQ and news fragments and the view click handlers open detail
 * screens, a share chooser, a Play search or a group creation screen.
 */
package com.bridania.master.social;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter.FragmentParams;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.AppPreferences.SocialTab;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.faq.FaqCategoriesFragment;
import com.bridania.master.social.faq.FaqDetailsActivity;
import com.bridania.master.social.news.NewsAdapter;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NewsLetterFragment;
import com.bridania.master.social.news.OfficialNewsFragment;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestStateDrawable;
import com.bridania.master.web.WebFragment;
import com.garravik.data.model.Article;
import com.garravik.data.wrapper.ArticleDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codechimp.apprater.AppRater;

/**
 * Activity that contains tabs for news, social feeds, FAQ and related web pages
 */
public class NewsAndSocialTabActivity extends PagerActivity implements FaqCategoriesFragment.Callback,
        OfficialNewsFragment.Callback {
    /**
     * Built once in onCreate; setDefaultTab and trackPageView both read it, so it must be set
     * before either of them runs.
     */
    protected SimpleFragmentPagerAdapter mAdapter;
    /**
     * The SocialSpinnerFragment page that was last told to start tracking, kept so its tracking
     * can be stopped when another such page is shown; null until the first one is shown.
     */
    private SocialSpinnerFragment mTrackedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        // With the logo option on, the title is hidden and the social logo is shown instead, but
        // only if the activity has an action bar; with the option off, the news title string is
        // used.
        if (PreferencesFactory.getActiveAppPreferences().getShouldShowSocialActionbarLogo()) {
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setLogo(R.drawable.social_nav_ic);
            }
        } else {
            setTitle(R.string.news_title);
        }

        // The adapter must exist before setDefaultTab, which looks up the starting tab's position
        // in it.
        mAdapter = createAdapter();
        setPagerAdapter(mAdapter);
        setDefaultTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume of this screen counts as one significant event for the app rating prompt,
        // weighted by the news-view weight from the global preferences.
        Log.d(AppRater.TAG, "Significant Event occured from class: " + this.getClass().getSimpleName());
        AppRater.incrementSignificantEventCount(this, PreferencesFactory.getGlobalPreferences()
                .getAppRatingViewNewsEventWeight());
    }

    /**
     * Selects the tab named by the "selected_tab" extra, or the news tab if there is none
     */
    protected void setDefaultTab() {
        // A tab name from the extras, such as "FAQ", is matched against the tags given to the
        // adapter in createAdapter, which are SocialTab enum names.
        String defaultTab = BundleChecker
                .getExtra("selected_tab", SocialTab.NEWS.name(), getIntent().getExtras());
        setSelectedNavigationIndex(mAdapter.getPosition(defaultTab));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int menuLength = menu.size();
        for (int i = 0; i < menuLength; i++) {
            MenuItem item = menu.getItem(i);

            // Every icon except the sponsor item's is tinted with the action bar text color; the
            // sponsor item is disabled instead.
            if (item.getItemId() != R.id.sponsor_menu_item) {

                Drawable d = item.getIcon();

                // Skipping icons that are already a FestStateDrawable stops repeated menu
                // preparation from wrapping the same icon again.
                if (d != null && !(d instanceof FestStateDrawable)) {
                    int color = ThemeManager.getActionBarTextColor(this);
                    FestStateDrawable fsd = new FestStateDrawable(new Drawable[]{d}, color, color, PorterDuff.Mode.SRC_ATOP);
                    item.setIcon(fsd);
                }
            } else {
                item.setEnabled(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void trackPageView(int position) {
        Fragment fragment = mAdapter.getItem(position);
        // Spinner pages track themselves: the previous one is stopped before the new one starts,
        // so through this method at most one spinner page tracks at a time, and selecting the same
        // page again stops and restarts it.
        if (fragment instanceof SocialSpinnerFragment) {
            if (mTrackedFragment != null) {
                mTrackedFragment.stopTracking();
            }

            mTrackedFragment = (SocialSpinnerFragment) fragment;
            mTrackedFragment.startTracking();
        } else {
            super.trackPageView(position);
        }
    }

    /**
     * Creates the adapter containing the enabled tabs, keyed and ordered by their configured sort order.
     *
     * @return  Social tab pager adapter
     */
    protected SimpleFragmentPagerAdapter createAdapter() {
        AppPreferences appPrefs = PreferencesFactory.getActiveAppPreferences();
        List<FragmentParams> items = new ArrayList<FragmentParams>();
        // Tabs are first keyed by their sort order; a second tab with the same order replaces the
        // first, since HashMap.put overwrites the value.
        HashMap<Integer, FragmentParams> pendingParams = new HashMap<Integer, FragmentParams>();

        // News
        pendingParams.put(getSortOrder(SocialTab.NEWS),
                new FragmentParams(LaunchManager.getNewsFragmentClass(this), getString(R.string.AP_SOCIAL_TITLE_NEWS),
                                   SocialTab.NEWS.name(), getSortOrder(SocialTab.NEWS)));

        // Social
        if (!appPrefs.isSocialDisabledInSocial()) {
            pendingParams.put(getSortOrder(SocialTab.SOCIAL),
                    new FragmentParams(SocialFragment.class, getString(R.string.AP_SOCIAL_TITLE_SOCIAL),
                                       SocialTab.SOCIAL.name(), getSortOrder(SocialTab.SOCIAL)));
        }

        // FAQ
        if (!appPrefs.isFaqDisabledInSocial()) {
            // The FAQ tab gets an empty argument bundle.
            Bundle args = new Bundle();
            pendingParams.put(getSortOrder(SocialTab.FAQ),
                    new FragmentParams(FaqCategoriesFragment.class, getString(R.string.AP_SOCIAL_TITLE_FAQ),
                            SocialTab.FAQ.name(), args,
                            getSortOrder(SocialTab.FAQ)));
        }

        // Forum
        String forumWebViewUrl = PreferencesFactory.getActiveAppPreferences().getForumWebViewUrl();

        // The forum tab appears only when a forum URL is configured, in a WebFragment with the
        // progress, wide view and initial zoom flags all off.
        if (!TextUtils.isEmpty(forumWebViewUrl)) {
            Bundle args = new Bundle();
            args.putString("webview_url", forumWebViewUrl);
            args.putBoolean("show_progress", false);
            args.putBoolean("use_wide_view", false);
            args.putBoolean("set_init_zoom", false);

            pendingParams.put(getSortOrder(SocialTab.FORUM),
                    new FragmentParams(WebFragment.class, getString(R.string.AP_SOCIAL_TITLE_FORUM),
                            SocialTab.FORUM.name(), args, getSortOrder(SocialTab.FORUM)));
        }

        // Social Webview
        String socialWebViewUrl = PreferencesFactory.getActiveAppPreferences().getSocialWebViewUrl();
        // The social web page tab appears only when its URL is set and gets only the URL as an
        // argument.
        if (!TextUtils.isEmpty(socialWebViewUrl)) {
            Bundle args = new Bundle();
            args.putString("webview_url", socialWebViewUrl);
            pendingParams.put(getSortOrder(SocialTab.WEBVIEW),
                              new FragmentParams(WebFragment.class, getString(R.string.social_webview_title),
                                                 SocialTab.WEBVIEW.name(), args, getSortOrder(SocialTab.WEBVIEW)));
        }

        // Retail Marketplace in News & Social
        String retailUrl = appPrefs.getRetailStoreUrl();
        // The store tab needs both a retail URL and the global store display mode set to
        // NEWS_SOCIAL; its title comes from preferences, not from a string resource.
        if (!TextUtils.isEmpty(retailUrl)
                && PreferencesFactory.getGlobalPreferences()
                        .getStoreDisplayMode() == GlobalPreferences.StoreDisplayMode.NEWS_SOCIAL) {
            Bundle args = new Bundle();
            args.putString("webview_url", retailUrl);
            pendingParams.put(getSortOrder(SocialTab.STORE),
                              new FragmentParams(WebFragment.class, appPrefs.getRetailStoreTitle(),
                                                 SocialTab.STORE.name(), args, getSortOrder(SocialTab.STORE)));
        }

        // Newsletter
        if (appPrefs.isNewsletterEnabled()) {
            pendingParams.put(getSortOrder(SocialTab.NEWSLETTER),
                    new FragmentParams(NewsLetterFragment.class, getResources().getString(R.string.newsletter_title),
                            SocialTab.NEWSLETTER.name(), getSortOrder(SocialTab.NEWSLETTER)));
        }

        // Keys are probed from 0 up to the map size minus one, so only tabs whose sort orders fall
        // in that range are kept, in ascending order. For example, News 0, Social 1 and FAQ 2 give
        // size 3 and the order News, Social, FAQ; with orders 0, 1 and 5 the tab at 5 is left out.
        for (int i = 0; i < pendingParams.size(); i++) {
            FragmentParams fragmentParams = pendingParams.get(i);

            if (fragmentParams != null) {
                items.add(fragmentParams);
            }
        }

        // hide the tab strip if there's only one tab
        if (items.size() == 1) {
            // Only a result of exactly one tab hides the inherited tab strip.
            mTabStrip.setVisibility(View.GONE);
        }

        return new SimpleFragmentPagerAdapter(this, items);

    }

    @Override
    public void showFaqQuestions(String title, long id) {
        // A tap on a FAQ category opens FaqDetailsActivity on screen 1 for that category's id and
        // title.
        showFaqScreen(title, id, 1);
    }

    private void showFaqScreen(String title, long id, int screen) {
        Intent intent = new Intent(this, FaqDetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("screen", screen);
        startActivity(intent);
    }

    /**
     * Read from the active app preferences on each call, so every tab's position comes from there.
     */
    private int getSortOrder(SocialTab socialTab) {
        return PreferencesFactory.getActiveAppPreferences().getSocialTabSort(socialTab);
    }

    public void onClickTuneIn(View v) {
        Utils.searchAppOnPlay(this, "TuneIn Radio");
    }

    public void onClickShare(View v) {
        // The tapped view must carry the Article under the NewsAdapter.NEWS_ITEM tag key.
        Article news = (Article) v.getTag(NewsAdapter.NEWS_ITEM);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        // The subject is left empty, and the article body is turned from HTML into styled text
        // before it is sent.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(news.getBody()));

        NewsAndSocialTabActivity.this.startActivity(
                Intent.createChooser(emailIntent, NewsAndSocialTabActivity.this.getString(R.string.share_email)));
    }

    public void onCreateGroupClick(View view) {
        Class<?> cls = ClassFinder.findClass(this, ClassFinder.Findable.CreateGroupActivity);
        // Nothing happens when no create-group activity class can be found.
        if (cls != null) {
            Intent intent = new Intent(this, cls);
            startActivity(intent);
        }
    }

    @Override
    public void onClickNewsItem(long newsId) {
        // The article is loaded again from ArticleDao by its id, and its title, body and publish
        // date are passed as extras.
        Article article = new ArticleDao().getItem(newsId);

        Intent intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("title", article.getTitle());
        intent.putExtra("message", article.getBody());
        intent.putExtra("date", article.getPublishedAt());
        intent.putExtra("is_push", false);
        startActivity(intent);
    }
}
