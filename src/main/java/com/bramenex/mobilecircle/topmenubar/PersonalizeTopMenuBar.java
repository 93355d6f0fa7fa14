/*
 * Supplies the four commands of the personalize window's bar: wallpaper source, label page, plugin
 * choice and the shared menu panel. The wallpaper and plugin commands each open a MenuPanel popup
 * on the launcher's desktop layout, whose selection arrives in onOperate as a key string. That key
 * is then mapped to a DiyWallpaperWindow action or a showIframe index. Every action casts
 * getParent() to DiyWallpaperWindow, so the bar must sit directly in that window.
 */
package com.bramenex.mobilecircle.topmenubar;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.control.MenuPanel;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.DiyWallpaperWindow;
import com.sollanix.control.EventPool;

/**
 * 壁纸、标签、插件选择命令栏
 */
public class PersonalizeTopMenuBar extends CommonTopMenuBar {


    public PersonalizeTopMenuBar(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        setLayoutParams(layoutParams);
    }

    private OnClickListener[] createClickListeners() {
        // The index order here matches getLabels(), and the second command opens iframe 2 directly
        // without a popup.
        return new OnClickListener[]{
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWallpaperMenu();
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ((DiyWallpaperWindow) getParent()).showIframe(2);
                    }
                },

                new OnClickListener() {
                    @Override
                    public void onClick (View v){
                        showPluginMenu();
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WindowLauncher.showMenuPanel(context);
                    }
                },
        };
    }

    @Override
    public OnClickListener[] getClickListeners() {
        // Returns a new array on each call, so listeners are not shared between builds.
        return createClickListeners();
    }

    @Override
    public String[] getLabels() {
        // Called by buildItems() during super-construction, when context is already set.
        return new String[]{
                context.getString(R.string.chose_wallpaper),
                context.getString(R.string.chose_lable),
                context.getString(R.string.chose_plug),
                context.getString(R.string.more_menu),
        };

    }
    //shows the choice of wallpaper source
    protected void showWallpaperMenu (){
        // Each entry is a localized label followed by a key, and onOperate compares
        // event.getPara() with these keys, so a key renamed here must also change there.
        Object[] items =
                {context.getString(R.string.wallpaper_online) + "-:PaperOnline",
                 context.getString(R.string.lancher_set_headpic_album) + ":Album",
                 context.getString(R.string.lancher_set_headpic_takephoto) + ":TakePhoto"};
        // Any exception while building or attaching the panel is swallowed, so a failure leaves no
        // popup and no error.
        try {
            MenuPanel menuPanel =new MenuPanel(context, items);

            // Both popups in this class are given the same tag value.
            menuPanel.setTag("MenuPanel_1");
            // The listener runs after this method returns, so the surrounding try does not cover
            // errors thrown inside onOperate.
            menuPanel.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    String selected =event.getPara().toString();
                    // A key that matches none of the branches does nothing.
                    if (selected.equals("PaperOnline"))
                        ((DiyWallpaperWindow) getParent()).showIframe(1);
                    else if (selected.equals("Album"))
                        ((DiyWallpaperWindow) getParent()).takePhoto();
                    else if (selected.equals("TakePhoto"))
                        ((DiyWallpaperWindow) getParent()).pickPhoto();
                }
            });
            // With no Launcher instance the panel is built but never attached, so nothing appears.
            if (Launcher.getInstance(context) != null) {
                 Launcher.getInstance(context).desktopLayout.addView(menuPanel);
                }
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as showWallpaperMenu(). Each key maps to a fixed index passed to showIframe().
     */
    protected void showPluginMenu() {
        //对应菜单项：
        Object[] items =
                {context.getString(R.string.start_menu) +
                        ":StartMenu",
                        context.getString(R.string.plug_calendar) +
                                ":Calendar",
                        context.getString(R.string.plug_note) +
                                ":Note",
                        context.getString(R.string.plug_album) +
                                ":PlugAlbum",
                        context.getString(R.string.plug_weather) +
                                ":Weather"};
        try {
            MenuPanel menuPanel =new MenuPanel(context, items);

            menuPanel.setTag("MenuPanel_1");
            menuPanel.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    String selected =event.getPara().toString();
                    // The keys map to iframe indexes StartMenu 6, Calendar 7, Weather 8, Note 9
                    // and PlugAlbum 10, so the index order differs from the menu order.
                    if (selected.equals("StartMenu"))
                        ((DiyWallpaperWindow) getParent()).showIframe(6);
                    else if (selected.equals("Calendar"))
                        ((DiyWallpaperWindow) getParent()).showIframe(7);
                    else if (selected.equals("Note"))
                        ((DiyWallpaperWindow) getParent()).showIframe(9);
                    else if (selected.equals("PlugAlbum"))
                        ((DiyWallpaperWindow) getParent()).showIframe(10);
                    else if (selected.equals("Weather"))
                        ((DiyWallpaperWindow) getParent()).showIframe(8);

                }
            });
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(menuPanel);
            }
        } catch (Exception e) {
        }
    }

}
