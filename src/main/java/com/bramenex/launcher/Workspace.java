package com.bramenex.launcher;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sollanix.mobiletool.Setting;

/**
 * 桌面：若干页 CellLayout，左右滑动切换，切换时按设置的效果变换各页。
 */
public class Workspace extends SmoothPagedView implements DragHandler {

    /** 页码圆点，跟着页数和当前页 */
    PreviewPager pager;

    public Workspace(Context context) {
        this(context, null);
    }

    @Override
    boolean computeScrollHelper() {
        boolean scrolling = super.computeScrollHelper();
        if (pager != null) {
            pager.setPageCount(getChildCount());
            pager.setCurrentPage(currentPage);
        }
        return scrolling;
    }

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The page at index. Missing pages up to index are added empty first, so a non-null result
     * means the page exists now; a negative index gives null.
     */
    public CellLayout getPage(int index) {
        if (index < 0) {
            return null;
        }
        while (getChildCount() <= index) {
            addView(new CellLayout(getContext()));
        }
        return (CellLayout) getChildAt(index);
    }

    /**
     * Removes the page at index with its icons; the current page moves back if it was the last.
     */
    public void removePage(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        removeViewAt(index);
        if (currentPage >= getChildCount()) {
            currentPage = Math.max(0, getChildCount() - 1);
        }
        scrollTo(getPageScrollX(currentPage), 0);
    }

    /**
     * Lays out and draws every page again (after a size change or a new wallpaper).
     */
    public void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            page.requestLayout();
            page.invalidate();
        }
    }

    private CellLayout getCurrentPage() {
        return (CellLayout) getChildAt(currentPage);
    }

    /**
     * Columns of the current page; before the page is measured, the column count of the screen.
     */
    public int getCountX() {
        CellLayout page = getCurrentPage();
        return page != null && page.getCountX() > 0 ? page.getCountX() : CellSizeHelper.getColumnCount();
    }

    /**
     * Rows of the current page; before the page is measured, the row count of the screen.
     */
    public int getCountY() {
        CellLayout page = getCurrentPage();
        return page != null && page.getCountY() > 0 ? page.getCountY() : CellSizeHelper.getRowCount();
    }

    public int getCellWidth() {
        CellLayout page = getCurrentPage();
        return page != null ? page.getCellWidth() : Setting.panelHeight;
    }

    public int getCellHeight() {
        CellLayout page = getCurrentPage();
        return page != null ? page.getCellHeight() : Setting.buttonWidth;
    }

    /**
     * Removes the view of the widget with this id from whichever page holds it.
     */
    public void removeWidgetView(int appWidgetId) {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            for (int j = page.getChildCount() - 1; j >= 0; j--) {
                Object tag = page.getChildAt(j).getTag();
                if (tag instanceof AppWidgetItem && ((AppWidgetItem) tag).appWidgetId == appWidgetId) {
                    page.removeViewAt(j);
                    return;
                }
            }
        }
    }

    /** 拖动的项目可以放到桌面页的空格子上 */
    @Override
    public boolean onDrop(VisibilityListener source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        return dragInfo instanceof ItemInfo;
    }

    /**
     * 放下：手指下那一页、那一格；格子有项目时放到最近的空格子，页满时不动。桌面上的视图移过去，
     * 文件夹里拖出的项目回到桌面（重新读入桌面），位置存进桌面库。
     */
    @Override
    public void onDragStart(VisibilityListener source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        ItemInfo item = (ItemInfo) dragInfo;
        Launcher launcher = Launcher.getInstance(getContext());
        int index = Math.max(0, Math.min(getChildCount() - 1, (x + getScrollX()) / Math.max(1, getWidth())));
        CellLayout page = getPage(index);
        View view = source instanceof UserFolder ? null : launcher.selectedItem;
        int[] cell = new int[2];
        page.pointToCell(x + getScrollX() - page.getLeft(), y - page.getTop(), cell);
        page.cellToPoint(cell[0], cell[1], cell);
        cell = page.findNearestVacantCell(cell[0], cell[1], item.spanX, item.spanY, page.findVacantCell(null, view), null);
        if (cell == null) {
            return;
        }
        if (source instanceof UserFolder) {
            Launcher.getFolderRegistry().removeFolderItem((FolderInfo) ((UserFolder) source).getInfo(), item);
        } else if (view != null && view.getParent() != page) {
            ((ViewGroup) view.getParent()).removeView(view);
            page.addView(view, new CellLayout.LayoutParams(cell[0], cell[1], item.spanX, item.spanY));
        } else {
            page.setCellPosition(view, cell);
        }
        LauncherModel.moveItem(launcher, item, -100L, index, Setting.getScreenOrientation(), cell[0], cell[1], false);
        if (source instanceof UserFolder) {
            launcher.refreshDesktop();
        }
    }

    @Override
    public void onDragMove(VisibilityListener source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragEnter(VisibilityListener source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragLeave(VisibilityListener source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    /**
     * 设置翻页效果（设置窗口的 SetCurrentSlipEffect）：ClassicSlipEffect 无效果，StackSlipEffect 缩放，
     * FadeSlipEffect 淡出，FaecherSlipEffect 扇形旋转，FlipSlipEffect 翻转，CubeSlipEffect 立方体。
     */
    public void setSlipEffect(String effect) {
        // The previous effect's traces are cleared from every page first.
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            page.setAnimation(-1, 0f, 0);
            page.resetTransforms();
        }
        PageTransform transform = null;
        if ("StackSlipEffect".equals(effect)) {
            transform = new CellOverlayTransition(1, effect, null);
        } else if ("FadeSlipEffect".equals(effect)) {
            transform = new FadePageTransition(2, effect, null);
        } else if ("FaecherSlipEffect".equals(effect)) {
            transform = new TiltPageTransition(3, effect, null);
        } else if ("FlipSlipEffect".equals(effect)) {
            transform = new CellAlphaTransition(4, effect, null);
        } else if ("CubeSlipEffect".equals(effect)) {
            transform = new CubePageTransition(5, effect, null);
        }
        setPageTransform(transform);
    }

    /**
     * Eases towards 1 as a point approaches a viewer at the given focal length: 0 gives 0, 1
     * gives 1, and a short focal length bends the curve more.
     */
    static class TiltInterpolator implements TimeInterpolator {
        private final float focalLength;

        TiltInterpolator(float focalLength) {
            this.focalLength = focalLength;
        }

        @Override
        public float getInterpolation(float input) {
            return (1.0f - focalLength / (focalLength + input)) / (1.0f - focalLength / (focalLength + 1.0f));
        }
    }
}
