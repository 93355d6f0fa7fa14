/*
 * Window showing the signed-in user's own game history for one game type: a header with best
 * score, play count and best rank above a pull-to-refresh list of results. On creation it shows
 * the cached first page if one exists, then requests the server. Each successful page fills the
 * header, appends parsed records to items and pushes them to a GameListAdapter with ranking off.
 * Pulling down restarts at page 0, pulling up asks for the next page, and pageIndex advances only
 * after a successful response.
 */
package com.bramenex.game;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;
import com.ixvaria.ConfigCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineGameWindow extends SuperWindow {

    private PullToRefreshListView listView;
    private GameListAdapter adapter;

    /**
     * Next page to request; reset by pull-down and raised after each successful response.
     */
    private int pageIndex = 0;
    /**
     * The list bindTopInfo appends to, held by the adapter by reference; it must exist before
     * bindTopInfo runs.
     */
    private List<GameInfo> items;
    private int gameType;
    private int failCount;
    private FontedTextView emptyTipView;
    private final TextView countView;
    private final TextView rankView;
    private Context context32;
    private static final String GAME_DETAILS_URL = Setting.defaultServerUrl + "tools/game/GameDetails.aspx";

    View topView;
    ImageView headIcon;
    private final ImageView bgIcon;
    TextView bestScoreView;
    Setting.LayoutBounds layoutInfo;

    public MineGameWindow(final Context context, final AbsoluteLayout.LayoutParams params, int gameType) {
        super(context);
        this.context32 = context;
        this.gameType = gameType;
        this.setCancelable(true);
        setLayoutParams(params);
        setBackgroundColor(0xFFF4F5F6);
        // The header views are found before initListView because it calls loadData(true), which
        // may bind cached data into them at once.
        topView = View.inflate(context, R.layout.layout_game_mine_top, null);
        bestScoreView = (TextView) topView.findViewById(R.id.tv_left);
        countView = (TextView) topView.findViewById(R.id.tv_right);
        rankView = (TextView) topView.findViewById(R.id.tv_middle);
        headIcon = (ImageView) topView.findViewById(R.id.iv_icon);
        bgIcon = (ImageView) topView.findViewById(R.id.iv_bg);
        int padding = Setting.headerHeight;
        AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(params.width,
                padding, 0, 0);
        addView(topView, params1);
        // The header's bounds place the list: e.g. height 1000, bottom 200 and spacing 10 put the
        // list at y 210 with height 790.
        layoutInfo = Setting.getBounds(topView);
        // Created before initListView because loading can call refreshView, which sets its text.
        emptyTipView = new FontedTextView(context);
        emptyTipView.setGravity(Gravity.CENTER);
        initListView();

        AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(params.width,
                params.height - layoutInfo.bottom - Setting.spacing, 0, layoutInfo.bottom + Setting.spacing);
        addView(listView, params2);
        listView.setEmptyView(emptyTipView);
        GlideUtil.loadFitImage(context, Setting.loadUserInfo(context).CoverIMG, R.drawable.sd_bg, bgIcon);
    }

    private void initListView() {
        listView = (PullToRefreshListView) LayoutInflater.from(context32).inflate(
                R.layout.layout_refreshlist, null);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down restarts from the first page. Pull-up keeps pageIndex, which the last
                // success already advanced.
                pageIndex = 0;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadData(false);
            }
        });
        listView.getRefreshableView().setDivider(context32.getResources().getDrawable(
                R.color.translucent));
        listView.getRefreshableView().setDividerHeight(0);
        adapter = new GameListAdapter(context32, gameType);
        listView.setAdapter(adapter);
        // Loads as a refresh so cached data shows before the network answers.
        loadData(true);
    }


    public void refreshView() {
        emptyTipView.setText(R.string.Game_empty_tips);
        // Ranking is off, so each row becomes a mine or PK row depending on whether it has an
        // opponent.
        adapter.setData((ArrayList<GameInfo>) items, false);
    }

    public void loadData(final boolean isRefresh) {
        if (isRefresh) {
            // The cache key holds gameType twice, e.g. "1getMineListData1" for type 1, so each
            // game keeps its own first page.
            String cacheData = ConfigCache.getString(context32, gameType + "getMineListData" + gameType);
            try {
                if (!TextUtils.isEmpty(cacheData)) {
                    // Created here because bindTopInfo appends to it.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    XmlDom xmlDom = new XmlDom(cacheData);
                    bindTopInfo(xmlDom);
                    refreshView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("UserName", Setting.userName);
        String gameType1 = "";
        // Maps the game type number to the server's name; any other number sends an empty
        // GameType.
        if (gameType == 0) {
            gameType1 = "MineClearance";
        } else if (gameType == 1) {
            gameType1 = "Tetris";
        } else if (gameType == 2) {
            gameType1 = "2048";
        }
        values.put("GameType", gameType1);
        values.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName));
        // Pages hold 10 records.
        values.put("PageSize", 10);
        values.put("PageIndex", pageIndex);
        NetworkUtils.request(context32, GAME_DETAILS_URL, values, XmlDom.class, false,
                new NetworkUtils.NetworkCallback<XmlDom>() {

                    @Override
                    public void onResponse(String response) {
                        // Ends the list's refresh state once a response arrives.
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(XmlDom res, String errorCodeMessage) {
                        if (res != null) {
                            // Only the first page is cached, since that is the one shown on the
                            // next open.
                            if (pageIndex == 0) {
                                ConfigCache.putString(context32, gameType + "getMineListData" + gameType, res.toString());
                            }
                            if (items == null) {
                                items = new ArrayList<>();
                            }
                            // Old rows are dropped before a first page or a refresh, so page 0
                            // replaces the list and later pages append to it.
                            if ((pageIndex == 0 || isRefresh)
                                    && items != null && items.size() > 0) {
                                items.clear();
                            }
                            bindTopInfo(res);
                            refreshView();
                            // Advances only here, so a failed pull-up asks for the same page
                            // again.
                            pageIndex++;
                        }
                    }


                    @Override
                    public void onFailure(NetworkUtils.NetworkFialEnum type, String errorCode,
                                          String errorMessage) {
                        if (isRefresh) {
                            failCount = 0;
                        }
                    }

                    @Override
                    public void onRequestSent(String url) {

                    }

                });
    }

    /**
     * Turns each ScoreInfo child into a GameInfo stamped with this window's gameType. When there
     * are no ScoreInfo tags the result is an empty list.
     */
    private List<GameInfo> parseItems(XmlDom root) {
        List<GameInfo> list = new ArrayList<>();
        List<XmlDom> items = root.tags("ScoreInfo");
        if (items != null) {
            for (XmlDom item : items) {
                GameInfo info = new GameInfo();
                info.id = item.text("id");
                info.userName = item.text("UserName");
                info.nickName = item.text("NickName");
                info.userHead = item.text("UserHead");
                info.addTime = item.text("AddTime");
                info.otherAddTime = item.text("OtherAddTime");
                info.score = item.text("Score");
                info.otherScore = item.text("OtherScore");
                info.describe = item.text("Describe");
                info.coins = item.text("Coins");
                info.otherUserName = item.text("OtherUserName");
                info.otherNickName = item.text("OtherNickName");
                info.otherUserHead = item.text("OtherUserHead");
                info.gameType = gameType;
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 布局参数改变后，重新排列顶部视图和列表
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        // The header is resized first and its bounds read again, so the list's offset and height
        // follow the new header.
        setLayoutParams(params);
        windowSettings = Setting.getBounds(params);
        AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(params.width,
                Setting.headerHeight, 0, 0);
        topView.setLayoutParams(params1);
        layoutInfo = Setting.getBounds(topView);
        listView.setLayoutParams(Setting.makeLayoutParams(0,
                layoutInfo.bottom + Setting.spacing,
                params.width,
                params.height - layoutInfo.bottom - Setting.spacing));
    }

    /**
     * Fills the header from BestScore, Count and BestRanking on the root, each value above its
     * caption, and reloads the avatar. It then appends the records under CurUserScoreList, so
     * callers clear items first when they want a replacement.
     */
    private void bindTopInfo(XmlDom xmlDom) {
        XmlDom dom = xmlDom.tag("CurUserScoreList");
        String BestRanking = xmlDom.text("BestRanking");
        String BestScore = xmlDom.text("BestScore");
        String Count = xmlDom.text("Count");
        bestScoreView.setText(BestScore + "\n" + context32.getString(R.string.best_scroe));
        countView.setText(Count + "\n" + context32.getString(R.string.count));
        rankView.setText(BestRanking + "\n" + context32.getString(R.string.best_rank));
        GlideUtil.loadCircleImage(context32, Setting.loadUserInfo(context32).HeadIMG, R.drawable.icon, headIcon);
        items.addAll(parseItems(dom));
    }

    public void onAfterLoad() {
    }

    /**
     * onAfterLoad runs after the base class's removal work.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        onAfterLoad();
    }
}
