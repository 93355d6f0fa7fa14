/*
 * Runs one Minesweeper game inside a window. A java.util.Timer ticks elapsedSeconds once a second
 * and hands the display update to a Handler. Taps and long presses go to the BoardAdapter only
 * while playing is true. restartGame sets playing to true, and stopTimer clears it on a loss, a
 * win or hiding. Scores go through submitRecord to GameLauncher, with SubmitCallback handling the
 * reply. The gameInfo pkId decides whether the game counts as uploaded.
 */
package com.bramenex.minesweeper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.game.GameInfo;
import com.bramenex.game.GameLauncher;
import com.bramenex.game.GameMenuView;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MinesweeperWindow extends SuperWindow {
    private TextView timeView;
    private Button restartButton;
    private int elapsedSeconds;
    /**
     * The board size is 13, which gives 169 cells, 33 of them mines (169 / 5).
     */
    private static int boardSize = 13;
    private GridView boardView;
    private Timer timer;
    private BoardAdapter adapter;
    private boolean playing = false;
    /**
     * Counts mine hits across restarts; only setListener resets it to 0.
     */
    private int mineHitCount = 0;
    private GameMenuView headerView;
    private Handler handler;
    private View rootView;
    private AbsoluteLayout.LayoutParams layoutParams;
    GameInfo gameInfo;
    LoadingDialog loadingDialog;

    public MinesweeperWindow(Context context, AbsoluteLayout.LayoutParams params, GameInfo gameInfo) {
        super(context);
        layoutParams = params;
        this.gameInfo = gameInfo;
        setCancelable(false);
        setTouchable(false);
        setLayoutParams(params);
        buildLayout();
    }

    private void setupListeners() {
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Button) v).setText(context.getString(R.string.restart));
                // A new board and timer are set up on every press, including the first one.
                restartGame();
            }
        });


        boardView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Until restartGame runs, or after the game ends, presses are consumed but do
                // nothing.
                if (!playing)
                    return true;
                Cell cell = adapter.getItem(position);
                if (cell.isOpened())
                    return true;
                // Toggles the flag. Only setting a flag vibrates, for 100 ms. Returning true
                // consumes the press, so no click follows it.
                cell.setFlagged(cell.isFlagged() ? false : true);
                if (cell.isFlagged()) {
                    Haptics.vibrate2((Activity) context, 100);
                }
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        boardView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!playing)
                    return;
                Cell cell = adapter.getItem(position);
                // Flagged cells ignore taps until the flag is removed with a long press.
                if (cell.isFlagged())
                    return;
                if (!cell.isOpened()) {
                    if (cell.isMine()) {
                        // The hit mine is opened before revealMines, so it is skipped there and
                        // never gets the exploded mark.
                        cell.setOpened(true);
                        stopTimer();
                        ToastUtils.show(R.string.game_over);
                        adapter.revealMines();
                        adapter.markWrongFlags();
                        Haptics.vibrate2((Activity) context, 500);
                        mineHitCount++;
                        // Only the third hit qualifies. The score is submitted as -1 with the
                        // loading alert shown.
                        if (mineHitCount == 3 && isUploaded()) {
                            elapsedSeconds = -1;
                            submitRecord(true);
                        }
                    } else {
                        // For an empty cell, board.reveal opens it and spreads to its neighbors. A
                        // numbered cell is opened by the next line instead.
                        if (cell.getNeighborCount() == 0 && !cell.isMine()) {
                            adapter.revealCell(position);
                        }
                        cell.setOpened(true);
                        // The game is won when the unopened cells number exactly the mine count.
                        if (adapter.isWon()) {
                            stopTimer();
                            if (isUploaded()) {
                                submitRecord(true);
                            } else {
                                CommonDialog completionDialog = new CommonDialog(context);
                                completionDialog.setDialogTitle(context.getString(R.string.Tips));
                                completionDialog.setMessageText(context.getString(R.string.game_saolei_win));
                                completionDialog.setIconId(R.drawable.icon_question);
                                completionDialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                completionDialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                completionDialog.show();
                                // With needAlert false, SubmitCallback shows nothing, so this
                                // dialog is the only feedback.
                                submitRecord(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initViews() {
        timeView = (TextView) rootView.findViewById(R.id.time);
        // The no-argument Handler binds to the looper of the constructing thread, so timeView is
        // updated there rather than on the timer thread. Message 1 is the only one it handles.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    timeView.setText(String.format(context.getString(R.string.saolei_time), elapsedSeconds + ""));
                }
            }
        };
        restartButton = (Button) rootView.findViewById(R.id.startbtn);
        boardView = (GridView) rootView.findViewById(R.id.gv);
        // This timer only exists so that the first restartGame can cancel it.
        timer = new Timer();
        adapter = new BoardAdapter(boardSize, context, layoutParams);
        boardView.setNumColumns(boardSize);
        boardView.setAdapter(adapter);
    }


    private void stopTimer() {
        // A cancelled Timer cannot schedule again, so restartGame creates a new one.
        timer.cancel();
        playing = false;
    }

    public boolean isUploaded() {
        // The pkId "-1" marks a game as not uploaded; SubmitCallback sets it after a successful
        // uploaded submit.
        return !gameInfo.pkId.equals("-1");
    }


    protected void buildLayout() {
        rootView = View.inflate(context, R.layout.layout_saolei, null);
        // The game view sits under the header band of height Setting.size40.
        addView(rootView, Setting.makeLayoutParams(0, Setting.size40, layoutParams.width, layoutParams.height));
        headerView = new GameMenuView(context, layoutParams, 0, this);
        addView(headerView, new AbsoluteLayout.LayoutParams(layoutParams.width, Setting.size40, 0, 0));
        // The views must exist before setupListeners attaches handlers to them.
        initViews();
        setupListeners();

    }

    public void restartGame() {
        timer.cancel();
        timer = new Timer();
        playing = true;
        elapsedSeconds = 0;
        // Swapping in a new adapter replaces the board with a freshly generated one.
        adapter = new BoardAdapter(boardSize, context, layoutParams);
        boardView.setAdapter(adapter);

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds = elapsedSeconds + 1;
                handler.sendEmptyMessage(1);
            }
        };
        // With a delay of 0, the first tick runs at once, so the display shows 1 right after a
        // restart.
        timer.schedule(timerTask, 0, 1000);
    }


    /**
     * The window was hidden (minimized, or its close button pressed): the clock stops.
     */
    @Override
    public void onHidden() {
        super.onHidden();
        // After this, playing is false, so the board ignores input until the next restart.
        stopTimer();
    }

    /**
     * The back key (BaseWindow.refreshParent) asks to close, like the close hook onLoad.
     */
    @Override
    public void onShown() {
        super.onShown();
        showExitDialog(false);
    }

    public void submitRecord(final boolean needAlert) {
        // A score of -1 marks a forfeit, as set before a third mine hit or a confirmed close.
        gameInfo.score = elapsedSeconds + "";
        if (needAlert) {
            // Kept on the window so that SubmitCallback can dismiss it when the result arrives.
            loadingDialog = new LoadingDialog();
            String prompt = isUploaded() ? context.getString(R.string.commit_game_tips) : context.getString(R.string.game_commit_tips);
            loadingDialog.showWithText(context, prompt, true);
        }
        GameLauncher.submitScore(context, gameInfo, new SubmitCallback(this, needAlert));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Like onShown, this may show the close dialog or go straight to reportTag.
        showExitDialog(false);
    }

    private void showExitDialog(final boolean needAlert) {
        final String tips;
        if (isUploaded()) {
            tips = String.format(context.getString(R.string.game_pking_close), gameInfo.name);
        } else {
            // An unuploaded game that was never started (0 seconds) closes through reportTag with
            // no dialog.
            if (elapsedSeconds > 0)
                tips = context.getString(R.string.tetris_close_tips);
            else {
                reportTag();
                return;
            }
        }
        CommonDialog alertDialog = new CommonDialog(context);
        alertDialog.setDialogTitle(context.getString(R.string.Tips));
        alertDialog.setMessageText(tips);
        alertDialog.setIconId(R.drawable.icon_question);
        alertDialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An uploaded game is submitted as a forfeit before closing. Both callers pass
                // false, so no result dialog follows.
                if (isUploaded()) {
                    elapsedSeconds = -1;
                    submitRecord(needAlert);
                }
                reportTag();
            }
        });
        alertDialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }


    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        setLayoutParams(params);
        // The header and game view are resized here. The adapter keeps the item size from its own
        // layoutParams.
        headerView.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width, Setting.size40, 0, 0));
        rootView.setLayoutParams(Setting.makeLayoutParams(0, Setting.size40, params.width, params.height));
    }

    public void setListener(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
        mineHitCount = 0;
        // Triggers the restart button's listener, which relabels the button and starts a new game.
        restartButton.performClick();
    }
}
