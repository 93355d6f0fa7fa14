/*
 * Draws one line of text that moves leftward across the view and re-enters from the right, in
 * place of TextView's own drawing. setScrollText sets the text, initScroll measures it against the
 * view width and fixes the start offset, and startScroll sets running. While running, each onDraw
 * advances the offset by half a pixel and asks for the next frame. SavedState keeps the offset and
 * the running flag across instance state save and restore.
 */
package com.sollanix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sollanix.mobiletool.Setting;

/*
 *  ScrollTextView
 *  Manages a text to scroll left and right
 *
 */
public class ScrollTextView extends TextView{
	private float textWidth = 0;
	private float viewWidth = 0;
	private float offset = 0;
	private float baselineY = 0;
	/**
	 * The text is drawn at x = wrapOffset - offset, so an offset equal to wrapOffset draws it at x
	 * 0.
	 */
	private float wrapOffset = 0;
	/**
	 * Offset past which the text has fully left the view on the left.
	 */
	private float scrollLimit = 0;
	public boolean running = false;
	private Paint paint = null;
	private String text = "";

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initialize();
	}
	
	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ScrollTextView(Context context) {
		super(context);
		initialize();
	}
	
	private void initialize(){
		
	}

	public void initScroll() {
		paint = getPaint();
		text = getText().toString();
		paint.setColor(getTextColors().getDefaultColor());
		textWidth = paint.measureText(text);
		viewWidth = (float)getWidth();
		// Before the first layout the width is 0, so the screen width is used instead.
		if (viewWidth == 0) {
			viewWidth = Setting.screenWidth;
		}

		wrapOffset = (viewWidth + textWidth);
		scrollLimit = viewWidth + (textWidth * 2f);
		offset = wrapOffset;
		// Approximates the baseline from the text size and the top padding.
		baselineY = getTextSize() + getPaddingTop();
	}
	
	public void startScroll(){
		running = true;
		invalidate();
	}
	
	public void stopScroll(){
		running = false;
		// Stopping also returns the text to its starting position.
		offset = wrapOffset;
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas){
		// Nothing is drawn until initScroll has run, and that includes after a restore, because
		// the paint and measurements are not saved.
		if (paint == null) return;
		
		canvas.drawText(text, wrapOffset - offset, baselineY, paint);
		if (running == false) return;
		
		double newOffset = offset;
		newOffset += 0.5d;
		offset = (float) newOffset;

		// Example: a view of 200 and text of 100 give a wrapOffset of 300 and a limit of 400. Past
		// 400 the text lies left of -100; resetting offset to 100 draws it at x 200, the right
		// edge.
		if (offset > scrollLimit) {
			offset = textWidth;
		}

		// Requesting a redraw on every frame keeps the motion going, so the speed depends on the
		// frame rate.
		invalidate();
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
	
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
	
		offset = ss.offset;
		running = ss.running;
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState scrollingSavedState = new SavedState(superState);
		scrollingSavedState.offset = offset;
		scrollingSavedState.running = running;
		
		return scrollingSavedState;
	}
	
	public void setScrollText(String text){
		setText(text);
		initScroll();
		startScroll();
	}

	public static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
			    return new SavedState(in);
			}
		
			@Override
			public SavedState[] newArray(int size) {
			    return new SavedState[size];
			}
		};
		
		public boolean running = false;
		public float offset = 0;
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// The write order must match the Parcel constructor: running first, as a one-element
			// array, then offset.
			out.writeBooleanArray(new boolean[] { running });
			out.writeFloat(offset);
		}
		
		SavedState(Parcelable superState) {
			super(superState);
		}
		
		private SavedState(Parcel in) {
			super(in);
			boolean[] values = new boolean[1];
			in.readBooleanArray(values);
			running = values[0];
			offset = in.readFloat();
		}
	}
}
