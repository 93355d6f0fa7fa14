/*
 * Dialog click handler: a press on the button it is attached to starts a FileTransferTask on the
 * shared executor, which reads this listener's computer and file list.
 */
package com.bramenex;

import android.content.DialogInterface;

import com.bramenex.newmobiletool.TaskExecutors;

import java.util.List;

class TransferConfirmListener implements DialogInterface.OnClickListener {
	final MyComputer computer;
	final List files;

	TransferConfirmListener(MyComputer computer,
							List files) {
		this.computer = computer;
		this.files = files;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		TaskExecutors.getInstance().execute(new FileTransferTask(this));
	}
}
