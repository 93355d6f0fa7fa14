/*
 * Holds a JavaScript bridge whose showSource sets a static flag when the HTML contains
 * "panelTitle-1".
 */
package com.bramenex;

import android.webkit.JavascriptInterface;

import com.bramenex.control.SuperWindow;

public class WebQQWnd extends SuperWindow{
	public static boolean panelLoaded;

	protected WebQQWnd() {
		super(null);
	}

	public final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			// Null HTML leaves the flag as it was.
			if(html != null){
				panelLoaded = html.contains("panelTitle-1");
			}
		}
	}

}
