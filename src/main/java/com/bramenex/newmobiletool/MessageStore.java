/*
 * Holds process-wide message state shared by static reference: a Hashtable of QQMsg keyed by
 * string, and a synchronized list of pending launcher messages.
 */
package com.bramenex.newmobiletool;

import com.bramenex.launcher.LauncherMessage;
import com.bramenex.launcher.QQMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class MessageStore {

	public static Hashtable<String,QQMsg> qqMessages = new Hashtable<String,QQMsg>();

	public static List<LauncherMessage> pendingMessages = Collections.synchronizedList(new ArrayList<LauncherMessage>());
}
