/*
 * Shows a web page inside a fragment. onCreateView builds a full-size WebView whose client stops
 * loading on any certificate error. onActivityCreated then loads the forum page into that view.
 */
package com.bridania.master.social;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.base.BaseFragment;

public class ForumActivity extends BaseFragment {

	/**
	 * Set in onCreateView and used by onActivityCreated, so it is only valid once the view has
	 * been created.
	 */
	private WebView mWebView;
	final SSLErrorIgnoreClient mWebClient = new SSLErrorIgnoreClient();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mWebView = new WebView(getActivity());
    	
    	mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    	mWebView.setWebViewClient(mWebClient);

    	return mWebView;
    }

    @Override 
    public void onActivityCreated(Bundle savedInstanceState) { 
    	super.onActivityCreated(savedInstanceState); 

    	// onActivityCreated runs after onCreateView, so mWebView already exists here.
    	mWebView.loadUrl("http://festival-forum.example/forum");
    }

    private class SSLErrorIgnoreClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling refuses the page whose certificate failed, so the load stops instead of
			// going on.
			handler.cancel();
		}
	}

}
