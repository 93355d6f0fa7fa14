/*
 * Hosts a Tetris game inside a window. It builds an info bar, the board view and six touch
 * buttons, then starts a GameLoop task. Every 80 ms the loop posts a numbered message to a
 * Handler, which redraws the board or, once phase becomes 1, stops play and runs onGameOver. Every
 * few frames the loop also posts tick, which drops, locks and spawns pieces and raises the level
 * as the score grows. The running flag is shared by the loop, tick, the handler and the buttons,
 * and pausing, exit prompts and game over all work by clearing it. Scores go out through
 * GameLauncher.submitScore, and PK mode means pkInfo.pkId is not "-1".
 */
package com.bramenex.game.tetris;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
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
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.Setting;

public class TetrisWindow extends SuperWindow {
	/**
	 * Milliseconds since the last tick, recomputed by GameLoop on each frame as frameCounter times
	 * 80.
	 */
	public int elapsed;
	/**
	 * Frames counted since the last tick; GameLoop sets it back to 0 each time it posts tick.
	 */
	public int frameCounter;
	TetrisView board;
	/**
	 * Each of these flags is true while its button is pressed, and the handler keeps re-posting
	 * that button's move message only while its flag stays true.
	 */
	boolean downHeld;
	boolean rightHeld;
	boolean leftHeld;
	private int phase = 0; // 0=playing, 1=game over
	/**
	 * Shared stop flag. When it is false, GameLoop's inner loop stops posting, tick returns at
	 * once and handler moves are skipped. Pause, the exit prompt and game over clear it;
	 * restartGame sets it again.
	 */
	private boolean running = true;
	/**
	 * Set by onRemoved to end both GameLoop loops.
	 */
	private boolean destroyed = false;
	/**
	 * Only ever set to 0, so tick locks a piece every time the piece cannot move down.
	 */
	private int lockTicks = 0;
	private GameLoop loop = null;
	private GameInfo pkInfo;
	private GameMenuView infoBar;
	private LoadingDialog uploadDialog;
	private ImageView leftButton;
	private ImageView downButton;
	private ImageView rightButton;
	private ImageView rotateButton;
	private ImageView pauseButton;
	private ImageView restartButton;
	/**
	 * Bounds of the button placed last; each one is read straight after placement so the next
	 * button can be stacked size100 above it.
	 */
	private Setting.LayoutBounds sizes;
	/**
	 * Window size that every child is positioned from; onLayoutParamsChanged replaces it.
	 */
	private AbsoluteLayout.LayoutParams layout;

	/**
	 * layout must be stored before initViews runs, because initViews sizes and places every child
	 * from it.
	 */
	public TetrisWindow(Context context, AbsoluteLayout.LayoutParams layout, GameInfo info) {
		super(context);
		frameCounter = 0;
		elapsed = 0;
		downHeld = false;
		rightHeld = false;
		leftHeld = false;
		pkInfo = info;

		setCancelable(false);
		this.layout = layout;
		setLayoutParams(layout);

		initViews();
	}

