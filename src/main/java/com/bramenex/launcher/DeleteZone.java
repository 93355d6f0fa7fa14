/*
 * Acts as a drag target that removes launcher items and can start a system uninstall for a dragged
 * shortcut's app. onDispatch does nothing unless Setting.S2 is set; otherwise it shows the zone,
 * measures its on-screen rectangle, passes that to the DragLayer and records the dragged
 * shortcut's package. onStart later clears that rectangle and, if the zone is armed, fires the
 * uninstall intent. Folder and widget removal happens in onDragStart, while arming is driven by
 * onDragMove and onDragLeave through one delayed Runnable on one Handler. setLauncher and
 * setDragLayer must be called before any drag reaches this view, since both objects are used
 * without null checks.
 */
package com.bramenex.launcher;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.bramenex.R;
import com.bramenex.Setting;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.ToastUtils;

public class DeleteZone extends MyImageView implements DragHandler,ViewEventListener.Listener{
	
	private Launcher launcher;
	private DragLayer dragLayer;
	private boolean dragging;
	/**
	 * Reused buffer that getLocationOnScreen fills with the view's screen x and y.
	 */
	private final int[] location = new int[2];
	/**
	 * Screen rectangle handed to the DragLayer as the delete hit area; it is reused across drags.
	 */
	private final RectF dropBounds = new RectF();
	private AnimationSet hideSet;
	private AnimationSet showSet;
	private Animation showMove;
	private Animation hideMove;
	/**
	 * Set once a shortcut has rested over the zone long enough; onStart reads it to decide whether
	 * to request an uninstall.
	 */
	private boolean armed = false;
	private TransitionDrawable transition;
	private Handler handler = new Handler();
	/**
	 * Value that armRunnable copies into armed when it runs, so the latest onDragMove or
	 * onDragLeave decides the outcome.
	 */
	private boolean pendingArm = false;
	private Context context;
	// 1: the zone slides vertically, otherwise horizontally
	private int orientation;
	private String packageName = null;
	/**
	 * Distance the hit area is moved by in night mode; onDispatch overwrites it with the
	 * launcher's column count.
	 */
	private int slideOffset = 60;
	/**
	 * Whether the last hit area was offset for night mode, so the offset is applied once on
	 * entering that mode and undone once on leaving it.
	 */
	private boolean shifted = false;
	
	public DeleteZone(Context context){
		super(context);
		this.context = context;
		// Views built with this constructor always slide vertically.
		this.orientation = 1;
	}
	
	@Override
	public void onDragStart(VisibilityListener source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		final ItemInfo item = (ItemInfo) dragInfo;
		
		// Items with container -1 are ignored entirely.
		if(item.container == -1L) return;
		
		final LauncherModel model = Launcher.getFolderRegistry();		
		if(item.container == -100L){//从桌面拖入删除区，实现删除应用快捷方式功能
			// Widgets are skipped here because they get their own confirmation dialog below.
			if(!(item instanceof AppWidgetItem)) //delete shortcut confirmation
				launcher.confirmDeleteShortcut();
		}else if(source instanceof UserFolder){
			model.removeFolderItem((FolderInfo) ((UserFolder)source).getInfo(), item);
		}
		
		// Folders are removed at once from storage, from the model's folder list and as an item,
		// with no confirmation.
		if(item instanceof FolderInfo){
			final FolderInfo folderInfo = (FolderInfo) item;
			LauncherModel.deleteFolder(launcher, folderInfo);
			model.removeFolder(folderInfo);
			LauncherModel.deleteItem(launcher, item);
		}else if(item instanceof AppWidgetItem){
			// Widgets are removed only after the user confirms; choosing no leaves everything as
			// it was.
			CommonDialog dialog = new CommonDialog(context);
			dialog.setDialogTitle(context.getString(R.string.Alarm));
			dialog.setMessageText(context.getString(R.string.ex_deletezone_sure));
			dialog.setIconId(R.drawable.icon_question);
			dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The model entry is dropped only for widgets placed on the desktop (container
					// -100); the view and the stored item are removed in every case.
					if(item.container == -100L
							&& item instanceof AppWidgetItem)
						model.removeAppWidget((AppWidgetItem) item);
					final AppWidgetHost host = launcher.getTopBar();
					final AppWidgetItem info = (AppWidgetItem) item;
					launcher.getWorkspace().removeWidgetView(info.appWidgetId);
					// The widget id is released only when the launcher returns a host.
					if(host != null) host.deleteAppWidgetId(info.appWidgetId);
					LauncherModel.deleteItem(launcher, item);				
				}
			});
			dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * When its delay expires, commits pendingArm into armed and shows the drop-to-uninstall toast
	 * if that arms the zone.
	 */
	private Runnable armRunnable = new Runnable() {
		@Override
		public void run() {
			armed = pendingArm;
			if(armed){
				int resid = R.string.drop_to_uninstall;
				ToastUtils.show(resid);
			}
		}
	};
	
