/*
 * Carries out the app-menu choices for one app button by calling back into the AppBar reached
 * through its owner listener.
 */
package com.bramenex.control;

import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.Setting;

class AppMenuListener extends EventPool.NoOpListener {
    final AppLongClickListener owner;
    final AppButtonView view;

    AppMenuListener(AppLongClickListener owner, EventPool eventPool, AppButtonView view) {
        // NoOpListener is an inner class of EventPool, so its constructor needs an enclosing
        // EventPool instance, supplied through this qualified super call.
        eventPool.super();
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onOperate(EventPool.OperateEvent event) {
        // Keys without a branch do nothing.
        String para = event.getPara().toString();
        if (para.equals("OpenApp")) {
            owner.appBar.openApp(owner.key);
        }
        else if (para.equals("CloseApp")) {
            // Closing only hides the button. The package goes into closedApps once and becomes
            // closingPackage, which keeps it hidden even while first in the recent list, and then
            // a rebuild is queued.
            if (!owner.appBar.closedApps.containsKey(view.packageName)) {
                owner.appBar.closedApps.put(view.packageName, "");
            }
            owner.appBar.closingPackage = view.packageName;
            owner.appBar.refresh();
        }
        else if (para.equals("CloseAll")) {
        }
        else if (para.equals("AppBarShowWindows") || para.equals("AppBarShowApps")) {
            owner.appBar.toggleAppBarOption(para);
        }
        else if (para.equals("TaskManage")) {
        }
        else if (para.equals("AlphaSetting")) {
            owner.appBar.showAlphaDialog();
        }
        else if (para.equals("UninstallApp")) {
            // Uninstall and details use the key given at construction, while closing uses the
            // pressed view's packageName.
            AppIntents.uninstallPackage(owner.appBar.context, owner.key);
        }
        else if (para.equals("DetailApp")) {
            Setting.openAppDetails(owner.appBar.context, owner.key);
        }
    }
}
