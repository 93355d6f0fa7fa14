/*
 * Menu bar with three entries: a recommend submenu, a category submenu and
 * WindowLauncher.showMenuPanel. Both submenus are MenuPanels added to the launcher's desktop
 * layout. Each panel's listener turns the chosen command into a call on the parent view cast to
 * ThemeWindow: either changeCategory with a fixed key, or a method that shows albums, local
 * wallpapers or previews. Labels and listeners are rebuilt on each call and line up by position.
 */
package com.bramenex.mobilecircle.topmenubar;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.control.MenuPanel;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.ThemeWindow;
import com.sollanix.control.EventPool;

/**
 * 推荐菜单栏
 * 实现推荐、分类、更多三个菜单
 */
public class RecommendTopMenuBar extends CommonTopMenuBar {

    /**
     * Only stores the layout params; the label and menu code uses the context field inherited from
     * CommonTopMenuBar.
     */
    public RecommendTopMenuBar(Context context, AbsoluteLayout.LayoutParams layoutParams) {

        super(context);
        setLayoutParams(layoutParams);
    }

    /**
     * Returns recommend, sorts and more, in the order of the listeners from getClickListeners.
     */
    @Override
    public String[] getLabels() {
        return new String[]{
            context.getString(R.string.recommend_menu),
            context.getString(R.string.sorts_menu),
            context.getString(R.string.more_menu)
        };
    }

    @Override
    public OnClickListener[] getClickListeners() {
        return createClickListeners();
    }

    /**
     * Fresh listener objects are built on every call, so no handler is shared between returned
     * arrays.
     */
    private OnClickListener[] createClickListeners() {

        return new OnClickListener[]{
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRecommendMenu();
                }
            },
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSortsMenu();
                }
            },
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WindowLauncher.showMenuPanel(context);
                }
            }
        };
    }

    /**
     * Twelve items in label and command form; the command names after the colon are the strings
     * the listener below compares.
     */
    protected void showSortsMenu() {
        Object[] items =
                new Object[]{
                        context.getString(R.string.scenic) + ":Scenic",
                        context.getString(R.string.art) + ":Art",
                        context.getString(R.string.pet) + ":Pet",
                        context.getString(R.string.girl_qq) + ":BeautifulGirl",
                        context.getString(R.string.womenfaso) + ":Womenfaso",
                        context.getString(R.string.car) + "-:Car",
                        context.getString(R.string.movie) + ":Movie",
                        context.getString(R.string.cartoon2) + ":Cartoon",
                        context.getString(R.string.fresh) + "-:Fresh",
                        context.getString(R.string.love) + ":Love",
                        context.getString(R.string.classic) + ":Classic",
                        context.getString(R.string.personality) + ":Personality"
                };

        try {
            MenuPanel menu = new MenuPanel(context, items);
            menu.setTag("MenuPanel_1");
            // NoOpListener is an inner class of EventPool, so a new EventPool is created just to
            // construct it. The listener runs later, when an item is chosen, so anything it throws
            // is outside the try block here.
            menu.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent operateEvent) {
                    String cmd = operateEvent.getPara().toString();
                    // Each category command maps to one fixed key passed unchanged to
                    // changeCategory, and an unmatched command does nothing. Adding a category
                    // needs both a new item above and a branch here.
                    if (cmd.equals("Scenic")) {
                        ((ThemeWindow) getParent()).changeCategory("a风景");
                    } else if (cmd.equals("Art")) {
                        ((ThemeWindow) getParent()).changeCategory("b艺术");
                    } else if (cmd.equals("Pet")) {
                        ((ThemeWindow) getParent()).changeCategory("g宠物");
                    } else if (cmd.equals("BeautifulGirl")) {
                        ((ThemeWindow) getParent()).changeCategory("i美女");
                    } else if (cmd.equals("Womenfaso")) {
                        ((ThemeWindow) getParent()).changeCategory("j型男");
                    } else if (cmd.equals("Car")) {
                        ((ThemeWindow) getParent()).changeCategory("k汽车");
                    } else if (cmd.equals("Movie")) {
                        ((ThemeWindow) getParent()).changeCategory("l影视");
                    } else if (cmd.equals("Cartoon")) {
                        ((ThemeWindow) getParent()).changeCategory("f卡通");
                    } else if (cmd.equals("Fresh")) {
                        ((ThemeWindow) getParent()).changeCategory("e清新");
                    } else if (cmd.equals("Love")) {
                        ((ThemeWindow) getParent()).changeCategory("d爱情");
                    } else if (cmd.equals("Classic")) {
                        ((ThemeWindow) getParent()).changeCategory("h经典");
                    } else if (cmd.equals("Personality")) {
                        ((ThemeWindow) getParent()).changeCategory("c个性");
                    }
                }
            });
            // Attaching happens only if a Launcher instance exists. With none, or on any exception
            // while building, the method shows nothing and reports nothing.
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(menu);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Six items. The first two switch categories by key, and the rest call ThemeWindow methods
     * that show albums, local wallpapers or previews.
     */
    protected void showRecommendMenu() {

        Object[] items =
                new Object[]{
                        context.getString(R.string.newest) + ":Newest",
                        context.getString(R.string.hot) + ":Hot",
                        context.getString(R.string.album) + "-:Album",
                        context.getString(R.string.local) + ":Local",
                        context.getString(R.string.lancher_set_headpic_album) + ":PhotoAlbum",
                        context.getString(R.string.update_take_photo) + ":UpdatePhoto"
                };

        try {
            MenuPanel menu = new MenuPanel(context, items);
            menu.setTag("MenuPanel_1");
            menu.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent operateEvent) {
                    String cmd = operateEvent.getPara().toString();
                    // Newest and Hot reuse changeCategory with the keys new and hot, the same
                    // method the sorts menu uses for its categories.
                    if (cmd.equals("Newest")) {
                        ((ThemeWindow) getParent()).changeCategory("new");
                    } else if (cmd.equals("Hot")) {
                        ((ThemeWindow) getParent()).changeCategory("hot");
                    } else if (cmd.equals("Album")) {
                        ((ThemeWindow) getParent()).showAlbum();
                    } else if (cmd.equals("Local")) {
                        ((ThemeWindow) getParent()).showLocalWallpapers();
                    } else if (cmd.equals("PhotoAlbum")) {
                        ((ThemeWindow) getParent()).showLauncherPreview();
                    } else if (cmd.equals("UpdatePhoto")) {
                        ((ThemeWindow) getParent()).showWallpaperPreview();
                    }
                }
            });
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(menu);
            }
        } catch (Exception ex) {
        }
    }
}
