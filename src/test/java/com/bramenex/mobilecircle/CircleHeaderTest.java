package com.bramenex.mobilecircle;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.ad.RewardMoneyDialog;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.entity.ChannelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The "mine" header (profile card, cover, account menu, buttons, sign-in) and the square's header. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CircleHeaderTest {

    /** The profile card shows my name and the server's counts of fans and coins. */
    @Test
    public void profileCardShowsTheServersCounts() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        TestApp.signIn(launcher, "card");
        BackendData.follow("alice", "card");
        BackendData.credit("card", "coins", 120);
        View header = Circle.mine(launcher);
        TextView fans = header.findViewById(R.id.tv_fans);
        TextView coins = header.findViewById(R.id.tv_allmagicbean);
        assertTrue(TestApp.waitFor(() -> fans.getText().toString().startsWith("1\n") && coins.getText().toString().startsWith("120\n")));
        assertEquals("card昵称", ((TextView) header.findViewById(R.id.tv_head)).getText().toString());
    }

    /** The membership line stays in the header and opens the upgrade centre. */
    @Test
    public void membershipLineOpensTheUpgradeCentre() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "upgrader");
        View header = Circle.mine(launcher);
        // the growth bar has replaced what the container held
        assertTrue(TestApp.waitFor(() -> ((android.view.ViewGroup) header.findViewById(R.id.ll_experience)).getChildCount() == 1));
        header.findViewById(R.id.tv_experience1).performClick();
        assertNotNull(TestApp.find(launcher, com.bramenex.VIPCenterWindow.class));
    }

    /** A picture picked from the album becomes my cover on the server. */
    @Test
    public void coverFromTheAlbumIsUploaded() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "cover");
        View header = Circle.mine(launcher);
        header.findViewById(R.id.iv_background).performClick();
        TestApp.confirm();
        TestApp.confirm();
        Circle.pickImage(launcher, TestApp.picture("cover.jpg"));
        assertTrue(TestApp.waitFor(() -> BackendData.field("cover", "cover").endsWith("cover.jpg")));
    }

    /** The account menu opens the account bindings and logs off. */
    @Test
    public void accountMenuOpensBindingsAndLogsOff() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "acct");
        View header = Circle.mine(launcher);
        header.findViewById(R.id.iv_setting).performClick();
        TestApp.pick(launcher, "AccountManager");
        assertNotNull(TestApp.find(launcher, AccountListWindow.class));
        header.findViewById(R.id.iv_setting).performClick();
        TestApp.pick(launcher, "LogoffForum");
        assertFalse(com.sollanix.mobiletool.Setting.isUserNameSet());
    }

    /** The shortcut buttons open their windows (income, gift exchange, send red packet). */
    @Test
    public void shortcutButtonsOpenTheirWindows() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "buttons");
        View header = Circle.mine(launcher);
        header.findViewById(R.id.tv_income).performClick();
        assertNotNull(TestApp.find(launcher, NewMobileIncomeDetail.class));
        header.findViewById(R.id.tv_gift_exchange).performClick();
        assertNotNull(TestApp.find(launcher, ExchangeCodeWindow.class));
        header.findViewById(R.id.Seeking_attention).performClick();
        assertNotNull(TestApp.find(launcher, SendRedPacketWindow.class));
    }

    /** Signing in for the day adds coins once; a second tap is refused. */
    @Test
    public void dailySignInOnce() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "signer");
        View header = Circle.mine(launcher);
        View sign = header.findViewById(R.id.btn_sign);
        GridView days = header.findViewById(R.id.gv);
        assertTrue(TestApp.waitFor(() -> days.getAdapter().getCount() > 0));
        sign.performClick();
        assertTrue(TestApp.waitFor(() -> BackendData.balance("signer", "coins") > 0));
        int coins = BackendData.balance("signer", "coins");
        TestApp.waitFor(() -> ((TextView) sign).getText().toString().equals(launcher.getString(R.string.already_sign)));
        sign.performClick();
        assertEquals(launcher.getString(R.string.already_sign_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(coins, BackendData.balance("signer", "coins"));
    }

    /** The square's grid shows the server's shortcuts and a tile opens its window. */
    @Test
    public void shortcutGridShowsTheServersChannels() throws Exception {
        Launcher launcher = TestApp.start();
        MobileCircleWindow2 circle = Circle.open(launcher);
        TestApp.waitFor(() -> TestApp.text(circle, "排行榜") != null);
        TestApp.click(circle, "排行榜");
        assertNotNull(TestApp.find(launcher, MobileCircleWindow.class));
    }

    /** A reward video watched to its end earns the server's coins for it, shown in the reward dialog. */
    @Test
    public void rewardVideoEarnsCoins() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "viewer");
        MobileCircleWindow2 circle = Circle.open(launcher);
        TestApp.waitFor(() -> TestApp.text(circle, "排行榜") != null);
        ((View) circle.findViewById(R.id.ll_scrollgroupsale).findViewById(R.id.tv_topic).getParent()).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.dialog() instanceof RewardMoneyDialog));
        assertEquals(20, BackendData.balance("viewer", "coins"));
    }

    /** With no group buy open (none is ever paid) the ticker stays off the square. */
    @Test
    public void groupSaleTickerStaysHiddenWithoutGroupBuys() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "ticker");
        MobileCircleWindow2 circle = Circle.open(launcher);
        TestApp.waitFor(() -> false);
        assertNull(circle.findViewById(R.id.tv_more));
    }

    /** A channel moved into "mine" is saved on the server when the editor closes. */
    @Test
    public void channelEditorSavesTheChoice() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "editor");
        MobileCircleWindow2 circle = Circle.open(launcher);
        TestApp.waitFor(() -> TestApp.text(circle, launcher.getString(R.string.more)) != null);
        TestApp.click(circle, launcher.getString(R.string.more));
        ChannelWindow editor = TestApp.find(launcher, ChannelWindow.class);
        GridView others = editor.findViewById(R.id.otherGridView);
        TestApp.waitFor(() -> others.getChildCount() > 0);
        String code = ((ChannelItem) others.getAdapter().getItem(0)).getCode();
        others.performItemClick(others.getChildAt(0), 0, 0);
        TestApp.idleFor(1000);
        launcher.closeWindow("Wnd_ChannelViewControl");
        assertTrue(TestApp.waitFor(() -> BackendData.field("editor", "shortcuts").contains(code)));
    }
}
