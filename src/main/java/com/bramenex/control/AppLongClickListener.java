/*
 * Handles a long press on an app button: it builds the app menu, attaches an AppMenuListener bound
 * to the pressed button, adds the menu to the launcher's desktop layout and dismisses the bar's
 * popup.
 */
package com.bramenex.control;

import android.view.View;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.EventPool;

import java.util.Objects;

class AppLongClickListener implements View.OnLongClickListener {
    /**
     * Bar whose context, container and methods the menu actions use.
     */
    final AppBar appBar;
    /**
     * Package the button was built for; open, uninstall and details act on it.
     */
    final String key;

    AppLongClickListener(AppBar appBar, String pn) {
        this.appBar = appBar;
        this.key = pn;
    }

    @Override
    public boolean onLongClick(View v) {
        AppButtonView view = (AppButtonView)v;
        // Entries are a label, a colon and a key; the nested Object[] turns display mode into a
        // submenu holding the two toggle keys.
        Object[] arrays = {
                appBar.context.getString(R.string.MenuOpenApp)+":OpenApp",
                appBar.context.getString(R.string.MenuUninstallApp)+":UninstallApp",
                appBar.context.getString(R.string.MenuDetailApp)+":DetailApp",
                appBar.context.getString(R.string.MenuCloseApp)+"-:CloseApp",

                appBar.context.getString(R.string.MenuAlphaSetting)+":AlphaSetting",

                new Object[]{appBar.context.getString(R.string.MenuAppBarDisplayMode)+":AppBarDisplayMode",
                        new Object[]{appBar.context.getString(R.string.MenuAppBarShowWindows)+":AppBarShowWindows",
                                appBar.context.getString(R.string.MenuAppBarShowApps)+":AppBarShowApps"
                        }
                },
                appBar.context.getString(R.string.MenuTaskManage)+":TaskManage"
        };

        MenuPanel menuPanel = new MenuPanel(appBar.context, arrays);
        menuPanel.setTag("MenuPanel_1");
        // A new EventPool is created only to host the inner-class listener.
        menuPanel.setListener(new AppMenuListener(this, Objects.requireNonNull(new EventPool()), view));

        try {
            if (Launcher.getInstance(appBar.context) != null) {
                Launcher.getInstance(appBar.context).desktopLayout.addView(menuPanel);
            }
            if (Launcher.getInstance(appBar.context) != null) {
                Launcher.getInstance(appBar.context).dismissPopup(appBar.container);
            }
        } catch (Exception ex) {}

        // True consumes the long press, so the button's click listener does not also launch the
        // app.
        return true;
    }
}
