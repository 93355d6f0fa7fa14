/*
 * Shows the VIP center panel: it inflates the vip_center layout, binds its views, and fills three
 * membership cards plus a time line from the current user held by Setting. The constructor has to
 * run its steps in order: inflate, then bind, then look up each card's parts, add the user header,
 * register on EventBus, size the window and draw. refreshVipInfo draws the cards, and message
 * calls it again when the "RERESHUSERINFO_SUCCESS" string event arrives. onRemoved undoes both
 * registrations.
 */
package com.bramenex;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.CommenInfo;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.AppUtils;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.FontedTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Assumes it is built on the UI thread, since the constructor creates and inflates views.
 */
public class VIPCenterWindow extends SuperWindow{

    /**
     * Context used for every string and color lookup in refreshVipInfo.
     */
    private Context appContext;

    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    @BindView(R.id.tv_time)
    FontedTextView tvTime;

    @BindView(R.id.tv_launcher_vip_tips)
    FontedTextView tvLauncherVipTips;
    @BindView(R.id.item_dl_vip)
    View item_dl_vip;

    @BindView(R.id.item_launcher_gold)
    View item_launcher_gold;
    @BindView(R.id.item_launcher_vip_diamond)
    View item_launcher_vip_diamond;

    @BindView(R.id.tv_dl_vip_tips)
    FontedTextView tvDlVipTips;
    /**
     * These card parts are not bound by ButterKnife; they stay null until the constructor finds
     * them inside their card.
     */
    FontedTextView dlVipTitle;
    FontedTextView dlVipDes;
    FontedTextView dlVipStatus;
    View dlVipBackground;
    ImageView dlVipImage;

    FontedTextView goldVipTitle;
    FontedTextView goldVipDes;
    FontedTextView goldVipStatus;
    View goldVipBackground;
    ImageView goldVipImage;

    FontedTextView diamondVipTitle;
    FontedTextView diamondVipDes;
    FontedTextView diamondVipStatus;
    View diamondVipBackground;
    ImageView diamondVipImage;

