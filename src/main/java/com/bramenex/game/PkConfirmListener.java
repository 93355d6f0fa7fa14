/*
 * Confirm handler of the PK stake dialog: checks the typed amount against 1 and against the user's
 * MoBi balance, then stores the stake on the row's GameInfo and starts the game.
 */
package com.bramenex.game;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

class PkConfirmListener implements DialogInterface.OnClickListener {
    final ShareOrPkClickListener listener;
    final EditText input;

    PkConfirmListener(ShareOrPkClickListener listener, EditText input) {
        this.listener = listener;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String modou = input.getText().toString().trim();
        // Both failure paths only show a toast and leave the dialog open for another try.
        if (BooleanUtils.toInt(modou) < 1) {
            ToastUtils.show(R.string.game_input_modou);
        } else if (BooleanUtils.toInt(modou) > Setting.loadUserInfo(listener.adapter.context).MoBi) {
            ToastUtils.show(R.string.not_enough_bean);
        } else {
            // The game opens only when a Launcher instance exists; the dialog is closed either
            // way.
            if (Launcher.getInstance(listener.adapter.context) != null) {
                listener.info.coins = modou;
                // The challenged row is the opponent: the game plays as a PK against it.
                listener.info.pkId = listener.info.otherUserId;
                // The name shown in the game falls back to userName when nickName is empty.
                listener.info.name = TextUtils.isEmpty(listener.info.nickName) ? listener.info.userName : listener.info.nickName;
                GameLauncher.openGame(listener.adapter.context, listener.info);
            }
            dialog.cancel();
        }
    }
}
