/*
 * Menu strip drawn above a game window, with a Game button and a Help button. Game builds a pop-up
 * menu whose choices act on the hosting game window, which is passed in as an untyped object.
 * gameType picks the target class (0 minesweeper, 1 Tetris, 2 2048) for restart, ranking, own
 * records, exit and save. Help shows the shared game help text in an alert. The caller must pass a
 * window whose class matches gameType, because the game-specific actions cast to that class.
 */
package com.bramenex.game;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.LoginWindow;
import com.bramenex.R;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SuperWindow;
import com.bramenex.game.game2048.Game2048Window;
import com.bramenex.minesweeper.MinesweeperWindow;
import com.bramenex.game.tetris.TetrisWindow;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.Setting;

public class GameMenuView extends AbsoluteLayout 
{
	private FontedTextView gameButton, helpButton;
	private Setting.LayoutBounds layoutMetrics;
	private Context context;
	private Object gameWindow;
	private int gameType;
	
	public GameMenuView(Context context, LayoutParams para, int gameType, Object gameTag)
	{
		super(context);

		this.gameType = gameType;
		this.gameWindow = gameTag;
		this.setLayoutParams(para);
		this.context=context;
		
		this.setBackgroundResource(R.drawable.menubg);

		gameButton = new FontedTextView(this.context);
		gameButton.setTextColor(Color.BLACK);
		gameButton.setText(R.string.game);
		gameButton.setGravity(Gravity.CENTER);
		gameButton.setTextSize(Setting.scaleMedium(13));
		addView(
				gameButton, new LayoutParams(
						Setting.isForeignLocale ? Setting.size85 : Setting.size80, Setting.size40, Setting.size4, 0));

		// The help button is positioned from the game button's bounds, which are read once here
		// and never recomputed in this class.
		layoutMetrics = Setting.getBounds(gameButton);

		gameButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) 
			{
				showMenu();
			}
		});

		helpButton = new FontedTextView(this.context);
		helpButton.setTextColor(Color.BLACK);
		helpButton.setGravity(Gravity.CENTER);
		helpButton.setText(R.string.MenuHelp);
		helpButton.setTextSize(Setting.scaleMedium(13));
		// The help button copies the game button's width and height and sits size4 to its right on
		// the same top line.
		addView(helpButton, new LayoutParams(layoutMetrics.width,
				layoutMetrics.height, layoutMetrics.right + Setting.size4,
				layoutMetrics.top));
		helpButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Setting.showAlertCore(GameMenuView.this.context,GameMenuView.this.context.getString(R.string.game_help),false,Setting.size170);
					}
				});
	}
	
	private void showMenu()
	{
    	// Each item is a label, a colon and a tag; the handler below tells the choices apart by
    	// tag text. The ranking label also carries (R) before the colon.
    	Object[] items = new Object[] {
				context.getString(R.string.game_new) + ":game_new",
				context.getString(R.string.game_rank) + "(R):game_rank",
				context.getString(R.string.mine_menu) + ":mine_menu",
				context.getString(R.string.game_exit) + ":game_exit",
		};

		EventPool eventPool=new EventPool();
		final MenuPanel menuPanel = new MenuPanel(context,items, gameButton);
		menuPanel.setTag("MenuPanel_1");
		menuPanel.setListener(eventPool.new NoOpListener() {
			@Override
			public void onOperate(EventPool.OperateEvent e)
			{
				Object content = e.getPara();
				// New, exit and own-records are matched with contains, but rank and save are
				// matched with equals, so those two fire only when the event parameter is exactly
				// the bare tag.
				String menuTag = content.toString();
				
				if (menuTag.contains("game_new"))
				{
					// Restart goes to whichever game class gameType names; any other value does
					// nothing.
					if (gameType == 0)
					{
						((MinesweeperWindow)gameWindow).restartGame();
					}else if (gameType == 1)
					{
						((TetrisWindow)gameWindow).restartGame();
					}
					else if (gameType==2)
					{
						((Game2048Window) gameWindow).restartGame();
					}
				} else if (menuTag.equals("game_rank"))
				{
					// The ranking title is the game's window title followed by the ranking label,
					// or empty for an unknown type.
					String titleStr = gameType == 0 ? context
							.getString(R.string.wnd_saolei)
								+ context.getString(R.string.game_rank)
								: (gameType == 1 ? context
								.getString(R.string.wnd_tetris)
								+ context.getString(R.string.game_rank)
								: (gameType == 2 ? context
								.getString(R.string.header)
								+ context.getString(R.string.game_rank) : ""));

					// A new ranking window for this gameType opens under the name GameRankControl.
					Launcher.getInstance(context).openWindow(
					new GameRankWindow(context, Launcher.getInstance(context)
							.createWindowLayoutParams(), gameType),"GameRankControl", titleStr, "");
				} else if (menuTag.contains("game_exit"))
				{
					((SuperWindow)gameWindow).reportTag();
				}else if (menuTag.contains("mine_menu"))
				{
					GameLauncher.showMineMenu(context, gameType);
				}
				else if (menuTag.equals("game_save"))
				{
					// Saving requires login: a logged-out user gets the login dialog and the
					// handler returns before any upload.
					if (!Setting.isLoggedInState(context)) {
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
					return;
				}

						// When logged in, the current result goes up through each game's own
						// upload method with true as the argument.
						if(gameType==0){
							((MinesweeperWindow)gameWindow).submitRecord(true);
						}else if(gameType==1){
							((TetrisWindow)gameWindow).uploadScore(true);
						}else if(gameType==2){
							((Game2048Window) gameWindow).uploadScore(true);
						}
			}
		}});

		// The panel is attached to the launcher's desktop layout; with no launcher, or if adding
		// throws, the menu silently does not appear.
		try
		{
			if (Launcher.getInstance(context) != null)
			{
				Launcher.getInstance(context).desktopLayout.addView(menuPanel);
			}
		} catch (Exception e)
		{
		}
	}
}
