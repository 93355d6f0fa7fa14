/*
 * Shows a help window with a centred title bar, a scrolling block of formatted help text, an
 * invisible check box and a confirm button whose click calls reportTag. Positions are absolute and
 * computed top-down from the window size. The button is then pinned to the bottom centre and the
 * check box moved just above it. onLayoutParamsChanged repeats this arithmetic for a new size,
 * reusing the button's and check box's current widths and heights.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramenex.control.SuperWindow;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.Setting.LayoutBounds;

public class UsageHelpWindow extends SuperWindow{
    private TextView contentView;
    private CheckBox remindCheckBox;
    private WindowButton confirmButton;
    private int contentHeight;
    private ScrollView scrollView;
    private TextView titleView;
    public UsageHelpWindow(Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);
        setLayoutParams(lp);
        // Height left for the text after the button, title bar, check box row and two spacings;
        // e.g. height 800 with button 60, title 50, item 40 and spacing 10 leaves
        // 800-60-10-50-40-10=630. It goes negative when lp.height is below that sum.
        contentHeight=lp.height-Setting.buttonHeight-Setting.spacing-Setting.titleBarHeight-Setting.itemHeight-Setting.spacing;
        titleView=Setting.addFontedTextView(context, this, context.getString(R.string.ImportantHelpAlarm),0,0,lp.width,Setting.titleBarHeight);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(Setting.scaleMedium(20));
        LayoutBounds bounds=Setting.getBounds(titleView.getLayoutParams());
        contentView=new CustomTextView(context);
        contentView.setGravity(Gravity.LEFT|Gravity.TOP);
        contentView.setTextColor(Color.BLACK);
        contentView.setPadding(10,0,10,0);
        contentView.setTextSize(Setting.scaleMedium(14));
        // Underscores in the resource text become hyphens before String.format inserts
        // Setting.usageHelpArg.
        contentView.setText(String.format(context.getString(R.string.UsageHelpContent).replace("_","-"), Setting.usageHelpArg));
        scrollView=new ScrollView(context);
        scrollView.addView(contentView);
        // The scroll area starts at the title's bottom edge and spans the full width.
        addView(scrollView,new AbsoluteLayout.LayoutParams(lp.width,contentHeight,0,bounds.bottom));
        LayoutBounds scrollViewBounds=Setting.getBounds(scrollView);
        // First placed directly under the scroll area; it is moved above the button further down.
        remindCheckBox=Setting.addCheckBoxDefault(context,this,context.getString(R.string.NextTimeNotRemindMe),"Confirm",0,scrollViewBounds.bottom,lp.width,Setting.itemHeight);
        LayoutBounds bounds1=Setting.getBounds(remindCheckBox);
        remindCheckBox.setTextColor(Color.BLACK);
        // INVISIBLE rather than GONE, so the box keeps its bounds but is not shown.
        remindCheckBox.setVisibility(INVISIBLE);
        confirmButton=Setting.addWindowButton(context,this,R.drawable.btn_login,context.getString(R.string.Confirm),Setting.leftMargin,bounds1.bottom+Setting.verticalSpacing);
        LayoutBounds bounds2=Setting.getBounds(confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { reportTag(); }
        });
        // center the button horizontally at the bottom of the window
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(bounds2.width,bounds2.height,(lp.width-bounds2.width)/2,lp.height-bounds2.height));
        LayoutBounds bds3=Setting.getBounds(confirmButton.getLayoutParams());
        // The check box keeps its left edge and sits one spacing above the button's top; e.g.
        // button top 740, box height 40 and spacing 10 give a top of 690.
        remindCheckBox.setLayoutParams(new AbsoluteLayout.LayoutParams(bounds1.width,bounds1.height,bounds1.left,bds3.top-bounds1.height-Setting.spacing));
        Setting.getBounds(remindCheckBox);
    }
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lp){
        setLayoutParams(lp);
        // windowSettings is refreshed from the new params; the title and scroll area are sized
        // from lp again, while the button and check box keep their sizes and only move.
        windowSettings=Setting.getBounds(lp);
        contentHeight=lp.height-Setting.buttonHeight-Setting.spacing-Setting.titleBarHeight-Setting.itemHeight-Setting.spacing;
        titleView.setLayoutParams(Setting.makeLayoutParams(0,0,lp.width,Setting.titleBarHeight));
        LayoutBounds bounds=Setting.getBounds(titleView.getLayoutParams());
        scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width,contentHeight,0,bounds.bottom));
        LayoutBounds bounds1=Setting.getBounds(remindCheckBox);
        LayoutBounds bounds2=Setting.getBounds(confirmButton);
        // Same bottom-centre placement as in the constructor; e.g. window width 480 and button
        // width 200 give a left edge of 140.
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(bounds2.width,bounds2.height,(lp.width-bounds2.width)/2,lp.height-bounds2.height));
        LayoutBounds bds3=Setting.getBounds(confirmButton.getLayoutParams());
        remindCheckBox.setLayoutParams(new AbsoluteLayout.LayoutParams(bounds1.width,bounds1.height,bounds1.left,bds3.top-bounds1.height-Setting.spacing));
    }

}
