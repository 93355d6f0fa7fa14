/*
 * A sidebar calendar tile shows the weekday, the HH:mm time and the date over a background image,
 * and lets the user pick a downloadable background style. The constructor stacks three text views
 * and registers the widget with the Launcher as a ResultCallback. The Launcher's onShow and
 * onResult calls then drive refreshTime. onAttachedToWindow derives moduleName from the parent
 * SideBarView and calls applyColors, which prefers a per-module downloaded PNG and saved colors
 * over the shared defaults. A tap opens a menu whose style entry opens a web dialog; confirming
 * downloads the image, stores its colors under moduleName keys and reapplies them.
 */
package com.bramenex.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.SideBarView;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.control.ClickCallback;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarWidget extends AbsoluteLayout implements ClickCallback,ResultCallback{
	private Context context;
    private MyImageView background;
	private TextView timeView;
	private TextView dateView;
	private TextView weekView;
	/**
	 * Minute of the last redraw; -1 never matches a real minute (0–59), so the first refreshTime
	 * always fills the views.
	 */
	private int last_m=-1;
	/**
	 * Shared default colors, read once in the constructor; applyColors uses them only when no
	 * per-module background file exists.
	 */
	private String weekColor="";
	private String dateColor="";
	private String timeColor="";
	private SimpleDateFormat timeformatter;
	private SimpleDateFormat dateformatter;
	/**
	 * Built from the parent sidebar's name in onAttachedToWindow; it keys both the downloaded
	 * background file and the saved color settings, so applyColors and the download callback
	 * depend on attachment having happened.
	 */
	private String moduleName;
	public CalendarWidget(Context context, AbsoluteLayout.LayoutParams layoutParams)
	{
		super(context);
		this.context=context;
		timeformatter=new SimpleDateFormat("HH:mm");
        dateformatter=new SimpleDateFormat("yyyy/M/d");
        this.setLayoutParams(layoutParams);
        weekColor=Setting.readStringSetting(context, "CalendarWeekColor");
        timeColor=Setting.readStringSetting(context, "CalendarTimeColor");
        dateColor=Setting.readStringSetting(context, "CalendarDateColor");
	    
        // The background fills the widget, and each text view starts at the bottom bound of the
        // one above it. With height 200, the week view sits at y=20 with height 40, the time view
        // is 90 high and the date view 40 high.
        background=com.bramenex.Setting.addResImageView(context, this, R.drawable.sidebar_calendar, 0,0,layoutParams.width, layoutParams.height);
	    
	    weekView=Setting.addFontedTextView(context, this, "", 0, (int)(layoutParams.height*0.1), layoutParams.width, (int)(layoutParams.height*0.2));
	    weekView.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
	    Setting.LayoutBounds bounds1=Setting.getBounds(weekView);
    	weekView.setTextSize(Setting.scaleMedium(9));
    	
    	timeView=Setting.addFontedTextView(context, this, "", 0, bounds1.bottom, layoutParams.width, (int)(layoutParams.height*0.45));
    	timeView.setGravity(Gravity.CENTER|Gravity.BOTTOM);
    	Setting.LayoutBounds bounds2=Setting.getBounds(timeView);
        timeView.setTextSize(Setting.scaleMedium(20));
        timeView.setLines(1);

    	dateView=Setting.addFontedTextView(context, this, "", 0, bounds2.bottom, layoutParams.width, (int)(layoutParams.height*0.2));
    	dateView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
    	
        dateView.setTextSize(Setting.scaleMedium(8));
	    // Applies the current app bar tint and alpha to the background at creation, the same way a
	    // later Launcher onCancel call does.
	    this.onCancel();
	    // Registration is what lets onShow and onResult reach refreshTime; onDetachedFromWindow
	    // undoes it with removeItem.
	    if (Launcher.getInstance(context)!=null) Launcher.getInstance(context).addSelectedEntry((ResultCallback) this);
	}
	private void refreshTime() {
		Date currentTime = Calendar.getInstance().getTime(); 
		// The shared Setting.currentDate is updated on every call, even when the text is not
		// redrawn.
		com.bramenex.Setting.currentDate=currentTime;
        int m = currentTime.getMinutes(); 
        
        // Only the minute is compared. Calls at 10:15:02 and 10:15:40 redraw once; a call at
        // 10:16:00 redraws again.
        if (m != last_m&&(weekView!=null)) { 
        	last_m=m;
        	if (weekView!=null) weekView.setText(com.bramenex.Setting.getWeekdayName(context, currentTime)); 
            String timeStr = timeformatter.format(currentTime); 
            if (timeView!=null) timeView.setText(timeStr); 
            if (dateView!=null)dateView.setText(dateformatter.format(currentTime)); 
        } 
    } 
	
	@Override
    protected void onAttachedToWindow() 
    { 
        // The parent must be a SideBarView. moduleName is set before applyColors because
        // applyColors builds its file path and setting keys from it.
        moduleName="_id"+((SideBarView)this.getParent()).name;
        applyColors();
        super.onAttachedToWindow(); 
    } 
 
	@Override
    public void onClick() 
    { 
        // A tap goes straight to onDismiss, which shows the options menu.
        this.onDismiss();
    } 

	@Override 
    protected void onDetachedFromWindow() 
    { 
		super.onDetachedFromWindow(); 
        // Unregisters from the Launcher after detaching, so refresh callbacks stop reaching a
        // removed widget.
        if (Launcher.getInstance(context)!=null) { Launcher.getInstance(context).removeItem(this); }
    } 
	/**
	 * Pending style choice: the text after the 18-character "cmd:setcalendarbg:" prefix sent by
	 * the web page, read by the confirm button and reset after a download starts.
	 */
	private String string="";
	private void chooseBackground()
	{
		AbsoluteLayout.LayoutParams layoutParams=new AbsoluteLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                0,
                0);
		            
		// The page loaded here lists styles. Picking one only sends a command to the listener
		// below; it does not close the dialog.
		WebPanel webPanel=new WebPanel(context,layoutParams,Setting.buildFlagUrl(context, "/Tools/GetClassicCalendar.aspx"));
		Log.i("meihua", "日历地址选择="+Setting.buildFlagUrl(context, "/Tools/GetClassicCalendar.aspx"));
		webPanel.bringToFront();
		webPanel.setTag("WebControl");
		webPanel.setCommandListener(new EventPool().new NoOpListener()
        {
			@Override
			public void onOperate(EventPool.OperateEvent event) {
				String cmd_str=event.getPara().toString();
				if (cmd_str.startsWith("cmd:setcalendarbg:"))
				{
					string=cmd_str.substring(18);
				}
			}
        });
		webPanel.setBackgroundColor(Color.TRANSPARENT); 
		webPanel.webView.setBackgroundColor(Color.TRANSPARENT);
	    CommonDialog dialog = new CommonDialog(context);
	    dialog.setIconId(R.drawable.icon_alert);
	    dialog.setDialogTitle(context.getString(R.string.ex_sidebarcalenda_select0));
	        // 内容
		dialog.setMessageText("");
	        
	        // 确定按钮的点击事件
		dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dlgInterface, int which) {
					// With autoDismiss off, confirming without a selection shows a toast and
					// leaves the dialog open.
					if (string.equals(""))
					{
						Setting.showToast(context,context.getString(R.string.ex_sidebarcalenda_select1));
						return;
					}
	            	// The expected form is "url|key_value:key_value". For example,
	            	// "U|CalendarTimeColor_#FF0000:CalendarWeekColor_#00FF00" gives url "U" and
	            	// two color pairs for downloadBackground.
	            	String url = string.split("\\|")[0];
	                String[] colors = string.split("\\|")[1].split(":");
	                downloadBackground(url,colors);
	                string="";
	            	dlgInterface.cancel();
	            }
	        });
	        
	        // 取消按钮的点击事件
		dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dlgInterface, int which) {
	            	dlgInterface.cancel();
	            }
	        });
	        
	        // 设置内容视图
		dialog.setView(webPanel);
	        
	        // 设置自动取消
		dialog.setAutoDismiss(false);
	        
	        // 设置是否可取消
		dialog.setCancelable(true);
		// The dialog is three quarters of the screen height, leaving room for the web panel.
		dialog.setHeight(Setting.screenHeight*3/4);
	        // 显示Dialog
		dialog.show();
	}
	
	
	private void applyColors()
	{
		// If this per-module file exists, a style has been downloaded for this module, and it wins
		// over the shared defaults.
		String path=Setting.storageDir+"sidebar_calendar_"+moduleName+".png";
		boolean b_exists=(new File(path)).exists();
		if (b_exists)
		{
			// The image is decoded scaled to scaleSmall(210) by scaleSmall(217). Each color is
			// read from its per-module key with a "#FFFFFF" default. Any parse failure turns all
			// three views white.
			Bitmap bitmap=Setting.decodeScaledFile(path,Setting.scaleSmall(210),Setting.scaleSmall(217));
			background.setImageBitmap(bitmap);
			try
	        {
                timeView.setTextColor(Color.parseColor(Setting.readSetting(context,"CalendarTimeColor_"+moduleName,"#FFFFFF")));
                dateView.setTextColor(Color.parseColor(Setting.readSetting(context,"CalendarDateColor_"+moduleName,"#FFFFFF")));
                weekView.setTextColor(Color.parseColor(Setting.readSetting(context,"CalendarWeekColor_"+moduleName,"#FFFFFF")));
	        }
	        catch(Exception a)
	        {
                timeView.setTextColor(Color.WHITE);
                dateView.setTextColor(Color.WHITE);
                weekView.setTextColor(Color.WHITE);
	        }
			// Returning here keeps the shared defaults below from overriding the downloaded style.
			return;
		}
		Drawable bg=null;
		// When timeColor is non-empty, the drawable is loaded through loadDrawableRes. If
		// timeColor is empty, or that load yields null, the plain bitmap from getDrawableBitmap is
		// used instead.
		if (!timeColor.equals(""))
		{
		    bg=Setting.loadDrawableRes(context, R.drawable.sidebar_calendar);
	    }
		if (bg==null)
		{
			background.setImageBitmap(Setting.getDrawableBitmap(context, R.drawable.sidebar_calendar));
		}
		else
		{
			background.setImageDrawable(bg);
		}
		// An unparsable shared color makes parseColor throw, so all three views fall back to white
		// together rather than keeping partial colors.
		try
        {
            timeView.setTextColor(Color.parseColor(timeColor));
            dateView.setTextColor(Color.parseColor(dateColor));
            weekView.setTextColor(Color.parseColor(weekColor));
        }
        catch(Exception a)
        {
            timeView.setTextColor(Color.WHITE);
            dateView.setTextColor(Color.WHITE);
            weekView.setTextColor(Color.WHITE);
        }
	}
	@Override
    public void onShow() 
    {
		refreshTime();
    	
    } 
	@Override
    public void onDismiss() 
    {
		// The analytics event is recorded before the lock check, so taps are counted even while
		// the desktop is locked.
		MobclickAgent.onEvent(context, "Calendar");
		if (com.bramenex.Setting.desktopLock) return;
    	
    	// Each entry is "label:key". MenuPanel shows the label and publishes the key, which the
    	// listener below matches.
    	Object[] vs=new Object[]{context.getString(R.string.ex_sidebarcalenda_open)+":OpenCalendar",
    			               context.getString(R.string.ex_view_style_switch)+":CalendarStyles",
    			               context.getString(R.string.MenuButtonDelete)+":ButtonDelete"};
    	
        MenuPanel menu = new MenuPanel(context, vs);
        menu.setTag("MenuPanel_1");
        menu.setListener(new EventPool().new NoOpListener()
        {
			@Override
			public void onOperate(EventPool.OperateEvent event) {
				String eventName=event.getPara().toString();
				if (eventName.equals("OpenCalendar"))
				{
					com.bramenex.newmobiletool.AppIntents.openCalendarApp(context);
				}
				else if (eventName.equals("CalendarStyles"))
				{
					chooseBackground();
				}
				else if (eventName.equals("ButtonDelete"))
				{
					if (Launcher.getInstance(context)!=null) Launcher.getInstance(context).confirmDeleteShortcut();
				}
			}
        });
       	// Any exception while adding the menu to the desktop layout is swallowed, and no menu
       	// appears.
       	try
			{
       		
	    		if (Launcher.getInstance(context)!=null) Launcher.getInstance(context).desktopLayout.addView(menu);
	        
	    }
	    catch (Exception e)
	    {
	        	
	    }
        
    } 
	
	
	@Override
	public void onResult(Object arg) {
		refreshTime();
	}
	
	// downloads the chosen background and stores its text colors ("key_value" pairs)
	private void downloadBackground(String url,final String[] keys)
	{
		// The downloader's listener receives the downloaded file's path as the event parameter.
		FileDownloader webPanel=new FileDownloader(context,url,context.getString(R.string.ex_sidebarcalenda_download));
		
	    webPanel.setListener(new EventPool().new NoOpListener()
        {
			@Override
			public void onOperate(EventPool.OperateEvent event) {
                String filepath=event.getPara().toString();
				FileCopier filecopy =new FileCopier();
				try
				{
					// The file is copied to the path applyColors checks, then each "key_value"
					// pair is saved as key plus "_" plus moduleName. With moduleName "_idleft",
					// "CalendarDateColor_#00FF00" stores "#00FF00" under
					// "CalendarDateColor__idleft", the same key applyColors reads.
					filecopy.copyFile(new File(filepath),new File(Setting.storageDir+"sidebar_calendar_"+moduleName+".png"));
					for(int i=0;i<keys.length;i++)
					{
						String key=keys[i].split("_")[0];
						String value=keys[i].split("_")[1];
						Setting.saveSetting(context,(key+"_"+moduleName),value);
					}
					// If the copy or a split fails, the exception skips this reload and the
					// previous look stays.
					applyColors();
				}
				catch (Exception ex)
				{
					
				}
			}
        });
	}
	@Override
	public void onCancel() {
		// With app bar tint on, the background takes appBarAlpha and a MULTIPLY filter of
		// appBarColor. With tint off, it is fully opaque and the filter is cleared.
		background.setAlpha(com.bramenex.Setting.useAppBarTint?com.bramenex.Setting.appBarAlpha:255);
		PorterDuffColorFilter filter=new PorterDuffColorFilter(com.bramenex.Setting.appBarColor, PorterDuff.Mode.MULTIPLY);
        background.setColorFilter(com.bramenex.Setting.useAppBarTint?filter:null);
	}
    
}
