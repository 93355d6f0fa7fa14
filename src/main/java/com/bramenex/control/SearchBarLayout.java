/*
 * Lays out a search strip in absolute coordinates: a menu button at the left, a right-edge image,
 * a refresh button just left of it, a middle background starting at the menu button, and a
 * labelled text box drawn over them. Each piece is placed from the bounds of ones placed before
 * it, so the creation order in the constructor and in relayout matters. Tapping refresh or
 * releasing Enter sends the box text to searchFiles on the MyComputer two levels up. relayout
 * repeats the same geometry for new layout params and leaves the listeners in place.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.bramenex.MyComputer;
import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

//搜索地址栏
class SearchBarLayout extends AbsoluteLayout {

    private LabeledEditText searchBox = null;
    private MyImageView menuButton, rightBackground, middleBackground;
    private ImageButtonEx refreshButton;

    SearchBarLayout(final Context context,
                    android.widget.AbsoluteLayout.LayoutParams layoutParams) {
        super(context);

        setLayoutParams(layoutParams);

        //菜单按钮
        menuButton = com.bramenex.Setting.addResImageView(context, this,
                R.drawable.menu, 0, 0,
                Setting.scaleSmall(46), Setting.scaleSmall(34));
        // The menu button's top and height are reused as the top and height of every other piece.
        Setting.LayoutBounds h1 = Setting.getBounds(menuButton);

        //right background
        rightBackground = com.bramenex.Setting.addResImageView(context, this,
                R.drawable.explorer_bg_right, layoutParams.width - Setting.scaleSmall(11),
                h1.top,
                Setting.scaleSmall(11), h1.height);
        // The right image's left edge, which is the width minus scaleSmall(11), anchors the
        // refresh button directly to its left.
        Setting.LayoutBounds h2 = Setting.getBounds(rightBackground);

        //refresh button
        refreshButton = new ImageButtonEx(context,
                R.drawable.ierefresh,
                R.drawable.ierefresh_over,
                new AbsoluteLayout.LayoutParams(Setting.scaleSmall(34),
                        h1.height,
                        h2.left - Setting.scaleSmall(34), h1.top));
        // A failure to hide the soft keyboard is swallowed, so the search still runs.
        addView(refreshButton);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //soft input
                try {
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).toggleSoftInput(false);
                    }
                } catch (Exception ex) {
                }

                String text = searchBox.getText();
                search(text);
            }
        });
        // The refresh button's left edge, less size5, becomes the width of the middle background.
        Setting.LayoutBounds h3 = Setting.getBounds(refreshButton);

        //address middle background
        middleBackground = com.bramenex.Setting.addResImageView(context, this,
                R.drawable.iemid, h1.right, h1.top,
                h3.left - Setting.size5, h1.height);
        Setting.LayoutBounds h4 = Setting.getBounds(middleBackground);

        //search box
        searchBox = Setting.addLabeledControl(context, this,
                "", "",
                context.getString(R.string.decor_seach_hint),
                Setting.size20, h1.top,
                h4.width, h1.height);
        // The input has no background of its own, so the middle background image shows behind the
        // text.
        searchBox.getInput().setTextColor(Color.BLACK);
        searchBox.getInput().setTextSize(Setting.scaleMedium(11));
        searchBox.getInput().setGravity(Gravity.CENTER_VERTICAL);
        searchBox.getInput().setPadding(5, 0, 0, 0);
        searchBox.getInput().setSingleLine();
        searchBox.getInput().setBackgroundDrawable(null);
        // A long press clears the text, and returning true consumes the press.
        searchBox.getInput().setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ((EditText) v).setText("");
                return true;
            }
        });
        //捕获touch,弹出输入法
        searchBox.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is toggled only on ACTION_DOWN, and returning false lets the touch
                // still reach the box.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AppIntents.toggleKeyboard(context);
                }
                return false;
            }
        });
        searchBox.getInput().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Fires once per ENTER press, on key up. Returning false lets the input
                // still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)//回车
                {
                    //点击搜索
                    String SearchText = searchBox.getInput().getText().toString();
                    // The qualified call reaches the enclosing bar's search from inside the
                    // anonymous listener.
                    SearchBarLayout.this.search(SearchText);
                }
                return false;
            }
        });
        //捕获touch,获取焦点并弹出输入法
        searchBox.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is enabled and requested on every touch event, so the box can take typed
                // input once the keyboard is up.
                searchBox.setFocusable(true);
                searchBox.setFocusableInTouchMode(true);
                searchBox.requestFocus();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AppIntents.toggleKeyboard(context);
                }
                return false;
            }
        });

        // The refresh button was added before the middle background and the search box, so
        // bringing it to the front keeps it drawn on top.
        refreshButton.bringToFront();
    }

    /**
     * The grandparent view is cast to MyComputer, and the cast throws if the bar sits in any other
     * hierarchy.
     */
    private void search(String text) {
        ((MyComputer) getParent().getParent()).searchFiles(text);
    }

    //重新布局
    public void relayout(android.widget.AbsoluteLayout.LayoutParams layoutParams) {
        // Recomputes positions in the same order as the constructor, because each step reads the
        // bounds set by the step before.
        setLayoutParams(layoutParams);

        //菜单按钮
        menuButton.setLayoutParams(Setting.makeLayoutParams(0, 0,
                Setting.scaleSmall(46), Setting.scaleSmall(34)));
        Setting.LayoutBounds h1 = Setting.getBounds(menuButton);

        //right background
        rightBackground.setLayoutParams(Setting.makeLayoutParams(layoutParams.width - Setting.scaleSmall(11),
                h1.top,
                Setting.scaleSmall(11), h1.height));
        Setting.LayoutBounds h2 = Setting.getBounds(rightBackground);

        //refresh button
        refreshButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(34),
                h1.height,
                h2.left - Setting.scaleSmall(34), h1.top));
        Setting.LayoutBounds h3 = Setting.getBounds(refreshButton);

        //address middle background
        middleBackground.setLayoutParams(Setting.makeLayoutParams(h1.right, h1.top,
                h3.left - Setting.size5, h1.height));
        Setting.LayoutBounds h4 = Setting.getBounds(middleBackground);

        //search box
        searchBox.setLayoutParams(Setting.makeLayoutParams(
                Setting.size20, h1.top,
                h4.width, h1.height));
    }

}
