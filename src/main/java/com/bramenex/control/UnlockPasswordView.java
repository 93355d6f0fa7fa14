/*
 * Builds a lock-screen password row from a background image, an EditText that only ever shows
 * asterisks, and a go button placed at the image's right edge. The real password lives in a field
 * and is set through a dialog opened by long-pressing the text field. Confirming stores the
 * trimmed input and shows one asterisk per character; cancelling clears both the stored value and
 * the display. Tapping the go button publishes the stored password to the listener most recently
 * passed to setCallback.
 */
package com.bramenex.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bramenex.R;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.mobiletool.Setting;

public class UnlockPasswordView extends AbsoluteLayout {

    /**
     * Holds the actual password; the EditText only shows a mask of it. It starts empty, so tapping
     * go before any entry publishes an empty string.
     */
    private String password = "";
    private EditText passwordField;
    private EventPool.NoOpListener callback;

    public UnlockPasswordView(final Context context, AbsoluteLayout.LayoutParams params) {
        super(context);

        setLayoutParams(params);

        // The image is centred vertically: if height is 60 and scaleSmall(35) is 35, its top is
        // (60-35)/2 = 12. Its bounds are kept so the button can be placed at its right edge.
        Setting.LayoutBounds bgBounds = Setting.getBounds(com.bramenex.Setting.addResImageView(context, this, R.drawable.lockscreen_password, 0, (params.height - Setting.scaleSmall(35)) / 2, params.width - Setting.size50, Setting.scaleSmall(35)));

        // The text field spans the full height and sits over the background image.
        passwordField = Setting.addEditText(context, this, "", Setting.size10, 0, params.width - Setting.size40, params.height);
        passwordField.setHint(context.getString(R.string.UnlockHintTips));
        passwordField.setTextSize(Setting.scaleMedium(14));
        passwordField.setSingleLine();
        passwordField.setTextColor(Color.BLACK);
        passwordField.setGravity(Gravity.CENTER_VERTICAL);
        passwordField.setPadding(0, 0, 0, 0);
        passwordField.setFadingEdgeLength(0);
        // A clear background lets the password image show through behind the masked text.
        passwordField.setBackgroundResource(com.bramenex.R.drawable.clearbg);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                try {
                    // Keep the soft keyboard away; the password is entered through the dialog
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        passwordField.setInputType(InputType.TYPE_NULL);
                    }
                } catch(Exception e) {

                }
                // Returning false leaves the event to the view's own handling, so the long press
                // below is still detected.
                return false;
            }
        });

        passwordField.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (context != null && passwordField != null) {
                    final EditText text = new EditText(context);
                    text.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Pre-fills the dialog with the current password so the user edits it rather
                    // than retyping.
                    text.setText(password);

                    CommonDialog dialog = new CommonDialog(context);
                    dialog.setIconId(R.drawable.icon_alert);
                    dialog.setDialogTitle(context.getString(R.string.InputTips));
                    dialog.setDialogMessage(context.getString(R.string.input_unlock_pass));

                    dialog.setConfirmButton(context.getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Trimming drops leading and trailing spaces: " ab " is stored
                                    // as "ab" and displayed as "**".
                                    String newPass = text.getText().toString().trim();
                                    password = newPass;
                                    String mySstate = "";
                                    if (password != null) {
                                        for (int i = 0; i < password.length(); i++) {
                                            mySstate += "*";
                                        }
                                    }
                                    // The field receives only the mask, so reading passwordField
                                    // never yields the real password.
                                    passwordField.setText(mySstate);
                                }
                            });

                    dialog.setCancelButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Cancelling also discards a password confirmed earlier, not
                                    // just this edit.
                                    password = "";
                                    passwordField.setText("");
                                }
                            });

                    dialog.setCustomView(text);
                    dialog.show();
                }
                // Returning true consumes the long press.
                return true;
            }
        });

        LinearLayout btnLogin = new ImageButtonEx(context, "", R.drawable.lockscreen_go, Setting.size50, Setting.size50, false);
        // Centred vertically like the image: with height 60 and size50 of 50, the top is (60-50)/2
        // = 5.
        addView(btnLogin, new AbsoluteLayout.LayoutParams(Setting.size50, Setting.size50, bgBounds.right, (params.height - Setting.size50) / 2));

        setClickable(true);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh dispatcher is built on every tap with only the current callback, so
                // whichever listener is set at tap time receives the password.
                EventPool evtpool = new EventPool();
                EventPool.EventDispatcher dispatcher = evtpool.new EventDispatcher();
                dispatcher.addListener(callback);
                dispatcher.publish(password);
            }
        });
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void setCallback(EventPool.NoOpListener callback) {
        this.callback = callback;
    }
}
