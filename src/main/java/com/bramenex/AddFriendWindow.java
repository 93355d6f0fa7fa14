/*
 * Builds a floating find-friends window on the launcher desktop: a title bar with close and hide
 * icons, an account picker row, a sex filter, a keyword field with a find button, and a two-column
 * grid of matching users. The constructor places each row from the bounds of the row above it,
 * then runs one search with the default filters. onLayoutParamsChanged repeats that placement
 * chain for a new size. searchFriends turns the checked filter keys and the trimmed keyword into a
 * QQWebApi query, and a successful reply replaces the grid's adapter. Each result row has an
 * attention button whose callback marks that user and redraws the grid.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.control.MenuButton;
import com.bramenex.control.PathSelector;
import com.bramenex.control.QQWebApi;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CheckBoxGroup;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;

import java.util.List;
import java.util.Locale;

/**
 * Window whose children are absolutely positioned; every child rectangle is derived from the
 * window's own layout params and from the cached bounds of earlier rows.
 */
public class AddFriendWindow extends SuperWindow {

    private ImageButton borderButton;
    private MyImageView backgroundView;
    private Bitmap cachedBitmap;
    private MyImageView bitmapView;
    private RelativeLayout titleBar;
    private TextView titleText;
    private MyImageView closeIcon;
    private MyImageView hideIcon;
    private TextView accountLabel;
    /**
     * While this stays false (its default), the account label and selector are hidden and the sex
     * row is placed directly under the title bar instead of under the account row.
     */
    private boolean expanded;
    private PathSelector accountSelector;
    private TextView sexLabel;
    private CheckBoxGroup sexSelector;
    private LabeledEditText keywordInput;
    private TextView findButton;
    private GridView resultGrid;
    private TextView emptyView;
    /**
     * Bounds snapshots of each row, taken right after that row is placed; the next row's position
     * is computed from them, so they must be refreshed in top-to-bottom order.
     */
    private Setting.LayoutBounds titleBounds;
    private Setting.LayoutBounds accountBounds;
    private Setting.LayoutBounds sexBounds;
    private Setting.LayoutBounds sexSelectorBounds;
    private Setting.LayoutBounds keywordBounds;
    /**
     * Inset used for the border button on all four sides; assigned in the constructor before any
     * child is placed.
     */
    private int margin = 0;

