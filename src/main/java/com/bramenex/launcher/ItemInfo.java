package com.bramenex.launcher;

import android.content.ContentValues;

/**
 * Classe base para todos os itens do launcher
 * Armazena informacoes comuns como posicao, tipo, screen, etc
 */
public class ItemInfo {
    long id; // Id do item
    public long container; // Container em que o item esta guardado
    public int screen; // Screen em que o item se encontra
    public int cellX; // Coordenada X na grade
    public int cellY; // Coordenada Y na grade
    public int spanX; // Largura do item em celulas

    public int spanY; // Altura do item em celulas
    public int itemType; // Tipo do item

    // Pacote do icone do item
    public String iconPackage;

    public int direction;
    public boolean isTemporary;
    public String groupFlag;

    /**
     * -1 marks an unset id, container, screen, cell or direction. Items default to a 1x1 span.
     */
    ItemInfo() {
        direction = -1;
        cellY = -1;
        cellX = -1;
        groupFlag = "";
        iconPackage = "";
        isTemporary = false;
        screen = -1;
        container = -1L;
        id = -1L;
        spanX = 1;
        spanY = 1;
    }

    /**
     * isTemporary is not copied, so the copy starts as false. The strings are shared, not
     * duplicated.
     */
    ItemInfo(ItemInfo cp) {
        id = cp.id;
        cellX = cp.cellX;
        direction = cp.direction;
        cellY = cp.cellY;
        spanX = cp.spanX;
        spanY = cp.spanY;
        screen = cp.screen;
        itemType = cp.itemType;
        container = cp.container;
        groupFlag = cp.groupFlag;
        iconPackage = cp.iconPackage;
    }

    /**
     * Temporary items write only itemType, never their position, span or group. id is never
     * written.
     */
    public void fillContentValues(ContentValues values) {
        values.put("itemType", Integer.valueOf(itemType));
        if (!isTemporary) {
            values.put("container", Long.valueOf(container));
            values.put("screen", Integer.valueOf(screen));
            values.put("cellX", Integer.valueOf(cellX));
            values.put("direction", Integer.valueOf(direction));
            values.put("cellY", Integer.valueOf(cellY));
            values.put("spanX", Integer.valueOf(spanX));
            values.put("spanY", Integer.valueOf(spanY));
            values.put("iconPackage", iconPackage);
            values.put("groupFlag", groupFlag);
        }
    }
}
