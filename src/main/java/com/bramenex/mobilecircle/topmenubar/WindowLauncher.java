/*
 * Opens, reuses and reports launcher windows and popup menus through static helpers keyed by
 * window name. findWindowByName adds the Wnd_ prefix and delegates to lookupWindow, which asks the
 * Launcher instance for the layout with that tag. Most login-gated openers follow one order. First
 * a logged-out user is sent to login, then the method returns if there is no Launcher instance.
 * Finally it either brings the existing window to front and makes it visible, or opens a new one
 * inside a try block that swallows any Throwable. A second group calls reportTag on any existing
 * window and then opens a new one regardless, and every created window gets layout params by
 * casting the Context to Launcher.
 */
package com.bramenex.mobilecircle.topmenubar;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.bramenex.MembersIntroductionWindow;
import com.bramenex.MobileBindWeiChat;
import com.bramenex.MyCollageDetailWindow;
import com.bramenex.R;
import com.bramenex.RandomWallpaperWindow;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SuperWindow;
import com.bramenex.control.BaseWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.AddressManagerWindow;
import com.bramenex.mobilecircle.CircleWindow;
import com.bramenex.mobilecircle.CollageResultWindow;
import com.bramenex.mobilecircle.CommitGroupMBWindow;
import com.bramenex.mobilecircle.DecorThemeWindow;
import com.bramenex.mobilecircle.DiyWallpaperWindow;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.NewGroupSaleWindow;
import com.bramenex.mobilecircle.NewMobileIncomeDetail;
import com.bramenex.mobilecircle.RankWindow;
import com.bramenex.mobilecircle.RechargeMBWindow;
import com.bramenex.mobilecircle.ThemeCenterWindow;
import com.bramenex.mobilecircle.ThemeWindow;
import com.bramenex.mobilecircle.VideoWallpaperWindow;
import com.bramenex.mobilecircle.VideoWallpaperWindow2;
import com.bramenex.mobilecircle.local.DecorSearchWindow;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.view.TabScrollView;
import com.bramenex.pet.PetIncomeWindow;
import com.bramenex.pet.PetWindow;
import com.sollanix.control.EventPool;
import com.sollanix.data.VideoInfo;
import com.sollanix.mobiletool.Setting;
import com.umeng.analytics.MobclickAgent;

public class WindowLauncher {
    // Records the view's position within its parent bounds in Setting
    public static void saveWidgetPosition(View view) {
        // The parent must be a LinearLayout. Otherwise the cast throws, the exception is swallowed
        // and popupX and popupY keep their previous values.
        try {
            Setting.LayoutBounds bd = Setting.getBounds((LinearLayout) view.getParent());
            // popupX is the view's x offset inside its parent plus the Setting.size4 margin,
            // truncated to int.
            Setting.popupX = (int) (view.getX() + Setting.size4);
            // popupY is the parent's bottom edge. For example, a parent with top 40 and height 60
            // gives 100.
            Setting.popupY = bd.top + bd.height;
        } catch (Exception e) {
        }
    }

