/*
 * Copies each path from the listener's list into the target directory on a worker thread, records
 * overall success on the shared MyComputer, then hands off to CopyResultRunnable on the Launcher's
 * handler.
 */
package com.bramenex;

import android.app.ProgressDialog;

import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.FileCopier;

import java.io.File;
import java.util.List;

class CopyFilesRunnable implements Runnable {
	final CopyEventListener listener;
	final String targetDir;
	final ProgressDialog dialog;

	CopyFilesRunnable(CopyEventListener listener,
					  String targetDir,
					  ProgressDialog dialog) {
		this.listener = listener;
		this.targetDir = targetDir;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// operationSuccess stays false once any file has failed to copy.
		boolean allCopied = true;
		// Each element must be a String path, and the cast sits outside the try.
		for (String path : (List<String>) listener.files) {
			File file = new File(path);
			try {
				FileCopier copier = new FileCopier();
				if (file.isDirectory()) {
					// Directories land under their own name, e.g. "/sdcard/a" plus "/photos".
					copier.copy(file, new File(
							targetDir
									+ (file.isDirectory() ? "/" + FileCopier.getFileName(path) : "")
					));
				} else {
					String file_destination = targetDir;
					if (!file_destination.endsWith("/")) {
						file_destination += "/";
					}
					// A path with no slash leaves the destination as the directory itself.
					if (file.getPath().contains("/")) {
						file_destination += file.getPath().substring(file.getPath()
								.lastIndexOf("/"));
					}
					copier.copyFile(file, new File(file_destination));
				}
				listener.computer.operationSuccess = allCopied;
			} catch (Exception e) {
				allCopied = false;
				listener.computer.operationSuccess = false;
			}
		}
		// With no Launcher instance, no result runnable is posted.
		if (Launcher.getInstance(listener.computer.context9) != null) {
			Launcher.getInstance(listener.computer.context9)
					.getHandler().post(new CopyResultRunnable(this));
		}
	}
}
