package com.bramenex.mobilecircle.local;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.ThemeCenterWindow;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

/**
 * 主题搜索：上面输入关键字，下面是按关键字查到的主题 (主题中心的列表)
 */
public class DecorSearchWindow extends SuperWindow {
	private final EditText keywordEdit;
	private final AbsoluteLayout.LayoutParams params;
	private ThemeCenterWindow results;

	public DecorSearchWindow(Context context, AbsoluteLayout.LayoutParams params) {
		super(context);
		this.params = params;
		setLayoutParams(params);
		windowSettings = Setting.getBounds(params);

		int buttonWidth = Setting.scaleSmall(80);
		keywordEdit = new EditText(context);
		keywordEdit.setSingleLine();
		keywordEdit.setHint(R.string.decor_search_hint);
		addView(keywordEdit, new AbsoluteLayout.LayoutParams(params.width - buttonWidth, Setting.size40, 0, 0));

		Button searchButton = new Button(context);
		searchButton.setText(R.string.decor_search);
		addView(searchButton, new AbsoluteLayout.LayoutParams(buttonWidth, Setting.size40, params.width - buttonWidth, 0));
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search(keywordEdit.getText().toString().trim());
			}
		});
	}

	/**
	 * 换上关键字 key 的搜索结果
	 */
	private void search(String key) {
		if (TextUtils.isEmpty(key)) {
			ToastUtils.show(context, context.getString(R.string.decor_search_hint));
			return;
		}
		if (results != null) {
			results.onRemoved();
			removeView(results);
		}
		results = new ThemeCenterWindow(context, new AbsoluteLayout.LayoutParams(params.width,
				params.height - Setting.size40, 0, Setting.size40), "windows", "", key, "");
		addView(results);
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		if (results != null) {
			results.onRemoved();
			results = null;
		}
	}
}
