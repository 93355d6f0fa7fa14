/*
 * Builds a floating panel that can be dragged and resized and is laid out with absolute
 * coordinates. It has a header with avatar, account name, status icon, signature field and weather
 * image, a tabbed chat area in the middle, a row of toggle buttons along the bottom and window
 * buttons at the top right. The constructor creates the children in a fixed order, because each
 * child's position is computed from the bounds of a child placed before it; onLayoutParamsChanged
 * repeats that chain when the panel is resized. When the signature field loses focus, the profile
 * is sent to a server through an AjaxLoader, and its listener reports the outcome. Group lists
 * arrive through requestGroups on a background executor and are kept in groupList, which
 * removeUser and updateUserStatus search by user name.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bumptech.glide.Glide;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.QQWebApi;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.QQMessageStore;
import com.bramenex.launcher.catalogue.QQGroupAdapter;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.Marker;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.AjaxLoader;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedEditText;
import com.sollanix.control.FontedTextView;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.data.UserInfo;
import com.ixvaria.codec.Base64Codec;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.Setting.LayoutBounds;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with Launcher as a Marker in the constructor and passes null to the same
 * Launcher call in onRemoved.
 */
public class QqMainPanel extends SuperWindow implements Marker {
    /**
     * Static, so every instance shares it. The constructor reloads it from the
     * "IsAlertGroupMessage" setting, and groupMsgButton toggles it and writes it back.
     */
    private static boolean alertGroupMessage = true;
    public static NoSortHashtable noSortTable = new NoSortHashtable();
    public static String roomMsgAction = "android.action.ACTION_ROOM_MSG";
    public static int defaultLimit = 8;
    /**
     * The constructor hands this list to catalogueAdapter.setGroups. addPendingGroup appends to it
     * and then notifies that adapter.
     */
    public List<QQGroupListInfo> pendingGroups = new ArrayList<>();
    // 拖动窗口
    public View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        // Raw screen coordinates of the last handled touch event. They are reset after every move,
        // so each move applies only the distance since the previous event.
        int startX, startY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On touch down the panel takes focus and is raised above its siblings, so the
                    // panel being dragged is drawn on top.
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    bringToFront();
                    startX = (int) event.getRawX();
                    startY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: the last raw X was 100 and the finger is now at 112, so gapX is 12;
                    // with getLeft() at 40, newLeft becomes 52.
                    int gapX = (int) event.getRawX() - startX;
                    int gapY = (int) event.getRawY() - startY;
                    int newLeft = getLeft() + gapX;
                    int newTop = getTop() + gapY;

