/*
 * Shows the result of opening a red bag: the sender, message and claim totals, plus a list of who
 * claimed how much. The constructor shows a loading dialog, finds the views, sends the open
 * request and binds listeners. The result of that request drives showRedBag. Pull-to-refresh
 * repeats the request. The tip text opens the income detail window or the login prompt, and a
 * claim row opens that user's home page when the viewer is logged in. drawInfos is shared between
 * showRedBag, the inner adapter and the row click handler.
 */
package com.bramenex;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.HostWindow;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.RedBagDetail;
import com.bramenex.mobilecircle.entity.RedBagEntity;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.ixvaria.CjkLengthFilter;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

public class RedBagDetailWindow extends SuperWindow {
    private View rootView;
    private String redBagId;
    private ImageView headImage;
    private TextView fromText;
    private TextView messageText;
    private TextView emptyText;
    private TextView coinText;
    private RelativeLayout getCoinLayout;
    private TextView tipText;
    private TextView contentText;
    private ListView detailList;
    private RedBagDetailAdapter detailAdapter;
    private PullToRefreshScrollView pullRefresh;
    /**
     * Replaced on every showRedBag call; the adapter and the row click both index it by position.
     */
    private ArrayList<RedBagDetail> drawInfos;
    private LoadingDialog loadingDialog;

    /**
     * findViews must run before loadDetail and bindListeners, which use pullRefresh and the other
     * views; rootView is attached last.
     */
    public RedBagDetailWindow(Context context, AbsoluteLayout.LayoutParams layoutParams, String redBagId) {
        super(context);
        this.context = context;
        this.redBagId = redBagId;
        setLayoutParams(layoutParams);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.show(context,true);
        findViews();
        loadDetail();
        bindListeners();
        addView(rootView);
    }

