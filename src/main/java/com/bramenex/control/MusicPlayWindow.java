/*
 * Builds a song-list window inside an AbsoluteLayout. Five horizontal bands of image slices form
 * the frame, a bottom bar holds an info text and play, select-all and invert buttons, and a
 * GridView with one column fills the body. Songs come from the PlayList setting, a
 * semicolon-separated list of paths filtered down to files that exist; an empty setting prompts
 * the user to rescan. Checked rows are kept in the string checks as comma-wrapped positions, while
 * checkboxs maps each position to its bound CheckBox, and the selection buttons, the adapter and
 * the findNext/findPrev helpers all read or rewrite checks. Playback, lookups and rescans go to
 * the com.bramenex.MusicPlayWindow found up the parent chain, and onLayoutParamsChanged repeats
 * the constructor's geometry for a new size.
 */
package com.bramenex.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.CustomCheckBox;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.EventPool;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Song list window drawn from image pieces around a single-column GridView, with play, select-all
 * and invert buttons along the bottom bar. Its parent must be a com.bramenex.MusicPlayWindow, because several
 * handlers cast their parent chain to it.
 */
public class MusicPlayWindow extends SuperWindow
{
    /**
     * Frame slices named by band (top, header, body, lower and bottom), each with left, middle or
     * right pieces where the band has them.
     */
    private MyImageView bodyRightImage;
    private MyImageView topLeftImage;
    private MyImageView lowerLeftImage;
    private MyImageView topMiddleImage;
    private MyImageView lowerRightImage;
    private MyImageView topRightImage;
    private MyImageView headerLeftImage;
    private MyImageView headerMiddleImage;
    private MyImageView headerRightImage;
    private MyImageView bottomLeftImage;
    private MyImageView bodyLeftImage;
    private MyImageView bottomRightImage;
    private TextView infoText;
    private MyImageView bottomMiddleImage;
    private GridView lvMusic;
    /**
     * Song paths in list order. A position here is the same number used in checks, in checkboxs
     * and by the adapter.
     */
    public List<String> songs;

    /**
     * Time of the last single tap, paired with lastClickPosition to detect a double tap.
     */
    private long lastClickTime;
    private Context context;
    /**
     * Bounds of this window's own layout params, from which every width and height in the frame is
     * derived.
     */
    private Setting.LayoutBounds screenSize;

