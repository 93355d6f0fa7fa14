/*
 * Runs on MyComputer's handler to drop the moved files from the Apk listing.
 */
package com.bramenex;

class RefreshRunnable implements Runnable {
	final FileTransferTask task;

	RefreshRunnable(FileTransferTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.listener.computer.removeApkItems(
				task.listener.files);
	}
}
