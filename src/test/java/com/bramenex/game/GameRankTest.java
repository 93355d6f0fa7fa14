package com.bramenex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.LoginWindow;
import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.BackendData;
import com.bramenex.game.tetris.TetrisWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.minesweeper.BoardAdapter;
import com.bramenex.minesweeper.MinesweeperWindow;
import com.bramenex.mobilecircle.HostWindow;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The scores: a won game goes up and the ranking lists it, the in-game menu, my
 * records, sharing one's own score, a challenge with a stake, a player's homepage.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRankTest {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Submits a score as the signed-in user, as the game windows do, and waits for the backend's answer. */
    private static void submit(Launcher launcher, int gameType, String score) throws Exception {
        GameInfo info = new GameInfo();
        info.gameType = gameType;
        info.score = score;
        info.coins = "0";
        AtomicReference<Object> tips = new AtomicReference<>();
        GameLauncher.submitScore(launcher, info, tips::set);
        assertTrue(TestApp.waitFor(() -> tips.get() != null));
    }

    /** A rival with 5 beans scores, then the player, with 5 beans too, signs in (again, to read the beans). */
    private static void rivalScored(Launcher launcher, String rival, int gameType, String score, String player)
            throws Exception {
        TestApp.signIn(launcher, rival);
        Backend.setPaid(rival, 5);
        submit(launcher, gameType, score);
        TestApp.signIn(launcher, player);
        Backend.setPaid(player, 5);
        TestApp.signIn(launcher, player);
    }

    private static ListView list(View window) {
        PullToRefreshListView pull = TestApp.find((android.view.ViewGroup) window, PullToRefreshListView.class);
        return pull.getRefreshableView();
    }

    /** The list's row for the user, once it has loaded. */
    private static View row(ListView list, String userName) throws Exception {
        assertTrue(TestApp.waitFor(() -> rowIndex(list, userName) >= 0));
        int i = rowIndex(list, userName);
        return list.getAdapter().getView(i, null, list);
    }

    private static int rowIndex(ListView list, String userName) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GameInfo && userName.equals(((GameInfo) item).userName)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aWonGameGoesUpAndTheRankingListsIt() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "miner1");
        MinesweeperWindow game = Games.open(launcher, "saolei", MinesweeperWindow.class);
        game.findViewById(R.id.startbtn).performClick();
        android.widget.GridView board = game.findViewById(R.id.gv);
        BoardAdapter cells = (BoardAdapter) board.getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            if (!cells.getItem(i).isMine()) {
                board.performItemClick(null, i, i);
            }
        }
        String seconds = TestApp.field(game, "gameInfo") == null ? null : ((GameInfo) TestApp.field(game, "gameInfo")).score;
        assertNotNull(seconds);

        Games.menu(launcher, game, "game_rank");
        GameRankWindow rank = TestApp.find(launcher, GameRankWindow.class);
        View row = row(list(rank), "miner1");
        // first place: the gold medal, the player's name and time
        assertEquals("", ((TextView) row.findViewById(R.id.tv_rank)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_name)).getText().toString().startsWith("miner1昵称\n"));
        assertEquals(text(R.string.game_time) + seconds + text(R.string.ucinfo_Secs),
                ((TextView) row.findViewById(R.id.tv_magicbean_number)).getText().toString());
        assertEquals(text(R.string.game_share), ((TextView) row.findViewById(R.id.tv_attention)).getText().toString());
        // the header: best rank 1, best time, one game
        assertTrue(TestApp.waitFor(() -> rank.contentText.getText().toString()
                .endsWith(String.format(text(R.string.game_top_content), "1", seconds, "1"))));

        // a tap on the name opens the player's homepage
        row.findViewById(R.id.tv_name).performClick();
        TestApp.idle();
        assertNotNull(TestApp.find(launcher, HostWindow.class));
    }

    @Test
    public void myRecordsListTheUsersGamesAndAskForALogin() throws Exception {
        Launcher launcher = TestApp.start();
        TetrisWindow game = Games.open(launcher, "tetris", TetrisWindow.class);
        // not logged in: a dialog, whose "yes" opens the login window
        Games.menu(launcher, game, "mine_menu");
        assertEquals(text(R.string.ex_task_need_login), TestApp.dialogMessage());
        TestApp.confirm();
        assertNotNull(TestApp.find(launcher, LoginWindow.class));

        TestApp.signIn(launcher, "records1");
        submit(launcher, 1, "1200");
        submit(launcher, 1, "2500");
        Games.menu(launcher, game, "mine_menu");
        MineGameWindow mine = TestApp.find(launcher, MineGameWindow.class);
        ListView list = list(mine);
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2));
        // newest first
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("2500" + text(R.string.ucinfo_Mins), ((TextView) first.findViewById(R.id.tv_score)).getText().toString());
        TextView best = TestApp.field(mine, "bestScoreView");
        assertEquals("2500\n" + text(R.string.best_scroe), best.getText().toString());
    }

    @Test
    public void sharingOnesOwnScoreEndsInTheShareServicesError() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "sharer1");
        submit(launcher, 2, "1024");
        GameRankWindow rank = (GameRankWindow) launcher.openWindow(new GameRankWindow(launcher,
                launcher.createWindowLayoutParams(), 2), "GameRankControl", "2048", "");
        View share = row(list(rank), "sharer1").findViewById(R.id.tv_attention);
        int toasts = ShadowToast.shownToastCount();
        share.performClick();
        TestApp.idle();
        // the share went out with the app's icon; the share service (no platform here) fails quietly
        assertTrue(new File(Setting.sdcardRoot + "shareDir/shareicon.png").exists());
        assertNull(TestApp.dialogMessage());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void aChallengeTakesAStakeFromOneToTheUsersBeans() throws Exception {
        Launcher launcher = TestApp.start();
        rivalScored(launcher, "rival1", 1, "1500", "player1");
        assertEquals(5, Setting.loadUserInfo(launcher).MoBi);

        TetrisWindow game = Games.open(launcher, "tetris", TetrisWindow.class);
        Games.menu(launcher, game, "game_rank");
        GameRankWindow rank = TestApp.find(launcher, GameRankWindow.class);
        TextView challenge = row(list(rank), "rival1").findViewById(R.id.tv_attention);
        assertEquals(text(R.string.game_pk), challenge.getText().toString());
        challenge.performClick();
        TestApp.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText stake = TestApp.find((android.view.ViewGroup) dialog.getWindow().getDecorView(), EditText.class);

        // refused: no stake, and more than the user has
        stake.setText("0");
        TestApp.confirm();
        assertEquals(text(R.string.game_input_modou), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        stake.setText("6");
        TestApp.confirm();
        assertEquals(text(R.string.not_enough_bean), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(game.isPkMode());

        stake.setText("2");
        TestApp.confirm();
        assertFalse(dialog.isShowing());
        assertTrue(game.isPkMode());
        // leaving the challenge asks, then submits it as lost
        Games.close(game);
        assertEquals(String.format(text(R.string.game_pking_close), "rival1昵称"), TestApp.dialogMessage());
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> String.valueOf(TestApp.dialogMessage()).startsWith("挑战失败")));
        TestApp.signIn(launcher, "player1");
        assertEquals(3, Setting.loadUserInfo(launcher).MoBi);
    }

    @Test
    @Config(qualifiers = "land")
    public void aMinesweeperChallengeLostOnTheThirdMineIsRecordedAndOver() throws Exception {
        Launcher launcher = TestApp.start();
        rivalScored(launcher, "fastminer1", 0, "40", "loser1");
        GameRankWindow rank = (GameRankWindow) launcher.openWindow(new GameRankWindow(launcher,
                launcher.createWindowLayoutParams(), 0), "GameRankControl", text(R.string.wnd_saolei), "");
        row(list(rank), "fastminer1").findViewById(R.id.tv_attention).performClick();
        TestApp.idle();
        TestApp.answer("1");
        MinesweeperWindow game = TestApp.find(launcher, MinesweeperWindow.class);
        // the third mine sends the challenge as lost (-1 seconds): the stake goes to the rival
        for (int round = 0; round < 3; round++) {
            game.findViewById(R.id.startbtn).performClick();
            GridView board = game.findViewById(R.id.gv);
            BoardAdapter cells = (BoardAdapter) board.getAdapter();
            int mine = 0;
            while (!cells.getItem(mine).isMine()) {
                mine++;
            }
            board.performItemClick(null, mine, mine);
            TestApp.idle();
        }
        assertTrue(TestApp.waitFor(() -> String.valueOf(TestApp.dialogMessage()).startsWith("挑战失败")));
        assertEquals(4, BackendData.balance("loser1", "mobi"));
        // my records show it lost, with the stake
        GameLauncher.showMineMenu(launcher, 0);
        ListView records = list(TestApp.find(launcher, MineGameWindow.class));
        assertTrue(TestApp.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() - records.getHeaderViewsCount() == 1));
        assertTrue(((TextView) records.getAdapter().getView(records.getHeaderViewsCount(), null, records).findViewById(R.id.tv_score)).getText()
                .toString().endsWith(String.format(text(R.string.pk_coin_fail), "1")));
        // the challenge is over: the window's next score goes up as the player's own
        AtomicReference<Object> tips = new AtomicReference<>();
        GameLauncher.submitScore(launcher, TestApp.field(game, "gameInfo"), tips::set);
        assertTrue(TestApp.waitFor(() -> tips.get() != null));
        assertTrue(tips.get().toString().startsWith("成绩已上传"));
    }
}
