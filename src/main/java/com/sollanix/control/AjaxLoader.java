/*
 * Fetches a URL as text through AQuery and passes the reply body to one listener. load sends a
 * request only when URLUtil.isNetworkUrl accepts the URL. When the reply arrives, a new
 * EventDispatcher publishes the body, made null-safe by Setting.nullSafeString, to whatever
 * listener setListener has stored by then.
 */
package com.sollanix.control;

import android.content.Context;
import android.webkit.URLUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.sollanix.mobiletool.Setting;

public class AjaxLoader {

	public AjaxLoader(Context context, String url) {
		query = new AQuery(context);
	}

	public void load(String url) {
		try {
			if (URLUtil.isNetworkUrl(url)) {
				query.ajax(url, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url2, String object, AjaxStatus status) {
						super.callback(url2, object, status);
						EventPool.EventDispatcher er = (new EventPool()).new EventDispatcher();
						// The listener is read when the reply arrives, not when load was called.
						er.addListener(AjaxLoader.this.listener);
						er.publish(Setting.nullSafeString(object));
					}
				});
			}
		} catch (Exception e) {
		}

	}

	public void onLoad(String res) {
	}

	private EventPool.NoOpListener listener;
	private AQuery query;

	public void setListener(EventPool.NoOpListener listener) {
		this.listener = listener;
	}
}
