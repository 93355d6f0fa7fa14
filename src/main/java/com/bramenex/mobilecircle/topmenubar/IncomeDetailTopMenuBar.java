/*
 * Supplies a one-entry top bar whose only click listener asks the parent NewMobileIncomeDetail
 * window to show its type menu.
 */
package com.bramenex.mobilecircle.topmenubar;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.mobilecircle.NewMobileIncomeDetail;

public class IncomeDetailTopMenuBar extends CommonTopMenuBar {
    public IncomeDetailTopMenuBar(Context context,
            AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        setLayoutParams(layoutParams);
    }

    private OnClickListener[] createClickListeners() {
        OnClickListener[] listeners = new OnClickListener[]{
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The parent is read and cast at click time, so the bar must be a direct
                        // child of NewMobileIncomeDetail when clicked.
                        NewMobileIncomeDetail me = (NewMobileIncomeDetail) getParent();
                        me.showTypeMenu();
                    }
                }
        };
        return listeners;
    }

    @Override
    public OnClickListener[] getClickListeners() {
        // Builds a new listener array on each call.
        return createClickListeners();
    }

    @Override
    public String[] getLabels() {
        return new String[]{ "筛选" };
    }
}
