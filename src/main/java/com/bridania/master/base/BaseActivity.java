package com.bridania.master.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.data.DataLoader;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.ActivityLaunchHelper;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.CustomTypefaceSpan;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestStateDrawable;
import com.bridania.master.web.WebActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.codechimp.apprater.AppRater;
import org.json.JSONObject;

/**
 * <p>
 * This class sets up much of the basic stuff for all of the activities.
 * </p>
 */
public abstract class BaseActivity extends AnalyticActivity {

    /**
     * Log tag; the simple class name is resolved on this base class, so it stays the same in every
     * subclass.
     */
    private static final String TAG = BaseActivity.class.getSimpleName();

    private UiLifecycleHelper mLifecycleHelper;
    /**
     * Listeners that receive every Facebook session change. Callbacks are held until removed, and
     * each is added at most once.
     */
    private List<FacebookStatusCallback> mStatusCallbacks = new ArrayList<FacebookStatusCallback>();
    private DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;

    /**
     * Forwards the Facebook SDK's session callback to onSessionStateChanged, which subclasses can
     * override.
     */
    private Session.StatusCallback mCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChanged(session, state, exception);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before any lifecycle method below forwards to it, so it is created
        // first in onCreate.
        mLifecycleHelper = new UiLifecycleHelper(this, mCallback);
        // initialize() creates mDrawerLayout and mDrawerToggle. The drawer lock below and every
        // setContentView override depend on them, so this call must come before both.
        initialize();

        if (PreferencesFactory.getGlobalPreferences().getMenuMode()
                != GlobalPreferences.MenuMode.SLIDEIN) {
            // Outside SLIDEIN menu mode, both drawers are locked closed and the left drawer
            // indicator is hidden.
            setDrawerAllEnabled(false);
        }

        ActionBar actionBar = getSupportActionBar();

        int actionBarColor = ThemeManager.getActionBarColor(this);
        if (actionBar != null) {
            ColorDrawable cd = new ColorDrawable(actionBarColor);
            actionBar.setBackgroundDrawable(cd);
            actionBar.setDisplayUseLogoEnabled(
                    PreferencesFactory.getGlobalPreferences().hasActionBarLogoEnabled());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, so older versions keep the default status
            // bar.
            getWindow().setStatusBarColor(getStatusBarColor(this));
        }

        // Sends the title from the activity label through the setTitle override, so it gets the
        // caps and typeface styling.
        setTitle(getTitle());

        GCMUtils.checkAndRegisterGCMIfNeeded(this);