    /**
     * Root of the inflated layout; it is resized to the window on every layout change.
     */
    private View maskView;
    /**
     * Set to null after it is unregistered, so a second onRemoved skips it.
     */
    private CommenInfo commenInfo;

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lp) {
        setLayoutParams(lp);
        // windowSettings is an inherited field; it gets the bounds of the new params before the
        // content is resized.
        windowSettings = com.sollanix.mobiletool.Setting.getBounds(lp);

        // The content starts at 0,0 and takes the full width and height of the window.
        maskView.setLayoutParams(com.sollanix.mobiletool.Setting.makeLayoutParams(0, 0, lp.width, lp.height));
    }

    private void refreshVipInfo() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String pointDate = sdf.format(d);
        // Both dates use the same "yyyy/MM/dd" pattern, so dateDiff compares the registration time
        // with today's date in a matching format.
        String Date = AppIntents.dateDiff(com.sollanix.mobiletool.Setting.getCurrentUser().RegisterTime, pointDate, "yyyy/MM/dd");

        // MemberType 3 or below shows the day text, and 4 shows the gold text; above 4 the diamond
        // text shows only if isGoldenMember is true, otherwise tvTime keeps whatever it last
        // showed.
        if (com.sollanix.mobiletool.Setting.getCurrentUser().MemberType <= 3) {
            tvTime.setText(appContext.getString(R.string.vipcenter_nopay, Date));
        } else if (com.sollanix.mobiletool.Setting.getCurrentUser().MemberType == 4) {
            tvTime.setText(appContext.getString(R.string.has_upgrade_gold));
        } else if (com.sollanix.mobiletool.Setting.getCurrentUser().isGoldenMember()) {
            tvTime.setText(appContext.getString(R.string.has_upgrade_diamond));
        }

        // Eight values, one pair per corner, all size6.
        float[] normalRadii = new float[]{com.sollanix.mobiletool.Setting.size6, com.sollanix.mobiletool.Setting.size6, com.sollanix.mobiletool.Setting.size6, com.sollanix.mobiletool.Setting.size6,
                com.sollanix.mobiletool.Setting.size6, com.sollanix.mobiletool.Setting.size6, com.sollanix.mobiletool.Setting.size6, com.sollanix.mobiletool.Setting.size6};
        // The first two corner pairs are 0 and the last two are size6, so the card backgrounds are
        // rounded only on one side.
        float[] backRadii = new float[]{0, 0, 0, 0,
                com.sollanix.mobiletool.Setting.size6, com.sollanix.mobiletool.Setting.size6, com.sollanix.mobiletool.Setting.size6, com.sollanix.mobiletool.Setting.size6};

        // One variable is reused for all three cards, and each card's if/else sets it before it is
        // used.
        int verticalColor;
        // Diamond card: golden members see a grey "active" state, everyone else a red "activate
        // now" state on purple.
        if (com.sollanix.mobiletool.Setting.getCurrentUser().isGoldenMember()) {
            diamondVipStatus.setText(R.string.already_active);
            diamondVipStatus.setTextColor(0xFF999999);
            verticalColor = 0xFFEBEBEB;
        } else {
            diamondVipStatus.setTextColor(appContext.getResources().getColor(R.color.my_red));
            diamondVipStatus.setText(R.string.active_now);
            verticalColor = 0xFF8017DE;
        }
        // Three equal colors make the gradient a flat fill.
        int[] verticalColors = new int[]{verticalColor, verticalColor, verticalColor};
        item_launcher_vip_diamond.setBackgroundDrawable(ThemeManager.createStrokedDrawable(verticalColor, com.sollanix.mobiletool.Setting.size2, normalRadii));
        diamondVipBackground.setBackgroundDrawable(ThemeManager.createGradientBackground(verticalColors, backRadii));
        diamondVipTitle.setTextColor(0xFF8017DE);
        diamondVipTitle.setText(R.string.diamonds_direct2);
        diamondVipDes.setText(Html.fromHtml(appContext.getResources().getString(R.string.Diamond_des)));

        // Gold card: any MemberType above 3 is greyed, and the text tells a golden member apart
        // ("upgraded") from a plain type-4 member ("active").
        if (com.sollanix.mobiletool.Setting.getCurrentUser().MemberType > 3) {
            if (com.sollanix.mobiletool.Setting.getCurrentUser().isGoldenMember()) {
                goldVipStatus.setText(R.string.Already_upgrade);
            } else {
                goldVipStatus.setText(R.string.already_active);
            }
            goldVipStatus.setTextColor(0xFF999999);
            verticalColor = 0xFFEBEBEB;
        } else {
            goldVipStatus.setTextColor(appContext.getResources().getColor(R.color.my_red));
            goldVipStatus.setText(R.string.active_now);
            verticalColor = 0xFFF7C517;
        }
        verticalColors = new int[]{verticalColor, verticalColor, verticalColor};
        item_launcher_gold.setBackgroundDrawable(ThemeManager.createStrokedDrawable(verticalColor, com.sollanix.mobiletool.Setting.size2, normalRadii));
        goldVipBackground.setBackgroundDrawable(ThemeManager.createGradientBackground(verticalColors, backRadii));
        goldVipTitle.setTextColor(0xFFF7C517);
        goldVipTitle.setText(R.string.golden_direct2);
        goldVipDes.setText(Html.fromHtml(appContext.getResources().getString(R.string.gold_des)));

        // This card depends on AppUtils.isUpgrade, not on the user's MemberType.
        if (AppUtils.isUpgrade(appContext)) {
            dlVipStatus.setText(R.string.Already_opened);
            dlVipStatus.setTextColor(0xFF999999);
            verticalColor = 0xFFEBEBEB;
        } else {
            dlVipStatus.setTextColor(appContext.getResources().getColor(R.color.my_red));
            dlVipStatus.setText(R.string.open);
            verticalColor = 0xFFE73250;
        }
        verticalColors = new int[]{verticalColor, verticalColor, verticalColor};
        item_dl_vip.setBackgroundDrawable(ThemeManager.createStrokedDrawable(verticalColor, com.sollanix.mobiletool.Setting.size2, normalRadii));
        dlVipBackground.setBackgroundDrawable(ThemeManager.createGradientBackground(verticalColors, backRadii));
        dlVipTitle.setTextColor(0xFFE73250);
        dlVipTitle.setText(R.string.dl_direct2);
        // Unlike the other two descriptions, this one is set as plain text rather than through
        // Html.fromHtml.
        dlVipDes.setText(R.string.dl_des);

        dlVipImage.setImageResource(R.drawable.wk_vip);
        goldVipImage.setImageResource(R.drawable.gold_vip_big);
        diamondVipImage.setImageResource(R.drawable.diamonds_vip_big);
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // The isRegistered check lets onRemoved run when the window was never registered or was
        // already unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (commenInfo != null) {
            commenInfo.unregisterEventBus();
            commenInfo = null;
        }
    }

    /**
     * Runs on the main thread because refreshVipInfo touches views; any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String command) {
        if ("RERESHUSERINFO_SUCCESS".equals(command)) {
            refreshVipInfo();
        }
    }

    public VIPCenterWindow(Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);
        appContext = context;
        setLayoutParams(lp);
        // The layout is inflated without a parent and then added by hand.
        maskView = View.inflate(context, R.layout.vip_center, null);
        addView(maskView);
        // Binding has to come before the card lookups below, because item_dl_vip and the other
        // cards are null until then.
        ButterKnife.bind(this, maskView);
        // The three cards share one item layout; their parts are looked up inside each card.
        dlVipTitle = (FontedTextView) item_dl_vip.findViewById(R.id.tv_vip_title);
        dlVipDes = (FontedTextView) item_dl_vip.findViewById(R.id.tv_vip_des);
        dlVipStatus = (FontedTextView) item_dl_vip.findViewById(R.id.tv_vip_status);
        dlVipBackground = item_dl_vip.findViewById(R.id.vip_background);
        dlVipImage = (ImageView) item_dl_vip.findViewById(R.id.iv_vip);
        goldVipTitle = (FontedTextView) item_launcher_gold.findViewById(R.id.tv_vip_title);
        goldVipDes = (FontedTextView) item_launcher_gold.findViewById(R.id.tv_vip_des);
        goldVipStatus = (FontedTextView) item_launcher_gold.findViewById(R.id.tv_vip_status);
        goldVipBackground = item_launcher_gold.findViewById(R.id.vip_background);
        goldVipImage = (ImageView) item_launcher_gold.findViewById(R.id.iv_vip);
        diamondVipTitle = (FontedTextView) item_launcher_vip_diamond.findViewById(R.id.tv_vip_title);
        diamondVipDes = (FontedTextView) item_launcher_vip_diamond.findViewById(R.id.tv_vip_des);
        diamondVipStatus = (FontedTextView) item_launcher_vip_diamond.findViewById(R.id.tv_vip_status);
        diamondVipBackground = item_launcher_vip_diamond.findViewById(R.id.vip_background);
        diamondVipImage = (ImageView) item_launcher_vip_diamond.findViewById(R.id.iv_vip);
        // The user header (avatar, coins, badge) sits above the cards.
        commenInfo = new CommenInfo(context);
        // Index 0 puts the header above the cards.
        ll_content.addView(commenInfo.getView(), 0);
        // Registered before the first draw, so a refresh event that arrives later redraws the
        // cards.
        EventBus.getDefault().register(this);
        // maskView must already exist here, since onLayoutParamsChanged resizes it.
        onLayoutParamsChanged(lp);
        refreshVipInfo();
    }

}
