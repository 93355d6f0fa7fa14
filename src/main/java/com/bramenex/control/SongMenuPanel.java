/*
 * A one-row menu strip for a music player window with three text buttons: rescan songs, search the
 * current word and search the current song. Each click first records a popup position, computed
 * from the button and panel bounds, into shared Setting fields. It then calls the matching method
 * on the panel's parent, which must be a MusicPlayWindow. relayout rebuilds the same row geometry
 * for new bounds.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.MusicPlayWindow;
import com.bramenex.R;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.mobiletool.Setting;

public class SongMenuPanel extends AbsoluteLayout {

    private Context context;
    private ImageButtonEx resetButton, searchSongButton, searchWordButton;

    public SongMenuPanel(Context context, LayoutParams layoutParams) {
        super(context);
        setLayoutParams(layoutParams);
        this.context = context;
        this.setBackgroundResource(R.drawable.menubg);

        // Create and add the reset button
        resetButton = new ImageButtonEx(this.context, this.context.getString(R.string.BtnResetSong) + "(R)", R.drawable.clearbg, 0, 0, false);
        resetButton.setTextColor(Color.BLACK);
        // The first button sits at (size4, size8) with size size130 x size32. The other two copy
        // its size and top and follow to the right, each size4 past the previous button's right
        // edge.
        addView(resetButton, new LayoutParams(Setting.size130, Setting.size32, Setting.size4, Setting.size8));
        Setting.LayoutBounds resetButtonBounds = Setting.getBounds(resetButton);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup position is stored before the action runs. v.getParent() is this
                // panel, so the cast below targets the panel's own parent; any other parent type
                // throws ClassCastException.
                saveTouchOffset(v);
                ((MusicPlayWindow) v.getParent().getParent()).rescanSongs();
            }
        });

        // Create and add the search word button
        searchWordButton = new ImageButtonEx(this.context, this.context.getString(R.string.BtnSearchSongWord) + "(W)", R.drawable.clearbg, 0, 0, false);
        searchWordButton.setTextColor(Color.BLACK);
        addView(searchWordButton, new LayoutParams(resetButtonBounds.width, resetButtonBounds.height,
                resetButtonBounds.right + Setting.size4, resetButtonBounds.top));
        Setting.LayoutBounds searchWordButtonBounds = Setting.getBounds(searchWordButton);
        searchWordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTouchOffset(v);
                ((MusicPlayWindow) v.getParent().getParent()).searchCurrentWord();
            }
        });

        // Create and add the search song button
        searchSongButton = new ImageButtonEx(this.context, this.context.getString(R.string.BtnSearchSong) + "(S)", R.drawable.clearbg, 0, 0, false);
        searchSongButton.setTextColor(Color.BLACK);
        addView(searchSongButton, new LayoutParams(resetButtonBounds.width, resetButtonBounds.height,
                searchWordButtonBounds.right + Setting.size4, resetButtonBounds.top));
        searchSongButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTouchOffset(v);
                ((MusicPlayWindow) v.getParent().getParent()).searchCurrentSong();
            }
        });
    }

    /**
     * Must reproduce the constructor's geometry. Each button's bounds are read back after it is
     * placed and used to place the next, so the three updates must stay in this order.
     */
    public void relayout(LayoutParams lp) {
        setLayoutParams(lp);

        // Update the reset button layout
        resetButton.setLayoutParams(new LayoutParams(Setting.size130, Setting.size32, Setting.size4, Setting.size8));
        Setting.LayoutBounds resetButtonBounds = Setting.getBounds(resetButton);

        // Update the search word button layout
        searchWordButton.setLayoutParams(new LayoutParams(resetButtonBounds.width, resetButtonBounds.height,
                resetButtonBounds.right + Setting.size4, resetButtonBounds.top));
        Setting.LayoutBounds searchWordButtonBounds = Setting.getBounds(searchWordButton);

        // Update the search song button layout
        searchSongButton.setLayoutParams(new LayoutParams(resetButtonBounds.width, resetButtonBounds.height,
                searchWordButtonBounds.right + Setting.size4, resetButtonBounds.top));
    }

    /**
     * popupX is the button's left plus size4; popupY is the panel's bottom plus its height, one
     * panel height below its bottom edge. Any exception, such as a parent that is not a
     * SongMenuPanel, is swallowed and leaves the previous popup values in place.
     */
    private void saveTouchOffset(View v) {
        try {
            Setting.LayoutBounds menuPanelBounds = Setting.getBounds((SongMenuPanel) v.getParent());
            Setting.LayoutBounds touchedViewBounds = Setting.getBounds(v);
            Setting.popupX = touchedViewBounds.left + Setting.size4;
            Setting.popupY = menuPanelBounds.bottom + menuPanelBounds.height;
        } catch (Exception e) {
        }
    }
}
