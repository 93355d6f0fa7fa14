/*
 * Supplies the four commands of the font window's menu bar: online fonts, the user's own ("buy")
 * list, local fonts and the shared menu panel. The first three cast getParent() to
 * DecorThemeWindow, so the bar must be added directly to that window or a click throws
 * ClassCastException. The base constructor builds the items before setLayoutParams runs here.
 */
package com.bramenex.mobilecircle.topmenubar;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.mobilecircle.DecorThemeWindow;

/**
 * 更换字体窗口命令栏
 */
public class FontTopMenuBar extends CommonTopMenuBar {


    public FontTopMenuBar(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        setLayoutParams(layoutParams);
    }

    private OnClickListener[] createClickListeners() {
        // The order must match getLabels(), because the base class pairs labels and listeners by
        // index.
        return new OnClickListener[]{
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DecorThemeWindow) getParent()).keyword = "";
                        ((DecorThemeWindow) getParent()).showOnlineThemes();

                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ((DecorThemeWindow) getParent()).keyword = "buy";
                        ((DecorThemeWindow) getParent()).showOnlineThemes();
                    }
                },

                new OnClickListener() {
                    @Override
                    public void onClick (View v){
                         ((DecorThemeWindow) getParent()).showLocalFonts();
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WindowLauncher.showMenuPanel(context);
                    }
                },
        };
    }

    @Override
    public OnClickListener[] getClickListeners() {
        // Builds a new listener array on each call, and the base class reads it once per
        // buildItems().
        return createClickListeners();
    }

    @Override
    public String[] getLabels() {
        // Called during super-construction, when context has already been set by buildItems().
        return new String[]{
                context.getString(R.string.font_online),
                context.getString(R.string.mine_menu),
                context.getString(R.string.local_menu),
                context.getString(R.string.more_menu),
        };
    }
}
