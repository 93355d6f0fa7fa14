/*
 * Horizontal pager: children are placed side by side, each sized to the whole layout, and the view
 * scrolls so one child fills it. Once a horizontal drag passes the touch slop the touches are
 * intercepted and the content follows the finger. On release a fast fling moves one page, while a
 * slow release snaps to the nearest page. Page changes animate through the Scroller, which
 * computeScroll advances frame by frame. scrollToPage publishes the new index to the page listener
 * and, at either end without wrapping, publishes "left" or "right" to the edge listener.
 * currentPage is shared by measuring, touch handling and both page-changing methods.
 */
package com.sollanix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/*
 *  ScrollLayout
 *  Manages a list of view and move a page each time
 *
 */
public class ScrollLayout extends ViewGroup {
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int startPage = 0;
	private int currentPage;
	private int touchSlop;
	/**
	 * 0 when idle and 1 while a horizontal drag is under way; it decides whether touch events are
	 * taken from the children.
	 */
	private int dragState = 0;
	private float lastX;
	private EventPool.NoOpListener pageListener;
	private EventPool.NoOpListener edgeListener;
	/**
	 * When true, onLayout repositions children only on passes that report a change.
	 */
	private boolean layoutWhenChanged = false;
	private boolean circular = false;

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public void setLayoutWhenChanged(boolean flag){
    	layoutWhenChanged = flag;
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scroller = new Scroller(context);
        currentPage = startPage;

		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    
    public void setPageListener(EventPool.NoOpListener listener){
    	pageListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// Layout is skipped only when layoutWhenChanged is set and the pass reports no change.
    	if ((layoutWhenChanged && changed) || !layoutWhenChanged){
	        final int childCount = getChildCount();
	        int childLeft = 0;
	        try{
		        for (int i=0; i<childCount; i++) {
		            final View childView = getChildAt(i);
		            if(childView.getVisibility() != View.GONE){
		                final int childWidth = childView.getMeasuredWidth();
		                // Each visible child starts where the previous one ended. GONE children
		                // take no slot, so when all children match the layout width, page N is the
		                // Nth visible child.
		                childView.layout(childLeft, 0, childLeft+childWidth, childView.getMeasuredHeight());
		                childLeft += childWidth;
		            }
		        }
	        }catch(Exception ex){}
    	}
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Children are measured only when both sizes are exact; otherwise the method returns
        // before measuring them and before correcting the scroll.
        if (widthMode != MeasureSpec.EXACTLY) {
            return;
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            return;
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
        	try{
        		// Every child gets the layout's own specs, which makes each child exactly one page
        		// wide and high.
        		getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        	}catch(Exception ex){}
        }

        // Re-aligns the scroll to the current page after a size change; for example, page 2 at
        // width 480 scrolls to x 960.
        scrollTo(currentPage * width, 0);
    }
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();

		// Once a drag has started, further moves go to onTouchEvent instead of the children.
		if ((action == MotionEvent.ACTION_MOVE) && (dragState != 0)) {
			return true;
		}

		final float x = event.getX();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				// A touch during a running animation is captured at once, so the user can grab the
				// moving page.
				dragState = scroller.isFinished() ? 0 : 1;
				break;
			case MotionEvent.ACTION_MOVE:
				// The distance is measured from the down position rather than the previous move,
				// so a slow drag still crosses the slop.
				final int xDiff = (int)Math.abs(lastX - x);
				if (xDiff > touchSlop) {
					dragState = 1;
				}
				break;
			case MotionEvent.ACTION_UP:
				dragState = 0;
				break;
			case MotionEvent.ACTION_CANCEL:
				dragState = 0;
				break;
		}

		return !(dragState == 0);
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()){
                    scroller.abortAnimation();
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is positive when the finger moves left, which scrolls toward later
                // pages.
                final int deltaX = (int)(lastX - x);
                lastX = x;
                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Units of 1000 give pixels per second. Anything beyond 400 either way counts as a
                // fling; a positive value means the finger moved right, so the previous page is
                // shown.
                velocityTracker.computeCurrentVelocity(1000);
                final int velocityX = (int) velocityTracker.getXVelocity();

                if (velocityX > 400) {
                    scrollToPage(currentPage - 1);
                } else if (velocityX < -400) {
                    scrollToPage(currentPage + 1);
                } else {
                    snapToNearestPage();
                }

                if (this.velocityTracker != null) {
                	this.velocityTracker.recycle();
                	this.velocityTracker = null;
                }
                
                dragState = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToNearestPage();
                if (this.velocityTracker != null) {
                	this.velocityTracker.recycle();
                	this.velocityTracker = null;
                }
                dragState = 0;
                break;
        }

        return true;
    }
    
    /**
     * Rounds the scroll position to a page by adding half a width. At width 480, x 700 gives
     * (700+240)/480 = page 1 and x 730 gives page 2. This needs a laid-out, non-zero width.
     */
    public void snapToNearestPage() {
		int width = getWidth();
		int currentX = getScrollX();
		int dx = currentX + width / 2;
		int whichPage = dx / width;
		scrollToPage(whichPage);
    }
    
    public void scrollToPage(int whichPage) {
    	// Circular mode wraps past either end to the opposite end.
    	if (circular){
			if (whichPage < 0) {
				whichPage = getChildCount() - 1;
			}
			if (whichPage >= getChildCount()) {
				whichPage = 0;
			}
		}else{
			// Otherwise an out-of-range page is clamped after the edge listener hears which side
			// was overrun; an array index error from that dispatch is printed and ignored.
			if (whichPage < 0) {
				try{
					EventPool.EventDispatcher dispatcher = (new EventPool()).new EventDispatcher();
					dispatcher.addListener(edgeListener);
					dispatcher.publish("left");
				}catch(ArrayIndexOutOfBoundsException ex){
					ex.printStackTrace();
				}
				whichPage = 0;
			}
			if (whichPage >= getChildCount()) {
				try{
					EventPool.EventDispatcher dispatcher = (new EventPool()).new EventDispatcher();
					dispatcher.addListener(edgeListener);
					dispatcher.publish("right");
				}catch(ArrayIndexOutOfBoundsException ex){
					ex.printStackTrace();
				}
				whichPage = getChildCount() - 1;
			}
		}
		
		// Nothing happens when the view already sits at the target offset: currentPage is not
		// updated and no page event is sent. Otherwise the animation starts, the listener hears
		// the new page before the animation ends, and invalidate leads to computeScroll.
		if (getScrollX() != (whichPage * getWidth())) {
			final int delta = whichPage * getWidth() - getScrollX();
		    scroller.startScroll(getScrollX(), 0, delta, 0);
		    currentPage = whichPage;

			EventPool.EventDispatcher dispatcher = (new EventPool()).new EventDispatcher();
			dispatcher.addListener(pageListener);
			dispatcher.publish(Integer.valueOf(currentPage));

			invalidate();
		}
    }
    
    /**
     * Moves instantly, with no animation and no page event, clamping to the valid range; with no
     * children, the upper bound of -1 is raised back to 0.
     */
    public void jumpToPage(int atPage) {
    	atPage = Math.max(0, Math.min(atPage, getChildCount()-1));
    	this.currentPage = atPage;
    	
		final int newX = currentPage * getWidth();
        scrollTo(newX, 0);
    }
    
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
