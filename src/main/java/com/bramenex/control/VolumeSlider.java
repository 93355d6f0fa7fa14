/*
 * A vertical volume slider for the music stream, with a mute icon and a percent label. Touches
 * inside a fixed vertical band move the thumb and set the volume, mapping the band's bottom to 0
 * and its top to 100. Each volume change also starts AudioService with a sound path and the new
 * stream level. The icon toggles silent ringer mode, saving the percent before muting and
 * restoring it afterwards. refreshDisplay reads the volume and ringer mode back from AudioManager
 * when the view is built and whenever it becomes visible.
 */
package com.bramenex.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.AudioService;
import com.sollanix.mobiletool.Setting;

import java.io.File;

public class VolumeSlider extends AbsoluteLayout
   {
  private Context context;
  private LayoutParams ael;
  private MyImageView icon;
  private MyImageView thumb;
  private TextView valueText;
  private AudioManager audioManager;
  /**
   * The band for the thumb's top in view pixels: maxY means 0 percent and minY means 100 percent.
   */
  private int minY,maxY;
  private int thumbHeight = Setting.volumeThumbHeight;
  private int thumbWidth = Setting.volumeThumbWidth;
  private int savedVolume;
  /**
   * -1 matches no AudioManager ringer mode, so the first refreshDisplay always loads an icon.
   */
  private int ringerMode = -1;

  public VolumeSlider(Context c,LayoutParams ael1){
    super(c);
    context = c;
    setLayoutParams(ael1);
    ael = ael1;
    audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    minY = Setting.scaleSmall(77);
    maxY = Setting.scaleSmall(183);

	com.bramenex.Setting.addResImageView(
		context, this, R.drawable.vol_bg,
		0, 0, ael1.width, ael1.height);

	// computeThumbY needs minY, maxY and audioManager, which is why they are set above.
	thumb = com.bramenex.Setting.addResImageView(context, this,
		R.drawable.vol_btn, (ael1.width-thumbWidth)/2, computeThumbY(), thumbWidth, thumbHeight);

	icon = com.bramenex.Setting.addResImageView(
		context, this, R.drawable.vol_icon,
		Setting.scaleSmall(28), Setting.scaleSmall(215), Setting.volumeIconWidth, Setting.scaleSmall(22));

    // valueText does not exist yet, so this pass places only the thumb and icon; the label keeps
    // its initial "0" until a later refresh or touch.
    refreshDisplay();
    icon.setOnClickListener(new OnClickListener(){

      public void onClick(View arg0){
        try{
          ringerMode = audioManager.getRingerMode();
          int volumeX = getVolumePercent();
          // Going silent saves the current percent and sets volume 0. Leaving silent restores the
          // saved percent, which is 0 until the first save.
          if(ringerMode==AudioManager.RINGER_MODE_SILENT){
            setVolume(savedVolume);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
          }else{
            savedVolume = volumeX;
            setVolume(0);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
          }
          refreshDisplay();
        }catch(Exception e){
       
        }
      }});

	valueText = Setting.addFontedTextView(context, this,
			"0", Setting.volumeTextX, Setting.scaleSmall(255),
			ael1.width-Setting.volumeTextInset, Setting.scaleSmall(44));
	valueText.setGravity(Gravity.CENTER);
	valueText.setSingleLine();
	valueText.setTextColor(Color.LTGRAY);
	valueText.setTextSize(Setting.scaleMedium(18));


    // Reports every long press as handled, so no click follows it.
    this.setOnLongClickListener(new View.OnLongClickListener(){
        public boolean onLongClick(View v){
          return true;
        }});

    this.setClickable(true);
    this.setOnTouchListener(new OnTouchListener(){
        public boolean onTouch(View v,MotionEvent event){
        	int touchY = (int)event.getY();
          // Touches outside the band are ignored. Returning false lets the view's own touch
          // handling still run.
          if((touchY >=minY) && (touchY <=maxY)){

            thumb.setLayoutParams(new AbsoluteLayout.LayoutParams(thumbWidth,thumbHeight,(ael.width-thumbWidth)/2,touchY));

            // With a band from 77 to 183, a touch at 130 gives 100*53/106 = 50, a touch at 77
            // gives 100 and a touch at 183 gives 0.
            int volumeX = 100 * (maxY- touchY)/(maxY-minY);
            setVolume(volumeX);
            valueText.setText(""+volumeX);
          }
          return false;
        }});
    }

  /**
   * Refreshing on becoming visible shows volume or ringer changes made while the slider was
   * hidden.
   */
  protected void onVisibilityChanged(View changedView, int visibility) {
    if(visibility == VISIBLE){
      refreshDisplay();
    }
    super.onVisibilityChanged(changedView, visibility);
  }

  private void setVolume(int volumeX){
    if(audioManager!=null){
      int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  
      try{
        // Integer arithmetic: with a stream maximum of 15, 50 percent gives level 7. Flags of 0
        // ask for no system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,streamMaxVolume * volumeX/100,0);
      }catch(Exception e){
	     
      }
      // The service gets close.mp3 from the storage directory when that file exists, or the
      // literal name "close" otherwise, plus the same level passed to setStreamVolume.
      String closeStr = Setting.storageDir + "close.mp3";
      Intent intent = new Intent();
      intent.putExtra("FilePath", new File(closeStr).exists()?closeStr:"close");
      intent.putExtra("BakFilePath", "close");
      intent.putExtra("PlayerVoice",streamMaxVolume * volumeX/100);
      intent.setClass(context, AudioService.class);
  	  context.startService(intent);
    }
  }

  private int computeThumbY(){
    // The inverse of the touch mapping: 50 percent in the band from 77 to 183 gives 183 - 53 =
    // 130.
    return maxY-getVolumePercent()*(maxY-minY)/100;
  }    

  private void refreshDisplay(){
    // The icon bitmap is swapped only when the ringer mode differs from the last one seen.
    if (ringerMode!=audioManager.getRingerMode()){
      ringerMode = audioManager.getRingerMode();
      if(ringerMode!=AudioManager.RINGER_MODE_SILENT){
        if(icon!=null)icon.setImageBitmap(Setting.getDrawableBitmap(context,R.drawable.vol_icon));
      }else{
        if(icon!=null)icon.setImageBitmap(Setting.getDrawableBitmap(context,R.drawable.vol_mute_icon));
      }
    }

    if(thumb!=null)thumb.setLayoutParams(Setting.makeLayoutParams((ael.width-thumbWidth)/2, computeThumbY(), thumbWidth, thumbHeight));
    if(valueText!=null)valueText.setText(""+getVolumePercent());
  }

  private int getVolumePercent(){
    if(audioManager!=null){
      int volumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      int volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      // A zero maximum would divide by zero, so it reads as 0 percent.
      if(volumeMax==0)return 0;
      return 100*volumeCurrent/volumeMax;
    }
    return 0;
  }
}