    /**
     * Builds the centre-selection popup, where each item is a localized label, a colon and a key.
     * The listener maps the chosen key to one of the show helpers in this class. SelfCenter does
     * not open a separate window but shows the mobile circle window on tab 1.
     */
    public static void showMenuPanel(final Context context) {
        Object[] items = new Object[]{
                context.getString(R.string.theme_center) + ":ThemeCenter",
                context.getString(R.string.wallpaper_vedio) + ":wallpaper_vedio",
                context.getString(R.string.wallpaper_center) + ":PaperCenter",
                context.getString(R.string.words_center) + ":WordsCenter",
                context.getString(R.string.self_center) + "-:SelfCenter",
                context.getString(R.string.theme_person) + ":ThemePerson",
                context.getString(R.string.theme_make) + ":MakeTheme"
        };
        try {
            MenuPanel mp = new MenuPanel(context, items);
            mp.setTag("MenuPanel_1");
            mp.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent e) {
                    // Keys that match no branch are ignored.
                    String menuname = e.getPara().toString();
                    if (menuname.equals("ThemeCenter")) {
                        showThemeCenter(context);
                    } else if (menuname.equals("PaperCenter")) {
                        showWallpaperCenter(context);
                    } else if (menuname.equals("WordsCenter")) {
                        showFontCenter(context);
                    } else if (menuname.equals("SelfCenter")) {
                        showMobileCircleTab(context, 1);
                    } else if (menuname.equals("ThemePerson")) {
                        showRankSecondView(context);
                    } else if (menuname.equals("MakeTheme")) {
                        showMakeTheme(context);
                    } else if (menuname.equals("wallpaper_vedio")) {
                        showVideoWallpaperCenter(context);
                    }
                }
            });
            // With no Launcher instance the panel is built but never attached, so nothing appears.
            // Any exception while building it is swallowed.
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(mp);
            }
        } catch (Exception e) {
        }
    }
    public static void showRechargeWindow(Context context) {
        // This form always passes exchange as false.
        showRechargeWindowWithFlag(context, false);
    }

    public static void showMobileCircleWindow(Context context) {
        // Opens the mobile circle window on pager page 4.
        showMobileCircleTab(context, 4);
    }

    public static void showCommitGroupWindow(Context context) {
        // Opens the commit window with an amount of 0.
        showCommitGroupMB(0, context);
    }

    /**
     * Opens a new ThemeWindow named MobileWallpaperCenter each time. A window already under that
     * name only gets reportTag called first.
     */
    public static void showWallpaperCenter(Context context) {
        ThemeWindow bvnw;
        // A window found under this name must have a ThemeWindow parent, or the cast throws;
        // nothing here catches it.
        BaseWindow wnd = findWindowByName(context, "MobileWallpaperCenter");
        if (wnd != null)
            bvnw = (ThemeWindow) wnd.getParentWindow();
        else
            bvnw = null;
        if (bvnw != null) {
            bvnw.reportTag();
        }
        // There is no login check, and a new window opens even when one with this name already
        // exists.
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).openWindow(new ThemeWindow(context,
                            ((Launcher) context).createWindowLayoutParams()), "MobileWallpaperCenter",
                    context.getString(R.string.wallpaper_center), "");
        }
    }

    /**
     * The gate is Setting.isUserNameSet rather than the logged-in state. reportTag on an existing
     * window runs before that check, so it happens even when the login screen is shown instead.
     */
    public static void showMakeTheme(Context context) {
        DiyWallpaperWindow bvnw;
        BaseWindow wnd = findWindowByName(context, "MakeTheme");
        if (wnd != null)
            bvnw = (DiyWallpaperWindow) wnd.getParentWindow();
        else
            bvnw = null;
        if (bvnw != null) {
            bvnw.reportTag();
        }
        if (Setting.isUserNameSet()) {
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).openWindow(new DiyWallpaperWindow(context,
                                ((Launcher) context).createWindowLayoutParams()), "MakeTheme",
                        context.getString(R.string.theme_make), "");
            }
        } else {
            MobileToolUtils.showLogin(context);
        }
    }

    public static void showMembersIntroduction(Context context) {
        if (!Setting.isLoggedInState(context)) {
            MobileToolUtils.showLogin(context);
            return;
        }
        if (Launcher.getInstance(context) == null) {
            return;
        }
        MembersIntroductionWindow pw = null;
        BaseWindow wnd = findWindowByName(context, "MembersIntroductionWindow");
        // A reused window is only brought to front and made visible; it receives no new data.
        if (wnd != null) {
            pw = (MembersIntroductionWindow) wnd.getParentWindow();
        }
        if (pw != null) {
            wnd.bringToFront();
            wnd.setVisibility(View.VISIBLE);
        } else {
            try {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).openWindow(new MembersIntroductionWindow(context,
                                    ((Launcher) context).createWindowLayoutParams()), "MembersIntroductionWindow",
                            "激活Windows", "");
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Looks up the layout tagged Wnd_ plus the name, so MobileCircle becomes Wnd_MobileCircle.
     * Returns null when there is no Launcher instance or no layout carries that tag.
     */
    public static BaseWindow findWindowByName(Context context, String name) {
        if (Launcher.getInstance(context) != null) {
            return lookupWindow(context, "Wnd_" + name);
        }
        return null;
    }

    /**
     * Shows the mobile circle window, creating it if needed, and then switches its pager to
     * position. Unlike most openers there is no login check.
     */
    public static void showMobileCircleTab(Context context, int position) {
        MobileCircleWindow2 mcw = null;
        if (Launcher.getInstance(context) != null) {
            BaseWindow wnd = findWindowByName(context, "MobileCircle");
            if (wnd != null) {
                mcw = (MobileCircleWindow2) wnd.getParentWindow();
            }
            if (mcw != null) {
                wnd.bringToFront();
                wnd.setVisibility(View.VISIBLE);
            } else {
                try {
                    mcw = new MobileCircleWindow2(context,
                            ((Launcher) context).createWindowLayoutParams());
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).openWindow(mcw, "MobileCircle",
                                context.getString(R.string.WndMobileCircle), "");
                    }
                } catch (Throwable e) {

                }
            }
            // Runs for both the reused and the new window. For example, the SelfCenter menu entry
            // passes 1 and showMobileCircleWindow passes 4.
            if (mcw != null) {
                TabScrollView tsv = mcw.getTabScrollView();
                if (tsv != null) {
                    tsv.getViewPager().setCurrentItem(position);
                }
            }
        }
    }

    public static void showCollageResultPrompt(Context context, String id) {
        // Shows the collage result with showNote false.
        showCollageResult(context, id, false);
    }

    /**
     * exchange reaches only a newly built RechargeMBWindow; an already open one is brought forward
     * without it.
     */
    public static void showRechargeWindowWithFlag(Context context, boolean exchange) {
        if (!Setting.isLoggedInState(context)) {
            MobileToolUtils.showLogin(context);
            return;
        }
        if (Launcher.getInstance(context) == null) {
            return;
        }
        RechargeMBWindow pw = null;
        BaseWindow wnd = findWindowByName(context, "RechargeWindow");
        if (wnd != null) {
            pw = (RechargeMBWindow) wnd.getParentWindow();
        }
        if (pw != null) {
            wnd.bringToFront();
            wnd.setVisibility(View.VISIBLE);
        } else {
            try {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).openWindow(new RechargeMBWindow(context,
                            ((Launcher) context).createWindowLayoutParams(), exchange),
                            "RechargeWindow", context.getString(R.string.charge), "");
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Offers video wallpaper, wallpaper centre and random wallpaper. The random entry opens a new
     * RandomWallpaperWindow directly and is skipped when there is no Launcher instance.
     */
    public static void showWallpaperMenu(Context context) {
        Object items[] = new Object[]{
                context.getString(R.string.wallpaper_vedio) + ":wallpaper_vedio",
                context.getString(R.string.wallpaper_center) + ":wallpaper_center",
                context.getString(R.string.random_wallpaper) + ":random_wallpaper"
        };
        try {
            MenuPanel mp = new MenuPanel(context, items);
            mp.setTag("MenuPanel_1");
            mp.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent e) {
                    String menuname = e.getPara().toString();
                    if (menuname.equals("wallpaper_center")) {
                        showWallpaperCenter(context);
                    } else if (menuname.equals("wallpaper_vedio")) {
                        showVideoWallpaperCenter(context);
                    } else if (menuname.equals("random_wallpaper") && Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).openWindow(new RandomWallpaperWindow(context,
                                ((Launcher) context).createWindowLayoutParams()), "RandomWallpaper",
                                context.getString(R.string.random_wallpaper), "");
                    }
                }
            });
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(mp);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Its only action is calling reportTag on the window found under MobileVedioWallpaperDetail,
     * when there is one.
     */
    public static void closeVideoWallpaperDetail(Context context) {
        SuperWindow bvnw;
        BaseWindow wnd = findWindowByName(context, "MobileVedioWallpaperDetail");
        if (wnd != null) {
            // The found window's parent is cast to VideoWallpaperWindow2, the type
            // showVideoWallpaperDetail opens under this name.
            bvnw = (VideoWallpaperWindow2) wnd.getParentWindow();
        }else{
            bvnw = null;
        }
        if (bvnw != null) {
            bvnw.reportTag();
        }
    }


    /**
     * A new window gets id and showNote through its constructor. An existing one reloads id but is
     * not given showNote.
     */
    public static void showCollageResult(Context context, String id, boolean showNote) {
        if (!Setting.isLoggedInState(context)) {
            MobileToolUtils.showLogin(context);
            return;
        }
        if (Launcher.getInstance(context) == null) {
            return;
        }
        CollageResultWindow pw = null;
        BaseWindow wnd = findWindowByName(context, "CollageResultWindow");
        if (wnd != null) {
            pw = (CollageResultWindow) wnd.getParentWindow();
        }
        if (pw != null) {
            // setFirstLoad(true) comes before loadDetail(id), so the flag is already set when the
            // reload starts.
            pw.setFirstLoad(true);
            pw.loadDetail(id);
            wnd.bringToFront();
            wnd.setVisibility(View.VISIBLE);
        } else {
            try {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).openWindow(new CollageResultWindow(context,
                                    ((Launcher) context).createWindowLayoutParams(), id, showNote),
                            "CollageResultWindow", context.getString(R.string.collage_success), "");
            } catch (Throwable e) {

            }
        }
    }

    /**
     * An existing window reloads with flag through setFlagAndReload, the same call
     * GroupSaleTopMenuBar makes with values 0 to 3. A new window gets flag through its
     * constructor.
     */
    public static void showNewGroupSale(Context context, int flag) {
        if (!Setting.isLoggedInState(context)) {
            MobileToolUtils.showLogin(context);
            return;
        }
        if (Launcher.getInstance(context) == null) {
            return;
        }
        NewGroupSaleWindow pw = null;
        BaseWindow wnd = findWindowByName(context, "NewGroupSaleWindow");
        if (wnd != null) {
            pw = (NewGroupSaleWindow) wnd.getParentWindow();
        }
        if (pw != null) {
            pw.setFlagAndReload(flag);
            wnd.bringToFront();
            wnd.setVisibility(View.VISIBLE);
        } else {
            try {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).openWindow(new NewGroupSaleWindow(context,
                            ((Launcher) context).createWindowLayoutParams(), flag),
                            "NewGroupSaleWindow", context.getString(R.string.collage_recharge), "");
            } catch (Throwable e) {

            }
        }
    }

    /**
     * mb is used only when the window is created; a reused window is not given the new amount.
     */
    public static void showCommitGroupMB(double mb, Context context) {
        if (!Setting.isLoggedInState(context)) {
            MobileToolUtils.showLogin(context);
            return;
        }
        if (Launcher.getInstance(context) == null) {
            return;
        }
        CommitGroupMBWindow pw = null;
        BaseWindow wnd = findWindowByName(context, "CommitGroupMBWindow");
        if (wnd != null) {
            pw = (CommitGroupMBWindow) wnd.getParentWindow();
        }
        if (pw != null) {
            wnd.bringToFront();
            wnd.setVisibility(View.VISIBLE);
        } else {
            try {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).openWindow(new
                                    CommitGroupMBWindow(context,
                                    ((Launcher) context).createWindowLayoutParams(), mb),
                            "CommitGroupMBWindow", context.getString(R.string.CommitGroupMB), "");
            } catch (Throwable e) {

            }
        }
    }

    /**
     * The four binding values go only to a newly created window; an already open one is brought
     * forward without them.
     */
    public static void showBindWeiChat(Context context, String vcode, String token, String level,
                                       String weichatid) {
        if (!Setting.isLoggedInState(context)) {
            MobileToolUtils.showLogin(context);
            return;
        }
        if (Launcher.getInstance(context) == null) {
            return;
        }
        MobileBindWeiChat pw = null;
        BaseWindow wnd = findWindowByName(context, "MobileBindWeiChat");
        if (wnd != null) {
            pw = (MobileBindWeiChat) wnd.getParentWindow();
        }
        if (pw != null) {
            wnd.bringToFront();
            wnd.setVisibility(View.VISIBLE);
        } else {
            try {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).openWindow(new MobileBindWeiChat(context,
                                    ((Launcher) context).createWindowLayoutParams(),
                                    vcode, token, level, weichatid),
                            "MobileBindWeiChat", context.getString(R.string.bind_weichat_title), "");
            } catch (Throwable e) {

            }
        }
    }

    /** Address manager control */
    public static void showAddressManager(Context context, boolean select) {
        if (!Setting.isLoggedInState(context)) {
            MobileToolUtils.showLogin(context);
            return;
        }
        // Unlike the other gated openers, creation here is outside any try block, so an exception
        // from the constructor or openWindow reaches the caller.
        if (Launcher.getInstance(context) != null) {
            AddressManagerWindow me = null;
            BaseWindow wnd = findWindowByName(context, "AddressManagerWindow");
            if (wnd != null) {
                me = (AddressManagerWindow) wnd.getParentWindow();
            }
            if (me != null) {
                // An existing window receives the new select value through setExchange before it
                // is shown.
                me.setExchange(select);
                wnd.bringToFront();
                wnd.setVisibility(View.VISIBLE);
            } else {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).openWindow(new AddressManagerWindow(context,
                                    ((Launcher) context).createWindowLayoutParams(), select),
                            "AddressManagerWindow", context.getString(R.string.receive_adress), "");
            }
        }
    }

    /**
     * Follows the report-then-open pattern for CircleWindow. Because the name already starts with
     * Wnd, the lookup tag becomes Wnd_WndMobileCircleControl.
     */
    public static void showMobileCircleControl(Context context) {
        SuperWindow mcc;
        BaseWindow wnd = findWindowByName(context, "WndMobileCircleControl");
        if (wnd != null) {
            mcc = (CircleWindow) wnd.getParentWindow();
        } else
            mcc = null;
        if (mcc != null) {
            mcc.reportTag();
        }
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).openWindow(new CircleWindow(context,
                            ((Launcher) context).createWindowLayoutParams()), "WndMobileCircleControl",
                    context.getString(R.string.mobilecircle_circle), "");
        }
    }

    /**
     * Opens a new ThemeCenterWindow, calling reportTag first on any one already present under
     * MobileThemeCenter.
     */
    public static void showThemeCenter(Context context) {
        SuperWindow bvnw;
        BaseWindow wnd = findWindowByName(context, "MobileThemeCenter");
        if (wnd != null) {
            bvnw = (ThemeCenterWindow) wnd.getParentWindow();
        } else {
            bvnw = null;
        }
        if (bvnw != null) {
            bvnw.reportTag();
        }
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).openWindow(new ThemeCenterWindow(context,
                            ((Launcher) context).createWindowLayoutParams()),
                    "MobileThemeCenter", context.getString(R.string.theme_center), "");
        }
    }

    /**
     * Opens a RankWindow built with the argument 3, after calling reportTag on any existing
     * RankSecondViewControl window.
     */
    public static void showRankSecondView(Context context) {
        SuperWindow bvnw;
        BaseWindow wnd = findWindowByName(context, "RankSecondViewControl");
        if (wnd != null) {
            bvnw = (RankWindow) wnd.getParentWindow();
        } else {
            bvnw = null;
        }
        if (bvnw != null) {
            bvnw.reportTag();
        }
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).openWindow(new RankWindow(context,
                            ((Launcher) context).createWindowLayoutParams(), 3),
                    "RankSecondViewControl", context.getString(R.string.theme_person), "");
        }
    }

    /**
     * Same report-then-open pattern for DecorSearchWindow under ThemeSearch, with no login check.
     */
    public static void showThemeSearch(Context context) {
        DecorSearchWindow bvnw;
        BaseWindow wnd = findWindowByName(context, "ThemeSearch");
        if (wnd != null) {
            bvnw = (DecorSearchWindow) wnd.getParentWindow();
        } else
            bvnw = null;
        if (bvnw != null) {
            bvnw.reportTag();
        }
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).openWindow(new DecorSearchWindow(context,
                            ((Launcher) context).createWindowLayoutParams()), "ThemeSearch",
                    context.getString(R.string.theme_search), "");
        }
    }

    /**
     * An existing detail window reloads the given id; a new one receives id through its
     * constructor.
     */
    public static void showCollageDetail(Context context, String id) {
        if (!Setting.isLoggedInState(context)) {
            MobileToolUtils.showLogin(context);
            return;
        }
        if (Launcher.getInstance(context) == null) {
            return;
        }
        MyCollageDetailWindow pw = null;
        BaseWindow wnd = findWindowByName(context, "MyCollageDetailWindow");
        if (wnd != null) {
            pw = (MyCollageDetailWindow) wnd.getParentWindow();
        }
        if (pw != null) {
            pw.loadDetail(id);
            wnd.bringToFront();
            wnd.setVisibility(View.VISIBLE);
        } else {
            try {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).openWindow(new MyCollageDetailWindow(context,
                                    ((Launcher) context).createWindowLayoutParams(), id),
                            "MyCollageDetailWindow", context.getString(R.string.join_collage), "");
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Uses the report-then-open pattern, then records the Window_Wallpaper_Video event with
     * MobclickAgent. The event is recorded even when there is no Launcher instance and no window
     * opens.
     */
    public static void showVideoWallpaperCenter(Context context) {
        VideoWallpaperWindow bvnw;
        BaseWindow wnd = findWindowByName(context, "NewMobileVedioWallpaperCenter");
        if (wnd != null) {
            bvnw = (VideoWallpaperWindow) wnd.getParentWindow();
        } else
            bvnw = null;
        if (bvnw != null) {
            bvnw.reportTag();
        }
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).openWindow(new VideoWallpaperWindow(context,
                            ((Launcher) context).createWindowLayoutParams()),
                    "NewMobileVedioWallpaperCenter",
                    context.getString(R.string.wallpaper_vedio), "");
        }
        MobclickAgent.onEvent(context, "Window_Wallpaper_Video");
    }

    public static void showVideoWallpaperDetail(Context context, VideoInfo.VideoBean videoBean) {
        // The earlier detail window gets reportTag before a new one opens for videoBean, whose
        // name becomes the title. videoBean must be non-null whenever a Launcher instance exists.
        closeVideoWallpaperDetail(context);
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).openWindow(new VideoWallpaperWindow2(context,
                        ((Launcher) context).createWindowLayoutParams(), videoBean),
                    "MobileVedioWallpaperDetail", videoBean.getName(), "");
        }
    }

    /**
     * Opens DecorThemeWindow under MobileFontCenter, the target of the WordsCenter menu key.
     */
    public static void showFontCenter(Context context) {
        SuperWindow bvnw;
        BaseWindow wnd = findWindowByName(context, "MobileFontCenter");
        if (wnd != null) {
            bvnw = (DecorThemeWindow) wnd.getParentWindow();
        } else
            bvnw = null;
        if (bvnw != null) {
            bvnw.reportTag();
        }
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).openWindow(new DecorThemeWindow(context,
                            ((Launcher) context).createWindowLayoutParams()), "MobileFontCenter",
                    context.getString(R.string.words_center), "");
        }
    }

    /**
     * Lookup and creation both use the exact name PetlWnd; changing one without the other would
     * stop an existing window from being reused.
     */
    public static void showPetWindow(Context context) {
        if (!Setting.isLoggedInState(context)) {
            MobileToolUtils.showLogin(context);
            return;
        }
        if (Launcher.getInstance(context) == null) {
            return;
        }
        PetWindow pw = null;
        BaseWindow wnd = findWindowByName(context, "PetlWnd");
        if (wnd != null) {
            pw = (PetWindow) wnd.getParentWindow();
        }
        if (pw != null) {
            wnd.bringToFront();
            wnd.setVisibility(View.VISIBLE);
        } else {
            try {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).openWindow(new PetWindow(context,
                                    ((Launcher) context).createWindowLayoutParams()),
                            "PetlWnd", context.getString(R.string.desktop_pet), "");
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Same gated reuse-or-create flow for PetIncomeWindow under the name PetListWnd.
     */
    public static void showPetListWindow(Context context) {
        if (!Setting.isLoggedInState(context)) {
            MobileToolUtils.showLogin(context);
            return;
        }
        if (Launcher.getInstance(context) == null) {
            return;
        }
        PetIncomeWindow pw = null;
        BaseWindow wnd = findWindowByName(context, "PetListWnd");
        if (wnd != null) {
            pw = (PetIncomeWindow) wnd.getParentWindow();
        }
        if (pw != null) {
            wnd.bringToFront();
            wnd.setVisibility(View.VISIBLE);
        } else {
            try {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).openWindow(new PetIncomeWindow(context,
                                    ((Launcher) context).createWindowLayoutParams()),
                            "PetListWnd", context.getString(R.string.my_pet), "");
            } catch (Throwable e) {

            }
        }
    }

    public static void showIncomeDetail(Context context) {
        // Opens income detail with type 0.
        showIncomeDetailWindow(context, 0);
    }

    /**
     * An existing window switches to type through selectTab; a new one receives type through its
     * constructor.
     */
    public static void showIncomeDetailWindow(Context context, int type) {
        if (!Setting.isLoggedInState(context)) {
            MobileToolUtils.showLogin(context);
            return;
        }
        if (Launcher.getInstance(context) == null) {
            return;
        }
        NewMobileIncomeDetail pw = null;
        BaseWindow wnd = findWindowByName(context, "NewMobileIncomeDetail");
        if (wnd != null) {
            pw = (NewMobileIncomeDetail) wnd.getParentWindow();
        }
        if (pw != null) {
            pw.selectTab(type);
            wnd.bringToFront();
            wnd.setVisibility(View.VISIBLE);
        } else {
            try {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).openWindow(new NewMobileIncomeDetail(context,
                                    ((Launcher) context).createWindowLayoutParams(), type),
                            "NewMobileIncomeDetail", context.getString(R.string.Income_breakdown), "");
            } catch (Throwable e) {

            }
        }
    }

    public static void showNewGroupSaleWindow(Context context) {
        // Opens group sale with flag 0, the value the all filter uses.
        showNewGroupSale(context, 0);
    }

    /**
     * Unlike findWindowByName, id is used exactly as given, with no Wnd_ prefix added.
     */
    public static BaseWindow lookupWindow(Context context, String id) {
        BaseWindow nWnd = null;
        if (Launcher.getInstance(context) != null) {
            AbsoluteLayout nAL = Launcher.getInstance(context).findLayoutByTag(id);
            if (nAL != null) {
                // Throws ClassCastException if the tagged layout is not a BaseWindow.
                nWnd = (BaseWindow) nAL;
            }
        }
        return nWnd;
    }

    /**
     * The body is empty, so calling it has no effect.
     */
    public static void doNothing(Context context) {
    }
}
