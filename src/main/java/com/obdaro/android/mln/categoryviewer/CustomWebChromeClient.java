package com.obdaro.android.mln.categoryviewer;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * Chrome client of a window WebView that CustomWebViewHelper opened: when the page closes the
 * window, the window view goes and the initial view shows again.
 */
public class CustomWebChromeClient extends WebChromeClient {

	private final WebView webView;
	private final WebView windowWebView;
	private final LinearLayout container;

	public CustomWebChromeClient(WebView webView, WebView windowWebView, LinearLayout container) {
		this.webView = webView;
		this.windowWebView = windowWebView;
		this.container = container;
	}

	@Override
	public void onCloseWindow(WebView window) {
		container.removeView(windowWebView);
		windowWebView.destroy();
		webView.setVisibility(View.VISIBLE);
	}
}
