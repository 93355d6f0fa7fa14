/*
 * Builds a top bar of three text buttons (file, view, edit) placed left to right at absolute
 * positions, each opening a popup MenuPanel whose chosen key is passed to a method on the parent
 * MyComputer. A click first records the button's position in Setting through saveButtonPosition,
 * then builds that menu for the parent's current state, such as whether it is at its root
 * directory, and adds it to the Launcher desktop layout. setMode hides buttons and recomputes
 * positions so the visible ones start in the first slot, and updateLayout reapplies the current
 * mode. The constructor also seeds exclusive voice and background music flags in Setting from
 * stored settings.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.MyComputer;
import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.ixvaria.ServerUrls;
import com.sollanix.control.EventPool;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.mobiletool.Setting;

/**
 * 顶部按钮
 */
public class MenuButtonBar extends AbsoluteLayout {
    /**
     * Context given to every button and menu and used to read strings, stored settings and the
     * Launcher instance.
     */
    private Context context;

    /**
     * Added to both x and y of the first slot in the constructor and in setMode, so a change
     * shifts the whole row; the later buttons follow from the first one's bounds.
     */
    private int offset = 0;//XY偏移量


    /**
     * Nested blocks create the buttons in order because each later button takes its width, height
     * and top from Setting.getBounds of the one before, with left set to those bounds' left plus
     * size4. setMode is not called here, so the mode field's initial value of 1 affects nothing
     * until setMode or updateLayout runs.
     */
    public MenuButtonBar(Context context, final LayoutParams _lp) {
        super(context);
        setLayoutParams(_lp);
        this.context = context;

        setBackgroundResource(R.drawable.menubg);

        {
            int WidthHeight = Setting.size32;
            int PaddingWidth = Setting.size4;

            fileButton = new ImageButtonEx(this.context, this.context.getString(R.string.BtnFile), R.drawable.clearbg, 0, 0, false);

            fileButton.setTextColor(Color.BLACK);
            // Width is size120 when Setting.isForeignLocale, otherwise size100. Height is size32.
            // setMode repeats these values when it puts a button in the first slot.
            addView(fileButton, new LayoutParams(Setting.isForeignLocale ? Setting.size120 : Setting.size100, WidthHeight, PaddingWidth + offset, offset + Setting.size8));
            Setting.LayoutBounds lb = Setting.getBounds(fileButton);

            fileButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveButtonPosition(v);
                    showFileMenu();
                }
            });

            {
                viewButton = new ImageButtonEx(this.context, this.context.getString(R.string.BtnView), R.drawable.clearbg, 0, 0, false);
                viewButton.setTextColor(Color.BLACK);
                addView(viewButton, new LayoutParams(lb.width, lb.height, lb.left + Setting.size4, lb.top));
                Setting.LayoutBounds lb2 = Setting.getBounds(viewButton);

                viewButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveButtonPosition(v);
                        showViewMenu();
                    }
                });

                {
                    editButton = new ImageButtonEx(this.context, this.context.getString(R.string.BtnEdit), R.drawable.clearbg, 0, 0, false);
                    editButton.setTextColor(Color.BLACK);
                    // Nothing is placed after the edit button, so its bounds are not read here.
                    addView(editButton, new LayoutParams(lb2.width, lb2.height, lb2.left + Setting.size4, lb2.top));


                    editButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveButtonPosition(v);
                            showEditMenu();
                        }

                    });
                }


            }


        }


        // Collects one flag name per entry of the comma-separated VoiceEngines string: 'voice_'
        // plus the text between the entry's first and any second colon, each followed by a comma.
        // For example entries 'A:x,B:y' give 'voice_x,voice_y,'. An entry with no colon makes
        // split return one element, so index 1 throws ArrayIndexOutOfBoundsException and the
        // constructor fails.
        String voices = "";
        String[] arr = context.getString(R.string.VoiceEngines).split(",");
        for (int i = 0; i < arr.length; i++) {
            voices += "voice_" + arr[i].split(":")[1] + ",";
        }
        // With no stored VoiceSpeaker the speaker is 'mary' for foreign locales and
        // ServerUrls.appCode otherwise; its 'voice_' name is passed to setExclusiveFlag as the
        // chosen one of the list built above.
        String defaultSpeaker = Setting.isForeignLocale ? "mary" : ServerUrls.appCode;
        Setting.setExclusiveFlag(voices, "voice_" + Setting.readSetting(this.context, "VoiceSpeaker", defaultSpeaker));
        // Background music uses the same call with a fixed two-flag list; the stored
        // BgMusicSetting, defaulting to NoBgMusicSetting, picks the flag.
        Setting.setExclusiveFlag("HaveBgMusicSetting,NoBgMusicSetting", Setting.readSetting(this.context, "BgMusicSetting", "NoBgMusicSetting"));
    }

    /**
     * Items are 'label:key' strings, and a '-' just before the colon stays out of the key the
     * listener compares, as with NewFolder. At the root directory the NewFolder item becomes an
     * empty string.
     */
    private void showFileMenu() {
        Object[] items = new Object[]{
                this.context.getString(R.string.MenuIsShowExtName) + ":IsShowExtName",
                ((MyComputer) MenuButtonBar.this.getParent()).isRootDir() ? "" : this.context.getString(R.string.MenuNewFolder) + "-:NewFolder",
                this.context.getString(R.string.ButtonClose) + ":Exit"
        };

        MenuPanel m = new MenuPanel(this.context, items);
        m.setTag("MenuPanel_1");

        // NoOpListener is an inner class of EventPool, so a fresh EventPool serves as its outer
        // instance and only onOperate is overridden. Every branch casts getParent() to MyComputer,
        // so a chosen item throws ClassCastException when the bar sits in another parent.
        m.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                // A null para throws NullPointerException here; a key with no matching branch is
                // ignored.
                String key = event.getPara().toString();

                if (key.equals("IsShowExtName")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).toggleExtName();
                } else if (key.equals("NewFolder")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).goRoot();
                } else if (key.equals("Exit")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).reportTag();
                }
            }
        });

        // The menu appears only when a Launcher instance exists, and any exception from the lookup
        // or addView is swallowed, leaving the click with no visible result. The view and edit
        // menus end the same way.
        try {
            if (Launcher.getInstance(this.context) != null)
                Launcher.getInstance(this.context).desktopLayout.addView(m);
        } catch (Exception e) {
        }
    }

    private void showViewMenu() {

        Object[] items;

        // At the root directory only the navigate bar toggle and close are offered.
        if (((MyComputer) MenuButtonBar.this.getParent()).isRootDir) {
            items = new Object[]{
                    this.context.getString(R.string.MenuIsShowDirNavigateBar) + "-:IsShowDirNavigateBar",
                    this.context.getString(R.string.ButtonClose) + ":ButtonClose"
            };
        } else {
            // A nested Object[] holds an item followed by an array of the items under it, here the
            // five sort choices under DirSequence; the outer list's last entry, DirRefresh,
            // follows that group.
            items = new Object[]{
                    this.context.getString(R.string.MenuIsShowDirStatusBar) + ":IsShowDirStatusBar",

                    this.context.getString(R.string.MenuIsShowDirSideBar) + ":IsShowSidebar",
                    this.context.getString(R.string.MenuIsShowDirNavigateBar) + "-:IsShowDirNavigateBar",
                    this.context.getString(R.string.MenuShowBigIcon) + ":ShowBigIcon",
                    this.context.getString(R.string.MenuShowSmallIcon) + ":ShowSmallIcon",
                    this.context.getString(R.string.MenuShowDirList) + ":ShowDirList",
                    this.context.getString(R.string.MenuShowdetail) + "-:Showdetail",
                    new Object[]{
                            this.context.getString(R.string.MenuDirSequence) + "-:DirSequence",
                            new Object[]{
                                    this.context.getString(R.string.MenuSortByName) + ":SortByName",
                                    this.context.getString(R.string.MenuSortByDate) + ":SortByDate",
                                    this.context.getString(R.string.MenuSortBySize) + "-:SortBySize",
                                    this.context.getString(R.string.MenuSortASC) + ":SortASC",
                                    this.context.getString(R.string.MenuSortDESC) + ":SortDESC"
                            }
                    },
                    this.context.getString(R.string.MenuRefresh) + ":DirRefresh"
            };
        }


        final MenuPanel m = new MenuPanel(this.context, items);
        m.setTag("MenuPanel_1");

        m.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                // List type, sort field and sort order keys are passed on unchanged, so
                // setListType, setSortType and setSortOrder receive the same strings used in the
                // items, such as 'ShowBigIcon' or 'SortDESC'.
                String key = event.getPara().toString();

                if (key.equals("IsShowDirStatusBar")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).toggleStatusBar();
                } else if (key.equals("IsShowDirNavigateBar")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).toggleNavigateBar();
                } else if (key.equals("ShowBigIcon") || key.equals("ShowSmallIcon") || key.equals("ShowDirList") || key.equals("Showdetail")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).setListType(key);
                } else if (key.equals("SortByDate") || key.equals("SortByName") || key.equals("SortBySize")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).setSortType(key);
                } else if (key.equals("SortASC") || key.equals("SortDESC")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).setSortOrder(key);
                } else if (key.equals("DirRefresh")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).refresh();
                } else if (key.equals("ButtonClose")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).reportTag();
                } else if (key.equals("IsShowSidebar")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).toggleSidebar();
                }
            }
        });

        try {
            if (Launcher.getInstance(this.context) != null)
                Launcher.getInstance(this.context).desktopLayout.addView(m);
        } catch (Exception e) {
        }
    }

    /**
     * Reapplies the stored mode so visibility and button positions are recomputed from the current
     * Setting sizes; in mode 1 this also calls exitEditMode on the parent each time.
     */
    public void updateLayout(LayoutParams _lp) {
        setLayoutParams(_lp);
        setMode(mode);
    }

    // 模式：1-仅视图按钮,2-视图+编辑,3-文件+视图+编辑
    private int mode = 1;

    /**
     * The first visible button always takes the first slot, and each next one copies width, height
     * and top from the bounds of the one before, with left at those bounds' left plus size4.
     * Values other than 1, 2 and 3 are stored but change nothing on screen. Mode 1 also makes the
     * parent leave edit mode, so the bar must already be inside a MyComputer.
     */
    public void setMode(int Mode) {
        this.mode = Mode;
        if (this.mode == 1) {
            fileButton.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.INVISIBLE);
            viewButton.setLayoutParams(new LayoutParams(Setting.isForeignLocale ? Setting.size120 : Setting.size100, Setting.size32, Setting.size4 + offset, offset + Setting.size8));
            ((MyComputer) this.getParent()).exitEditMode();
        } else if (this.mode == 2) {
            fileButton.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.VISIBLE);
            viewButton.setLayoutParams(new LayoutParams(Setting.isForeignLocale ? Setting.size120 : Setting.size100, Setting.size32, Setting.size4 + offset, offset + Setting.size8));

            // Read after setLayoutParams so the edit button follows the view button's new slot;
            // mode 3 chains two such reads the same way.
            Setting.LayoutBounds lb2 = Setting.getBounds(viewButton);

            editButton.setLayoutParams(new LayoutParams(lb2.width, lb2.height, lb2.left + Setting.size4, lb2.top));
        } else if (this.mode == 3) {
            fileButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);

            fileButton.setLayoutParams(new LayoutParams(Setting.isForeignLocale ? Setting.size120 : Setting.size100, Setting.size32, Setting.size4 + offset, offset + Setting.size8));

            Setting.LayoutBounds lb2 = Setting.getBounds(fileButton);

            viewButton.setLayoutParams(new LayoutParams(lb2.width, lb2.height, lb2.left + Setting.size4, lb2.top));

            Setting.LayoutBounds lb3 = Setting.getBounds(viewButton);

            editButton.setLayoutParams(new LayoutParams(lb3.width, lb3.height, lb3.left + Setting.size4, lb3.top));
        }
    }

    /**
     * Created once in the constructor and kept; setMode changes only their visibility and
     * LayoutParams.
     */
    private ImageButtonEx fileButton;
    private ImageButtonEx viewButton;
    private ImageButtonEx editButton;

    //编辑
    private void showEditMenu() {
        // The delete item carries a nested array with the two removal choices beneath it, in the
        // same item format as the other menus.
        Object[] items = new Object[]{
                this.context.getString(R.string.edit_mode) + "-:EditMode",
                this.context.getString(R.string.BtnSelectAll) + ":BtnSelectAll",
                this.context.getString(R.string.BtnNoSelectAll) + ":BtnNoSelectAll",
                this.context.getString(R.string.BtnDeSelect) + "-:BtnDeSelect",
                this.context.getString(R.string.BtnSelectCopyToDir) + ":BtnSelectCopyToDir",
                this.context.getString(R.string.BtnSelectMoveToDir) + ":BtnSelectMoveToDir",
                new Object[]{
                        this.context.getString(R.string.BtnSelectDelete) + ":BtnSelectDelete",
                        new Object[]{
                                this.context.getString(R.string.Removecompletely) + ":Removecompletely",
                                this.context.getString(R.string.RemoveRecycle) + ":RemoveRecycle"
                        }
                },
                this.context.getString(R.string.BtnSelectAddZipFile) + ":BtnSelectAddZipFile",
                this.context.getString(R.string.BtnSelectDesktopIcon) + ":BtnSelectDesktopIcon"
        };

        final MenuPanel m = new MenuPanel(this.context, items);

        m.setTag("MenuPanel_1");
        m.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                // Each key leads to one parent call; keys without a branch do nothing when chosen.
                String key = event.getPara().toString();

                if (key.equals("EditMode")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).toggleEditMode();
                } else if (key.equals("BtnSelectAll")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).selectAll();
                } else if (key.equals("BtnNoSelectAll")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).clearSelection();
                } else if (key.equals("BtnDeSelect")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).invertSelection();
                } else if (key.equals("BtnSelectAddZipFile")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).deleteSelected();
                } else if (key.equals("Removecompletely")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).copySelected();
                } else if (key.equals("RemoveRecycle")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).moveSelectedToRecycle();
                } else if (key.equals("BtnSelectDesktopIcon")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).createShortcutsForSelected();
                } else if (key.equals("BtnSelectCopyToDir")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).copySelectedToFolder();
                } else if (key.equals("BtnSelectMoveToDir")) {
                    ((MyComputer) MenuButtonBar.this.getParent()).compressSelected();
                }
            }
        });

        try {
            if (Launcher.getInstance(this.context) != null)
                Launcher.getInstance(this.context).desktopLayout.addView(m);
        } catch (Exception e) {
        }
    }

    //保存按钮位置，供弹出菜单定位
    private void saveButtonPosition(View vv) {
        // Called before each show*Menu so Setting holds this button's position when the menu is
        // built. menuX is the button's left edge plus size4. popupY is the bar's bottom plus its
        // height, e.g. bottom 40 and height 40 give 80. Any exception, such as a parent that is
        // not a MenuButtonBar, leaves the previous values in place.
        try {
            Setting.LayoutBounds bounds = Setting.getBounds((MenuButtonBar) vv.getParent());
            Setting.popupX = Setting.getBounds(vv).left;
            Setting.popupX += Setting.size4;
            Setting.popupY = bounds.bottom + bounds.height;
        } catch (Exception x) {
        }


    }


}
