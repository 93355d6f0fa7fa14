/*
 * Builds the mobile circle window: a menu bar on top, a swipeable tab pager of sub-pages below it,
 * and a translucent publish button with a red-packet hint in the bottom-right corner. The
 * constructor picks two or five pages from the package channel, creates them in createPages and
 * feeds their views to the pager adapter, so pageControls, pageViews and the tab titles share one
 * index order. Selecting a tab relabels and rewires the menu bar through setMenuForTab, resumes
 * the new page and pauses the old one. Hiding, showing and removing the window pause, resume or
 * tear down the pages. The static menu helpers build MenuPanel popups whose entries carry
 * "label:key" strings, dispatch clicks on the key and attach the panel to the launcher's desktop
 * layout.
 */
package com.bramenex.mobilecircle;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SuperWindow;
import com.bramenex.game.GameInfo;
import com.bramenex.game.GameLauncher;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.MyPagerAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.api.XmlResponseParser;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.TaskGuideTool;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.mobilecircle.view.TabScrollView;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.ConfigCache;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MobileCircleWindow2 extends SuperWindow {
    /**
     * Static, so every instance shares it; each constructor and each onLayoutParamsChanged
     * overwrites it from the channel test, and createPages reads it to decide how many pages to
     * build.
     */
    private static int pageCount = 2;
    /**
     * Items one to five are relabelled, shown or hidden and given new click listeners by
     * setMenuForTab on every tab change; items six and seven keep the listeners set once in the
     * constructor.
     */
    public TextView menuTextOne;
    public TextView menuTextTwo;
    public TextView menuTextThree;
    public TextView menuTextFour;
    public TextView menuTextFive;
    private TextView menuTextSix;
    private FontedTextView menuTextSeven;
    public View menuView;
    public TabScrollView tabScrollView;
    /**
     * pageViews and pageControls are filled together in createPages, so entry i of each is the
     * same page and also tab position i; the adapter pages through pageViews, and release sets
     * both lists to null.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private ArrayList<SubWindow> pageControls = new ArrayList<>();
    private MyPagerAdapter pagerAdapter;

    /**
     * Position of the page last resumed by onTabSelected; onHidden and onShown2 pause and resume
     * this page. It stays 0 until the first successful tab selection.
     */
    private int currentIndex = 0;
    private ImageView publishImage;

    private Context mContext;
    private ImageView redPacketHint;
    /**
     * hintRunnable reposts itself every three seconds while it shakes the hint, and hintRunCount,
     * which is never reset, caps the shakes for the life of the window.
     */
    private Runnable hintRunnable;
    private int hintRunCount = 0;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MobileCircleWindow2(final Context context,
                               AbsoluteLayout.LayoutParams lp) {
        super(context);

        // mContext must be set before setMenuForTab(0) below, because every branch there reads
        // strings through it.
        this.mContext = context;
        // Five pages are built only for the "package_normal" channel with Setting.isSpecialChannel
        // false; any other channel, or the special-channel mode, gives two pages (square and
        // mine).
        String channel = Launcher.getInstance(context).getPackageChannel();
        if(Setting.isSpecialChannel||!channel.equals("package_normal")){
            pageCount = 2;
        }else{
            pageCount = 5;
        }
        setLayoutParams(lp);

        // Inflated without a parent; the menu items still get layout params from their own parent
        // in the layout, which applyStyle needs, and menuView itself gets params when it is added
        // below.
        menuView = LayoutInflater.from(context).inflate(
                R.layout.view_mobilecirle_meau, null);

        menuTextOne = (TextView) menuView.findViewById(R.id.tv_mean1);
        menuTextTwo = (TextView) menuView.findViewById(R.id.tv_mean2);
        menuTextThree = (TextView) menuView.findViewById(R.id.tv_mean3);
        menuTextFour = (TextView) menuView.findViewById(R.id.tv_mean4);
        menuTextFive = (TextView) menuView.findViewById(R.id.tv_mean5);
        menuTextSix = (TextView) menuView.findViewById(R.id.tv_mean6);
        menuTextSeven = (FontedTextView) menuView.findViewById(R.id.tv_mean7);
        // Each item gets font 12 and height 35 before scaling, keeps its width and has no margins;
        // the first item has left padding 10 and the rest 5, so the row starts with a wider gap.
        // applyStyle passes these values through Setting.scaleMedium and Setting.scaleSmall.
        applyStyle(menuTextOne, 12, 0, 35, new int[]{10, 0, 5, 0}, new int[]{0, 0, 0, 0});
        applyStyle(menuTextTwo, 12, 0, 35, new int[]{5, 0, 5, 0}, new int[]{0, 0, 0, 0});
        applyStyle(menuTextThree, 12, 0, 35, new int[]{5, 0, 5, 0}, new int[]{0, 0, 0, 0});
        applyStyle(menuTextFour, 12, 0, 35, new int[]{5, 0, 5, 0}, new int[]{0, 0, 0, 0});
        applyStyle(menuTextFive, 12, 0, 35, new int[]{5, 0, 5, 0}, new int[]{0, 0, 0, 0});
        applyStyle(menuTextSix, 12, 0, 35, new int[]{5, 0, 5, 0}, new int[]{0, 0, 0, 0});
        applyStyle(menuTextSeven, 12, 0, 35, new int[]{5, 0, 5, 0}, new int[]{0, 0, 0, 0});
        // Item seven shows a square icon, Setting.smallIconSize on each side, to the left of its
        // text, separated by Setting.drawablePadding.
        menuTextSeven.setCompoundDrawablePadding(Setting.drawablePadding);
        int drawableSize = Setting.smallIconSize;
        menuTextSeven.setCompoundDrawables(AppIntents.getScaledDrawable(context, R.drawable.icon_authority_contact_group, drawableSize, drawableSize), null, null, null);

        // Sets up the menu bar for tab 0, the page the pager shows first.
        setMenuForTab(0);

        // The menu bar spans the full window width at the top and is Setting.menuBarHeight tall;
        // AbsoluteLayout.LayoutParams takes width, height, x and y in that order.
        addView(menuView, new AbsoluteLayout.LayoutParams(lp.width, Setting.menuBarHeight,
                0, 0));
        // The bar's bottom edge becomes the y of the tab pager, so the pager starts right below
        // the bar.
        Setting.LayoutBounds lb = Setting.getBounds(menuView);

        tabScrollView = new TabScrollView(context);

        if (pageControls == null){
            pageControls = new ArrayList<>();
        }

        // Pages must exist before MyPagerAdapter is built, since the adapter receives the filled
        // pageViews list.
        createPages(lp);
        setCancelable(false);

        pagerAdapter = new MyPagerAdapter(pageViews);

        // The channel test here is the negation of the one that set pageCount, so the number of
        // titles matches the number of pages: five with "package_normal" outside the special
        // channel, otherwise two.
        tabScrollView.setTabs(!Setting.isSpecialChannel&&channel.equals("package_normal") ? new String[]{context.getString(R.string.mobilecircle_square), context.getString(R.string.mobilecircle_mine), context.getString(R.string.mobilecircle_makemoney), context.getString(R.string.mobilecircle_game), context.getString(R.string.mobilecircle_netbar)} :  new String[]{context.getString(R.string.mobilecircle_square), context.getString(R.string.mobilecircle_mine)},lp.width);
        tabScrollView.getViewPager().setAdapter(pagerAdapter);

        // The pager fills the rest of the window; for example a 1000-pixel-tall window with an
        // 80-pixel menu bar gives a pager 920 tall at y = 80.
        addView(tabScrollView, new AbsoluteLayout.LayoutParams(lp.width,
                lp.height - Setting.menuBarHeight, 0, lb.bottom));

        // Tab changes go to the private onTabSelected, which switches menus, pages and the publish
        // button.
        tabScrollView.setOnTabSelectListener(new TabScrollView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                MobileCircleWindow2.this.onTabSelected(position);
            }
        });

        // The publish button sits Setting.floatIconOffset in from the right and bottom edges at 70
        // percent opacity; onTabSelected shows it only on tab 0.
        publishImage = new ImageView(context);
        publishImage.setImageResource(R.drawable.publish);
        publishImage.setAlpha(0.7f);
        addView(publishImage, new AbsoluteLayout.LayoutParams(Setting.floatIconSize,
                Setting.floatIconSize, lp.width - Setting.floatIconOffset, lp.height - Setting.floatIconOffset));

        publishImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Publishing needs a user name; without one the login screen opens instead of
                // PublishWindow.
                if (Setting.isUserNameSet()) {
                    if (Launcher.getInstance(context) != null) {
                        PublishWindow publishWindow = new PublishWindow(
                                context, ((Launcher)context).createWindowLayoutParams(),false);
                        Launcher.getInstance(context).openWindow(publishWindow,
                                "PublishViewControl",
                                context.getString(R.string.publish_dynamic), "");
                    }

                } else {
                    MobileToolUtils.showLogin(context);
                }

            }
        });

        // The hint shares the publish button's x but uses Setting.hintIconOffset from the bottom,
        // so it sits above that button; its height is 14/13 of its width with integer division, so
        // a 130-pixel icon is 140 tall.
        redPacketHint = new ImageView(context);
        redPacketHint.setImageResource(R.drawable.icon_hongbao_hint);
        addView(redPacketHint, new AbsoluteLayout.LayoutParams(Setting.floatIconSize, Setting.floatIconSize * 14 / 13, lp.width - Setting.floatIconOffset, lp.height - Setting.hintIconOffset));
        redPacketHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "Get_red" analytics event is counted only for users with a name set, before
                // the red-packet window opens.
                if (Setting.isUserNameSet()) {
                    MobclickAgent.onEvent(context, "Get_red");
                    if (Launcher.getInstance(context) != null) {
                        ((Launcher)context).openWindow(new InstallGetRedWindow(context, ((Launcher)context).createWindowLayoutParams()),
                                "InstallGetRedControl", context.getString(R.string.loop_get_red), "");
                        // After the red-packet window opens the hint is hidden, and
                        // removeCallbacksAndMessages(null) drops every pending callback and
                        // message on the launcher's handler, including any queued shake.
                        redPacketHint.setVisibility(View.GONE);
                        ((Launcher)context).getHandler().removeCallbacksAndMessages(null);
                    }
                } else {
                    MobileToolUtils.showLogin(context);
                }

            }
        });

        menuTextSix.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page with the current user's ID appended as the id query value.
                AppIntents.openUrl(context,Setting.serverBaseUrl+"help/index.aspx?id="+Setting.loadUserInfo(context).ID);
            }
        });


        menuTextSeven.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only when the stored "authority_group" setting is non-empty, passing that
                // value to com.bramenex.Setting.openQqChat; otherwise the click does nothing.
                if (!TextUtils.isEmpty(Setting.readSetting(context, "authority_group", ""))) {
                    com.bramenex.Setting.openQqChat(context, Setting.readSetting(context, "authority_group", ""));
                    return;
                }
            }
        });

        // Hidden until loadHintData finds more than one custom ad.
        redPacketHint.setVisibility(View.GONE);
        // The hint moves between +5 and -5 pixels on both axes; with repeat count 3 in REVERSE
        // mode it plays four 100 ms passes back and forth, about 400 ms per shake, and the
        // overshoot interpolator pushes past each end before settling.
        final TranslateAnimation animation = new TranslateAnimation(5, -5, 5, -5);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(100);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        // 红包提示可见时最多抖动3次，每次间隔3秒
        hintRunnable = new Runnable() {
            @Override
            public void run() {
                // Trace: the first run comes three seconds after loadHintData shows the hint; runs
                // one to three each shake and repost, raising the count to 3, and the fourth run
                // finds 3 and stops without reposting. Hiding the hint also ends the chain at the
                // next run.
                if (hintRunCount < 3 && redPacketHint.getVisibility() == View.VISIBLE) {
                    redPacketHint.startAnimation(animation);
                    hintRunCount++;
                    ((Launcher)context).getHandler().postDelayed(hintRunnable, 3 * 1000);

                }
            }
        };
        // loadHintData answers asynchronously, so the hint's visibility is decided after the
        // constructor returns.
        loadHintData();
        markTaskGuideShown(context);
    }

    /**
     * Hands TaskGuideTool the current time and the per-user flag stored under "showTaskGuide_"
     * plus the current user name, converted by BooleanUtils.toBoolean.
     */
    private void markTaskGuideShown(Context context) {
        long showTaskGuideTime = System.currentTimeMillis();
        boolean showTaskGuide = BooleanUtils.toBoolean(Setting.readSetting(context, "showTaskGuide_" + Setting.getCurrentUser().getUserName(), ""));
        TaskGuideTool.update(showTaskGuideTime, showTaskGuide);
    }


    // 列表数量大于1时显示红包提示并开始抖动提醒
    private void loadHintData() {
        // Requests the custom ad list; on success the hint is decided from
        // com.bramenex.Setting.customAdList rather than from the callback's argument, and a
        // failure hides it.
        MobileCircleApi.getAllCustomAdList(mContext, new MobileCircleApi.ResultCallback() {

            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onFailure(String errorMsg) {
                redPacketHint.setVisibility(View.GONE);
            }

            @Override
            public void onCancel(String tag) {
                // A cancelled request triggers loadUserData only when the shared range list is
                // null or empty, so a list that is already loaded is not fetched again.
                if (com.bramenex.Setting.rangeList == null || com.bramenex.Setting.rangeList.size() == 0) {
                    loadUserData();
                }
            }


            @Override
            public void onSuccess(Object object) {
                // mContext is null once release has run, so a response arriving after the window
                // was torn down is ignored.
                if (mContext == null) {
                    return;
                }
                // A null list counts as 0. With one ad the hint stays hidden; with two or more it
                // shows and the first shake is posted three seconds later.
                int totalCount = com.bramenex.Setting.customAdList == null ? 0 : com.bramenex.Setting.customAdList.size();
                if (totalCount > 1) {
                    redPacketHint.setVisibility(View.VISIBLE);
                    ((Launcher)mContext).getHandler().postDelayed(hintRunnable, 3 * 1000);
                } else {
                    redPacketHint.setVisibility(View.GONE);
                }

            }
        });
    }

    private void loadUserData() {
        // Requests the range list for the stored user name; all four callbacks are empty, so this
        // window reacts to none of the outcomes.
        MobileCircleApi.getRangeList(mContext, Setting.loadUserInfo(mContext).UserName, new MobileCircleApi.ResultCallback() {

            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onFailure(String errorMsg) {

            }

            @Override
            public void onCancel(String cancelFlag) {

            }
        });
    }

    /**
     * Tears the window down in a fixed order: pages first, then the lists, pager views, handler
     * callback, image cache and its own children. It runs from onRemoved, and afterwards
     * pageControls, pageViews, tabScrollView and mContext are null, so no method that reads them
     * may run again.
     */
    public void release() {
        // Each page's onDestroy runs while the list still holds it; clearing the list first would
        // skip them.
        if (pageControls != null && pageControls.size() > 0) {
            for (int i = 0; i < pageControls.size(); i++) {
                pageControls.get(i).onDestroy();
            }
        }

        if (pageControls != null) {
            pageControls.clear();
            pageControls = null;
        }

        if (pageViews != null) {
            pageViews.clear();
            pageViews = null;
        }

        // Removes the pages' views from the ViewPager before the pager reference is dropped.
        tabScrollView.getViewPager().removeAllViews();

        tabScrollView.removeAllViews();
        ((Launcher)mContext).getHandler().removeCallbacks(hintRunnable);
        tabScrollView = null;
        
        // Glide.get and the handler lookup above both use mContext, so they must stay before
        // mContext is set to null.
        Glide.get(mContext).clearMemory();
        pagerAdapter = null;
        mContext = null;

        // Clears the ads held by XmlResponseParser through a static call that needs no context.
        XmlResponseParser.clearAds();

        removeAllViews();

        // The hint field survives release; it is made invisible and its animation cleared so no
        // shake keeps running.
        if (redPacketHint != null) {
            redPacketHint.setVisibility(View.INVISIBLE);
            redPacketHint.clearAnimation();
            redPacketHint.setAnimation(null);
        }
    }


    public TabScrollView getTabScrollView() {
        return tabScrollView;
    }


    /**
     * Refresh code 2 dismisses only the "mine" page at index 1; the reply detail is then refreshed
     * through MobileToolUtils.
     */
    public void refresh() {
        refreshPages(2);

        MobileToolUtils.refreshReplyDetail(mContext);
    }

    /**
     * Builds pageCount pages in tab order: 0 is ArticleListView2 with type 7, 1 is
     * ArticleListView2 with type 2, 2 is AdTaskView, 3 is GameCplWebView, and any later index
     * another type-7 list. With two pages only the first two exist.
     */
    private void createPages(AbsoluteLayout.LayoutParams lp) {
        for (int i = 0; i < pageCount; i++) {
            SubWindow sub;

            if (i == 0) {
                sub = new ArticleListView2(mContext, 7, "", lp);
                sub.onCreate();
            } else if (i == 1) {
                sub = new ArticleListView2(mContext, 2, "", lp);
                sub.onCreate();
            } else if (i == 2) {
                sub = new AdTaskView(mContext, lp);
                sub.onCreate();
            } else if (i == 3) {
                sub = new GameCplWebView(mContext, lp);
                sub.onCreate();
            } else {
                sub = new ArticleListView2(mContext, 7, "", lp);
                sub.onCreate();
            }
            // Views and controls are appended in the same step, which keeps their indices paired.
            pageViews.add(sub.getView());
            pageControls.add(sub);
        }
    }

    /**
     * The index must lie within pageControls; an index past the end throws
     * IndexOutOfBoundsException.
     */
    private SubWindow getPage(int index) {
        return pageControls.get(index);
    }

    /**
     * Relabels the menu bar for a tab position. setOnClickListener replaces the previous listener,
     * so the visible items end up with this tab's actions, while items hidden with GONE keep their
     * previous listener. Item six stays visible in every case, item seven is not touched, and
     * positions without a case leave the bar unchanged.
     */
    private void setMenuForTab(int index) {
        switch (index) {
            case 0:
                // Tab 0 (square) shows theme, the more menu and publish, with items four and five
                // hidden.
                menuTextOne.setText(mContext.getString(R.string.mean_theme));
                menuTextTwo.setText(mContext.getString(R.string.mean_viode));
                menuTextThree.setText(mContext.getString(R.string.mean_publish));
                menuTextOne.setVisibility(View.VISIBLE);
                menuTextTwo.setVisibility(View.VISIBLE);
                menuTextThree.setVisibility(View.VISIBLE);
                menuTextFour.setVisibility(View.GONE);
                menuTextFive.setVisibility(View.GONE);
                menuTextSix.setVisibility(View.VISIBLE);
                ignoreView(menuTextOne);
                ignoreView(menuTextTwo);
                ignoreView(menuTextThree);
                menuTextFour.setText("");
                menuTextFive.setText("");
                // 主题
                menuTextOne.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the clicked item's screen position in Setting.popupX and
                        // Setting.popupY before the popup is built.
                        recordViewPosition(v);
                        showThemeMenu();
                    }
                });

                menuTextTwo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recordViewPosition(v);
                        MobileCircleWindow2.showMoreMenu(mContext);
                    }
                });


                menuTextThree.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same login check and PublishWindow as the floating publish button.
                        if (Setting.isUserNameSet()) {
                            if (Launcher.getInstance(mContext) != null) {
                                PublishWindow publishWindow = new PublishWindow(
                                        mContext, ((Launcher) mContext).createWindowLayoutParams(),false);
                                Launcher.getInstance(mContext).openWindow(publishWindow,
                                        "PublishViewControl",
                                        mContext.getString(R.string.publish_dynamic), "");
                            }

                        } else {
                            MobileToolUtils.showLogin(mContext);
                        }

                    }
                });
                break;
            case 1:
                // Tab 1 (mine) shows theme, notifications, a personal menu and publish.
                menuTextOne.setText(mContext.getString(R.string.mean_theme));
                menuTextTwo.setText(mContext.getString(R.string.mean_inform));
                menuTextThree.setText(mContext.getString(R.string.mean_my));
                menuTextFour.setText(mContext.getString(R.string.mean_publish));
                menuTextOne.setVisibility(View.VISIBLE);
                menuTextTwo.setVisibility(View.VISIBLE);
                menuTextThree.setVisibility(View.VISIBLE);
                menuTextFour.setVisibility(View.VISIBLE);
                menuTextFive.setVisibility(View.GONE);
                menuTextSix.setVisibility(View.VISIBLE);
                ignoreView(menuTextOne);
                ignoreView(menuTextTwo);
                ignoreView(menuTextThree);
                ignoreView(menuTextFour);
                menuTextFive.setText("");

                menuTextOne.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recordViewPosition(v);
                        showThemeMenu();
                    }
                });

                // 通知
                menuTextTwo.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        recordViewPosition(v);
                        MylHeadViewControl.showNotifications(mContext);

                    }
                });

                // 我的
                menuTextThree.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        recordViewPosition(v);
                        showPersonalMenu();
                    }
                });

                // 发布动态
                menuTextFour.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Setting.isUserNameSet()) {
                            if (Launcher.getInstance(mContext) != null) {
                                PublishWindow publishWindow = new PublishWindow(
                                        mContext, ((Launcher) mContext).createWindowLayoutParams(),false);
                                Launcher.getInstance(mContext).openWindow(publishWindow,
                                        "PublishViewControl",
                                        mContext.getString(R.string.publish_dynamic), "");
                            }

                        } else {
                            MobileToolUtils.showLogin(mContext);
                        }

                    }
                });
                break;
            case 2:
            case 3:
                // Tabs 2 and 3 share one bar: theme, and a help page opened through
                // AppIntents.openBrowser with the "nobar" option.
                menuTextOne.setText(mContext.getString(R.string.mean_theme));
                menuTextTwo.setText(mContext.getString(R.string.mean_help));
                menuTextOne.setVisibility(View.VISIBLE);
                menuTextTwo.setVisibility(View.VISIBLE);
                menuTextThree.setVisibility(View.GONE);
                menuTextFour.setVisibility(View.GONE);
                menuTextFive.setVisibility(View.GONE);
                menuTextSix.setVisibility(View.VISIBLE);
                ignoreView(menuTextOne);
                ignoreView(menuTextTwo);
                menuTextThree.setText("");
                menuTextFour.setText("");
                menuTextFive.setText("");

                // 主题
                menuTextOne.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View clickedView) {
                        recordViewPosition(clickedView);
                        showThemeMenu();
                    }
                });

                // 常见问题
                menuTextTwo.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppIntents
                                .openBrowser(
                                        mContext,
                                        Setting.defaultServerUrl + "api/makemoney/help/problem.aspx",
                                        "nobar");// 常见问题
                    }
                });
                break;
            case 4:
                // Tab 4 keeps a single item, the cost record, which opens the income detail.
                menuTextOne.setText(mContext.getString(R.string.cost_record));
                menuTextOne.setVisibility(View.VISIBLE);
                menuTextTwo.setVisibility(View.GONE);
                menuTextThree.setVisibility(View.GONE);
                menuTextFour.setVisibility(View.GONE);
                menuTextFive.setVisibility(View.GONE);
                menuTextSix.setVisibility(View.VISIBLE);
                ignoreView(menuTextOne);
                menuTextTwo.setText("");
                menuTextThree.setText("");
                menuTextFour.setText("");
                menuTextFive.setText("");

                menuTextOne.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        recordViewPosition(view);
                        WindowLauncher.showIncomeDetail(mContext);
                    }
                });
                break;
            case 5:
                menuTextOne.setText(mContext.getString(R.string.string_taobao_order));
                menuTextTwo.setText(mContext.getString(R.string.string_taobao_cart));
                menuTextFour
                        .setText(mContext.getString(R.string.string_taobao_search_hint));
                ignoreView(menuTextOne);
                ignoreView(menuTextTwo);
                ignoreView(menuTextThree);
                ignoreView(menuTextFour);
                menuTextOne.setVisibility(View.VISIBLE);
                menuTextTwo.setVisibility(View.VISIBLE);
                menuTextThree.setVisibility(View.VISIBLE);
                menuTextFour.setVisibility(View.GONE);
                menuTextFive.setVisibility(View.GONE);
                menuTextSix.setVisibility(View.VISIBLE);
                menuTextFive.setText("");
                menuTextFour.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 打开淘宝搜索页面
                        AppIntents
                                .openUrl(
                                        mContext,
                                        Setting.defaultServerUrl + "tools/geturl.aspx?type=taobao");
                    }
                });

                break;
            default:
                break;
        }

    }

    /**
     * Guards tab 2 for logged-out users: the pager is sent back to tab 0 and the login screen
     * opens, and the early return leaves the menu, the pages and currentIndex as they were.
     */
    private void onTabSelected(int position) {

        if(!Setting.isLoggedInState(mContext)&& position ==2){
            WindowLauncher.showMobileCircleTab(mContext,0);
            MobileToolUtils.showLogin(mContext);
            return;
        }

        setMenuForTab(position);

        // The new page resumes first, then the page at the old currentIndex pauses; currentIndex
        // must change only after that pause, or the pause would hit the new page.
        pageControls.get(position).onResume();


        getPage(currentIndex).onPause();
        currentIndex = position;

        // The publish button shows only on tab 0. Tabs 2 and 3 post plain string events on the
        // default EventBus so their pages' subscribers can refresh, and tabs 2 to 4 report the
        // same analytics event.
        if (position == 0) {
            publishImage.setVisibility(View.VISIBLE);
            publishImage.setImageResource(R.drawable.publish);
            MobclickAgent.onEvent(mContext, "Magic_Circle_home");
        } else if (position == 1) {
            MobclickAgent.onEvent(mContext, "Magic_Circle_my");
            publishImage.setVisibility(View.GONE);
        } else if (position == 2) {
            publishImage.setVisibility(View.GONE);
            EventBus.getDefault().post("refresh_taskinfo");
            MobclickAgent.onEvent(mContext, "Magic_Circle_Taken");
        } else if (position == 3) {
            publishImage.setVisibility(View.GONE);
            EventBus.getDefault().post("refresh_gamecpl");
            MobclickAgent.onEvent(mContext, "Magic_Circle_Taken");
        } else if (position == 4) {
            publishImage.setVisibility(View.GONE);
            MobclickAgent.onEvent(mContext, "Magic_Circle_Taken");
        } else {
            publishImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onHidden() {
        super.onHidden();

        // Pauses whichever page is current when the window is hidden; onShown2 resumes it again.
        SubWindow sub = getPage(currentIndex);
        if (sub != null) {
            sub.onPause();
        }

    }

    @Override
    public void onShown2() {
        super.onShown2();

        SubWindow sub = getPage(currentIndex);
        if (sub != null) {
            sub.onResume();
        }

    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        // windowSettings, inherited from SuperWindow, takes the bounds of the new params.
        setLayoutParams(layoutParams);
        windowSettings = Setting.getBounds(layoutParams);

        // Pages are not rebuilt here, because pageCount is read only by createPages in the
        // constructor; the channel is still needed for the tab titles below.
        String channel = Launcher.getInstance(mContext).getPackageChannel();
        if(Setting.isSpecialChannel||!channel.equals("package_normal")){
            pageCount = 2;
        }else{
            pageCount = 5;
        }

        // Setting.makeLayoutParams takes x, y, width and height, the reverse of the
        // AbsoluteLayout.LayoutParams order used in the constructor; compare this call with the
        // menu bar's addView there.
        menuView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, Setting.menuBarHeight));
        Setting.LayoutBounds lb = Setting.getBounds(menuView);

        tabScrollView.setLayoutParams(Setting.makeLayoutParams(0, lb.bottom, layoutParams.width, layoutParams.height - Setting.menuBarHeight));
        if (tabScrollView != null) {
            // Tab titles are rebuilt at the new width with the same channel test as the
            // constructor.
            tabScrollView.setTabs(!Setting.isSpecialChannel&&channel.equals("package_normal") ? new String[]{mContext.getString(R.string.mobilecircle_square), mContext.getString(R.string.mobilecircle_mine), mContext.getString(R.string.mobilecircle_makemoney), mContext.getString(R.string.mobilecircle_game), mContext.getString(R.string.mobilecircle_netbar)} :  new String[]{mContext.getString(R.string.mobilecircle_square), mContext.getString(R.string.mobilecircle_mine)},layoutParams.width);
        }

        // Each page updates its own layout, and its view gets ViewPager params of the full new
        // window width and height.
        if (pageControls != null && pageControls.size() > 0) {
            for (int i = 0; i < pageControls.size(); i++) {
                SubWindow sub = pageControls.get(i);
                sub.updateLayout(layoutParams);

                ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
                lp.height = layoutParams.height;
                lp.width = layoutParams.width;
                sub.getView().setLayoutParams(lp);
            }

        }

        // The floating icons keep the same right and bottom offsets as in the constructor, here in
        // makeLayoutParams' x, y, width, height order.
        publishImage.setLayoutParams(Setting.makeLayoutParams(layoutParams.width - Setting.floatIconOffset, layoutParams.height - Setting.floatIconOffset,
                Setting.floatIconSize, Setting.floatIconSize));
        redPacketHint.setLayoutParams(Setting.makeLayoutParams(layoutParams.width - Setting.floatIconOffset, layoutParams.height - Setting.hintIconOffset,
                Setting.floatIconSize, Setting.floatIconSize * 14 / 13));
        // Called last so the indicator is redrawn after the tabs were rebuilt at the new width.
        tabScrollView.updateIndicator();
    }

    /**
     * Refresh codes: 1 dismisses every page and 2 the "mine" page at index 1. 3 dismisses pages 0
     * and 1, plus page 4 when there are more than four pages. 4 dismisses page 4, 5 page 2 and 6
     * page 0. Any other value does nothing. Codes 4 and 5 do nothing when the channel builds only
     * two pages.
     */
    public void refreshPages(int tabIndex) {
        if (tabIndex == 1) {// 刷新全部
            for (SubWindow page : pageControls) {
                page.dismiss();
            }
        } else if (tabIndex == 2) {// 刷新我的
            // Index 1 exists in both the two-page and the five-page layout, so code 2 needs no
            // size check.
            pageControls.get(1).dismiss();
        } else if (tabIndex == 3) {
            // Pages 0 and 1 exist in both layouts; only page 4 needs the size check, which the
            // two-page layout fails.
            pageControls.get(0).dismiss();
            pageControls.get(1).dismiss();
            if (pageControls.size() > 4) {
                pageControls.get(4).dismiss();
            }
        } else if (tabIndex == 4) {
            if (pageControls.size() > 4) {
                pageControls.get(4).dismiss();
            }
        } else if (tabIndex == 5) {
            if (pageControls.size() > 2) {
                pageControls.get(2).dismiss();
            }
        } else if (tabIndex == 6) {// 刷新魔环
            pageControls.get(0).dismiss();
        }
    }

    @Override
    public void onRemoved() {
        // Removal runs the superclass handling first, then release frees the pages, the views and
        // the context.
        super.onRemoved();

        release();
    }

    @Override
    public void onShown() {
        // The toast-or-report logic runs only when dismissPictureBrowser returns false. The first
        // such call shows the "back again" toast and sets the inherited animating flag; a later
        // call with animating still true goes to reportTag.
        if (!Launcher.getInstance(mContext).dismissPictureBrowser()) {
            if (animating) {
                reportTag();
            } else {
                ToastUtils.show(R.string.wnd_back_again);
                animating = true;
            }
        }
    }

    private void ignoreView(View v) {
    }

    /**
     * Builds the personal popup. Each entry is a label, a colon and a key, and the listener
     * compares eventOp.getPara() with the keys. Every entry opens its window only when a user name
     * is set, otherwise the login screen.
     */
    private void showPersonalMenu() {

        Object[] ItemDatas = {new Object[]{
                mContext.getString(R.string.about_me) + ":AboutMe",
                mContext.getString(R.string.article_ofme) + ":ArticleOfme",
                mContext.getString(R.string.my_fans) + ":MyFans",
                mContext.getString(R.string.magic_friend_ofme) + ":FriendOfme",
                mContext.getString(R.string.task_ofme) + ":MagicbeanOfme",
        },};

        // Any exception while building or attaching the panel is caught and dropped, so the menu
        // simply does not appear.
        try {
            MenuPanel menuInterface = new MenuPanel(mContext,
                    (Object[]) ItemDatas[0]);
            menuInterface.setTag("MenuPanel_1");
            menuInterface.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent eventOp) {
                    String clickItem = eventOp.getPara().toString();

                    if (clickItem.equals("AboutMe")) {
                        if (Setting.isUserNameSet()) {
                            ((Launcher) mContext).openWindow(
                                    new AboutMeView(mContext,
                                            ((Launcher) mContext).createWindowLayoutParams()),
                                    "AboutMeListViewControl",
                                    mContext.getString(R.string.about_me), "");
                        } else {
                            MobileToolUtils.showLogin(mContext);
                        }
                    } else if (clickItem.equals("ArticleOfme")) {
                        if (Setting.isUserNameSet()) {
                            Launcher.getInstance(mContext).openWindow(
                                    new ContainerWindow(
                                            mContext, ((Launcher)mContext).createWindowLayoutParams()),
                                    "MyArticleListViewControl",
                                    mContext.getString(R.string.article_ofme),
                                    "");


                        } else {
                            MobileToolUtils.showLogin(mContext);
                        }
                    } else if (clickItem.equals("MyFans")) {
                        if (Setting.isUserNameSet()) {
                            Launcher.getInstance(mContext).openWindow(
                                    new UserListWindow(mContext,
                                            ((Launcher)mContext).createWindowLayoutParams(),2),
                                    "FriendsAndFans",
                                    mContext.getString(R.string.my_fans), "");
                        } else {
                            MobileToolUtils.showLogin(mContext);
                        }

                    } else if (clickItem.equals("FriendOfme")) {
                        if (Setting.isUserNameSet()) {
                            Launcher.getInstance(mContext).openWindow(
                                    new UserListWindow(mContext,
                                            ((Launcher)mContext).createWindowLayoutParams(),1),
                                    "FriendsAndFans",
                                    mContext.getString(R.string.magic_friend_ofme), "");
                        } else {
                            MobileToolUtils.showLogin(mContext);
                        }
                    } else if (clickItem.equals("MagicbeanOfme")) {

                        // The task entry opens a new MobileCircleWindow with 0 as its last
                        // argument, titled with the task string.
                        if (Setting.isUserNameSet()) {
                            ((Launcher) mContext).openWindow(
                                    new MobileCircleWindow(mContext,
                                            ((Launcher)mContext).createWindowLayoutParams(),0),
                                    "MobilCircleReplyDetail",
                                    mContext.getString(R.string.mobilecircle_task), "");
                        } else {
                            MobileToolUtils.showLogin(mContext);
                        }
                    }
                }
            });

            // The panel becomes visible by being added to the launcher's desktop layout, and only
            // when a launcher instance exists.
            if (Launcher.getInstance(mContext) != null) {
                Launcher.getInstance(mContext).desktopLayout
                        .addView(menuInterface);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the theme popup. The theme, wallpaper, video wallpaper and font entries open their
     * centers directly, the five personal theme keys go through openThemeCenter, and theme making
     * requires a user name.
     */
    private void showThemeMenu() {
        Object[] ItemDatas = {new Object[]{
                mContext.getString(R.string.theme_center) + ":ThemeCenter",
                mContext.getString(R.string.wallpaper_vedio) + ":wallpaper_vedio",
                mContext.getString(R.string.wallpaper_center) + ":WallpaperCenter",
                mContext.getString(R.string.words_center) + "-:WordsCenter",
                mContext.getString(R.string.theme_make) + "-:ThemeMake",
                mContext.getString(R.string.theme_ofme) + ":ThemeOfme",
                mContext.getString(R.string.my_collection) + ":ThemeOfcollection",
                mContext.getString(R.string.theme_buy) + ":ThemeOfbuy",
                mContext.getString(R.string.theme_local) + ":ThemeOflocal",
                mContext.getString(R.string.theme_friends) + ":ThemeOffriends",
        },};

        try {
            MenuPanel menuInterface = new MenuPanel(mContext,
                    (Object[]) ItemDatas[0]);
            menuInterface.setTag("MenuPanel_1");
            menuInterface.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent eventOp) {
                    String clickItem = eventOp.getPara().toString();

                    if (clickItem.equals("ThemeCenter")) {
                        WindowLauncher.showThemeCenter(mContext);

                    } else if (clickItem.equals("ThemeOfme")) {
                        // openThemeCenter maps the key to a group name itself, so these five
                        // branches pass the key on unchanged.
                        openThemeCenter(clickItem);

                    } else if (clickItem.equals("ThemeOfcollection")) {
                        openThemeCenter(clickItem);

                    } else if (clickItem.equals("ThemeOfbuy")) {
                        openThemeCenter(clickItem);
                    } else if (clickItem.equals("ThemeOflocal")) {
                        openThemeCenter(clickItem);
                    } else if (clickItem.equals("ThemeOffriends")) {
                        openThemeCenter(clickItem);
                    } else if (clickItem.equals("WallpaperCenter")) {
                        WindowLauncher.showWallpaperCenter(mContext);
                    } else if (clickItem.equals("wallpaper_vedio")) {
                        WindowLauncher.showVideoWallpaperCenter(mContext);
                    } else if (clickItem.equals("WordsCenter")) {
                        WindowLauncher.showFontCenter(mContext);

                    } else if (clickItem.equals("ThemeMake")) {
                            if (Setting.isUserNameSet()) {
                                WindowLauncher.showMakeTheme(mContext);
                            } else {
                                MobileToolUtils.showLogin(mContext);
                            }
                    }
                }
            });

            if (Launcher.getInstance(mContext) != null) {
                Launcher.getInstance(mContext).desktopLayout
                        .addView(menuInterface);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Turns a personal theme key into the group string handed to ThemeCenterWindow, with "" for
     * any key outside the five; the window title is the same theme_ofme string for every group.
     */
    private void openThemeCenter(String clickItem) {
            String whichGroup;
            if (clickItem.equals("ThemeOfme")) {
                whichGroup = "self";

            } else if (clickItem.equals("ThemeOfcollection")) {
                whichGroup = "save";

            } else if (clickItem.equals("ThemeOfbuy")) {
                whichGroup = "buy";

            } else if (clickItem.equals("ThemeOflocal")) {
                whichGroup = "local";

            } else if (clickItem.equals("ThemeOffriends")) {
                whichGroup = "friends";
            } else {
                whichGroup = "";
            }

            // The login check comes after the group is chosen; without a user name no window
            // opens.
            if (Setting.isUserNameSet()) {
                Launcher.getInstance(mContext).openWindow(
                        new ThemeCenterWindow(mContext,
                                ((Launcher)mContext).createWindowLayoutParams(),
                                whichGroup,Setting.loadUserInfo(mContext).UserName),
                        "MobileThemeCenter",
                        mContext.getString(R.string.theme_ofme), "");
            } else {
                MobileToolUtils.showLogin(mContext);
            }
    }

    /**
     * Static filter popup for the circle list. It first copies the cached filter into Setting
     * flags: an empty "SHOWTOP" sets the SHOWTOP flag true, otherwise false; an empty
     * "SHOWGIRLORBOY" sets both SHOWGIRL and SHOWBOY true, "1" sets only SHOWBOY, "2" sets only
     * SHOWGIRL, and any other value leaves both flags unchanged.
     */
    public static void showFilterMenu(final Context context) {

        if ("".equals(ConfigCache.getString(context, "SHOWTOP"))) {
            Setting.putBoolFlag("SHOWTOP", true);
        } else {
            Setting.putBoolFlag("SHOWTOP", false);
        }

        if ("".equals(ConfigCache.getString(context, "SHOWGIRLORBOY"))) {
            Setting.putBoolFlag("SHOWGIRL", true);
            Setting.putBoolFlag("SHOWBOY", true);
        } else if ("1".equals(ConfigCache.getString(context, "SHOWGIRLORBOY"))) {
            Setting.putBoolFlag("SHOWGIRL", false);
            Setting.putBoolFlag("SHOWBOY", true);
        } else if ("2".equals(ConfigCache.getString(context, "SHOWGIRLORBOY"))) {
            Setting.putBoolFlag("SHOWGIRL", true);
            Setting.putBoolFlag("SHOWBOY", false);
        }

        Object[] ItemDatas = {new Object[]{
                context.getString(R.string.showtop) + ":SHOWTOP",
                context.getString(R.string.showgirl) + ":SHOWGIRL",
                context.getString(R.string.showboy) + "-:SHOWBOY",
                context.getString(R.string.showall) + ":SHOWALL",},};

        try {
            MenuPanel menuInterface = new MenuPanel(context,
                    (Object[]) ItemDatas[0]);
            menuInterface.setTag("MenuPanel_1");
            menuInterface.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent eventOp) {
                    String clickItem = eventOp.getPara().toString();

                    // Every branch edits ConfigCache, closes the window named
                    // "Wnd_WndMobileCircleControl" and reopens it through WindowLauncher, so the
                    // list is rebuilt with the new filter. SHOWTOP toggles between "" and "0".
                    if (clickItem.equals("SHOWTOP")) {
                        if ("".equals(ConfigCache.getString(context, "SHOWTOP"))) {
                            ConfigCache.putString(context, "SHOWTOP", "0");
                        } else {
                            ConfigCache.putString(context, "SHOWTOP", "");
                        }
                        Launcher.getInstance(context).closeWindow(
                                "Wnd_WndMobileCircleControl");
                        WindowLauncher.showMobileCircleControl(context);

                    } else if (clickItem.equals("SHOWGIRL")) {
                        // Trace: with "" a SHOWGIRL click stores "1", and the next popup sets
                        // SHOWGIRL false and SHOWBOY true; a second click stores "" again. With
                        // "2" the value is kept, yet the window is still reopened.
                        if ("".equals(ConfigCache.getString(context, "SHOWGIRLORBOY"))) {
                            ConfigCache.putString(context, "SHOWGIRLORBOY", "1");
                        } else if ("1".equals(ConfigCache.getString(context, "SHOWGIRLORBOY"))) {
                            ConfigCache.putString(context, "SHOWGIRLORBOY", "");
                        }

                        Launcher.getInstance(context).closeWindow(
                                "Wnd_WndMobileCircleControl");
                        WindowLauncher.showMobileCircleControl(context);
                    } else if (clickItem.equals("SHOWBOY")) {
                        // Mirror of SHOWGIRL: "" becomes "2" and "2" becomes "", while "1" is
                        // kept.
                        if ("".equals(ConfigCache.getString(context, "SHOWGIRLORBOY"))) {
                            ConfigCache.putString(context, "SHOWGIRLORBOY", "2");
                        } else if ("2".equals(ConfigCache.getString(context, "SHOWGIRLORBOY"))) {
                            ConfigCache.putString(context, "SHOWGIRLORBOY", "");
                        }

                        Launcher.getInstance(context).closeWindow(
                                "Wnd_WndMobileCircleControl");
                        WindowLauncher.showMobileCircleControl(context);
                    } else if (clickItem.equals("SHOWALL")) {
                        // Show-all clears both cached filters to "", so the next popup sets all
                        // three flags true.
                        ConfigCache.putString(context, "SHOWTOP", "");
                        ConfigCache.putString(context, "SHOWGIRLORBOY", "");
                        Launcher.getInstance(context).closeWindow(
                                "Wnd_WndMobileCircleControl");
                        WindowLauncher.showMobileCircleControl(context);

                    }
                }
            });

            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout
                        .addView(menuInterface);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Static popup for the more menu. A nested Object[] holding a label and a child array forms a
     * submenu, so the novel and classic game entries open lists of their own; their parent keys
     * have no branch in the listener.
     */
    public static void showMoreMenu(final Context context) {
        Object[] ItemDatas = {new Object[]{
                context.getString(R.string.video) + ":MenuVideo",
                context.getString(R.string.news) + ":MenuNews",
                new Object[]{context.getString(R.string.novel) + ":MenuNovel",
                        new Object[]{
                                context.getString(R.string.novel_home)
                                        + ":MenuNovelHome",
                                context.getString(R.string.novel_history)
                                        + ":MenuNovelHistory",
                        },},
                context.getString(R.string.girl_qq) + ":MenuGirl",
                context.getString(R.string.online_game) + ":OnlineGame",
                new Object[]{
                        context.getString(R.string.classic_game)
                                + ":ClassicGame",
                        new Object[]{
                                context.getString(R.string.wnd_saolei)
                                        + ":saolei",

                                context.getString(R.string.wnd_tetris)
                                        + ":tetris",
                                context.getString(R.string.header)
                                        + ":2048",},},
        },};

        try {
            MenuPanel menuInterface = new MenuPanel(context,
                    (Object[]) ItemDatas[0]);
            menuInterface.setTag("MenuPanel_1");
            menuInterface.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent eventOp) {
                    String clickItem = eventOp.getPara().toString();

                    // Video opens PageHostWindow for the stored user name. News, novels, beauty
                    // and online games open pages through AppIntents.openBrowser with the "nobar"
                    // option, and the novel and online game addresses come from
                    // MobileCircleApi.buildPortalUrl with 1, 2 or 3.
                    if (clickItem.equals("MenuVideo")) {
                        // 视频
                        MobclickAgent.onEvent(context, "Entertainment_Video");
                        Launcher.getInstance(context).openWindow(
                                new PageHostWindow(context,Setting.loadUserInfo(context).UserName,((Launcher)context).createWindowLayoutParams()),
                                "MobileCricleVideoList",
                                context.getString(R.string.recreation_center), "");


                    } else if (clickItem.equals("MenuNews")) {
                        // 新闻
                        MobclickAgent.onEvent(context, "Entertainment_News");
                        AppIntents.openBrowser(context,
                                "http://m.021.com/?mid=PARTNER_ID", "nobar");

                    } else if (clickItem.equals("MenuNovelHome")) {
                        // 小说
                        AppIntents.openBrowser(context,
                                MobileCircleApi.buildPortalUrl(context, 1), "nobar");
                        MobclickAgent.onEvent(context, "Entertainment_Novel");

                    } else if (clickItem.equals("MenuNovelHistory")) {
                        // 历史
                        AppIntents.openBrowser(context,
                                MobileCircleApi.buildPortalUrl(context, 2), "nobar");
                        MobclickAgent.onEvent(context, "Entertainment_Novel");

                    } else if (clickItem.equals("MenuGirl")) {
                        // 美女
                        MobclickAgent.onEvent(context, "Entertainment_Beauty");
                        AppIntents.openBrowser(context,
                                "http://mm.eastday.com/?qid=PARTNER_ID", "nobar");

                    } else if (clickItem.equals("OnlineGame")) {
                        // 在线游戏
                        MobclickAgent.onEvent(context, "Online_Game");
                        AppIntents.openBrowser(context,
                                MobileCircleApi.buildPortalUrl(context, 3), "nobar");

                    } else if (clickItem.equals("saolei")) {
                        // Each built-in game gets a fresh GameInfo with its own gameType, 0, 1 or
                        // 2, before its launcher method is called.
                        GameInfo gameInfo = new GameInfo();
                        gameInfo.gameType = 0;
                        GameLauncher.openMineClearance(context, gameInfo);

                    } else if (clickItem.equals("tetris")) {
                        GameInfo gameInfo = new GameInfo();
                        gameInfo.gameType = 1;
                        GameLauncher.openTetris(context, gameInfo);

                    } else if (clickItem.equals("2048")) {
                        GameInfo gameInfo = new GameInfo();
                        gameInfo.gameType = 2;
                        GameLauncher.open2048(context, gameInfo);

                    }
                }
            });

            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout
                        .addView(menuInterface);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Removes the article from every page that is an article list (pages 0, 1 and, with five
     * pages, 4; pages 2 and 3 are web pages).
     */
    public void updateArticle(ArticleEntity articleEntity) {
        for (SubWindow page : pageControls) {
            if (page instanceof ArticleListView2) {
                ((ArticleListView2) page).removeArticle(articleEntity);
            }
        }
    }

    /**
     * Anchors popups just inside the clicked view's bottom-left corner: a view at screen (100, 40)
     * that is 60 tall, with Setting.size4 of 8, gives popupX 108 and popupY 92.
     */
    private void recordViewPosition(View battomView) {
        int[] points = new int[2];
        battomView.getLocationOnScreen(points);
        Setting.popupX = points[0] + Setting.size4;
        Setting.popupY = points[1] + battomView.getHeight() - Setting.size4;
    }

    /**
     * Public entry that forwards its arguments unchanged to applyStyle.
     */
    public static void styleView(View view, int fontSize, int width, int height, int[] padding, int[] margins) {
        applyStyle(view, fontSize, width, height, padding, margins);
    }
    /**
     * A zero fontSize, width or height leaves that value untouched. padding and margins take four
     * entries each, in left, top, right, bottom order; an empty array leaves them untouched. The
     * view must already carry MarginLayoutParams, and a non-zero fontSize needs a TextView.
     */
    public static void applyStyle(View view, int fontSize, int width, int height, int[] padding, int[] margins) {
        // Text size goes through Setting.scaleMedium, while widths, heights, margins and padding
        // go through Setting.scaleSmall.
        if (fontSize != 0) {
            ((TextView) view).setTextSize(Setting.scaleMedium(fontSize));
        }

        // The params object is changed in place and set again below, so the view requests a new
        // layout with the scaled values.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (width != 0) {
            lp.width = Setting.scaleSmall(width);
        }
        if (height != 0) {
            lp.height = Setting.scaleSmall(height);
        }
        // Margin or padding arrays of any length other than four, such as {0, 0}, are ignored as
        // well.
        if (margins.length == 4) {
            lp.setMargins(Setting.scaleSmall(margins[0]), Setting.scaleSmall(margins[1]), Setting.scaleSmall(margins[2]), Setting.scaleSmall(margins[3]));
        }

        view.setLayoutParams(lp);
        // Padding is applied straight to the view after the params, since it is not part of the
        // layout params.
        if (padding.length == 4) {
            view.setPadding(Setting.scaleSmall(padding[0]), Setting.scaleSmall(padding[1]),
                    Setting.scaleSmall(padding[2]), Setting.scaleSmall(padding[3]));
        }

    }

}
