/*
 * Shows a panel of up to three app offers taken from a copy of Setting.I3 and scrolls a danmu
 * stream of task rewards fetched from the server. The constructor inflates and styles the layout,
 * starts the danmu request through loadDanmu and fetchAppList, then fills the three slots through
 * refreshAppItems. Each slot is bound by bindAppItem, which renders a title/size label and a coin
 * label and attaches a click that launches the installed package or opens a download dialog. The
 * change button calls refreshAppItems again to advance through the list with the shared
 * rotateIndex, and onRemoved stops the danmu and removes all child views.
 */
package com.bramenex.mobilecircle;

import com.ixvaria.theme.ThemeManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.control.SuperWindow;
import com.bramenex.download.DownloadUtils;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.api.XmlResponseParser;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.entity.WebsiteInfo;
import com.bramenex.mobilecircle.tool.ClickSpan;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.NoUnderlineSpan;
import com.bramenex.mobilecircle.view.XCDanmuView;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class InstallGetRedWindow extends SuperWindow {
    private View rootView;

    private TextView moreTipsView;

    private RelativeLayout appLayout1;
    private RelativeLayout appLayout2;
    private RelativeLayout appLayout3;

    //app1
    private ImageView appLogo1;
    private TextView appName1;
    private TextView beanNum1;
    //app2
    private ImageView appLogo2;
    private TextView appName2;
    private TextView beanNum2;
    //app3
    private ImageView appLogo3;
    private TextView appName3;
    private TextView beanNum3;

    //换一换按钮
    private TextView changeButton;

    //弹幕
    private XCDanmuView danmuView;

    /**
     * Index of the next article to show, taken modulo articles.size(); it only grows and is shared
     * by every slot, so successive refreshes walk through the list and wrap around.
     */
    private int rotateIndex = 0;

    /**
     * Filled once in the constructor from Setting.I3, so later changes to Setting.I3 are not seen
     * by this window; an empty list leaves all three slots unbound.
     */
    private List<ArticleEntity> articles = new ArrayList<ArticleEntity>();

    private Context context;

    public InstallGetRedWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_install_getred, null);
        // Copies Setting.I3 only when it is present and non-empty, so articles stays an empty list
        // rather than failing on a null source.
        if (com.bramenex.Setting.I3 != null && com.bramenex.Setting.I3.size() != 0)
            articles.addAll(com.bramenex.Setting.I3);

        setLayoutParams(layoutParams);
        // The inflated root view fills the window at offset 0,0 with the same width and height as
        // the window's own layout params.
        addView(rootView, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        danmuView = (XCDanmuView) rootView.findViewById(R.id.danmu);
        // Starts the asynchronous reward request; the danmu only begins once the server returns at
        // least one reward.
        loadDanmu();

        changeButton = (TextView) rootView.findViewById(R.id.tv_change);
        MobileCircleWindow2.styleView(changeButton, 14, 0, 0, new int[]{0, 0, 0, 0}, new int[]{10, 10, 10, 10});

        appLayout1 = (RelativeLayout) rootView.findViewById(R.id.rl_app1);
        MobileCircleWindow2.styleView(appLayout1, 0, 100, 170, new int[]{0, 0, 0, 0}, new int[]{10, 0, 10, 0});

        ImageView appImageView = (ImageView) rootView.findViewById(R.id.iv_app1);
        MobileCircleWindow2.styleView(appImageView, 0, 100, 120, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});
        ImageView appImageView2 = (ImageView) rootView.findViewById(R.id.iv_app2);
        MobileCircleWindow2.styleView(appImageView2, 0, 100, 120, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});
        ImageView appImageView3 = (ImageView) rootView.findViewById(R.id.iv_app3);
        MobileCircleWindow2.styleView(appImageView3, 0, 100, 120, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});

        appLogo1 = (ImageView) rootView.findViewById(R.id.iv_applogo1);
        MobileCircleWindow2.styleView(appLogo1, 0, 45, 45, new int[]{0, 0, 0, 0}, new int[]{0, 20, 0, 0});

        appName1 = (TextView) rootView.findViewById(R.id.tv_appname1);

        moreTipsView = (TextView) rootView.findViewById(R.id.tv_more);
        moreTipsView.setTextSize(com.sollanix.mobiletool.Setting.scaleMedium(16));
        moreTipsView.setVisibility(View.INVISIBLE);

        MobileCircleWindow2.styleView(appName1, 14, 0, 0, new int[]{10, 10, 10, 10}, new int[]{0, 0, 0, 0});
        beanNum1 = (TextView) rootView.findViewById(R.id.tv_bean_num1);
        MobileCircleWindow2.styleView(beanNum1, 12, 0, 0, new int[]{10, 10, 10, 10}, new int[]{0, 0, 0, 0});

        beanNum2 = (TextView) rootView.findViewById(R.id.tv_bean_num2);
        MobileCircleWindow2.styleView(beanNum2, 12, 0, 0, new int[]{10, 10, 10, 10}, new int[]{0, 0, 0, 0});

        beanNum3 = (TextView) rootView.findViewById(R.id.tv_bean_num3);
        MobileCircleWindow2.styleView(beanNum3, 12, 0, 0, new int[]{10, 10, 10, 10}, new int[]{0, 0, 0, 0});

        appLayout2 = (RelativeLayout) rootView.findViewById(R.id.rl_app2);
        MobileCircleWindow2.styleView(appLayout2, 0, 100, 170, new int[]{0, 0, 0, 0}, new int[]{10, 0, 10, 0});

        appLogo2 = (ImageView) rootView.findViewById(R.id.iv_applogo2);
        MobileCircleWindow2.styleView(appLogo2, 0, 45, 45, new int[]{0, 0, 0, 0}, new int[]{0, 20, 0, 0});

        appName2 = (TextView) rootView.findViewById(R.id.tv_appname2);
        MobileCircleWindow2.styleView(appName2, 14, 0, 0, new int[]{10, 10, 10, 10}, new int[]{0, 0, 0, 0});

        appLayout3 = (RelativeLayout) rootView.findViewById(R.id.rl_app3);
        MobileCircleWindow2.styleView(appLayout3, 0, 100, 170, new int[]{0, 0, 0, 0}, new int[]{10, 0, 10, 0});

        appLogo3 = (ImageView) rootView.findViewById(R.id.iv_applogo3);
        MobileCircleWindow2.styleView(appLogo3, 0, 45, 45, new int[]{0, 0, 0, 0}, new int[]{0, 20, 0, 0});

        appName3 = (TextView) rootView.findViewById(R.id.tv_appname3);
        MobileCircleWindow2.styleView(appName3, 14, 0, 0, new int[]{10, 10, 10, 10}, new int[]{0, 0, 0, 0});

        // Binds the first three articles (rotateIndex 0, 1, 2) and leaves rotateIndex at 3 when
        // all have website info.
        refreshAppItems();

        MobileCircleWindow2.styleView((TextView) rootView.findViewById(R.id.tv_method), 14, 0, 0, new int[]{10, 10, 10, 10}, new int[]{0, 0, 0, 0});
        MobileCircleWindow2.styleView((TextView) rootView.findViewById(R.id.tv_step2), 12, 0, 0, new int[]{10, 10, 10, 10}, new int[]{0, 0, 0, 0});
        MobileCircleWindow2.styleView((TextView) rootView.findViewById(R.id.tv_step1), 12, 0, 0, new int[]{10, 10, 10, 10}, new int[]{0, 0, 0, 0});
        MobileCircleWindow2.styleView((TextView) rootView.findViewById(R.id.tv_step3), 12, 0, 0, new int[]{10, 10, 10, 10}, new int[]{0, 0, 0, 0});

        //换一换
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshAppItems();
            }
        });
    }

    /**
     * Requests the reward list and hands a non-empty result to the danmu view; cancel, start and
     * failure are ignored, so on any error the danmu simply never starts.
     */
    private void loadDanmu() {

        fetchAppList(context, new MobileCircleApi.ResultCallback() {
            @Override
            public void onCancel(String rawResult) {

            }

            @Override
            public void onStart(String url) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object result) {
                // The parser's result is treated as a raw ArrayList and passed unchecked to the
                // danmu view, which is why the unchecked warning is suppressed.
                ArrayList taskRewards = (ArrayList) result;
                if (taskRewards != null && taskRewards.size() > 0) {
                    danmuView.setDanmuList(taskRewards);
                    danmuView.start();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });

    }

    /**
     * 刷新所有
     */
    private void refreshAppItems() {
        // Each slot reads the article at rotateIndex modulo the size; bindAppItem advances
        // rotateIndex on success and the else branches advance it on a null website info, so every
        // step moves one article forward. With 5 articles and rotateIndex 3, the slots get
        // articles 3, 4 and 0 (5 % 5) and rotateIndex ends at 6. When an article has no website
        // info, its slot is skipped and keeps whatever it showed before.
        if (articles != null && articles.size() != 0) {
            WebsiteInfo websiteInfo = articles.get(rotateIndex % articles.size()).getWebsiteInfo();
            if (websiteInfo != null) {
                bindAppItem(websiteInfo, appLogo1, appName1, beanNum1, appLayout1);
            } else
                rotateIndex++;
            websiteInfo = articles.get(rotateIndex % articles.size()).getWebsiteInfo();
            if (websiteInfo != null) {
                bindAppItem(websiteInfo, appLogo2, appName2, beanNum2, appLayout2);
            } else
                rotateIndex++;
            websiteInfo = articles.get(rotateIndex % articles.size()).getWebsiteInfo();
            if (websiteInfo != null) {
                bindAppItem(websiteInfo, appLogo3, appName3, beanNum3, appLayout3);
            } else
                rotateIndex++;
        }

    }

    /**
     * Stops the danmu animation before detaching the views; called from onRemoved.
     */
    public void release() {
        danmuView.stop();
        removeAllViews();
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        release();
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        windowSettings = com.sollanix.mobiletool.Setting.getBounds(layoutParams);
        rootView.setLayoutParams(com.sollanix.mobiletool.Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
    }

    /**
     * 绑定 点击事件
     */
    private void bindAppItem(final WebsiteInfo info, ImageView logo, TextView name, TextView bean, RelativeLayout layout) {
        String url = info.getImageUrl();
        // A missing image URL skips the load, so the logo keeps its previous image.
        if (!TextUtils.isEmpty(url))
            GlideUtil.loadWithError(context, url, R.color.bg_line, R.drawable.icon_picture_fail, logo);

        // The label is the title and the size on two lines, and the span offsets below split at
        // the newline. For title "Game" and size "12M" the text is "Game\n12M" (length 8): offsets
        // 0 to 5 get the larger title size and 5 to 8 the normal size.
        String checkPointText = info.getTitle() + "\n" + info.getSize();
        SpannableString spannableString = new SpannableString(checkPointText);
        // Both sizes are scaled through scaleMedium and applied as absolute pixel sizes, since
        // applySpan passes false for the dip flag.
        int normalTextSize = com.sollanix.mobiletool.Setting.scaleMedium(20);
        int titleTextSize = com.sollanix.mobiletool.Setting.scaleMedium(24);

        applySpan(spannableString, null, 0, (info.getTitle() + "\n").length(),
                Color.WHITE, titleTextSize);
        applySpan(spannableString, null, (info.getTitle() + "\n").length(),
                checkPointText.length(), Color.WHITE, normalTextSize);

        name.setText(spannableString);
        // Shows a plus sign, the coin count, then the localized coin string.
        bean.setText("+" + info.getCoins() + context.getString(R.string.gold_coin));
        rotateIndex++;

        //点击事件
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadOrInstall(info.getUrl(), info.getPkg(), info.getId());
                // The analytics event is chosen by comparing the clicked view against the three
                // slot layouts by identity, so each slot reports its own button name.
                if (v == appLayout1) {
                    MobclickAgent.onEvent(context, "Download_Application_btn1");
                } else if (v == appLayout2) {
                    MobclickAgent.onEvent(context, "Download_Application_btn2");
                } else if (v == appLayout3) {
                    MobclickAgent.onEvent(context, "Download_Application_btn3");
                }
            }
        });
    }

    /**
     * Only URLs ending in ".apk" are handled, and any other URL does nothing. Setting.pendingInstallPkg and
     * Setting.pendingInstallAppId are written before launching or downloading. If pkg is null, the app is always
     * downloaded.
     */
    private void downloadOrInstall(String url, String pkg, String id) {
        if (url.endsWith(".apk")) {
            Setting.pendingInstallPkg = pkg;
            Setting.pendingInstallAppId = id;

            if (pkg != null && SystemInfo.isPackageInstalled(context, pkg)) {
                ThemeManager.launchPackage(context, pkg);
            } else {
                DownloadUtils.showWebDownloadDialog(url, context);
            }
        }
    }

    /**
     * Used here only with a null listener, which takes the colour branch; a non-null listener
     * instead makes the range clickable with the no-underline span coloured from bg_titlebar. The
     * size span is always applied over the same range.
     */
    private void applySpan(SpannableString spannableString, View.OnClickListener onClickListener, int start, int end, int textColor, int textSize) {
        if (onClickListener != null) {
            spannableString.setSpan(new ClickSpan(onClickListener), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            NoUnderlineSpan underlineSpan = new NoUnderlineSpan(context.getResources()
                    .getColor(R.color.bg_titlebar));
            spannableString.setSpan(underlineSpan, start, end,
                    Spanned.SPAN_POINT_POINT);
        } else
            spannableString.setSpan(new ForegroundColorSpan(textColor), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // INCLUSIVE_INCLUSIVE means text inserted at either edge of the range takes the same size.
        spannableString.setSpan(new AbsoluteSizeSpan(textSize, false), start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }


    /**
     * The network hooks map to the callback as follows: onResponse goes to onCancel, onRequestSent
     * goes to onStart, and onFailure goes to onFailure.
     */
    public void fetchAppList(final Context context, final MobileCircleApi.ResultCallback callback) {
        // The endpoint is appended directly to defaultServerUrl, so that value must end with a
        // slash.
        String url = Setting.defaultServerUrl + "api/makemoney/GetAppRedPackageList.aspx";

        // The XML response is requested as an XmlDom and delivered to the hooks below.
        NetworkUtils.request(context, url, null, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>() {
            @Override
            public void onResponse(String url) {
                if (callback != null)
                    callback.onCancel(url);
            }

            @Override
            public void onRequestSent(String url) {
                if (callback != null)
                    callback.onStart(url);
            }

            @Override
            public void onSuccess(XmlDom xmlDom, String url) {
                // Any exception while reading the tips or parsing the rewards is reported through
                // callback.onFailure with its message. A null document or null callback ends the
                // call silently, and the tip view is then left unchanged.
                try {
                    if (xmlDom != null && callback != null) {
                        String moreTips = xmlDom.text("MoreTips");
                        final String moreUrl = xmlDom.text("MoreUrl");
                        // The tip link is shown only when both MoreTips and MoreUrl are non-empty;
                        // otherwise it is hidden again, so a later response can remove a tip shown
                        // earlier.
                        if (!TextUtils.isEmpty(moreTips) && !TextUtils.isEmpty(moreUrl)) {
                            moreTipsView.setVisibility(View.VISIBLE);
                            moreTipsView.setText(moreTips);
                            // The underline flag is added to the paint's existing flags.
                            moreTipsView.getPaint().setFlags(moreTipsView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            moreTipsView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppIntents.openUrl(context, moreUrl);
                                }
                            });
                        } else
                            moreTipsView.setVisibility(View.INVISIBLE);
                        // The parsed rewards go to the callback only after the tip view is
                        // updated; loadDanmu's callback passes them to the danmu view.
                        callback.onSuccess(XmlResponseParser.parseTaskRewards(context, xmlDom));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum networkFialEnum, String url, String msg) {
                if (callback != null)
                    callback.onFailure(msg);
            }
        });
    }
}
