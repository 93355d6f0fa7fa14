/*
 * Turns broadcasts into counts for packages. At construction it reads an XML resource of counter
 * entries, each giving an action, a default package and the names of extras, and keys them by
 * action. createFilter builds a filter for those actions for the caller to register this receiver
 * with; onReceive sums the named int extras of a matching intent and passes the package and total
 * to the listener set by setListener.
 */
package com.bramenex.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;

import com.bramenex.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

class CounterReceiver extends BroadcastReceiver {

	private HashMap<String, CounterConfig> counters;

	private CounterListener listener;

	CounterReceiver(Context context) {
		counters = new HashMap<String, CounterConfig>();
		loadCounters(context);
	}

	public void setListener(CounterListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		CounterConfig config = counters.get(intent.getAction());
		if (null != config) {
			String packageName = config.packageName;
			int count = 0;
			// An extra named "PNAME" replaces the package name instead of adding to the count; for
			// example extras "count" and "PNAME" with values 3 and "x" report ("x", 3). Missing
			// int extras count as 0.
			for (String extra : config.extras) {
				if ("PNAME".equals(extra)) {
					packageName = intent.getStringExtra(extra);
				} else {
					count += intent.getIntExtra(extra, 0);
				}
			}
			if (null != listener) {
				listener.onCounter(packageName, count);
			}
		}
	}

	public IntentFilter createFilter() {
		IntentFilter filter = new IntentFilter();
		for (String counter : counters.keySet()) {
			filter.addAction(counter);
		}
		return filter;
	}

	/**
	 * Parse errors are swallowed, so the map keeps whatever entries were completed before the
	 * failure.
	 */
	private void loadCounters(Context context) {
		XmlResourceParser xml = null;
		try {
			xml = context.getResources().getXml(
					R.xml.counter_filter);

			boolean bDone = false;

			int eventType = xml.getEventType();
			CounterConfig current = null;

			while (eventType != XmlPullParser.END_DOCUMENT && !bDone) {
				switch (eventType) {
				case XmlPullParser.START_TAG:

					String name2 = xml.getName();

					if (name2.equalsIgnoreCase("counter")) {
						current = new CounterConfig();
						current.action = xml.getAttributeValue(null, "action");
						current.packageName = xml.getAttributeValue(null,
								"package");
						current.extras = new ArrayList<String>();
					} else if (null != current) {
						if (name2.equalsIgnoreCase("extra")) {
							// Extra tags are only collected once a counter tag has opened, and
							// nextText reads the tag's text content.
							current.extras.add(xml.nextText());
						}
					}

					break;

				case XmlPullParser.END_TAG:

					String name = xml.getName();

					if (name.equalsIgnoreCase("counter") && null != current) {
						// Entries are keyed by action, so a later counter with the same action
						// replaces an earlier one.
						counters.put(current.action, current);
					} else if (name.equalsIgnoreCase("counters")) {
						// Closing the outer counters tag ends the loop before the parser reaches
						// the end of the document.
						bDone = true;
					}

					break;
				}

				eventType = xml.next();
			}
		} catch (Exception ex) {
		} finally {
			if (null != xml) {
				xml.close();
			}
		}
	}

	private class CounterConfig {
		protected String action;
		protected String packageName;
		protected ArrayList<String> extras;
	}

	interface CounterListener {
		void onCounter(String packageName, int count);
	}
}
