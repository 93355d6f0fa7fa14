/*
 * Base container for floating windows laid out absolutely. It forwards objects to a listener,
 * removes children by tag, and offers two touch listeners that drag the window by rewriting its
 * layout position. Subclasses override the empty onLoad, onShown, onRemoved and
 * onLayoutParamsChanged hooks; of these, only onRemoved is called here, from removeTaggedView.
 */
package com.sollanix.control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.sollanix.mobiletool.Setting;

/*
 *  SuperWindow
 *  A custom window with display and remove events
 *
 */
public class SuperWindow extends AbsoluteLayout {
	private EventPool.NoOpListener listener = null;
	protected Setting.LayoutBounds windowSettings = new Setting.LayoutBounds();
	/**
	 * The view that the drag listeners raise and move; it is this window itself.
	 */
	private View targetView = this;
	
	public SuperWindow(Context context){
		super(context);
	}
	
	public void postEvent(Object bundle){
		// Without a listener the bundle is dropped.
		if (listener == null) return;
		
		EventPool.EventDispatcher dispatcher = (new EventPool()).new EventDispatcher();
		dispatcher.addListener(listener);
		dispatcher.publish(bundle);
	}

	public void setListener(EventPool.NoOpListener listener) {
		this.listener = listener;
	}
	
	public void removeTaggedView(String tag) {
		// Iterates backwards so that removing a child does not shift the indices still to be
		// visited. onRemoved runs once per match, and any failure is ignored.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i).getTag() == null)
				continue;
			if (getChildAt(i).getTag().toString().equals(tag)) {
				try{
					onRemoved();
					removeViewAt(i);
				}catch(Exception ex){}
			}
		}
	}
	
	/**
	 * The same removal, without calling onRemoved.
	 */
	public void removeTaggedViewSilently(String tag) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i).getTag() == null)
				continue;
			if (getChildAt(i).getTag().toString().equals(tag)) {
				try{
					removeViewAt(i);
				}catch(Exception ex){}
			}
		}
	}
	
	// dragdrop action
	public OnTouchListener dragListener = new OnTouchListener() {
		// Last raw screen position. Raw coordinates stay correct while the window itself moves
		// under the finger.
		int lastX, lastY;

		public boolean onTouch(View v, MotionEvent event) {
			int eventAction = event.getAction();
			switch (eventAction) {
			case MotionEvent.ACTION_DOWN: {
				targetView.bringToFront();
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			}
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// drag
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				int l = targetView.getLeft() + dx;
				int t = targetView.getTop() + dy;

				// This listener does not move windows as wide as the screen.
				if (targetView.getWidth() != Setting.screenWidth){
					// Keeps the size and places the window at the new left and top; a left of 50
					// plus a 10 pixel drag gives 60.
					targetView.setLayoutParams(new LayoutParams(targetView.getWidth(), targetView.getHeight(), l, t));
				}

				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			}
			// Returning true consumes the gesture so that move events keep arriving.
			return true;
		}
	};
	
	// drag action that also moves full-width windows
	public OnTouchListener moveListener = new OnTouchListener() {
		int lastX, lastY;

		public boolean onTouch(View v, MotionEvent event) {
			int eventAction = event.getAction();
			switch (eventAction) {
			case MotionEvent.ACTION_DOWN: {
				targetView.bringToFront();
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			}
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// drag
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				int l = targetView.getLeft() + dx;
				int t = targetView.getTop() + dy;

				// Moves the window whatever its width.
				targetView.setLayoutParams(new LayoutParams(targetView.getWidth(), targetView.getHeight(), l, t));

				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			}
			return true;
		}
	};
	
	public void onLoad(){}
	public void onShown(){}
	public void onRemoved(){}
	public void onLayoutParamsChanged(LayoutParams params){}
}
