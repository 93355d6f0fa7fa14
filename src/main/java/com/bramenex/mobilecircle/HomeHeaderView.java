/*
 * Builds the header of the mobile circle home screen. It shows a swipeable grid of the user's
 * selected shortcut channels with page dots, a rewarded-video entry and a link to more articles.
 * The constructor inflates the views and shows channels cached in the database, then
 * refreshChannels decides whether to ask the server. A server reply goes through parseChannels,
 * which splits shortcuts into selected and unselected lists, saves them with saveChannels and
 * calls buildPager, the one method that turns userChannels into pages and indicator buttons. The
 * reward path runs from a tap, through RewardVideoLoader's verify callback, to a server award
 * request and a coin dialog.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bramenex.LoginWindow;
import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.ad.RewardMoneyDialog;
import com.bramenex.ad.RewardVideoLoader;
import com.bramenex.ad.SizeTagHandler;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.ChannelItem;
import com.bramenex.mobilecircle.entity.ChannelManage;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.ixvaria.DecorCatalog;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.data.VideoInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.BooleanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only onDestroy, getView and dismiss do work among the SubWindow callbacks; onCreate, onResume,
 * onPause and updateLayout are empty.
 */
public class HomeHeaderView implements SubWindow {
    private Context context;
    private ViewPager viewPager;
    private LinearLayout headerView;
    private RadioGroup radioGroup;
    /**
     * One indicator per page, recreated by buildPager; each button's id equals its page index, so
     * radioGroup.check(page) selects the matching dot.
     */
    private RadioButton[] radioButtons;
    private LinearLayout saleLayout;
    private RelativeLayout moreArticleLayout;
    private TextView moreArticleText;
    private ChannelPagerAdapter adapter;
    /**
     * Shared with ChannelPagerAdapter, which reads this field directly, so clearing or refilling
     * it changes what the pager reports.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    private ArrayList<ChannelItem> userChannels = new ArrayList<ChannelItem>();//用户已选择的频道
    private ArrayList<ChannelItem> otherChannels = new ArrayList<ChannelItem>();//用户未选择的频道
    /**
     * Created once in initViews; its callback is where a watched video turns into a coin claim.
     */
    private RewardVideoLoader rewardAd;
    private ArrayList<DecorCatalog.ThemeItem> items;
    private List<VideoInfo.VideoBean> videoBeans;
    /**
     * initViews must run first because buildPager needs viewPager and radioGroup; cached channels
     * are shown before any network reply, and refreshChannels may rebuild them afterwards.
     */
    public HomeHeaderView(Context context, AbsoluteLayout.LayoutParams params) {
        this.context = context;
        initViews();
        userChannels = (ArrayList<ChannelItem>) ChannelManage.getManage(Setting.getInstance().getDatabase()).getUserChannel();
        buildPager();
        refreshChannels();
    }

    @Override
    public void onDestroy() {
        if(userChannels!=null){
            userChannels.clear();
            userChannels = null;
        }
        if(otherChannels!=null){
            otherChannels.clear();
            otherChannels = null;
        }
        if(items!=null){
            items.clear();
            items=null;
        }
        if(videoBeans!=null){
            videoBeans.clear();
            videoBeans=null;
        }
        if(pageViews!=null){
            pageViews.clear();
            pageViews = null;
        }
        Setting.getInstance().releaseDatabase();
    }

    /**
     * A logged-in user, or one with no local channels, gets the list from the server; a logged-out
     * user with cached channels gets the database copy reread and the pages rebuilt. Only success
     * is handled: on failure, start or cancel the pages built by the constructor stay as they are.
     */
    private void refreshChannels(){
        if(com.sollanix.mobiletool.Setting.isLoggedInState(context) || userChannels==null || userChannels.size()==0) {
            // The user name comes from loadUserInfo even in the logged-out case with no local
            // channels.
            MobileCircleApi.getShortcutMenu(context,com.sollanix.mobiletool.Setting.loadUserInfo(context).UserName,new MobileCircleApi.ResultCallback(){
                @Override
                public void onSuccess(Object result) {
                    parseChannels(context,(XmlDom)result);
                }

                @Override
                public void onStart(String msg) {

                }

                @Override
                public void onFailure(String error) {

                }

                @Override
                public void onCancel(String msg) {

                }
            });
        }else {
            userChannels = (ArrayList<ChannelItem>) ChannelManage.getManage(Setting.getInstance().getDatabase()).getUserChannel();
            buildPager();
        }
    }

