/*
 * Moves the listener's files into the recycle bin on a worker thread, records them, refreshes the
 * desktop, then tells MyComputer to update its listing.
 */
package com.bramenex;

import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.RecycleBinUtil;
import com.sollanix.mobiletool.Setting;

class FileTransferTask implements Runnable {
	final TransferConfirmListener listener;

	FileTransferTask(TransferConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			// A null or empty list does nothing and sends no message at all.
			if (listener.files != null && listener.files.size() > 0) {
				RecycleBinUtil.moveToRecycleBin(
						listener.files,
						Setting.recycleBinDir);
				RecycleBinUtil.recordRecycle(listener.files);
				Launcher.getInstance(listener.computer.context9).refreshDesktop();
				//COMPUTER: refresh items
				if (listener.computer.curDir == MyComputer.CurDir.Apk) {
					listener.computer.handler.post(new RefreshRunnable(this));
				} else {
					listener.computer.handler.sendEmptyMessage(11025);
				}
			}
		} catch (Exception ex) {
			listener.computer.handler.sendEmptyMessage(11026);
			ex.printStackTrace();
		}
	}
}
