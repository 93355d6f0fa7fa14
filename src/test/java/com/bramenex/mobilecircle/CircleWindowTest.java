package com.bramenex.mobilecircle;

import static org.junit.Assert.*;

import android.view.View;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.BackendData;
import com.bramenex.minesweeper.MinesweeperWindow;
import com.bramenex.launcher.Launcher;
import com.ixvaria.ConfigCache;
import com.bramenex.WindowsIE;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The circle window, its tabs and its menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CircleWindowTest {

    /** The desktop's Forum icon opens the circle on its last tab, which shows the square's posts. */
    @Test
    public void forumOpensTheCircleWithTheSquareFeed() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        BackendData.post("alice", "春天来了");
        MobileCircleWindow2 circle = Circle.open(launcher);
        assertEquals(5, circle.getTabScrollView().getViewPager().getAdapter().getCount());
        assertEquals(4, circle.getTabScrollView().getViewPager().getCurrentItem());
        assertNotNull(Circle.waitPost(circle, "春天来了"));
        assertEquals(launcher.getString(R.string.cost_record), circle.menuTextOne.getText().toString());
    }

    /** The theme menu opens the theme center; "my themes" needs a login. */
    @Test
    public void themeMenuOpensTheThemeCenterAndAsksForALoginForMyThemes() throws Exception {
        Launcher launcher = TestApp.start();
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.tab(circle, 0);
        circle.menuTextOne.performClick();
        TestApp.pick(launcher, "ThemeOfme");
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertNull(TestApp.find(launcher, ThemeCenterWindow.class));
        circle.menuTextOne.performClick();
        TestApp.pick(launcher, "ThemeCenter");
        assertNotNull(TestApp.find(launcher, ThemeCenterWindow.class));
    }

    /** The entertainment menu opens the video list and the classic games. */
    @Test
    public void entertainmentMenuOpensVideosAndGames() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("bob", "男");
        BackendData.videoPost("bob", "好看的视频");
        BackendData.post("bob", "只有文字");
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.tab(circle, 0);
        circle.menuTextTwo.performClick();
        TestApp.pick(launcher, "MenuVideo");
        PageHostWindow videos = TestApp.find(launcher, PageHostWindow.class);
        assertNotNull(Circle.waitPost(videos, "好看的视频"));
        assertNull(Circle.post(Circle.list(videos), "只有文字"));
        circle.menuTextTwo.performClick();
        TestApp.pick(launcher, "ClassicGame");
        TestApp.pick(launcher, "saolei");
        assertNotNull(TestApp.find(launcher, MinesweeperWindow.class));
    }

    /** The floating publish icon asks for a login, then opens the publish window. */
    @Test
    public void publishIconNeedsALogin() throws Exception {
        Launcher launcher = TestApp.start();
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.tab(circle, 0);
        View icon = circle.getChildAt(2);
        icon.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertNull(TestApp.find(launcher, PublishWindow.class));
        TestApp.signIn(launcher, "pub1");
        icon.performClick();
        assertNotNull(TestApp.find(launcher, PublishWindow.class));
    }

    /** With no ads served the red-packet hint stays hidden. */
    @Test
    public void redPacketHintStaysHiddenWithoutAds() throws Exception {
        Launcher launcher = TestApp.start();
        MobileCircleWindow2 circle = Circle.open(launcher);
        TestApp.waitFor(() -> false);
        assertEquals(View.GONE, circle.getChildAt(3).getVisibility());
    }

    /** Help opens the help page with the user's ID; the official group needs QQ installed. */
    @Test
    public void helpOpensThePageWithTheUserIdAndTheGroupNeedsQq() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "me6");
        MobileCircleWindow2 circle = Circle.open(launcher);
        circle.menuView.findViewById(R.id.tv_mean6).performClick();
        WindowsIE ie = TestApp.find(launcher, WindowsIE.class);
        assertTrue(TestApp.waitFor(() -> Circle.loaded(ie, "help/index.aspx?id=" + Setting.loadUserInfo(launcher).ID)));
        Setting.saveSetting(launcher, "authority_group", "12345");
        circle.menuView.findViewById(R.id.tv_mean7).performClick();
        assertEquals(launcher.getString(R.string.qq_no_install), ShadowToast.getTextOfLatestToast());
    }

    /** The personal menu and the notifications of the "mine" tab. */
    @Test
    public void mineTabMenusOpenAboutMeAndTheMessageCenter() throws Exception {
        Launcher launcher = TestApp.start();
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.tab(circle, 1);
        circle.menuTextTwo.performClick();
        assertNull(TestApp.find(launcher, MessageListWindow.class));
        TestApp.signIn(launcher, "me7");
        circle.menuTextTwo.performClick();
        assertNotNull(TestApp.find(launcher, MessageListWindow.class));
        circle.menuTextThree.performClick();
        TestApp.pick(launcher, "AboutMe");
        assertNotNull(TestApp.find(launcher, AboutMeView.class));
    }

    /** The filter menu keeps "girls only" and reopens the circle with only girls' posts. */
    @Test
    public void filterMenuShowsOnlyGirls() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("carol", "女");
        BackendData.user("dave", "男");
        BackendData.post("dave", "男生的动态");
        BackendData.post("carol", "女生的动态");
        com.bramenex.mobilecircle.topmenubar.WindowLauncher.showMobileCircleControl(launcher);
        TestApp.click(TestApp.find(launcher, CircleWindow.class), launcher.getString(R.string.filter));
        TestApp.pick(launcher, "SHOWGIRL");
        assertEquals("1", ConfigCache.getString(launcher, "SHOWGIRLORBOY"));
        CircleWindow window = TestApp.find(launcher, CircleWindow.class);
        // The cached unfiltered list shows first; the server's filtered one replaces it.
        assertTrue(TestApp.waitFor(() -> TestApp.find(window, android.widget.ListView.class) != null
                && Circle.post(TestApp.find(window, android.widget.ListView.class), "女生的动态") != null
                && Circle.post(TestApp.find(window, android.widget.ListView.class), "男生的动态") == null));
    }

    /** The "make money" tab needs a login; the last tab's menu opens the cost record. */
    @Test
    public void makeMoneyTabNeedsALogin() throws Exception {
        Launcher launcher = TestApp.start();
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.tab(circle, 2);
        assertEquals(0, circle.getTabScrollView().getViewPager().getCurrentItem());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        TestApp.signIn(launcher, "me10");
        Circle.tab(circle, 4);
        circle.menuTextOne.performClick();
        assertNotNull(TestApp.find(launcher, NewMobileIncomeDetail.class));
    }
}