    private void loadDetail() {
        // Uses the stored UserName, or the ID when UserName is empty.
        String uname = TextUtils.isEmpty(Setting.loadUserInfo(context).UserName)
                ? Setting.loadUserInfo(context).ID
                : Setting.loadUserInfo(context).UserName;
        // With no user identifier or no red bag id, no request is sent.
        if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(redBagId)) {

            MobileCircleApi.openRedBag(context, uname, redBagId, new MobileCircleApi.ResultCallback() {

                @Override
                public void onCancel(String msg) {
                    // The dialog is dismissed and set to null, then t() is called on the pull
                    // view.
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                        loadingDialog =null;
                    }
                    pullRefresh.t();

                }

                @Override
                public void onStart(String msg) {
                }

                @Override
                public void onFailure(String msg) {
                }

                @Override
                public void onSuccess(Object object) {
                    // The result is cast to RedBagEntity; showRedBag returns early on null.
                    RedBagEntity redbag = (RedBagEntity) object;
                    showRedBag(redbag);
                }
            });
        }
    }

    private void bindListeners() {
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadDetail();
            }
        });

        tipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-in users go to the income detail window; everyone else gets the login
                // prompt.
                if (Setting.isUserNameSet()) {
                   WindowLauncher.showIncomeDetailWindow(context, 0);
                } else {
                    MobileToolUtils.showLogin(context);
                }
            }
        });

        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RedBagDetail redBag = drawInfos.get(position);
                if (Setting.isUserNameSet()) {
                    // The viewer's own entry and entries without a user name do nothing; context
                    // is cast to Launcher to build the window layout.
                    if (!Setting.loadUserInfo(RedBagDetailWindow.this.context).UserName
                            .equals(redBag.getUserName()) && !TextUtils.isEmpty(redBag.getUserName())) {
                        Launcher launcher = Launcher.getInstance(context);
                        HostWindow viewControl = new HostWindow(context, redBag.getUserName(),
                                ((Launcher) context).createWindowLayoutParams());
                        launcher.openWindow(viewControl, "FriendViewControl",
                                context.getString(R.string.personal_homepage), "");
                    }

                } else {
                    MobileToolUtils.showLogin(context);
                }
            }
        });
    }

    private void findViews() {
        rootView = inflate(context, R.layout.qq_red_detail, null);
        pullRefresh = (PullToRefreshScrollView) rootView.findViewById(R.id.ps_content);
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        fromText = (TextView) rootView.findViewById(R.id.tv_red_from);
        messageText = (TextView) rootView.findViewById(R.id.tv_message);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        coinText = (TextView) rootView.findViewById(R.id.tv_coin);
        getCoinLayout = (RelativeLayout) rootView.findViewById(R.id.rl_get_coin);
        tipText = (TextView) rootView.findViewById(R.id.tv_tip);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        detailList = (ListView) rootView.findViewById(R.id.lv_detail);
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        setLayoutParams(params);
        windowSettings = Setting.getBounds(params);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, params.width, params.height));
    }

    protected void showRedBag(RedBagEntity redBag) {
        if (redBag == null) {
            return;
        }
        drawInfos = redBag.getDrawInfo();
        // Statuses 1, 2 and 4 hide the tip and coin area and show a message; 0 and 3 show the coin
        // amount, and 3 also shows the already-claimed message; any other value leaves visibility
        // unchanged.
        int status = redBag.getSuccess();
        switch (status) {
            case 1:
                tipText.setVisibility(View.GONE);
                getCoinLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(context.getString(R.string.red_bag_get_latter));
                break;
            case 2:
                tipText.setVisibility(View.GONE);
                getCoinLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(context.getString(R.string.red_bag_get_fail));
                break;
            case 4:
                tipText.setVisibility(View.GONE);
                getCoinLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(context.getString(R.string.red_bag_cannot_get));
                break;
            case 0:
            case 3:
                if (status==0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(context.getString(R.string.red_bag_had_get));
                }
                tipText.setVisibility(View.VISIBLE);
                getCoinLayout.setVisibility(View.VISIBLE);
                coinText.setText(redBag.getMyGetCoin());
                break;
            default:
                break;
        }

        GlideUtil.loadCircleImage(context, redBag.getSendHeadUrl(), R.drawable.icon, headImage);
        messageText.setText(redBag.getMessage());
        fromText.setText(String.format(context.getString(R.string.red_bag_from), redBag.getSendNickName()));
        // Claimed counts are total minus surplus: 10 bags with 4 left give 6 of 10, and 100 beans
        // with 30 left give 70 of 100.
        contentText.setText(String.format(context.getString(R.string.red_bag_detail), redBag.getTotalBagNum()
                        - redBag.getSurplusBagNum(), redBag.getTotalBagNum(), redBag.getTotalBean() - redBag.getSurplusBean(),
                redBag.getTotalBean()));
        // The adapter is created once and set again on each call so the list rebinds to the new
        // drawInfos.
        if (detailAdapter == null) {
            detailAdapter = new RedBagDetailAdapter();
        }
        detailList.setAdapter(detailAdapter);

    }

    /**
     * Reads the outer drawInfos directly; it is only attached in showRedBag, after drawInfos has
     * been assigned.
     */
    private class RedBagDetailAdapter extends SafeAdapter {

        @Override
        public int getCount() {
            return drawInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return drawInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RedBagItemHolder holder;
            View contentView;
            // A new row is inflated with its holder in the tag; a recycled row reuses that holder.
            if (convertView == null) {
                contentView = RelativeLayout.inflate(context, R.layout.qq_red_detail_item, null);
                holder = new RedBagItemHolder();
                holder.headIcon = (ImageView) contentView.findViewById(R.id.iv_icon_red);
                holder.nameText = (TextView) contentView.findViewById(R.id.tv_name_red);
                holder.dataText = (TextView) contentView.findViewById(R.id.tv_data_red);
                holder.coinText = (TextView) contentView.findViewById(R.id.tv_get_coin_red);
                contentView.setTag(holder);
            } else {
                contentView = convertView;
                holder = (RedBagItemHolder) contentView.getTag();
            }

            // Limits the shown name through CjkLengthFilter with a limit of 20, set on each bind.
            holder.nameText.setFilters(new InputFilter[]{new CjkLengthFilter(20)});
            // Binding happens only for a non-null entry.
            if (drawInfos != null && drawInfos.get(position) != null) {
                RedBagDetail qun = drawInfos.get(position);
                // The avatar is loaded only when a head URL is present.
                if (qun.getHeadUrl() != null) {
                    GlideUtil.loadCircleImage(context, qun.getHeadUrl(), R.drawable.icon, holder.headIcon);
                }
                // The nickname is preferred, with the user name as the fallback when it is empty.
                String name = !TextUtils.isEmpty(qun.getUserNickName())?qun.getUserNickName():qun.getUserName();
                holder.nameText.setText(name);
                holder.dataText.setText(qun.getDrawTime());
                // The claimed amount is followed by the unit string.
                holder.coinText.setText(qun.getGetCoinNum() + context.getString(R.string.magicbean));
            }
            return contentView;
        }

    }

    static class RedBagItemHolder {
        ImageView headIcon;
        TextView nameText;
        TextView dataText;
        TextView coinText;
    }

}
