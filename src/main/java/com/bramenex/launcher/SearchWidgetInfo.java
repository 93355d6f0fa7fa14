/*
 * Factory for a search widget item with itemType 1001, four cells wide and one high, that points
 * at the widget_search layout.
 */
package com.bramenex.launcher;

import com.bramenex.R;

class SearchWidgetInfo extends ItemInfo {
    int layoutResId;

    static SearchWidgetInfo createSearchWidget() {
        SearchWidgetInfo widget = new SearchWidgetInfo();
        widget.itemType = 1001; // widget de pesquisa
        widget.spanX = 4;
        widget.spanY = 1;
        widget.layoutResId = R.layout.widget_search;
        return widget;
    }
}
