package com.bramenex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The invite share panel (ShareDialog), shown under the points page on the invite task. */
@RunWith(RobolectricTestRunner.class)
public class InviteSharePanelTest {

    /** The invite page shows the panel and its copy button copies the invite text; another page hides it. */
    @Test
    public void theInvitePageShowsTheSharePanelWhoseCopyButtonCopiesTheInvite() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "panel_user");
        String code = com.sollanix.mobiletool.Setting.getCurrentUser().getInviteCode();
        String link = Backend.baseUrl() + "Tasks/invite_friend.aspx";
        AppUtils.goLandActivity(launcher, link, true);
        IntegralActivity page = Robolectric.buildActivity(IntegralActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        WebView web = TestApp.find((ViewGroup) page.findViewById(R.id.ll_webcontent), WebView.class);
        View panel = page.findViewById(R.id.ll_Share);

        shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
        assertEquals(View.VISIBLE, panel.getVisibility());
        TestApp.find((ViewGroup) panel, ShareDialog.class).findViewById(R.id.rl_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().contains(code));

        shadowOf(web).getWebViewClient().onPageStarted(web, Backend.baseUrl() + "Tasks/money_hall.aspx", null);
        assertEquals(View.GONE, panel.getVisibility());
    }
}
