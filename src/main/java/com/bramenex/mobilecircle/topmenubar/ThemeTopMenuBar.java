/*
 * Menu bar with four entries: a theme submenu, a personal submenu, the font center and the
 * wallpaper menu. The last two are opened through WindowLauncher. The submenus are MenuPanels
 * added to the launcher's desktop layout. Their listeners either drive the parent view cast to
 * ThemeCenterWindow, mostly through changeTab with a fixed tab string, or open further windows
 * through WindowLauncher. Unlike the other bars, an exception while building a panel is logged
 * rather than dropped silently.
 */
package com.bramenex.mobilecircle.topmenubar;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.control.MenuPanel;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.ThemeCenterWindow;
import com.sollanix.control.EventPool;

/**
 * 主题菜单栏
 * 实现主题、我的、字体、壁纸四个菜单
 */
public class ThemeTopMenuBar extends CommonTopMenuBar {

    /**
     * Only stores the layout params; the menu code reads the context field inherited from
     * CommonTopMenuBar.
     */
    public ThemeTopMenuBar(Context context, AbsoluteLayout.LayoutParams layoutParams) {

        super(context);
        setLayoutParams(layoutParams);
    }

    /**
     * Four labels in the order theme, mine, font, wallpaper; getClickListeners returns its
     * listeners in that same order.
     */
    @Override
    public String[] getLabels() {
        return new String[]{
            context.getString(R.string.theme_library),
            context.getString(R.string.mine_menu),
            context.getString(R.string.font_library),
            context.getString(R.string.wallpaper_library)
        };
    }

    @Override
    public OnClickListener[] getClickListeners() {
        return createClickListeners();
    }

