/*
 * Builds a sidebar tool chooser in absolute coordinates, stacking a tip line, the tool list, a
 * caption, the selected list and a confirm/cancel pair from top to bottom. Each element's y comes
 * from the bottom of the one above it, so the creation order matters. Changes in toolList rebuild
 * selectedItems and repopulate selectedList, and confirm stores selectedItems under "ToolBars".
 * onLayoutParamsChanged repeats the same arithmetic for a new window size.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.control.SuperWindow;
import com.sollanix.control.CheckBoxGroup;
import com.sollanix.control.EventPool;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.Setting.LayoutBounds;

/**
 * 侧边工具栏设置窗口
 *
 */
public class SideBarSetWindow extends SuperWindow {
    // 选中的列表
    private String selectedItems;
    // 提示文本
    private TextView tipText;
    // 所有可选列表
    private CheckBoxGroup toolList;
    // 已选列表文本
    private TextView selectedText;
    // 已选列表
    private CheckBoxGroup selectedList;
    // 保存按钮
    private WindowButton confirmButton;
    // 取消按钮
    private WindowButton cancelButton;
    // 各列表高度
    private int listHeight;

    /**
     * 构造
     *
     * @param context      上下文
     * @param layoutParams 布局参数
     */
    public SideBarSetWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        setLayoutParams(layoutParams);
        // Splits between the two lists the height left after the button strip, a 5px gap and two
        // caption rows. Example: a height of 600, with scaleSmall(60) at 60 and size40 at 40,
        // gives (600 - 60 - 5 - 80) / 2 = 227.
        listHeight = (layoutParams.height - Setting.scaleSmall(60) - 5 - Setting.size40 * 2) / 2;
        tipText = Setting.addFontedTextView(context, this, context.getString(R.string.SideBarSetTips), 0, 0, layoutParams.width, Setting.size40);
        tipText.setTextColor(Color.BLACK);
        tipText.setTextSize(Setting.scaleMedium(15));
        toolList = Setting.addSeparatorView(context, this, 0, Setting.getBounds(tipText.getLayoutParams()).bottom, layoutParams.width, listHeight);
        LayoutBounds bounds = Setting.getBounds(toolList.getLayoutParams());
        // The event payload is cast to NoSortHashtable, and its keys become the selection.
        toolList.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                // 设置选中项
                NoSortHashtable h = (NoSortHashtable) event.getPara();
                // Each key is followed by a comma after a leading comma, so keys A and B give
                // ",A,B," and no keys give ",". selectedItems stays null until the first event.
                selectedItems = ",";
                for (int i = 0; i < h.size(); i++) {
                    selectedItems += h.getKeyAt(i) + ",";
                }
                // Reads the selectedList field at event time; that field is only assigned further
                // down in the constructor.
                selectedList.populate(h, selectedItems, false);
            }
        });
        selectedText = Setting.addFontedTextView(context, this, context.getString(R.string.SideBarSelected), 0, bounds.bottom, layoutParams.width, Setting.size40);
        selectedText.setTextColor(Color.BLACK);
        selectedText.setTextSize(Setting.scaleMedium(15));
        // Reuses toolList's height, so both lists get the same size.
        selectedList = Setting.addSeparatorView(context, this, 0, Setting.getBounds(selectedText.getLayoutParams()).bottom, layoutParams.width, bounds.height);
        bounds = Setting.getBounds(selectedList.getLayoutParams());
        // Events from the selected list are ignored.
        selectedList.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {

            }
        });
        // These starting positions only serve to measure the buttons; both are moved at the end of
        // the constructor.
        confirmButton = Setting.addWindowButton(context, this, R.drawable.btn_save, context.getString(R.string.Confirm), 10, bounds.bottom + Setting.size20);
        LayoutBounds confirmBounds = Setting.getBounds(confirmButton);
        confirmButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                saveSettings();
            }
        });
        cancelButton = Setting.addWindowButton(context, this, R.drawable.btn_close, context.getString(R.string.Cancel), confirmBounds.width * 2 + 10, confirmBounds.top);
        LayoutBounds cloaseBounds = Setting.getBounds(cancelButton);
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Cancel hides the soft keyboard and calls reportTag without saving.
                com.bramenex.Setting.hideSoftInput(context, v);
                reportTag();
            }
        });
        // Centres the pair on the bottom edge with a 10px gap. Example: a width of 400 and two
        // 100px buttons give confirm x = (400 - 100 - 100 - 10) / 2 = 95, and cancel then starts
        // 10 past confirm's right edge.
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(confirmBounds.width, confirmBounds.height, (layoutParams.width - confirmBounds.width - cloaseBounds.width - 10) / 2, layoutParams.height - confirmBounds.height));
        // Read again because the earlier confirmBounds still holds the old position.
        confirmBounds = Setting.getBounds(confirmButton.getLayoutParams());
        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(cloaseBounds.width, confirmBounds.height, confirmBounds.right + 10, confirmBounds.top));
        initFinished();
    }

    /**
     * 初始化完成
     */
    private void initFinished() {

    }

    // 保存设置
    private void saveSettings() {
        // 保存参数
        Setting.saveSetting(context, "ToolBars", selectedItems);
        // Saves whatever selectedItems holds at that moment, including null if toolList has never
        // fired an event.
        reportTag();
        Setting.showAlertDialogSimple(context, context.getString(R.string.SideBarSetOK));
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        // Same split as in the constructor; the buttons keep their measured size and are only
        // repositioned.
        listHeight = (layoutParams.height - Setting.scaleSmall(60) - 5 - Setting.size40 * 2) / 2;
        tipText.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, Setting.size40));
        LayoutBounds tipBounds = Setting.getBounds(tipText.getLayoutParams());
        toolList.relayoutBoxes(Setting.makeLayoutParams(0, tipBounds.bottom, layoutParams.width, listHeight));
        LayoutBounds bounds = Setting.getBounds(toolList.getLayoutParams());
        selectedText.setLayoutParams(Setting.makeLayoutParams(0, bounds.bottom, layoutParams.width, Setting.size40));
        LayoutBounds selectedBounds = Setting.getBounds(selectedText.getLayoutParams());
        selectedList.relayoutBoxes(Setting.makeLayoutParams(0, selectedBounds.bottom, layoutParams.width, bounds.height));
        LayoutBounds confirmBounds = Setting.getBounds(confirmButton);
        LayoutBounds cancelBounds = Setting.getBounds(cancelButton);
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(confirmBounds.width, confirmBounds.height, (layoutParams.width - confirmBounds.width - cancelBounds.width - 10) / 2, layoutParams.height - confirmBounds.height));
        confirmBounds = Setting.getBounds(confirmButton.getLayoutParams());
        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelBounds.width, confirmBounds.height, confirmBounds.right + 10, confirmBounds.top));
    }
}
