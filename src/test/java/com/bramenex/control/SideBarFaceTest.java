package com.bramenex.control;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * What the side-bar tiles of the desktop show, with real text metrics (native graphics, the
 * screen of StartApp): SideBarTest runs without them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SideBarFaceTest {

    @Test
    public void theCalendarTileShowsTodayAndTheProfileNameFitsItsRow() throws Exception {
        Launcher launcher = TestApp.start();
        CalendarWidget calendar = TestApp.all(launcher.workspace, CalendarWidget.class).get(0);
        assertTrue(TestApp.texts(calendar).contains(new SimpleDateFormat("yyyy/M/d").format(new Date())));
        TextView name = TestApp.all(launcher.workspace, UserProfileSidebar.class).get(0).findViewById(R.id.tv_name);
        // a row lower than its text cuts the glyphs' lower half off: the name looks upside down
        assertTrue(name.getLayout().getHeight() <= name.getHeight());
    }
}
