/*
 * Lays out launcher children on a grid whose gaps and offsets spread the leftover screen space
 * evenly, and tracks which cells are taken. It lists every vacant rectangle for drop and placement
 * lookups, records the touched cell as its tag, and draws page transforms, a dim overlay and
 * particle bursts. onMeasure sets the counts, cell sizes, gaps and each child's pixel box, and
 * creates the shared occupied array; onLayout only applies those boxes. onInterceptTouchEvent
 * fills the shared cellInfo and leaves the costly vacancy listing to getTag. The occupied grid and
 * the screenLocation scratch array are shared and overwritten by several methods.
 */
package com.bramenex.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.bramenex.R;
import com.bramenex.widget.WidgetCellLayout;
import com.sollanix.control.ParticleBurstAnimator;
import com.sollanix.control.ViewUtils;
import com.sollanix.mobiletool.Setting;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Cell sizes start from global settings and can be replaced by measured sizes in onMeasure. Gaps
 * always come from the screen size, Setting.maxHeight and the configured row and column counts,
 * not from this view's own bounds.
 */
public class CellLayout extends WidgetCellLayout
{
    private Context context;
    /**
     * Signed. Its absolute value sets the overlay alpha, and the signed value is passed as the
     * amount to the page transform chosen by animationType.
     */
    private float dimAmount;
    private int cellWidth;
    private int cellHeight;
    private int widthGap;
    private int heightGap;
    /**
     * The constructor sets this to the row count and desiredCountY to the column count; onMeasure
     * copies them into countX and countY according to orientation.
     */
    private int desiredCountX;
    private int desiredCountY;
    /**
     * Indexed [column][row] and created 20 by 20 on the first measure. markOccupied refills it
     * before each use, so its contents hold only until the next call.
     */
    private boolean[][] occupied;
    private int countY;
    private int countX;
    /**
     * Derived from Setting.maxHeight and the row count, and added to each child's vertical
     * position in onMeasure. offsetY is the horizontal counterpart, derived from the screen width
     * and columns.
     */
    private int offsetX;
    /**
     * Set in onMeasure to true when the height exceeds the width. It chooses which count and which
     * padding each axis uses throughout the class.
     */
    private boolean isLandscape;
    private int offsetY;

    /**
     * Scratch rectangle reused for every child hit test on touch down.
     */
    private final Rect hitRect;
    public final CellInfo cellInfo;
    /**
     * Used as an int array for various temporary coordinate functions
     */
    private int[] screenLocation;
    private RectF highlightRect;
    /**
     * -1 means no transform; dispatchDraw acts on 0, 2 and 3, and 0 also makes
     * isHardwareAccelerated report true.
     */
    private int animationType;
    protected void setPressedState(boolean pressed) {
        return;
    }
    protected void setCellIndex(int index) {
        cellInfo.cellIndex = index;
    }
    /**
     * The three-argument constructor already does all setup; the assignments after it leave the
     * same values in place.
     */
    public CellLayout(Context paramContext)
    {
        this(paramContext, null);
        context = paramContext;
        initInsets();
    }

    public CellLayout(Context paramContext, AttributeSet paramAttributeSet)
    {
        this(paramContext, paramAttributeSet, 0);
        context = paramContext;
        initInsets();
    }
    /**
     * Both values are read on the next dispatchDraw, so a call takes effect when the view is next
     * drawn.
     */
    public void setAnimation(int animationType, float dimAmount, int animDuration)
    {
        this.animationType = animationType;
        this.dimAmount =  dimAmount;
    }
    public CellLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
        this.hitRect = new Rect();
        this.cellInfo = new CellInfo();
        this.screenLocation = new int[2];
        this.highlightRect = new RectF();
        this.offsetX = 0;
        this.offsetY = 0;
        this.animationType = -1;
        new Paint(Paint.ANTI_ALIAS_FLAG);
        this.animators = new ArrayList<>();
        this.insets = new int[2];

