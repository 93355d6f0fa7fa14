package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bramenex.backend.Backend;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Membership: buying it (the payments stay unpaid), the VIP centre, a group-buy's detail. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    /** The membership window as the circle's menu opens it, once its prices have loaded. */
    static MembersIntroductionWindow openMembership(Launcher launcher) throws Exception {
        WindowLauncher.showMembersIntroduction(launcher);
        MembersIntroductionWindow window = TestApp.find(launcher, MembersIntroductionWindow.class);
        TextView money = window.findViewById(R.id.tv_money);
        assertTrue(TestApp.waitFor(() -> "￥198.0".equals(money.getText().toString())));
        return window;
    }

    @Test
    public void buyMembershipByAlipayStaysUnpaid() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "buyer");
        MembersIntroductionWindow window = openMembership(launcher);
        window.findViewById(R.id.iv_alipay).performClick();
        TestApp.idle();
        window.findViewById(R.id.tv_pay_sure).performClick();
        TestApp.idle();

        assertTrue(ShadowToast.showedToast("支付未完成"));
        TestApp.signIn(launcher, user);
        assertFalse(Setting.loadUserInfo(launcher).isGoldenMember());
    }

    @Test
    public void buyingWithTooFewCoinsOffersARecharge() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "poorbuyer");
        MembersIntroductionWindow window = openMembership(launcher);
        window.findViewById(R.id.iv_coinpay).performClick();
        assertEquals("19800" + launcher.getString(R.string.mobi), ((TextView) window.findViewById(R.id.tv_money)).getText().toString());
        TestApp.idle();
        window.findViewById(R.id.tv_pay_sure).performClick();

        assertTrue(AccountTest.dialogText().contains(launcher.getString(R.string.mobi_not_enough)));
    }

    @Test
    public void aGoldenMemberCannotBuyAgain() throws Exception {
        Launcher launcher = TestApp.start();
        Backend.setGolden(TestApp.signIn(launcher, "goldbuyer"), true);
        TestApp.signIn(launcher, "goldbuyer");
        MembersIntroductionWindow window = openMembership(launcher);

        TextView pay = window.findViewById(R.id.tv_pay_sure);
        assertEquals("已激活", pay.getText().toString());
        assertFalse(pay.isEnabled());
    }

    @Test
    public void vipCentreShowsTheTiersNotActivated() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "vipviewer");
        launcher.toggleTopMenu(true, "");
        VIPCenterWindow window = TestApp.find(launcher, VIPCenterWindow.class);

        TextView diamond = window.findViewById(R.id.item_launcher_vip_diamond).findViewById(R.id.tv_vip_status);
        assertEquals(launcher.getString(R.string.active_now), diamond.getText().toString());
    }

    @Test
    public void groupBuyDetailNeedsALogin() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showCollageDetail(launcher, "1");

        assertNull(TestApp.find(launcher, MyCollageDetailWindow.class));
        assertTrue(AccountTest.dialogText().contains(launcher.getString(R.string.tip_to_login)));
    }
}