	@Override
	public boolean onDrop(VisibilityListener source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// Always accepts the drop; the removal work happens in onDragStart and the uninstall in
		// onStart.
		return true;
	}

	@Override
	public void onDragEnter(VisibilityListener source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
	}

	@Override
	public void onDragLeave(VisibilityListener source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// Leaving the zone clears the parent's highlight and cancels any pending arm; if already
		// armed, the zone disarms 100 ms later through the same Runnable.
		if(getParent()!= null && getParent() instanceof ViewGroup){
			((ViewGroup)getParent()).setBackgroundResource(0);
			if(transition != null){
				transition.reverseTransition(250);
			}
			handler.removeCallbacks(armRunnable);
			if(armed){
				pendingArm = false;
				handler.postDelayed(armRunnable, 100);
			}
		}
	}

	@Override
	public void onDragMove(VisibilityListener source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// Each move with a shortcut cancels and reposts armRunnable, so the zone arms only 1000 ms
		// after the last move event, that is, when the shortcut has stayed still over it for a
		// second.
		if((ItemInfo) dragInfo instanceof ShortcutInfo){
			if(transition != null){
				transition.reverseTransition(250);
			}
			pendingArm = true;
			handler.removeCallbacks(armRunnable);
			int duration = 1000;
			handler.postDelayed(armRunnable, duration);
		}
		// Loading the highlight background can run out of memory; the error is swallowed so the
		// drag goes on without it.
		try{
			((ViewGroup)getParent()).setBackgroundResource(R.drawable.deletezone_bg);
		}catch(OutOfMemoryError error){
			
		}
	}


