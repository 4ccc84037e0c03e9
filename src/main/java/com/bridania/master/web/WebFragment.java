/*
 * Builds its view in code: a full-size WebView with a hidden spinner centred over it.
 * onViewCreated then applies the arguments to the WebView's settings. It installs a client that
 * shows the spinner when a page starts, if enabled, and hides it when a page finishes. Finally it
 * restores the saved history or loads the url. onSaveInstanceState and goBack work on the same
 * WebView, which onCreateView must have created first.
 */
package com.bridania.master.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.BundleChecker;

/**
 * Shows one web page. Arguments: "webview_url" (the page), and the optional switches
 * "show_progress" (a spinner while a page loads), "use_wide_view" (lay the page out for a desktop
 * width and fit it to the screen) and "set_init_zoom" (start zoomed out to the whole page), each
 * true when absent. Links open inside the same view.
 */
public class WebFragment extends BaseFragment {

    public static final String ARG_URL = "webview_url";
    public static final String ARG_TITLE = "title_string";
    public static final String ARG_SHOW_PROGRESS = "show_progress";
    public static final String ARG_USE_WIDE_VIEW = "use_wide_view";
    public static final String ARG_SET_INIT_ZOOM = "set_init_zoom";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    /**
     * Sets only the title, url and wide-view switch, so show_progress and set_init_zoom take their
     * defaults.
     */
    public static WebFragment newInstance(String title, String url, boolean useWideView) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_USE_WIDE_VIEW, useWideView);

        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());

        mWebView = new WebView(inflater.getContext());
        // Added before the spinner because a FrameLayout draws later children on top.
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mProgressBar = new ProgressBar(inflater.getContext());
        mProgressBar.setVisibility(View.GONE);
        root.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Final because the anonymous client below reads it each time a page starts.
        final boolean showProgress = BundleChecker.getExtra(ARG_SHOW_PROGRESS, true, args);
        boolean useWideView = BundleChecker.getExtra(ARG_USE_WIDE_VIEW, true, args);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(useWideView);
        settings.setLoadWithOverviewMode(useWideView);
        if (BundleChecker.getExtra(ARG_SET_INIT_ZOOM, true, args)) {
            // The scale is in percent, so 1 asks for the smallest zoom the view allows and the
            // page starts zoomed out; 0 would keep the default.
            mWebView.setInitialScale(1);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (showProgress) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden even when showProgress is false; the spinner was then never shown, so
                // this changes nothing.
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // Restored state brings back the history and current page, so the url is not loaded a
        // second time; with no url the view stays blank.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            String url = BundleChecker.getExtra(ARG_URL, (String) null, args);
            if (url != null) {
                mWebView.loadUrl(url);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView may not exist yet when state is saved, for example if onCreateView never
        // ran.
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    /**
     * Goes one page back in the view's history. Returns false when there is no page to go back to.
     */
    public boolean goBack() {
        // Also false before onCreateView, so the activity then handles back itself.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
