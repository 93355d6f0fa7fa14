/*
 * Builds a ranking screen with three boards (stars, circle, theme). Each board pairs a list, the
 * user's own rank text, a head image, a "more" link and a promote link. The constructor inflates
 * the layout, wires the views and adapters, starts a non-cached load and binds the listeners.
 * loadRank asks MobileCircleApi for the data; its callbacks move loadState and, on success, store
 * rankData and post message 0 to dataHandler, which fills the adapters and refreshes the rank
 * texts and head images. The item click handlers read rankData at click time, so they follow
 * whichever load last succeeded.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.RankListAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.RankListEntity;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.sollanix.control.CommonDialog;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshScrollView;

/**
 * Implements SubWindow so the launcher can host it; onCreate, onPause, onDestroy and updateLayout
 * do nothing, and only onResume and dismiss trigger reloads.
 */
public class RankViewControl implements SubWindow {
    private Context context;
    private View rootView;
    private PullToRefreshScrollView refreshScrollView;

    private ImageView headMobileStars;
    private TextView mobileStarsRank;
    private TextView mobileStarsPromoteRank;
    private ListView mobileStarsList;
    private RankListAdapter mobileStarsAdapter;

    private ImageView headMobileCircle;
    private TextView mobileCircleRank;
    private TextView mobileCirclePromoteRank;
    private ListView mobileCircleList;
    private RankListAdapter mobileCircleAdapter;

    private ImageView headThemeMaster;
    private TextView themeMasterRank;
    private TextView themeMasterPromoteRank;
    private ListView themeMasterList;
    private RankListAdapter themeMasterAdapter;

    private TextView moreThemeMaster;
    private TextView moreMobileCircle;
    private TextView moreMobileStars;

    /**
     * Reassigned from Setting at the start of every loadRank; loadHeadImages reads HeadIMG from it
     * when a user name is set.
     */
    private UserInfo userInfo;
    /**
     * Result of the latest successful getRankList call, replaced on each success; stays null until
     * then, which dataHandler and showRanks treat as no data yet.
     */
    private RankListEntity rankData;

