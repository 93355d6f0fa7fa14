/*
 * Widget host that builds a LongPressWidgetHostView for every widget it hosts, in place of the
 * default view; the constructor only passes the context and host id on.
 */
package com.bramenex.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

class LauncherWidgetHost extends AppWidgetHost {
    LauncherWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new LongPressWidgetHostView(context);
    }
}