	/**
	 * Builds the show and hide animations once and reuses them. With orientation 1 they slide
	 * along Y by the view's own height, showing from one height below to 0 and hiding from 0 to
	 * one height below; otherwise they move along X the same way. The sets also fade alpha, and
	 * every animation lasts 200 ms.
	 */
	private void initAnimations(){
		if (showSet == null || showMove == null) {
			if (showSet == null) {
				showSet = new MatrixAnimationSet();
				showSet.setInterpolator(new AccelerateInterpolator());
				showSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
				if(orientation == 1)
					showSet.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
							Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF,
							1.0f, Animation.RELATIVE_TO_SELF, 0.0f));
				else
					showSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
							0.0f, Animation.ABSOLUTE, 0.0f));
				showSet.setDuration(200);
			}
			if (showMove == null) {
				if(orientation == 1)
					showMove = new TranslateAnimation(Animation.ABSOLUTE, 0f,
						Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0f);
				else
					showMove = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
							1f, Animation.RELATIVE_TO_SELF, 0f,
							Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
				showMove.setDuration(200);
			}
		}
		if (hideSet == null || hideMove == null) {
			if (hideSet == null) {
				hideSet = new MatrixAnimationSet();
				hideSet.setInterpolator(new AccelerateInterpolator());
				hideSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
				if(orientation == 1)
					hideSet.addAnimation(new MatrixTranslateAnimation(Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 1.0f));
				else
					hideSet.addAnimation(new MatrixTranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE,
							0.0f, Animation.ABSOLUTE, 0.0f));
				hideSet.setDuration(200);
			}
			if (hideMove == null) {
				if (orientation == 1)
					hideMove = new MatrixTranslateAnimation(Animation.ABSOLUTE, 0f,
							Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF,
							0f, Animation.RELATIVE_TO_SELF, 1f);
				else
					hideMove = new MatrixTranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 1f, Animation.ABSOLUTE,
							0f, Animation.ABSOLUTE, 0f);
				// Keeps the zone at its slid-out position after the hide animation ends.
				hideMove.setFillAfter(true);
				hideMove.setDuration(200);
			}
		}
	}
	
	@Override
	public void onDispatch(View view, VisibilityListener source, Object dragInfo,
			int action) {
		if(!com.bramenex.Setting.S2) return;
		ItemInfo item =  (ItemInfo) dragInfo;
		// slideOffset is refreshed before the null-item check, so it changes even when the call
		// returns early.
		slideOffset = launcher.getColumnCount();
		if(item == null) return;
		dragging = true;
		initAnimations();
		getLocationOnScreen(location);
		// Example: vertical, at (0, 1800), size 1080x120, slideOffset 4. Entering night mode
		// unshifted gives (0, 1796, 1080, 1916) and sets shifted, and the next night-mode drag
		// uses the plain (0, 1800, 1080, 1920). Leaving night mode while shifted instead moves the
		// rectangle down by 4 once and clears shifted.
		if(launcher.isNightMode()){
			if(!shifted){
				if(orientation == 1){
					dropBounds.set(location[0], location[1] - slideOffset,
							location[0] + getRight() - getLeft(),
							location[1] + getBottom() - getTop() - slideOffset);
				}else{
					dropBounds.set(location[0] - slideOffset, location[1],
							location[0] + getRight() - getLeft() - slideOffset,
							location[1] + getBottom() - getTop() );
				}
				shifted = true;
			}else{
				dropBounds.set(location[0], location[1],
						location[0] + getRight() - getLeft(),
						location[1] + getBottom() - getTop());
			}
		}else{
			if(shifted){
				if(orientation == 1){
					dropBounds.set(location[0], location[1] + slideOffset,
							location[0] + getRight() - getLeft(),
							location[1] + getBottom() - getTop() + slideOffset);
				}else{
					dropBounds.set(location[0] + slideOffset, location[1],
							location[0] + getRight() - getLeft() + slideOffset,
							location[1] + getBottom() - getTop() );
				}
				shifted = false;
			}else{
				dropBounds.set(location[0], location[1],
						location[0] + getRight() - getLeft(),
						location[1] + getBottom() - getTop());
			}
		}
		dragLayer.setDeleteZone(dropBounds);
		if(transition != null){
			transition.resetTransition();
		}
		if(Setting.S2){
			setVisibility(View.VISIBLE);
		}
		// The package comes from activityInfo when present, else from resolving the shortcut's
		// intent. Any exception, including one from an intent that resolves to nothing, leaves
		// packageName null, so no uninstall is requested.
		if(item instanceof ShortcutInfo){
			try{
				ShortcutInfo info = (ShortcutInfo) item;
				if(info.activityInfo != null)
					packageName = info.activityInfo.packageName;
				else {
					ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(info.intent, 0);
					packageName = resolveInfo.activityInfo.packageName;
				}
			}catch(Exception e){
				packageName = null;
			}
		}
	}

	@Override
	public void onStart() {
		// Ends the drag once: it removes the hit area from the DragLayer, resets the bottom or
		// right margin to 0 in night mode, and tells the launcher the drag finished, ignoring any
		// exception from that call.
		if(dragging){
			dragging = false;
			dragLayer.setDeleteZone((RectF)null);
			if(launcher.isNightMode()){
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
				if(orientation == 1)
					layoutParams.bottomMargin = 0;
				else
					layoutParams.rightMargin = 0;
				setLayoutParams(layoutParams);
			}
			try{
				if(Launcher.getInstance(context) != null)
					Launcher.getInstance(context).onDragFinished();
			}catch(Exception e){
				
			}
		}
		// An armed zone with a known package opens the system uninstall screen through
		// ACTION_DELETE and a package: URI.
		if(armed && packageName != null){
			Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
	}
	
	void setLauncher(Launcher launcher){
		this.launcher = launcher;
	}
	
	void setDragLayer(DragLayer dragLayer){
		this.dragLayer = dragLayer;
	}
	
	/**
	 * Animation set built without a shared interpolator that reports it changes only the
	 * transformation matrix, never the view's bounds.
	 */
	private static class MatrixAnimationSet extends AnimationSet{
		MatrixAnimationSet(){
			super(false);
		}
		
		@Override
		public boolean willChangeBounds() {
			return false;
		}
		
		@Override
		public boolean willChangeTransformationMatrix() {
			return true;
		}
	}
	
	/**
	 * TranslateAnimation variant that likewise reports only matrix changes and unchanged bounds.
	 */
	private static class MatrixTranslateAnimation extends TranslateAnimation{
		public MatrixTranslateAnimation(int fromXType, float fromXValue,
				int toXType, float toXValue, int fromYType, float fromYValue,
				int toYType, float toYValue) {
			super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
					toYType, toYValue);
		}
		
		@Override
		public boolean willChangeBounds() {
			return false;
		}
		
		@Override
		public boolean willChangeTransformationMatrix() {
			return true;
		}
	}

}
