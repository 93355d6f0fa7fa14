/*
 * Menu bar with three entries: a video submenu, a sound dialog and a help page on the server. The
 * submenu is a MenuPanel added to the launcher's desktop layout, and its listener turns the chosen
 * command into a call on the VideoWallpaperView given to the constructor. Labels and listeners are
 * rebuilt on each call and line up by position.
 */
package com.bramenex.mobilecircle.topmenubar;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.control.MenuPanel;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.VideoWallpaperView;
import com.bramenex.mobiletool.VideoWallpaperHelper;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.EventPool;

/**
 * 我的、声音和锁屏三个菜单的菜单栏
 */
public class MineTopMenuBar extends CommonTopMenuBar {

    /**
     * Target of every video submenu command; set only by the constructor.
     */
    private VideoWallpaperView menuHandler;

    public MineTopMenuBar(Context context, AbsoluteLayout.LayoutParams layoutParams, VideoWallpaperView menuHandler) {

        super(context);
        this.menuHandler = menuHandler;
        setLayoutParams(layoutParams);
    }

    /**
     * Labels are read from resources on each call, in the same order as the listeners from
     * getClickListeners.
     */
    @Override
    public String[] getLabels() {
        return new String[]{
            context.getString(R.string.mine_menu),
            context.getString(R.string.menu_voice),
            context.getString(R.string.menu_lockscreen)
        };
    }

    @Override
    public OnClickListener[] getClickListeners() {
        return createClickListeners();
    }

    private OnClickListener[] createClickListeners() {

        return new OnClickListener[]{
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUploadMenu();
                }
            },
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVoiceSettings();
                }
            },
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is appended to defaultServerUrl with no separator added, so that
                    // base must end with a slash.
                    AppIntents.openUrl(context, com.sollanix.mobiletool.Setting.defaultServerUrl + "API/help.aspx");
                }
            }
        };
    }

    /**
     * Each item is a label, a colon and a command name; the listener below compares the event
     * parameter with those names.
     */
    protected void showUploadMenu() {
        Object[] items =
                new Object[]{
                        context.getString(R.string.menu_buy) + ":menu_buy",
                        context.getString(R.string.menu_download) + ":menu_download",
                        context.getString(R.string.my_uplode) + ":my_uplode",
                        context.getString(R.string.local_video) + ":local_video"
                };

        try {
            MenuPanel menu = new MenuPanel(context, items);
            menu.setTag("MenuPanel_1");
            menu.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent operateEvent) {
                    String cmd = operateEvent.getPara().toString();
                    // Buy and my-upload both call applyFilter, with 1 and 2; download and local
                    // video reload lists instead. Unknown commands are ignored.
                    if (cmd.equals("menu_buy")) {
                        menuHandler.applyFilter(1);
                    } else if (cmd.equals("menu_download")) {
                        menuHandler.reloadLocalVideos();
                    } else if (cmd.equals("local_video")) {
                        menuHandler.reloadMediaVideos();
                    } else if (cmd.equals("my_uplode")) {
                        menuHandler.applyFilter( 2 );
                    }
                }
            });
            // The panel is attached only if a Launcher instance exists. Exceptions are caught and
            // dropped, so a failure shows nothing.
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(menu);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Passes no callback, unlike VoiceTopMenuBar, which uses one to apply the chosen volume.
     */
    protected void showVoiceSettings() {
        VideoWallpaperHelper.showVoiceDialog(context, null);
    }
}
