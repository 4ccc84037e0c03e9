package com.bridania.master.social.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base for a social network feed. It shows one of three states: a landing page asking the user
 * to connect the account, the feed as a list (filled by the subclass, refreshed by a swipe), or
 * the network's own web page when the user has not connected.
 */
public abstract class SocialFeedFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    public enum ViewState {
        LANDING,
        LISTVIEW,
        WEBVIEW
    }

    private ViewState mViewState = ViewState.LANDING;
    /** What the views show, or null before anything is shown. */
    private ViewState mShown;

    private SwipeRefreshLayout mPtrLayout;
    private View mProgress;
    private WebView mWebView;
    private View mLanding;

    /**
     * Fills listView with the feed. refresh is true when the user asked for fresh data; the
     * subclass stops swipeRefreshLayout and calls setProgressShowing(false) when done.
     */
    protected abstract void setListAdapter(ListView listView, boolean refresh, SwipeRefreshLayout swipeRefreshLayout);

    /**
     * Layout shown above the connect text on the landing page.
     */
    protected abstract int getConnectLayoutResId();

    protected abstract CharSequence getConnectText();

    /**
     * Loads the network's page for users who did not connect.
     */
    protected abstract void loadWebViewUrl(WebView webView);

    protected abstract void onClickConnect();

    /**
     * The landing page was dismissed without connecting; the web page is shown instead.
     */
    protected void onCancelClicked() {
        setViewState(ViewState.WEBVIEW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_feed_fragment, container, false);
        inflater.inflate(getConnectLayoutResId(), (ViewGroup) view.findViewById(R.id.social_feed_connect_container), true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPtrLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptrLayout);
        mProgress = view.findViewById(android.R.id.progress);
        mWebView = (WebView) view.findViewById(R.id.social_feed_webview);
        mLanding = view.findViewById(R.id.social_feed_landing);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the tab instead of leaving the app.
        mWebView.setWebViewClient(new WebViewClient());

        mPtrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setListAdapter(getListView(), true, mPtrLayout);
            }
        });

        view.findViewById(R.id.social_feed_connect_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickConnect();
            }
        });
        view.findViewById(R.id.social_feed_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
    }

    @Override
    public void onDestroyView() {
        mPtrLayout = null;
        mProgress = null;
        mWebView = null;
        mLanding = null;
        mShown = null;
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        onItemClick(l, v, position, id);
    }

    /**
     * Called for taps on feed rows. Does nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public ViewState getViewState() {
        return mViewState;
    }

    /**
     * Stores the state and shows what getViewState() answers, so a subclass can override the
     * choice. Entering the list or web state loads its content.
     */
    public void setViewState(ViewState viewState) {
        mViewState = viewState;
        if (mLanding == null) {
            return;
        }

        ViewState shown = getViewState();
        ViewState before = mShown;
        mShown = shown;
        mLanding.setVisibility(shown == ViewState.LANDING ? View.VISIBLE : View.GONE);
        mPtrLayout.setVisibility(shown == ViewState.LISTVIEW ? View.VISIBLE : View.GONE);
        mWebView.setVisibility(shown == ViewState.WEBVIEW ? View.VISIBLE : View.GONE);

        switch (shown) {
            case LANDING:
                setProgressShowing(false);
                ((TextView) getView().findViewById(R.id.social_feed_connect_text)).setText(getConnectText());
                break;
            case LISTVIEW:
                // A failed load asks for the web view; a subclass that keeps the list instead
                // leaves it as it is rather than loading it again and again.
                if (viewState == ViewState.WEBVIEW && before == ViewState.LISTVIEW) {
                    setProgressShowing(false);
                    break;
                }
                setListAdapter(getListView(), false, mPtrLayout);
                // A feed filled at once needs no indicator; a loading one hides it when done.
                setProgressShowing(getListView().getAdapter() == null);
                break;
            case WEBVIEW:
                setProgressShowing(false);
                loadWebViewUrl(mWebView);
                break;
        }
    }

    /**
     * Shows or hides the loading indicator; ignored once the view is gone.
     */
    public void setProgressShowing(boolean showing) {
        if (mProgress != null) {
            mProgress.setVisibility(showing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads an HTML template from res/raw and fills its placeholders %1$s, %2$s, ... with args in
     * order. Other "%" signs in the template are left alone.
     */
    protected String readTimelineHtml(int rawResId, String... args) throws IOException {
        InputStream in = getResources().openRawResource(rawResId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            String html = out.toString("UTF-8");
            for (int i = 0; i < args.length; i++) {
                html = html.replace("%" + (i + 1) + "$s", args[i] != null ? args[i] : "");
            }
            return html;
        } finally {
            in.close();
        }
    }
}
