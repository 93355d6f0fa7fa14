/*
 * Draws one indicator dot per page, centred in the view, and marks the current page by running the
 * cross-fade of its transition drawable. setPageCount and every layout pass rebuild all child dots
 * through populateDots, while setCurrentPage only replays or resets the transitions of dots
 * already attached. The dot drawable comes from an installed theme package when one is chosen and
 * it has a pager_dots drawable, and otherwise from the built-in resource.
 */
package com.bramenex.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bramenex.R;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

public class PreviewPager extends ViewGroup {
	 /**
     * 当前总的屏数
     */
    private int pageCount;
    /**
     * 当前屏
     */
    private int currentPage;
    /**
     * 圆点的BMP
     */
    private int dotDrawableId;
    private Context context;
     
    public PreviewPager(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PreviewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With no pages nothing is rebuilt; otherwise each layout pass clears and recreates every
        // dot, so the current page's dot replays its 200 ms fade after each relayout.
        if (pageCount <= 0) {
            return;
        }
        populateDots();
    }

    private void populateDots() {
        detachAllViewsFromParent();
        Resources res = null;
        // The default string is both the fallback argument and the marker compared below; only a
        // different package name leads to loading that application's resources, and if it is not
        // installed res stays null.
        String pkgName = CellSizeHelper.getThemePackage(context, "Windows.Default theme");
        
        int resId = 0;
        PackageManager pm = context.getPackageManager();
        if (!pkgName.equals("Windows.Default theme")) {
			try {
				res = pm.getResourcesForApplication(pkgName);
			} catch (PackageManager.NameNotFoundException e) {
				
			}
		}
        if (res != null) {
        	// getIdentifier yields 0 when the theme has no pager_dots drawable, which also selects
        	// the built-in dot below.
        	resId = res.getIdentifier("pager_dots", "drawable", pkgName);
		}
           
        Drawable drawable = new BitmapDrawable(Setting.getDrawableBitmap(context, dotDrawableId));
        int dotWidth = drawable.getIntrinsicWidth();
        if (dotWidth <= 0) {
            // The built-in dot is a transition, which has no bitmap of its own.
            dotWidth = getResources().getDrawable(dotDrawableId).getIntrinsicWidth();
        }
        // Dots are separated by a gap equal to their width, so n dots span (2n - 1) widths and l
        // is half that span left of centre; with width 480, 3 pages and 10-pixel dots, l = 240 -
        // 15 - 10 = 215 and the dots cover 215 to 265, centred on 240.
        int l = getWidth() / 2 - pageCount * dotWidth / 2 - (pageCount - 1) * dotWidth / 2;
        int t = getHeight() / 2 - dotWidth / 2;
        for (int i = 0; i < pageCount; i++) {
            try {
                MyImageView dot = new MyImageView(context);
                TransitionDrawable transitionDrawable= null;
                if (res == null || resId == 0) {
                	// Each dot gets its own drawable, cast to a transition because
                	// setCrossFadeEnabled and startTransition need one.
                	transitionDrawable = (TransitionDrawable)getResources().getDrawable(dotDrawableId);
				}else {
					transitionDrawable = (TransitionDrawable)res.getDrawable(resId);
				}
                
                transitionDrawable.setCrossFadeEnabled(true);
                dot.setImageDrawable(transitionDrawable);
                LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);
                dot.setLayoutParams(params);
                int widthSpec = MeasureSpec.makeMeasureSpec(dotWidth, MeasureSpec.UNSPECIFIED);
                int heightSpec = MeasureSpec.makeMeasureSpec(dotWidth, MeasureSpec.EXACTLY);
                widthSpec = getChildMeasureSpec(widthSpec, 0, params.height);
                heightSpec = getChildMeasureSpec(heightSpec, 0, params.width);
                dot.measure(heightSpec, widthSpec);
                // Each step moves one dot width plus one gap, giving 215, 235 and 255 in the
                // example above.
                int offset = l + i * dotWidth + i * dotWidth;
                 
                dot.layout(offset, t , offset + dotWidth,  t + dotWidth);
                // Passing true attaches the child without requesting layout, so building dots
                // during onLayout does not schedule yet another pass.
                this.addViewInLayout(dot, getChildCount(), params, true);
                if (i == currentPage) {
                     
                    ((TransitionDrawable)dot.getDrawable()).startTransition(200);
                }
            } catch (Exception e) {
            }
        }
        postInvalidate();
    }

    private void initView() {
        setFocusable(false);
        setWillNotDraw(false);
         
        this.dotDrawableId = R.drawable.pager_dots;
    }

    /**
     * Rebuilds only on a real change, so repeating the same count leaves dots and their fade state
     * untouched.
     */
    protected void setPageCount(int pageCount) {
        if (pageCount != this.pageCount) {
            this.pageCount = pageCount;
            populateDots();
        }
    }

    protected void setCurrentPage(int currentPage) {
        if (currentPage != this.currentPage) {
            this.currentPage = currentPage;
            updateDotStates();
        }
    }

    protected void onPageChanged(int currentPage) {
    }

    private void updateDotStates() {
        for (int i = 0; i < getChildCount(); i++) {
            TransitionDrawable dot = (TransitionDrawable)((MyImageView)getChildAt(i)).getDrawable();
            if (i == currentPage) {
                // The current dot fades in faster here than on a rebuild; every other dot returns
                // to its first layer at once.
                dot.startTransition(50);
            } else {
                dot.resetTransition();
            }
        }
    }
}