    public MusicPlayWindow(final Context context, AbsoluteLayout.LayoutParams absoluteLayoutParams)
    {
        super(context);
        this.context = context;
        setLayoutParams(absoluteLayoutParams);
        this.screenSize = Setting.getBounds(absoluteLayoutParams);
        setBackgroundColor(Color.parseColor("#1c3d7d"));
        this.songs = new ArrayList<>();
        //s1
        this.topLeftImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl1_01, 0, 0, Setting.scaleSmall(293), Setting.scaleSmall(14));
        // Each band is placed from the bounds of the piece before it, so the pieces must be
        // created in this order.
        Setting.LayoutBounds bounds = Setting.getBounds(topLeftImage);
        // The middle piece fills the gap between the 293-wide left piece and the 27-wide right
        // piece. If scaleSmall returned its input and the width were 600, it would be 600 - 27 -
        // 293 = 280 wide.
        this.topMiddleImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl1_03, bounds.right, bounds.top, this.screenSize.width - Setting.scaleSmall(27) - bounds.width, Setting.scaleSmall(14));
        this.topRightImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl1_02, this.screenSize.width - Setting.scaleSmall(27), bounds.top, Setting.scaleSmall(27), Setting.scaleSmall(14));
        //s2
        this.headerLeftImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl2_left, bounds.left, bounds.bottom, Setting.scaleSmall(20), Setting.scaleSmall(38));
        Setting.LayoutBounds bounds2 = Setting.getBounds(headerLeftImage);
        // The header's middle spans the width less both 20-wide side pieces, so a width of 600
        // gives 600 - 40 = 560.
        this.headerMiddleImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl2_middle, bounds2.right, bounds2.top, this.screenSize.width - (bounds2.width * 2), bounds2.height);
        this.headerRightImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl2_right, this.screenSize.width - bounds2.width, bounds2.top, bounds2.width, bounds2.height);
        //s3
        this.bodyLeftImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl3_left, bounds.left, bounds2.bottom, Setting.scaleSmall(20), ((this.screenSize.height - bounds2.bottom) - Setting.scaleSmall(61)));
        Setting.LayoutBounds bounds3 = Setting.getBounds(bodyLeftImage);
        this.bodyRightImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl3_right, this.screenSize.width - bounds3.width, bounds3.top, bounds3.width, bounds3.height);
        //s4
        this.lowerLeftImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl4_left, bounds.left, bounds3.bottom, Setting.scaleSmall(20), Setting.scaleSmall(38));
        Setting.LayoutBounds bounds4 = Setting.getBounds(lowerLeftImage);
        this.lowerRightImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl4_right, this.screenSize.width - bounds4.width, bounds4.top, bounds4.width, bounds4.height);
        //s5
        this.bottomLeftImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl5_01, bounds.left, bounds4.bottom, Setting.scaleSmall(119), Setting.scaleSmall(23));
        Setting.LayoutBounds bounds5 = Setting.getBounds(bottomLeftImage);
        this.bottomRightImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl5_05, this.screenSize.width - Setting.scaleSmall(24), bounds5.top, Setting.scaleSmall(24), bounds5.height);
        //播放按钮
        Setting.LayoutBounds bounds6 = Setting.getBounds(bottomRightImage);
        // Buttons are laid out right to left. Play sits against the bottom-right piece, and each
        // following button ends at the left edge of the one before it.
        playButton = Setting.addNamedImageButtonEx(context, this, context.getString(R.string.BtnPlay), R.drawable.player_pl5_03, bounds6.left - Setting.scaleSmall(50), bounds5.top, Setting.scaleSmall(50), Setting.scaleSmall(23), R.drawable.btn_config);
        Setting.LayoutBounds bounds7 = Setting.getBounds(playButton);
        playButton.setCornerRadius((float) Setting.scaleMedium(9));
        // The button's parent is this window, and its parent is the com.bramenex.MusicPlayWindow.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view)
            {
                ((com.bramenex.MusicPlayWindow) view.getParent().getParent()).playSelected();
            }
        });
        //全选按钮
        selectAllButton = Setting.addNamedImageButtonEx(context, this, context.getString(R.string.BtnSelectAll), R.drawable.player_pl5_03, bounds7.left - bounds7.width, bounds5.top, bounds7.width, bounds7.height, R.drawable.btn_config);
        // Select-all copies play's width and height so that the row of buttons stays even.
        Setting.LayoutBounds bounds8 = Setting.getBounds(selectAllButton);
        selectAllButton.setCornerRadius((float) Setting.scaleMedium(9));
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view)
            {
                // Ticks every position, including rows that have not been shown yet.
                MusicPlayWindow.this.selectAll();
            }
        });
        //取消全选按钮
        deSelectButton = Setting.addNamedImageButtonEx(context, this, context.getString(R.string.BtnDeSelect), R.drawable.player_pl5_03, bounds8.left - bounds7.width, bounds5.top, bounds7.width, bounds7.height, R.drawable.btn_config);
        Setting.LayoutBounds bounds9 = Setting.getBounds(deSelectButton);
        deSelectButton.setCornerRadius((float) Setting.scaleMedium(9));
        deSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view)
            {
                // The button labelled BtnDeSelect flips each bound checkbox rather than clearing
                // them all.
                MusicPlayWindow.this.invertSelection();
            }
        });

        //显示文本
        infoText = Setting.addFontedTextView(context, this, "", bounds5.left + Setting.size10, bounds5.top + 2, bounds9.left - Setting.size10, bounds5.height);
        infoText.setTextSize(Setting.scaleMedium(11));
        infoText.setGravity(Gravity.LEFT);
        //背景
        bottomMiddleImage = com.bramenex.Setting.addResImageView(context, this, R.drawable.player_pl5_01_middle, bounds5.right, bounds5.top, bounds9.left - bounds5.right, bounds5.height);


        //歌曲列表
        lvMusic = new GridView(context);
        // A single column makes the GridView behave as a vertical list.
        lvMusic.setNumColumns(1);
        lvMusic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override // android.widget.AdapterView.OnItemLongClickListener
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Entries use the label:key form, so the listener receives SearchSongWord,
                // SearchSong or PlaySong.
                MenuPanel menuPanel = new MenuPanel(context, new Object[]{context.getString(R.string.BtnSearchSongWord) + ":SearchSongWord", context.getString(R.string.BtnSearchSong) + "-:SearchSong", context.getString(R.string.BtnPlay) + ":PlaySong"});
                menuPanel.setTag("MenuPanel_1");
                menuPanel.setListener(new EventPool().new NoOpListener() {
                    @Override
                    public void onOperate(EventPool.OperateEvent operateEvent)
                    {
                        String obj = operateEvent.getPara().toString();
                        // The row view is the LinearLayout built by the adapter, and only its
                        // CheckBox carries a tag, so that child is ticked. setChecked does not run
                        // the checkbox's click listener, so checks is left unchanged here.
                        LinearLayout linearLayout = (LinearLayout) view;
                        for (int i2 = 0; i2 < linearLayout.getChildCount(); i2++)
                        {
                            if (linearLayout.getChildAt(i2).getTag() != null)
                            {
                                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(i2);
                                checkBox.setChecked(true);
                            }
                        }
                        // The chain runs grid, then this window, then com.bramenex.MusicPlayWindow.
                        if (obj.equals("SearchSongWord"))
                        {
                            ((com.bramenex.MusicPlayWindow) parent.getParent().getParent()).searchWordAt(position);
                        } else if (obj.equals("SearchSong"))
                        {
                            ((com.bramenex.MusicPlayWindow) parent.getParent().getParent()).searchSongAt(position);
                        } else if (obj.equals("PlaySong"))
                        {
                            ((com.bramenex.MusicPlayWindow) parent.getParent().getParent()).setCurrentIndex(position);
                        }
                    }
                });
                // If the menu cannot be added, the exception is swallowed and no menu appears.
                try
                {
                    if (Launcher.getInstance(context) != null)
                        Launcher.getInstance(context).desktopLayout.addView(menuPanel);
                } catch (Exception e2)
                {
                }
                // Returning true consumes the long press, so it does not also reach the item click
                // listener as a tap.
                return true;
            }
        });
        lvMusic.setFastScrollEnabled(true);
        // Two taps on the same row less than 500 ms apart play that row; any other tap only
        // records itself.
        lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //判断是否双击
                if (lastClickPosition == position && Math.abs(lastClickTime - System.currentTimeMillis()) < 500)
                {
                    // The reset makes a third quick tap start a new pair. Taps on row 2 at 1000,
                    // 1300 and 1400 ms play once, at the second tap.
                    lastClickPosition = -1;
                    lastClickTime = 0;
                    ((com.bramenex.MusicPlayWindow) parent.getParent().getParent()).setCurrentIndex(position);
                } else
                {
                    lastClickPosition = position;
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        lvMusic.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Only the press records the raw screen position and notifies
                // the desktop.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    try
                    {
                        if (Launcher.getInstance(context) != null)
                            Launcher.getInstance(context).handleDesktopClick();
                    } catch (Exception e2)
                    {
                    }
                    // Raw screen coordinates of the press are stored in the shared Setting fields.
                    Setting.popupX = (int) motionEvent.getRawX();
                    Setting.popupY = (int) motionEvent.getRawY();
                }
                // Returning false leaves scrolling, taps and long presses to the GridView.
                return false;
            }
        });
        lvMusic.setTag("lvMusic");
        // AbsoluteLayout params are width, height, x and y. The grid spans the body and lower
        // bands, starting size20 from the left and size8 above the body's top.
        addView(lvMusic, new AbsoluteLayout.LayoutParams(this.screenSize.width - Setting.scaleSmall(31), bounds3.height + bounds4.height, Setting.size20, bounds3.top - Setting.size8));
        // Loads the saved playlist and binds the adapter once all views exist.
        reload();
    }

    /**
     * Touches only positions whose checkbox has been bound. Each is removed from checks and
     * re-appended if it was unchecked. Starting from ,1, with two bound rows, row 0 turns checks
     * into ,1,0, and row 1 then leaves ,0,.
     */
    private void invertSelection()
    {
        for (int i2 = 0; i2 < this.songs.size(); i2++)
        {
            CheckBox checkBox = (CheckBox) this.checkboxs.get("" + i2);
            if (checkBox != null)
            {
                boolean isChecked = checkBox.isChecked();
                checkBox.setChecked(!isChecked);
                this.checks = this.checks.replace("," + i2 + ",", ",");
                if (!isChecked)
                {
                    this.checks += i2 + ",";
                }
            }
        }
    }

    /**
     * Returns the saved value even when it is empty. The rescan dialog is only offered, and the
     * user's answer arrives later through the parent, which must be a
     * com.bramenex.MusicPlayWindow.
     */
    private String loadPlayList()
    {
        String read = Setting.readSetting(context, "PlayList", "");
        if (read.equals(""))
        {
            try
            {
                CommonDialog commonDialog = new CommonDialog(context);
                commonDialog.setDialogTitle(context.getString(R.string.Alarm));
                commonDialog.setMessageText(context.getString(R.string.MusicResetTips));
                commonDialog.setIconId(R.drawable.icon_question);
                commonDialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    public void onClick(DialogInterface dialogInterface, int i2)
                    {
                        ((com.bramenex.MusicPlayWindow) MusicPlayWindow.this.getParent()).rescanSongs();
                    }
                });
                commonDialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    public void onClick(DialogInterface dialogInterface, int i2)
                    {
                        dialogInterface.cancel();
                    }
                });
                // Errors while building or showing the dialog are swallowed.
                commonDialog.show();
            } catch (Exception e2)
            {
            }
        }
        return read;
    }

    /**
     * Every index is added to checks, even one without a bound checkbox, and the contains test
     * keeps an index from being added twice.
     */
    private void selectAll()
    {
        for (int i2 = 0; i2 < this.songs.size(); i2++)
        {
            try
            {
                CheckBox checkBox = (CheckBox) this.checkboxs.get("" + i2);
                if (checkBox != null)
                {
                    checkBox.setChecked(true);
                }
                if (!this.checks.contains("," + i2 + ","))
                {
                    this.checks += i2 + ",";
                }
            } catch (Exception e2)
            {
            }
        }
    }

    /**
     * Paths are split on semicolons and kept in order only if the file exists, so a saved list a;b
     * with b deleted yields just a.
     */
    private List<String> loadSongs()
    {
        List<String> arrayList = new ArrayList<>();
        String loadPlayList = loadPlayList();
        // An empty setting returns an empty list without splitting.
        if (!loadPlayList.equals(""))
        {
            for (String str : loadPlayList.split(";"))
            {
                if (new File(str).exists())
                {
                    arrayList.add(str);
                }
            }
        }
        return arrayList;
    }

    public void refreshList()
    {
        // A null or empty list leaves the previous adapter and info text in place.
        List<String> list = this.songs;
        if (list != null && list.size() > 0)
        {
            // StaticSongInfo is formatted with the song count.
            this.infoText.setText(String.format(this.context.getString(R.string.StaticSongInfo), this.songs.size()));
            this.lvMusic.setAdapter(new SongListAdapter(this.context, this.songs));
        }
    }

    /**
     * checks is not cleared here, so stored positions carry over, by index, to the reloaded list.
     */
    public void reload()
    {
        this.songs = loadSongs();
        refreshList();
    }

    /**
     * Returns the song path at that position of the list, or "" for a position outside the
     * list.
     */
    public String getSongPath(int index)
    {
        if (index >= 0 && index < this.songs.size())
        {
            return this.songs.get(index);
        }
        return "";
    }

    /**
     * Looks for the first checked box after index. If none is found, it returns index + 1 clamped
     * to the count. For example, with 5 songs and index 4, it returns 5, one past the last
     * position.
     */
    public int findNextChecked(int index)
    {
        int i3 = index + 1;
        if (i3 > this.songs.size())
        {
            i3 = this.songs.size();
        }
        for (int i4 = i3; i4 < this.songs.size(); i4++)
        {
            // The comma-wrapped lookup keeps position 1 from matching inside ,11,.
            if (this.checks.contains("," + i4 + ","))
            {
                return i4;
            }
        }
        return i3;
    }

    /**
     * Mirrors findNextChecked. It scans down from index - 1, clamped to 0, and returns that start
     * value when nothing is checked. With index 3 and checks ,0, it returns 0, and with no checks
     * it returns 2. Index 0 returns 0 after testing position 0 itself.
     */
    public int findPrevChecked(int index)
    {
        int i3 = index - 1;
        if (i3 < 0)
        {
            i3 = 0;
        }
        for (int i4 = i3; i4 >= 0; i4--)
        {
            if (this.checks.contains("," + i4 + ","))
            {
                return i4;
            }
        }
        return i3;
    }
    /**
     * Repeats the constructor's layout step by step with makeLayoutParams instead of adding views,
     * so a change to one must also be made to the other.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams absoluteLayoutParams)
    {
        setLayoutParams(absoluteLayoutParams);
        this.screenSize = Setting.getBounds(absoluteLayoutParams);
        //s1
        this.topLeftImage.setLayoutParams(Setting.makeLayoutParams(0, 0, Setting.scaleSmall(293), Setting.scaleSmall(14)));
        // Each getBounds reads the params just set on the previous piece, so the order of these
        // calls matters just as in the constructor.
        Setting.LayoutBounds bounds = Setting.getBounds(topLeftImage);
        this.topMiddleImage.setLayoutParams(Setting.makeLayoutParams(bounds.right, bounds.top, this.screenSize.width - Setting.scaleSmall(27) - bounds.width, Setting.scaleSmall(14)));
        this.topRightImage.setLayoutParams(Setting.makeLayoutParams(this.screenSize.width - Setting.scaleSmall(27), bounds.top, Setting.scaleSmall(27), Setting.scaleSmall(14)));
        //s2
        this.headerLeftImage.setLayoutParams(Setting.makeLayoutParams(bounds.left, bounds.bottom, Setting.scaleSmall(20), Setting.scaleSmall(38)));
        Setting.LayoutBounds bounds2 = Setting.getBounds(headerLeftImage);
        this.headerMiddleImage.setLayoutParams(Setting.makeLayoutParams(bounds2.right, bounds2.top, this.screenSize.width - (bounds2.width * 2), bounds2.height));
        this.headerRightImage.setLayoutParams(Setting.makeLayoutParams(this.screenSize.width - bounds2.width, bounds2.top, bounds2.width, bounds2.height));
        //s3
        this.bodyLeftImage.setLayoutParams(Setting.makeLayoutParams(bounds.left, bounds2.bottom, Setting.scaleSmall(20), ((this.screenSize.height - bounds2.bottom) - Setting.scaleSmall(61))));
        Setting.LayoutBounds bounds3 = Setting.getBounds(bodyLeftImage);
        this.bodyRightImage.setLayoutParams(Setting.makeLayoutParams(this.screenSize.width - bounds3.width, bounds3.top, bounds3.width, bounds3.height));
        //s4
        this.lowerLeftImage.setLayoutParams(Setting.makeLayoutParams(bounds.left, bounds3.bottom, Setting.scaleSmall(20), Setting.scaleSmall(38)));
        Setting.LayoutBounds bounds4 = Setting.getBounds(lowerLeftImage);
        this.lowerRightImage.setLayoutParams(Setting.makeLayoutParams(this.screenSize.width - bounds4.width, bounds4.top, bounds4.width, bounds4.height));
        //s5
        this.bottomLeftImage.setLayoutParams(Setting.makeLayoutParams(bounds.left, bounds4.bottom, Setting.scaleSmall(119), Setting.scaleSmall(23)));
        Setting.LayoutBounds bounds5 = Setting.getBounds(bottomLeftImage);
        this.bottomRightImage.setLayoutParams(Setting.makeLayoutParams(this.screenSize.width - Setting.scaleSmall(24), bounds5.top, Setting.scaleSmall(24), bounds5.height));
        //播放按钮
        Setting.LayoutBounds bounds6 = Setting.getBounds(bottomRightImage);
        // Button order and sizes match the constructor: play at the right, then select-all and
        // invert to its left.
        playButton.setLayoutParams(Setting.makeLayoutParams(bounds6.left - Setting.scaleSmall(50), bounds5.top, Setting.scaleSmall(50), Setting.scaleSmall(23)));
        Setting.LayoutBounds bounds7 = Setting.getBounds(playButton);
        //全选按钮
        selectAllButton.setLayoutParams(Setting.makeLayoutParams(bounds7.left - bounds7.width, bounds5.top, bounds7.width, bounds7.height));
        Setting.LayoutBounds bounds8 = Setting.getBounds(selectAllButton);
        //取消全选按钮
        deSelectButton.setLayoutParams(Setting.makeLayoutParams(bounds8.left - bounds7.width, bounds5.top, bounds7.width, bounds7.height));
        Setting.LayoutBounds bounds9 = Setting.getBounds(deSelectButton);

        //显示文本
        infoText.setLayoutParams(Setting.makeLayoutParams(bounds5.left + Setting.size10, bounds5.top + 2, bounds9.left - Setting.size10, bounds5.height));
        //背景
        bottomMiddleImage.setLayoutParams(Setting.makeLayoutParams(bounds5.right, bounds5.top, bounds9.left - bounds5.right, bounds5.height));
        //歌曲列表
        lvMusic.setLayoutParams(new AbsoluteLayout.LayoutParams(this.screenSize.width - Setting.scaleSmall(31), bounds3.height + bounds4.height, Setting.size20, bounds3.top - Setting.size8));
    }

    /**
     * Adapter over a fixed list of paths, where each row is a CheckBox and a label in a horizontal
     * LinearLayout.
     */
    private class SongListAdapter extends SafeAdapter
    {
        private List<String> songs;

        private int songCount()
        {
            return this.songs.size();
        }

        @Override // android.widget.Adapter
        public int getCount()
        {
            return songCount();
        }

        @Override // android.widget.Adapter
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Returns null for a position outside the list instead of throwing.
         */
        @Override // android.widget.Adapter
        public Object getItem(int i2)
        {
            try
            {
                return this.songs.get(i2);
            } catch (Exception e2)
            {
                return null;
            }
        }

        private SongListAdapter(Context context, List<String> list)
        {
            this.songs = list;
        }

        private class SongItemHolder
        {
            CustomCheckBox checkBox;
            TextView label;

            private SongItemHolder()
            {
            }
        }

        /**
         * Rows are recycled. A new row is built only when convertView is null; otherwise the
         * holder stored in the row's tag is reused.
         */
        @Override // android.widget.Adapter
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            SongItemHolder songItemHolder;
            if (convertView == null)
            {
                LinearLayout linearLayout = new LinearLayout(MusicPlayWindow.this.context);
                songItemHolder = new SongItemHolder();
                songItemHolder.checkBox = new CustomCheckBox(MusicPlayWindow.this.context);
                songItemHolder.checkBox.setFocusable(false);
                songItemHolder.checkBox.setFocusableInTouchMode(false);
                songItemHolder.checkBox.setTextColor(Color.WHITE);
                songItemHolder.checkBox.setLayoutParams(new AbsListView.LayoutParams(Setting.size25, Setting.size50));
                // The initial tag gives the checkbox a non-null tag even before binding, which the
                // long-press handler relies on to find it.
                songItemHolder.checkBox.setTag(false);
                songItemHolder.label = new CustomTextView(MusicPlayWindow.this.context);
                // The label takes the window width less the checkbox width.
                songItemHolder.label.setLayoutParams(new AbsListView.LayoutParams(screenSize.width - Setting.size25, Setting.size50));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(songItemHolder.checkBox);
                linearLayout.addView(songItemHolder.label);
                linearLayout.setTag(songItemHolder);
                convertView = linearLayout;
            } else
            {
                songItemHolder = (SongItemHolder) convertView.getTag();
            }
            String str = (String) getItem(position);
            if (str == null)
            {
                // A row with no path is returned as it is, without rebinding.
                return convertView;
            }
            // The path replaces the initial tag.
            songItemHolder.checkBox.setTag(str);
            // A new listener is set on every bind so that it captures this row's position.
            songItemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view)
                {
                    CheckBox checkBox = (CheckBox) view;
                    if (checkBox.isChecked())
                    {
                        // Appends the position, so a lone comma becomes ,4,.
                        MusicPlayWindow.this.checks += position + ",";
                    } else
                    {
                        MusicPlayWindow musicPlayWindow = MusicPlayWindow.this;
                        // Replacing ,4, with a single comma keeps the remaining entries wrapped in
                        // commas.
                        musicPlayWindow.checks = musicPlayWindow.checks.replace("," + position + ",", ",");
                    }
                }
            });
            songItemHolder.label.setText(Setting.baseNameOf(str));
            // The box shows the state recorded in checks, not whatever state a recycled view last
            // had.
            songItemHolder.checkBox.setChecked(MusicPlayWindow.this.checks.contains("," + position + ","));
            // Registers the box under its position as a string, which selectAll and
            // invertSelection look up.
            MusicPlayWindow.this.checkboxs.put("" + position, songItemHolder.checkBox);
            return convertView;
        }
    }

    /**
     * -1 matches no position, so the first tap never counts as a double tap.
     */
    private int lastClickPosition = -1;
    public NoSortHashtable checkboxs = new NoSortHashtable();
    /**
     * Starts as a lone comma so that every entry is wrapped, such as ,0,3, for rows 0 and 3
     * checked.
     */
    private String checks = ",";
    private ImageButtonEx playButton;
    private ImageButtonEx selectAllButton;
    private ImageButtonEx deSelectButton;
}
