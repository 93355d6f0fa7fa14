package com.bramenex.game.game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.game.Games;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 2048: a swipe merges tiles, 2048 wins, a full board loses, pause, the close button. */
@RunWith(RobolectricTestRunner.class)
public class Game2048Test {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A finger drawn across the board by dx, dy. */
    private static void swipe(View board, int dx, int dy) {
        long down = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0);
        board.dispatchTouchEvent(ev);
        ev.recycle();
        ev = MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0);
        board.dispatchTouchEvent(ev);
        ev.recycle();
        TestApp.idle();
    }

    private static void lay(Game2048View board, int[][] rows) {
        for (int r = 0; r < 4; r++) {
            board.grid[r] = rows[r].clone();
        }
    }

    @Test
    public void twoTilesOf1024MergedWinAndCloseAsksToSubmit() throws Exception {
        Launcher launcher = TestApp.start();
        Game2048Window window = Games.open(launcher, "2048", Game2048Window.class);
        Game2048View board = TestApp.field(window, "board");
        lay(board, new int[][]{{1024, 1024, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});
        swipe(board, -Setting.size30 * 2, 0);
        assertEquals(2048, board.grid[0][0]);
        assertEquals(2048, board.score);
        assertEquals(text(R.string.game_2048_win), TestApp.dialogMessage());
        // "yes": play on; the score is worth keeping, so closing asks first
        TestApp.confirm();
        Games.close(window);
        assertEquals(text(R.string.tetris_close_tips), TestApp.dialogMessage());
        TestApp.cancel();
        assertNotNull(TestApp.find(launcher, Game2048Window.class));
        Games.close(window);
        TestApp.confirm();
        assertNull(TestApp.find(launcher, Game2048Window.class));
    }

    @Test
    public void aFullBoardWithNoMoveLeftLoses() throws Exception {
        Launcher launcher = TestApp.start();
        Game2048Window window = Games.open(launcher, "2048", Game2048Window.class);
        Game2048View board = TestApp.field(window, "board");
        lay(board, new int[][]{{2, 4, 2, 4}, {4, 2, 4, 2}, {32, 4, 2, 4}, {8, 16, 8, 0}});
        // paused, a swipe moves nothing
        View pause = TestApp.field(window, "pauseButton");
        pause.performClick();
        swipe(board, Setting.size30 * 2, 0);
        assertEquals(0, board.grid[3][3]);
        pause.performClick();

        swipe(board, Setting.size30 * 2, 0);
        assertEquals(8, board.grid[3][3]);
        assertEquals(text(R.string.game_end), TestApp.dialogMessage());
        // "yes" starts again: two tiles on an empty board
        TestApp.confirm();
        int tiles = 0;
        for (int[] row : board.grid) {
            for (int cell : row) {
                tiles += cell == 0 ? 0 : 1;
            }
        }
        assertEquals(2, tiles);
    }

    @Test
    public void goingOnAfterAWinThatFillsTheBoardEndsTheGame() throws Exception {
        Launcher launcher = TestApp.start();
        Game2048Window window = Games.open(launcher, "2048", Game2048Window.class);
        Game2048View board = TestApp.field(window, "board");
        lay(board, new int[][]{{1024, 1024, 8, 16}, {2, 4, 2, 32}, {4, 2, 4, 2}, {2, 4, 2, 4}});
        swipe(board, -Setting.size30 * 2, 0);
        assertEquals(2048, board.grid[0][0]);
        assertEquals(text(R.string.game_2048_win), TestApp.dialogMessage());
        // "yes" plays on, but the new tile filled the board: no move is left
        TestApp.confirm();
        assertEquals(text(R.string.game_end), TestApp.dialogMessage());
    }
}