	/**
	 * Stops play first, then chooses a prompt. PK mode formats pkInfo.name into its text, and a
	 * non-PK score above 1000 gets a warning. Anything else calls reportTag at once with no
	 * dialog; for example, a non-PK score of exactly 1000 takes that last branch.
	 */
	protected void confirmExit() {
		running = false;
		String tip = null;

		if (!pkInfo.pkId.equals("-1")) {
			tip = String.format(context.getString(R.string.game_pking_close), pkInfo.name);
		} else if (board.score > 1000) {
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
				if (isPkMode()) {
					uploadScore(true);
				} else if (board.score > 1000) {
					uploadScore(false);
				}

				running = false;
				board.reset();
				reportTag();
			}
		});
		dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No only closes the dialog. running stays false, so the game stays stopped until
				// the pause button or a restart sets it again.
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Runs from the handler after running has been cleared. Outside PK mode the player is asked
	 * whether to play on; in PK mode the score is uploaded with a loading dialog and the window
	 * stays stopped.
	 */
	protected void onGameOver() {
		if (pkInfo.pkId.equals("-1")) {
			CommonDialog dialog = new CommonDialog(context);
			dialog.setDialogTitle(context.getString(R.string.Tips));
			dialog.setMessageText(context.getString(R.string.game_end));
			dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface i, int which) {
					// uploadScore runs before the reset, so it still reads the finished game's
					// score; inside it, a non-PK score below 1000 is skipped.
					uploadScore(false);
					phase = 0;
					running = true;
					board.reset();
				}
			});
			dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining still submits the score but leaves phase at 1 and running false,
					// so the loop posts nothing more.
					uploadScore(false);
					dialog.cancel();
				}
			});
			dialog.show();
		} else {
			uploadScore(true);
		}
	}

	public boolean isPkMode() {
		return !pkInfo.pkId.equals("-1");
	}

	/**
	 * Places every child at fixed absolute offsets computed from layout and Setting sizes, then
	 * wires the buttons. The loop starts last, so board already exists when GameLoop first reads
	 * it.
	 */
	public void initViews() {
		setTouchable(false);

		AbsoluteLayout.LayoutParams menuParams = new AbsoluteLayout.LayoutParams(layout.width, Setting.size40, 0, 0);
		infoBar = new GameMenuView(context, this.layout, 1, this);
		addView(infoBar, menuParams);

		setBackgroundDrawable(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.ico_scene_bg)));
		destroyed = false;

		pauseButton = new ImageView(context);
		pauseButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				Setting.buttonMargin, Setting.size50 + Setting.size40));
		addView(pauseButton);

		restartButton = new ImageView(context);
		restartButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				layout.width - Setting.buttonSize - Setting.buttonMargin, Setting.size50 + Setting.size40));
		addView(restartButton);

		// The board starts size100 from the left edge, just below the size40-high info bar, and is
		// layout.width minus boardInset wide.
		int sideWidth = Setting.size100;
		int sideHeight = layout.height;
		AbsoluteLayout.LayoutParams boardParams = new AbsoluteLayout.LayoutParams(
				layout.width - Setting.boardInset, sideHeight, sideWidth, Setting.size40);

		board = new TetrisView(context, boardParams);
		board.setLayoutParams(boardParams);
		addView(board);

		Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");

		leftButton = new ImageView(context);
		leftButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				Setting.buttonMargin, layout.height - Setting.bottomOffset));
		addView(leftButton);
		sizes = Setting.getBounds(leftButton);

		// The down button sits size100 above the top of the left button, taken from its bounds;
		// the rotate button is stacked the same way above the right button.
		downButton = new ImageView(context);
		downButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				Setting.buttonMargin, sizes.top - Setting.size100));
		addView(downButton);

		rightButton = new ImageView(context);
		rightButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				layout.width - Setting.buttonSize - Setting.buttonMargin, layout.height - Setting.bottomOffset));
		addView(rightButton);
		sizes = Setting.getBounds(rightButton);

		rotateButton = new ImageView(context);
		rotateButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				layout.width - Setting.buttonSize - Setting.buttonMargin, sizes.top - Setting.size100));
		addView(rotateButton);
		sizes = Setting.getBounds(rotateButton);

		leftButton.setImageResource(R.drawable.control_left1);
		rightButton.setImageResource(R.drawable.control_right1);
		downButton.setImageResource(R.drawable.control_down1);
		rotateButton.setImageResource(R.drawable.control_rotate1);
		pauseButton.setImageResource(R.drawable.ico_stop);
		restartButton.setImageResource(R.drawable.tetris_restart);

		// A press sends one left move at once and sets leftHeld, and the handler repeats the move
		// every 150 ms. Release clears the flag and removes any queued left message.
		leftButton.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						leftButton.setScaleX(1.15F);
						leftButton.setScaleY(1.15F);
						if (isControllable()) {
							leftHeld = true;
							handler.sendEmptyMessage(259);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						leftHeld = false;
						handler.removeMessages(259);
						leftButton.setScaleX(1.0F);
						leftButton.setScaleY(1.0F);
						break;
				}
				return true;
			}
		});

		pauseButton.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						pauseButton.setScaleX(1.15F);
						pauseButton.setScaleY(1.15F);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						pauseButton.setScaleX(1.0F);
						pauseButton.setScaleY(1.0F);
						// Release flips running, which pauses or resumes both the loop and the
						// moves, and swaps the icon to match.
						if (isControllable()) {
							running = !running;
							if (running) {
								pauseButton.setImageResource(R.drawable.ico_stop);
							} else {
								pauseButton.setImageResource(R.drawable.ico_alive_no);
							}
						}
						break;
				}
				return true;
			}
		});

		restartButton.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						restartButton.setScaleX(1.15F);
						restartButton.setScaleY(1.15F);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						restartButton.setScaleX(1.0F);
						restartButton.setScaleY(1.0F);
						// The restart happens only after the player confirms; restartGame puts
						// phase back to 0 and sets running so the loop resumes.
						if (isControllable()) {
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
						break;
				}
				return true;
			}
		});

		rightButton.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (isControllable()) {
							rightHeld = true;
							handler.sendEmptyMessage(260);
							rightButton.setScaleX(1.15F);
							rightButton.setScaleY(1.15F);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						handler.removeMessages(260);
						rightButton.setScaleX(1.0F);
						rightButton.setScaleY(1.0F);
						rightHeld = false;
						break;
				}
				return true;
			}
		});

		downButton.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The down move repeats much faster than the side moves, because the
						// handler re-posts it every 10 ms while the button is held.
						if (isControllable()) {
							board.gameOver = true;
							downButton.setScaleX(1.15F);
							downButton.setScaleY(1.15F);
							downHeld = true;
							handler.sendEmptyMessage(258);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						handler.removeMessages(258);
						downButton.setScaleX(1.0F);
						downButton.setScaleY(1.0F);
						downHeld = false;
						break;
				}
				return true;
			}
		});

		rotateButton.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						rotateButton.setScaleX(1.15F);
						rotateButton.setScaleY(1.15F);
						board.paused = true;

						// Rotation runs directly in the touch handler, once per press and only
						// while running; holding the button does not repeat it.
						if (running && board.rotate()) {
							board.redrawPiece();
							board.slideDistance(1);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						rotateButton.setScaleX(1.0F);
						rotateButton.setScaleY(1.0F);
						break;
				}
				return true;
			}
		});

		// The loop runs through TaskExecutors, and onRemoved cancels this same instance.
		loop = new GameLoop();
		TaskExecutors.getInstance().execute(loop);
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * created the window. Everything it handles runs on that thread, including ticks posted from
	 * GameLoop.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				default:
					break;
				// Frame message from GameLoop; it only redraws the board.
				case 257:
					board.invalidate();
					break;
				case 258:
					board.gameOver = true;

					// When the piece can fall no further, or play is stopped, downHeld is cleared
					// so the 10 ms repeat ends even while the button is still pressed.
					if (board.canMoveDown() && running) {
						board.moveDown();
						board.slideDistance(1);
					} else {
						downHeld = false;
					}

					if (downHeld) {
						handler.sendEmptyMessageDelayed(258, 10);
					}
					break;
				case 259:
					// A blocked move is skipped, but the repeat goes on while the button is held,
					// so the piece moves again once the way is clear.
					if (board.canMoveLeft() && running) {
						board.moveLeft();
						board.slideDistance(1);
					}

					if (leftHeld) {
						handler.sendEmptyMessageDelayed(259, 150);
					}
					break;
				case 260:
					if (board.canMoveRight() && running) {
						board.moveRight();
						board.slideDistance(1);
					}

					if (rightHeld) {
						handler.sendEmptyMessageDelayed(260, 150);
					}
					break;
				// Posted by GameLoop once phase is 1. Clearing running ends the loop's inner
				// posting loop, so the loop stops sending this message.
				case 272:
					running = false;
					onGameOver();
					break;
			}
			super.handleMessage(msg);
		}
	};

	// Requests a redraw every 80 ms and advances the game once every (8 - level) frames.
	private class GameLoop implements Runnable {
		/**
		 * The outer loop keeps cycling while running is false, so a paused game resumes as soon as
		 * running is set again. Interruption, destroyed or a null board end it, and any exception
		 * ends the task silently.
		 */
		@Override
		public void run() {
			try {
				while (!Thread.currentThread().isInterrupted() && !destroyed && board != null) {
					while (running && !destroyed && board != null) {
						Message msg = new Message();
						if (phase == 0) {
							msg.what = 257;
						} else {
							msg.what = 272;
						}
						handler.sendMessage(msg);

						try {
							Thread.sleep(80L);
						} catch (Exception e) {
							// An interrupted sleep skips the frame count and goes straight back to
							// the inner loop's condition.
							continue;
						}

						// Worked example: at level 1 the target is (7 - 1 + 1) * 80 = 560 ms,
						// reached on the 7th frame, so tick runs every 560 ms. Each higher level
						// takes one frame off that count.
						elapsed = (++frameCounter) * 80;
						if (board != null && elapsed == (7 - board.level + 1) * 80) {
							// tick is posted to the handler rather than called here, so it runs on
							// the handler's thread together with the button moves.
							handler.post(new Runnable() {
								@Override
								public void run() {
									tick();
								}
							});
							frameCounter = 0;
						}
					}
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * One gravity step. A piece that can still fall moves down a row. Otherwise it is locked, game
	 * over is checked, and a new piece spawns only while phase is still 0. Phase 1 makes the next
	 * GameLoop frame post the game-over message.
	 */
	public void tick() {
		if (!running) return;

		if (!board.canMoveDown()) {
			if (lockTicks == 0) {
				board.lockPiece();
			}

			if (board.isGameOver()) {
				phase = 1;
			}

			if (phase == 0) {
				board.spawnPiece();
			}

			// the game speeds up as the score passes each threshold
			if (board.score >= 3000 && board.dropDelay == 1000) {
				board.dropDelay = 900;
				board.level++;
			}

			// Each step tests the dropDelay left by the step before, so the steps run in order and
			// several can fire in one tick. For example, a score of 5200 with dropDelay 1000 goes
			// to 900, then 800, and gains two levels.
			if (board.score >= 5000 && board.dropDelay == 900) {
				board.dropDelay = 800;
				board.level++;
				// From the second step onward, reaching a new level also sets board.highScore to
				// 0.
				board.highScore = 0;
			}

			if (board.score >= 7000 && board.dropDelay == 800) {
				board.dropDelay = 700;
				board.level++;
				board.highScore = 0;
			}

			if (board.score >= 9000 && board.dropDelay == 700) {
				board.dropDelay = 200;
				board.level++;
				board.highScore = 0;
			}

			if (board.score >= 12000 && board.dropDelay == 200) {
				board.dropDelay = 100;
				board.level++;
				board.highScore = 0;
			}

			if (board.score >= 14000 && board.dropDelay == 100) {
				board.dropDelay = 50;
				board.level++;
				board.highScore = 0;
			}

			board.slideDistance(1);
		} else {
			board.moveDown();
			lockTicks = 0;
		}
	}

	/**
	 * Same reset as accepting the game-over prompt, without the upload. Setting running lets the
	 * waiting GameLoop resume posting frames.
	 */
	public void restartGame() {
		phase = 0;
		running = true;
		board.reset();
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		setBackgroundDrawable(null);
		if (loop != null) {
			TaskExecutors.getInstance().cancel(loop);
		}
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		removeAllViews();
	}

	@Override
	public void onShown() {
		super.onShown();
		confirmExit();
	}

	/**
	 * Always copies the score into pkInfo first, even when the upload is then skipped. Only non-PK
	 * scores from 0 to 999 are skipped; PK scores are sent whatever their value.
	 */
	public void uploadScore(final boolean showDialog) {
		pkInfo.score = "" + board.score;

		if (board.score < 1000 && board.score >= 0 && !isPkMode()) {
			return;
		}

		if (showDialog) {
			// Kept in a field so the callback can dismiss it and drop the reference.
			uploadDialog = new LoadingDialog();
			if (isPkMode()) {
				uploadDialog.showWithText(context, context.getString(R.string.commit_game_tips), true);
			} else {
				uploadDialog.showWithText(context, context.getString(R.string.game_commit_tips), true);
			}
		}

		// A null result means failure; otherwise a PK result carries text to show. Any result
		// zeroes board.score while the game is still over, success or not.
		GameLauncher.submitScore(context, pkInfo, new ResultCallback() {
			@Override
			public void onResult(final Object result) {
				if (phase == 1) {
					board.score = 0;
				}

				if (showDialog) {
					if (uploadDialog != null) {
						uploadDialog.dismiss();
						uploadDialog = null;
					}

					if (result == null) {
						CommonDialog dialog = new CommonDialog(context);
						dialog.setDialogTitle(context.getString(R.string.Tips));
						dialog.setMessageText(context.getString(R.string.game_pk_upload_fail));
						dialog.setIconId(R.drawable.icon_question);
						dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface i, int which) {}
						});
						dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.show();
					} else {
						if (isPkMode()) {
							CommonDialog dialog = new CommonDialog(context);
							dialog.setDialogTitle(context.getString(R.string.Tips));
							// In PK mode a non-null result is cast to String and shown as the
							// message.
							dialog.setMessageText((String) result);
							dialog.setIconId(R.drawable.icon_question);
							dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface i, int which) {}
							});
							dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							dialog.show();
							// Clearing pkId after a PK result is shown switches the window to
							// non-PK mode, so later exits and game overs use the plain prompts and
							// upload rules.
							pkInfo.pkId = "-1";
						} else {
							CommonDialog dialog = new CommonDialog(context);
							dialog.setDialogTitle(context.getString(R.string.Tips));
							dialog.setMessageText(context.getString(R.string.game_commit_success_tips));
							dialog.setIconId(R.drawable.icon_question);
							dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface i, int which) {}
							});
							dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							dialog.show();
						}
					}
				}
			}
		});
	}

	@Override
	public void onLoad() {
		super.onLoad();
		confirmExit();
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
		super.onLayoutParamsChanged(params);
		setLayoutParams(params);
		layout = params;

		restartButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				params.width - Setting.buttonSize - Setting.buttonMargin, Setting.size50 + Setting.size40));
		pauseButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				Setting.buttonMargin, Setting.size50 + Setting.size40));

		int sideWidth = Setting.size100;
		int sideHeight = params.height;
		board.setLayoutParams(new AbsoluteLayout.LayoutParams(
				params.width - Setting.boardInset, sideHeight, sideWidth, Setting.size40));

		leftButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				Setting.buttonMargin, params.height - Setting.bottomOffset));
		sizes = Setting.getBounds(leftButton);
		downButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				Setting.buttonMargin, sizes.top - Setting.size100));
		rightButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				params.width - Setting.buttonSize - Setting.buttonMargin, params.height - Setting.bottomOffset));
		sizes = Setting.getBounds(rightButton);
		rotateButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.buttonSize, Setting.buttonSize,
				params.width - Setting.buttonSize - Setting.buttonMargin, sizes.top - Setting.size100));
		sizes = Setting.getBounds(rotateButton);
		infoBar.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width, Setting.size40, 0, 0));
	}

	/**
	 * Swaps in new game info, which can turn PK mode on or off, then starts a fresh game.
	 */
	public void setListener(GameInfo info) {
		pkInfo = info;
		restartGame();
	}

	/**
	 * Returns true unconditionally, so every button guard that calls it passes.
	 */
	public boolean isControllable() {
		return true;
	}
}
