package com.bramenex.launcher;

import android.view.View;
import android.view.ViewGroup;
import com.bramenex.TestApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzProbeCells {
    @Test
    public void probe() throws Exception {
        Launcher launcher = TestApp.start();
        ViewGroup page = (ViewGroup) launcher.workspace.getChildAt(0);
        System.out.println("PROBE rows " + CellSizeHelper.getRowCount() + " cols " + CellSizeHelper.getColumnCount() + " dir " + com.sollanix.mobiletool.Setting.getScreenOrientation());
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            Object t = v.getTag();
            if (t instanceof ShortcutInfo) {
                ShortcutInfo s = (ShortcutInfo) t;
                System.out.println("PROBE " + s.title + " " + s.cellX + "," + s.cellY + " vis " + v.getVisibility() + " at " + v.getLeft() + "," + v.getTop());
            }
        }
    }
}
