/*
 * Supplies a three-item top menu bar to CommonTopMenuBar: labels for desktop settings, system
 * settings and help, with click listeners in the same order that ask the Launcher to show the
 * matching menu items.
 */
package com.bramenex.control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.topmenubar.CommonTopMenuBar;

public class SettingTopMenuBar extends CommonTopMenuBar {

    public SettingTopMenuBar(Context context, AbsoluteLayout.LayoutParams _lp) {
        super(context);
        setLayoutParams(_lp);
    }

    @Override
    public OnClickListener[] getClickListeners() {
        return createItemListeners();
    }

    /**
     * Array order must line up with getLabels: index 0 desktop, 1 system, 2 help. context is the
     * field inherited from CommonTopMenuBar.
     */
    private OnClickListener[] createItemListeners() {
        return new OnClickListener[]{
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click does nothing when no Launcher instance exists; getInstance is
                        // called again for each use.
                        if (Launcher.getInstance(context) != null)
                            Launcher.getInstance(context).showMenuPanel(Launcher.getInstance(context).getDesktopMenuItems());
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Launcher.getInstance(context) != null)
                            Launcher.getInstance(context).showMenuPanel(Launcher.getInstance(context).getSystemMenuItems());
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The help menu is the only one shown with the extra false argument.
                        if (Launcher.getInstance(context) != null)
                            Launcher.getInstance(context).showMenuPanel(Launcher.getInstance(context).getMenuItems(), false);
                    }
                },
        };
    }

    @Override
    public String[] getLabels() {
        return new String[]{
                context.getString(R.string.MenuDesktopSetting) + "(D)",
                context.getString(R.string.MenuSystemSetting) + "(S)",
                context.getString(R.string.MenuHelp),
        };
    }
}
