package com.bramenex.launcher;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Armazena informacoes sobre uma pasta, que e uma coleccao de shortcuts
 */
class FolderInfo extends LauncherItem2 {
    ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>();

    /**
     * itemType 2 marks a folder.
     */
    FolderInfo() {
        itemType = 2; // Tipo especial para pasta
    }

    /**
     * Adiciona um shortcut na pasta.
     *
     * @param item shortcut a adicionar
     */
    public void addItem(ShortcutInfo item) {
        items.add(item);
    }

    @Override
    public void fillContentValues(ContentValues values) {
        super.fillContentValues(values);
        // title must be non-null here. The shortcuts in items are not written to these values.
        values.put("title", title.toString());
    }

}