                    // While the panel is as wide as the screen (the full-screen state set by
                    // maxButton), moves are ignored. The size comes from the stored layoutParams,
                    // not the measured view.
                    if (getWidth() != Setting.screenWidth)
                        setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, newLeft, newTop));
                    // Re-anchors to the current point. Without this the offset from touch down
                    // would be added again on every move and the panel would run away from the
                    // finger.
                    startX = (int) event.getRawX();
                    startY = (int) event.getRawY();
                    break;
            }
            // Consumes every event so the background keeps getting the rest of the gesture after
            // ACTION_DOWN.
            return true;
        }
    };
    private ListView friendListView;
    private ListView groupListView;
    private List<QQGroupListInfo> groupList;
    /**
     * Built on the thread that constructs the panel. requestGroups posts its adapter refresh
     * through it, and onRemoved drops anything still queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (Launcher.destroyed) return;
        }
    };
    /**
     * Set before a group fetch starts and cleared in the result callback when a non-null result
     * arrives, including the "Stop" string. While it is set, requestGroups returns at once.
     */
    private boolean loadingGroups = false;
    private FriendExpandableAdapter groupAdapter;
    /**
     * Current size and position of the panel. The constructor and onLayoutParamsChanged set it;
     * the drag listener, addChatPanel and the image picker read its width and height.
     */
    private AbsoluteLayout.LayoutParams layoutParams;
    private int screenWidth;
    private MyImageView backgroundImage;
    private Bitmap avatarBitmap;
    private TextView nicknameView;
    private TextView searchTipView;
    private ImageButtonEx searchButton;
    private MyImageView avatarView;
    private MyImageView avatarFrame;
    /**
     * Snapshot taken once in the constructor. When a head image URL exists, the avatar is placed
     * one size1 step inside this frame.
     */
    private LayoutBounds avatarFrameBounds;
    private MyImageView weatherView;
    private MyImageView statusView;
    private ImageButtonEx downButton;
    private EditText signatureEdit;
    private MyImageView toolButton;
    private MyImageView themeButton;
    private TextView accountView;
    private ImageButtonEx menuButton;
    private ImageButtonEx messageSoundButton;
    private ImageButtonEx groupMsgButton;
    private ImageButtonEx helpButton;
    private FontedTextView findFriendsView;
    private LayoutBounds helpBounds;
    /**
     * Kept as fields because the chat area spans from the bottom of searchBounds to the top of
     * findFriendsBounds.
     */
    private LayoutBounds searchBounds;
    private LayoutBounds findFriendsBounds;
    private ImageButtonEx miniButton;
    private ImageButtonEx maxButton;
    private ImageButtonEx closeButton;
    private ImageButtonEx configButton;
    private AjaxLoader loader;
    private MainTabView chatPanel;
    private QQGroupAdapter catalogueAdapter;
    /**
     * Path of the background image the user picked, stored under "QQ_theme_path". Null or empty
     * means no theme image, which changes both the background and the list colors.
     */
    private String themePath;
    private View chatPanelView;

    /** 联系人列表显示群时，查找按钮找群，否则找好友 */
    public void setFindRooms(boolean rooms) {
        // The click handler of findFriendsView compares its label against BtnQQFindFriends, so
        // this label also chooses which action a tap performs.
        findFriendsView.setText(rooms ? R.string.BtnQQFindRooms : R.string.BtnQQFindFriends);
    }

    /**
     * Launcher.getInstance(context) is used without a null check near the end, so a Launcher must
     * exist before this runs. params gives the initial absolute size and position of the panel.
     */
    public QqMainPanel(final Context context, final AbsoluteLayout.LayoutParams params) {
        super(context);
        this.context = context;
        this.layoutParams = params;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        setLayoutParams(params);
        QQMessageStore.getInstance(context);
        screenWidth = Setting.size6;

        // 读取状态
        alertGroupMessage = Setting.readSetting(context, "IsAlertGroupMessage", "true").equals("true");

        // 图标
        int iconId = R.drawable.qq_login;
        // Avatar icon choice: users whose sex string equals the localized comm_man get qq_login,
        // all others get qq_login_girl, and golden members get the g_ variant of either. With no
        // user info, the icon stays qq_login.
        UserInfo userInfo = Setting.loadUserInfo(context);
        if (userInfo != null) {
            boolean isMan = userInfo.getSex().equals(context.getString(R.string.comm_man));
            boolean isGolden = userInfo.isGoldenMember();
            iconId = isMan ? R.drawable.qq_login : R.drawable.qq_login_girl;
            if (isGolden) iconId = isMan ? R.drawable.g_qq_login : R.drawable.g_qq_login_girl;
        }
        // Turns the chosen icon into a rounded bitmap size60 square, which is shown in avatarView
        // until refreshUserInfo loads a different image.
        avatarBitmap = Setting.createRoundedBitmap(context, iconId, screenWidth, Setting.size60, Setting.size60);
        // Covers the whole panel and carries the drag listener, so the panel can be dragged from
        // any spot that no other child covers.
        backgroundImage = Setting.addResImageView(context, this, R.drawable.clearbg, 0, 0,
                params.width, params.height, ImageView.ScaleType.FIT_XY);

        backgroundImage.setFocusable(true);
        backgroundImage.setFocusableInTouchMode(true);
        backgroundImage.setOnTouchListener(dragTouchListener);
        nicknameView = Setting.addFontedTextView(context, this,
                context.getString(R.string.ex_qq_mobile),
                Setting.size12, Setting.size6, params.width, Setting.size24);
        nicknameView.setTextColor(Color.WHITE);
        // setCompoundDrawables draws a drawable only with explicit bounds, so the icon is sized to
        // size20 before it is attached.
        Drawable drawable = context.getResources().getDrawable(R.drawable.qq_login);
        drawable.setBounds(0, 0, Setting.size20, Setting.size20);
        nicknameView.setCompoundDrawables(drawable, null, null, null);
        nicknameView.setCompoundDrawablePadding(Setting.size3);
        nicknameView.setTextSize(Setting.scaleMedium(10));

        // Full-width strip at y = size120. Its bounds anchor the search icon and the top edge of
        // the chat area.
        searchTipView = Setting.addFontedTextView(context, this, "", 0, Setting.size120, params.width, Setting.size30);
        searchTipView.setPadding(Setting.size5, 2, 2, 2);
        searchTipView.setText(context.getString(R.string.SearchQQTips));
        searchTipView.setTextColor(Color.WHITE);
        searchTipView.setBackgroundColor(Color.parseColor("#33000000"));
        searchTipView.setTextSize(Setting.scaleMedium(10));
        searchTipView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        searchTipView.setSingleLine();
        searchTipView.setFocusable(false);
        searchTipView.setFocusableInTouchMode(true);


        // Read right after placement. The search icon, addChatPanel and onLayoutParamsChanged all
        // use this snapshot.
        searchBounds = Setting.getBounds(searchTipView);
        // Search icon is 20 square, 30 units left of the strip's right edge and 6 below its top.
        searchButton = new ImageButtonEx(context, R.drawable.qqmainsearch, R.drawable.qqmainsearch,
                new AbsoluteLayout.LayoutParams(Setting.size20, Setting.size20,
                        searchBounds.right - Setting.size30, searchBounds.top + Setting.size6));
        searchButton.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Tapping the icon or the tip strip both call Launcher.clearInput; neither opens anything
        // from this panel.
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.getInstance(context).clearInput();
            }
        });
        searchTipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.getInstance(context).clearInput();
            }
        });

        addView(searchButton);

        // Added at the same spot and size as avatarView and kept hidden until a head image URL
        // exists. Then refreshUserInfo and onLayoutParamsChanged show it and shrink the avatar
        // inside it.
        avatarFrame = new MyImageView(context);
        avatarFrame.setBackgroundResource(R.drawable.qq_logo_bottom);
        addView(avatarFrame, new AbsoluteLayout.LayoutParams(Setting.size66, Setting.size66, Setting.size12, Setting.size20 + Setting.scaleSmall(30)));
        avatarFrameBounds = Setting.getBounds(avatarFrame);
        avatarFrame.setVisibility(View.INVISIBLE);

        avatarView = Setting.addBitmapView(context, this, avatarBitmap,
                Setting.size12, Setting.size20 + Setting.scaleSmall(30),
                Setting.size66, Setting.size66, ImageView.ScaleType.FIT_XY);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).showStartMenu();
            }
        });
        // Stores the raw touch-down point in Setting.popupX/popupY and returns false, so the click
        // listener still fires afterwards.
        avatarView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Setting.popupX = (int) event.getRawX();
                    Setting.popupY = (int) event.getRawY();
                }
                return false;
            }
        });
        LayoutBounds avatarInfo = Setting.getBounds(avatarView);

        // The weather image is size100 wide with height scaleSmall(89) * size100 /
        // scaleSmall(130), an 89:130 ratio. At unit scale, 89 * 100 / 130 = 68 after integer
        // division. Its top sits 12 above the avatar.
        weatherView = Setting.addResImageView(context, this, R.drawable.weather_qing,
                params.width - Setting.size100, avatarInfo.top - Setting.size12, Setting.size100,
                Setting.scaleSmall(89) * Setting.size100 / Setting.scaleSmall(130));
        // Looks up a drawable whose name is weatherImage in lower case. refreshWeather repeats the
        // same lookup inside a try, with weather_qing as fallback.
        weatherView.setImageBitmap(Setting.getDrawableBitmap(context,
                getResources().getIdentifier(context.getPackageName() + ":drawable/" + com.bramenex.Setting.weatherImage.toLowerCase(Locale.getDefault()), null, null)));

        // Status icon sits 15 to the right of the avatar and level with its top. The drop-down
        // button and signature field are placed from its bounds.
        statusView = Setting.addResImageView(context, this, R.drawable.qqstatusonline,
                avatarInfo.right + Setting.size15, avatarInfo.top, Setting.size15, Setting.size15);
        LayoutBounds statusInfo = Setting.getBounds(statusView);
        statusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        downButton = new ImageButtonEx(context, R.drawable.qqmaindown, R.drawable.qqmaindown,
                new AbsoluteLayout.LayoutParams(Setting.size15, Setting.size15, statusInfo.right, statusInfo.top));
        downButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        addView(downButton);
        LayoutBounds downInfo = Setting.getBounds(downButton);

        // Shows the UpdateInfoTips text and delivers the server reply to the listener below;
        // submitSignature is the code that calls load.
        loader = new AjaxLoader(context, context.getString(R.string.UpdateInfoTips));
        loader.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                // The reply counts as success only when it starts with "cmd:" and the rest is
                // exactly "1". For example "<title>cmd:1</title>" becomes "cmd:1" and then "1". A
                // reply such as "cmd:0" shows no toast at all; any reply without the prefix shows
                // the failure toast.
                String para = event.getPara().toString().replace("<title>", "").replace("</title>", "");
                if (para.startsWith("cmd:")) {
                    para = para.substring(4);
                    if (para.equals("1")) {
                        ToastUtils.show(R.string.update_sign_success);
                        // Copies the field's text at reply time into both signature fields of the
                        // cached user info, then refreshes the side bar and circle tab 2.
                        Setting.loadUserInfo(context).setmSign(signatureEdit.getText().toString());
                        Setting.loadUserInfo(context).setSignature(signatureEdit.getText().toString());
                        if (Launcher.getInstance(context) != null)
                            Launcher.getInstance(context).refreshSideBarItems();
                        if (Launcher.getInstance(context) != null)
                            Launcher.getInstance(context).updateCircleTab(2);
                    }
                } else {
                    ToastUtils.show(R.string.update_sign_fail);
                }
            }
        });

        // Starts with the no_sign text. refreshUserInfo replaces it only with a non-empty stored
        // signature.
        signatureEdit = new FontedEditText(context);
        signatureEdit.setText(context.getString(R.string.no_sign));
        signatureEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        signatureEdit.setSingleLine();
        signatureEdit.setTextColor(Color.WHITE);
        signatureEdit.setTextSize(Setting.scaleMedium(10));
        signatureEdit.setBackgroundColor(Color.parseColor("#00000000"));
        // Gaining focus shows a white background with dark text as the editing cue. Losing focus
        // restores the transparent look and submits the text, so every blur sends a request even
        // when nothing changed.
        signatureEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (signatureEdit != null) {
                        signatureEdit.setBackgroundColor(Color.parseColor("#00000000"));
                        Editable msg = signatureEdit.getText();
                        submitSignature(msg);
                        signatureEdit.setTextColor(Color.WHITE);
                    }
                } else {
                    if (signatureEdit != null) {
                        signatureEdit.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        signatureEdit.setTextColor(Color.DKGRAY);
                    }
                }
            }
        });
        signatureEdit.setPadding(0, 0, 0, 0);
        // Runs from the status icon's left edge to the right edge of the panel, 6 below the status
        // icon.
        addView(signatureEdit, new AbsoluteLayout.LayoutParams(params.width - statusInfo.left,
                Setting.size24, statusInfo.left, statusInfo.bottom + Setting.size6));
        LayoutBounds signatureInfo = Setting.getBounds(signatureEdit);

        // Sits under the signature field, aligned with its left edge, and opens mobile circle tab
        // 1.
        toolButton = Setting.addResImageView(context, this, R.drawable.qqmaintool, signatureInfo.left,
                signatureInfo.bottom + Setting.size6, Setting.scaleSmall(174), Setting.size15);
        toolButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowLauncher.showMobileCircleTab(context, 1);
            }
        });

        themeButton = Setting.addResImageView(context, this, R.drawable.icon_qqtheme, params.width - Setting.iconRightOffset,
                signatureInfo.bottom + Setting.size4, Setting.themeIconSize, Setting.themeIconSize);
        themeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showThemeMenu();
            }
        });

        // Falls back to the AnoyLogin text while no user name is set. refreshUserInfo recomputes
        // it each time it runs.
        String accountString = Setting.isUserNameSet() ? Setting.userName : context.getString(R.string.AnoyLogin);
        accountView = Setting.addFontedTextView(context, this, accountString, downInfo.right + Setting.size6,
                downInfo.top - Setting.size4, params.width - downInfo.right, Setting.size24);
        accountView.setTextColor(Color.WHITE);
        accountView.setTextSize(Setting.scaleMedium(12));

        // Bottom toolbar: every button is at y = height - size32, and each next x is the previous
        // right edge plus size10. At unit scale: menu at 10 (right 30), sound at 40, group
        // messages at 70, help at 100.
        menuButton = new ImageButtonEx(context, R.drawable.qqmainmenu, R.drawable.qqmainmenu,
                new AbsoluteLayout.LayoutParams(Setting.size20, Setting.size20,
                        Setting.size10, params.height - Setting.size32));
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).showStartMenu();
            }
        });

        addView(menuButton);
        LayoutBounds menuInfo = Setting.getBounds(menuButton);

        // Normal and pressed arguments both resolve to the same drawable, qqmainmessage while
        // playSound is true and qqmainmessage1 otherwise.
        messageSoundButton = new ImageButtonEx(context,
                com.bramenex.control.MobileQQIconView.playSound ?
                        R.drawable.qqmainmessage : R.drawable.qqmainmessage1,
                !com.bramenex.control.MobileQQIconView.playSound ?
                        R.drawable.qqmainmessage1 : R.drawable.qqmainmessage,
                new AbsoluteLayout.LayoutParams(Setting.size20, Setting.size20, menuInfo.right + Setting.size10,
                        params.height - Setting.size32)
        );
        messageSoundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared playSound flag, saves it as "IsPlayQQSound", swaps the icon to
                // match and shows a toast naming the new state.
                com.bramenex.control.MobileQQIconView.playSound = !com.bramenex.control.MobileQQIconView.playSound;
                Setting.saveBoolSetting(context, "IsPlayQQSound", com.bramenex.control.MobileQQIconView.playSound);
                messageSoundButton.changeImage(context,
                        com.bramenex.control.MobileQQIconView.playSound ?
                                R.drawable.qqmainmessage :
                                R.drawable.qqmainmessage1);
                Setting.showToast(context,
                        com.bramenex.control.MobileQQIconView.playSound ? context.getString(R.string.ex_qq_yq_sound_enable) :
                                context.getString(R.string.ex_qq_yq_sound_disable));
            }
        });

        addView(messageSoundButton);
        LayoutBounds messageInfo = Setting.getBounds(messageSoundButton);

        // Same pattern as the sound button, driven by the static alertGroupMessage.
        groupMsgButton = new ImageButtonEx(context, alertGroupMessage ?
                R.drawable.qqchatmes : R.drawable.qqchatmes1,
                !alertGroupMessage ? R.drawable.qqchatmes1 : R.drawable.qqchatmes,
                new AbsoluteLayout.LayoutParams(Setting.size20, Setting.size20, messageInfo.right + Setting.size10,
                        params.height - Setting.size32));
        groupMsgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the new value under "IsAlertGroupMessage", which the next constructor
                // reads back, then calls the matching alert hook.
                alertGroupMessage = !alertGroupMessage;
                Setting.saveBoolSetting(context, "IsAlertGroupMessage", alertGroupMessage);
                groupMsgButton.changeImage(context,
                        alertGroupMessage ? R.drawable.qqchatmes :
                                R.drawable.qqchatmes1);
                Setting.showToast(context,
                        alertGroupMessage ? context.getString(R.string.ex_qq_yq_msg_enable) :
                                context.getString(R.string.ex_qq_yq_msg_disable));
                if (alertGroupMessage) onMessageAlertOn();
                else onMessageAlertOff();
            }
        });

        addView(groupMsgButton);
        LayoutBounds groupMsgInfo = Setting.getBounds(groupMsgButton);

        helpButton = new ImageButtonEx(context, R.drawable.qqhelp, R.drawable.qqhelp,
                new AbsoluteLayout.LayoutParams(Setting.size20, Setting.size20, groupMsgInfo.right + Setting.size10,
                        params.height - Setting.size32));

        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Help text is shown in an alert two thirds of maxHeight tall.
                Setting.showAlertWithFlag(context, context.getString(R.string.QQHelpTips), Setting.maxHeight * 2 / 3);
            }
        });

        addView(helpButton);
        helpBounds = Setting.getBounds(helpButton);

        // Placed 10 right of the help button and 6 above the toolbar row. Its top edge is the
        // bottom edge of the chat area.
        findFriendsView = new FontedTextView(context);
        Drawable drawable2 = context.getResources().getDrawable(R.drawable.search_normal);
        drawable2.setBounds(0, 0, Setting.size20, Setting.size20);
        findFriendsView.setCompoundDrawables(drawable2, null, null, null);
        findFriendsView.setCompoundDrawablePadding(Setting.size2);
        findFriendsView.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(105),
                Setting.scaleSmall(32), helpBounds.right + Setting.size10, groupMsgInfo.top - Setting.size6));
        findFriendsView.setTextColor(Color.DKGRAY);
        findFriendsView.setGravity(Gravity.CENTER_VERTICAL);
        findFriendsView.setText(R.string.BtnQQFindFriends);

        findFriendsView.setTextSize(Setting.scaleMedium(10));

        findFriendsBounds = Setting.getBounds(findFriendsView);
        addView(findFriendsView);
        findFriendsView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The find-friends label calls Launcher.clearInput. Any other label, such as the
                // rooms label set by setFindRooms, opens the add-rooms window.
                if (findFriendsView.getText().equals(context.getString(R.string.BtnQQFindFriends))) {
                    if (Launcher.getInstance(context) != null)
                        Launcher.getInstance(context).clearInput();
                } else {
                    if (Launcher.getInstance(context) != null)
                        Launcher.getInstance(context).showQQAddRoomsWnd();
                }
            }
        });

        // Close button at the top right: scaleSmall(39) wide, size9 in from the right edge. Max,
        // minimize and config are placed leftwards from it.
        closeButton = new ImageButtonEx(context, R.drawable.qqwndclose, R.drawable.qqwndclose_over,
                new AbsoluteLayout.LayoutParams(Setting.scaleSmall(39), Setting.scaleSmall(20),
                        params.width - Setting.scaleSmall(39) -
                                Setting.size9, Setting.size5));
        // Close and minimize both just hide the panel and the soft keyboard. The panel stays
        // attached, so onVisibilityChanged can refresh it when it is shown again.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((View) v.getParent()).setVisibility(View.INVISIBLE);
                Setting.hideSoftInput(context, QqMainPanel.this);
            }
        });
        addView(closeButton);
        LayoutBounds closeInfo = Setting.getBounds(closeButton);

        maxButton = new ImageButtonEx(context, R.drawable.qqwndmax, R.drawable.qqwndmax_over,
                new AbsoluteLayout.LayoutParams(Setting.scaleSmall(28), closeInfo.height,
                        closeInfo.left - Setting.scaleSmall(28),
                        closeInfo.top));
        maxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: the normal size is scaleSmall(350) wide and scaleSmall(680) tall, capped
                // at maxHeight - windowVerticalMargin. When the current width already equals the
                // normal width, the panel goes to screenWidth by maxHeight; from any other width
                // it returns to normal size.
                LayoutBounds bounds = Setting.getBounds((QqMainPanel) maxButton.getParent());
                int width, height;
                if (Setting.scaleSmall(680) >= Setting.maxHeight) {
                    height = Setting.maxHeight - Setting.windowVerticalMargin;
                } else height = Setting.scaleSmall(680);

                width = Setting.scaleSmall(350);

                if (bounds.width == Setting.scaleSmall(350)) {
                    height = Setting.maxHeight;
                    width = Setting.screenWidth;
                }

                // Centered on screen below the status bar. Example at unit scale with a 1080 wide
                // screen and maxHeight 1800: normal size is 350x680 at x 365, y 560 +
                // statusBarHeight; full size is at x 0, y statusBarHeight.
                onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(
                        width, height,
                        (Setting.screenWidth - width) / 2,
                        (Setting.maxHeight - height) / 2 + Setting.statusBarHeight
                ));
            }

        });
        addView(maxButton);
        LayoutBounds maxInfo = Setting.getBounds(maxButton);

        miniButton = new ImageButtonEx(context, R.drawable.qqwndmini, R.drawable.qqwndmini_over,
                new AbsoluteLayout.LayoutParams(Setting.scaleSmall(28), closeInfo.height,
                        maxInfo.left - Setting.scaleSmall(28),
                        closeInfo.top));
        miniButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((View) arg0.getParent()).setVisibility(View.INVISIBLE);
                Setting.hideSoftInput(context, QqMainPanel.this);
            }
        });
        addView(miniButton);
        LayoutBounds miniInfo = Setting.getBounds(miniButton);

        // Config button sits left of minimize and, like the avatar, opens the start menu after
        // storing the touch point.
        configButton = new ImageButtonEx(context, R.drawable.qqwndconfig, R.drawable.qqwndconfig_over,
                new AbsoluteLayout.LayoutParams(Setting.scaleSmall(28), miniInfo.height,
                        miniInfo.left - Setting.scaleSmall(28), miniInfo.top));
        configButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).showStartMenu();
                }
            }
        });
        configButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Setting.popupX = (int) event.getRawX();
                    Setting.popupY = (int) event.getRawY();
                }
                return false;
            }
        });
        addView(configButton);

        setClickable(true);
        setFocusable(true);

        // groupAdapter receives the fetched groups in requestGroups and is notified by removeUser
        // and updateUserStatus. catalogueAdapter shows pendingGroups.
        groupAdapter = new FriendExpandableAdapter(context, 0, 0);
        catalogueAdapter = new QQGroupAdapter();
        catalogueAdapter.setGroups(pendingGroups);
        // Must run after searchTipView and findFriendsView are placed, because the chat area fills
        // the space between them.
        addChatPanel();

        menuButton.setClickable(true);
        // Records the popup anchor on touch down, like the avatar and config buttons, before the
        // click opens the start menu.
        menuButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Setting.popupX = (int) event.getRawX();
                    Setting.popupY = (int) event.getRawY();
                }
                return false;
            }
        });
        // Fills the account, avatar, signature and weather, and loads the lock-screen flag before
        // the panel is first shown.
        refreshUserInfo();
        refreshWeather();
        loadLockScreenSetting();
        Launcher.getInstance(context).onItemSelected2((Marker) this);
        themePath = Setting.readSetting(context, "QQ_theme_path", "");
        // Golden members wait for Launcher's async theme color before the background is chosen;
        // others get it at once.
        if (Setting.isGoldenMember)
            Launcher.getInstance(context).applyThemeColorAsync(new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    applyThemeBackground(context);
                }
            });
        else applyThemeBackground(context);
        applyListTheme();
    }

    /**
     * Chat area height is findFriendsBounds.top - searchBounds.bottom, starting one unit below the
     * search strip. Example: a search bottom of 150 and a find-friends top of 600 give a 450 tall
     * area at y 151.
     */
    private void addChatPanel() {
        Setting.getBounds(searchTipView);

        MainTabView tabView = new MainTabView(context,
                new AbsoluteLayout.LayoutParams(layoutParams.width, findFriendsBounds.top - searchBounds.bottom, 0, searchBounds.bottom + 1));
        // Kept so setPanelMode can switch pages and onRemoved can destroy it. The view itself is
        // what joins the layout.
        chatPanel = tabView;
        chatPanelView = tabView.getView();
        addView(chatPanelView, new AbsoluteLayout.LayoutParams(layoutParams.width, findFriendsBounds.top - searchBounds.bottom, 0, searchBounds.bottom + 1));
        Setting.getBounds(chatPanelView);
    }

    /**
     * Without a theme image, each list gets an opaque light-blue background. With one, it gets the
     * same color at alpha 0xaa and the 80 variant of the divider so the image shows through. A
     * list that is null is skipped.
     */
    private void applyListTheme() {
        if (TextUtils.isEmpty(themePath)) {
            if (friendListView != null) {
                friendListView.setBackgroundColor(0xffeaf4fd);
                friendListView.setDivider(context.getResources().getDrawable(R.color.bg_line_qq));
                friendListView.setDividerHeight(1);
            }
            if (groupListView != null) {
                groupListView.setBackgroundColor(0xffeaf4fd);
                groupListView.setDivider(context.getResources().getDrawable(R.color.bg_line_qq));
                groupListView.setDividerHeight(1);
            }
        } else {
            if (friendListView != null) {
                friendListView.setBackgroundColor(0xaaeaf4fd);
                friendListView.setDivider(context.getResources().getDrawable(R.color.bg_line_qq_80));
                friendListView.setDividerHeight(1);
            }
            if (groupListView != null) {
                groupListView.setBackgroundColor(0xaaeaf4fd);
                groupListView.setDivider(context.getResources().getDrawable(R.color.bg_line_qq_80));
                groupListView.setDividerHeight(1);
            }
        }
    }

    private void showThemeMenu() {
        // Each entry is "label:id"; the listener below receives the id part.
        Object[] objects = new Object[]{
                context.getString(R.string.qqmain_changetheme) + ":qqmain_changetheme",
                context.getString(R.string.MenuRestoreToDefault) + ":RestoreToDefault"
        };

        MenuPanel menuPanel = new MenuPanel(context, objects);
        menuPanel.setTag("MenuPanel_" + 2);
        menuPanel.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String id = event.getPara().toString();
                if (id.equals("qqmain_changetheme")) {
                    // Non-golden members get a dialog whose confirm button opens the UpgradeCenter
                    // top menu, and the method returns before any image is picked.
                    if (!Setting.isGoldenMember) {
                        CommonDialog dlg = new CommonDialog(context);
                        dlg.setDialogTitle(context.getString(R.string.Tips));
                        dlg.setMessageText(context.getString(R.string.qq_theme_nopay_tips));
                        dlg.setIconId(R.drawable.icon_question);
                        dlg.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Launcher.getInstance(context).toggleTopMenu(true, context.getString(R.string.UpgradeCenter));
                            }
                        });
                        dlg.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });

                        dlg.show();
                        return;
                    }

                    // The callback is registered before the picker starts so the chosen path comes
                    // back here. It saves the path, loads it with corner radius size3 and updates
                    // the list colors.
                    Launcher.getInstance(context).setToolHandle(new ResultCallback() {
                        @Override
                        public void onResult(Object data) {
                            themePath = (String) data;
                            Setting.saveSetting(context, "QQ_theme_path", themePath);
                            GlideUtil.loadRoundedWithRadius(context, themePath, R.drawable.bg_qq_buttom_roundcorner, Setting.size3, backgroundImage);
                            applyListTheme();
                        }
                    });
                    // Asks for an image at the panel's current width and height.
                    Launcher.getInstance(context).pickImageForResult(true, layoutParams.width, layoutParams.height);
                } else if (id.equals("RestoreToDefault")) {
                    // Null counts as empty in applyListTheme. Glide.clear cancels any pending load
                    // so it cannot overwrite the default background.
                    themePath = null;
                    Setting.saveSetting(context, "QQ_theme_path", "");
                    Glide.clear(backgroundImage);
                    backgroundImage.setImageResource(R.drawable.bg_qq_buttom_roundcorner);
                    applyListTheme();
                }
            }
        });
        // The menu is shown by adding it to Launcher's desktop layout; nothing happens when no
        // Launcher exists.
        if (Launcher.getInstance(context) != null)
            Launcher.getInstance(context).desktopLayout.addView(menuPanel);
    }

    /**
     * If the named drawable cannot be found or decoded, the exception is caught and weather_qing
     * is shown instead.
     */
    private void refreshWeather() {
        try {
            int iconId = getResources().getIdentifier(context.getPackageName() + ":drawable/" + com.bramenex.Setting.weatherImage.toLowerCase(Locale.getDefault()), null, null);
            weatherView.setImageBitmap(Setting.getDrawableBitmap(context, iconId));
        } catch (Exception e) {
            weatherView.setImageBitmap(Setting.getDrawableBitmap(context, R.drawable.weather_qing));
        }
    }

    public List<QQGroupListInfo> getPendingGroups() {
        return pendingGroups;
    }

    /**
     * The whole body is inside a try. An exception ends the refresh quietly, and steps already
     * done stay applied.
     */
    public void refreshUserInfo() {
        try {
            accountView.setText(Setting.isUserNameSet() ? Setting.userName : context.getString(R.string.AnoyLogin));
            // iconId is the logged-out image and imageId the sex and membership variant. Which one
            // shows depends on isQqOnline.
            int iconId = R.drawable.qq_unlogin;
            int imageId = R.drawable.qq_login;
            UserInfo userInfo = Setting.loadUserInfo(context);
            if (userInfo != null) {
                boolean isMan = userInfo.getSex().equals(context.getString(R.string.comm_man));
                boolean isGolden = userInfo.isGoldenMember();
                imageId = isMan ? R.drawable.qq_login : R.drawable.qq_login_girl;
                if (isGolden) imageId = isMan ? R.drawable.g_qq_login : R.drawable.g_qq_login_girl;
            }
            // A stored signature that is empty keeps whatever text the field already holds.
            if (!TextUtils.isEmpty(userInfo.Signature))
                signatureEdit.setText(userInfo.Signature);

            // The avatar changes only while a user name is set.
            if (Setting.isUserNameSet()) {
                String iconUrl = Setting.loadUserInfo(context).HeadIMG;
                // With no head URL the avatar fills the 66 square at its original spot. With a URL
                // the frame is shown and the 64 avatar sits one size1 step inside the frame's
                // snapshot bounds.
                if (TextUtils.isEmpty(iconUrl)) {
                    avatarView.setLayoutParams(Setting.makeLayoutParams(Setting.size12,
                            Setting.size20 + Setting.scaleSmall(30),
                            Setting.size66, Setting.size66));
                    //使用Glide加载图片
                    GlideUtil.loadResourceRounded(context, com.bramenex.Setting.isQqOnline(context) ? imageId : iconId, R.drawable.qq_login, avatarView);
                } else {
                    avatarFrame.setVisibility(View.VISIBLE);
                    avatarFrame.bringToFront();
                    avatarView.setLayoutParams(Setting.makeLayoutParams(avatarFrameBounds.left + Setting.size1,
                            avatarFrameBounds.top + Setting.size1,
                            Setting.scaleSmall(64), Setting.scaleSmall(64)));
                    GlideUtil.loadRoundedImage(context, iconUrl, R.drawable.qq_login, avatarView);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Because close and minimize only hide the panel, showing it again while qqOnline is set saves
     * "qqIsOnline" and refreshes the user info and weather.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE && com.bramenex.Setting.qqOnline) {
            Setting.saveBoolSetting(context, "qqIsOnline", true);
            refreshUserInfo();
            refreshWeather();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Only catalogueAdapter is notified here; groupAdapter is notified by the group methods.
     */
    public void notifyListChanged() {
        if (this.catalogueAdapter != null) {
            this.catalogueAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes null to Launcher, drops queued handler work such as the posted group refresh, and
     * destroys the chat panel. Any exception is swallowed.
     */
    @Override
    public void onRemoved() {
        try {
            Launcher.getInstance(context).onItemSelected2((Marker) null);
            handler.removeCallbacksAndMessages(null);
            if (chatPanel != null) {
                chatPanel.destroy();
                chatPanel = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scans the groups in order, removes the first QQUserInfo whose user name equals feedName and
     * returns at once, so later duplicates stay. Entries of other QQBaseInfo types are skipped.
     */
    public void removeUser(String feedName) {
        if (groupList == null || groupList.size() <= 0) return;

        for (int j = 0; j < groupList.size(); j++) {
            QQGroupListInfo ql = groupList.get(j);
            if (ql.getQQUserinfos() == null || ql.getQQUserinfos().size() <= 0) continue;
            for (int i = 0; i < ql.getQQUserinfos().size(); i++) {
                QQBaseInfo tmpInfo = (QQBaseInfo) ql.getQQUserinfos().get(i);
                if (tmpInfo instanceof QQUserInfo) {
                    QQUserInfo mfi = (QQUserInfo) tmpInfo;
                    if (mfi.getUserName().equals(feedName)) {
                        ql.getQQUserinfos().remove(i);
                        groupAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * force is passed through to fetchGroupList. While a fetch is in progress, further calls
     * return without starting another.
     */
    public void requestGroups(final boolean force) {
        if (loadingGroups) return;
        loadingGroups = true;

        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QQWebApi.fetchGroupList(context, "", 0, force, new QQWebApi.ResultHandler() {
                    @Override
                    public void onResult(Object result) {
                        // A null result is ignored and leaves loadingGroups set.
                        if (result == null) return;

                        if (result instanceof String) {
                            // "Stop" only clears the loading flag and leaves the current lists
                            // untouched.
                            if (((String) result).equals("Stop")) {
                                loadingGroups = false;
                                return;
                            }
                        }
                        loadingGroups = false;
                        // The old groups are cleared from both the list and the adapter before the
                        // new list replaces them.
                        if (groupList != null) groupList.clear();
                        groupAdapter.clearGroups();
                        setGroupList((ArrayList) result);
                        // Each fetched group is wrapped in a GroupWrapper and appended to the
                        // adapter's group list, which is then set back on the adapter.
                        List<FriendExpandableAdapter.GroupWrapper> newGroups = groupAdapter.getGroups();

                        for (int i = 0; i < getGroupList().size(); i++) {
                            FriendExpandableAdapter.GroupWrapper group = new FriendExpandableAdapter.GroupWrapper();
                            group.group = getGroupList().get(i);
                            newGroups.add(group);
                        }

                        groupAdapter.setGroups(newGroups);
                        // The refresh goes through handler so notifyDataSetChanged runs on the
                        // thread that created the panel.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                groupAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onResult(XmlDom xml) {
                    }
                });
            }
        });
    }

    /**
     * Reads "isReceiveQQWhenOffScreen" into Setting.isDebugMode and copies the same value to the
     * "LockScreenNoMsg" flag.
     */
    public void loadLockScreenSetting() {
        Setting.isDebugMode = Setting.readSettingText(context, "isReceiveQQWhenOffScreen", false).equals("true");
        Setting.putBoolFlag("LockScreenNoMsg", Setting.isDebugMode);
    }

    public List<QQGroupListInfo> getGroupList() {
        return groupList;
    }

    /**
     * Repeats the constructor's placement chain for the new size. It also updates windowSettings
     * and layoutParams, so the drag listener and the image picker use the new size.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams para) {
        setLayoutParams(para);
        this.windowSettings = Setting.getBounds(para);
        this.layoutParams = para;
        backgroundImage.setLayoutParams(Setting.makeLayoutParams(0, 0, para.width, para.height));
        nicknameView.setLayoutParams(Setting.makeLayoutParams(Setting.size12, Setting.size6, para.width, Setting.size24));
        searchTipView.setLayoutParams(Setting.makeLayoutParams(0, Setting.size120, para.width, Setting.size30));
        searchButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size20, Setting.size20,
                searchBounds.right - Setting.size30, searchBounds.top + Setting.size6));
        avatarFrame.setLayoutParams(Setting.makeLayoutParams(Setting.size12,
                Setting.size20 + Setting.scaleSmall(30),
                Setting.size66, Setting.size66));
        // HeadIMG decides, as in refreshUserInfo, whether the frame shows and the avatar shrinks
        // inside it.
        if (TextUtils.isEmpty(Setting.loadUserInfo(context).HeadIMG)) {
            avatarFrame.setVisibility(View.INVISIBLE);
            avatarView.setLayoutParams(Setting.makeLayoutParams(Setting.size12,
                    Setting.size20 + Setting.scaleSmall(30),
                    Setting.size66, Setting.size66));
        } else {
            avatarFrame.setVisibility(View.VISIBLE);
            avatarView.setLayoutParams(Setting.makeLayoutParams(avatarFrameBounds.left + Setting.size1,
                    avatarFrameBounds.top + Setting.size1,
                    Setting.scaleSmall(64), Setting.scaleSmall(64)));
            avatarFrame.bringToFront();
        }
        LayoutBounds info = Setting.getBounds(avatarFrame);
        weatherView.setLayoutParams(Setting.makeLayoutParams(para.width - Setting.size100, info.top - Setting.size12,
                Setting.size100, Setting.scaleSmall(89) * Setting.size100 / Setting.scaleSmall(130)));
        statusView.setLayoutParams(Setting.makeLayoutParams(info.right + Setting.size15, info.top,
                Setting.size15, Setting.size15));
        LayoutBounds statusInfo = Setting.getBounds(statusView);
        downButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size15, Setting.size15, statusInfo.right, statusInfo.top));
        LayoutBounds downInfo = Setting.getBounds(downButton);
        signatureEdit.setLayoutParams(Setting.makeLayoutParams(statusInfo.left, statusInfo.bottom + Setting.size6, para.width - statusInfo.left, Setting.size24));
        info = Setting.getBounds(signatureEdit);
        toolButton.setLayoutParams(Setting.makeLayoutParams(info.left, info.bottom + Setting.size6, Setting.scaleSmall(174), Setting.size15));
        themeButton.setLayoutParams(Setting.makeLayoutParams(para.width - Setting.iconRightOffset, info.bottom + Setting.size4, Setting.size20, Setting.size20));
        accountView.setLayoutParams(Setting.makeLayoutParams(downInfo.right + Setting.size6, downInfo.top - Setting.size4, para.width - downInfo.right, Setting.size24));

        // Rebuilds the bottom toolbar from the new height, each button 10 right of the previous
        // one.
        menuButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size20, Setting.size20,
                Setting.size10, para.height - Setting.size32));
        info = Setting.getBounds(menuButton);
        messageSoundButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size20, Setting.size20, info.right + Setting.size10,
                para.height - Setting.size32));
        info = Setting.getBounds(messageSoundButton);
        groupMsgButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size20, Setting.size20, info.right + Setting.size10,
                para.height - Setting.size32));
        info = Setting.getBounds(groupMsgButton);
        helpButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size20, Setting.size20, info.right + Setting.size10,
                para.height - Setting.size32));
        helpBounds = Setting.getBounds(helpButton);
        findFriendsView.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(94),
                Setting.scaleSmall(32), helpBounds.right + Setting.size10, info.top - Setting.size6));
        // Must be recomputed before the chat area is resized below, since that area ends at this
        // top edge.
        findFriendsBounds = Setting.getBounds(findFriendsView);
        closeButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(39), Setting.scaleSmall(20),
                para.width - Setting.scaleSmall(39) -
                        Setting.size9, Setting.size3));
        LayoutBounds closeInfo = Setting.getBounds(closeButton);
        maxButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(28), closeInfo.height,
                closeInfo.left - Setting.scaleSmall(28),
                closeInfo.top));
        LayoutBounds maxInfo = Setting.getBounds(maxButton);
        miniButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(28), closeInfo.height,
                maxInfo.left - Setting.scaleSmall(28),
                closeInfo.top));
        info = Setting.getBounds(miniButton);
        configButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(28), info.height,
                info.left - Setting.scaleSmall(28), info.top));

        Setting.getBounds(searchTipView);
        // The chat area view is resized to the new width and the space between the search strip
        // and the find-friends label.
        if (chatPanelView != null) {
            chatPanelView.setLayoutParams(new AbsoluteLayout.LayoutParams(para.width, findFriendsBounds.top - searchBounds.bottom, 0, searchBounds.bottom + 1));
        }
    }

    /**
     * Forwards to chatPanel.showPage, so it must not be called after onRemoved has set chatPanel
     * to null.
     */
    public void setPanelMode(int fromMobileCircle) {
        chatPanel.showPage(fromMobileCircle);
    }

    /**
     * Three cases. A saved theme path loads that image, but only for golden members. Otherwise a
     * non-zero int from getCurrentPage is drawn as a two-stop gradient of that single color with
     * all eight corner radii set to size6. A zero falls back to the default rounded drawable.
     */
    public void applyThemeBackground(Context context) {
        themePath = Setting.readSetting(context, "QQ_theme_path", "");
        if (!TextUtils.isEmpty(themePath) && Setting.isGoldenMember)
            GlideUtil.loadRoundedWithRadius(context, themePath, R.drawable.bg_qq_buttom_roundcorner, Setting.size3, backgroundImage);
        else if (Launcher.getInstance(context).getCurrentPage() != 0) {
            Glide.clear(backgroundImage);
            int colorBg = Launcher.getInstance(context).getCurrentPage();
            Drawable gradientDrawable = ThemeManager.createGradientBackground(
                    new int[]{colorBg, colorBg},
                    new float[]{Setting.size6, Setting.size6, Setting.size6, Setting.size6,
                            Setting.size6, Setting.size6, Setting.size6, Setting.size6});
            backgroundImage.setImageDrawable(gradientDrawable);
        } else {
            Glide.clear(backgroundImage);
            backgroundImage.setImageResource(R.drawable.bg_qq_buttom_roundcorner);
        }
    }

    /**
     * Does nothing without stored user info. A missing sex becomes the Sir string and a missing
     * birthday an empty string. The password is Base64-encoded and then URL-encoded like every
     * other field, and intro is the trimmed field text.
     */
    protected void submitSignature(Editable msg) {
        UserInfo userInfo = Setting.loadUserInfo(context);
        if (userInfo == null) return;
        String url;
        String email = userInfo.Email;
        String user = userInfo.UserName;
        String nick = userInfo.NickName;
        String sex = TextUtils.isEmpty(userInfo.Sex) ? context.getString(R.string.Sir) : userInfo.Sex;
        String birth = TextUtils.isEmpty(userInfo.Birthday) ? "" : userInfo.Birthday;
        url = Setting.defaultServerUrl + "Tools/UpdateInfomation.aspx?mobile=" + Setting.urlEncode(Setting.getVerifyPhoneNumber(context)) +
                "&email=" + Setting.urlEncode(email) +
                "&user=" + Setting.urlEncode(user) +
                "&pass=" + Setting.urlEncode(Base64Codec.encode(Setting.password.getBytes())) + "&sex=" +
                Setting.urlEncode(sex) +
                "&nick=" + Setting.urlEncode(nick) +
                "&birth=" + Setting.urlEncode(birth) +
                "&intro=" + Setting.urlEncode(msg.toString().trim()) +
                "&sysinfo=" + Setting.urlEncode(Setting.buildDeviceInfo(context));
        // The reply arrives in the loader listener set up in the constructor.
        loader.load(url);
    }

    /**
     * If the list is null, a new one is created and bound to catalogueAdapter first. The group is
     * then appended and the adapter notified.
     */
    public void addPendingGroup(QQGroupListInfo info) {
        if (pendingGroups == null) {
            pendingGroups = new ArrayList<>();
            catalogueAdapter.setGroups((ArrayList) pendingGroups);
        }
        pendingGroups.add(info);

        catalogueAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the reference as given. requestGroups clears it before the next fetch replaces it.
     */
    public void setGroupList(List<QQGroupListInfo> value) {
        groupList = value;
    }

    /**
     * Same search as removeUser: copies the new status onto the first entry with a matching user
     * name, notifies groupAdapter and stops.
     */
    public void updateUserStatus(QQUserInfo userInfo) {
        if (groupList == null || groupList.size() <= 0) return;

        for (int j = 0; j < groupList.size(); j++) {
            QQGroupListInfo ql = groupList.get(j);
            if (ql.getQQUserinfos() == null || ql.getQQUserinfos().size() <= 0) continue;
            for (int i = 0; i < ql.getQQUserinfos().size(); i++) {
                QQBaseInfo tmpInfo = (QQBaseInfo) ql.getQQUserinfos().get(i);
                if (tmpInfo instanceof QQUserInfo) {
                    QQUserInfo mfi = (QQUserInfo) tmpInfo;
                    if (mfi.getUserName().equals(userInfo.getUserName())) {
                        mfi.setStatus(userInfo.getStatus());
                        groupAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    public void onMessageAlertOn() {
    }

    public void onMessageAlertOff() {
    }

}