        this.context = paramContext;
        TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.CellLayout, paramInt, 0);
        // Width is taken from Setting.panelHeight and height from Setting.buttonWidth, and both
        // are published to com.bramenex.Setting, which clampSpan and the offsetX formulas read
        // instead of these fields.
        this.cellWidth = Setting.panelHeight;
        this.cellHeight = Setting.buttonWidth;
        com.bramenex.Setting.cellWidth = this.cellWidth;
        com.bramenex.Setting.cellHeight = this.cellHeight;
        // All four paddings start at zero; only paddingLeft and paddingTop are changed later, in
        // onMeasure.
        int top = 0;
        this.paddingLeft = top;
        this.paddingRight = top;
        this.paddingTop = top;
        this.paddingBottom = top;
        // Rows go to desiredCountX and columns to desiredCountY, which is why getCountX later
        // returns the column count.
        setDesiredCount(CellSizeHelper.getRowCount(), CellSizeHelper.getColumnCount());
        this.basePaddingLeft = this.paddingLeft;
        this.basePaddingTop = this.paddingTop;
        this.rtlPadding = 0;
        // offsetX is what remains of Setting.maxHeight after the default rows, spread over
        // rowCount + 1 spaces. offsetY does the same with the screen width and columns. With 1920
        // and 5 rows of 300, 420 remains, giving 70.
        this.offsetX = ((Setting.maxHeight - CellSizeHelper.getRowCount() * com.bramenex.Setting.cellHeight) / (1 + CellSizeHelper.getRowCount()));
        // When the app setting asks for it, every child shifts down by the status bar height.
        if (com.bramenex.Setting.addStatusBarOffset) {
        	this.offsetX += Setting.statusBarHeight;
        }
        this.offsetY = ((Setting.screenWidth - CellSizeHelper.getColumnCount() * com.bramenex.Setting.cellWidth) / (1 + CellSizeHelper.getColumnCount()));

        localTypedArray.recycle();

        setAlwaysDrawnWithCacheEnabled(false);
        initInsets();
    }
    private List<ParticleBurstAnimator> animators ;

    private int[] insets;
    /**
     * Both entries are 32dp; explodeView grows the burst rectangle by these amounts on every side
     * so particles can fly past the icon.
     */
    private void initInsets() {
        Arrays.fill(insets, ViewUtils.dpToPx(32));
    }
    void setDesiredCount(int desiredCountX, int desiredCountY) {
        this.desiredCountX = desiredCountX;
        this.desiredCountY = desiredCountY;
    }
    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        LayoutParams lp = (LayoutParams) params;
        // Asks the next onMeasure to derive the child's view id from its cell.
        lp.idPending = true;
        lp.height = Setting.buttonWidth;
        try {
            super.addView(view, index, params);
        } catch (Exception e) {
        }
    }
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).cancelLongPress();
        }
    }
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }
    /**
     * Alpha is 100 times the absolute dim amount, so 0.5 and -0.5 both give 50. The clip keeps the
     * fill inside this view even when a page transform has changed the canvas.
     */
    private void drawDimOverlay(Canvas canvas) {
    	canvas.save();
    	canvas.clipRect(0, 0, getWidth(), getHeight());
        int argb = Color.red(1073741824);
          int i = Color.green(1073741824);
          int j = Color.blue(1073741824);
          float f = this.dimAmount;
          if (this.dimAmount < 0.0F)
            f = -this.dimAmount;
          canvas.drawColor(Color.argb((int)(100.0F * f), argb, i, j));
          canvas.restore();
    }
    @Override
    protected void dispatchDraw(Canvas paramCanvas)
    {
    	try {
          if (this.animationType == 0)
            PageTransformer.applyCameraRotation(this, paramCanvas, this.dimAmount);
          else if(animationType == 2)
        	  PageTransformer.applyScale(this, paramCanvas, this.dimAmount);
          else if (this.animationType == 3) {
              PageTransformer.applyRotation(this, paramCanvas, this.dimAmount);
          }
          if (this.dimAmount != 0.0F)
            drawDimOverlay(paramCanvas);
          if (animators != null) {
        	  for (final ParticleBurstAnimator animator : animators) {
				if (animator != null) {
					animator.drawParticles(paramCanvas);
		          }
			}
          }
        
      }
      catch (Exception localException)
      {
      }
        super.dispatchDraw(paramCanvas);
    }

    @SuppressLint("NewApi")
	public void addBitmapAnimation(Bitmap bitmap, Rect rect, long startDelay, long duration)
      {
        ParticleBurstAnimator anim = new ParticleBurstAnimator(this, bitmap, rect);
        anim.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator paramAnimator)
          {
        	  animators.remove(paramAnimator);
          }
        });
        anim.setStartDelay(startDelay);
        anim.setDuration(duration);
        animators.add(anim);
        anim.start();
      }

    /**
     * Shakes the view, then shrinks and fades it out while its bitmap bursts into particles.
     */
    public void explodeView(final View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Shifts the global rectangle by this layout's on-screen position so the burst area is in
        // this layout's coordinates, as dispatchDraw needs.
        rect.offset(-location[0], -location[1]);
        int[] inset = insets;
        rect.inset(-inset[0], -inset[1]);
        ValueAnimator shake = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(150L);
        shake.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Random random = new Random();

            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                // Each frame picks a new random offset of up to 2.5% of the view's size either
                // way, so a 200px wide icon jitters within ±5px.
                view.setTranslationX((random.nextFloat() - 0.5f) * view.getWidth() * 0.05f);
                view.setTranslationY((random.nextFloat() - 0.5f) * view.getHeight() * 0.05f);
            }
        });
        shake.start();
        ViewPropertyAnimator shrink = view.animate().setDuration(150L);
        long startDelay = 100;
        // The shrink waits 100ms and lasts 150ms, so the icon vanishes just after the 150ms shake;
        // the particle burst uses the same 100ms delay.
        shrink.setStartDelay(startDelay).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        addBitmapAnimation(ViewUtils.createBitmap(view), rect, startDelay, ParticleBurstAnimator.DURATION);
    }

	/**
	 * Once measured this is desiredCountY, the column count, in both orientations, because
	 * onMeasure swaps countX and countY just as this getter swaps them back.
	 */
	int getCountX() {
		return isLandscape ? countX : countY;
	}

	/**
	 * Once measured this is desiredCountX, the row count, in both orientations.
	 */
	int getCountY() {
		return isLandscape ? countY : countX;
	}

	/**
	 * Either the value from Setting.panelHeight or, when CellSizeHelper allows it, the measured
	 * width per column.
	 */
	int getCellWidth() {
		return cellWidth;
	}

	int getCellHeight() {
		return cellHeight;
	}

	/**
	 * In the height-over-width case the axes swap, so the left padding is read from paddingTop.
	 */
	int getCellLeftPadding() {
		return isLandscape ? paddingTop : paddingLeft;
	}

	int getCellRightPadding() {
		return isLandscape ? paddingBottom : paddingRight;
	}

	/**
	 * The grid is cleared for countX by countY before marking. If that clearing runs past the
	 * array, nothing is marked. Folders, ignoreView, and children whose tag is not a ShortcutInfo
	 * with direction 1 in landscape or 2 otherwise leave their cells free. Spans are cut off at
	 * the grid edge.
	 */
	private void markOccupied(int countX, int countY, boolean[][] occupied, View ignoreView) {
		try {
			for (int i = 0; i < countX; i++) {
				for (int j = 0; j < countY; j++) {
					occupied[i][j] = false;
				}
			}
		} catch (Exception e) {
			return;
		}
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			boolean ignore = child instanceof Folder;
			if (!ignore) {
				ignore = child.equals(ignoreView);
				if (!ignore) {
					Object tag = child.getTag();
					if (tag instanceof ShortcutInfo
							&& ((ShortcutInfo) tag).direction == (isLandscape ? 1 : 2)) {
						LayoutParams lp = (LayoutParams) child.getLayoutParams();

						// occupied is indexed [column][row]; a span is marked row by row within
						// each column it covers.
						for (int j = lp.cellX; j < lp.cellX + lp.spanX
								&& j < countX; j++) {
							for (int k = lp.cellY; k < lp.cellY + lp.spanY
									&& k < countY; k++) {
								occupied[j][k] = true;
							}
						}
					}
				}
			}
		}
	}
    /**
     * Returns the top-left pixel of a cell as padding plus index times cell size plus gap. With
     * padding 0, cellWidth 200 and widthGap 56, cellX 2 gives 512. The xOffset and yOffset that
     * onMeasure passes to computeFullLayout are not added.
     */
    void cellToPoint(int cellX, int cellY, int[] result)
    {
      boolean isLand = this.isLandscape;
      int x = isLand ? this.paddingTop : this.paddingLeft;
      int y = isLand ? this.paddingLeft : this.paddingTop;
      result[0] = (x + cellX * (this.cellWidth + this.widthGap));
      result[1] = (y + cellY * (this.cellHeight + this.heightGap));
    }

    /**
     * A non-null flat array is read row-major, index row * xCount + column, as getOccupiedFlat
     * writes it; otherwise occupancy is rebuilt from the children. Either way the shared occupied
     * grid is overwritten.
     */
    CellInfo findVacantCell(boolean[] paramArrayOfBoolean, View ignoreView)
    {
      boolean isLand = this.isLandscape;
      int xCount = isLand ? this.countX : this.countY;
      int yCount = isLand ? this.countY : this.countX;
      boolean[][] occupied = this.occupied;

      if (paramArrayOfBoolean != null)
      {
        for (int i = 0; i < yCount; i++)
          for (int j = 0; j < xCount; j++)
            occupied[j][i] = paramArrayOfBoolean[(i * xCount + j)];
      }
      else
      {
        markOccupied(xCount, yCount, occupied, ignoreView);
      }

      return findVacantCells(occupied, xCount, yCount);
    }

    /**
     * Flattens occupancy row-major. With xCount 4, the cell at column 1, row 2 lands at index 9;
     * findVacantCell and rebuildVacantCells read this layout back.
     */
    boolean[] getOccupiedFlat()
    {
      boolean isLand = this.isLandscape;
      int xCount = isLand ? this.countX : this.countY;
      int yCount = isLand ? this.countY : this.countX;
      boolean[][] occupied = this.occupied;

      markOccupied(xCount, yCount, occupied, null);

      boolean[] localArrayOfBoolean = new boolean[xCount * yCount];
      for (int i = 0; i < yCount; i++)
        for (int j = 0; j < xCount; j++)
          localArrayOfBoolean[(i * xCount + j)] = occupied[j][i];

      return localArrayOfBoolean;
    }

    void clearDragHighlight(View paramView)
    {
      this.highlightRect.setEmpty();
    }

    /**
     * Resets the maxima and recycles the old list first. The start cell only gates the work: if it
     * is occupied or out of range, the list stays empty. Otherwise every vacant rectangle of the
     * whole grid is listed, and the scratch rectangle's initial values are overwritten.
     */
    private static void collectVacantRects(CellInfo acellInfo, int cellX, int cellY, int xCount, int yCount, boolean[][] occupied)
    {
      acellInfo.maxVacantWidth = Integer.MIN_VALUE;
      acellInfo.maxVacantHeight = Integer.MIN_VALUE;
      acellInfo.clearVacantCells();
      Rect localRect;
      try {
        if (occupied[cellX][cellY]) {
        return;
      } 
      }catch (Exception e) {
			return;
		}
      localRect = acellInfo.scratchRect;
      localRect.set(cellX, cellY, cellX, cellY);
      collectRects(localRect, xCount, yCount, occupied, acellInfo);
    }

    // Adds every vacant rectangle of the grid to the given info.
    private static void collectRects(Rect expandRect, int xCount, int yCount, boolean[][] occupied, CellInfo info) {
        for (int x = 0; x < xCount; x++) {
          // y is the right column of the range, so each pair x <= y is one column range; a
          // 3-column grid gives 6 ranges.
          for (int y = x; y < xCount; y++) {
            for (int top = 0; top < yCount; top++) {
              // Extending the bottom stops at the first row with a taken cell in the range, so
              // every recorded rectangle is fully vacant. Every top row starts a new run, so
              // overlapping sub-rectangles are all listed. A free 2 by 1 grid yields 1x1 at 0, 2x1
              // at 0 and 1x1 at 1.
              for (int bottom = top; (bottom < yCount) && isRowVacant(bottom, x, y, occupied); bottom++) {
                expandRect.left = x;
                expandRect.right = y;
                expandRect.top = top;
                expandRect.bottom = bottom;
                addVacantCell(expandRect, info);
              }
            }
          }
        }
    }
    // True when no cell from left to right in the given row is occupied.
    private static boolean isRowVacant(int row, int left, int right, boolean[][] occupied) {
        // An index outside the array ends the check with true, as if the rest of the row were
        // free.
        try {
            for (; left <= right; left++) {
                if (occupied[left][row]) {
                    return false;
                }
            }
        } catch (Exception e) {
        }
        return true;
    }
    /**
     * In the height-over-width case the axes swap, so the bottom padding is read from
     * paddingRight.
     */
    int getCellBottomPadding()
    {
      int result;
      if (this.isLandscape)
        result = this.paddingRight;
      else
        result = this.paddingBottom;
      return result;
    }
    /**
     * Rectangle right and bottom are inclusive, so left 1 and right 3 give spanX 3. A pooled cell
     * keeps its old fields, but all four are set here.
     */
    private static void addVacantCell(Rect rect, CellInfo info)
    {
      CellInfo.VacantCell vacant = CellInfo.VacantCell.obtain();

      vacant.x = rect.left;
      vacant.y = rect.top;
      vacant.spanX = (rect.right - rect.left + 1);
      vacant.spanY = (rect.bottom - rect.top + 1);
      if (vacant.spanX > info.maxVacantWidth)
        info.maxVacantWidth = vacant.spanX;
      if (vacant.spanY > info.maxVacantHeight)
        info.maxVacantHeight = vacant.spanY;
      info.vacantCells.add(vacant);
    }
    int getCellTopPadding() {
		return isLandscape ? paddingLeft : paddingTop;
	}
    /**
     * Rounds a pixel size up to whole cells using the global cell size, then caps it at the
     * workspace's counts. With w 450 and cellWidth 200, ceil(2.25) gives 3, and a 2-column
     * workspace cuts that to 2.
     */
    int[] clampSpan(int w, int h)
    {
      int spanX = (int) Math.ceil((float) w / com.bramenex.Setting.cellWidth);
      int spanY = (int) Math.ceil((float) h / com.bramenex.Setting.cellHeight);
      return new int[] {
          spanX > Launcher.getInstance(context).getWorkspace().getCountX() ? Launcher.getInstance(context).getWorkspace().getCountX() : spanX,
          spanY > Launcher.getInstance(context).getWorkspace().getCountY() ? Launcher.getInstance(context).getWorkspace().getCountY() : spanY };
    }
    void clearHighlightRect(View paramView)
    {
      // Only a non-null view triggers a redraw; the rectangle is emptied in both cases.
      if (paramView != null)
        invalidate();
      this.highlightRect.setEmpty();
    }

    protected int getCellIndex()
    {

      return this.cellInfo.cellIndex;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams originalParams) {
      return new LayoutParams(originalParams);
    }
	
	@Override
	public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs){
      return new LayoutParams(this.context, attrs);
    }
    /**
     * The new cell is applied in the next onMeasure through computeFullLayout; needsLayout makes
     * onLayout refresh screenLocation afterwards. The array must hold column then row.
     */
    void setCellPosition(View paramView, int[] paramArrayOfInt)
    {
      if (paramView != null)
      {
        LayoutParams params = (LayoutParams) paramView.getLayoutParams();

        params.cellX = paramArrayOfInt[0];
        params.cellY = paramArrayOfInt[1];
        params.needsLayout = true;
        this.highlightRect.setEmpty();
        paramView.requestLayout();
        invalidate();
      }
    }
    /**
     * Restores an identity transform and pivots at the centre, undoing whatever a page transform
     * or animation left on this page.
     */
    protected void resetTransforms()
    {
      setPressedState(false);
      setTranslationX(0.0F);
      setTranslationY(0.0F);
      setRotationY(0.0F);
      setRotationX(0.0F);
      setRotation(0.0F);
      setAlpha(1.0F);
      setScaleX(1.0F);
      setScaleY(1.0F);
      invalidateDim(0.0F, false);
      setPivotX(getMeasuredWidth() / 2);
      setPivotY(getMeasuredHeight() / 2);
    }
    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
		super.setChildrenDrawnWithCacheEnabled(enabled);
	}
	@Override
	protected void setChildrenDrawingCacheEnabled(boolean enabled) {
		return;
	}
    /**
     * Looks only at vacancies with exactly the requested span and keeps the one whose top-left
     * pixel is nearest (x, y). With candidates 100px and 50px away, the 50px one wins. Returns
     * null when the info has no vacancy or no exact match. vacantOut is filled in place when
     * given.
     */
    int[] findNearestVacantCell(int x, int y, int spanX, int spanY, CellInfo info, int[] vacantOut) {
      int[] vacant;
      if (vacantOut != null) {
        vacant = vacantOut;
      } else {
        vacant = new int[2];
      }
      int[] cellPoint = this.screenLocation;
      if (!info.hasVacantCell) {
        return null;
      }
      double best = Double.MAX_VALUE;

      ArrayList<CellInfo.VacantCell> cells = info.vacantCells;
      int count = cells.size();
      for (int i = 0; i < count; i++) {
        CellInfo.VacantCell cell = cells.get(i);
        if ((cell.spanX == spanX) && (cell.spanY == spanY)) {
          cellToPoint(cell.x, cell.y, cellPoint);
          double distance = Math.sqrt(Math.pow(cellPoint[0] - x, 2.0D) + Math.pow(cellPoint[1] - y, 2.0D));
          // Using <= lets a later vacancy at an equal distance replace an earlier one.
          if (distance <= best) {
            vacant[0] = cell.x;
            vacant[1] = cell.y;
            best = distance;
          }
        }
      }

      if (best < Double.MAX_VALUE)
        return vacant;
      return null;
    }

    /**
     * Builds a fresh CellInfo with no held cell (-1, -1, span 0) but the same cellIndex, listing
     * every vacant rectangle in the given grid.
     */
    CellInfo findVacantCells(boolean[][] paramArrayOfBoolean, int paramInt1,int paramInt2)
    {
      CellInfo localCellInfo = new CellInfo();
      localCellInfo.cellX = -1;
      localCellInfo.cellY = -1;
      localCellInfo.spanY = 0;
      localCellInfo.spanX = 0;
      localCellInfo.maxVacantWidth = Integer.MIN_VALUE;
      localCellInfo.maxVacantHeight = Integer.MIN_VALUE;
      localCellInfo.cellIndex = this.cellInfo.cellIndex;
      collectRects(localCellInfo.scratchRect, paramInt1, paramInt2, paramArrayOfBoolean, localCellInfo);
      localCellInfo.hasVacantCell = (localCellInfo.vacantCells.size() > 0);
      return localCellInfo;
    }

    @Override
    protected void onAttachedToWindow()
    {
      super.onAttachedToWindow();
      this.cellInfo.cellIndex = ((ViewGroup)getParent()).indexOfChild(this);
    }
    /**
     * Inverse of cellToPoint. Integer division picks the cell, then the result is clamped into the
     * grid. With padding 0, cellWidth 200 and gap 56, x 600 gives 600 / 256 = 2, and x 5000 with 4
     * columns is clamped to 3.
     */
    void pointToCell(int x, int y, int[] result)
    {
      int x1 = isLandscape ? this.paddingTop : this.paddingLeft;
      int y1 = isLandscape ? this.paddingLeft : this.paddingTop;

      result[0] = ((x - x1) / (this.cellWidth + this.widthGap));
      result[1] = ((y - y1) / (this.cellHeight + this.heightGap));
      
      int xAxis = (isLandscape) ? countX : countY;
      int yAxis = (isLandscape) ? countY : countX;
      if (result[0] < 0) result[0] = 0;
      if (result[0] >= xAxis) result[0] = (xAxis - 1);
      if (result[1] < 0) result[1] = 0;
      if (result[1] >= yAxis) result[1] = (yAxis - 1);
    }
    private int basePaddingLeft;
    private int basePaddingTop;
    private int rtlPadding;
    
    @Override
    protected void onMeasure(final int awidthMeasureSpec, final int aheightMeasureSpec)
    {
    	super.onMeasure(awidthMeasureSpec, aheightMeasureSpec);
        int awidthMode = View.MeasureSpec.getMode(awidthMeasureSpec);
    	int aheightMode = View.MeasureSpec.getMode(aheightMeasureSpec);
    	int heightpadding;
    	// Mode 0 is UNSPECIFIED; the grid needs definite sizes to divide among cells.
    	if (awidthMode == 0 || aheightMode == 0)
    		throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");
    	int widthSize = View.MeasureSpec.getSize(awidthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(aheightMeasureSpec);
        isLandscape = heightSize > widthSize;
        // Extra padding is added to the top, or to the left in the height-over-width case, only in
        // mode 1.
        if ((CellSizeHelper.isExtraPaddingEnabled(context)) && (CellSizeHelper.getExtraPaddingMode(context) == 1))
                heightpadding = this.rtlPadding;
        else
                heightpadding = 0;

        // Before the counts are set, the method returns with whatever super.onMeasure recorded and
        // leaves the children unmeasured.
        if (this.desiredCountX == 0 || this.desiredCountY == 0)
          return;

        int measuredCellWidth;
        int measuredCellHeight;
        if (this.isLandscape) {
        	countY = this.desiredCountX;
	        countX = this.desiredCountY;
	        this.paddingLeft = (this.basePaddingLeft + heightpadding);
	        this.paddingTop = this.basePaddingTop;
	        // The width is divided by desiredCountY, the columns, and the height by desiredCountX,
	        // the rows, in both orientations.
	        measuredCellWidth = ((widthSize - this.paddingTop - this.paddingBottom) / this.desiredCountY);
	        measuredCellHeight = ((heightSize - this.paddingLeft - this.paddingRight) / this.desiredCountX);
        } else {
	        countX = this.desiredCountX;
	        countY = this.desiredCountY;
	        this.paddingTop = (this.basePaddingTop + heightpadding);
	        this.paddingLeft = this.basePaddingLeft;
	        measuredCellWidth = ((widthSize - this.paddingLeft - this.paddingRight) / this.desiredCountY);
	        measuredCellHeight = ((heightSize - this.paddingTop - this.paddingBottom) / this.desiredCountX);
        }

        if (CellSizeHelper.useMeasuredCellSize(context)) {
			this.cellWidth = measuredCellWidth;
			this.cellHeight = measuredCellHeight;
		}

        if (this.occupied == null)
          this.occupied = ((boolean[][])Array.newInstance(Boolean.TYPE, new int[] { 20, 20 }));


        // Gaps spread the leftover space over count + 1 spaces. A 1080 wide screen with 4 columns
        // of 200 leaves 280, so widthGap is 56.
        this.widthGap = ((Setting.screenWidth - CellSizeHelper.getColumnCount() * this.cellWidth) / (1 + CellSizeHelper.getColumnCount()));
        this.heightGap =  ((Setting.maxHeight - CellSizeHelper.getRowCount() * this.cellHeight)  / (CellSizeHelper.getRowCount()+1));
        int mwidthGap = this.widthGap;
        int mheightGap = this.heightGap;
        int mcellWidth = this.cellWidth;
        int mcellHeight = this.cellHeight;
        boolean mLand = heightSize > widthSize;
        this.isLandscape = mLand;
        // Recomputed from the global cellHeight rather than this.cellHeight, so with measured
        // sizes it can differ from heightGap's basis.
        this.offsetX = (Setting.maxHeight - CellSizeHelper.getRowCount() * com.bramenex.Setting.cellHeight) / (CellSizeHelper.getRowCount() + 1);
        if (com.bramenex.Setting.addStatusBarOffset) {
        	this.offsetX += Setting.statusBarHeight;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
          View child = getChildAt(i);
          LayoutParams lp = (LayoutParams) child.getLayoutParams();
          if (!lp.fullScreen) {
        	  if (isLandscape) {
                  // Publishes the horizontal spacing to global settings; the last child measured
                  // sets the final value.
                  Setting.cellSpacing = (mheightGap + this.offsetY);
                  // The horizontal offset is half of offsetY plus the gap, and the vertical one is
                  // the gap plus offsetX. In the height-over-width case the two gaps swap roles in
                  // the offsets.
                  lp.computeFullLayout(mcellWidth, mcellHeight, mwidthGap, mheightGap,
                          (this.offsetY + mheightGap) / 2, mwidthGap + this.offsetX,
                          CellSizeHelper.useMeasuredCellSize(context));
                } else {
                  Setting.cellSpacing = (mwidthGap + this.offsetY);
                  lp.computeFullLayout(mcellWidth, mcellHeight, mwidthGap, mheightGap,
                          (this.offsetY + mwidthGap) / 2, mheightGap + this.offsetX,
                          CellSizeHelper.useMeasuredCellSize(context));
                }

                if (lp.idPending) {
                  // Packs the page id, column and row one byte each. Page 3, cell (2, 1) gives
                  // 0x030201. Values above 255 wrap. The id is set once per add.
                  int id = (getId() & 0xFF) << 16 | (lp.cellX & 0xFF) << 8 | lp.cellY & 0xFF;
                  child.setId(id);
                  lp.idPending = false;
                }
                child.measure(
                		                MeasureSpec.makeMeasureSpec(
                		                		                  lp.width, MeasureSpec.EXACTLY),
                		                MeasureSpec.makeMeasureSpec(
                		                		                  lp.height, MeasureSpec.EXACTLY));
          } else {
        	  // Full-screen children ignore cell position and span. They take the screen width by
        	  // Setting.maxHeight.
        	  try {
              lp.width = Setting.screenWidth;
              lp.height = Setting.maxHeight;
              child.measure(
            		          MeasureSpec.makeMeasureSpec(
            		                            Setting.screenWidth,
            		                            MeasureSpec.EXACTLY),
            		          MeasureSpec.makeMeasureSpec(
            		                            Setting.maxHeight,
            		                            MeasureSpec.EXACTLY));
        	  }catch (Exception e) {
			}
          }
        }

        setMeasuredDimension(widthSize, heightSize);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
          View child = getChildAt(i);
          if (child.getVisibility() != View.GONE) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childLeft = lp.posX;
            int childTop = lp.posY;
            child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
            // The first layout after setCellPosition refreshes screenLocation with this view's
            // screen position and clears the flag.
            if (lp.needsLayout) {
              lp.needsLayout = false;
              getLocationOnScreen(screenLocation);
            }
          }
        }
    }
    
    @Override
    public void requestChildFocus(View paramView1, View paramView2)
    {
      super.requestChildFocus(paramView1, paramView2);
      if (paramView1 != null)
      {
        Rect localRect = new Rect();
        paramView1.getDrawingRect(localRect);
        requestRectangleOnScreen(localRect);
      }
    }
    
    @Override
    public CellInfo getTag()
    {
      CellInfo localCellInfo = (CellInfo)super.getTag();
      if ((this.tagPending) && (localCellInfo.hasVacantCell))
      {
        int xCount = this.isLandscape ? this.countX : this.countY;
        int yCount = this.isLandscape ? this.countY : this.countX;
        boolean[][] occupied = this.occupied;

        markOccupied(xCount, yCount, occupied, null);
        collectVacantRects(localCellInfo, localCellInfo.cellX, localCellInfo.cellY, xCount, yCount, occupied);

        this.tagPending = false;
      }
      return localCellInfo;
    }

    @Override
    public boolean isHardwareAccelerated()
    {
      return (this.animationType == 0) || (super.isHardwareAccelerated());
    }
    /**
     * Only redraws; the dim amount drawn comes from setAnimation.
     */
    void invalidateDim(float dim, boolean shouldInvalidateBackgrounds)
    {
      invalidate();
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        CellInfo localCellInfo = this.cellInfo;
        int action = paramMotionEvent.getAction();
        boolean find = false;

        switch (action) {
        case MotionEvent.ACTION_DOWN:
          Rect localRect = this.hitRect;
          int localX = (int)paramMotionEvent.getX() + getScrollX();
          int localY = (int)paramMotionEvent.getY() + getScrollY();
          // Searches from the last child down, so the child drawn on top wins an overlap.
          for (int localIndex = -1 + getChildCount(); localIndex >= 0; localIndex--) {
            View localView = getChildAt(localIndex);
            // An invisible child still takes the hit while it has an
            // animation.
            if ((localView.getVisibility() == View.VISIBLE) || (localView.getAnimation() != null)) {
              localView.getHitRect(localRect);
              if (localRect.contains(localX, localY)) {
                LayoutParams localLayoutParams = (LayoutParams)localView.getLayoutParams();
                localCellInfo.view = localView;
                localCellInfo.cellX = localLayoutParams.cellX;
                localCellInfo.cellY = localLayoutParams.cellY;
                localCellInfo.spanX = localLayoutParams.spanX;
                localCellInfo.spanY = localLayoutParams.spanY;
                // A hit on a child is also flagged as vacant, and no vacancy list is built for it.
                localCellInfo.hasVacantCell = true;
                this.tagPending = false;
                find = true;
                break;
              }
            }
          }

          // Empty space maps to a single cell. Whether that cell is free is worked out now, but
          // listing all vacancies waits for getTag.
          if (!find) {
            int[] cell = this.screenLocation;
            pointToCell(localX, localY, cell);

            int xCount = this.isLandscape ? this.countX : this.countY;
            int yCount = this.isLandscape ? this.countY : this.countX;
            boolean[][] occupied = this.occupied;
            markOccupied(xCount, yCount, occupied, null);
            localCellInfo.view = null;
            localCellInfo.cellX = cell[0];
            localCellInfo.cellY = cell[1];
            localCellInfo.spanX = 1;
            localCellInfo.spanY = 1;
            try {
            	// The cell is vacant only if it is inside the grid and unmarked; an index error
            	// leaves the previous flag in place.
            	boolean status = (cell[0] >= 0) && (cell[1] >= 0) && (cell[0] < xCount) && (cell[1] < yCount);
                localCellInfo.hasVacantCell = (status) && (!occupied[cell[0]][cell[1]]);
                }catch (Exception e) {
				
			}
            this.tagPending = true;
          }
          setTag(localCellInfo);
          break;
        // Lifting the finger clears the tag so a later read sees no cell; other actions leave the
        // tag as it was.
        case MotionEvent.ACTION_UP:
          localCellInfo.view = null;
          localCellInfo.cellX = -1;
          localCellInfo.cellY = -1;
          localCellInfo.spanX = 0;
          localCellInfo.spanY = 0;
          localCellInfo.hasVacantCell = false;
          this.tagPending = false;
          setTag(localCellInfo);
          break;
        default:
          break;
	  }
	  return false;
	}

    /**
     * True when the tag points at an empty cell whose vacancy list has not been built yet.
     */
    private boolean tagPending;
    /**
     * One mutable instance per layout is reused for every touch, so a caller holding it sees later
     * touches overwrite it.
     */
    public static final class CellInfo implements ContextMenu.ContextMenuInfo {
        public int spanX;
        public int cellX;
        View view;
        /**
         * Returns every listed vacancy to the shared pool before emptying the list.
         */
        void clearVacantCells() {
            ArrayList<VacantCell> cells = this.vacantCells;
            int count = cells.size();
            for (int i = 0; i < count; i++)
              cells.get(i).recycle();
            cells.clear();
          }
        public int cellY;
        String label;
        public int anchorX;
        boolean hasVacantCell;
        /**
         * 100 is only the initial capacity; the list grows past it on large grids.
         */
        private final ArrayList<VacantCell> vacantCells = new ArrayList<>(100);
        public int cellIndex;
        /**
         * Widest and tallest vacancy seen; MIN_VALUE means none was recorded.
         */
        private int maxVacantWidth;
        private int maxVacantHeight;
        public int spanY;
		private final Rect scratchRect;

		public CellInfo()
        {
          this.scratchRect = new Rect();
        }

        /**
         * Rebuilds from a row-major flat array like getOccupiedFlat's. A negative held cell only
         * clears the list.
         */
        void rebuildVacantCells(boolean[] paramArrayOfBoolean, int countX, int countY)
        {
          if ((this.cellX < 0) || (this.cellY < 0))
          {
            clearVacantCells();
          }
          else
          {

            boolean[][] arrayOfBoolean = new boolean[countX][countY];
            for (int i = 0; i < countY; i++)
              for (int j = 0; j < countX; j++)
                arrayOfBoolean[j][i] = paramArrayOfBoolean[(i * countX + j)];

            collectVacantRects(this, cellX, cellY, countX, countY, arrayOfBoolean);
          }
        }

        @Override
        public String toString()
        {
          StringBuilder localStringBuilder = new StringBuilder().append("Cell[view=");
          Object localObject;
          if(view == null) { localObject = "null";} else {localObject = view.getClass();}
          return localStringBuilder.append(localObject).append(", x=").append(this.cellX)
                  .append(", y=").append(this.cellY).append("]").toString();
        }

        /**
         * Always recycles the vacancy list afterwards, so a second call finds only the held span.
         */
        boolean findVacantSpan(int[] result, int minWidth, int minHeight)
        {
          return findVacantSpanOrFallback(result, minWidth, minHeight, true);
        }

        /**
         * Three passes run in order. They check the held span, then a vacancy of exactly minWidth
         * by minHeight, and each of these that fits overwrites result. The first vacancy at least
         * that large is used only when neither fits. With clear set, the vacancy list is recycled
         * before returning.
         */
        boolean findVacantSpanOrFallback(int[] result, int minWidth, int minHeight, boolean clear)
        {
          ArrayList<VacantCell> cells = this.vacantCells;
          boolean success = false;
          int count = cells.size();

          // A held 1 by 1 cell fails a 2 by 2 request, so only the vacancy list can answer it.
          if ((this.spanX >= minWidth) && (this.spanY >= minHeight)) {
              result[0] = this.cellX;
              result[1] = this.cellY;
              success = true;
            }

          for (int i = 0; i < count; i++) {
            VacantCell cell = cells.get(i);
            if ((cell.spanX == minWidth) && (cell.spanY == minHeight)) {
                result[0] = cell.x;
                result[1] = cell.y;
                success = true;
                break;
              }

          }

          for (int i = 0; !success && i < count; i++) {
              VacantCell cell = cells.get(i);
              if ((cell.spanX >= minWidth) && (cell.spanY >= minHeight)) {
                  result[0] = cell.x;
                  result[1] = cell.y;
                  success = true;
                  break;
                }
            }

          if (clear) {
            clearVacantCells();
          }
          return success;
        }
        
        /**
         * Pooled through a singly linked free list shared by all layouts and guarded by poolLock.
         */
        private static final class VacantCell
        {
          private VacantCell nextInPool;
          private int spanX;
          private int spanY;

          private VacantCell() {
		}
		private int x;
          private int y;
          private static int poolSize = 0;
          private static final Object poolLock = new Object();
          private static VacantCell pool;

          @Override
          public String toString()
          {
            return "VacantCell[x=" + this.x + ", y=" + this.y + ", spanX=" + this.spanX + ", spanY=" + this.spanY + "]";
          }

          /**
           * Reuses the head of the free list when there is one; a reused cell keeps its old fields
           * until the caller sets them.
           */
          private static VacantCell obtain()
          {
            synchronized (poolLock)
            {
              VacantCell result;
              if (pool == null) {
                result = new VacantCell();
              } else {
                result = pool;
                pool = result.nextInPool;
                poolSize -= 1;
            }
              return result;
          }
          }

          private void recycle()
          {
            synchronized (poolLock)
            {
              // At most 100 cells are kept; beyond that a recycled cell is just dropped from the
              // pool.
              if (poolSize < 100)
              {
                poolSize += 1;
                this.nextInPool = pool;
                pool = this;
              }
              return;
            }
          }
        }
      }

      /**
       * Holds a child's cell, span and the pixel box onMeasure computes; onLayout reads posX,
       * posY, width and height.
       */
      public static class LayoutParams extends ViewGroup.MarginLayoutParams
      {
        @ViewDebug.ExportedProperty
        public int posX;

        @ViewDebug.ExportedProperty
        public int posY;

        /**
         * Set by addView and cleared once onMeasure has given the child its cell-based id.
         */
        public boolean idPending;
        public boolean needsLayout;
        /**
         * Full-screen children skip the cell math and are measured to the screen width by
         * Setting.maxHeight.
         */
        public boolean fullScreen = false;

        @ViewDebug.ExportedProperty
        public int cellX;

        @ViewDebug.ExportedProperty
        public int cellY;

        @ViewDebug.ExportedProperty
        public int spanX = 1;

        @ViewDebug.ExportedProperty
        public int spanY = 1;

        public LayoutParams(ViewGroup.LayoutParams source) {
          super(source);
          this.fullScreen = false;
        }

        public LayoutParams(Context arg1, AttributeSet paramAttributeSet)
        {
        	super(arg1, paramAttributeSet);
        	this.fullScreen = false;
        }

        public LayoutParams(int acellX, int acellY, int aspanX, int aspanY){
          // Measuring replaces the width and height.
          super(MATCH_PARENT, MATCH_PARENT);
          this.cellX = acellX;
          this.cellY = acellY;
          this.spanX = aspanX;
          this.spanY = aspanY;
          this.fullScreen = false;
        }

        /**
         * Size is span times cell plus the gaps inside the span, minus margins. With spanX 2, cell
         * 200 and gap 56 that is 456. With the flag set, gaps are left out and the height ignores
         * margins, giving 400. posX is xOffset plus cellX times (cell + gap) plus leftMargin, so
         * xOffset 28 and cellX 1 give 284.
         */
        public void computeFullLayout(int awidth, int aheight, int widthgap, int heightgap, int xOffset, int yOffset, boolean paramBoolean)
	    {
	      int hSpan = this.spanX;
	      int vSpan = this.spanY;
	      this.width = (hSpan * awidth + (-1 + hSpan) * widthgap - this.leftMargin - this.rightMargin);
	      this.height = (vSpan * aheight + (-1 + vSpan) * heightgap - this.topMargin - this.bottomMargin);
	      if (paramBoolean)
	      {
	        this.width = (hSpan * awidth - this.rightMargin - this.leftMargin);
	        this.height = (vSpan * aheight);
	      }
	      this.posX = (xOffset + this.cellX * (awidth + widthgap) + this.leftMargin);
	      this.posY = (yOffset + this.cellY * (aheight + heightgap) + this.topMargin);
        }

		/**
		 * The same box without offsets; in landscape the column is mirrored against portWidth.
		 */
		public void computeLayout(int awidth, int aheight, int widthgap, int heightgap, boolean isLandscape, int portWidth) {
	        int vspanX = this.spanX;
	        int vspanY = this.spanY;
	        int vcellX = this.cellX;
	        int vcellY = this.cellY;

	        if (isLandscape) {
	          // With portWidth 4, cellX 0 and spanX 1, the child moves to column 3.
	          vcellX = portWidth - vcellX - vspanX;
	        }

	        int myWidth = vspanX * awidth + (vspanX - 1) * widthgap - super.leftMargin - super.rightMargin;

	        int myHeight = vspanY * aheight + (vspanY - 1) * heightgap - super.topMargin - super.bottomMargin;

	        int myX = vcellX * (awidth + widthgap) + super.leftMargin;
	        int myY = vcellY * (aheight + heightgap) + super.topMargin;

	        this.posX = myX;
	        this.posY = myY;

	        this.width = myWidth;
	        this.height = myHeight;
	      }
      }

	/**
	 * onMeasure sets paddingLeft and paddingTop from the base values plus any extra padding;
	 * paddingRight and paddingBottom keep their constructor value.
	 */
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
}
