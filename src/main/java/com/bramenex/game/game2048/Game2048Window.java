package com.bramenex.game.game2048;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.game.GameInfo;
import com.bramenex.game.GameLauncher;
import com.bramenex.game.GameMenuView;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.Setting;

/**
 * 2048 游戏窗口：菜单条、分数、暂停和重新开始按钮，以及 4x4 的棋盘。
 * A swipe on the board or an arrow key moves the tiles; a tile of 2048 wins, a full board with no
 * move left loses. Scores go up through GameLauncher.submitScore the same way as Tetris: a solo
 * score from 1000 up, a PK score always.
 */
public class Game2048Window extends SuperWindow {
	/** Solo scores below this are not submitted, as in Tetris. */
	private static final int MIN_UPLOAD_SCORE = 1000;

	private Game2048View board;
	private GameMenuView infoBar;
	private FontedTextView scoreView;
	private ImageView pauseButton;
	private ImageView restartButton;
	private GameInfo gameInfo;
	private LoadingDialog uploadDialog;
	private AbsoluteLayout.LayoutParams layout;
	/** false while paused or after the game has ended */
	private boolean running = true;
	/** the win dialog comes once a game */
	private boolean winShown = false;

	public Game2048Window(Context context, AbsoluteLayout.LayoutParams layout, GameInfo info) {
		super(context);
		this.gameInfo = info;
		this.layout = layout;
		// like the other games: the close button only hides it, onLoad asks before closing
		setCancelable(false);
		setTouchable(false);
		setLayoutParams(layout);

		initViews();
	}

