package com.bramenex.game.tetris;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.game.Games;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Tetris: pieces fall and the controls move them, pause and resume, a game lost, the board in landscape, the close button. */
@RunWith(RobolectricTestRunner.class)
public class TetrisTest {

    private static void touch(View button, int action) {
        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0);
        button.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Presses and holds the button for the given time of the main looper, then lets go. */
    private static void press(View button, long millis) {
        touch(button, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        touch(button, MotionEvent.ACTION_UP);
        TestApp.idle();
    }

    private static int[][] cells(TetrisView board) {
        int[][] grid = TestApp.field(board, "grid");
        int[][] copy = new int[grid.length][];
        for (int i = 0; i < grid.length; i++) {
            copy[i] = grid[i].clone();
        }
        return copy;
    }

    private static int pieceRow(TetrisView board) {
        return TestApp.field(board, "pieceRow");
    }

    @Test
    public void pauseStopsTheFallAndResumeGoesOn() throws Exception {
        Launcher launcher = TestApp.start();
        TetrisWindow window = Games.open(launcher, "tetris", TetrisWindow.class);
        TetrisView board = window.board;
        int row = pieceRow(board);
        assertTrue(TestApp.waitFor(() -> pieceRow(board) > row));

        View pause = TestApp.field(window, "pauseButton");
        press(pause, 0);
        // a fall step under way when the button went up ends first
        Thread.sleep(500);
        TestApp.idle();
        int[][] paused = cells(board);
        Thread.sleep(1500);
        TestApp.idle();
        assertArrayEquals(paused, cells(board));
        // paused, the arrows and rotate move nothing either
        press(TestApp.field(window, "leftButton"), 0);
        assertArrayEquals(paused, cells(board));
        press(TestApp.field(window, "rotateButton"), 0);
        assertArrayEquals(paused, cells(board));

        press(pause, 0);
        int at = pieceRow(board);
        assertTrue(TestApp.waitFor(() -> pieceRow(board) != at));
    }

    @Test
    public void piecesDroppedToTheTopEndTheGame() throws Exception {
        Launcher launcher = TestApp.start();
        TetrisWindow window = Games.open(launcher, "tetris", TetrisWindow.class);
        TetrisView board = window.board;
        View down = TestApp.field(window, "downButton");
        String end = RuntimeEnvironment.getApplication().getString(R.string.game_end);
        long until = System.currentTimeMillis() + 40000;
        while (!end.equals(TestApp.dialogMessage()) && System.currentTimeMillis() < until) {
            press(down, 300);
            Thread.sleep(100);
        }
        assertEquals(end, TestApp.dialogMessage());
        assertTrue(board.isGameOver());
        // "yes" starts a new game on an empty board
        TestApp.confirm();
        assertFalse(board.isGameOver());
        assertEquals(0, board.score);
    }

    @Test
    public void aNewGameFromTheMenuAfterAGameOverPlaysOn() throws Exception {
        Launcher launcher = TestApp.start();
        TetrisWindow window = Games.open(launcher, "tetris", TetrisWindow.class);
        TetrisView board = window.board;
        // a stack up to the row under the top: the first piece to land ends the game
        int[][] grid = TestApp.field(board, "grid");
        for (int col = 0; col < board.cols - 1; col++) {
            grid[5][col] = 1;
        }
        String end = RuntimeEnvironment.getApplication().getString(R.string.game_end);
        assertTrue(TestApp.waitFor(() -> end.equals(TestApp.dialogMessage())));
        // "no" leaves the ended game; the menu's new game then plays on
        TestApp.cancel();
        Games.menu(launcher, window, "game_new");
        assertTrue(TestApp.waitFor(() -> pieceRow(board) > 1));
        assertNull(TestApp.dialogMessage());
    }

    @Test
    @Config(qualifiers = "land")
    public void theBoardFitsBetweenTheButtonsInLandscape() throws Exception {
        Launcher launcher = TestApp.start();
        TetrisWindow window = Games.open(launcher, "tetris", TetrisWindow.class);
        AbsoluteLayout.LayoutParams board = (AbsoluteLayout.LayoutParams) window.board.getLayoutParams();
        AbsoluteLayout.LayoutParams right = (AbsoluteLayout.LayoutParams) TestApp.<View>field(window, "rightButton").getLayoutParams();
        assertTrue(window.board.cols + " columns", board.x + window.board.cols * Setting.size20 <= right.x);
    }

    @Test
    public void closingALowScoreGameClosesAtOnce() throws Exception {
        Launcher launcher = TestApp.start();
        TetrisWindow window = Games.open(launcher, "tetris", TetrisWindow.class);
        Games.close(window);
        assertNull(TestApp.find(launcher, TetrisWindow.class));
    }
}
