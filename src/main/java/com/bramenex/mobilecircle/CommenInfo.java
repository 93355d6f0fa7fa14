/*
 * Builds a small user-info panel from the commeninfo layout, showing the avatar, nickname, coin
 * tips text, a member-type badge and an upgrade marker, all filled from Setting's stored user
 * info. The constructor registers the object on the default EventBus, fills the views once, then
 * requests fresh coin info. A "RERESHUSERINFO_SUCCESS" string event repaints everything on the
 * main thread. Callers attach getView() to their own hierarchy and must call unregisterEventBus()
 * when the panel is discarded, since until then the bus keeps a reference to this object.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppUtils;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.Setting;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommenInfo {
    private Context context;
    private View rootView;
    private ImageView iv_icon;
    private FontedTextView tv_name;
    private FontedTextView tv_coin;
    private ImageView iv_members_type;
    private ImageView iv_wk;
    private FontedTextView tv_recharge;
    public CommenInfo(final Context context){
        this.context = context;
        // Registration happens here, so every instance must be paired with a later
        // unregisterEventBus(). The @Subscribe method below is what lets the bus accept this
        // object.
        EventBus.getDefault().register(this);
        // Inflated with no parent, so the root layout params from the XML are not applied until
        // the caller adds the view to a parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.commeninfo,null);
        iv_icon = (ImageView) rootView.findViewById(R.id.iv_icon);
        tv_name = (FontedTextView) rootView.findViewById(R.id.tv_name);
        tv_coin = (FontedTextView) rootView.findViewById(R.id.tv_coin);
        iv_members_type = (ImageView) rootView.findViewById(R.id.iv_members_type);
        iv_wk = (ImageView) rootView.findViewById(R.id.iv_wk);
        tv_recharge = (FontedTextView) rootView.findViewById(R.id.tv_recharge);
        tv_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored user name, a tap opens login instead of the recharge window.
                if (!Setting.isUserNameSet()){
                    MobileToolUtils.showLogin(context);
                }else {

                    WindowLauncher.showRechargeWindow(context);
                }
            }
        });
        // Type 4 shows the gold badge, 5 shows the diamonds badge, and any other value hides the
        // badge; message() repeats the same mapping.
        if (Setting.loadUserInfo(context).MemberType==4){
            iv_members_type.setVisibility(View.VISIBLE);
            iv_members_type.setImageResource(R.drawable.gold_vip_small);
        }else  if (Setting.loadUserInfo(context).MemberType==5){
            iv_members_type.setVisibility(View.VISIBLE);
            iv_members_type.setImageResource(R.drawable.diamonds_vip_small);
        }else {
            iv_members_type.setVisibility(View.GONE);
        }
        if(AppUtils.isUpgrade(context)){
            iv_wk.setVisibility(View.VISIBLE);
        }else{
            iv_wk.setVisibility(View.GONE);
        }
        GlideUtil.loadFitImage(context,Setting.loadUserInfo(context).HeadIMG,R.drawable.ic_setting_user, iv_icon);
        tv_name.setText(Setting.loadUserInfo(context).NickName);
        // Coin text comes from getCurrentUser() rather than loadUserInfo(context) and is parsed as
        // HTML, so markup in MoBiTips is rendered rather than shown as text.
        tv_coin.setText(Html.fromHtml(Setting.getCurrentUser().MoBiTips));
        // refresh the coin text once the latest info has been fetched
        MobileCircleApi.getMobiInfo(context, new ResultCallback() {
            @Override
            public void onResult(Object o) {
                tv_coin.setText(Html.fromHtml(Setting.getCurrentUser().MoBiTips));
            }
        });
    }

    /**
     * The isRegistered check makes repeated calls harmless.
     */
    public void unregisterEventBus(){
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public void hideRecharge(){
        tv_recharge.setVisibility(View.GONE);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String message) {
        if ("RERESHUSERINFO_SUCCESS".equals(message)) {
            if (Setting.loadUserInfo(context).MemberType==4){
                iv_members_type.setVisibility(View.VISIBLE);
                iv_members_type.setImageResource(R.drawable.gold_vip_small);
            }else  if (Setting.loadUserInfo(context).MemberType==5){
                iv_members_type.setVisibility(View.VISIBLE);
                iv_members_type.setImageResource(R.drawable.diamonds_vip_small);
            }else {
                iv_members_type.setVisibility(View.GONE);
            }
            if(AppUtils.isUpgrade(context)){
                iv_wk.setVisibility(View.VISIBLE);
            }else {
                iv_wk.setVisibility(View.GONE);
            }
            GlideUtil.loadFitImage(context,Setting.loadUserInfo(context).HeadIMG,R.drawable.ic_setting_user, iv_icon);
            tv_name.setText(Setting.loadUserInfo(context).NickName);
            tv_coin.setText(Html.fromHtml(Setting.getCurrentUser().MoBiTips));
        }
    }

    /**
     * Returns the same root view on every call; the panel is built only once, in the constructor.
     */
    public View getView(){
        return rootView;
    }
}
