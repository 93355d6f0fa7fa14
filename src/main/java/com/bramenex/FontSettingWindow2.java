/*
 * Builds a desktop font settings panel where the user picks the icon label color, size, bold,
 * shadow and underline, and sees a test icon drawn with those choices over a preview background.
 * The constructor lays out each view from the bounds of a view placed before it, then calls
 * updatePreview and loadSettings. Every control's listener funnels into updatePreview, which
 * pushes the current fields into the test icon's label. saveSettings copies the choices into
 * static fields of com.bramenex.Setting, persists them through the imported com.sollanix Setting,
 * and asks the launcher to refresh. onLayoutParamsChanged reruns the same layout chain when the
 * window is resized.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bramenex.control.SelectDir;
import com.bramenex.control.SuperWindow;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.control.TypefaceArrayAdapter;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.IconInfo;

import java.io.File;

public class FontSettingWindow2 extends SuperWindow {

    private Context context;
    private TextView styleLabel;
    private TextView nameLabel;
    private TextView colorLabel;
    private WindowButton colorButton;
    private TextView sizeLabel;
    private Spinner sizeSpinner;
    private String[] fontSizes;
    private TextView nameLabel2;
    private CheckBox boldCheck;
    private CheckBox shadowCheck;
    private CheckBox underlineCheck;
    private TextView previewLabel;
    private MyImageView previewImage;
    private ImageButtonEx testButton;
    private WindowButton saveButton;
    private WindowButton cancelButton;
    private Setting.LayoutBounds layoutInfo;
    /**
     * Label color as an ARGB int; starts as opaque black until loadSettings replaces it with the
     * stored value.
     */
    private int fontColor = 0xff000000;
    private Drawable previewDrawable = null;
    /**
     * Point size of the label, taken either from a spinner entry or from the stored
     * DesktopFontSize setting; 14 until one of those runs.
     */
    private int fontSize = 14;
    /**
     * Pixel size of the preview area, computed from the space left above the buttons; loadSettings
     * decodes the background to these dimensions, so they must be set before it runs.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Left inset shared by the color and size rows; the constructor replaces the starting 150 with
     * Setting.size80, and onLayoutParamsChanged reuses that value.
     */
    private int rowHeight = 150;

    public FontSettingWindow2(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        setLayoutParams(layoutParams);
        this.layoutInfo = Setting.getBounds(layoutParams);
        this.rowHeight = Setting.size80;
        // Offers 18 sizes, 7 through 24: index i yields i + 7 followed by the FontSize text, so
        // index 0 starts with "7" and index 17 starts with "24".
        int fontSizeCount = 18;
        this.fontSizes = new String[fontSizeCount];
        for (int fontSizeIndex = 0; fontSizeIndex < fontSizeCount; fontSizeIndex += 1) {
            int fontSize = fontSizeIndex + 7;
            String fontSizeName = context.getString(R.string.FontSize);
            this.fontSizes[fontSizeIndex] = fontSize + fontSizeName;
        }
        // Each view below is positioned from the bounds of a view already placed, so statement
        // order is layout order; moving a step ahead of the view it measures would read the wrong
        // bounds.
        this.styleLabel = Setting.addFontedTextView(context, this,
                context.getString(R.string.FontStyleDesc), Setting.size10, Setting.size20, layoutParams.width, Setting.size30);
        this.styleLabel.setTextColor(Color.BLACK);
        this.styleLabel.setSingleLine();
        this.styleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        Setting.LayoutBounds styleBounds = Setting.getBounds(this.styleLabel);
        this.nameLabel = Setting.addFontedTextView(context, this,
                context.getString(R.string.FontNameDesc), 0, styleBounds.bottom, Setting.size80, 0);
        this.nameLabel.setTextColor(Color.BLACK);
        Setting.LayoutBounds nameBounds = Setting.getBounds(this.nameLabel);
        this.colorLabel = Setting.addFontedTextView(context, this,
                context.getString(R.string.FontColorDesc), this.rowHeight, nameBounds.bottom, Setting.size80, styleBounds.height);
        this.colorLabel.setTextColor(Color.BLACK);
        this.colorLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        Setting.LayoutBounds colorBounds = Setting.getBounds(this.colorLabel);
        // The color button sits right of the color label at the same top, and its bottom decides
        // where the size row starts.
        this.colorButton = Setting.addWindowButton(context, this, R.drawable.btn_color,
                context.getString(R.string.BtnSelect), colorBounds.right, colorBounds.top);
        this.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FontSettingWindow2.this.showColorPicker();
            }
        });
        Setting.LayoutBounds colorButtonBounds = Setting.getBounds(this.colorButton);
        this.sizeLabel = Setting.addFontedTextView(context, this,
                context.getString(R.string.FontSizeDesc), this.rowHeight, colorButtonBounds.bottom, colorBounds.width, Setting.addEditText);
        this.sizeLabel.setTextColor(Color.BLACK);
        this.sizeLabel.setSingleLine();
        this.sizeLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        Setting.LayoutBounds sizeLabelBounds = Setting.getBounds(this.sizeLabel);
        this.sizeSpinner = new Spinner(context);
        this.sizeSpinner.setAdapter(new TypefaceArrayAdapter(context, android.R.layout.simple_spinner_item, this.fontSizes));
        this.sizeSpinner.setKeepScreenOn(true);
        this.sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectedIndex, long itemId) {
                adapterView.setVisibility(View.VISIBLE);
                FontSettingWindow2.this.fontSize = Setting.parseLeadingInt(FontSettingWindow2.this.fontSizes[selectedIndex].replace(context.getString(R.string.FontSizeName), ""));
                FontSettingWindow2.this.updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The spinner spans from the label's right edge to size100 short of the window's right
        // edge, so a narrow window can make this width zero or negative.
        int sizeSpinnerWidth = layoutParams.width - sizeLabelBounds.right - Setting.size100;
        int sizeSpinnerHeight = Setting.size60;
        this.addView(this.sizeSpinner, new AbsoluteLayout.LayoutParams(sizeSpinnerWidth, sizeSpinnerHeight, sizeLabelBounds.right, sizeLabelBounds.top));
        Setting.LayoutBounds sizeSpinnerBounds = Setting.getBounds(this.sizeSpinner);
        this.nameLabel2 = Setting.addFontedTextView(context, this,
                context.getString(R.string.FontNameDesc), colorBounds.left, sizeSpinnerBounds.bottom + Setting.size10, colorBounds.width, colorBounds.height);
        this.nameLabel2.setTextColor(Color.BLACK);
        this.nameLabel2.setSingleLine();
        this.nameLabel2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        Setting.LayoutBounds nameLabel2Bounds = Setting.getBounds(this.nameLabel2);
        // The three style boxes share one row right of the second name label; shadow and underline
        // copy the bold box's top and size, with underline made size16 wider.
        this.boldCheck = Setting.addCheckBoxDefault(context, this,
                context.getString(R.string.FontBoldDesc), "Bold", nameLabel2Bounds.right, nameLabel2Bounds.top, Setting.scaleSmall(90), Setting.size45);
        this.boldCheck.setTextColor(Color.BLACK);
        this.boldCheck.setSingleLine();
        this.boldCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                FontSettingWindow2.this.updatePreview();
            }
        });
        Setting.LayoutBounds boldCheckBounds = Setting.getBounds(this.boldCheck);
        this.shadowCheck = Setting.addCheckBoxDefault(context, this,
                context.getString(R.string.FontShadowDesc), "Shadow", boldCheckBounds.right, boldCheckBounds.top, boldCheckBounds.width, boldCheckBounds.height);
        this.shadowCheck.setTextColor(Color.BLACK);
        this.shadowCheck.setSingleLine();
        this.shadowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                FontSettingWindow2.this.updatePreview();
            }
        });
        Setting.LayoutBounds shadowCheckBounds = Setting.getBounds(this.shadowCheck);
        this.underlineCheck = Setting.addCheckBoxDefault(context, this,
                context.getString(R.string.FontUnderlineDesc), "Underline", shadowCheckBounds.right, boldCheckBounds.top,
                boldCheckBounds.width + Setting.size16, boldCheckBounds.height);
        this.underlineCheck.setTextColor(Color.BLACK);
        this.underlineCheck.setSingleLine();
        this.underlineCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                FontSettingWindow2.this.updatePreview();
            }
        });
        Setting.LayoutBounds underlineCheckBounds = Setting.getBounds(this.underlineCheck);
        this.previewLabel = Setting.addFontedTextView(context, this,
                context.getString(R.string.ImgPreviewDesc), Setting.size10, underlineCheckBounds.bottom, layoutParams.width, styleBounds.height);
        this.previewLabel.setTextColor(Color.BLACK);
        this.previewLabel.setSingleLine();
        this.previewLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        Setting.LayoutBounds previewLabelBounds = Setting.getBounds(this.previewLabel);
        // The preview image gets provisional bounds here; it is resized and centered once the
        // buttons have been positioned below.
        this.previewImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.clearbg,
                previewLabelBounds.right, previewLabelBounds.bottom, layoutParams.width - previewLabelBounds.right, Setting.size30);
        this.previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both buttons are first added at a temporary spot so their own widths can be read back,
        // then moved as a pair further down.
        this.saveButton = Setting.addWindowButton(context, this, R.drawable.btn_save,
                context.getString(R.string.BtnSave), Setting.size10, Setting.size20);
        Setting.LayoutBounds saveBounds = Setting.getBounds(this.saveButton);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FontSettingWindow2.this.saveSettings();
            }
        });
        this.cancelButton = Setting.addWindowButton(context, this, R.drawable.btn_close,
                context.getString(R.string.Cancel), Setting.size10, Setting.size20);
        Setting.LayoutBounds cancelBounds = Setting.getBounds(this.cancelButton);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hides the soft keyboard and then calls reportTag, the same call the save
                // confirmation makes.
                com.bramenex.Setting.hideSoftInput(context, view);
                FontSettingWindow2.this.reportTag();
            }
        });
        // Centers the save and cancel pair along the bottom edge: x = (width - saveWidth -
        // cancelWidth - size30) / 2, so with 720, 200, 200 and 30 the save button starts at 145,
        // and cancel then follows size10 to its right.
        this.saveButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
                saveBounds.width, saveBounds.height, (layoutParams.width - saveBounds.width - cancelBounds.width - Setting.size30) / 2, layoutParams.height - cancelBounds.height));
        Setting.LayoutBounds saveButtonBounds = Setting.getBounds(this.saveButton);
        this.cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
                cancelBounds.width, saveButtonBounds.height, saveButtonBounds.right + Setting.size10, saveButtonBounds.top));
        Setting.LayoutBounds cancelButtonBounds = Setting.getBounds(this.cancelButton);
        // Preview fills the space above the buttons and keeps the configured aspect ratio
        this.previewWidth = Setting.aspectWidth * (cancelButtonBounds.top - previewLabelBounds.bottom - Setting.size30) / Setting.aspectHeight;
        this.previewHeight = cancelButtonBounds.top - previewLabelBounds.bottom - Setting.size30;
        this.previewImage.setLayoutParams(new AbsoluteLayout.LayoutParams(
                this.previewWidth, this.previewHeight, (layoutParams.width - this.previewWidth) / 2, previewLabelBounds.bottom));
        Setting.LayoutBounds previewImageBounds = Setting.getBounds(this.previewImage);
        this.testButton = new ImageButtonEx(context,
                context.getString(R.string.BtnTest), R.drawable.desktop_mycomputer, true);
        // Visibility is set back to visible before the size check so the same sequence in
        // onLayoutParamsChanged shows the preview again when a window grows past the threshold.
        this.previewImage.setVisibility(View.VISIBLE);
        this.testButton.setVisibility(View.VISIBLE);
        this.previewLabel.setVisibility(View.VISIBLE);
        if (this.previewHeight < Setting.minPreviewHeight) {
            // Too little room for a preview: hide it
            this.previewImage.setVisibility(View.INVISIBLE);
            this.testButton.setVisibility(View.INVISIBLE);
            this.previewLabel.setVisibility(View.INVISIBLE);
            // The test button is added as a child in each of the three branches, hidden or not, so
            // updatePreview and later layout passes can rely on it being in the view tree.
            int testButtonSize = Setting.iconSize;
            this.addView(this.testButton, new AbsoluteLayout.LayoutParams(
                    testButtonSize, testButtonSize, previewImageBounds.left, previewLabelBounds.top));
        } else if (Setting.compactIconLayout) {
            int testButtonSize = Setting.iconSize;
            this.addView(this.testButton, new AbsoluteLayout.LayoutParams(
                    testButtonSize, testButtonSize, previewImageBounds.left, previewImageBounds.top - Setting.iconTopOffset));
        } else {
            int testButtonSize = Setting.iconSize;
            int offset = Setting.size20;
            this.addView(this.testButton, new AbsoluteLayout.LayoutParams(
                    testButtonSize, testButtonSize, previewImageBounds.left + offset, previewImageBounds.top + offset));
        }
        // updatePreview first draws the defaults; loadSettings then applies the stored values, and
        // each setChecked that changes a box fires its listener and redraws again.
        this.updatePreview();
        this.loadSettings();
    }

    /**
     * The background comes from the file path in Setting.pendingTitle, decoded to the preview
     * size; a missing file or any exception while decoding falls back to the wallpaper drawable.
     */
    private void loadSettings() {
        File backgroundFile = new File(Setting.pendingTitle);
        if (!backgroundFile.exists()) {
            this.previewDrawable = com.bramenex.Setting.loadWallpaperDrawable(this.context);
        } else {
            try {
                Bitmap scaledBitmap = Setting.decodeScaledFile(Setting.pendingTitle, this.previewWidth, this.previewHeight);
                this.previewDrawable = new BitmapDrawable(scaledBitmap);
            } catch (Exception exception) {
                this.previewDrawable = com.bramenex.Setting.loadWallpaperDrawable(this.context);
            }
        }
        // The "-1" default parses to -1, which as an ARGB int is opaque white.
        String colorText = Setting.readSetting(this.context, "DesktopFontColor", "-1");
        this.fontColor = Setting.parseLeadingInt(colorText);
        // Booleans are stored as text and only an exact "true" checks a box; shadow defaults to
        // on, bold and underline to off.
        this.boldCheck.setChecked(Setting.readSetting(this.context, "DesktopFontBold", "false").equals("true"));
        this.underlineCheck.setChecked(Setting.readSetting(this.context, "DesktopFontUnderLine", "false").equals("true"));
        this.shadowCheck.setChecked(Setting.readSetting(this.context, "DesktopFontShadow", "true").equals("true"));
        String sizeText = Setting.readSetting(this.context, "DesktopFontSize", "14");
        this.fontSize = Setting.parseLeadingInt(sizeText);
        // Selects the entry that starts with the stored size's digits, without stopping at the
        // first match, so the last one wins: a stored 2 matches the entries for 20 to 24 and
        // selects 24, while a value that matches nothing leaves the spinner where it was.
        for (int index = 0; index < this.fontSizes.length; index += 1) {
            if (this.fontSizes[index].startsWith(this.fontSize + "")) {
                this.sizeSpinner.setSelection(index);
            }
        }
        // With no drawable loaded, the image keeps the clearbg resource it was created with.
        if (this.previewDrawable != null) {
            this.previewImage.setImageDrawable(this.previewDrawable);
        }
    }

    /**
     * Rebuilds the test icon's label from the current fields and checkbox states; the name is
     * empty and the fifth flag is the constant false, so this window never toggles it.
     */
    private void updatePreview() {
        this.testButton.setLabel(this.context.getString(R.string.BtnTest), new IconInfo(
                "",
                this.fontColor,
                this.fontSize,
                this.boldCheck.isChecked(),
                false,
                this.shadowCheck.isChecked(),
                this.underlineCheck.isChecked()
        ));
    }

    /**
     * Updates the in-memory static settings first, then persists them; the font name isn't
     * editable here, so it is reread from storage, and italic is saved from its existing static
     * value.
     */
    private void saveSettings() {
        com.bramenex.Setting.desktopFontColor = this.fontColor;
        com.bramenex.Setting.desktopFontName = Setting.readSetting(this.context, "DesktopFontName", "");
        com.bramenex.Setting.desktopFontBold = this.boldCheck.isChecked();
        com.bramenex.Setting.desktopFontUnderLine = this.underlineCheck.isChecked();
        com.bramenex.Setting.desktopFontShadow = this.shadowCheck.isChecked();
        com.bramenex.Setting.desktopFontSize = this.fontSize;
        // Color and size are stored as decimal text, the form loadSettings parses back.
        Setting.saveSetting(this.context, "DesktopFontColor", com.bramenex.Setting.desktopFontColor + "");
        Setting.saveBoolSetting(this.context, "DesktopFontBold", com.bramenex.Setting.desktopFontBold);
        Setting.saveBoolSetting(this.context, "DesktopFontUnderLine", com.bramenex.Setting.desktopFontUnderLine);
        Setting.saveBoolSetting(this.context, "DesktopFontItalic", com.bramenex.Setting.desktopFontItalic);
        Setting.saveBoolSetting(this.context, "DesktopFontShadow", com.bramenex.Setting.desktopFontShadow);
        Setting.saveSetting(this.context, "DesktopFontSize", com.bramenex.Setting.desktopFontSize + "");
        // The settings are already saved at this point; any exception while building or showing
        // the dialog is swallowed, so the save still stands.
        try {
            CommonDialog dialog = new CommonDialog(this.context);
            dialog.setDialogTitle(this.context.getString(R.string.Alarm));
            dialog.setMessageText(this.context.getString(R.string.ChangeBgSuccess));
            dialog.setIconId(R.drawable.icon_question);
            dialog.setConfirmButton(this.context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        FontSettingWindow2.this.reportTag();
                        // The desktop is refreshed only when a launcher instance exists, and
                        // errors from reportTag or the refresh are ignored.
                        if (com.bramenex.launcher.Launcher.getInstance(FontSettingWindow2.this.context) != null) {
                            com.bramenex.launcher.Launcher.getInstance(FontSettingWindow2.this.context).refreshDesktop();
                        }
                    } catch (Exception exception) {
                    }
                }
            });
            dialog.show();
        } catch (Exception exception) {
        }
    }

    /**
     * Opens a picker seeded with the current color; a chosen color replaces fontColor and redraws
     * the preview, but nothing is persisted until save.
     */
    private void showColorPicker() {
        com.bramenex.control.ColorPickerDialog dialog = new com.bramenex.control.ColorPickerDialog(this.context, new com.bramenex.control.ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int colorValue) {
                FontSettingWindow2.this.fontColor = colorValue;
                FontSettingWindow2.this.updatePreview();
            }
        }, this.fontColor);
        dialog.show();
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        this.setLayoutParams(layoutParams);
        this.layoutInfo = Setting.getBounds(layoutParams);
        this.styleLabel.setLayoutParams(Setting.makeLayoutParams(Setting.size10, Setting.size20, layoutParams.width, Setting.size30));
        Setting.LayoutBounds styleBounds = Setting.getBounds(this.styleLabel);
        this.nameLabel.setLayoutParams(Setting.makeLayoutParams(0, styleBounds.bottom, Setting.size80, 0));
        Setting.LayoutBounds nameBounds = Setting.getBounds(this.nameLabel);
        this.colorLabel.setLayoutParams(Setting.makeLayoutParams(this.rowHeight, nameBounds.bottom, Setting.size80, styleBounds.height));
        Setting.LayoutBounds colorBounds = Setting.getBounds(this.colorLabel);
        // The color button is not moved here; its current bounds still decide where the size row
        // begins.
        Setting.LayoutBounds colorButtonBounds = Setting.getBounds(this.colorButton);
        this.sizeLabel.setLayoutParams(Setting.makeLayoutParams(this.rowHeight, colorButtonBounds.bottom, colorBounds.width, Setting.addEditText));
        Setting.LayoutBounds sizeLabelBounds = Setting.getBounds(this.sizeLabel);
        this.sizeSpinner.setLayoutParams(new AbsoluteLayout.LayoutParams(
                layoutParams.width - sizeLabelBounds.right - Setting.size100, Setting.size60, sizeLabelBounds.right, sizeLabelBounds.top));
        Setting.LayoutBounds sizeSpinnerBounds = Setting.getBounds(this.sizeSpinner);
        this.nameLabel2.setLayoutParams(Setting.makeLayoutParams(colorBounds.left, sizeSpinnerBounds.bottom + Setting.size10, colorBounds.width, colorBounds.height));
        Setting.LayoutBounds nameLabel2Bounds = Setting.getBounds(this.nameLabel2);
        this.boldCheck.setLayoutParams(Setting.makeLayoutParams(nameLabel2Bounds.right, nameLabel2Bounds.top, Setting.scaleSmall(90), Setting.size45));
        Setting.LayoutBounds boldCheckBounds = Setting.getBounds(this.boldCheck);
        this.shadowCheck.setLayoutParams(Setting.makeLayoutParams(boldCheckBounds.right, boldCheckBounds.top, boldCheckBounds.width, boldCheckBounds.height));
        Setting.LayoutBounds shadowCheckBounds = Setting.getBounds(this.shadowCheck);
        this.underlineCheck.setLayoutParams(Setting.makeLayoutParams(shadowCheckBounds.right, boldCheckBounds.top, boldCheckBounds.width + Setting.size16, boldCheckBounds.height));
        Setting.LayoutBounds underlineCheckBounds = Setting.getBounds(this.underlineCheck);
        this.previewLabel.setLayoutParams(Setting.makeLayoutParams(Setting.size10, underlineCheckBounds.bottom, layoutParams.width, styleBounds.height));
        Setting.LayoutBounds previewLabelBounds = Setting.getBounds(this.previewLabel);
        this.previewImage.setLayoutParams(Setting.makeLayoutParams(
                previewLabelBounds.right, previewLabelBounds.bottom, layoutParams.width - previewLabelBounds.right, Setting.size30));
        // Button sizes are read from their current bounds before the pair is repositioned with the
        // same centering formula as the constructor.
        Setting.LayoutBounds saveButtonBounds = Setting.getBounds(this.saveButton);
        Setting.LayoutBounds cancelButtonBounds = Setting.getBounds(this.cancelButton);
        this.saveButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
                saveButtonBounds.width, saveButtonBounds.height, (layoutParams.width - saveButtonBounds.width - cancelButtonBounds.width - Setting.size30) / 2, layoutParams.height - saveButtonBounds.height));
        Setting.LayoutBounds savedSaveButtonBounds = Setting.getBounds(this.saveButton);
        this.cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
                cancelButtonBounds.width, savedSaveButtonBounds.height, savedSaveButtonBounds.right + Setting.size10, savedSaveButtonBounds.top));
        Setting.LayoutBounds layoutCancelButtonBounds = Setting.getBounds(this.cancelButton);
        this.previewWidth = Setting.aspectWidth * (layoutCancelButtonBounds.top - previewLabelBounds.bottom - Setting.size30) / Setting.aspectHeight;
        this.previewHeight = layoutCancelButtonBounds.top - previewLabelBounds.bottom - Setting.size30;
        this.previewImage.setLayoutParams(new AbsoluteLayout.LayoutParams(
                this.previewWidth, this.previewHeight, (layoutParams.width - this.previewWidth) / 2, previewLabelBounds.bottom));
        Setting.LayoutBounds finalPreviewImageBounds = Setting.getBounds(this.previewImage);
        this.previewImage.setVisibility(View.VISIBLE);
        this.testButton.setVisibility(View.VISIBLE);
        this.previewLabel.setVisibility(View.VISIBLE);
        // Same three test-button placements as the constructor, applied with setLayoutParams
        // because the button is already a child.
        if (this.previewHeight < Setting.minPreviewHeight) {
            this.previewImage.setVisibility(View.INVISIBLE);
            this.testButton.setVisibility(View.INVISIBLE);
            this.previewLabel.setVisibility(View.INVISIBLE);
            int testButtonSize = Setting.iconSize;
            this.testButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    testButtonSize, testButtonSize, finalPreviewImageBounds.left, previewLabelBounds.top));
        } else if (Setting.compactIconLayout) {
            int testButtonSize = Setting.iconSize;
            this.testButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    testButtonSize, testButtonSize, finalPreviewImageBounds.left, finalPreviewImageBounds.top - Setting.iconTopOffset));
        } else {
            int testButtonSize = Setting.iconSize;
            int offset = Setting.size20;
            this.testButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    testButtonSize, testButtonSize, finalPreviewImageBounds.left + offset, finalPreviewImageBounds.top + offset));
        }
        // Resize any directory picker opened on top of this window
        for (int index = 0; index < this.getChildCount(); index += 1) {
            // A directory picker is recognized by a tag beginning with "SelectDir" and resized to
            // fill the whole window from the origin, using the layoutInfo just stored above.
            if (this.getChildAt(index).getTag() != null && this.getChildAt(index).getTag().toString().startsWith("SelectDir")) {
                Setting.LayoutBounds infoBounds = this.layoutInfo;
                ((SelectDir) this.getChildAt(index)).onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(
                        infoBounds.width, infoBounds.height, 0, 0));
            }
        }
    }

    @Override
    public void onRemoved() {
        // Detaches the preview drawable's callback so it keeps no reference back to a view once
        // this window is removed.
        if (this.previewDrawable != null) {
            this.previewDrawable.setCallback(null);
        }
    }
}