    /**
     * Inflates the header, adds the reward-video row to saleLayout, creates the reward loader and
     * applies sizes and click handlers.
     */
    private void initViews() {
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.squareheadview,null);
        viewPager = (ViewPager) headerView.findViewById(R.id.home_myGallery);
        saleLayout = (LinearLayout) headerView.findViewById(R.id.ll_scrollgroupsale);
        radioGroup = (RadioGroup) headerView.findViewById(R.id.home_galleryRaidoGroup);
        moreArticleLayout = (RelativeLayout) headerView.findViewById(R.id.rl_more_article);

        applyLineBackground(headerView.findViewById(R.id.line1));
        //视频广告
        RelativeLayout vidio_layout=(RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_news_watch_vedio_ad,null);
        // The custom size tags are handled by the SizeTagHandler passed to Html.fromHtml below,
        // while font, strong and br are handled by Html itself.
        String vidio_str1="<font color= '#000000'><strong><size>观看广告视频 </size></strong></font>";
        String vidio_str2="<font color= '#FF0000'><strong><size>最高获得100金币</size></strong></font>";
        String vidio_str3="<br>浏览广告赢更多金币";
        FontedTextView tv_vidio = ((FontedTextView)vidio_layout.findViewById(R.id.tv_topic));

        String vidio_strall=vidio_str1+vidio_str2+vidio_str3;
        tv_vidio.setText(Html.fromHtml(vidio_strall, null, new SizeTagHandler(20)));
        saleLayout.addView(vidio_layout);

