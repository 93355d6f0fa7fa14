/*
 * Shows the task_turn GIF, loaded with Glide and stretched with FIT_XY into an ImageView. As a
 * ClickCallback it opens mobile circle tab 2 on click and toasts the recycle-delete-icon message
 * on dismiss.
 */
package com.bramenex.control;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.ClickCallback;
import com.sollanix.mobiletool.ToastUtils;

public class TaskTurnView extends AbsoluteLayout implements ClickCallback {

	private Context context;
	private AbsoluteLayout.LayoutParams params;
	private ImageView gifView;

	public TaskTurnView(Context context, AbsoluteLayout.LayoutParams params) {
		super(context);
		this.context = context;
		this.params = params;
		setLayoutParams(params);

		initImage();
		refresh();
		onCancel();
	}

	private void initImage() {

		gifView = new ImageView(context);

		gifView.setScaleType(ImageView.ScaleType.FIT_XY);

		// Both sides use params.width, so the GIF is square and params.height is ignored; a width
		// of 120 gives 120 by 120.
		AppIntents.setViewSize(gifView, params.width, params.width);

		addView(gifView);

		Glide.with(context).load(R.drawable.task_turn).asGif().into(gifView);
	}

	private void refresh() {

	}

	@Override
	public void onShow() {
		refresh();
	}

	@Override
	public void onDismiss() {
		ToastUtils.show(context.getString(R.string.recycle_delete_icon));
	}

	@Override
	public void onClick() {
		WindowLauncher.showMobileCircleTab(context, 2);
	}

	@Override
	public void onCancel() {

	}
}
