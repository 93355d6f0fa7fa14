package com.bramenex.mobilecircle.findfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bramenex.MainChatPanel;
import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.SubData;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.SubUi;
import com.bramenex.mobilecircle.tool.ToolActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drift bottles: picking one up from the start menu's radar, throwing it back, answering it, throwing one. */
@RunWith(RobolectricTestRunner.class)
public class DriftBottleTest {

    /** The radar of the start menu: the pick-up screen as it opens, once its result shows. */
    private static PickupBottle radar(Launcher launcher) throws Exception {
        ToolActions.openRadar(launcher);
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PickupBottle.class.getName(), pick.getComponent().getClassName());
        PickupBottle screen = Robolectric.buildActivity(PickupBottle.class, pick).setup().get();
        assertTrue(TestApp.waitFor(() -> screen.findViewById(R.id.bottle_picked_voice_msg).getVisibility() == View.VISIBLE));
        return screen;
    }

    /** Taps the picked bottle and opens what it starts. */
    private static ChuckBottle open(PickupBottle screen) {
        screen.findViewById(R.id.bottle_picked_voice_msg).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(ChuckBottle.class, detail).setup().get();
    }

    @Test
    public void pickedBottleIsReadAndThrownBackIntoTheSea() throws Exception {
        SubUi.sounds();
        Launcher launcher = TestApp.start();
        SubData.emptySea();
        SubData.bottle(SubData.user("sailor"), "你好，陌生人");
        TestApp.signIn(launcher, "finder");
        ChuckBottle bottle = open(radar(launcher));
        assertEquals("你好，陌生人", ((TextView) bottle.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("finder", SubData.holder("sailor"));

        bottle.findViewById(R.id.chuck_sea).performClick();
        assertTrue(TestApp.waitFor(() -> SubData.holder("sailor") == null));
        assertTrue(bottle.isFinishing());
        assertEquals(ChuckAnimation.class.getName(), shadowOf(bottle).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answeringABottleOpensTheChatWithItsSender() throws Exception {
        SubUi.sounds();
        Launcher launcher = TestApp.start();
        SubData.emptySea();
        SubData.bottle(SubData.user("writer"), "有人吗");
        TestApp.signIn(launcher, "reader");
        ChuckBottle bottle = open(radar(launcher));
        bottle.findViewById(R.id.chuck_respond).performClick();
        assertNotNull(TestApp.find(launcher, MainChatPanel.class));
    }

    @Test
    public void emptySeaGivesNothingToOpen() throws Exception {
        SubUi.sounds();
        Launcher launcher = TestApp.start();
        SubData.emptySea();
        TestApp.signIn(launcher, "lonely");
        PickupBottle screen = radar(launcher);
        screen.findViewById(R.id.bottle_picked_voice_msg).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Nothing in the tree opens the compose screen (ChuckBottle without a bottle); started as Android would. */
    @Test
    public void thrownTextBottleReachesTheSea() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "thrower");
        ChuckBottle compose = Robolectric.buildActivity(ChuckBottle.class, new Intent(launcher, ChuckBottle.class)).setup().get();
        compose.findViewById(R.id.chuck_speak).performClick();
        assertTrue(SubData.bottles("thrower").isEmpty());

        ((EditText) compose.findViewById(R.id.chuck_edit)).setText("瓶中信");
        compose.findViewById(R.id.chuck_speak).performClick();
        assertTrue(TestApp.waitFor(() -> SubData.bottles("thrower").contains("瓶中信")));
        assertEquals(ChuckAnimation.class.getName(), shadowOf(compose).getNextStartedActivity().getComponent().getClassName());
    }
}
