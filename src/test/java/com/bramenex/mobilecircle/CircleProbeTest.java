package com.bramenex.mobilecircle;

import android.widget.TextView;
import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.CircleData;
import com.bramenex.launcher.Launcher;
import org.robolectric.shadows.ShadowToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "zh-rCN")
public class CircleProbeTest {
    @Test
    public void probe() throws Exception {
        Launcher launcher = Circle.start();
        TestApp.signIn(launcher, "changer");
        CircleData.credit("changer", "coins", 1500);
        launcher.openWindow2(new ExchangViewControl(launcher, launcher.createWindowLayoutParams()), "ExchangViewControl", "", "");
        ExchangViewControl exchange = TestApp.find(launcher, ExchangViewControl.class);
        exchange.findViewById(R.id.tv_magic).performClick();
        TestApp.waitFor(() -> Circle.text(exchange, launcher.getString(R.string.current_money, "1.50")) != null);
        android.widget.GridView prices = exchange.findViewById(R.id.gv);
        System.out.println("PROBE children=" + prices.getChildCount() + " count=" + prices.getAdapter().getCount());
        prices.performItemClick(prices.getChildAt(1), 1, 1);
        exchange.findViewById(R.id.tv_exchange).performClick();
        System.out.println("PROBE toast=" + ShadowToast.getTextOfLatestToast() + " dlg=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        prices.performItemClick(prices.getChildAt(0), 0, 0);
        exchange.findViewById(R.id.tv_exchange).performClick();
        System.out.println("PROBE toast=" + ShadowToast.getTextOfLatestToast() + " dlg=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        dump(exchange, "");
    }
    static void dump(android.view.View v, String ind) {
        String extra = "";
        if (v instanceof android.widget.TextView) extra += " '" + ((android.widget.TextView) v).getText() + "'";
        System.out.println("PROBE " + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + extra);
        if (v instanceof android.view.ViewGroup && ind.length() < 30) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
