package com.bramenex.launcher.catalogue;

import com.bramenex.QQGroupListInfo;
import com.bramenex.SafeAdapter;

import java.util.List;

/**
 * Adapter whose groups are supplied as QQGroupListInfo entries through setGroups.
 */
public class QQGroupAdapter extends SafeAdapter {

    public void setGroups(List<QQGroupListInfo> mainGroupListInfo) {
        throw null;
    }
}
