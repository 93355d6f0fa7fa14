/*
 * Provides a one-entry top bar for the group-sale window whose filter click opens a popup of four
 * sale states. Choosing a state maps it to a flag from 0 to 3 and asks the parent
 * NewGroupSaleWindow to reload with that flag. It also records the chosen key in Setting against
 * the group of four keys. Both handlers cast getParent() when they run, so the bar must sit
 * directly inside a NewGroupSaleWindow.
 */
package com.bramenex.mobilecircle.topmenubar;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.control.MenuPanel;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.NewGroupSaleWindow;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.Setting;

public class GroupSaleTopMenuBar extends CommonTopMenuBar {
    public GroupSaleTopMenuBar(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        setLayoutParams(layoutParams);
        // Each new bar records all as the current choice; in the menu below, all is the key that
        // maps to flag 0.
        Setting.setExclusiveFlag(
                "all,groupsale_on,groupsale_success,groupsale_fail", "all");
    }

    private OnClickListener[] createClickListeners() {
        OnClickListener[] listeners = new OnClickListener[]{
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewGroupSaleWindow parentView = (NewGroupSaleWindow) getParent();
                        // The menu opens only while tab 1 is current; clicks on any other tab do
                        // nothing.
                        if (parentView.getCurrentTab() == 1) {
                            showFilterMenu(context);
                        }
                    }
                }};
        return listeners;
    }

    public void showFilterMenu(final Context context) {
        // Each item is a localized label, a colon and the key that onOperate compares against.
        Object items[] = new Object[]{
                context.getString(R.string.all) + ":all",
                context.getString(R.string.groupsale_on) + ":groupsale_on",
                context.getString(R.string.groupsale_success) + ":groupsale_success",
                context.getString(R.string.groupsale_fail) + ":groupsale_fail"
        };
        try {
            MenuPanel mp = new MenuPanel(context, items);
            mp.setTag("MenuPanel_1");
            // The keys map in order: all to 0, groupsale_on to 1, groupsale_success to 2 and
            // groupsale_fail to 3. Any other key leaves both the window and Setting unchanged.
            mp.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent e) {
                    String menuname = e.getPara().toString();
                    NewGroupSaleWindow parentView = (NewGroupSaleWindow) GroupSaleTopMenuBar.this.getParent();
                    if (menuname.equals("all")) {
                        parentView.setFlagAndReload(0);
                        Setting.setExclusiveFlag(
                                "all,groupsale_on,groupsale_success,groupsale_fail",
                                "all");
                    } else if (menuname.equals("groupsale_on")) {
                        parentView.setFlagAndReload(1);
                        Setting.setExclusiveFlag(
                                "all,groupsale_on,groupsale_success,groupsale_fail",
                                "groupsale_on");
                    } else if (menuname.equals("groupsale_success")) {
                        parentView.setFlagAndReload(2);
                        Setting.setExclusiveFlag(
                                "all,groupsale_on,groupsale_success,groupsale_fail",
                                "groupsale_success");
                    } else if (menuname.equals("groupsale_fail")) {
                        Setting.setExclusiveFlag(
                                "all,groupsale_on,groupsale_success,groupsale_fail",
                                "groupsale_fail");
                        parentView.setFlagAndReload(3);
                    }
                }
            });
            // Without a Launcher instance the panel is built but never attached, so nothing
            // appears. Any exception during setup is swallowed.
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(mp);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String[] getLabels() {
        return new String[]{
                context.getString(R.string.filter)
        };
    }

    @Override
    public OnClickListener[] getClickListeners() {
        return createClickListeners();
    }
}
