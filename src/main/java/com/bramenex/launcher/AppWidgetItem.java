/*
 * Holds the host id of a placed app widget, sets the item type to 4, and adds the id as an
 * "appWidgetId" column on top of the base item's content values.
 */
package com.bramenex.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ContentValues;

class AppWidgetItem extends ItemInfo {
    int appWidgetId;
    AppWidgetItem(int id) {
        this.itemType=4;
        this.appWidgetId=id;
    }
    AppWidgetHostView hostView=null;
    @Override
    public void fillContentValues(ContentValues paramContentValues) {
        super.fillContentValues(paramContentValues);
        paramContentValues.put("appWidgetId", appWidgetId);
    }
    @Override
    public String toString() {
        return Integer.toString(appWidgetId);
    }
}
