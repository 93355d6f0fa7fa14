/*
 * Routes a chosen classic game (minesweeper, Tetris or 2048) to its window and posts finished
 * scores to the server. openGame refuses in portrait and dispatches on gameType 0, 1 or 2 to one
 * opener each. Each opener fires an analytics event, then either reuses a window already
 * registered under its fixed name or creates and registers a new one. submitScore builds a signed
 * form and reports the server's Tips text through the callback. showMineMenu opens the player's
 * own-records window, or for a logged-out user a dialog leading to login.
 */
package com.bramenex.game;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.androidquery.util.XmlDom;
import com.bramenex.LoginWindow;
import com.bramenex.R;
import com.bramenex.control.BaseWindow;
import com.bramenex.game.game2048.Game2048Window;
import com.bramenex.minesweeper.MinesweeperWindow;
import com.bramenex.game.tetris.TetrisWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.sollanix.control.CommonDialog;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GameLauncher 
{
	/**
	 * The endpoint is built from Setting.serverBaseUrl once, when the class initialises, so a
	 * later change to that base does not reach this constant.
	 */
	private static final String COMMIT_URL = Setting.serverBaseUrl+"api/DaLong/CommitMessageGame.aspx";

	/**
	 * 上传游戏成绩
	 */
	public static void submitScore(final Context context, final GameInfo info, final ResultCallback callback)
	{
		Map<String, Object> params = new HashMap<>();
		params.put("UserName", Setting.userName);
		// The opponent goes up only while a PK runs: once its result is in, the windows set pkId
		// back to "-1" and their later scores are the player's own.
		final String otherUserId = info.pkId.equals("-1") ? "-1" : info.otherUserId;
		params.put("OtherUserId", otherUserId);
		// Maps gameType to the server's game name: 0 gives MineClearance, 1 gives Tetris, 2 gives
		// the string 2048, and any other value gives an empty name that is still sent and signed.
		String gameType = info.gameType == 0 ? "MineClearance" : (info.gameType == 1 ? "Tetris": (info.gameType==2?"2048": ""));
		// The fingerprint input is the user name, opponent id, game name, score and coins joined
		// in that order with no separator. For example, user a, opponent -1, Tetris, score 30 and
		// coins 5 give a-1Tetris305, so the server must rebuild the same string from the same
		// fields.
		params.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName+otherUserId+gameType+info.score+info.coins));
		params.put("GameType",gameType);
		params.put("Score",info.score);
		params.put("Coins",info.coins);

		// 挑战描述
		params.put("describe",info.describe);

		NetworkUtils.request(context,COMMIT_URL, params, XmlDom.class, false,new NetworkUtils.NetworkCallback<XmlDom>() {
			@Override
			public void onRequestSent(String url)
			{
			}

			@Override
			public void onSuccess(XmlDom result, String url)
			{
				// A null result ends here without calling back, so in that case the caller
				// receives neither tips nor null.
				if (result != null) {
					result.text("Status");
					result.text("curModou");
					
					// The refresh event string goes out on the default EventBus only for a PK
					// score, that is, when a real opponent id was sent.
					if (!otherUserId.equals("-1"))
					{
						EventBus.getDefault().post("RERESHUSERINFO");
					}
					// On success the callback gets the server's Tips text; onFailure below passes
					// null instead.
					String tips = result.text("Tips");
					if (callback != null) {
						callback.onResult(tips);
					}
				}
			}

			@Override
			public void onFailure(NetworkUtils.NetworkFialEnum error, String errMsg, String url) {
				if (callback != null) {
					callback.onResult(null);
				}
			}

			@Override
			public void onResponse(String url) {
			}
		});
	}
	
	/**
	 * 打开经典游戏
	 */
	public static void openGame(Context context,GameInfo info)
	{
		// Games run only in landscape; in portrait a toast explains this and nothing opens.
		if (Setting.isPortrait())
		{
			ToastUtils.show(R.string.vertical_game_tips);
			return;
		}
		
		// A gameType other than 0, 1 or 2 falls through every branch and opens nothing.
		if (info.gameType == 0)
		{
			openMineClearance(context, info);
		}else if(info.gameType==2){
			//2048
			open2048(context,info);
		}
		else if (info.gameType == 1)
		{
			openTetris(context, info);
		}
	}
	
	/**
	 * 打开扫雷
	 */
	public static void openMineClearance(Context context,GameInfo info)
	{
		// The analytics event is counted before the Launcher check, so it is logged even when no
		// window can open.
		MobclickAgent.onEvent(context,"Classic_Game_mineclearance");
		
		if (Launcher.getInstance(context) == null) {
			return;
		}
		// An open window is looked up by the same name passed to openWindow below. If found, it
		// gets the new info and is brought forward instead of opening a second copy.
		BaseWindow bw = WindowLauncher.findWindowByName(context, "ClearanceWnd");
		MinesweeperWindow checkview = null;
		
		if (bw != null)
		{
			// The game view is reached as the registered window's parent window; if there is none,
			// the match counts as absent and a fresh game window opens.
			checkview = (MinesweeperWindow) bw.getParentWindow();
		}
		
		if (checkview != null) {
			checkview.setListener(info);
			bw.bringToFront();
			bw.setVisibility(View.VISIBLE);
		} 
		else
		{
			if (Launcher.getInstance(context) != null) 
			{
				MinesweeperWindow jw = new MinesweeperWindow(
						context,
						Launcher.getInstance(context).createWindowLayoutParams(),info
						);
				Launcher.getInstance(context).openWindow(
						jw,
						"ClearanceWnd",
						context.getString(R.string.wnd_saolei), "");
			}
		}
	}
	
	public static void openTetris(Context context,GameInfo info)
	{
		MobclickAgent.onEvent(context,"Classic_Game_Tetris");
		
		if (Launcher.getInstance(context) == null) {
			return;
		}
		// Same reuse pattern as minesweeper, keyed by the name GameTetris, which must match the
		// name passed to openWindow below.
		BaseWindow bw = WindowLauncher.findWindowByName(context, "GameTetris");
		TetrisWindow checkview = null;
		
		if (bw != null)
		{
			checkview = (TetrisWindow) bw.getParentWindow();
		}
		
		if (checkview != null) {
			checkview.setListener(info);
			bw.bringToFront();
			bw.setVisibility(View.VISIBLE);
		} 
		else
		{
			if (Launcher.getInstance(context) != null) 
			{
				TetrisWindow jw = new TetrisWindow(
						context,
						Launcher.getInstance(context).createWindowLayoutParams(),info
						);
				Launcher.getInstance(context).openWindow(
						jw,
						"GameTetris",
						context.getString(R.string.wnd_tetris), "");
			}
		}
	}
	
	public static void showMineMenu(Context context,int gameType)
	{
		if (Setting.isLoggedInState(context))
		{
			// The title is the own-records label, a dash and the game's window title; an unknown
			// gameType yields an empty title.
			String titleStr = gameType == 0 ? context.getString(R.string.mobilecircle_mine)
					+ "-"
					+ context.getString(R.string.wnd_saolei) : (gameType == 1 ? context
	    					.getString(R.string.mobilecircle_mine)
	    					+ "-"
	    					+ context.getString(R.string.wnd_tetris) :(gameType == 2 ? context
							.getString(R.string.mobilecircle_mine)
							+ "-"+ context.getString(R.string.header):"") );

	    	// A new records window opens under GameMineControl on every call; no lookup for an
	    	// existing one is done here.
	    	Launcher
	    			.getInstance(context)
	    			.openWindow(
	    					new MineGameWindow(
	    							context,
	    							Launcher.getInstance(context).createWindowLayoutParams(), gameType),
	    					"GameMineControl", titleStr, "");
		}
		else
		{
			// A logged-out user gets a yes/no dialog: yes opens the login window, no just cancels
			// the dialog.
			CommonDialog commonDialog = new CommonDialog(context);
			commonDialog.setDialogTitle(context.getString(R.string.Tips));
			commonDialog.setMessageText(context.getResources().getString(R.string.ex_task_need_login));
			commonDialog.setConfirmButton(context.getString(R.string.yes),
		    		new DialogInterface.OnClickListener()
		    			{
						    @Override
							public void onClick(DialogInterface dialog,
								int which)
							{
							    if (Launcher.getInstance(context) != null)
							    {
								Launcher.getInstance(context).openWindow(
									new LoginWindow(context, Launcher
										.getInstance(context)
										.createWindowLayoutParams()),
									"UserLogin",context.getString(R.string.WndUserLogin), "");
							    }
							}
		    			}
		    	);
			commonDialog.setCancelButton(context.getString(R.string.no),
		    		new DialogInterface.OnClickListener()
		    			{
						    @Override
							public void onClick(DialogInterface dialog,
								int which)
							{
								dialog.cancel();
							}
		    			}
		    	);
			commonDialog.show();
		}
	}

	public static void open2048(Context context,GameInfo info)
	{
		MobclickAgent.onEvent(context,"Classic_Game_2048");

		if (Launcher.getInstance(context) == null) {
			return;
		}
		// 2048 uses the name 2048 for both lookup and registration, and a reused window receives
		// setGameInfo rather than setListener.
		BaseWindow bw = WindowLauncher.findWindowByName(context, "2048");
		Game2048Window checkview = null;

		if (bw != null)
		{
			checkview = (Game2048Window) bw.getParentWindow();
		}

		if (checkview != null) {
			checkview.setGameInfo(info);
			bw.bringToFront();
			bw.setVisibility(View.VISIBLE);
		}
		else
		{
			if (Launcher.getInstance(context) != null)
			{
				Game2048Window jw = new Game2048Window(
						context,
						Launcher.getInstance(context).createWindowLayoutParams(),info
				);
				Launcher.getInstance(context).openWindow(
						jw,
						"2048",
						context.getString(R.string.header), "");
			}
		}
	}
}
