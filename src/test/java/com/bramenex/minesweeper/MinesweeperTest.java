package com.bramenex.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.game.GameInfo;
import com.bramenex.game.GameLauncher;
import com.bramenex.game.Games;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Minesweeper: a game won, a game lost, the clock stopped when the window hides, the close button. */
@RunWith(RobolectricTestRunner.class)
public class MinesweeperTest {

    private static MinesweeperWindow start(Launcher launcher) {
        MinesweeperWindow window = Games.open(launcher, "saolei", MinesweeperWindow.class);
        ((Button) window.findViewById(R.id.startbtn)).performClick();
        return window;
    }

    private static GridView board(MinesweeperWindow window) {
        return window.findViewById(R.id.gv);
    }

    private static void tap(GridView board, int position) {
        board.performItemClick(null, position, position);
        TestApp.idle();
    }

    @Test
    public void openingEveryCellButTheMinesWins() throws Exception {
        Launcher launcher = TestApp.start();
        MinesweeperWindow window = start(launcher);
        GridView board = board(window);
        BoardAdapter cells = (BoardAdapter) board.getAdapter();
        int mines = 0;
        for (int i = 0; i < cells.getCount(); i++) {
            if (cells.getItem(i).isMine()) {
                mines++;
            } else {
                tap(board, i);
            }
        }
        assertEquals(13 * 13 / 5, mines);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.game_saolei_win), TestApp.dialogMessage());
        // the game is over: the clock stands and the board takes no flag
        int seconds = TestApp.field(window, "elapsedSeconds");
        Thread.sleep(1200);
        TestApp.idle();
        assertEquals(seconds, (int) TestApp.field(window, "elapsedSeconds"));
        int mine = firstMine(cells);
        board.getOnItemLongClickListener().onItemLongClick(board, null, mine, mine);
        assertFalse(cells.getItem(mine).isFlagged());
    }

    private static int firstMine(BoardAdapter cells) {
        for (int i = 0; ; i++) {
            if (cells.getItem(i).isMine()) {
                return i;
            }
        }
    }

    @Test
    public void aMineLosesAndShowsEveryMine() throws Exception {
        Launcher launcher = TestApp.start();
        MinesweeperWindow window = start(launcher);
        GridView board = board(window);
        BoardAdapter cells = (BoardAdapter) board.getAdapter();
        int mine = firstMine(cells);
        // a flag keeps a cell from opening; a second long press takes it off
        board.getOnItemLongClickListener().onItemLongClick(board, null, mine, mine);
        tap(board, mine);
        assertFalse(cells.getItem(mine).isOpened());
        board.getOnItemLongClickListener().onItemLongClick(board, null, mine, mine);

        tap(board, mine);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.game_over), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < cells.getCount(); i++) {
            if (cells.getItem(i).isMine()) {
                assertTrue(cells.getItem(i).isOpened());
                assertEquals(i != mine, cells.getItem(i).isExploded());
            }
        }
        // taps after the loss open nothing
        int safe = 0;
        while (cells.getItem(safe).isMine()) {
            safe++;
        }
        tap(board, safe);
        assertFalse(cells.getItem(safe).isOpened());
    }

    @Test
    public void theGameMenuStartsANewGameShowsHelpAndExits() throws Exception {
        Launcher launcher = TestApp.start();
        MinesweeperWindow window = start(launcher);
        GridView board = board(window);
        BoardAdapter first = (BoardAdapter) board.getAdapter();
        int safe = 0;
        while (first.getItem(safe).isMine()) {
            safe++;
        }
        tap(board, safe);
        Games.menu(launcher, window, "game_new");
        BoardAdapter fresh = (BoardAdapter) board.getAdapter();
        assertTrue(fresh != first);
        for (int i = 0; i < fresh.getCount(); i++) {
            assertFalse(fresh.getItem(i).isOpened());
        }

        View gameBar = TestApp.find(window, com.bramenex.game.GameMenuView.class);
        ((View) TestApp.field(gameBar, "helpButton")).performClick();
        TestApp.idle();
        // the dialog shows its message as HTML: one line a game
        String help = TestApp.dialogMessage();
        assertTrue(help.startsWith("扫雷：") && help.contains("。\n俄罗斯方块：") && help.contains("。\n2048："));
        TestApp.confirm();

        Games.menu(launcher, window, "game_exit");
        assertNull(TestApp.find(launcher, MinesweeperWindow.class));
    }

    @Test
    public void hidingTheWindowStopsTheClockAndCloseAsksFirst() throws Exception {
        Launcher launcher = TestApp.start();
        MinesweeperWindow window = start(launcher);
        assertTrue(TestApp.waitFor(() -> (int) TestApp.field(window, "elapsedSeconds") > 0));
        View frame = (View) window.getParent();
        // the frame's minimize hides the window with it
        frame.setVisibility(View.INVISIBLE);
        int seconds = TestApp.field(window, "elapsedSeconds");
        Thread.sleep(1200);
        TestApp.idle();
        assertEquals(seconds, (int) TestApp.field(window, "elapsedSeconds"));
        frame.setVisibility(View.VISIBLE);

        // the close button: a game under way asks; "no" keeps the window, "yes" closes it
        Games.close(window);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tetris_close_tips), TestApp.dialogMessage());
        TestApp.cancel();
        assertNotNull(TestApp.find(launcher, MinesweeperWindow.class));
        Games.close(window);
        TestApp.confirm();
        assertNull(TestApp.find(launcher, MinesweeperWindow.class));
    }

    @Test
    public void aGameOrChallengeOpensOnlyInLandscape() throws Exception {
        Launcher launcher = TestApp.start();
        GameLauncher.openGame(launcher, new GameInfo());
        TestApp.idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vertical_game_tips), ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.find(launcher, MinesweeperWindow.class));
    }

    @Test
    @Config(qualifiers = "land")
    public void theThirdMineInAChallengeSubmitsTheLossAndAFailedUploadOffersARetry() throws Exception {
        Launcher launcher = TestApp.start();
        GameInfo challenge = new GameInfo();
        challenge.gameType = 0;
        challenge.otherUserId = "7";
        challenge.pkId = "7";
        challenge.name = "对手";
        challenge.coins = "1";
        GameLauncher.openGame(launcher, challenge);
        TestApp.idle();
        MinesweeperWindow window = TestApp.find(launcher, MinesweeperWindow.class);
        Button startButton = window.findViewById(R.id.startbtn);
        Backend.stop();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.game_pk_upload_fail);
        for (int round = 1; round <= 3; round++) {
            startButton.performClick();
            BoardAdapter cells = (BoardAdapter) board(window).getAdapter();
            tap(board(window), firstMine(cells));
            if (round < 3) {
                assertNull(TestApp.dialogMessage());
            }
        }
        assertTrue(TestApp.waitFor(() -> failed.equals(TestApp.dialogMessage())));
        assertEquals("-1", challenge.score);
        // "yes" sends it again
        android.app.Dialog first = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != first
                && failed.equals(TestApp.dialogMessage())));
        Backend.start();
    }
}
