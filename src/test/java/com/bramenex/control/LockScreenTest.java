package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bramenex.FlashWnd;
import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The lock screen: pattern set-up, pattern unlock, password unlock. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private static final List<LockPatternView.Cell> Z = Arrays.asList(LockPatternView.Cell.of(0, 0),
            LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 0));

    /** A long press on the field asks for the password in a dialog. */
    private static void type(EditText field, String password) {
        field.performLongClick();
        TestApp.all((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0).setText(password);
        TestApp.confirm();
    }

    /** A finger draws the cells on the pattern view, from the first to the last. */
    private static void draw(View view, List<LockPatternView.Cell> cells) {
        for (int i = 0; i < cells.size(); i++) {
            float x = view.getWidth() * (2 * cells.get(i).getColumn() + 1) / 6f, y = view.getHeight() * (2 * cells.get(i).getRow() + 1) / 6f;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void aNewPatternNeedsFourCellsAndTheSameDrawingTwice() throws Exception {
        Launcher launcher = TestApp.start();
        com.bramenex.Setting.resetLockPassword(launcher);
        GestureLock lock = TestApp.all((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), GestureLock.class).get(0);
        View next = lock.findViewById(R.id.right_btn);

        lock.onPatternDetected(Z.subList(0, 3));
        assertEquals(View.GONE, next.getVisibility());
        lock.onPatternDetected(Z);
        next.performClick();
        lock.onPatternDetected(Z.subList(0, 4));
        assertEquals(View.GONE, next.getVisibility());
        lock.onPatternDetected(Z);
        next.performClick();
        assertEquals(LockPatternView.serializePattern(Z), launcher.getSharedPreferences("lock", Context.MODE_PRIVATE).getString("lock_key", ""));
    }

    @Test
    public void theLockScreenOpensForTheStoredPatternOnly() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("lock_key", LockPatternView.serializePattern(Z)).commit();
        Setting.saveSetting(launcher, "UnlockType", "UnlockByGesture");
        FlashWnd screen = Robolectric.buildActivity(FlashWnd.class).setup().get();
        GestureLock lock = TestApp.all((ViewGroup) screen.getWindow().getDecorView(), GestureLock.class).get(0);
        com.bramenex.Setting.unlocked = false;

        draw(lock.findViewById(R.id.lock_pattern), Z.subList(0, 4));
        assertFalse(screen.isFinishing());
        draw(lock.findViewById(R.id.lock_pattern), Z);
        assertTrue(com.bramenex.Setting.unlocked);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theLockScreenOpensForTheDefaultPasswordOnly() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.saveSetting(launcher, "UnlockType", "UnlockByPass");
        Setting.saveSetting(launcher, "new_unlock_password", "");
        FlashWnd screen = Robolectric.buildActivity(FlashWnd.class).setup().get();
        UnlockPasswordView pass = TestApp.all((ViewGroup) screen.getWindow().getDecorView(), UnlockPasswordView.class).get(0);
        EditText field = TestApp.field(pass, "passwordField");
        View go = TestApp.all(pass, com.sollanix.control.ImageButtonEx.class).get(0);

        type(field, "654321");
        go.performClick();
        assertFalse(screen.isFinishing());
        type(field, "123456");
        go.performClick();
        assertTrue(screen.isFinishing());
    }
}
