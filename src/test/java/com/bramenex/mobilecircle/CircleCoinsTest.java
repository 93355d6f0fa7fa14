package com.bramenex.mobilecircle;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/** Recharging (unpaid), group buying, income records, exchanging coins, gift codes, the address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CircleCoinsTest {

    /** A recharge and a group recharge by Alipay stay unpaid: no MoBi arrive. */
    @Test
    public void rechargeAndGroupRechargeStayUnpaid() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "payer");
        Circle.mine(launcher).findViewById(R.id.tv_recharge).performClick();
        RechargeMBWindow recharge = TestApp.find(launcher, RechargeMBWindow.class);
        RecyclerView prices = recharge.findViewById(R.id.recyclerview);
        assertTrue(TestApp.waitFor(() -> prices.getAdapter() != null && prices.getAdapter().getItemCount() == 3));
        TestApp.tap(recharge.findViewById(R.id.iv_alipay));
        TestApp.tap(recharge.findViewById(R.id.tv_pay_sure));
        assertTrue(ShadowToast.showedToast("支付未完成"));
        TestApp.tap(recharge.findViewById(R.id.ll_group_sure));
        CommitGroupMBWindow group = TestApp.find(launcher, CommitGroupMBWindow.class);
        assertNotNull(group);
        RecyclerView groupPrices = group.findViewById(R.id.recyclerview);
        TestApp.waitFor(() -> groupPrices.getAdapter() != null && groupPrices.getAdapter().getItemCount() > 0);
        ShadowToast.reset();
        TestApp.tap(group.findViewById(R.id.iv_alipay));
        TestApp.tap(group.findViewById(R.id.tv_pay_sure));
        assertTrue(ShadowToast.showedToast("支付未完成"));
        assertEquals(0, BackendData.balance("payer", "mobi"));
    }

    /** With no group buy ever paid, the group-sale center lists none and a group buy's detail is refused. */
    @Test
    public void groupSaleCenterIsEmptyAndADetailIsRefused() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "grouper");
        Circle.mine(launcher).findViewById(R.id.tv_collage_recharge).performClick();
        NewGroupSaleWindow center = TestApp.find(launcher, NewGroupSaleWindow.class);
        assertNotNull(center);
        TestApp.waitFor(() -> false);
        ListView list = TestApp.find(center, ListView.class);
        assertTrue(list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0);
        WindowLauncher.showCollageResult(launcher, "12345", false);
        TestApp.waitFor(() -> TestApp.find(launcher, CollageResultWindow.class) == null);
        assertNull(TestApp.find(launcher, CollageResultWindow.class));
    }

    /** A group started with a paid recharge is listed; its detail shows it open with the starter, and a paid join counts. */
    @Test
    public void aPaidGroupIsListedAndJoinable() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("captain", "女");
        String group = com.bramenex.backend.Backend.setPaid("captain", 10, null);
        TestApp.signIn(launcher, "joiner");
        Circle.mine(launcher).findViewById(R.id.tv_collage_recharge).performClick();
        ListView list = TestApp.field(TestApp.find(launcher, NewGroupSaleWindow.class), "rechargeListView");
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1));
        list.getAdapter().getView(0, null, list).performClick();
        CollageResultWindow detail = TestApp.find(launcher, CollageResultWindow.class);
        assertTrue(TestApp.waitFor(() -> TestApp.textContaining(detail, "还差 2 人成团") != null));
        assertEquals(group, com.bramenex.backend.Backend.setPaid("joiner", 10, group));
        detail.loadDetail(group);
        assertTrue(TestApp.waitFor(() -> TestApp.textContaining(detail, "参团成功") != null));
    }

    /** A group's countdown shows only the time left, never the time of day in between. */
    @Test
    public void aGroupCountdownShowsOnlyTheTimeLeft() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("leader", "女");
        String group = com.bramenex.backend.Backend.setPaid("leader", 10, null);
        TestApp.signIn(launcher, "looker");
        WindowLauncher.showCollageResult(launcher, group, false);
        CollageResultWindow detail = TestApp.find(launcher, CollageResultWindow.class);
        assertTrue(TestApp.waitFor(() -> TestApp.textContaining(detail, "还差 2 人成团") != null));
        List<String> shown = new java.util.ArrayList<>();
        detail.remainTime.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(android.text.Editable s) { shown.add(s.toString()); }
        });
        TestApp.idleFor(3000);
        assertFalse(shown.isEmpty());
        for (String text : shown) {
            assertTrue(text, text.matches("23:5\\d:\\d\\d"));
        }
    }

    /** When the last group in the circle's group-sale banner runs out, the banner empties and the circle stays up. */
    @Test
    public void theLastGroupRunningOutLeavesTheBannerEmpty() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("hurried");
        TestApp.signIn(launcher, "waiter");
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.tab(circle, 0);
        Object home = TestApp.<List<?>>field(circle, "pageControls").get(0);
        assertTrue(TestApp.waitFor(() -> TestApp.field(home, "adController") != null));
        ListView list = TestApp.field(TestApp.field(home, "adController"), "listView");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date end = new Date(System.currentTimeMillis() / 1000 * 1000 + 4000);
        BackendData.item("groupsale", null, "Starter", "hurried", "Price", "10", "MoBi", "100", "Members", "hurried",
                "StartDate", format.format(new Date()), "EndDate", format.format(end));
        // a group bought meanwhile has the banner reload its list
        EventBus.getDefault().post("REFRESH_GROUP_SALE_LIST");
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null));
        // the countdown's next tick comes in the second after the end
        Thread.sleep(Math.max(0, end.getTime() + 100 - System.currentTimeMillis()));
        TestApp.idleFor(1000);
        assertTrue(TestApp.<List<?>>field(list.getAdapter(), "groupList").isEmpty());
        TestApp.idleFor(1000);
    }

    /** The income detail shows my MoBi balance and its records. */
    @Test
    public void incomeDetailShowsBalanceAndRecords() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "earner2");
        BackendData.credit("earner2", "mobi", 45);
        Circle.mine(launcher).findViewById(R.id.tv_income).performClick();
        NewMobileIncomeDetail detail = TestApp.find(launcher, NewMobileIncomeDetail.class);
        TextView balance = detail.findViewById(R.id.tv_current_money);
        assertTrue(TestApp.waitFor(() -> "45".equals(balance.getText().toString())));
        assertTrue(Circle.shows(TestApp.find(detail, ListView.class), "+45"));
    }

    /** Gold coins are exchanged for MoBi; a price above the balance is refused. */
    @Test
    public void exchangeCoinsForMobi() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "changer");
        BackendData.credit("changer", "coins", 1500);
        launcher.openWindow(new ExchangViewControl(launcher, launcher.createWindowLayoutParams()), "ExchangViewControl", "", "");
        ExchangViewControl exchange = TestApp.find(launcher, ExchangViewControl.class);
        TestApp.tap(exchange.findViewById(R.id.tv_magic));
        assertTrue(TestApp.waitFor(() -> TestApp.text(exchange, launcher.getString(R.string.current_money, "1.50")) != null));
        android.widget.GridView prices = exchange.findViewById(R.id.gv);
        prices.performItemClick(prices.getChildAt(1), 1, 1);
        TestApp.tap(exchange.findViewById(R.id.tv_exchange));
        assertEquals(launcher.getString(R.string.exchenge_tip2), ShadowToast.getTextOfLatestToast());
        prices.performItemClick(prices.getChildAt(0), 0, 0);
        TestApp.tap(exchange.findViewById(R.id.tv_exchange));
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> BackendData.balance("changer", "mobi") == 10));
        assertEquals(500, BackendData.balance("changer", "coins"));
    }

    /** A gift code needs the captcha, then adds its coins once; the address is saved after its checks. */
    @Test
    public void giftCodeAndDeliveryAddress() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "gifted");
        BackendData.item("code", "GIFT88", "Coins", "88");
        Circle.mine(launcher).findViewById(R.id.tv_gift_exchange).performClick();
        ExchangeCodeWindow window = TestApp.find(launcher, ExchangeCodeWindow.class);
        Circle.type(window, R.id.edit_gifts_code, "GIFT88");
        TestApp.tap(window.findViewById(R.id.btn_commit));
        assertEquals(launcher.getString(R.string.VerifyIsNeed), ShadowToast.getTextOfLatestToast());
        String captcha = ((TextView) window.findViewById(R.id.tv_checkRemeber)).getText().toString();
        Circle.type(window, R.id.edit_checkRemeber, captcha);
        TestApp.tap(window.findViewById(R.id.btn_commit));
        assertTrue(TestApp.waitFor(() -> BackendData.balance("gifted", "coins") == 88));
        TestApp.tap(window.findViewById(R.id.btn_commit));
        assertTrue(TestApp.waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast())));

        TestApp.tap(window.findViewById(R.id.tv_address));
        AddressManagerWindow address = TestApp.find(launcher, AddressManagerWindow.class);
        Circle.type(address, R.id.et_name, "张三");
        Circle.type(address, R.id.et_tel, "13800001111");
        Circle.type(address, R.id.et_adress, "北京市海淀区");
        Circle.type(address, R.id.et_door_number, "1号");
        Circle.type(address, R.id.et_zip_code, "1000");
        TestApp.tap(address.findViewById(R.id.tv_save));
        assertEquals(launcher.getString(R.string.zip_code_error), ShadowToast.getTextOfLatestToast());
        Circle.type(address, R.id.et_zip_code, "100080");
        TestApp.tap(address.findViewById(R.id.tv_save));
        assertTrue(TestApp.waitFor(() -> "13800001111".equals(BackendData.address("gifted", "Phone"))));
    }
}
