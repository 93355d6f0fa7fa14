/*
 * Lets the user pick a text size and color from an inflated layout that holds a color button and a
 * size label. The size label opens a SpinerPopWindow listing ten sizes. Choosing one shows it in
 * the label, saves it under "text_size" and broadcasts the "com.font.color.change" action. The
 * color button opens a CommonDialog with a grid of twenty hex colors; confirming saves the pick
 * under "text_color" and sends the same broadcast. Both values are read from Setting at
 * construction, with defaults "20" and an empty color.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.control.SuperWindow;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class FontSettingWindow extends SuperWindow implements
        SpinerPopWindow.OnItemSelectedListener {
    private com.sollanix.control.MyImageView colorButton;

    private TextView sizeText;

    private Context  mContext;

    private SpinerPopWindow sizePopup;

    private List<String> sizes = new ArrayList<String>();

    private com.sollanix.control.CommonDialog colorDialog = null;

    private GridView colorGrid = null;

    private ArrayList<String> colors = new ArrayList<String>();

    private View rootView;

    private ColorAdapter colorAdapter;

    /**
     * The color picked in the dialog but not yet confirmed. It is empty until a cell is tapped and
     * stays set across later openings of the dialog.
     */
    private String selectedColor;

    /**
     * The saved color read at construction; it is highlighted only until a cell is picked.
     */
    private String currentColor;

    private String currentSize;

    public FontSettingWindow(ChatWindow chatWindow, Context context, String info,
            AbsoluteLayout.LayoutParams lp) {
        super(context);
        this.mContext = context;
        setLayoutParams(lp);
        if (rootView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = mLayoutInflater.inflate(R.layout.qq_color_font, null);
        }

        if (colorButton == null) {
            colorButton = (MyImageView) rootView.findViewById(R.id.qq_text_color);
        }
        if (sizeText == null) {
            sizeText = (TextView) rootView.findViewById(R.id.qq_font_size);
        }
        sizePopup = new SpinerPopWindow(context);
        sizeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSizePopup();
            }
        });
        addView(rootView);

        colorButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorDialog();
            }
        });
        currentColor = com.sollanix.mobiletool.Setting.readSetting(context, "text_color", "");
        currentSize = com.sollanix.mobiletool.Setting.readSetting(context, "text_size", "20");
        sizeText.setText(currentSize);
        // Must run only once, since each call appends the ten sizes and twenty colors again; it
        // fills sizes before the list is handed to the popup.
        initData();
        sizePopup.setItems(sizes, 0);
        sizePopup.setOnItemSelectedListener(this);
    }

    private void initData() {

        sizes.add("10");
        sizes.add("12");
        sizes.add("14");
        sizes.add("16");
        sizes.add("18");
        sizes.add("22");
        sizes.add("24");
        sizes.add("26");
        sizes.add("28");
        sizes.add("30");

        colors.add("#000000");
        colors.add("#FF0000");
        colors.add("#0000FF");
        colors.add("#008000");
        colors.add("#EEEED1");
        colors.add("#EEDC82");
        colors.add("#FFA500");
        colors.add("#800080");
        colors.add("#FFC0CB");
        colors.add("#A52A2A");
        colors.add("#808080");
        colors.add("#00FFFF");
        colors.add("#FF00FF");
        colors.add("#FFFF00");
        colors.add("#000080");
        colors.add("#008080");
        colors.add("#800000");
        colors.add("#808000");
        colors.add("#C0C0C0");
        colors.add("#FFFFFF");
    }

    /**
     * The dialog and grid are created on first use and then reused, while the adapter and click
     * listener are replaced on every opening.
     */
    private void showColorDialog() {
        if (colorDialog == null) {
            colorDialog = new com.sollanix.control.CommonDialog(mContext);
        }
        if (colorGrid == null) {
            colorGrid = new GridView(mContext);
        }
        colorGrid.setNumColumns(8);
        colorGrid.setHorizontalSpacing(10);
        colorGrid.setVerticalSpacing(10);

        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Only marks the choice, and nothing is saved until confirm. Refreshing the
                // adapter moves the highlight to this cell.
                selectedColor = colors.get(position);
                colorAdapter.notifyDataSetChanged();
            }
        });
        colorAdapter = new ColorAdapter();
        colorGrid.setAdapter(colorAdapter);

        colorDialog.setDialogTitle(mContext.getString(R.string.qq_color_name));
        colorDialog.setCustomView(colorGrid);
        // One third of the screen height, for example 640 pixels on a 1920-pixel screen.
        colorDialog.setHeight(Setting.screenHeight / 3);
        colorDialog.setConfirmButton(mContext.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming without picking a cell saves nothing and sends no broadcast.
                        if (!TextUtils.isEmpty(selectedColor)) {
                            com.sollanix.mobiletool.Setting.saveSetting(mContext, "text_color",
                                    selectedColor);
                            Intent intent = new Intent();
                            intent.setAction("com.font.color.change");
                            mContext.sendBroadcast(intent);
                        }
                        dialog.cancel();
                    }
                });
        colorDialog.setCancelButton(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        colorDialog.show();
    }

    /**
     * Sizes the dropdown to the label's current width and anchors it under the label.
     */
    private void showSizePopup() {
        // 设置宽度
        sizePopup.setWidth(sizeText.getWidth());
        // 设置位置
        sizePopup.showAsDropDown(sizeText);
    }

    /**
     * 处理 FontSettingWindow 选择字体尺寸
     * 
     * @param position 表示 FontSettingWindow 字体尺寸列表list索引
     */
    private void applySize(int position) {
        // Negative positions return without saving or broadcasting.
        if (position < 0 || position > sizes.size()) {
            return;
        }

        String size = sizes.get(position);
        sizeText.setText(size);
        com.sollanix.mobiletool.Setting.saveSetting(mContext, "text_size",
                sizes.get(position));
        // This is the same action as a color change, so one receiver can react to both settings.
        Intent intent = new Intent();
        intent.setAction("com.font.color.change");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lp) {
        setLayoutParams(lp);
        // Updates only the stored bounds; the inflated layout is not resized here.
        windowSettings = com.sollanix.mobiletool.Setting.getBounds(lp);
    }

    /**
     * Each cell shows one hex color from colors, in list order.
     */
    public class ColorAdapter extends SafeAdapter {

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            return colors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColorHolder colorHolder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.color_grid_item, null);
                colorHolder = new ColorHolder();
                colorHolder.colorText = (TextView) convertView
                        .findViewById(R.id.detail_color);
                colorHolder.colorBackground = (RelativeLayout) convertView
                        .findViewById(R.id.color_item_relatvie);
                convertView.setTag(colorHolder);
            } else {
                colorHolder = (ColorHolder) convertView.getTag();
            }
            // The highlight goes to the selected color once one is picked, and otherwise to the
            // saved color. With an empty saved color and no pick, no cell is highlighted.
            if (TextUtils.isEmpty(selectedColor)) {
                if (currentColor.equals(colors.get(position))) {
                    colorHolder.colorBackground.setBackgroundResource(R.drawable.color_bg);
                } else {
                    colorHolder.colorBackground.setBackgroundDrawable(null);
                }
            } else {
                if (selectedColor.equals(colors.get(position))) {
                    colorHolder.colorBackground.setBackgroundResource(R.drawable.color_bg);
                } else {
                    colorHolder.colorBackground.setBackgroundDrawable(null);
                }
            }

            // The hex text is drawn in the same color as its background, so the cell reads as a
            // plain swatch.
            colorHolder.colorText.setText(colors.get(position));
            // parseColor accepts the "#RRGGBB" strings held in colors; an unparseable string would
            // throw IllegalArgumentException.
            colorHolder.colorText.setBackgroundColor(Color.parseColor(colors.get(position)));
            colorHolder.colorText.setTextColor(Color.parseColor(colors.get(position)));
            return convertView;
        }

    }

    static class ColorHolder {
        public TextView colorText;

        private RelativeLayout colorBackground;
    }

    /**
     * SpinerPopWindow弹出框表项选择回调函数
     */
    @Override
    public void onItemSelected(int position) {
        // Forwards the popup's index unchanged to applySize.
        applySize(position);
    }
}