        if (PreferencesFactory.getGlobalPreferences().isAppRatingEnabled()) {
            AppRater.showRateAlertDialogIfNeeded(this);
        }
    }

    /**
     * Builds a darker shade of the action bar color for the status bar. Hue and saturation are
     * kept and brightness drops by 0.25. For example, V 0.80 becomes 0.55, and V 0.20 is clamped
     * to 0, which gives black.
     */
    public static int getStatusBarColor(Context context) {
        int actionBarColor = ThemeManager.getActionBarColor(context);
        float[] hsvVals = new float[3];
        Color.colorToHSV(actionBarColor, hsvVals);
        float newValue = hsvVals[2] - 0.25f;
        // Written as !(x > 0) so that zero, negative values and NaN all clamp to 0.
        if (!(newValue > 0)) {
            newValue = 0;
        }
        hsvVals[2] = newValue;
        return Color.HSVToColor(hsvVals);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.actionbar_arrow_color), PorterDuff.Mode.SRC_ATOP);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        // This runs after state restore, so the drawer indicator matches whether the drawer was
        // left open.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLifecycleHelper.onResume();
        Utils.handleNotification(getIntent(), this);
        Utils.handleSpecialLaunch(getIntent(), this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLifecycleHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLifecycleHelper.onStop();
        closeMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLifecycleHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int menuLength = menu.size();
        for(int i=0; i < menuLength; i++) {
            MenuItem item = menu.getItem(i);
            if(item.getItemId() != R.id.sponsor_menu_item) {
                Drawable d = item.getIcon();
                // Icons that are already wrapped are skipped, so repeated menu preparation does
                // not nest one wrapper inside another.
                if(d != null && !(d instanceof FestStateDrawable)) {
                    //Wraps the icon in a FestStateDrawable.
                    int color = ThemeManager.getActionBarTextColor(this);
                    FestStateDrawable fsd = new FestStateDrawable(new Drawable[] {d}, color, color, PorterDuff.Mode.SRC_ATOP);
                    item.setIcon(fsd);
                }
            } else { // sponsor item, shouldn't be tappable
                // The sponsor item keeps its own icon colors and is disabled, so it is shown but
                // does nothing when tapped.
                item.setEnabled(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets up the drawer layout and toggle, then populates the festival views.
     */
    private void initialize() {

        // Calls super directly because this class's setContentView overrides put content inside
        // this layout's content_frame.
        super.setContentView(R.layout.base_activity2);
        Log.d("BaseActivity SlideMenu", "BaseActivity setContentView has been called");
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

        //Shows the menu button to the left of the action bar icon.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                //Hide the keyboard in case the menu is opened while typing.
                hideKeyboard();

                // Which drawer moved is read from its layout gravity. Any gravity other than LEFT
                // or RIGHT is not reported.
                DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
                if(params.gravity == Gravity.LEFT) {
                    BaseActivity.this.onDrawerOpened(Direction.LEFT);
                } else if(params.gravity == Gravity.RIGHT) {
                    BaseActivity.this.onDrawerOpened(Direction.RIGHT);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
                if(params.gravity == Gravity.LEFT) {
                    BaseActivity.this.onDrawerClosed(Direction.LEFT);
                } else if(params.gravity == Gravity.RIGHT) {
                    BaseActivity.this.onDrawerClosed(Direction.RIGHT);
                }
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        populateFestivalViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(formatTitleText(getString(titleId)));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(formatTitleText(title));
    }

    /**
     * Returns null for null input. Otherwise the text may be upper-cased in the default locale and
     * may be wrapped in a span with the style's custom typeface.
     */
    private CharSequence formatTitleText(CharSequence title) {
        if (title == null) {
            return null;
        }

        //Applies the allCaps and typeface attributes of the action bar title style to the text itself.
        Context context = this;
        int[] attrs = {
                R.attr.allCaps,
                R.attr.typeface
        };
        TypedArray a = context.obtainStyledAttributes(R.style.actionBarTitleTextStyle, attrs);
        // The indices 0 and 1 follow the order of attrs above. The typeface defaults to -1 when
        // the style does not set it.
        boolean allCaps = a.getBoolean(0, false);
        int typefaceValue = a.getInt(1, -1);
        a.recycle();

        if (allCaps) {
            // Upper-casing happens before the LG check, so those devices still get caps without
            // the custom font.
            title = title.toString().toUpperCase(Locale.getDefault());
        }

        if (isLGDevice() && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            //No custom font on LG devices running API 16.
            return title;
        }

        CustomTypeface typeface = CustomTypeface.getTypeface(typefaceValue);
        // When no typeface is found, the text stays plain and only the caps rule applies.
        if (typeface != null) {
            SpannableString s = new SpannableString(title);
            s.setSpan(new CustomTypefaceSpan(this, typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        }

        return title;
    }

    /**
     * Used to skip the custom title font on LG devices.
     *
     * @return true if this device is made by LG, false otherwise
     */
    private boolean isLGDevice() {
        String model = Build.MODEL;
        // Matches any model name starting with "LG", plus that one exact model string.
        return model.startsWith("LG") || "VS870 4G".equals(model);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclass content replaces whatever is in content_frame, so the drawers in the base
        // layout survive. This needs onCreate to have run first.
        FrameLayout contentFrame = (FrameLayout) mDrawerLayout.findViewById(R.id.content_frame);
        contentFrame.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentFrame);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout contentFrame = (FrameLayout) mDrawerLayout.findViewById(R.id.content_frame);
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        FrameLayout contentFrame = (FrameLayout) mDrawerLayout.findViewById(R.id.content_frame);
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home tap first when the indicator is enabled. Otherwise
        // home acts as Up and finishes this activity.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listener that is fired when a drawer is opened.
     *
     * @param direction the direction the drawer is opening from
     */
    public void onDrawerOpened(Direction direction) {
        // Only opening the left drawer is tracked as a slide menu screen view.
        if(direction == Direction.LEFT) {
            //Analytics: track engagement with the slide menu.
            AnalyticsManagerVersion4.trackScreenView(this, getResources().getString(R.string.analytics_screen_slide_menu));
        }
    }

    /**
     * Listener that is fired when a drawer is closed.
     *
     * @param direction the direction the drawer is closing from
     */
    public void onDrawerClosed(Direction direction) {
    }

    /**
     * Open the drawer.
     *
     * @param direction the direction to open the drawer from
     */
    public void openDrawer(Direction direction) {
        // Direction maps directly to its Gravity constant, which DrawerLayout uses to find the
        // drawer.
        mDrawerLayout.openDrawer(direction.getGravity());
    }

    /**
     * Close the drawer.
     *
     * @param direction the direction to close the drawer from
     */
    public void closeDrawer(Direction direction) {
        mDrawerLayout.closeDrawer(direction.getGravity());
    }

    /**
     * Open or close the drawer in the given direction, depending on whether it is open.
     *
     * @param direction the drawer to toggle
     * @return true if the drawer is opened, false if it is closed
     */
    public boolean toggleDrawer(Direction direction) {
        if (isDrawerOpen(direction)) {
            closeDrawer(direction);
            return false;
        } else {
            openDrawer(direction);
            return true;
        }
    }

    /**
     * Close all the drawers.
     */
    protected void closeMenu() {
        // Closes both drawers. onStop calls this so a returning user sees the content, not an open
        // menu.
        mDrawerLayout.closeDrawers();
    }

    /**
     * Check if the given drawer is open.
     * @param direction which drawer to check
     * @return true if the given drawer is open, false if not
     */
    public boolean isDrawerOpen(Direction direction) {
        return mDrawerLayout.isDrawerOpen(direction.getGravity());
    }

    /**
     * Callback when the facebook session state changes
     */
    protected void onSessionStateChanged(final Session session, final SessionState state, final Exception exception) {
        // Each registered callback is notified. While the session is open, a Graph "me" request is
        // sent each time through the loop, so no request is made when no callbacks are registered.
        for (FacebookStatusCallback callback : mStatusCallbacks) {
            callback.onSessionStateChanged(session, state, exception);

            if (session != null && session.isOpened()) {
                Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        // The reply is ignored if the session is no longer the active one by the
                        // time it arrives.
                        if (session == Session.getActiveSession()) {
                            if (user != null) {
                                String userId = user.getId();
                                String accessToken = session.getAccessToken();
                                String firstName = user.getFirstName();
                                String lastName = user.getLastName();
                                try {
                                    JSONObject facebookUserInfo = new JSONObject();
                                    facebookUserInfo.put("user_id", userId);
                                    facebookUserInfo.put("token", accessToken);
                                    JSONObject accountsDataObject = new JSONObject();
                                    accountsDataObject.put("facebook", facebookUserInfo);
                                    JSONObject userInfoObject = new JSONObject();
                                    userInfoObject.put("accounts", accountsDataObject);
                                    userInfoObject.put("first_name", firstName);
                                    userInfoObject.put("last_name", lastName);
                                    JSONObject userObject = new JSONObject();
                                    // Posted shape:
                                    // {"user":{"accounts":{"facebook":{"user_id","token"}},"first_name","last_name"}}.
                                    userObject.put("user", userInfoObject);
                                    Log.d(TAG, "Posting user info json");
                                    DataLoader.postUserInfo(getApplicationContext(), userObject);
                                } catch (Exception e) {
                                    // JSON or post failures are only printed, and the state change
                                    // itself is not affected.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                Request.executeBatchAsync(request);
            }
        }
    }

    /**
     * Clears the menu's city and date labels. A resource id field missing at runtime is caught,
     * and absent views are skipped.
     */
    public void populateFestivalViews() {
        String name = "";
        String details = "";

        TextView locationTextView = null;
        try {
            locationTextView = (TextView) findViewById(R.id.main_menu_city_name_txt);
        } catch (NoSuchFieldError e) {
        }
        if (locationTextView != null) {
            locationTextView.setText(name);
        }

        TextView dateTextView = null;
        try {
            dateTextView = (TextView) findViewById(R.id.main_menu_date);
        } catch (NoSuchFieldError e) {
        }
        if (dateTextView != null) {
            dateTextView.setText(details);
        }

    }

    private void loadActivity(Intent intent) {
        // Calls super directly so the override below is not entered again.
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        // Tags the intent with the launching activity's simple class name under this exact key.
        // Any reader must use the same string.
        intent.putExtra("StartingActivityTag-RandomGibberish-764572", this.getClass().getSimpleName());
        loadActivity(intent);
        overridePendingTransition(R.anim.activity_start, R.anim.activity_end);
    }

    private void startActivity(Intent intent, boolean hasAnimation) {
        if (hasAnimation) {
            intent.putExtra("StartingActivityTag-RandomGibberish-764572", this.getClass().getSimpleName());
            loadActivity(intent);
            overridePendingTransition(R.anim.menu_activity_start, R.anim.menu_activity_end);
        } else {
            // Without the menu animation, this falls through to the public override, which adds
            // the same extra and uses the default transition.
            startActivity(intent);
        }
    }

    /**
     * Change whether or not the drawers can be opened.
     *
     * @param enabled whether to enable or disable ALL the drawers.
     */
    public void setDrawerAllEnabled(boolean enabled) {
        // Passing false for excludeToggleCheck means the left drawer indicator is also shown or
        // hidden.
        setDrawerEnabled(enabled, false, Direction.LEFT);
        setDrawerEnabled(enabled, false, Direction.RIGHT);
    }

    /**
     * Change whether or not the given drawer can be opened.
     *
     * @param enabled             whether to enable or disable the drawer
     * @param excludeToggleCheck  if false, will also enable or disable the indicator for the left
     *                            drawer. This does nothing for the right drawer.
     * @param direction           the drawer to change
     *
     */
    public void setDrawerEnabled(boolean enabled, boolean excludeToggleCheck, Direction direction) {
        if (enabled) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, direction.getGravity());
            // Only the left drawer has a toggle indicator. For RIGHT, only the lock mode changes.
            if(direction.getGravity() == Gravity.LEFT && !excludeToggleCheck) {
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, direction.getGravity());
            if (direction.getGravity() == Gravity.LEFT && !excludeToggleCheck) {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        }
    }

    /**
     * Inflate the given layout as the right drawer, replacing its view stub.
     * Throws if the right drawer has already been set.
     *
     * @param layoutRes the layout resource to use
     * @param params the dimensions of the drawer, or null for a 300dp wide drawer
     * @return the inflated root of {@param layoutRes}
     */
    public View setDrawerRight(int layoutRes, DrawerLayout.LayoutParams params) {
        ViewStub stub = (ViewStub) findViewById(R.id.drawer_right_stub);
        // inflate() replaces the stub in the hierarchy, so a second call finds no stub and throws.
        if (stub == null) {
            throw new IllegalStateException("The right drawer view has already been set.");
        }

        if (params == null) {
            // The default width is 300dp converted to pixels, for example 600px at density 2.0,
            // with full height.
            params = new DrawerLayout.LayoutParams(
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            300,
                            getResources().getDisplayMetrics()
                    ),
                    DrawerLayout.LayoutParams.MATCH_PARENT
            );
        }
        // The gravity is always forced to RIGHT, and the params object passed in is changed in
        // place.
        params.gravity = Gravity.RIGHT; //right

        stub.setLayoutResource(layoutRes);
        stub.setLayoutParams(params);
        return stub.inflate();
    }

    public void onClickTickets(View v) {
        final Intent intent = WebActivity.createIntent(this, PreferencesFactory.getActiveAppPreferences().getTicketUrl(), getString(R.string.tickets_title));
        startActivity(intent);

        //Analytics: track engagement with the slide menu.
        AnalyticsManagerVersion4.trackScreenView(this, getResources().getString(R.string.analytics_screen_slide_menu));
    }

    public void onClickRadio(View button) {
        ActivityLaunchHelper.launchRadio(this);
    }

    public void onClickClassMenu(View v) {
        onClickClass(v, true);
    }

    public void onClickClass(View v) {
        onClickClass(v, false);
    }

    /**
     * Using a class reference in the view's tag, launch the activity of that class.
     * Or if a URL is referenced, start a web view activity with that URL.
     * <p/>
     * The tag is either a class path, an extra followed by a class path, or a title followed by a url.
     *
     * @param v             the View that was given as parameter in the XML layout
     * @param hasAnimation  true if it should animate
     */
    private void onClickClass(View v, boolean hasAnimation) {
        String tag = (String) v.getTag();
        Context context = v.getContext();
        Intent intent = new Intent();

        // When the tag starts with "com." the index is 0. No extra is split off, and the whole tag
        // is used as the class path.
        int packageIndex = tag.indexOf("com.");

        if (tag != null && !"".equalsIgnoreCase(tag) && tag.contains("com.") && packageIndex > 0) {
            // For a tag like "Lineupcom.x.Y", the extra is "Lineup" and the class path is
            // "com.x.Y".
            String extra = tag.substring(0, packageIndex);
            tag = tag.substring(packageIndex);

            Log.d(TAG, String.format("Passing a default extra: %s", extra));
            intent.putExtra("default_extra", extra);
        } else if (tag != null && !"".equalsIgnoreCase(tag) && (tag.contains("http://") || tag.contains("https://"))) {
            // Everything before the first "http" becomes the title and the rest becomes the URL.
            // Both must be non-empty.
            int startIndex = tag.indexOf("http");
            // The tag is swapped for the WebActivity class name so that the lookup below opens the
            // web view.
            tag = WebActivity.class.getName();
            String title = v.getTag().toString().substring(0, startIndex);
            String url = v.getTag().toString().substring(startIndex);
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("onClickWeb view must have the tag defined correctly as 'titleurl'");
            }

            intent.putExtra("title_string", title);
            intent.putExtra("webview_url", url);
        }

        Class<?> intentClass = ClassFinder.findClass(context, tag);
        if (intentClass == null) {
            throw new IllegalArgumentException("onClickClass view must have the tag defined correctly with a class path");
        } else if (intentClass.isAssignableFrom(context.getClass()) && !intent.hasExtra("webview_url")) {
            closeMenu();
        } else {
            intent.setClass(context, intentClass);
            startActivity(intent, hasAnimation);
        }
    }

    /**
     * Simple onclick handler for starting a web view with a url. This requires the tag of the view
     * to be in format "TitleOfYourLinkHTTPUrl"
     *
     * @param v The View that was given as parameter in the XML layout
     */
    public void onClickWeb(View v) {
        onClickClass(v);
    }

    public void onClickNothingHereYet(View v) {
        Intent intent = new Intent(this, NothingHereYetActivity.class);
        startActivity(intent);
    }

    public void addFacebookStatusCallback(FacebookStatusCallback callback) {
        // Duplicate registrations are ignored, so each callback is notified once per state change.
        if (!mStatusCallbacks.contains(callback)) {
            mStatusCallbacks.add(callback);
        }
    }

    public void removeFacebookStatusCallback(FacebookStatusCallback callback) {
        mStatusCallbacks.remove(callback);
    }

    /**
     * Hides the keyboard if there is a current view.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard open if the user forced it open explicitly.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back transition is applied after super, so it replaces the default exit animation.
        overridePendingTransition(R.anim.back_activity_start, R.anim.back_activity_end);
    }

    /**
     * Allows sub activities to override in order to listen to session state changed
     * <p/>
     * Sub activities must call {@link BaseActivity#addFacebookStatusCallback(FacebookStatusCallback)}
     * in order for this to be called
     *
     */
    public interface FacebookStatusCallback {
        public void onSessionStateChanged(Session session, SessionState state, Exception exception);
    }

    /**
     * Names a drawer side. Each value carries the Gravity constant that DrawerLayout uses.
     */
    public enum Direction {
        /**
         * Equal to {@link Gravity#LEFT}
         */
        LEFT(Gravity.LEFT),
        /**
         * Equal to {@link Gravity#RIGHT}
         */
        RIGHT(Gravity.RIGHT);

        private int mGravity;

        Direction(int gravity) {
            mGravity = gravity;
        }

        public int getGravity() {
            return mGravity;
        }
    }
}
