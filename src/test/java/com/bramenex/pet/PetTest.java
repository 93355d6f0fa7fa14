package com.bramenex.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.DesktopIconWindow;
import com.bramenex.LoginWindow;
import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.BackendData;
import com.bramenex.game.Games;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The pet: the pet window and its tabs, my pet's income, the desktop dog. */
@RunWith(RobolectricTestRunner.class)
public class PetTest {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static ListView list(ViewGroup page) {
        PullToRefreshListView pull = page instanceof PullToRefreshListView ? (PullToRefreshListView) page
                : TestApp.find(page, PullToRefreshListView.class);
        return pull.getRefreshableView();
    }

    private static boolean loaded(ListView list, int rows) {
        return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == rows;
    }

    /** The list's first load has answered (its empty view no longer says it is loading). */
    private static boolean loadEnded(ViewGroup page) {
        return text(R.string.no_data).equals(((TextView) ((PullToRefreshListView) page).z()).getText().toString());
    }

    private static TextView row(ListView list, int position, int id) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list).findViewById(id);
    }

    @Test
    public void thePetWindowShowsThePetAndEachTabLoadsItsList() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "petowner1");
        BackendData.credit("petowner1", "coins", 150, "签到");
        WindowLauncher.showPetWindow(launcher);
        PetWindow window = TestApp.find(launcher, PetWindow.class);
        // the tab bar loads the page shown 400 ms after the last layout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        PetTabScrollView tabs = TestApp.find(window, PetTabScrollView.class);
        List<BaseHolder> pages = TestApp.field(window, "pages");

        // the detail tab: 150 coins make a pet of level 2
        BaseHolder detail = pages.get(0);
        TextView title = (TextView) detail.findView(R.id.tv_title);
        assertTrue(TestApp.waitFor(() -> "小狗".equals(title.getText().toString())));
        assertEquals(String.format(text(R.string.pet_level), "2"), ((TextView) detail.findView(R.id.tv_level)).getText().toString());
        assertEquals(String.format(text(R.string.pet_ability), "20"), ((TextView) detail.findView(R.id.tv_ability)).getText().toString());

        // the income tab: its first list, today's coins. The shop tab asks the same page as the window opens, and
        // AQuery streams both answers into one file named after the address, so the first load may read it empty:
        // once both first loads are done, a pull reloads the list
        tabs.onClick(tabs.findViewById(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        List<ViewGroup> incomeLists = TestApp.field(pages.get(1), "pageViews");
        List<ViewGroup> shopLists = TestApp.field(pages.get(2), "pageViews");
        assertTrue(TestApp.waitFor(() -> loadEnded(incomeLists.get(0)) && loadEnded(shopLists.get(0))));
        TestApp.pullDown(incomeLists.get(0));
        ListView today = list(incomeLists.get(0));
        assertTrue(TestApp.waitFor(() -> loaded(today, 1)));
        assertEquals("签到", row(today, 0, R.id.tv_title).getText().toString());
        // the ability ranking: the user's pet among them
        tabs.onClick(tabs.findViewById(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ListView rank = list((ViewGroup) pages.get(3).getRootView());
        assertTrue(TestApp.waitFor(() -> rank.getAdapter() != null && rank.getAdapter().getCount() > rank.getHeaderViewsCount()));
        boolean listed = false;
        for (int i = 0; i < rank.getAdapter().getCount() - rank.getHeaderViewsCount(); i++) {
            listed |= "petowner1昵称".equals(row(rank, i, R.id.tv_title).getText().toString());
        }
        assertTrue(listed);

        // "my pet" on the detail tab opens the pet's income list
        detail.findView(R.id.tv_mypet).performClick();
        TestApp.idle();
        PetIncomeWindow income = TestApp.find(launcher, PetIncomeWindow.class);
        ListView all = list(income);
        assertTrue(TestApp.waitFor(() -> loaded(all, 1)));
    }

    @Test
    public void thePetWindowAsksForALogin() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showPetWindow(launcher);
        TestApp.idle();
        assertNull(TestApp.find(launcher, PetWindow.class));
        assertEquals(text(R.string.tip_to_login), TestApp.dialogMessage());
        TestApp.confirm();
        assertNotNull(TestApp.find(launcher, LoginWindow.class));
    }

    @Test
    public void thePetIconAddedToTheDesktopAsksForALoginThenShowsThePet() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleMenuCommand("BaiduRecommend");
        DesktopIconWindow add = TestApp.find(launcher, DesktopIconWindow.class);
        GridView functions = TestApp.field(add, "shortcutGrid");
        assertTrue(TestApp.waitForWithClock(() -> functions.getAdapter() != null && functions.getAdapter().getCount() > 0));
        TestApp.click(functions.getAdapter().getView(functions.getAdapter().getCount() - 1, null, functions), text(R.string.desktop_pet));
        TestApp.tapField(add, "confirmButton");
        assertTrue(TestApp.waitForWithClock(() -> TestApp.desktopIcon(launcher, text(R.string.desktop_pet)) != null));

        TestApp.tap(TestApp.desktopIcon(launcher, text(R.string.desktop_pet)));
        assertEquals(text(R.string.tip_to_login), TestApp.dialogMessage());
        TestApp.cancel();
        TestApp.signIn(launcher, "petowner2");
        TestApp.tap(TestApp.desktopIcon(launcher, text(R.string.desktop_pet)));
        PetWindow window = TestApp.find(launcher, PetWindow.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TextView title = (TextView) TestApp.<List<BaseHolder>>field(window, "pages").get(0).findView(R.id.tv_title);
        assertTrue(TestApp.waitFor(() -> "小狗".equals(title.getText().toString())));
    }

    @Test
    public void theDesktopDogPlaysAndTakesTheNextSequenceWhenLetGo() throws Exception {
        Launcher launcher = TestApp.start();
        Dog dog = new Dog(launcher);
        assertTrue(TestApp.waitFor(() -> dog.imageView != null && dog.frameAnimation != null));
        assertTrue(new File(Setting.decorConfigDir + "dog_and_girl/readme").exists());
        assertEquals(launcher.desktopLayout, dog.imageView.getParent());
        // the first sequence's three pictures, forward and back
        assertEquals(6, dog.frameAnimation.getNumberOfFrames());
        AnimationDrawable stand = dog.frameAnimation;
        // dragged and let go: it moves with the finger, then plays the next sequence
        long down = SystemClock.uptimeMillis();
        ImageView view = dog.imageView;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 60, 40, 0));
        assertEquals(50f, view.getTranslationX(), 0.1f);
        assertEquals("stand", sequence(stand));
        assertEquals("walk", sequence(dog.frameAnimation));
    }

    /** The folder (the readme's sequence) the animation's first picture was read from. */
    private static String sequence(AnimationDrawable frames) {
        return new File(shadowOf(((BitmapDrawable) frames.getFrame(0)).getBitmap()).getCreatedFromPath()).getParentFile().getName();
    }
}
