/*
 * Hosts one WebFragment under a fixed tag. onCreate disables the drawer, shows the up arrow,
 * applies the title and, on first creation only, hands the url to a new fragment. onBackPressed
 * uses the fragment's page history first.
 */
package com.bridania.master.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Shows a web page in a {@link WebFragment}. The page comes from the "webview_url" extra (or the
 * older "Url"), and the optional "title_string" extra becomes the screen title. Back steps back
 * through the pages before leaving.
 */
public class WebActivity extends BaseActivity {

    /**
     * Shared by onCreate and onBackPressed, which finds the fragment by it; changing it in only
     * one place breaks back navigation.
     */
    private static final String TAG_WEB_FRAGMENT = "web_fragment";

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebFragment.ARG_URL, url);
        intent.putExtra(WebFragment.ARG_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String title = getIntent().getStringExtra(WebFragment.ARG_TITLE);
        if (title != null) {
            setTitle(title);
        }

        // After recreation the fragment manager restores the earlier fragment with its saved page,
        // so adding a new one here would stack a second copy.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra(WebFragment.ARG_URL);
            if (url == null) {
                url = getIntent().getStringExtra("Url");
            }

            // Only the url is passed, so the fragment uses its defaults for every other switch.
            Bundle args = new Bundle();
            args.putString(WebFragment.ARG_URL, url);
            WebFragment fragment = new WebFragment();
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, TAG_WEB_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        WebFragment fragment = (WebFragment) getSupportFragmentManager().findFragmentByTag(TAG_WEB_FRAGMENT);
        // Back leaves the activity only when the fragment is missing or has no earlier page.
        if (fragment == null || !fragment.goBack()) {
            super.onBackPressed();
        }
    }
}
