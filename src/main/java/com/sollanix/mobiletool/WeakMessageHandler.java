/*
 * Delivers messages to a listener held only weakly; once the listener has been collected,
 * handleMessage silently drops messages, and null messages are ignored as well.
 */
package com.sollanix.mobiletool;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakMessageHandler extends Handler
{
	public interface MessageListener
	{
		void onMessage(Message msg);
	}

	private final WeakReference<MessageListener> listener;

	public WeakMessageHandler(MessageListener messageListener)
	{
		super();
		this.listener = new WeakReference<MessageListener>(messageListener);
	}

	@Override
	public void handleMessage(Message msg)
	{
		MessageListener l = listener.get();
		if (l != null && msg != null)
			l.onMessage(msg);
	}
}