    public AddFriendWindow(final Context context, String keyword,
                           AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        setLayoutParams(layoutParams);
        margin = Setting.size12;
        // The border button sits inside the window with margin on each side, so its size shrinks
        // by twice the margin: a 400 by 300 window with a margin of 12 gives a 376 by 276 button
        // at (12, 12).
        borderButton = Setting.addImageButton(context, this, 0, margin, margin,
                layoutParams.width - margin * 2,
                layoutParams.height - margin * 2);
        // Disabled so the border is only drawn and never takes clicks.
        borderButton.setEnabled(false);
        borderButton.setScaleType(ImageView.ScaleType.FIT_XY);
        borderButton.setPadding(0, 0, 0, 0);
        borderButton.setBackgroundColor(Color.TRANSPARENT);
        // The full-size background view is added after the border button, so it draws above it; it
        // later receives the drag touch listener.
        backgroundView = Setting.addResImageView(context, this,
                R.color.translucent, 0, 0, layoutParams.width, layoutParams.height, ImageView.ScaleType.FIT_XY);
        backgroundView.setBackgroundResource(R.drawable.add_friend_wnd_shape);
        titleBar = (RelativeLayout) RelativeLayout.inflate(context, R.layout.wnd_title, null);
        titleBar.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width, Setting.size30, 0, 0));
        titleText = (TextView) titleBar.findViewById(R.id.title);
        closeIcon = (MyImageView) titleBar.findViewById(R.id.iv_close);
        hideIcon = (MyImageView) titleBar.findViewById(R.id.iv_hide);
        // Closing removes the view two levels above the icon from the launcher's desktop layout;
        // nothing is removed when the launcher instance is null.
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Launcher.getInstance(context) != null)
                    Launcher.getInstance(context).desktopLayout
                            .removeView((View) view.getParent().getParent());
                if (cachedBitmap != null) {
                    bitmapView.setImageBitmap(null);
                }
            }
        });
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
        closeParams.width = Setting.size28;
        closeParams.height = Setting.size20;
        closeIcon.setLayoutParams(closeParams);
        RelativeLayout.LayoutParams hideParams = (RelativeLayout.LayoutParams) hideIcon.getLayoutParams();
        hideParams.width = Setting.size28;
        hideParams.height = Setting.size20;
        hideIcon.setLayoutParams(hideParams);
        // Page 0 uses the fixed top-rounded drawable; any other page builds a gradient from the
        // page index instead.
        if (Launcher.getInstance(context).getCurrentPage() == 0) {
            titleBar.setBackgroundResource(R.drawable.add_friend_shape_top);
        } else {
            int currentScreen = Launcher.getInstance(context).getCurrentPage();
            int[] colours = new int[]{currentScreen, currentScreen};
            // Eight radius values, which in Android's corner-radius pair order (top-left,
            // top-right, bottom-right, bottom-left) round only the two top corners and leave the
            // bottom square to meet the body.
            float[] radius = new float[8];
            radius[0] = Setting.size6;
            radius[1] = Setting.size6;
            radius[2] = Setting.size6;
            radius[3] = Setting.size6;
            radius[4] = 0;
            radius[5] = 0;
            radius[6] = 0;
            radius[7] = 0;
            titleBar.setBackgroundDrawable(ThemeManager
                    .createGradientBackground(colours, radius));
        }
        titleText.setTextSize(Setting.scaleMedium(12));
        titleText.setText(context.getString(R.string.BtnQQFindFriends));
        addView(titleBar);
        // Bounds must be read after addView so the account label below can start at the title
        // bar's bottom edge.
        titleBounds = Setting.getBounds(titleBar);
        accountLabel = Setting.addFontedTextView(context, this,
                context.getString(R.string.SelectAccountTitle), Setting.size10,
                titleBounds.bottom, Setting.size100, Setting.size50);
        accountLabel.setTextColor(Color.BLACK);
        accountLabel.setTextSize(Setting.scaleMedium(14));
        accountBounds = Setting.getBounds(accountLabel);
        // The selector starts at the label's right edge with the same top and height, and takes
        // the remaining width minus size20: in a 400-wide window with a 100-wide label it is 300
        // minus size20 wide.
        accountSelector = new PathSelector(context,
                new AbsoluteLayout.LayoutParams(layoutParams.width
                - accountBounds.width - Setting.size20, accountBounds.height,
                accountBounds.right, accountBounds.top));
        accountSelector.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent e) {
                // Selections whose path string contains the excluded marker do not trigger
                // reportTag; every other selection does.
                if (!e.getPara().toString().contains(com.bramenex.Setting.excludedPathMarker)) {
                    reportTag();
                }
            }
        });
        addView(accountSelector);
        // yPos is the top of the sex row, which depends on whether the account row is shown.
        int yPos = accountBounds.bottom;
        if (!expanded) {
            accountLabel.setVisibility(View.INVISIBLE);
            accountSelector.setVisibility(View.INVISIBLE);
            yPos = titleBounds.bottom;
        }
        sexLabel = Setting.addFontedTextView(context, this,
                context.getString(R.string.QQSelectedSex), accountBounds.left,
                yPos + Setting.size5, accountBounds.width - Setting.size20,
                accountBounds.height);
        sexLabel.setTextColor(Color.BLACK);
        sexLabel.setSingleLine();
        sexLabel.setTextSize(Setting.scaleMedium(13));
        sexBounds = Setting.getBounds(sexLabel);
        // The sex selector fills the rest of the row to the right of its label, and is made size5
        // taller than the label.
        sexSelector = Setting.addSeparatorView(context, this, sexBounds.right,
                sexBounds.top, layoutParams.width - sexBounds.right,
                sexBounds.height + Setting.size5);
        sexSelector.setPadding(0, 0, Setting.size6, Setting.size6);
        sexSelectorBounds = Setting.getBounds(sexSelector);
        sexSelector.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent e) {
                NoSortHashtable allItems = (NoSortHashtable) e.getPara();
                for (int i = 0; i < allItems.size(); i++) {
                    allItems.getByIndex(i);
                }
            }

        });
        // Three filter keys: "" and "girl" for the two single options and "all" for both;
        // searchFriends maps these keys to the query value.
        NoSortHashtable items = new NoSortHashtable();
        items.put("", context.getString(R.string.boy_qq));
        items.put("girl", context.getString(R.string.girl_qq));
        items.put("all", context.getString(R.string.AllTips));
        sexSelector.populate(items, "all", true, false);
        // The keyword label width matches the sex label so both labels form one column; the field
        // is the window width minus size150 wide, which leaves room on its right for the find
        // button.
        keywordInput = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.KeyWord), "", "",
                sexBounds.width, sexBounds.left, sexSelectorBounds.bottom,
                layoutParams.width - Setting.size150, sexSelectorBounds.height);
        // Read after placement because the find button and the result grid are both positioned
        // from this field's right and bottom edges.
        keywordBounds = Setting.getBounds(keywordInput);
        keywordInput.getInput().setSingleLine();
        keywordInput.getInput().setGravity(Gravity.CENTER_VERTICAL);
        keywordInput.getInput().setTextSize(Setting.scaleMedium(11));
        if (keyword.toLowerCase(Locale.getDefault()).contains("")) {
            keywordInput.setText("");
        } else {
            keywordInput.setText(keyword);
        }
        findButton = new FontedTextView(context);
        findButton.setBackgroundResource(R.drawable.create_selector);
        findButton.setGravity(Gravity.CENTER);
        findButton.setTextSize(Setting.scaleMedium(12));
        findButton.setPadding(Setting.size5, Setting.size3, Setting.size5, Setting.size3);
        findButton.setText(context.getString(R.string.find));
        findButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                searchFriends();
            }
        });
        // The find button is placed size10 right of the keyword field and size8 below the sex
        // selector.
        addView(findButton, new AbsoluteLayout.LayoutParams(Setting.size50,
                Setting.size30, keywordBounds.right + Setting.size10,
                sexSelectorBounds.bottom + Setting.size8));
        resultGrid = new GridView(context);
        resultGrid.setBackgroundColor(Color.parseColor("#FFFFFF"));
        resultGrid.setSmoothScrollbarEnabled(true);
        resultGrid.setSoundEffectsEnabled(true);
        resultGrid.setNumColumns(2);
        resultGrid.setHorizontalSpacing(Setting.size10);
        resultGrid.setVerticalSpacing(Setting.size10);
        // On each touch-down the launcher's desktop click handling runs, with any exception from
        // it ignored, and the raw screen point is stored in Setting.popupX and popupY for later
        // popups.
        resultGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        if (Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).handleDesktopClick();
                        }
                    } catch (Exception e) {
                    }
                    Setting.popupX = (int) event.getRawX();
                    Setting.popupY = (int) event.getRawY();
                }
                // Returning false leaves the touch unconsumed so the grid still scrolls and
                // handles item clicks.
                return false;
            }
        });
        resultGrid.setTag("lvResult");
        // The grid spans the window width minus size10 on each side and runs from the keyword
        // field's bottom to size10 above the window's bottom.
        addView(resultGrid, new AbsoluteLayout.LayoutParams(
                layoutParams.width - Setting.size20, layoutParams.height
                - keywordBounds.bottom - Setting.size10,
                Setting.size10, keywordBounds.bottom));
        // Placeholder shown in the grid's place when there are no results.
        emptyView = new TextView(context);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setVisibility(View.GONE);
        emptyView.setTextSize(Setting.scaleMedium(7));
        emptyView.setTextColor(Color.LTGRAY);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.setVisibility(TextView.GONE);
        emptyView.setText(R.string.qq_no_friend_result);
        ((ViewGroup) resultGrid.getParent()).addView(emptyView,
                new AbsoluteLayout.LayoutParams(
                        layoutParams.width - Setting.size20,
                        layoutParams.height - keywordBounds.bottom
                                - Setting.size20, Setting.size10, keywordBounds.bottom));
        // With no adapter yet, the grid counts as empty, so the empty view shows until a
        // successful search sets an adapter with items.
        resultGrid.setEmptyView(emptyView);
        setClickable(true);
        setFocusable(true);
        // Only the background view gets the inherited dragListener, so touches on the grid and
        // controls are not handled by it.
        backgroundView.setOnTouchListener(dragListener);
        afterInit();
        bringToFront();
        // Runs the first search right away with the default filter selection and the keyword
        // chosen above.
        searchFriends();
    }

    /**
     * Builds the query from the current filter and keyword and replaces the grid's adapter when
     * results arrive.
     */
    private void searchFriends() {
        accountSelector.getSelectedPath();
        // "" means no sex filter, "1" girls only, "0" the other option only
        String sex = null;
        // Both single options checked, or "all" checked, give "" (no filter); only "girl" gives
        // "1"; only "" gives "0". With nothing checked, sex stays null. Example: "girl" alone
        // checked gives "1".
        if (sexSelector.getCheckedItems().containsKey("girl")
                && sexSelector.getCheckedItems().containsKey("")
                || sexSelector.getCheckedItems().containsKey("all")) {
            sex = "";
        } else if (sexSelector.getCheckedItems().containsKey("girl")
                && !sexSelector.getCheckedItems().containsKey("")) {
            sex = "1";
        } else if (sexSelector.getCheckedItems().containsKey("")
                && !sexSelector.getCheckedItems().containsKey("girl")) {
            sex = "0";
        }
        // Surrounding spaces are trimmed, so a keyword of "  tom " is sent as "tom".
        String keyword = keywordInput.getText().trim();
        QQWebApi.searchFriends(context, "", sex, keyword,
                new MobileCircleApi.ResultCallback() {
                    @Override
                    public void onStart(String result) {
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // A null result leaves the previous adapter and results in place; start,
                        // failure and cancel are ignored, so the grid also keeps its old contents
                        // then.
                        List<QQUserInfo> arrayList = (List<QQUserInfo>) result;
                        if (arrayList != null) {
                            resultGrid.setAdapter(new FriendResultAdapter(context, arrayList));
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onCancel(String result) {
                    }
                });
    }

    /**
     * Repeats the constructor's placement chain for new window params, refreshing each cached
     * bounds object before the next row uses it.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lp) {
        setLayoutParams(lp);
        // Keeps the inherited windowSettings in step with the new params.
        windowSettings = Setting.getBounds(lp);
        borderButton.setLayoutParams(Setting.makeLayoutParams(margin, margin,
                lp.width - margin * 2, lp.height - margin * 2));
        backgroundView.setLayoutParams(Setting.makeLayoutParams(0, 0, lp.width,
                lp.height));
        titleBar.setLayoutParams(Setting.makeLayoutParams(0, 0, lp.width, Setting.size30));
        titleBounds = Setting.getBounds(titleBar);
        accountLabel.setLayoutParams(Setting.makeLayoutParams(Setting.size10,
                titleBounds.bottom, Setting.size120, Setting.size50));
        accountBounds = Setting.getBounds(accountLabel);
        accountSelector.setLayoutParams(new AbsoluteLayout.LayoutParams(
                lp.width - accountBounds.width - Setting.size20, accountBounds.height,
                accountBounds.right, accountBounds.top));
        int yPos = accountBounds.bottom;
        // The hidden-account rule is applied here too, so the sex row again moves up under the
        // title bar while expanded is false.
        if (!expanded) {
            accountLabel.setVisibility(View.INVISIBLE);
            accountSelector.setVisibility(View.INVISIBLE);
            yPos = titleBounds.bottom;
        }
        sexLabel.setLayoutParams(Setting.makeLayoutParams(accountBounds.left,
                yPos, accountBounds.width,
                accountBounds.height));
        sexBounds = Setting.getBounds(sexLabel);
        sexSelector.setLayoutParams(Setting.makeLayoutParams(sexBounds.right,
                sexBounds.top + Setting.size10, lp.width - sexBounds.right,
                sexBounds.height));
        sexSelectorBounds = Setting.getBounds(sexSelector);
        keywordInput.setLayoutParams(Setting.makeLayoutParams(sexSelectorBounds.left,
                sexSelectorBounds.bottom, lp.width - Setting.size150, sexSelectorBounds.height));
        keywordBounds = Setting.getBounds(keywordInput);
        findButton.setLayoutParams(Setting.makeLayoutParams(keywordBounds.right
                        + Setting.size10, sexSelectorBounds.bottom + Setting.size8, Setting.size50,
                Setting.size30));
        // On resize the grid is size20 shorter than the space below the keyword field.
        resultGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(
                lp.width - Setting.size20, lp.height - keywordBounds.bottom - Setting.size20,
                Setting.size10, keywordBounds.bottom));
        // 关闭按钮在标题栏（RelativeLayout）的右端
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
        closeParams.width = Setting.scaleSmall(39);
        closeParams.height = Setting.scaleSmall(20);
        closeIcon.setLayoutParams(closeParams);
    }

    private void afterInit() {
    }

    /**
     * Adapter over one search result list; it keeps the caller's list as given, and the attention
     * callback changes items in it and redraws.
     */
    private class FriendResultAdapter extends SafeAdapter {

        private List<QQUserInfo> friends;

        private FriendResultAdapter(Context context, List<QQUserInfo> arrayList) {
            this.friends = arrayList;
        }

        @Override
        public int getCount() {
            // The list is the non-null list from onSuccess, so size() is safe here.
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they are not stable across a new result list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder resultViewHolder;
            // New rows are built once and reused: a horizontal row with the avatar on the left
            // and, to its right, a vertical column of title, subtitle and attention button. The
            // holder is stored in the view's tag for reuse.
            if (convertView == null) {
                convertView = new LinearLayout(context);
                ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                resultViewHolder = new ResultViewHolder();
                resultViewHolder.titleView = new CustomTextView(context);
                resultViewHolder.titleView.setTextColor(Color.BLACK);
                resultViewHolder.titleView.setSingleLine();
                resultViewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                resultViewHolder.titleView.setTextSize(Setting.scaleMedium(10));
                resultViewHolder.titleView
                        .setLayoutParams(new AbsListView.LayoutParams(
                                LayoutParams.MATCH_PARENT, Setting.size20));
                resultViewHolder.subtitleView = new CustomTextView(context);
                resultViewHolder.subtitleView.setTextColor(Color.DKGRAY);
                resultViewHolder.subtitleView.setSingleLine();
                resultViewHolder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                resultViewHolder.subtitleView.setTextSize(Setting.scaleMedium(10));
                resultViewHolder.subtitleView
                        .setLayoutParams(new AbsListView.LayoutParams(
                                LayoutParams.MATCH_PARENT, Setting.size20));
                linearLayout.addView(resultViewHolder.titleView);
                linearLayout.addView(resultViewHolder.subtitleView);
                // The attention button is size110 by size20; its white label sits centered on a
                // blue fill.
                resultViewHolder.attentionButton = new MenuButton(
                        context, -1, context.getString(R.string.attention),
                        new AbsoluteLayout.LayoutParams(Setting.size110,
                                Setting.size20,
                                0, 0));
                resultViewHolder.attentionButton.setLabelColor(Color.parseColor("#FFFFFF"));
                resultViewHolder.attentionButton.getLabel()
                        .setTextSize(Setting.scaleMedium(10));
                resultViewHolder.attentionButton.getLabel().setGravity(
                        Gravity.CENTER);
                resultViewHolder.attentionButton
                        .setBackgroundColor(Color.parseColor("#3A8BE0"));
                linearLayout.addView(resultViewHolder.attentionButton);
                resultViewHolder.imageView = new MyImageView(context);
                // A fixed 50 by 50 size-unit avatar, cropped to fill, with padding on every side
                // except the left.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        Setting.size50, Setting.size50);
                resultViewHolder.imageView.setLayoutParams(layoutParams);
                resultViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                resultViewHolder.imageView.setPadding(0, Setting.size4, Setting.size4, Setting.size4);
                ((LinearLayout) convertView).addView(resultViewHolder.imageView);
                ((LinearLayout) convertView).setGravity(Gravity.CENTER_VERTICAL);
                ((LinearLayout) convertView).addView(linearLayout);
                convertView.setTag(resultViewHolder);
            } else {
                resultViewHolder = (ResultViewHolder) convertView.getTag();
            }
            // A null entry skips binding, so a reused view keeps whatever it showed for its
            // earlier position.
            if (friends.get(position) != null) {
                final QQUserInfo user = friends.get(position);
                // The nickname goes in the bold-black title line and the user name in the gray
                // subtitle line.
                resultViewHolder.subtitleView.setText(user.getUserName());
                resultViewHolder.titleView.setText(user.getNickName());
                // Users without an icon URL get a local placeholder drawable; those with one are
                // loaded through GlideUtil as a rounded image, with R.drawable.icon passed along
                // as well.
                if (TextUtils.isEmpty(user.getIcon())) {
                    if (!TextUtils.isEmpty(user.getSex())
                            && user.getSex().equals("")){
                        resultViewHolder.imageView.setImageResource(R.drawable.qq_login_girl);
                    } else {
                        resultViewHolder.imageView.setImageResource(R.drawable.qq_login);
                    }
                } else {
                    GlideUtil.loadRoundedImage(context, user.getIcon(), R.drawable.icon, resultViewHolder.imageView);
                }
                // Type 0 shows the attention label; any other type shows the attention-had label.
                if (user.getType() == 0) {
                    resultViewHolder.attentionButton.getLabel().setText(R.string.attention);
                } else {
                    resultViewHolder.attentionButton.getLabel().setText(R.string.attention_had);
                }
                // The listener is set again on every bind, so a reused row acts on the user now
                // shown in it and not on an earlier one.
                resultViewHolder.attentionButton
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Launcher.getInstance(context) != null) {
                                    for (int i = 0; i < Launcher.getInstance(context).desktopLayout
                                            .getChildCount(); i++) {
                                        if (Launcher.getInstance(context).desktopLayout
                                                .getChildAt(i).getTag() != null) {
                                            Launcher.getInstance(context).desktopLayout
                                                    .getChildAt(i).getTag().toString();
                                        }
                                    }
                                }
                                // Posts the user name through AppIntents; once the callback
                                // reports a result, the user's type becomes 1 and the grid
                                // redraws, so this row switches to the attention-had label.
                                AppIntents.postWithCallback(context, user.getUserName(), new ResultCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                        user.setType(1);
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
            }
            return convertView;
        }

        /**
         * Holds a row's four child views so reused rows skip the view lookups.
         */
        private class ResultViewHolder {
            MyImageView imageView;
            TextView titleView;
            TextView subtitleView;
            MenuButton attentionButton;
        }
    }
}
