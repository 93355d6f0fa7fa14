/*
 * Runs once for each GameLauncher.submitScore call that MinesweeperWindow.submitRecord makes.
 * Before any dialog, it first closes the window's loading dialog, which submitRecord opens only
 * when the alert is on. A null result offers a retry that starts a new submitRecord with the same
 * flag. After a successful uploaded submit, the game's pkId is reset so that later calls treat it
 * as not uploaded.
 */
package com.bramenex.minesweeper;

import android.content.DialogInterface;

import com.bramenex.R;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.control.CommonDialog;

//SubmitCallback handles the result of submitting a game score. If the submission fails, it prompts the user to retry;
//if successful, it displays a dialog whose message depends on whether the game has an upload id. Nothing is shown unless loading is set.
class SubmitCallback implements ResultCallback {
    /**
     * This mirrors the needAlert passed to submitRecord, and RetryListener reuses it on retry.
     */
    final boolean loading;
    final MinesweeperWindow window;

    SubmitCallback(MinesweeperWindow window, boolean loading) {
        this.window = window;
        this.loading = loading;
    }

    @Override
    public void onResult(Object result) {
        if (loading) {
            // The dialog is cleared so that a later submit starts fresh. It can be null here when
            // an earlier callback has already dismissed it.
            if (window.loadingDialog != null) {
                window.loadingDialog.dismiss();
                window.loadingDialog = null;
            }
            // A null result means the submit failed; any other value counts as success.
            if (result == null) {
                CommonDialog retryDialog = new CommonDialog(window.context);
                retryDialog.setDialogTitle(window.context.getString(R.string.Tips));
                retryDialog.setMessageText(window.context.getString(R.string.game_pk_upload_fail));
                retryDialog.setIconId(R.drawable.icon_question);
                // Confirming the retry calls submitRecord again, which shows a new loading dialog
                // and creates a new callback.
                retryDialog.setConfirmButton(window.context.getString(R.string.yes), new RetryListener(this));
                retryDialog.setCancelButton(window.context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                retryDialog.show();
                return;
            }
            // This is checked before pkId is reset below, so the message still matches the current
            // game.
            if (window.isUploaded()) {
                CommonDialog successDialog = new CommonDialog(window.context);
                successDialog.setDialogTitle(window.context.getString(R.string.Tips));
                // For an uploaded game, the result must be a String, since it is shown as the
                // message.
                successDialog.setMessageText((String) result);
                successDialog.setIconId(R.drawable.icon_question);
                successDialog.setConfirmButton(window.context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                successDialog.setCancelButton(window.context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                successDialog.show();
                // Resetting pkId here makes isUploaded false from now on, so later closes skip the
                // forfeit submit.
                window.gameInfo.pkId = "-1";
            } else {
                // For a game that was not uploaded, the fixed success text is shown, and the
                // result value itself is not used.
                CommonDialog successDialog = new CommonDialog(window.context);
                successDialog.setDialogTitle(window.context.getString(R.string.Tips));
                successDialog.setMessageText(window.context.getString(R.string.game_commit_success_tips));
                successDialog.setIconId(R.drawable.icon_question);
                successDialog.setConfirmButton(window.context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                successDialog.setCancelButton(window.context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                successDialog.show();
            }
        }
    }
}
