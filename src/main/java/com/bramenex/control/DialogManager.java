/*
 * Drives a recording-status dialog. show() builds and displays it, and the hint methods switch its
 * icon, volume image and text between the recording, too-short and release-to-cancel states.
 * setVolumeLevel swaps the volume image, and dismiss() closes the dialog. The hint and volume
 * methods do nothing unless the dialog from show() is currently showing, which also guards their
 * use of the view fields that show() fills. The send and cancel buttons forward clicks to
 * listeners set through the two setters.
 */
package com.bramenex.control;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.MyImageView;

public class DialogManager {
	private Dialog dialog;
	private MyImageView icon;
	private MyImageView volumeView;
	private TextView hintText;
	private Context context;
	private TextView btn1;
	private TextView btn2;
	private CancelListener cancelCallback;
	public SendListener sendCallback;
	public DialogManager(Context context)
	{
		this.context = context;
		
	}
	
	public void showCancelHint()
	{
		if (dialog != null &&  dialog.isShowing()) {	
			icon.setVisibility(View.VISIBLE);
			volumeView.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.recorder);
			hintText.setText("手指上滑，取消发送");
		}
	}
	
	public void show()
	{
		// Each call builds a fresh dialog and looks up its views again, so the view fields always
		// belong to the latest dialog.
		dialog  = new Dialog(context, R.style.Theme_audioDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_manager, null);
		dialog.setContentView(view);
		
		btn1 = (TextView) dialog.findViewById(R.id.send);   
		btn1.setOnClickListener(new View.OnClickListener() {
		  	
	 	  	@Override
	 	  	public void onClick(View arg0) {
	 	  		// The listener is read at click time, so setSendCallback may come before or after
	 	  		// show(); while it is null the button does nothing.
	 	  		if (sendCallback != null) {
	 	  			sendCallback.onClick();
	 	  		}
	 	  	}
	    });
		
		btn2 = (TextView) dialog.findViewById(R.id.cancel);
		btn2.setOnClickListener(new View.OnClickListener() {
		  	
		 	@Override
		 	public void onClick(View arg0) {
		  		if (cancelCallback != null) {
		  			cancelCallback.cancel();
		  		}
		 	}
		});
		
		icon = (MyImageView)dialog.findViewById(R.id.dialog_icon);
		volumeView = (MyImageView)dialog.findViewById(R.id.dialog_voice);
		hintText = (TextView)dialog.findViewById(R.id.recorder_dialogtext);
		dialog.show();
	}
	
	public void showShortHint()
	{
		if (dialog != null &&  dialog.isShowing()) {	
			icon.setVisibility(View.VISIBLE);
			volumeView.setVisibility(View.GONE);
			hintText.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.voice_to_short);
			hintText.setText("录音时间过短");
		}
	}
	
	public void showReleaseHint()
	{
		if (dialog != null &&  dialog.isShowing()) {	
			icon.setVisibility(View.VISIBLE);
			volumeView.setVisibility(View.GONE);
			hintText.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.cancel);
			hintText.setText("松开手指，取消发送");
		}
	}
	
	public void setSendCallback(SendListener listener){
		this.sendCallback = listener;
	}
	
	public void setCancelCallback(CancelListener listener) {
		this.cancelCallback = listener;
	}
	
	public void dismiss()
	{
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Cleared so that later hint and volume calls see no dialog until show() runs again.
			dialog = null;
		}
	}
	
	public interface SendListener {
		void onClick();
	}
	
	public interface CancelListener {
		void cancel();
	}
	
	public void setVolumeLevel(int level)
	{
		if (dialog != null &&  dialog.isShowing()) {	
			// Resolves a drawable named "v" plus the level; for example, level 3 looks up v3.
			// getIdentifier returns 0 when no such drawable exists.
			int resourceId = context.getResources().getIdentifier("v" + level, "drawable", context.getPackageName());
			volumeView.setImageResource(resourceId);
		}
	}
}
