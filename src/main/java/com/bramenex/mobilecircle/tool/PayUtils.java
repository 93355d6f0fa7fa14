package com.bramenex.mobilecircle.tool;

import android.content.Context;

import com.ixvaria.DecorCatalog.ThemeDetail;
import com.ixvaria.DecorCatalog.ThemeItem;
import com.ixvaria.DecorCatalog.ThemeSummary;

/**
 * 购买收费的主题或字体：用魔币购买 (登录、余额、确认都在 MobileToolUtils.showBuyConfirm 里)。
 * 正在购买的主题记在 pendingItem，买成后 MobileToolUtils.resetPayState 把它改成免费。
 */
public class PayUtils {
    /** 正在购买的 ThemeItem 或 ThemeDetail */
    public static Object pendingItem;

    private final Context context;
    private final Object item;

    public PayUtils(Context context, ThemeItem theme) {
        this.context = context;
        this.item = theme;
    }

    public PayUtils(Context context, ThemeDetail theme) {
        this.context = context;
        this.item = theme;
    }

    public void pay() {
        pendingItem = item;
        if (item instanceof ThemeItem) {
            ThemeItem theme = (ThemeItem) item;
            if (MobileToolUtils.isFontFlag(theme.status)) {
                MobileToolUtils.buyFont(context, theme);
            } else {
                MobileToolUtils.confirmBuyTheme(context, new ThemeSummary(theme), "");
            }
        } else {
            MobileToolUtils.confirmBuyTheme(context, new ThemeSummary((ThemeDetail) item), "");
        }
    }
}
