package com.bramenex.launcher;

import android.app.Activity;

/**
 * The home activity: the desktop with its icons, windows, start menu and task bar, and the hub that
 * the windows reach through {@link #getInstance(android.content.Context)}.
 */
public class Launcher extends Activity {

	// ---- core ----
	// ---- end core ----

	// ---- part setting ----
	// ---- end setting ----

	// ---- part sharedA ----
	// ---- end sharedA ----

	// ---- part sharedB ----
	// ---- end sharedB ----

	// ---- part control ----
	// ---- end control ----

	// ---- part rootA ----
	// ---- end rootA ----

	// ---- part rootB ----
	// ---- end rootB ----

	// ---- part launcher ----
	// ---- end launcher ----

	// ---- part services ----
	// ---- end services ----

	// ---- part games ----
	// ---- end games ----

	// ---- part circle ----
	// ---- end circle ----

	// ---- part circlesub ----
	// ---- end circlesub ----
}
