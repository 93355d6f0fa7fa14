/*
 * Supplies a two-entry top bar whose labels, category then filter, come back in the same order as
 * their click listeners. The category click forwards to the CircleFilterView given at
 * construction. The filter click opens the filter menu through MobileCircleWindow2.
 */
package com.bramenex.mobilecircle.topmenubar;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.mobilecircle.CircleFilterView;
import com.bramenex.mobilecircle.MobileCircleWindow2;

public class CategoryTopMenuBar extends CommonTopMenuBar {
    /**
     * Handles the category click. It is never null-checked, so a null value only fails when the
     * first entry is clicked.
     */
    private CircleFilterView listener;

    public CategoryTopMenuBar(Context context, AbsoluteLayout.LayoutParams layoutParams,
                              CircleFilterView listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(layoutParams);
    }

    private OnClickListener[] createClickListeners() {
        OnClickListener[] listeners = new OnClickListener[]{
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.showMenu();
                    }
                }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileCircleWindow2.showFilterMenu(context);
            }
        }
        };
        return listeners;
    }

    @Override
    public String[] getLabels() {
        return new String[]{
                context.getString(R.string.cate),
                context.getString(R.string.filter)
        };
    }

    @Override
    public OnClickListener[] getClickListeners() {
        // Each call builds a fresh listener array instead of returning a cached one.
        return createClickListeners();
    }
}
