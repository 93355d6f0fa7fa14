/*
 * Runs on the Launcher's handler after a copy: closes the progress dialog and reports the shared
 * operationSuccess flag, opening the target folder only on success.
 */
package com.bramenex;

import com.sollanix.mobiletool.Setting;

class CopyResultRunnable implements Runnable {
	final CopyFilesRunnable task;

	CopyResultRunnable(CopyFilesRunnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Guard so a dialog that is already closed is not dismissed again.
		if (task.dialog.isShowing()) {
			task.dialog.dismiss();
		}
		if (task.listener.computer.operationSuccess) {
			task.listener.computer.openPath(task.targetDir);
			Setting.showToast(
					task.listener.computer.context9,
					task.listener.computer.context9.getString(R.string.CopyFileSuccess));
		} else {
			Setting.showToast(
					task.listener.computer.context9,
					task.listener.computer.context9.getString(R.string.CopyFileFailure));
		}
	}
}
