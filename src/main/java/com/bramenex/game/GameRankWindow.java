/*
 * Ranking window for one game type. It lists paged scores from the server and, for a logged-in
 * user, shows a header with nickname, best ranking, best score, play count and avatar. The
 * constructor builds the header first, since its bottom edge decides where the list starts, and
 * then the list, whose setup calls loadRank(true). loadRank shows the cached first page at once,
 * then requests pages of ten. Each reply goes through showTopInfo, which refreshes the header and
 * appends parsed rows to scores, and then showRankData hands scores to the adapter. pageIndex
 * counts the pages loaded and is reset to 0 for a full reload.
 */
package com.bramenex.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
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
import com.bramenex.mobilecircle.tool.NoUnderlineSpan;
import com.ixvaria.ConfigCache;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameRankWindow extends SuperWindow
{
	private PullToRefreshListView listView;
	
	private FontedTextView emptyView;

	private GameListAdapter adapter;

	private static final String RANK_URL=Setting.defaultServerUrl+"tools/game/RinkGame.aspx";

    private static final String GAME_DETAILS_URL=Setting.defaultServerUrl+"tools/game/GameDetails.aspx";

    /**
     * Rows shown so far. The list is created before any parse because showTopInfo appends to it,
     * and it is cleared when page 0 or the initial load replies.
     */
    private List<GameInfo> scores;

	/**
	 * Index of the next page to request; 0 is the first page, and it advances after each
	 * successful reply.
	 */
	private int pageIndex=0;
	
	private Context context;
	
	private int gameType;

	private View headerView;

	/** 顶部历史记录按钮*/
	private TextView historyView;

	/** 顶部内容信息*/
	TextView contentText;

	Setting.LayoutBounds layoutMetrics;

	ImageView iconView;
	
	public GameRankWindow(Context context, AbsoluteLayout.LayoutParams layoutParams,int gameType)
	{
		super(context);
		this.context=context;
		this.gameType=gameType;
		setCancelable(true);
		setLayoutParams(layoutParams);
		setBackgroundColor(0xFFF4F5F6);

		// Only logged-in users get the header; otherwise layoutMetrics is a freshly constructed
		// LayoutBounds, and the list offset comes from that instead.
		if (Setting.isLoggedInState(context))
		{
			headerView = View.inflate(context, R.layout.layout_gamerank_top, null);

			contentText = headerView.findViewById(R.id.tv_content);

			historyView = headerView.findViewById(R.id.tv_histroy);
			iconView = headerView.findViewById(R.id.iv_icon);

			// The header spans the window width, is size85 plus size5 tall, and sits at the
			// top-left.
			addView(headerView, new AbsoluteLayout.LayoutParams(layoutParams.width, Setting.size85 + Setting.size5, 0, 0));

			layoutMetrics = Setting.getBounds(headerView);
			
			historyView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The history button opens the player's own records for this game type through
					// GameLauncher.
					GameLauncher.showMineMenu(context, gameType);
				}
			});
		}
		else
		{
			layoutMetrics = new Setting.LayoutBounds();
		}

		updateHistoryIcon();

		emptyView =new FontedTextView(context);
		emptyView.setGravity(Gravity.CENTER);
		
		initListView();
        // The list fills the space the header leaves: its top is the header bottom plus size10,
        // and its height is the window height minus that amount. For example, height 800, header
        // bottom 90 and size10 of 10 put the list at y 100 with height 700.
        addView(listView,new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height-layoutMetrics.bottom-Setting.size10, 0, layoutMetrics.bottom+Setting.size10));

		listView.a(emptyView);

	}

	private void initListView()
	{
		listView = (PullToRefreshListView)LayoutInflater.from(context).inflate(R.layout.layout_refreshlist,null);
		listView.a(new com.sollanix.pulltorefresh.library.PullToRefreshBase.f()
		{
			@Override
			public void a(PullToRefreshBase refreshView)
			{
				// This callback restarts from page 0; the next one keeps pageIndex and so fetches
				// the following page.
				pageIndex=0;
				loadRank(false);
			}

			@Override
			public void b(PullToRefreshBase refreshView)
			{
				loadRank(false);
			}
		});

		listView.j().setDivider(context.getResources().getDrawable(R.drawable.bg_line_normal));
		listView.j().setDividerHeight(2);
		// The adapter is attached before the first load, so rows from cache or network have
		// somewhere to go.
		adapter = new GameListAdapter(context,gameType);
		listView.a(adapter);
		// Passing true makes the first load show cached rows before the network reply arrives.
		loadRank(true);
	}

	/**
	 * 刷新历史记录的标签
	 */
	private void updateHistoryIcon() {
		if (historyView != null) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.bg_histroy);
			drawable.setBounds(0, 0, Setting.size25, Setting.size25);
			historyView.setCompoundDrawables(drawable, null, null, null);
		}
	}
	
	public void showRankData()
	{
		emptyView.setText(R.string.game_rank_empty);
		// In this class scores is only ever assigned a new ArrayList, so the cast holds.
		adapter.setData((ArrayList<GameInfo>) scores,true);

		updateHistoryIcon();
	}

	/**
	 * 解析数据
	 */
	private List<GameInfo> parseScores(XmlDom xmlDom) {
		List<GameInfo> mScoreList = new ArrayList<>();

		List<XmlDom> scoreInfos = xmlDom.tags("ScoreInfo");
		if (scoreInfos != null) {
			for (XmlDom item : scoreInfos) {
				GameInfo scoreInfo = new GameInfo();
				scoreInfo.id = item.text("id");
				// otherUserId takes the entry id only when one is present; an empty id leaves
				// whatever GameInfo sets by default.
				if (!TextUtils.isEmpty(scoreInfo.id)) {
					scoreInfo.otherUserId = scoreInfo.id;
				}
				scoreInfo.rank = item.text("Ranking");
				scoreInfo.userName = item.text("UserName");
				scoreInfo.nickName = item.text("NickName");
				scoreInfo.userHead = item.text("UserHead");
				scoreInfo.addTime = item.text("OtherTime");
				scoreInfo.score = item.text("Score");

				scoreInfo.coins = item.text("Coins");
				String otherUserNameList = item.text("OtherUserNameList");
				String otherNickNameList = item.text("OtherNickNameList");

				// 挑战描述
				scoreInfo.describe = item.text("Describe");

				scoreInfo.multiple = item.text("Multiple");
				// Each row is stamped with this window's gameType, not with a value from the XML.
				scoreInfo.gameType = gameType;
				mScoreList.add(scoreInfo);
			}
		}
		return mScoreList;
	}
	
	/**
	 * 加载排行榜
	 * @param immediate 为true时先显示缓存数据
	 */
	public void loadRank(final boolean immediate)
	{
		if (immediate)
		{
			// The cache key has the game type on both sides, so type 1 gives 1GameRankCache1 and
			// each game keeps its own cached first page.
			String json = ConfigCache.getString(context, gameType + "GameRankCache" + gameType);
			if (!TextUtils.isEmpty(json))
			{
				// A cache that fails to parse is logged and skipped; the network request below
				// still runs.
				try
				{
					if (scores == null)
					{
						scores = new ArrayList<>();
					}
					XmlDom root = new XmlDom(json);
					showTopInfo(root);
					showRankData();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Every request carries the current pageIndex and a page size of 10, signed with a
		// fingerprint of the user name alone.
		Map<String, Object> params=new HashMap<>();
		params.put("UserName", Setting.userName);
		String gameTypeName = gameType == 0 ? "MineClearance" : (gameType == 1 ? "Tetris": (gameType==2?"2048": ""));
		params.put("GameType",gameTypeName);
		params.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName));
		params.put("PageSize",10);
		params.put("PageIndex",pageIndex);
		NetworkUtils.request(context,RANK_URL, params, XmlDom.class, false,new NetworkUtils.NetworkCallback<XmlDom>()
		{
			@Override
			public void onRequestSent(String url)
			{

			}

			@Override
			public void onSuccess(XmlDom result, String url)
			{
				if (result != null)
				{
					// Only page 0 replies are cached, which matches what the immediate path reads
					// back.
					if (pageIndex == 0) {
						ConfigCache.putString(context, gameType + "GameRankCache" + gameType, result.toString());
					}

					if (scores == null)
					{
						scores = new ArrayList<>();
					}
					// A reply for page 0, or for the initial load, replaces the list; on the
					// initial load this drops the rows shown from cache before the fresh ones are
					// appended. Replies for later pages append.
					if ((pageIndex==0 || immediate) && scores!=null && scores.size()>0)
					{
						scores.clear();
					}
					
					showTopInfo(result);
					
					showRankData();
					// pageIndex advances only on success, so a failed page is requested again next
					// time.
					pageIndex++;
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum error, String errMsg, String url)
			{
				// A failed initial load resets pageIndex to 0; other failures leave it unchanged.
				if (immediate)
				{
					pageIndex=0;
				}
			}

			@Override
			public void onResponse(String url)
			{
				listView.t();
			}
		});
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams para)
	{
		setLayoutParams(para);
		// windowSettings is refreshed from the new params before the children are laid out again.
		windowSettings = Setting.getBounds(para);

		//更新顶部控件
		if (headerView != null) {
			headerView.setLayoutParams(new AbsoluteLayout.LayoutParams(para.width, Setting.size85 + Setting.size5, 0, 0));
			// The header bounds are read again so the list below can follow the new width.
			layoutMetrics = Setting.getBounds(headerView);
		}
		else
		{
			layoutMetrics = new Setting.LayoutBounds();
		}
		//更新ListView控件
		listView.setLayoutParams(Setting.makeLayoutParams(0,layoutMetrics.bottom+Setting.size10,para.width,para.height-layoutMetrics.bottom-Setting.size10));
	}

	/**
	 * 显示顶部的信息与次数，并追加排行数据
	 */
	private void showTopInfo(XmlDom xmlDom) {
		if (contentText != null) {
			String bestRanking = xmlDom.text("BestRanking"); //最佳排名
			String bestScore = xmlDom.text("BestScore");	 //最佳成绩
			String count = xmlDom.text("Count"); //次数
			// The header text is the nickname, a newline, then the formatted line with best
			// ranking, best score and count.
			String orimalStr = Setting.nickName + "\n" + String.format(context.getString(R.string.game_top_content), bestRanking, bestScore, String.valueOf(count));
			SpannableString spannableString = new SpannableString(orimalStr);

			// 设置副标题的颜色
			if (orimalStr.length() >= Setting.nickName.length() && Setting.nickName.length() >= 0) {
				// Both spans cover only the text after the nickname, so the nickname keeps the
				// view's default colour and size while the rest becomes grey and size16.
				spannableString.setSpan(new NoUnderlineSpan(0xFF999999), Setting.nickName.length(), orimalStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			// 设置副标题的字体大小
			if (orimalStr.length() >= Setting.nickName.length() && Setting.nickName.length() >= 0) {
				spannableString.setSpan(new AbsoluteSizeSpan(Setting.size16), Setting.nickName.length(), orimalStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}

			contentText.setText(spannableString);

			UserInfo userInfo = Setting.loadUserInfo(context);

			// The avatar comes from locally stored user info, not from the ranking reply.
			GlideUtil.loadCircleImage(context, userInfo.HeadIMG, R.drawable.icon, iconView);
		}

		XmlDom scoreList = xmlDom.tag("ScoreList");
		// Parsed rows are appended, never replaced, so callers must create scores beforehand and
		// clear it first when they want a fresh list.
		scores.addAll(parseScores(scoreList));
	}
	
	@Override
	public void onRemoved()
	{
		super.onRemoved();
		// The onRankUpdated hook runs after the base class's removal work.
		onRankUpdated();
	}
	
	public void onRankUpdated()
	{

	}
}
