package com.obdaro.android.mln.categoryviewer;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Chrome client that answers a page's request for a new window by putting a second WebView in the
 * container and hiding the initial one.
 */
public class CustomWebViewHelper extends WebChromeClient {

	LinearLayout container;
	Context context;
	WebView webView; // initial default view
	WebView windowWebView; // window generated view

	public CustomWebViewHelper(LinearLayout container, Context context, WebView webView) {
		this.container = container;
		this.context = context;
		this.webView = webView;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
								  boolean isUserGesture, Message message) {
		handleCreateWebWindowRequest(message);
		// Returning true claims the new-window request for this client.
		return true;
	}

	void handleCreateWebWindowRequest(Message message) {
		// Only a message that carries a WebViewTransport can be answered. Any other request is
		// dropped, and nothing is added or hidden.
		if (message == null || !(message.obj instanceof WebView.WebViewTransport)) {
			return;
		}

		// When a link tries to open a new window the request is directed here
		// which we handle and instruct the web view to show the new window.

		final WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
		windowWebView = new WebView(context);
		windowWebView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		windowWebView.getSettings().setJavaScriptEnabled(true);
		windowWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		windowWebView.getSettings().setSupportMultipleWindows(true);

		windowWebView.setWebViewClient(new WebViewClient());

		windowWebView.setWebChromeClient(new CustomWebChromeClient(webView,
				windowWebView, container));
		// Show the new window in place of the initial view.
		windowWebView.setVisibility(View.VISIBLE);
		container.addView(windowWebView);
		// GONE hides the initial view and frees its layout space but leaves it attached with its
		// page, so it can be shown again later.
		webView.setVisibility(View.GONE);

		// The transport must hold the new view before the message is sent, because sending it
		// hands that view back to WebView to load the window's content.
		transport.setWebView(windowWebView);
		message.sendToTarget();
	}
}
