/*
 * Shows one news item as a generated HTML page in a WebView, from either the push extras built by
 * createIntent or extras supplied by other callers. onCreate reads the extras, decrements the
 * unread count for a new push, and calls setupNews. setupNews writes inline CSS, a date header, an
 * optional title and the body, then turns URLs, emails, phone numbers and map addresses into
 * anchor tags before loading the page. Back navigation opens the splash launch intent when
 * push_launched_app is false.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.Arrays;
import java.util.Comparator;

public class NewsDetailActivity extends BaseActivity {
    public static final String TAG = NewsDetailActivity.class.getSimpleName();

    private WebView mWebView;
    private long mRequestedId;
    private LinearLayout parentLay;
    /**
     * Defaults to true so intents without push_launched_app keep the normal back behaviour.
     */
    private boolean mUserLaunchedApp = true;
    int parentWidth;

    /**
     * Builds the push variant with is_push true and showTitle false; no title extra is set, so the
     * page gets no title block.
     */
    public static Intent createIntent(final Context context, int notificationId, final String createdDateSec,
            final String message, final String richContent, final boolean userLaunchedApp) {
        Intent intent = new Intent(context, NewsDetailActivity.class);

        intent.putExtra("push_notification_id", notificationId);
        intent.putExtra("date", createdDateSec);
        intent.putExtra("message", message);
        intent.putExtra("rich_content", richContent);
        intent.putExtra("push_launched_app", userLaunchedApp);
        intent.putExtra("showTitle", false);
        intent.putExtra("is_push", true);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_activity);
        setDrawerAllEnabled(false);

        // Locate the WebView in news_detail_activity.xml
        mWebView = (WebView) findViewById(R.id.news_detail_webview);
        parentLay = (LinearLayout) findViewById(R.id.news_parent_layout);
        parentWidth = parentLay.getWidth();

        // Retrieve data from the intent extras
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        String title = b.getString("title");
        String text = b.getString("message");
        String richContent = b.getString("rich_content");
        String createdDateSec = b.getString("date");
        boolean launchedFromPush = b.getBoolean("is_push", false);
        mUserLaunchedApp = b.getBoolean("push_launched_app", true);
        // Only on first creation, so recreating the activity after rotation does not decrement the
        // unread count again; the intent must also be a push and carry a notification id.
        if (savedInstanceState == null && launchedFromPush && b.containsKey("push_notification_id")) {
            PreferencesFactory.getNotificationPrefs().decrementUnreadCount();
        }

        mRequestedId = b.getLong("OpenNewsItemById", -1L);
        boolean showTitle = b.getBoolean("showTitle", true);
        long createdDate = Utils.getTimeInMillis(createdDateSec);

        // SINGLE_COLUMN makes the WebView reflow the content to the screen width.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setJavaScriptEnabled(true);

        setupNews(createdDate, title, text, richContent, launchedFromPush, showTitle);
    }

    private void setupNews(final long createdDate, final String title, final String text, final String richContent,
            final boolean launchedFromPush, final boolean showTitle) {
        // Page order: XML declaration, style block, header div holding the date and optional
        // title, then the content div.
        StringBuilder htmlData = new StringBuilder();
        htmlData.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        htmlData.append("<style>\n");
        htmlData.append("body {\nmargin: 0 20px;\nbackground: url(blank) repeat-y;\n}\n\n" + ".news_title {\n"
                + "color: #333;\nfont-family: serif, times, " + " georgia;\nfont-weight: bold;\n"
                + "font-size:1.7em;\nwidth:10em;\npadding:.3em 0;\n" + "border-top: 1px solid #d3d3d3;\n"
                + "line-height: 1.2em;\n}\n");
        htmlData.append(
                ".newstitle_cont {\nmargin:.8em 0 .3em 0;\noverflow:visible;\nposition:relative;\n}\n.date {\n"
                        + "color:#333;\nfont-size:.6em;\ntext-transform:uppercase;\nfont-family:arial,"
                        + "helvetica;\nmargin:0;\npadding: 8px 0 10px 0;\n" + "z-index:100;\ndisplay: inline-block;\n}\n"

        );


        htmlData.append(".time {\n" + "color:#333;\nfont-size:.6em;\ntext-transform:uppercase;\nfont-family:arial,"
                + "helvetica;\nmargin:0;\npadding: 8px 0 10px 0;\n"
                + "z-index:100;\ndisplay: inline-block;\nfloat: right;\n}\n");

        htmlData.append(".category {\n" + "color:#333;\nfont-size:.9em;\nfont-family:arial,"
                + "helvetica;\nmargin:0;\npadding: 0 0 5px 0;\n"
                + "z-index:100;\nfont-style: italic;\nfont-weight: bold;\ndisplay: inline-block;\n}\n");

        htmlData.append(".news_content {\n" + "color: #888;\nfont-size:1.2em;\nmargin: .5em 0;\n"
                + "padding:0 0 .7em;\n}\n</style>\n\n<div class='newstitle_cont'>\n<span class='postmeta'>");
        // The date is written as day of week followed by month and day, both formatted by Utils
        // from the millisecond value.
        htmlData.append(Utils.getDayOfWeek(createdDate)).append(" ").append(Utils.getMonthDay(createdDate));
        htmlData.append("</span>\n");
        Log.d(TAG, String.format("News Detail title = %s", title));
        if (showTitle) {
            htmlData.append("<div class='news_title'>");
            htmlData.append(Utils.escapeHtmlContent(title));
            htmlData.append("</div>");
        }
        // These tags close the header opened above and open the body.
        htmlData.append("</div>\n<div class='news_content'>");
        // Rich content is used when present and non-empty; otherwise the plain message is shown.
        String displayText = richContent;
        if (displayText == null || displayText.isEmpty()) {
            displayText = text;
        }

        //Linkify would link URLs that are already HTML links a second time,
        //so the match filter below skips anything right after "<a href="

        if (launchedFromPush) {

            // For push text, Linkify marks web URLs as spans and Html.toHtml writes them as anchor
            // tags, which is why the later URL pass needs its match filter.
            Spannable sp = new SpannableString(displayText);
            Linkify.addLinks(sp, Linkify.WEB_URLS);
            displayText = Html.toHtml(sp);
        }

        htmlData.append(Utils.escapeHtmlContent(displayText));
        Log.d(TAG, String.format("News Detail text = %s", Utils.escapeHtmlContent(displayText)));
        htmlData.append("</div>");

        Spannable span = new SpannableString(htmlData.toString());
        
        Linkify.MatchFilter mMatchFilter = new Linkify.MatchFilter() {
            @Override
            public boolean acceptMatch(CharSequence s, int start, int end) {

                if (start < 9) {
                    return true;
                } else if (s.subSequence(start - 9, start - 1).toString().equalsIgnoreCase("<a href=")) {
                    return false;
                } else
                    return true;

            }
        };
        
        // This pass matches web URLs only, over the whole page, with the filter leaving existing
        // href values unlinked.
        Linkify.addLinks(span, Patterns.WEB_URL, "http://...",  mMatchFilter,  null);
        

        // Spans are lost when the page becomes a String, so each Linkify pass is written back to
        // HTML with spansToHtml before the next; anchors from the first pass are plain text in the
        // second.
        String result1 = spansToHtml(span);
        Spannable span1 = new SpannableString(result1);
        // Email addresses, phone numbers and map addresses get a separate pass, which Linkify
        // links with mailto:, tel: and geo: URLs.
        Linkify.addLinks(span1, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        String result = spansToHtml(span1);
        // With a null base URL, relative links in the page have nothing to resolve against.
        mWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
    }

    /**
     * Writes the spanned text back out as plain text, wrapping each URLSpan's text in an anchor
     * tag, in order of start position.
     */
    private static String spansToHtml(final Spannable span) {
        URLSpan[] urls = span.getSpans(0, span.length(), URLSpan.class);
        Arrays.sort(urls, new Comparator<URLSpan>() {
            @Override
            public int compare(URLSpan a, URLSpan b) {
                return span.getSpanStart(a) - span.getSpanStart(b);
            }
        });
        StringBuilder out = new StringBuilder();
        int pos = 0;
        for (URLSpan url : urls) {
            int start = span.getSpanStart(url);
            int end = span.getSpanEnd(url);
            // A span that starts inside one already written is skipped, so overlaps never nest
            // anchors: spans 5–20 and 10–15 keep only the first.
            if (start < pos) {
                continue;
            }
            // The href comes from the span's URL, which can differ from the visible text, for
            // example when Linkify adds a scheme.
            out.append(span, pos, start).append("<a href=\"").append(url.getURL()).append("\">");
            out.append(span, start, end).append("</a>");
            pos = end;
        }
        // Copies whatever follows the last anchor, or the whole text when there were no spans.
        out.append(span, pos, span.length());
        return out.toString();
    }

    @Override
    public void onBackPressed() {
        // When push_launched_app is false, back starts the launch intent from SplashAppActivity
        // instead of the default back handling.
        if (!mUserLaunchedApp) {
            Intent intent = SplashAppActivity.getLaunchIntent(this, new Intent());
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

}
