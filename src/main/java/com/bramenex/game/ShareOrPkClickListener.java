/*
 * Click handler for a ranking row's action button. On the signed-in user's own row it shares the
 * score as text. On anyone else's row it opens a dialog asking how many coins to stake, and
 * PkConfirmListener handles the answer.
 */
package com.bramenex.game;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.bramenex.R;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.Setting;

class ShareOrPkClickListener implements View.OnClickListener {
    final GameListAdapter adapter;
    final GameInfo info;

    ShareOrPkClickListener(GameListAdapter adapter, GameInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // Uses the same ownership test as the button label in GameListAdapter, so the action
        // matches the label.
        if (Setting.loadUserInfo(adapter.context).UserName.equals(info.userName)) {
            String title = "";
            String text = "";
            // Type 0 shares a time under the wnd_saolei title, type 1 a score under wnd_tetris,
            // and type 2 a score under header. Any other type shares an empty title and text.
            if (adapter.gameType == 0) {
                title = adapter.context.getString(R.string.wnd_saolei) + adapter.context.getString(R.string.game_share_title);
                text = adapter.context.getString(R.string.wnd_saolei) + "-" + String.format(adapter.context.getString(R.string.game_share_text_time), info.score);
            } else if (adapter.gameType == 1) {
                title = adapter.context.getString(R.string.wnd_tetris) + adapter.context.getString(R.string.game_share_title);
                text = adapter.context.getString(R.string.wnd_tetris) + "-" + String.format(adapter.context.getString(R.string.game_share_text), info.score);
            } else if (adapter.gameType == 2) {
                title = adapter.context.getString(R.string.header) + adapter.context.getString(R.string.game_share_title);
                text = adapter.context.getString(R.string.header) + "-" + String.format(adapter.context.getString(R.string.game_share_text), info.score);
            }
            MobileToolUtils.shareText(adapter.context, title, text);
        } else {
            EditText editText = new EditText(adapter.context);
            // The phone input type brings up a digit keypad for the amount.
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextSize(14.0f);
            editText.setHint(R.string.game_input_modou);
            editText.setPadding(Setting.horizontalPadding, Setting.verticalPadding, Setting.horizontalPadding, Setting.verticalPadding);
            editText.setBackgroundResource(R.drawable.bg_gray_edit);
            CommonDialog dialog = new CommonDialog(adapter.context);
            dialog.setIconId(R.drawable.icon_alert);
            dialog.setDialogTitle(adapter.context.getString(R.string.InputGameModouTips));
            // The current balance is stored on the row and shown in the message.
            info.bean = String.valueOf(Setting.loadUserInfo(adapter.context).MoBi);
            dialog.setMessageText(String.format(adapter.context.getString(R.string.InputGameModouTitle), info.bean));
            dialog.setConfirmButton(adapter.context.getString(R.string.confirm), new PkConfirmListener(this, editText));
            dialog.setCancelButton(adapter.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.setCustomView(editText);
            // Each button closes the dialog itself: cancel always, confirm only after valid input.
            dialog.setAutoDismiss(false);
            dialog.show();
        }
    }
}
