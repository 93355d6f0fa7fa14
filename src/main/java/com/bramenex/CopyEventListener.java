/*
 * Handles the end of a target-folder pick. The event's parameter is either "CloseEvent" or a
 * target directory, and a directory starts a background copy of the stored files under a progress
 * dialog.
 */
package com.bramenex;

import android.app.ProgressDialog;

import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.EventPool;

import java.util.List;

class CopyEventListener extends EventPool.NoOpListener {
	final MyComputer computer;
	final List files;

	CopyEventListener(MyComputer computer, EventPool pool, List files) {
		// Qualified super call, needed because NoOpListener is an inner class of EventPool.
		pool.super();
		this.computer = computer;
		this.files = files;
	}

	@Override
	public void onOperate(EventPool.OperateEvent event) {
		String para = event.getPara().toString();
		computer.removeSelectDirViews();
		if(para.equals("CloseEvent") ) {
			return;
		}
		ProgressDialog dialog = ProgressDialog.show(computer.context9,
				computer.context9.getString(R.string.Tips),
				computer.context9.getString(R.string.CopyTips), true);
		TaskExecutors.getInstance().execute(new CopyFilesRunnable(this, para, dialog));
	}
}
