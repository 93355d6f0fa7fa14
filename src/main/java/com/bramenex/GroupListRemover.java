/*
 * Removes the first group whose ID equals groupId from the launcher's group list, then tells the
 * main window, if present, to refresh. A null list or null groupId changes nothing.
 */
package com.bramenex;

import android.content.Context;

import com.bramenex.launcher.Launcher;

import java.util.List;

public class GroupListRemover {

    public static void removeGroup(Context context, String groupId) {
        List<QQGroupListInfo> groups = Launcher.getInstance(context).getQQGroupList2();
        if (groups == null) return;
        for (int i = 0; i < groups.size(); i++) {
            QQGroupListInfo item = groups.get(i);
            if (item.getGroupID() != null && groupId != null && item.getGroupID().equals(groupId)) {
                groups.remove(i);
                if (Launcher.getInstance(context).getQQMainWnd() != null)
                    Launcher.getInstance(context).getQQMainWnd().notifyListChanged();
                return;
            }
        }
    }

}
