/*
 * Shows a digital clock built from digit bitmaps, under a date line that rotates between three
 * date formats. The constructor loads the ten digit bitmaps, adds the date label, centres six
 * digit images and two separator images below it, and posts a self-repeating task on a Handler.
 * The task calls updateTime once a second until the callback is removed. onAttachedToWindow
 * restarts that loop and onDetachedFromWindow stops it. updateTime reads the current time and
 * swaps each digit image for the matching bitmap.
 */
package com.bramenex.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint({ "SimpleDateFormat", "ViewConstructor" })
public class ClockPanel extends AbsoluteLayout
{
	// timeFormat is 24-hour and zero-padded, so its output is always eight characters with colons
	// at indexes 2 and 5. dateFormat is static and is replaced by each constructor according to
	// Setting.isForeignLocale.
	private static SimpleDateFormat dateFormat,timeFormat = new SimpleDateFormat("HH:mm:ss");
	private MyImageView hourTens,hourOnes,secondTens,secondOnes,minuteTens,minuteOnes;
	private Bitmap[] numbers = new Bitmap[10];
	// Starts at -1 so that the first tick raises it to 0, and the calendar date appears at once.
	private int scrollIndex = -1;
	private TextView dateLabel;
	private Context context;
	private String currentTime = "";
	private Handler handler = new Handler();
	// Each run reposts itself 1000 ms later, so the loop runs until handler.removeCallbacks(task)
	// is called.
	private Runnable task = new Runnable()
	{
		@Override
		public void run()
		{
			updateTime();
			handler.postDelayed(this, 1000);
		}
	};

	public ClockPanel(Context context, LayoutParams param)
	{
		super(context);
		this.context = context;
		dateFormat = new SimpleDateFormat(Setting.isForeignLocale ? "yyyy-MM-dd" : "yyyy年MM月dd日");
		setLayoutParams(param);// 设置大小位置
		
		// numbers[i] must hold the bitmap for digit i, because updateTime indexes this array by
		// the parsed digit.
		for (int i = 0; i <= 9; i++)
			this.numbers[i] = com.sollanix.mobiletool.Setting.getDrawableBitmap(this.context, com.sollanix.mobiletool.Setting.getDrawableId(this.context, "clock_" + i));
		
		dateLabel = com.sollanix.mobiletool.Setting.addFontedTextView(context, this, "",0,0, param.width,Setting.size50);
		dateLabel.setGravity(Gravity.CENTER);
		dateLabel.setTextColor(Color.WHITE);
		dateLabel.setTextSize(com.sollanix.mobiletool.Setting.scaleMedium(17));
		dateLabel.getPaint().setFakeBoldText(true);
		dateLabel.setSingleLine();
		dateLabel.bringToFront();
		
		com.sollanix.mobiletool.Setting.LayoutBounds bounds = com.sollanix.mobiletool.Setting.getBounds(dateLabel);
		
		// Leaves equal margins around a row of six 26-unit digits, two 7-unit separators and
		// size5. With those at 26, 7 and 5 and a width of 300, x = (300 - 5 - 156 - 14) / 2 = 62.
		int width = (param.width - Setting.size5 - Setting.scaleSmall(26) * 6 - Setting.scaleSmall(7) * 2) / 2;
		int x = width;
		int y = bounds.bottom;
		hourTens = com.bramenex.Setting.addResImageView(this.context,this, R.drawable.clock_0, x, y, Setting.scaleSmall(26),Setting.size60);
		hourOnes = com.bramenex.Setting.addResImageView(this.context,this, R.drawable.clock_0, x + Setting.scaleSmall(26), y, Setting.scaleSmall(26),Setting.size60);
		// The clock_10 separators are never updated, so they are not kept in fields.
		com.bramenex.Setting.addResImageView(this.context,this, R.drawable.clock_10, x + Setting.scaleSmall(26) * 2, y, Setting.scaleSmall(7),Setting.size60);
		minuteTens = com.bramenex.Setting.addResImageView(this.context,this,R.drawable.clock_0, x + Setting.scaleSmall(26) * 2 + Setting.scaleSmall(7), y, Setting.scaleSmall(26),Setting.size60);
		minuteOnes = com.bramenex.Setting.addResImageView(this.context,this,R.drawable.clock_0, x + Setting.scaleSmall(26) * 3 + Setting.scaleSmall(7), y, Setting.scaleSmall(26),Setting.size60);
		com.bramenex.Setting.addResImageView(this.context,this, R.drawable.clock_10, x + Setting.scaleSmall(26) * 4 + Setting.scaleSmall(7), y, Setting.scaleSmall(7),Setting.size60);
		secondTens = com.bramenex.Setting.addResImageView(this.context,this, R.drawable.clock_0, x + Setting.scaleSmall(26) * 4 + Setting.scaleSmall(7) * 2, y, Setting.scaleSmall(26),Setting.size60);
		secondOnes = com.bramenex.Setting.addResImageView(this.context,this, R.drawable.clock_0, x + Setting.scaleSmall(26) * 5 + Setting.scaleSmall(7) * 2, y, Setting.scaleSmall(26),Setting.size60);
		handler.postDelayed(task, 0);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Removing the callback before posting keeps one pending task, so the constructor's post
		// and this post do not run two loops at double speed.
		handler.removeCallbacks(task);
		handler.postDelayed(task, 0);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		handler.removeCallbacks(task);
		super.onDetachedFromWindow();
	}

	private void updateTime()// 刷新时间
	{
		Calendar calendar = Calendar.getInstance();
		// Keeps the counter bounded: once it passes 1000 it drops to -1, and the increment brings
		// it back to 0.
		if (scrollIndex > 1000)scrollIndex = -1;scrollIndex++;
		// The label changes only on ticks 0, 4 and 8 of each twelve, so each text stays about four
		// seconds: calendar date, lunar date, then Setting.formatDate. Other ticks leave the text
		// as it is.
		switch (scrollIndex % 12)// 显示日期
		{
			case 0:
				currentTime = dateFormat.format(calendar.getTime());
				dateLabel.setText(currentTime);
				break;
			case 4:
				currentTime = com.sollanix.mobiletool.LunarCalendar.getLunarDate(calendar, false);
				dateLabel.setText(currentTime);
				break;
			case 8:
				currentTime = com.bramenex.Setting.formatDate(this.context,calendar.getTime());
				dateLabel.setText(currentTime);
				break;
		}
		// For 09:05:37, substrings (0,1),(1,2),(3,4),(4,5),(6,7),(7,8) give 0,9,0,5,3,7, skipping
		// the colons.
		String time = timeFormat.format(calendar.getTime());
		// A failure while setting the digits is swallowed here, so run() still reaches postDelayed
		// and the clock keeps ticking.
		try
		{
			hourTens.setImageBitmap(numbers[Setting.parseLeadingInt(time.substring(0, 1))]);
			hourOnes.setImageBitmap(numbers[Setting.parseLeadingInt(time.substring(1, 2))]);
			minuteTens.setImageBitmap(numbers[Setting.parseLeadingInt(time.substring(3, 4))]);
			minuteOnes.setImageBitmap(numbers[Setting.parseLeadingInt(time.substring(4, 5))]);
			secondTens.setImageBitmap(numbers[Setting.parseLeadingInt(time.substring(6, 7))]);
			secondOnes.setImageBitmap(numbers[Setting.parseLeadingInt(time.substring(7, 8))]);
		}
		catch(Exception ex){}
	}
}
