package com.bramenex.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobiletool.AppState;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What WeChat calls back into: the WeChat Pay result page (a payment left unpaid posts nothing) and
 * WeChat's message requests.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void on(String event) {
        posted.add(event);
    }

    @Test
    public void aWeChatPaymentPostsItsPendingEventOnlyWhenPaid() throws Exception {
        Launcher launcher = TestApp.start();
        EventBus.getDefault().register(this);
        // what the recharge window leaves before it hands the payment to WeChat
        AppState.current = "Pay_Recharge_MB_Success";

        WXPayEntryActivity unpaid = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(launcher, WXPayEntryActivity.class)).create().get();
        assertTrue(unpaid.isFinishing());
        assertTrue(posted.isEmpty());
        assertEquals("Pay_Recharge_MB_Success", AppState.current);

        WXAPIFactory.setPaidForTest(true);
        try {
            WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(launcher, WXPayEntryActivity.class)).create().get();
            assertTrue(paid.isFinishing());
        } finally {
            WXAPIFactory.setPaidForTest(false);
        }
        assertTrue(posted.contains("Pay_Recharge_MB_Success"));
        assertNull(AppState.current);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void weChatsMessageRequestsShowTheMessageAndReopenTheApp() throws Exception {
        Launcher launcher = TestApp.start();
        // WeChat shows the app's message (command 4), an app-extend object, as its SDK puts it in the extras
        Intent show = new Intent(launcher, WXEntryActivity.class).putExtra("_wxapi_command_type", 4)
                .putExtra("_wxobject_identifier_", "com.tencent.mm.sdk.openapi.WXAppExtendObject")
                .putExtra("_wxappextendobject_extInfo", "邀请你来玩");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, show).create().get();
        assertEquals("消息提示：邀请你来玩", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // WeChat asks for the app's content (command 3): the app opens
        Intent get = new Intent(launcher, WXEntryActivity.class).putExtra("_wxapi_command_type", 3);
        entry = Robolectric.buildActivity(WXEntryActivity.class, get).create().get();
        Intent reopened = shadowOf(entry).getNextStartedActivity();
        assertEquals(launcher.getPackageName(), reopened.getComponent().getPackageName());
    }
}