        // Only onRewardVerify acts; loaded, error and close events are ignored.
        rewardAd=new RewardVideoLoader(context, new RewardVideoLoader.RewardCallback() {
            @Override
            public void onRewardVideoLoaded(TTRewardVideoAd ad, boolean hasCache) {

            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount,String rewardName) {
                // An unverified reward ends here with no message to the user.
                if(!rewardVerify){
                    return;
                }
                // When logged out, no claim is sent: a dialog offers to open the login window and
                // the callback returns without any request.
                if(!com.sollanix.mobiletool.Setting.isLoggedInState(context)){
                    CommonDialog loginDialog = new CommonDialog(context);
                    loginDialog.setDialogTitle(StringUtils.getString2(R.string.Tips));
                    loginDialog.setMessageText(StringUtils.getString2(R.string.viewVideoTips));
                    loginDialog.setIconId(R.drawable.icon_question);
                    loginDialog.setConfirmButton(StringUtils.getString2(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The login window opens only when Launcher.getInstance returns an
                            // instance.
                            if (Launcher.getInstance(context) != null) {
                                Launcher.getInstance(context).openWindow(
                                        new LoginWindow(context,
                                                Launcher.getInstance(context).
                                                        createWindowLayoutParams(), ""),
                                        "UserLogin" , context.getString(
                                                R.string.WndUserLogin), "");
                            }
                        }
                    });
                    loginDialog.setCancelButton(StringUtils.getString2(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    });
                    loginDialog.show();
                    return;
                }else{
                    // The claim carries the current user name plus the fingerprint
                    // UserInfo.getFingerPrint derives for that name.
                    String member = com.sollanix.mobiletool.Setting.getCurrentUser().getUserName();
                    Map<String, String> params = new HashMap();
                    params.put("UserName", member);
                    params.put ("FingerPrint", UserInfo.getFingerPrint(member));
                    NetworkUtils.request(context, MobileCircleApi.receiveVideoAwardUrl, params,
                            String.class,false, new NetworkUtils.NetworkCallback<String>() {
                                @Override
                                public void onRequestSent(String requestId) {

                                }
                                @Override
                                public void onResponse(String requestId) {

                                }
                                @Override
                                public void onSuccess(String response, String requestId) {
                                    // Only a JSON reply with result 1 shows the coin dialog; a
                                    // null response, another result value, malformed JSON or a
                                    // network failure ends silently. Example:
                                    // {"result":1,"Coins":30} shows "+30金币".
                                    if (response != null) {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            int result = json.optInt("result");
                                            int coins = json.optInt("Coins");
                                            json.optString("Tips");
                                            if(result == 1){
                                                String info="金币增加<font color= '#D5434E'>+"+coins+"金币</font>";
                                                RewardMoneyDialog rewardDialog=new RewardMoneyDialog(context);
                                                rewardDialog.setDialogTitle("观看视频奖励领取成功");
                                                rewardDialog.setDesc(info);
                                                rewardDialog.show();
                                                // Tells the launcher to update its circle tab after
                                                // a successful claim.
                                                Launcher.getInstance(context).updateCircleTab(1);
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                                @Override
                                public void onFailure(NetworkUtils.NetworkFialEnum failEnum, String requestId, String failInfo) {

                                }
                            });
                }
            }

            @Override
            public void onRewardVideoError(int errorCode, String errorMsg,boolean isVideo) {
            }

            @Override
            public void onAdClose() {
            }
        });

        vidio_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a fresh load of the reward video.
                rewardAd.loadRewardVideo(true, true, null);

            }
        });
        TextView modularText = (TextView)headerView.findViewById(R.id.tv_modular);
        TextView categoryText = (TextView)headerView.findViewById(R.id.my_category_text);
        moreArticleText = (TextView) headerView.findViewById(R.id.tv_more_article);

        MobileCircleWindow2.applyStyle(viewPager, 0, 0, 160, new int[]{0, 0, 0, 0}, new int[]{0, 15, 0, 0});
        MobileCircleWindow2.applyStyle(radioGroup, 0, 0, 12, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});
        MobileCircleWindow2.applyStyle(moreArticleLayout, 0, 0, 60, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});
        MobileCircleWindow2.styleView(modularText, 0, 5, 32, new int[]{0, 0, 0, 0}, new int[]{10, 0, 0, 0});
        // Text sizes and paddings go through the Setting scale helpers so they follow the device
        // scaling.
        moreArticleText.setTextSize(com.sollanix.mobiletool.Setting.scaleMedium(12));
        categoryText.setTextSize(com.sollanix.mobiletool.Setting.scaleMedium(14));
        categoryText.setPadding(com.sollanix.mobiletool.Setting.size10, 0, 0, 0);
        moreArticleText.setPadding(0, 0, com.sollanix.mobiletool.Setting.size5, 0);
        //点击查看更多文章
        moreArticleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full mobile circle control window.
                WindowLauncher.showMobileCircleControl(context);
            }
        });
    }

    /**
     * 保存频道
     */
    private void saveChannels(){
        // Stored channels are deleted before both lists are saved, then the database handle is
        // released.
        ChannelManage.getManage(Setting.getInstance().getDatabase()).deleteAllChannel();
        ChannelManage.getManage(Setting.getInstance().getDatabase()).saveUserChannel(userChannels);
        ChannelManage.getManage(Setting.getInstance().getDatabase()).saveOtherChannel(otherChannels);
        Setting.getInstance().releaseDatabase();
    }

    /**
     * Page count is size/10 + 1: 9 channels give 1 page, 10 give 2, 25 give 3. Each GridView
     * receives the whole list plus its page index i.
     */
    private void buildPager() {
        if(userChannels==null){
            return;
        }
        int num = userChannels.size()/10;
        // The list is emptied in place rather than replaced so the field the adapter reads stays
        // the same object.
        if(pageViews!=null){
            pageViews.clear();
        }else{
            pageViews = new ArrayList<View>();
        }
        for (int i = 0; i < num + 1; i++) {
            GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.channel_gridview, null);
            gridView.setAdapter(new com.bramenex.mobilecircle.adapter.ChannelPageAdapter(context, userChannels, i));
            pageViews.add(gridView);
        }
        if(pageViews!=null&&pageViews.size()>0){
            // A new adapter per rebuild makes the ViewPager drop its previous pages.
            adapter = new ChannelPagerAdapter(pageViews,context);
            viewPager.setAdapter(adapter);
            this.viewPager.requestLayout();
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    // The modulo keeps the index inside radioButtons even if the page index
                    // reaches the array length.
                    radioGroup.check(radioButtons[arg0%radioButtons.length].getId());
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

            });
            // The old dots are removed and the array is sized to the new page count.
            radioButtons = new RadioButton[pageViews.size()];
            radioGroup.removeAllViews();
            for (int i = 0; i < (pageViews.size()); i++) {
                LinearLayout advertisementView = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.gallery_icon, null);
                radioButtons[i] = (RadioButton) advertisementView.findViewById(R.id.gallery_radiobutton);

                // The id matches the page index, which the delayed check(0) and onPageSelected
                // rely on.
                radioButtons[i].setId(i);
                radioButtons[i].setBackgroundResource(R.drawable.gallery_icon_bg2);
                RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(
                        com.sollanix.mobiletool.Setting.size8,
                        com.sollanix.mobiletool.Setting.size8);
                radioButtons[i].setLayoutParams(rp);
                rp.setMargins(com.sollanix.mobiletool.Setting.scaleSmall(4), 0, com.sollanix.mobiletool.Setting.scaleSmall(4), 0);
                // Dots are display only; the page changes by swiping.
                radioButtons[i].setClickable(false);
                // A view may have only one parent, so the button is detached from its inflated
                // wrapper before radioGroup.addView, which would otherwise throw.
                advertisementView.removeView(radioButtons[i]);
                radioGroup.addView(radioButtons[i]);
            }
            // A single page hides the dots entirely.
            if (pageViews.size() > 1) {
                radioGroup.setVisibility(RadioGroup.VISIBLE);
            }else{
                radioGroup.setVisibility(RadioGroup.GONE);
            }
            // onPageSelected does not fire for the first page on setAdapter, so the first dot is
            // checked half a second later on this thread's Handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    radioGroup.check(0);
                }
            }, 500);
        }
    }

    class ChannelPagerAdapter extends PagerAdapter {
        /**
         * The arguments are not kept; getCount and instantiateItem read the outer pageViews and
         * viewPager fields.
         */
        public ChannelPagerAdapter(List<View> pageViews, Context context) {

        }
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key returned by instantiateItem is the page view itself, so identity
            // comparison matches it.
            return arg0 == arg1;
        }

        /**
         * Pages are left attached here, so instantiateItem detaches a page before adding it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Same one-parent rule: a page still attached from an earlier pass is removed from the
            // ViewPager before container.addView.
            if (pageViews.get(position).getParent() != null) {
                viewPager.removeView(pageViews.get(position));
            }
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }
    /**
     * Exposes the row that holds the reward-video entry.
     */
    public LinearLayout getSaleLayout() {
        return saleLayout;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
    @Override
    public LinearLayout getView() {
        return headerView;
    }

    @Override
    public void dismiss() {
        userChannels = (ArrayList<ChannelItem>)ChannelManage.getManage(Setting.getInstance().getDatabase()).getUserChannel();
        buildPager();
    }


    @Override
    public void updateLayout(AbsoluteLayout.LayoutParams params) {

    }

    /**
     * Picks the divider drawable from the Setting.homeTheme flag.
     */
    private void applyLineBackground(View v)
    {
        if(Setting.homeTheme)
        {
            v.setBackgroundResource(R.drawable.line_backgroud_home_theme);
        }else{
            v.setBackgroundResource(R.drawable.line_backgroud_home);
        }
    }

    /**
     * 解析频道
     * @param dom
     */
    private void parseChannels(Context context,XmlDom dom) {
        if(dom == null){
            return;
        }
        // With no Shortcut tags, both lists and the pages stay as they were.
        List<XmlDom> items = dom.tags("Shortcut");
        if(items != null && items.size()>0){
            if(userChannels!=null){
                userChannels.clear();
            }else{
                userChannels = new ArrayList<ChannelItem>();
            }
            if(otherChannels!=null){
                otherChannels.clear();
            }else{
                otherChannels = new ArrayList<ChannelItem>();
            }
            // id numbers the kept shortcuts overall, while selectedId and unSelectedId give the
            // order inside each list. Example: A selected, B not, C selected gives ids 1, 2, 3; A
            // and C get orders 1 and 2 in userChannels and B gets order 1 in otherChannels.
            int id = 1,selectedId = 1,unSelectedId = 1;
            for (XmlDom temp : items) {
                ChannelItem item = new ChannelItem();
                item.setId(id);
                String code = BooleanUtils.safeString(temp.text("Code"));
                // Members of type 5 do not get the MemberUpgrade shortcut; it is skipped before
                // id++, so the remaining ids stay consecutive.
                if(com.sollanix.mobiletool.Setting.loadUserInfo(context).MemberType == 5
                        && "MemberUpgrade".equals(code)){
                    continue;
                }
                item.setCode(code);
                item.setName(BooleanUtils.safeString(temp.text("Title")));
                item.setImage(BooleanUtils.safeString(temp.text("Image")));
                // Any Isselected value other than 1 puts the item in otherChannels.
                int isSelected = BooleanUtils.toInt(temp.text("Isselected"));
                item.setSelected(isSelected);
                if(isSelected == 1){
                    item.setOrderId(selectedId++);
                    userChannels.add(item);
                }else{
                    item.setOrderId(unSelectedId++);
                    otherChannels.add(item);
                }
                id++;
            }
            // When nothing is selected, both lists stay cleared in memory, but nothing is saved
            // and the existing pages remain.
            if(userChannels!=null && userChannels.size()>0){
                saveChannels();
                buildPager();
            }
        }
    }

}