	private void initViews() {
		setBackgroundColor(0xFFFAF8EF);

		infoBar = new GameMenuView(context, layout, 2, this);
		addView(infoBar);

		scoreView = new FontedTextView(context);
		scoreView.setTextColor(Color.BLACK);
		scoreView.setGravity(Gravity.CENTER);
		scoreView.setTextSize(Setting.scaleMedium(16));
		addView(scoreView);

		pauseButton = new ImageView(context);
		pauseButton.setImageResource(R.drawable.ico_stop);
		addView(pauseButton);

		restartButton = new ImageView(context);
		restartButton.setImageResource(R.drawable.tetris_restart);
		addView(restartButton);

		board = new Game2048View(context);
		addView(board);

		layoutViews(layout);
		showScore();

		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 暂停/继续：暂停时棋盘不接受移动
				running = !running;
				pauseButton.setImageResource(running ? R.drawable.ico_stop : R.drawable.ico_alive_no);
			}
		});

		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog dialog = new CommonDialog(context);
				dialog.setDialogTitle(context.getString(R.string.Tips));
				dialog.setMessageText(context.getString(R.string.tetris_restart_tips));
				dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface i, int which) {
						restartGame();
					}
				});
				dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.show();
			}
		});

		// 滑动：按下到抬起的位移，横向大于纵向为左右，至少 size30
		board.setOnTouchListener(new View.OnTouchListener() {
			float downX, downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						downY = event.getY();
						board.requestFocus();
						break;
					case MotionEvent.ACTION_UP:
						float dx = event.getX() - downX;
						float dy = event.getY() - downY;
						if (Math.max(Math.abs(dx), Math.abs(dy)) >= Setting.size30) {
							if (Math.abs(dx) > Math.abs(dy)) {
								move(dx > 0 ? Game2048View.RIGHT : Game2048View.LEFT);
							} else {
								move(dy > 0 ? Game2048View.DOWN : Game2048View.UP);
							}
						}
						break;
				}
				return true;
			}
		});

		board.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}
				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
						move(Game2048View.UP);
						return true;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						move(Game2048View.DOWN);
						return true;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						move(Game2048View.LEFT);
						return true;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						move(Game2048View.RIGHT);
						return true;
				}
				return false;
			}
		});
		board.requestFocus();
	}

	/**
	 * The menu bar on top; the square board in the middle under it; score, pause on the left and
	 * restart on the right, where Tetris has its buttons.
	 */
	private void layoutViews(AbsoluteLayout.LayoutParams params) {
		infoBar.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width, Setting.size40, 0, 0));

		int side = Math.min(params.width - (Setting.buttonSize + Setting.buttonMargin * 2) * 2,
				params.height - Setting.size40 - Setting.size10 * 2);
		int left = (params.width - side) / 2;
		board.setLayoutParams(new AbsoluteLayout.LayoutParams(side, side, left, Setting.size40 + Setting.size10));

		scoreView.setLayoutParams(new AbsoluteLayout.LayoutParams(left, Setting.size40, 0, Setting.size40 + Setting.size5));
		pauseButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				Setting.buttonMargin, Setting.size50 + Setting.size40));
		restartButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				params.width - Setting.buttonSize - Setting.buttonMargin, Setting.size50 + Setting.size40));
	}

	private void showScore() {
		scoreView.setText(context.getString(R.string.tetris_score) + board.score);
	}

	/**
	 * One move: tiles slide, a new tile comes, then the win (first 2048) or the loss (no move
	 * left) is checked. Nothing happens while paused or after the end.
	 */
	void move(int direction) {
		if (!running) {
			return;
		}
		if (!board.move(direction)) {
			return;
		}
		board.addRandomTile();
		board.invalidate();
		showScore();

		if (board.won && !winShown) {
			winShown = true;
			onWin();
		} else if (!board.canMove()) {
			running = false;
			onGameOver();
		}
	}

	/**
	 * A PK ends at 2048 and its result goes up with dialogs. A solo game asks whether to go on;
	 * "no" submits the score and starts again.
	 */
	protected void onWin() {
		if (isPkMode()) {
			running = false;
			uploadScore(true);
			return;
		}
		CommonDialog dialog = new CommonDialog(context);
		dialog.setDialogTitle(context.getString(R.string.Tips));
		dialog.setMessageText(context.getString(R.string.game_2048_win));
		dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface i, int which) {
				if (!board.canMove()) {
					running = false;
					onGameOver();
				}
			}
		});
		dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				uploadScore(false);
				restartGame();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * As in Tetris: a solo game submits whichever button is chosen, "yes" also starts again; a PK
	 * game submits with a result dialog.
	 */
	protected void onGameOver() {
		if (isPkMode()) {
			uploadScore(true);
			return;
		}
		CommonDialog dialog = new CommonDialog(context);
		dialog.setDialogTitle(context.getString(R.string.Tips));
		dialog.setMessageText(context.getString(R.string.game_end));
		dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface i, int which) {
				uploadScore(false);
				restartGame();
			}
		});
		dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				uploadScore(false);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Close requested (close button or back key). A PK or a score that would be submitted asks
	 * first; "yes" submits it and closes. Anything else closes at once.
	 */
	protected void confirmExit() {
		String tip;
		if (isPkMode()) {
			tip = String.format(context.getString(R.string.game_pking_close), gameInfo.name);
		} else if (board.score >= MIN_UPLOAD_SCORE) {
			tip = context.getString(R.string.tetris_close_tips);
		} else {
			reportTag();
			return;
		}

		CommonDialog dialog = new CommonDialog(context);
		dialog.setDialogTitle(context.getString(R.string.Tips));
		dialog.setMessageText(tip);
		dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface i, int which) {
				uploadScore(isPkMode());
				running = false;
				reportTag();
			}
		});
		dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * A pkId of "-1" marks a solo game.
	 */
	public boolean isPkMode() {
		return !gameInfo.pkId.equals("-1");
	}

	public void restartGame() {
		running = true;
		winShown = false;
		pauseButton.setImageResource(R.drawable.ico_stop);
		board.reset();
		showScore();
		board.requestFocus();
	}

	/**
	 * Submits the current score. A solo score below MIN_UPLOAD_SCORE is kept back. A score that
	 * goes up is zeroed at once so that it is not sent twice; a PK result ends the PK.
	 */
	public void uploadScore(final boolean showDialog) {
		gameInfo.score = "" + board.score;

		if (board.score < MIN_UPLOAD_SCORE && !isPkMode()) {
			return;
		}
		board.score = 0;
		showScore();

		if (showDialog) {
			uploadDialog = new LoadingDialog();
			uploadDialog.showWithText(context, context.getString(isPkMode() ? R.string.commit_game_tips : R.string.game_commit_tips), true);
		}

		GameLauncher.submitScore(context, gameInfo, new ResultCallback() {
			@Override
			public void onResult(Object result) {
				if (!showDialog) {
					return;
				}
				if (uploadDialog != null) {
					uploadDialog.dismiss();
					uploadDialog = null;
				}
				if (result == null) {
					showTips(context.getString(R.string.game_pk_upload_fail));
				} else if (isPkMode()) {
					showTips((String) result);
					gameInfo.pkId = "-1";
				} else {
					showTips(context.getString(R.string.game_commit_success_tips));
				}
			}
		});
	}

	private void showTips(String message) {
		CommonDialog dialog = new CommonDialog(context);
		dialog.setDialogTitle(context.getString(R.string.Tips));
		dialog.setMessageText(message);
		dialog.setIconId(R.drawable.icon_question);
		dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface i, int which) {
			}
		});
		dialog.show();
	}

	/**
	 * Another game opened by the same name: new info, new game.
	 */
	public void setGameInfo(GameInfo info) {
		gameInfo = info;
		restartGame();
	}

	/**
	 * The close button (BaseWindow.closeParent) calls this: close requested.
	 */
	@Override
	public void onLoad() {
		super.onLoad();
		confirmExit();
	}

	/**
	 * The back key (BaseWindow.refreshParent) calls this: close requested, as in Tetris.
	 */
	@Override
	public void onShown() {
		super.onShown();
		confirmExit();
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
		super.onLayoutParamsChanged(params);
		setLayoutParams(params);
		layout = params;
		layoutViews(params);
	}
}
