/*
 * Shows one FAQ question and its answer. newInstance stores the id in the fragment's arguments,
 * and onViewCreated loads that Faq, puts the question in a TextView and the answer, passed through
 * Utils.escapeHtmlContent, into a WebView as HTML.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Faq;
import com.garravik.data.wrapper.FaqDao;

public class FaqDetailsFragment extends BaseFragment {
    private WebView mWebView;
    private TextView mTitleTxtView;

    public static FaqDetailsFragment newInstance(long faqId) {
        Bundle args = new Bundle();
        args.putLong("FaqId", faqId);

        FaqDetailsFragment fragment = new FaqDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faq_detail_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The id comes only from the arguments set by newInstance, with 0 used when none was
        // stored.
        long faqId = getArguments().getLong("FaqId", 0);
        Faq faq = new FaqDao().getItem(faqId);

        mTitleTxtView = (TextView) view.findViewById(R.id.faq_detail_title);
        mWebView = (WebView) view.findViewById(R.id.faq_detail_webview);

        mTitleTxtView.setText(faq.getQuestion());
        // loadData takes the markup as a string, using the given MIME type and encoding.
        mWebView.loadData(Utils.escapeHtmlContent(faq.getAnswer()), "text/html", "UTF-8");
    }
}