    /**
     * Only updated when loadUserInfo returns non-null, so a null result sends the previous name
     * again, or null if no name was ever loaded.
     */
    private String userName;
    /**
     * onFailure puts this back to 0, so onResume retries after a failed load as well as before
     * the first one.
     */
    public int loadState = 0;// 0 : 未加载 1:加载中... 2:加载成功
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructed this control; posting message 0 from onSuccess moves all view updates onto that
     * thread. Messages with any other what are ignored.
     */
    public Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Each board is updated only when its list is present, so a board missing from the
                // response keeps the rows it already showed.
                if (rankData != null) {
                    if (rankData.getStartList() != null) {
                        mobileStarsAdapter.setUsers(rankData.getStartList());
                    }
                    if (rankData.getCircleList() != null) {
                        mobileCircleAdapter.setUsers(rankData.getCircleList());
                    }
                    if (rankData.getThemeList() != null) {
                        themeMasterAdapter.setUsers(rankData.getThemeList());
                    }
                }
                // These run even when rankData is null; a logged-in user then sees the my_rank
                // placeholder instead of a number.
                showRanks();
                loadHeadImages();
            }
        }
    };

    public RankViewControl(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_rank,
                null);
        findViews();
        // The first load skips the cache; the click handlers bound next check rankData, so a tap
        // before data arrives does nothing.
        loadRank(false);
        bindListeners();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
        // Reloads, from cache, only in state 0 (never loaded or last load failed); states 1 and 2
        // skip it, so resuming during a load does not start a second request.
        if (loadState == 0) {
            loadRank(true);
        }
    }

    private void bindListeners() {
        // Pull-to-refresh always fetches without the cache; the onCancel callback in loadRank is
        // the only place that touches refreshScrollView afterwards.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadRank(false);
            }
        });

        mobileCircleList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Each guard is checked before the next dereference, so a null list, row
                        // or name makes the tap do nothing.
                        if (rankData != null
                                && rankData.getCircleList() != null
                                && rankData.getCircleList().get(position) != null
                                && rankData.getCircleList().get(position)
                                .getName() != null) {
                            String userString = rankData.getCircleList().get(
                                    position).getName();

                            // Tapping your own entry does nothing; any other name opens that
                            // user's HostWindow under the tag FriendViewControl. The cast requires
                            // context to be a Launcher.
                            if (Setting.loadUserInfo(context).UserName.equals(userString)) {
                                return;
                            } else {
                                Launcher.getInstance(context).openWindow(
                                        new HostWindow(context, userString,
                                                ((Launcher) context)
                                                        .createWindowLayoutParams()),
                                        "FriendViewControl",
                                        context.getString(R.string.personal_homepage),
                                        "");
                            }

                        }
                    }
                });
        mobileStarsList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Only this board catches exceptions, so any failure in the lookup or the
                        // window opening is logged here.
                        try {
                            // Same lookup and own-name check as the circle board, but against
                            // getStartList.
                            if (rankData != null
                                    && rankData.getStartList() != null
                                    && rankData.getStartList().get(position) != null
                                    && rankData.getStartList().get(position)
                                    .getName() != null) {
                                String userString = rankData.getStartList()
                                        .get(position).getName();
                                if (Setting.loadUserInfo(context).UserName
                                        .equals(userString)) {
                                    return;
                                } else {
                                    Launcher.getInstance(context)
                                            .openWindow(
                                                    new HostWindow(context,
                                                            userString,
                                                            ((Launcher) context)
                                                                    .createWindowLayoutParams()),
                                                    "FriendViewControl",
                                                    context.getString(R.string.personal_homepage),
                                                    "");
                                }


                            }
                        } catch (Exception e) {
                            Log.e("RankViewControl", "Failed to open star entry", e);
                        }
                    }
                });
        themeMasterList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Same lookup as the other boards against getThemeList, with no exception
                        // handling around it.
                        if (rankData != null
                                && rankData.getThemeList() != null
                                && rankData.getThemeList().get(position) != null
                                && rankData.getThemeList().get(position)
                                .getName() != null) {
                            String userString = rankData.getThemeList()
                                    .get(position).getName();
                            if (Setting.loadUserInfo(context).UserName
                                    .equals(userString)) {
                                return;
                            } else {
                                Launcher.getInstance(context)
                                        .openWindow(
                                                new HostWindow(context,
                                                        userString,
                                                        ((Launcher) context)
                                                                .createWindowLayoutParams()),
                                                "FriendViewControl",
                                                context.getString(R.string.personal_homepage),
                                                "");
                            }


                        }
                    }
                });

        // The three "more" links differ only in the code passed to RankWindow: 3 here for theme, 2
        // for circle and 1 for stars, the same codes the adapters get in findViews.
        moreThemeMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipped when Launcher.getInstance returns null; otherwise context must also be
                // castable to Launcher to build the layout params.
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context)
                            .openWindow(
                                    new RankWindow(
                                            context,
                                            ((Launcher) context)
                                                    .createWindowLayoutParams(),
                                            3),
                                    "RankSecondViewControl",
                                    context.getString(R.string.more_rank), "");
                }
            }
        });
        moreMobileCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Launcher.getInstance(context) != null) {
                    RankWindow window_RankSecond = new RankWindow(
                            context,
                            ((Launcher) context).createWindowLayoutParams(), 2);
                    Launcher.getInstance(context).openWindow(
                            window_RankSecond, "RankSecondViewControl",
                            context.getString(R.string.more_rank), "");
                }
            }
        });
        moreMobileStars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Launcher.getInstance(context) != null) {
                    RankWindow window_RankSecond = new RankWindow(
                            context,
                            ((Launcher) context).createWindowLayoutParams(), 1);
                    Launcher.getInstance(context).openWindow(
                            window_RankSecond, "RankSecondViewControl",
                            context.getString(R.string.more_rank), "");
                }
            }
        });
        // Each promote link shows a confirm dialog for a logged-in user, and the flag chooses what
        // "yes" does: 0 here opens the recharge centre, 1 publishes, 2 makes a theme. A logged-out
        // user gets the login screen without a dialog.
        mobileStarsPromoteRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Setting.isUserNameSet()) {
                    String string = context
                            .getString(R.string.to_recharge);
                    showConfirmDialog(string, 0);

                } else {
                    MobileToolUtils.showLogin(context);
                }

            }
        });
        mobileCirclePromoteRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Setting.isUserNameSet()) {
                    String string = context.getString(R.string.to_publishView);
                    showConfirmDialog(string, 1);
                } else {
                    MobileToolUtils.showLogin(context);
                }

            }
        });
        themeMasterPromoteRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Setting.isUserNameSet()) {
                    String string = context.getString(R.string.to_maketheme);
                    showConfirmDialog(string, 2);

                } else {
                    MobileToolUtils.showLogin(context);
                }

            }
        });
    }

    /**
     * Must run before bindListeners and before any dataHandler message, since both use the fields
     * and adapters assigned here.
     */
    private void findViews() {
        refreshScrollView = (PullToRefreshScrollView) rootView
                .findViewById(R.id.sv_content);

        headMobileStars = (ImageView) rootView
                .findViewById(R.id.iv_head_mobilestars);
        mobileStarsRank = (TextView) rootView
                .findViewById(R.id.tv_mobilestars_rank);
        mobileStarsPromoteRank = (TextView) rootView
                .findViewById(R.id.tv_mobilestars_promote_rank);
        mobileStarsList = (ListView) rootView.findViewById(R.id.lv_mobilestars);

        headMobileCircle = (ImageView) rootView
                .findViewById(R.id.iv_head_mobilecircle);
        mobileCircleRank = (TextView) rootView
                .findViewById(R.id.tv_mobilecircle_rank);
        mobileCirclePromoteRank = (TextView) rootView
                .findViewById(R.id.tv_mobilecircle_promote_rank);
        mobileCircleList = (ListView) rootView
                .findViewById(R.id.lv_mobilecircle);

        headThemeMaster = (ImageView) rootView
                .findViewById(R.id.iv_head_thememaster);
        themeMasterRank = (TextView) rootView
                .findViewById(R.id.tv_thememaster_rank);
        themeMasterPromoteRank = (TextView) rootView
                .findViewById(R.id.tv_thememaster_promote_rank);
        themeMasterList = (ListView) rootView.findViewById(R.id.lv_thememaster);

        moreThemeMaster = (TextView) rootView
                .findViewById(R.id.tv_more_thememaster);
        moreMobileCircle = (TextView) rootView
                .findViewById(R.id.tv_more_mobilecircle);
        moreMobileStars = (TextView) rootView
                .findViewById(R.id.tv_more_mobilestars);

        // The second argument is the board code (1 stars, 2 circle, 3 theme), matching the codes
        // the "more" links pass to RankWindow.
        mobileStarsAdapter = new RankListAdapter(context, 1, 0);// 明星榜
        mobileCircleAdapter = new RankListAdapter(context, 2, 0);// 圈子榜
        themeMasterAdapter = new RankListAdapter(context, 3, 0);// 皮肤榜

        mobileStarsList.setAdapter(mobileStarsAdapter);
        mobileCircleList.setAdapter(mobileCircleAdapter);
        themeMasterList.setAdapter(themeMasterAdapter);

        // All nine labels get the same size from Setting.scaleMedium(12), so changing one board's
        // text size means changing it here.
        mobileStarsRank.setTextSize(Setting.scaleMedium(12));
        mobileCircleRank.setTextSize(Setting.scaleMedium(12));
        themeMasterRank.setTextSize(Setting.scaleMedium(12));
        themeMasterPromoteRank.setTextSize(Setting.scaleMedium(12));
        mobileStarsPromoteRank.setTextSize(Setting.scaleMedium(12));
        mobileCirclePromoteRank.setTextSize(Setting.scaleMedium(12));
        moreThemeMaster.setTextSize(Setting.scaleMedium(12));
        moreMobileCircle.setTextSize(Setting.scaleMedium(12));
        moreMobileStars.setTextSize(Setting.scaleMedium(12));
    }

    /**
     * Reached only through dialog flag 0; it checks the login state again when the user confirms,
     * and only opens the recharge centre when context is non-null.
     */
    private void openUserCenter() {
        if (Setting.isUserNameSet()) {
            if (context != null) {
                MobileToolUtils.openRechargeCenter(context);
            }
        } else {
            MobileToolUtils.showLogin(context);
        }
    }

    /**
     * One head URL is loaded as a circle into all three boards' avatars, with R.drawable.icon as
     * the placeholder; nothing happens when logged out or when HeadIMG is null.
     */
    private void loadHeadImages() {
        if (Setting.isUserNameSet()) {
            String headUrl = userInfo.HeadIMG;
            if (headUrl != null) {
                GlideUtil
                        .loadCircleImage(context, headUrl, R.drawable.icon,
                                headMobileStars);
                GlideUtil
                        .loadCircleImage(context, headUrl, R.drawable.icon,
                                headMobileCircle);
                GlideUtil
                        .loadCircleImage(context, headUrl, R.drawable.icon,
                                headThemeMaster);
            }

        }
    }

    /**
     * Picks one of three texts per board: unlogin when logged out, my_rank when logged in without
     * data, else the number from rankData. For example, a star rank of 7 becomes "7" through the
     * string concatenation.
     */
    private void showRanks() {
        if (!Setting.isUserNameSet()) {
            mobileStarsRank.setText(context.getString(R.string.unlogin));
            mobileCircleRank.setText(context.getString(R.string.unlogin));
            themeMasterRank.setText(context.getString(R.string.unlogin));
        } else {
            if (rankData == null) {
                mobileStarsRank.setText(context.getString(R.string.my_rank));
                mobileCircleRank.setText(context.getString(R.string.my_rank));
                themeMasterRank.setText(context.getString(R.string.my_rank));
            } else {
                mobileStarsRank.setText(rankData.getStartRank() + "");
                mobileCircleRank.setText(rankData.getCircleRank() + "");
                themeMasterRank.setText(rankData.getThemeRank() + "");
            }
        }

    }

    /**
     * Reached through dialog flag 2; unlike openPublish it casts context to Launcher directly
     * instead of going through Launcher.getInstance.
     */
    private void openMakeTheme() {
        if (Setting.isUserNameSet()) {
            ((Launcher) context).openWindow(new DiyWallpaperWindow(context,
                    ((Launcher) context).createWindowLayoutParams()), "MakeTheme",
                    context.getString(R.string.theme_make), "");

        } else {
            MobileToolUtils.showLogin(context);
        }
    }

    /**
     * Reached through dialog flag 1; the window is opened only when the user is logged in and a
     * Launcher instance exists.
     */
    private void openPublish() {
        if (Setting.isUserNameSet()) {
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).openWindow(
                        new PublishWindow(
                                context,
                                ((Launcher) context).createWindowLayoutParams(),
                                false), "PublishViewControl",
                        context.getString(R.string.publish_dynamic), "");

            }
        } else {
            MobileToolUtils.showLogin(context);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void dismiss() {
        // Reloads without the cache only after a successful load; in states 0 and 1 nothing
        // happens, so a failed load waits for the next onResume.
        if (2 == loadState) {
            loadRank(false);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void updateLayout(AbsoluteLayout.LayoutParams layoutParams) {
    }

    // 加载排行榜数据
    private void loadRank(boolean isCache) {
        // User info is reread on every load so that a login or logout since the last call changes
        // the name sent to the API.
        userInfo = Setting.loadUserInfo(context);
        if (userInfo != null) {
            userName = userInfo.UserName;
        }
        // onStart sets loadState to 1, onSuccess to 2 and onFailure back to 0; onCancel leaves
        // loadState unchanged and only calls refreshScrollView.t().
        MobileCircleApi.getRankList(context, userName, isCache,
                new MobileCircleApi.ResultCallback() {
                    @Override
                    public void onStart(String message) {
                        loadState = 1;
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The result must be a RankListEntity for this cast; views are not touched
                        // here but updated through dataHandler.
                        loadState = 2;
                        rankData = (RankListEntity) result;
                        Message msg = new Message();
                        msg.what = 0;
                        dataHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        loadState = 0;
                    }

                    @Override
                    public void onCancel(String message) {
                        refreshScrollView.t();
                    }
                });
    }

    /**
     * The flag is captured by the confirm listener; any value other than 0, 1 or 2 makes "yes"
     * close the dialog without action, and "no" cancels it.
     */
    private void showConfirmDialog(String tips, int flag) {
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setDialogTitle(context.getString(R.string.Tips));
        commonDialog.setMessageText(tips);
        commonDialog.setConfirmButton(context.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (flag) {
                            case 0:
                                openUserCenter();
                                break;
                            case 1:
                                openPublish();
                                break;
                            case 2:
                                openMakeTheme();
                                break;
                        }

                    }
                });
        commonDialog.setCancelButton(context.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        commonDialog.show();
    }
}
