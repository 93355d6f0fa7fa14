/*
 * A text view that flips between an expanded and a collapsed state on each click. It sizes itself
 * in onMeasure from two cached heights: the first-pass height, and the height the text takes when
 * limited to mMaxLines lines. The toggle listener is always the one installed on the view, and a
 * caller's listener is kept aside and run after each toggle. Changing the text clears both caches.
 */
package com.sollanix.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.bramenex.R;

public class ExpandableTextView extends FontedTextView {
	
	 /**
     * Interface definition for a callback to be invoked when
     * a extentable flag is changed
     * */
    public interface ExpandListener {
        /**
         * Called when TextView's flag state is changed
         * @param isExpanded
         * */
        void onExpandStateChanged(ExpandableTextView textView, boolean isExpanded);
    }
    
	private int mCollapsedHeight = -1;
	private boolean mExtentable = true;
	private boolean mExpanded = false;
	private boolean mNeedsRemeasure;
	private OnClickListener mUserClickListener;
	private ExpandListener mExtentableStateListener;
	private int mMaxLines = 3;
	/**
	 * Height measured with the line count forced to mMaxLines; -1 until it is first computed while
	 * collapsed.
	 */
	private int mFullHeight = -1;
	
	private final OnClickListener mToggleClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The flag flips before the listener call and the layout request, so both see the new
			// state; the user's listener runs last.
			mExpanded = !mExpanded;
			if(mExtentableStateListener != null)
			{
				mExtentableStateListener.onExpandStateChanged(ExpandableTextView.this, mExpanded);
			}
			ExpandableTextView.this.requestLayout();
			if(mUserClickListener != null)
			{
				mUserClickListener.onClick(v);
			}
		}
		
	};
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The first measured height is cached as the collapsed height until the text changes.
		if(mCollapsedHeight == -1)
		{
			mCollapsedHeight = getMeasuredHeight();
		}
		final int measureMode = MeasureSpec.getMode(heightMeasureSpec);
		// The width is the size offered by the parent's spec, not the width that super measured.
		final int measureSize = MeasureSpec.getSize(widthMeasureSpec);
		// This result is kept when the view is expanded or not extentable: the cached first-pass
		// height.
		setMeasuredDimension(measureSize, mCollapsedHeight);
		if(mExtentable && !mExpanded)
		{
			if ((mFullHeight == -1)||mNeedsRemeasure) 
			{
                // Measure once under the line limit and record that height, then lift the limit so
                // later passes measure the whole text.
                setLines(mMaxLines);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                mFullHeight = getMeasuredHeight();
                setLines(Integer.MAX_VALUE);
                mNeedsRemeasure = false;
            }
			
			 if (mCollapsedHeight < mFullHeight) 
			 {
	                // measure collapsed height
	                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mCollapsedHeight, measureMode));
	                setMeasuredDimension(measureSize, mCollapsedHeight);
	         }
			else if(!mExpanded)
			{
					super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mFullHeight, measureMode));
					setMeasuredDimension(measureSize, mFullHeight);
			}
		}
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		mCollapsedHeight = -1;
		mNeedsRemeasure = true;
	}
	
	 @Override
	 public void setOnClickListener(OnClickListener l) {
	        // the toggle listener must not be stored as the user listener, it would call itself
	        if (l != mToggleClickListener) {
	            mUserClickListener = l;
	        }
	        // Whatever is passed, the toggle listener is what gets installed, so clicks always
	        // flip the state.
	        super.setOnClickListener(mToggleClickListener);
	  }
	 
	public ExpandableTextView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}	
	
	private void initAttributes(Context context, AttributeSet attrs)
	{
		 if (null != attrs) {
	            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);

	            // Styleable indices 1, 2 and 0 are read as the extentable flag, the initial
	            // expanded state and the line limit, with defaults true, false and 3.
	            mExtentable = a.getBoolean(1, true);
	            mExpanded = a.getBoolean(2, false);
	            mMaxLines = a.getInt(0, 3);
	            a.recycle();
	     }
		 
		 setClickable(true);
		 updateClickListener();
	}
	
	

	private void updateClickListener()
	{
		if(mExtentable)
		{
			setOnClickListener(mToggleClickListener);
		}
	}
	

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	
	
}
