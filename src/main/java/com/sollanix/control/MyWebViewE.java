package com.sollanix.control;

import android.content.Context;
import android.webkit.WebView;

/**
 * The system WebView of the embedded web pages (WebViewLayout).
 */
public class MyWebViewE extends WebView {

	public MyWebViewE(Context context) {
		super(context);
	}
}