    /**
     * Two listeners open panels built in this class; the other two hand off to WindowLauncher with
     * only the context.
     */
    private OnClickListener[] createClickListeners() {

        return new OnClickListener[]{
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showThemeMenu();
                }
            },
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMineMenu();
                }
            },
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WindowLauncher.showFontCenter(context);
                }
            },
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WindowLauncher.showWallpaperMenu(context);
                }
            }
        };
    }

    /**
     * The list nests: an inner Object[] pairs the sorts header item with an array of ten category
     * items. The single listener below has branches for these nested commands as well as for the
     * top-level ones.
     */
    protected void showThemeMenu() {
        Object[] items =
                new Object[]{
                        context.getString(R.string.theme_new) + ":ThemeNew",
                        context.getString(R.string.theme_hot) + ":ThemeHot",
                        context.getString(R.string.theme_fine) + "-:ThemeFine",
                        new Object[]{
                                context.getString(R.string.theme_sorts) + "-:ThemeSorts",
                                new Object[]{
                                        context.getString(R.string.emotion_mood) + ":Emotion",
                                        context.getString(R.string.cartoon) + ":Cartoon",
                                        context.getString(R.string.individuality) + ":Individuality",
                                        context.getString(R.string.scenery) + ":Scenery",
                                        context.getString(R.string.art_design) + "-:ArtDesign",
                                        context.getString(R.string.sporty_cars) + ":SportyCars",
                                        context.getString(R.string.games) + ":Games",
                                        context.getString(R.string.audio_video) + ":AudioVideo",
                                        context.getString(R.string.handsome_guys) + ":HandsomeGuys",
                                        context.getString(R.string.animals) + ":Animals",
                                }
                        },
                        context.getString(R.string.theme_make) + ":ThemeMake",
                        context.getString(R.string.theme_search) + ":ThemeSearch",
                        context.getString(R.string.theme_person) + ":ThemePerson"
                };

        // Any exception while building or attaching the panel is caught and logged. The click
        // then simply shows nothing.
        try {

            MenuPanel menu = new MenuPanel(context, items);
            menu.setTag("MenuPanel_1");
            // A fresh EventPool is created only because NoOpListener is its inner class and needs
            // an enclosing instance.
            menu.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent operateEvent) {
                    String cmd = operateEvent.getPara().toString();
                    // New, hot and fine map to the tabs new, hot and best. The ten category
                    // commands map to the tab strings 259 to 268 in list order, Emotion first and
                    // Animals last. ThemeSorts has no branch, so choosing its header item does
                    // nothing here.
                    if (cmd.equals("ThemeNew")) {
                        ((ThemeCenterWindow) getParent()).changeTab("new");
                    } else if (cmd.equals("ThemeHot")) {
                        ((ThemeCenterWindow) getParent()).changeTab("hot");
                    } else if (cmd.equals("ThemeFine")) {
                        ((ThemeCenterWindow) getParent()).changeTab("best");
                    } else if (cmd.equals("ThemeMake")) {
                        // Make, search and person open separate windows through WindowLauncher
                        // instead of switching a tab on the parent.
                        WindowLauncher.showMakeTheme(context);
                    } else if (cmd.equals("Emotion")) {
                        ((ThemeCenterWindow) getParent()).changeTab("259");
                    } else if (cmd.equals("Cartoon")) {
                        ((ThemeCenterWindow) getParent()).changeTab("260");
                    } else if (cmd.equals("Individuality")) {
                        ((ThemeCenterWindow) getParent()).changeTab("261");
                    } else if (cmd.equals("Scenery")) {
                        ((ThemeCenterWindow) getParent()).changeTab("262");
                    } else if (cmd.equals("ArtDesign")) {
                        ((ThemeCenterWindow) getParent()).changeTab("263");
                    } else if (cmd.equals("SportyCars")) {
                        ((ThemeCenterWindow) getParent()).changeTab("264");
                    } else if (cmd.equals("Games")) {
                        ((ThemeCenterWindow) getParent()).changeTab("265");
                    } else if (cmd.equals("AudioVideo")) {
                        ((ThemeCenterWindow) getParent()).changeTab("266");
                    } else if (cmd.equals("HandsomeGuys")) {
                        ((ThemeCenterWindow) getParent()).changeTab("267");
                    } else if (cmd.equals("Animals")) {
                        ((ThemeCenterWindow) getParent()).changeTab("268");
                    } else if (cmd.equals("ThemeSearch")) {
                        // Across both listeners, only the tab commands and ThemeLocal touch the
                        // parent ThemeCenterWindow.
                        WindowLauncher.showThemeSearch(context);
                    } else if (cmd.equals("ThemePerson")) {
                        WindowLauncher.showRankSecondView(context);
                    }
                }
            });
            // The panel is attached only when a Launcher instance exists; with none, nothing is
            // shown and nothing is logged.
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(menu);
            }
        } catch (Exception ex) {
            Log.e("ThemeTopMenuBar", "Failed to show theme menu", ex);
        }
    }

    /**
     * Five personal items. Four of them switch tabs, and the local one calls switchToLocal on the
     * parent instead.
     */
    protected void showMineMenu() {
        Object[] items =
                new Object[]{
                        context.getString(R.string.theme_ofme) + ":ThemeMine",
                        context.getString(R.string.my_collection) + ":ThemeCollection",
                        context.getString(R.string.theme_buy) + ":ThemeBuy",
                        context.getString(R.string.theme_local) + "-:ThemeLocal",
                        context.getString(R.string.theme_friends) + ":ThemeFriends"
                };

        try {
            MenuPanel menu = new MenuPanel(context, items);
            menu.setTag("MenuPanel_1");
            menu.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent operateEvent) {
                    String cmd = operateEvent.getPara().toString();
                    // Mine, collection, buy and friends map to the tabs self, save, buy and
                    // friends; an unmatched command does nothing.
                    if (cmd.equals("ThemeMine")) {
                        ((ThemeCenterWindow) getParent()).changeTab("self");
                    } else if (cmd.equals("ThemeCollection")) {
                        ((ThemeCenterWindow) getParent()).changeTab("save");
                    } else if (cmd.equals("ThemeBuy")) {
                        ((ThemeCenterWindow) getParent()).changeTab("buy");
                    } else if (cmd.equals("ThemeLocal")) {
                        ((ThemeCenterWindow) getParent()).switchToLocal();
                    } else if (cmd.equals("ThemeFriends")) {
                        ((ThemeCenterWindow) getParent()).changeTab("friends");
                    }
                }
            });
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(menu);
            }
        } catch (Exception ex) {
            Log.e("ThemeTopMenuBar", "Failed to show mine menu", ex);
        }
    }
}
