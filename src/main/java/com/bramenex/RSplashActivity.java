/*
 * A blank, invisible activity that finishes itself on a second onResume with no onPause in
 * between. hasResumed is set on the first resume and cleared on every pause, so a normal
 * pause-then-resume cycle keeps the activity open.
 */
package com.bramenex;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 不可见的空白页面，连续两次恢复且中间没有暂停时结束自身。
 */
public class RSplashActivity extends Activity {
	public boolean hasResumed = false;

	// 已标记为恢复过则结束页面，否则做标记
	private void finishIfRepeated() {
		if (hasResumed == true) {
			this.finish();
		} else {
			hasResumed = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		// The white layout is set INVISIBLE, so its contents are never shown.
		layout.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams rLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(rLayoutParam);

		this.setContentView(layout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		hasResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!hasResumed) {
			hasResumed = true;
		} else {
			// Reached only when hasResumed is already true, so finishIfRepeated always takes its
			// finish branch from here.
			this.finishIfRepeated();
		}
	}


}
