/*
 * Builds and maintains the taskbar strip of buttons for open desktop windows and recently used
 * apps, along with the long-press menus and the alpha and color dialogs that configure it. refresh
 * posts a message to a Handler on the calling thread. rebuildItems then refills the ordered items
 * map from the desktop layout's tagged window views and from the recent or running app list, drops
 * every child view and lays new buttons out left to right. Entries that do not fit are reached
 * through a menu behind a "more" button. Alpha and color filter are kept in fields so each rebuild
 * reapplies them, and setting changes are published to the listener given to setListener.
 */
package com.bramenex.control;

import com.ixvaria.theme.ThemeManager;
import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;

import java.util.List;
import java.util.Objects;

/**
 * 任务栏中显示窗口与最近应用的按钮栏
 *
 */
@SuppressLint("ViewConstructor")
public class AppBar extends AbsoluteLayout {
	
	/**
	 * Ordered map walked by position through getKeyAt and getByIndex, cleared and refilled by
	 * rebuildItems. Window entries map a desktop view tag such as "Wnd_Notes|My Notes" to the text
	 * after the first "|" ("My Notes"). App entries map the package name plus "[pe]" to the bare
	 * package name.
	 */
	private NoSortHashtable items = new NoSortHashtable();
	/**
	 * Packages the user closed from an app button's menu, each mapped to an empty string;
	 * rebuildItems leaves them out until they come back at index 0 of the recent list.
	 */
	NoSortHashtable closedApps = new NoSortHashtable();

	/**
	 * Slider of the alpha dialog; its position is read when the dialog is confirmed.
	 */
	private SeekBar seekBar;
	/**
	 * Alpha in effect when the alpha dialog opened, written back and saved if the dialog is
	 * cancelled.
	 */
	private int savedAlpha;
	/**
	 * Last value passed to setItemAlpha, reapplied to the fresh children at the end of every
	 * rebuild.
	 */
	private int alpha;
	/**
	 * Last color picked in the color dialog and the picker's starting color; opaque black until
	 * the first pick.
	 */
	private int filterColor = 0xff000000;
	/**
	 * Last filter passed to setItemColorFilter, reapplied after every rebuild; null until one is
	 * set.
	 */
	private PorterDuffColorFilter colorFilter;
	/**
	 * Bar width in pixels; it decides how many buttons fit and where the more button sits.
	 */
	private int width;

	/**
	 * Receives everything this bar publishes: alpha slider positions as Integers, and strings that
	 * start with "color".
	 */
	private EventPool.NoOpListener listener;
	/**
	 * Package closed most recently through the app menu; rebuildItems keeps it hidden even while
	 * it is still first in the recent list.
	 */
	String closingPackage = "";
	Context context;
	/**
	 * Replaced with a new RefreshHandler on every scheduleRefresh call.
	 */
	private Handler handler;
	/**
	 * Popup group that is dismissed whenever one of the bar's menus is shown.
	 */
	ViewGroup container;

	/**
	 * Width and container are stored before refresh, because the rebuild divides the width by the
	 * button width and the menus dismiss the container. The first rebuild runs later from the
	 * message queue, not inside this constructor.
	 */
	AppBar(Context context, int w, ViewGroup popParent) {
		super(context);
		this.context = context;
		width = w;
		container = popParent;
		
		setupListeners();
		
		setClickable(true);
		// This replaces the identical listener set in setupListeners. Raw touch-down coordinates
		// go into Setting.popupX and popupY. Returning false leaves click and long-click
		// handling intact.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 Setting.popupX = (int) event.getRawX(); 
			         Setting.popupY = (int) event.getRawY();
				 }
				return false;
			}
		});
		
		refresh();
	}
	
	 /**
	  * Wires the bar's own long-press menu, the touch-position capture and the plain click. Each
	  * menu string is a label, a colon and a key. An Object[] holding a header string and a child
	  * Object[] forms a submenu. The menu listener compares the event parameter against these
	  * keys.
	  */
	 private void setupListeners() {
	        setOnLongClickListener(new OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	            try {
	            	// When the launcher's package channel equals "package_eng", the ShowQQ entry
	            	// becomes an empty string.
	            	Object[] menu = new Object[]{
	                        new Object[]{context.getString(R.string.MenuAppBarDisplayMode)+":AppBarDisplayMode",
	                             new Object[]{context.getString(R.string.MenuAppBarShowWindows)+":AppBarShowWindows",
	                                  context.getString(R.string.MenuAppBarShowApps)+":AppBarShowApps"
	                             }
	                        },
	                        new Object[]{context.getString(R.string.MenuShowBottomControls)+":ShowBottomControls",
	                                new Object[]{Launcher.getInstance(context).getPackageChannel().equals("package_eng")?"":context.getString(R.string.MenuShowQQ)+":ShowQQ",
	                                		context.getString(R.string.MenuShowAudio)+":ShowAudio",
	                                     context.getString(R.string.MenuShowSignal)+":ShowSignal",
	                                     context.getString(R.string.MenuShowWifi)+":ShowWifi",
	                                     context.getString(R.string.MenuShowBattary)+":ShowBattary"
	                                }
									},
									context.getString(R.string.WndTaskManager)+"-:TaskManager",
									context.getString(R.string.MenuAlphaSetting)+":AlphaSetting",
									context.getString(R.string.MenuFilterColor)+":FilterColor",
									context.getString(R.string.MenuRestoreFilterColor)+":RestoreFilterColor",
									new Object[]{
												context.getString(R.string.MenuSynAdjust)+"-:SynAdjust",
												new Object[]{context.getString(R.string.MenuIsAdjustStartButton)+":IsAdjustStartButton",
												context.getString(R.string.MenuIsAdjustStartMenu)+":IsAdjustStartMenu",
												context.getString(R.string.MenuIsAdjustSiderBar)+":IsAdjustSiderBar",
												context.getString(R.string.MenuIsAdjustStatusBar)+":IsAdjustStatusBar"
												}
									 },
							          context.getString(R.string.MenuAdjustStatusBarPos)+":AdjustStatusBarPos"
                	};
	                	
	               MenuPanel menuPanel = new MenuPanel(context, menu);
	               menuPanel.setTag("MenuPanel_1"); 
	               menuPanel.setListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {
	                    @Override
	                    public void onOperate(EventPool.OperateEvent event) {
	                        // Dispatches on the chosen key; keys without a branch, such as the
	                        // submenu headers, do nothing.
	                        String para = event.getPara().toString();
	                        if (para.equals("CloseAll")) {
	                        }
	                        else if (para.equals("AppBarShowWindows") || para.equals("AppBarShowApps") ) {
	                        	toggleAppBarOption(para);
	                        }
	                        else if (para.equals("TaskManager")) {
	                        	if (Launcher.getInstance(context) != null) {
	                        		Launcher.getInstance(context).openTaskManager();
	                        	}
	                        }
	                        else if (para.equals("ShowQQ")) {
	                        	if (Launcher.getInstance(context) != null) {
	                        		Launcher.getInstance(context).toggleQQ();
	                        	}
	                        } 
	                        else if (para.equals("ShowAudio")) {
	                        	if (Launcher.getInstance(context) != null) {
	                        		Launcher.getInstance(context).toggleAudio();
	                        	}
	                        } 
	                        else if (para.equals("ShowSignal")) {
	                        	if (Launcher.getInstance(context) != null) {
	                        		Launcher.getInstance(context).toggleSignalIcon();
	                        	}
	                        } 
	                        else if (para.equals("ShowWifi")) {
	                        	if (Launcher.getInstance(context) != null) {
	                        		Launcher.getInstance(context).toggleWifiIcon();
	                        	}
	                        } 
	                        else if (para.equals("ShowBattary")) {
	                        	if (Launcher.getInstance(context) != null) {
	                        		Launcher.getInstance(context).toggleBattery();
	                        	}
	                        } 
	                        else if (para.equals("AlphaSetting")) {
	                        	showAlphaDialog();
	                        } 
	                        else if (para.equals("FilterColor")) {
	                        	showFilterColorDialog();
	                        } 
	                        else if (para.equals("RestoreFilterColor")) {
	                        	// Publishes the bare string "color", unlike the "color" plus value
	                        	// that notifyColorChanged sends, then has the settings class
	                        	// restore its colors.
	                        	EventPool EventPool = new EventPool();
	                        	EventPool.EventDispatcher dispatcher = EventPool.new EventDispatcher();
	            	            dispatcher.addListener(listener);
	            	            dispatcher.publish("color");
	                           	com.bramenex.Setting.restoreColorSetting(context,context.getString(R.string.restorecolor));
	                        } 
	                        else if (para.equals("IsAdjustSiderBar") || para.equals("IsAdjustStatusBar") || para.equals("IsAdjustStartButton") || para.equals("IsAdjustStartMenu")) {
	                        	if (Launcher.getInstance(context) != null) {
	                        		Launcher.getInstance(context).toggleAdjustOption(para);
	                        	}
	                        } 
	                        else if (para.equals("AdjustStatusBarPos")) {
	                        	if (Launcher.getInstance(context) != null) {
	                        		Launcher.getInstance(context).showStatusBarAdjustDialog();
	                        	}
	                        } 
	                    }
	                });
	               	
	            	// The menu is added to the launcher's desktop layout, then the popup holding
	            	// this bar is dismissed; each step checks again that the launcher instance
	            	// exists.
	            	if (Launcher.getInstance(context) != null) {
	            		Launcher.getInstance(context).desktopLayout.addView(menuPanel);
                	}
	            	if (Launcher.getInstance(context) != null) {
	            		Launcher.getInstance(context).dismissPopup(container); 
                	}
	            }
	            catch (Exception ex) {
	            }
	            // Returning true consumes the long press, so the click listener does not also
	            // fire.
	            return true;
	          }
	      });
	        
	        setClickable(true);
			setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 Setting.popupX = (int) event.getRawX(); 
				         Setting.popupY = (int) event.getRawY();
					 }
					return false;
				}
			});
	        
	        // A plain click is handed to the launcher's desktop click handling, and any exception
	        // is dropped.
	        setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (Launcher.getInstance(context) != null) {
							Launcher.getInstance(context).handleDesktopClick();
	                	}
		            }
		            catch (Exception ex) {
		            } 
				}
			});
	 }
	 
	/**
	 * Queues a rebuild on the calling thread's Looper, so the rebuild runs after the current call
	 * returns; the caller must be on a thread with a Looper, such as the main thread. An empty
	 * Message is enough because RefreshHandler ignores its contents. Failures while sending,
	 * OutOfMemoryError included, are swallowed and the bar stays as it was.
	 */
	private void scheduleRefresh() {
		Looper looper = Looper.myLooper();
		this.handler = new RefreshHandler(looper);
		try {
			this.handler.sendMessage(Message.obtain());
		} catch (final OutOfMemoryError | Exception ex) {
		}
	}

	/**
	 * Turns every message it receives into a full rebuildItems(true).
	 */
	private class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			AppBar.this.rebuildItems(true);
		}

		private RefreshHandler(final Looper looper) {
			super(looper);
		}
	}

	/**
	 * Shows a slider from 0 to 255 for the bar alpha. Each move is published to the listener as an
	 * Integer before anything is saved. Confirm writes the slider position to the settings field
	 * and saves it under "AppBarAlpha" as a decimal string. Cancel, or a "Cancel" operation event
	 * from the dialog, restores and saves the value snapshotted on opening. Both paths cast this
	 * bar's parent to TaskBar to call refreshAppearance, so the bar must sit inside a TaskBar.
	 */
	public void showAlphaDialog() {
		if (seekBar != null) {
			seekBar = null;
 		}

		// Snapshot taken before the slider can publish anything, so a cancel returns to exactly
		// this value.
		savedAlpha = com.bramenex.Setting.appBarAlpha;
		View slider = View.inflate(context, R.layout.com_seekbar, null);
		this.seekBar = slider.findViewById(R.id.seek);
		this.seekBar.setMax(255);
		this.seekBar.setProgress(com.bramenex.Setting.appBarAlpha); 
		      
		this.seekBar.setMinimumHeight(Setting.size4);
		this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EventPool EventPool = new EventPool();
            	EventPool.EventDispatcher dispatcher = EventPool.new EventDispatcher();
	            dispatcher.addListener(listener);
	            // A fresh EventPool and dispatcher per move, holding only this bar's listener, so
	            // the value reaches that one listener.
	            dispatcher.publish(progress);
            }
            
			 @Override  
		        public void onStartTrackingTouch(SeekBar seekBar) {  
		        }  
		  
		        @Override  
		        public void onStopTrackingTouch(SeekBar seekBar) {  
		        }  
        });
      

		CommonDialog dlg = new CommonDialog(context);
		dlg.setIconId(R.drawable.icon_notify);
		dlg.setDialogTitle(context.getString(R.string.Tips));
		dlg.setMessageText(context.getString(R.string.SettingWndAlpha));
		dlg.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) { 
				// Sets the static setting and the local in one assignment; for example, a slider
				// at 128 is saved as "128".
				int alpha = com.bramenex.Setting.appBarAlpha = seekBar.getProgress(); 
				Setting.saveSetting(context, "AppBarAlpha",""+alpha);
				((TaskBar) getParent()).refreshAppearance();
			}
		});
		dlg.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				com.bramenex.Setting.appBarAlpha = savedAlpha;
				Setting.saveSetting(context, "AppBarAlpha",""+savedAlpha);
				((TaskBar)getParent()).refreshAppearance();
				dialog.cancel();
			}
		});
		dlg.setView(slider);
		dlg.setHeight(Setting.size200);
		dlg.show();
		// Registered after show; a "Cancel" operation undoes the alpha the same way the cancel
		// button does.
		dlg.setOperationListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {
			@Override
			public void onOperate(EventPool.OperateEvent event) {
				String para = (event.getPara()).toString();
				if (para.equals("Cancel")) {  
					com.bramenex.Setting.appBarAlpha = savedAlpha; 
					Setting.saveSetting(context, "AppBarAlpha",""+savedAlpha);
					((TaskBar)getParent()).refreshAppearance(); 
				}
			}
		});
	}
	
	/**
	 * Opens the picker at the last chosen color; a pick is stored as the new filterColor and
	 * published through notifyColorChanged as its signed decimal value.
	 */
	public void showFilterColorDialog() {
		ColorPickerDialog color = new ColorPickerDialog(context, new ColorPickerDialog.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color1) {  
				 filterColor = color1;
				 notifyColorChanged(""+filterColor);
			}
		}, filterColor);
		color.show();
	}

	/**
	 * The width is updated before refresh so the next rebuild recomputes how many buttons fit and
	 * where the more button goes.
	 */
	void resize(AbsoluteLayout.LayoutParams params) {
		this.width = params.width;
		setLayoutParams(params);
		refresh();
	}

	/**
	 * Any option other than "AppBarShowWindows" toggles the apps list. The new value goes to the
	 * static setting, to Setting's boolean flag table and to persistent storage, and then a
	 * rebuild is queued. Turning apps on from Lollipop upward without usage-stats permission opens
	 * the usage access settings, because on those versions the recent list is read from usage
	 * stats.
	 */
	public void toggleAppBarOption(String option) {
		if (option.equals("AppBarShowWindows")) {
			com.bramenex.Setting.appBarShowWindows = !com.bramenex.Setting.appBarShowWindows;
			Setting.putBoolFlag("AppBarShowWindows", com.bramenex.Setting.appBarShowWindows);
			Setting.saveBoolSetting(context, "AppBarShowWindows", com.bramenex.Setting.appBarShowWindows);  
		} else {
			com.bramenex.Setting.appBarShowApps = !com.bramenex.Setting.appBarShowApps;
			Setting.putBoolFlag("AppBarShowApps", com.bramenex.Setting.appBarShowApps);
			Setting.saveBoolSetting(context, "AppBarShowApps", com.bramenex.Setting.appBarShowApps);  
			if (com.bramenex.Setting.appBarShowApps && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Launcher.getInstance(context).hasUsageStatsPermission()) {
				Launcher.getInstance(context).openUsageAccessSettings(); 
			}
		}
		refresh();
	}
	
	/**
	 * Publishes "color" followed by the value; opaque black 0xff000000 is the int -16777216, so
	 * the string is "color-16777216".
	 */
	public void notifyColorChanged(String filterColor) {
		EventPool EventPool = new EventPool();
    	EventPool.EventDispatcher dispatcher = EventPool.new EventDispatcher();
        dispatcher.addListener(listener);
        dispatcher.publish("color"+filterColor);
	}
	
	/**
	 * The single target of every publish in this class; a new call replaces the old listener.
	 */
	public void setListener(EventPool.NoOpListener listener) {
		this.listener = listener;
	}

	/**
	 * Every rebuild goes through the message queue rather than running directly.
	 */
	void refresh() {
		scheduleRefresh();
	}

	/**
	 * Rebuilds from scratch: it refills items with windows first and apps after them, removes
	 * every child, and then gives each entry in index order a button at x = (position - 1) times
	 * the button width until the bar is full. The stored alpha and color filter are applied again
	 * at the end.
	 */
	@SuppressLint("NewApi")
	public void rebuildItems(boolean open) {
		items.clear();
        
        // Takes desktop children whose tags start with "Wnd_" and contain "|", skipping tags that
        // contain "WebQQWnd" and tags already present. For example, "Wnd_Notes|My Notes" is stored
        // with the value "My Notes". An exception ends the scan, keeping the windows found so far.
        if (com.bramenex.Setting.appBarShowWindows) {
            try {
                if (Launcher.getInstance(context) != null) {
					for (int i = 0; i < Launcher.getInstance(context).desktopLayout.getChildCount(); i++) {
						if (Launcher.getInstance(context).desktopLayout.getChildAt(i).getTag() != null) {
							String tag = Launcher.getInstance(context).desktopLayout.getChildAt(i).getTag().toString();
							if (tag.startsWith("Wnd_") && tag.indexOf("|")!=-1 && !tag.contains("WebQQWnd") && !items.containsKey(tag)) {
								items.put(tag, tag.split("\\|")[1]);
							}
						}
					}
                }
            }
            catch (Exception ex) {
            }
        }
        // From Lollipop upward the apps come from usage stats and need permission, and nothing is
        // added without it. Older versions read the running-apps table instead.
        if (com.bramenex.Setting.appBarShowApps) {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (Launcher.getInstance(context) != null) {
					if (Launcher.getInstance(context).hasUsageStatsPermission()) {
						List<UsageStats> usageStats = Setting.listRecentApps(context);
						if (usageStats != null){
							try {
								for (int i = 0; i < usageStats.size(); i++) {
									String packageName = usageStats.get(i).getPackageName();
									// Only the entry at index 0 can bring a closed package back,
									// and only while it is not closingPackage. For example,
									// closing "demo.mail" keeps it hidden while it stays at index
									// 0; after another package is closed, "demo.mail" at index 0
									// is removed from closedApps and gets its button back.
									if (i == 0 && closedApps.containsKey(packageName) && !packageName.equals(closingPackage)) {
										closedApps.remove(packageName);
									}
									// Packages already listed and packages still in closedApps are
									// skipped.
									if (!items.containsKey(packageName+"[pe]") && !closedApps.containsKey(packageName)) {
										items.put(packageName+"[pe]", packageName);
									}
								}
							}
							catch(Exception ex) {
							}
						}
					}
				}	
			}
			else {
				NoSortHashtable m = Setting.getRunningApps();
				if (m != null) {
					try {
						for (int i = 0; i < m.size(); i++) {
							String pn = m.getKeyAt(i).toString();
							// Same rule as the usage-stats branch, using the running-apps table's
							// keys as package names.
							if (i == 0 && closedApps.containsKey(pn) && !pn.equals(closingPackage)) {
								closedApps.remove(pn);
							}
							if (!items.containsKey(pn+"[pe]") && !closedApps.containsKey(pn)) {
								items.put(pn+"[pe]", pn);
							}
						}
					}
					catch(Exception ex) {
					}
				}
			}
        }

        // Old buttons are all dropped; nothing is reused between rebuilds.
        removeAllViews();
        
        // The Windows10 style adds a full-width background bar first, so the buttons added after
        // it sit above it.
        if (Setting.SystemStyle.Windows10 == Setting.systemStyle) {
        	MyImageView bar = new MyImageView(context);
        	bar.setLayoutParams(new AbsoluteLayout.LayoutParams(width, Setting.titleBarHeight, 0, 0));
        	bar.setScaleType(ImageView.ScaleType.FIT_XY);
        	if (Setting.scaledZero == 0) {
        		bar.setImageResource(R.color.win10_bar_color);
 			}
 			else {
 				bar.setImageResource(R.color.transparent);
 			}
        	addView(bar);
        }
		
        int appButtonWidth = Setting.scaleSmall(40);
        int appButtonMoreWidth = Setting.scaleSmall(21);
        // Number of buttons that fit once the more button's width is reserved. If scaleSmall
        // returns 40 and 21 and the width is 400, (400 - 21) / 40 = 9.
        int capability = (width - appButtonMoreWidth) / appButtonWidth;
        // counter counts the buttons actually placed, while idx counts every entry seen, including
        // those past capability.
        int counter = 0;
        int idx = 0;

		for (int i=0; i<items.size(); i++) {
			if (items.getKeyAt(i).toString().endsWith("[pe]")) {
				final String pn = items.getByIndex(i).toString();
				// Entries past capability get no button; they are reached through the more
				// button's menu instead.
				if (++idx > capability) {
					continue;
				} 

				// On skinned bars buttons are size5 shorter and moved down by size3. The last
				// argument is true for app buttons and false for window buttons.
				AbsoluteLayout child = new AppButtonView(context, pn, new AbsoluteLayout.LayoutParams(appButtonWidth, Setting.titleBarHeight - (TaskBar.skinned ? Setting.size5 : 0), (idx - 1)*appButtonWidth, TaskBar.skinned ? Setting.size3 : 0),true);
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openApp(pn);
					}
				});
				child.setOnLongClickListener(new AppLongClickListener(this, pn));
				addView(child);
			}
			else {
				if (++idx > capability) {
					continue;
				} 
				
				// A window button receives its items key joined to its label with "|". It is
				// tagged with that key so setItemIcon and setItemLabel can find it.
				AbsoluteLayout child = new AppButtonView(context, items.getKeyAt(i).toString()+"|"+items.getByIndex(i).toString(), new AbsoluteLayout.LayoutParams(appButtonWidth, Setting.titleBarHeight - (TaskBar.skinned ? Setting.size5 : 0), (idx - 1)*appButtonWidth, TaskBar.skinned ? Setting.size3 : 0),false);
				child.setTag(items.getKeyAt(i).toString());
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
			                if (Launcher.getInstance(context) != null) {
			                	Launcher.getInstance(context).toggleWindow(((AppButtonView)v).packageName);
			                }
			            }
			            catch (Exception ex) {
			            }
			            
					}
				});
				// The window menu acts on the pressed button's packageName, taken from the view
				// captured here.
				child.setOnLongClickListener(new View.OnLongClickListener() {
	                @Override
	                public boolean onLongClick(View v) {
	                	AppButtonView view = (AppButtonView)v;
	                	Object[] arrays = {
		                     context.getString(R.string.MenuMaxWindow)+":MaxWindow",
		                     context.getString(R.string.MenuMinWindow)+":MinWindow",
		                     context.getString(R.string.MenuCloseWindow)+"-:CloseWindow",
		                     context.getString(R.string.MenuAlphaSetting)+":AlphaSetting",
		                          new Object[]{context.getString(R.string.MenuAppBarDisplayMode)+":AppBarDisplayMode",
		                               new Object[]{context.getString(R.string.MenuAppBarShowWindows)+":AppBarShowWindows",
		                                    context.getString(R.string.MenuAppBarShowApps)+":AppBarShowApps"
		                	          }
		                     },
		                     context.getString(R.string.MenuTaskManage)+":TaskManage"
	                	};
	                	
	                	try {
	                		MenuPanel menuPanel = new MenuPanel(context, arrays);
	                		menuPanel.setTag("MenuPanel_1"); 
	                		menuPanel.setListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {
	                			@Override
	                			public void onOperate(EventPool.OperateEvent event) {
	                				String para = event.getPara().toString();
	                				if (para.equals("MaxWindow")) {
	                					if (Launcher.getInstance(context) != null) {
	                   						Launcher.getInstance(context).setWindowsVisibleByTag(view.packageName, true); 
	                   					}
	                				}
	                				else if (para.equals("MinWindow")) {
	                					if (Launcher.getInstance(context) != null) {
	                   						Launcher.getInstance(context).setWindowsVisibleByTag(view.packageName, false); 
	                   					}
	                				}
	                				else if (para.equals("CloseWindow")) {
	                					if (Launcher.getInstance(context) != null) {
	                   						Launcher.getInstance(context).closeWindow(view.packageName);
	                   					}
	                				}
	                				else if (para.equals("CloseAll")) {
	                     				
	                    			}
	                				else if (para.equals("AppBarShowWindows")|| para.equals("AppBarShowApps") ) {
	                					toggleAppBarOption(para);
	                				}
	                				else if (para.equals("TaskManage")) {
	                					
	                				}
	                				else if (para.equals("AlphaSetting")) {
	                					showAlphaDialog();
									}
	                			}
	                		});

                			if (Launcher.getInstance(context) != null) {
								Launcher.getInstance(context).desktopLayout.addView(menuPanel);
							}
							if (Launcher.getInstance(context) != null) {
								Launcher.getInstance(context).dismissPopup(container);
	                		}
                		}
                		catch (Exception ex) {
                		}
	                	
	                	return true;
	                }
	            });
				addView(child);
			}
			
			// Reached only for placed buttons, because entries past capability continue before
			// this line.
			++counter;
		}
        	
		// appWidth ends where the last placed button ends, and masterWidth stops short of the more
		// button when there is one. With 12 entries, 9 placed at 40 each and a width of 400:
		// appWidth is 360, masterWidth is 379, and the filler spans 19 pixels.
		int appWidth = counter*appButtonWidth;
		int masterWidth = width - (items.size() > capability? appButtonMoreWidth : 0);
		// Bars that are neither skinned nor Windows10 fill the gap between the last button and the
		// more button with the theme's app menu bar image.
		if (!TaskBar.skinned && Setting.SystemStyle.Windows10 != Setting.systemStyle) {
			MyImageView appMenuBar = new MyImageView(context);
			appMenuBar.setLayoutParams(new AbsoluteLayout.LayoutParams(masterWidth-appWidth, Setting.titleBarHeight, appWidth, 0));
			appMenuBar.setScaleType(ImageView.ScaleType.FIT_XY);
			appMenuBar.setImageBitmap(Setting.scaleBitmapForBar(context, com.bramenex.Setting.resolveThemeResId(context, R.drawable.appmenubar)));
			addView(appMenuBar);
	 	}
         
        // The more button appears only when entries outnumber capability, and it sits flush with
        // the right edge.
        if (items.size() > capability) {
            LinearLayout appMoreButton = new ImageButtonEx(context, com.bramenex.Setting.resolveThemeResId(context, R.drawable.appbutton_moreapp), com.bramenex.Setting.resolveThemeResId(context, R.drawable.appbutton_moreapp_over), new AbsoluteLayout.LayoutParams(appButtonMoreWidth, Setting.titleBarHeight, width - appButtonMoreWidth, 0));
	        appMoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {  
					// The menu lists only the overflow, positions capability to size - 1, in the
					// same order as items.
					if (items != null && items.size() > 0 && items.size() - capability > 0) {
						com.bramenex.Setting.recordLocation(v);
						Object[] arrays = new Object[items.size() - capability];
	 					for (int i=0; i<items.size() - capability; i++) {
		                    String key = items.getKeyAt(i + capability).toString();
						    // App entries use the installed app label; if the lookup throws, that
						    // slot stays null.
						    if (key.endsWith("[pe]")) {
		                    	try {
		                    		String pname = items.getByIndex(i + capability).toString();
									ApplicationInfo appInfo = Setting.packageManager.getApplicationInfo(pname, PackageManager.GET_META_DATA);
									if (appInfo != null) {
										arrays[i] = Setting.packageManager.getApplicationLabel(appInfo).toString()+":"+key;
									}
								} 
								catch(Exception ex) {
								}
		                    }
		                    else {
		                    	// Window entries use the text after the first "|" of the key, plus
		                    	// "-" when the next overflow entry is an app, the same suffix
		                    	// other menu labels carry before the colon.
		                    	String label = key.split("\\|")[1];
		                    	if (i != items.size() - capability - 1 && items.getKeyAt(capability + i + 1).toString().endsWith("[pe]")) {
		                    		label += "-";
		                    	}
		                    	arrays[i] = label+":"+key;
		                    }
	 					}
				        
	 					try {
	 						MenuPanel menuPanel = new MenuPanel(context, arrays);
	 		                menuPanel.setTag("MenuPanel_1"); 
	 		                menuPanel.setListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {
		 				        @Override 
						        public void onOperate(EventPool.OperateEvent event) {
		 				        	String para = event.getPara().toString();
						            // The chosen key is checked against each overflow entry: an
						            // app key launches the matching package, and a window key
						            // shows the window tagged with the part before its first "|".
						            if (para != null && items != null) {
						            	for (int i=0; i<items.size() - capability; i++) {
						            		String key = para;
						            		if (key.endsWith("[pe]")) {
						            			if (items.getKeyAt(i + capability) != null && key.equals(items.getKeyAt(i + capability).toString())) {
						            				String pname = items.getByIndex(i + capability).toString();
					                    		    openApp(pname);
					                    	    }
					                        }
					                        else {
					                            if (Launcher.getInstance(context) != null) {
					                                Launcher.getInstance(context).setWindowsVisibleByTag(key.split("\\|")[0], true);
					                            }
					                        }
						            	}
					                }
		 				        }
		 				    });

		 	 				if (Launcher.getInstance(context) != null) {
		 						Launcher.getInstance(context).desktopLayout.addView(menuPanel);
		 					}
		 	 				if (Launcher.getInstance(context) != null) {
		 	 					Launcher.getInstance(context).dismissPopup(container);
		                 	}
	 					}
	 					catch(Exception ex) {
	 					}
					}
				}
			});
	        // bringToFront keeps the more button drawn above the other children.
	        addView(appMoreButton,new AbsoluteLayout.LayoutParams(appButtonMoreWidth, Setting.titleBarHeight, width - appButtonMoreWidth, 0));
	        appMoreButton.bringToFront();
        }
        
        // The new children start without the stored alpha and filter, so both are pushed to them
        // here.
        setItemAlpha(alpha);
		setItemColorFilter(colorFilter);
        
	}

	final void openApp(String packageName) {
		ThemeManager.launchPackage(context,packageName);
	}
	
	/**
	 * Sets the icon on every AppButtonView whose tag, cut at the first "|", equals the given name
	 * cut the same way; for example, "Wnd_Notes|My Notes" and a button tagged "Wnd_Notes|X" both
	 * reduce to "Wnd_Notes" and match. Children without a tag are skipped, and the window buttons
	 * are the ones rebuildItems tags. A null name changes nothing.
	 */
	public void setItemIcon(String packageName, Drawable bm) {
		for (int i=0; i<getChildCount(); i++) {
			if (packageName != null && getChildAt(i).getTag()!=null && getChildAt(i) instanceof AppButtonView) {
				if (packageName.indexOf("|")!=-1) {
					packageName = packageName.split("\\|")[0];
				}
				
				String tag = getChildAt(i).getTag().toString();
			    if (tag.indexOf("|")!=-1) {
			    	tag = tag.split("\\|")[0];
			    }
			    if (tag.equals(packageName)) {
					((AppButtonView)getChildAt(i)).setIcon(bm);
				}
			}
		}
	}
	
	/**
	 * Same matching as setItemIcon, but the label is handed to setPackage.
	 */
	public void setItemLabel(String packageName,String label) {
		for (int i=0; i<getChildCount(); i++) { 
			if (packageName != null && getChildAt(i).getTag()!=null && getChildAt(i) instanceof AppButtonView) {
				if (packageName.indexOf("|")!=-1) {
					packageName = packageName.split("\\|")[0];
				}
				String tag = getChildAt(i).getTag().toString();
			    if (tag.indexOf("|")!=-1) {
			    	tag = tag.split("\\|")[0];
			    }
			    if (tag.equals(packageName)) {
					((AppButtonView)getChildAt(i)).setPackage(label);
				}
			}
		}
	}
	
	/**
	 * Stores the alpha for later rebuilds, then applies it to each known child kind through that
	 * kind's own setter; children of other types are left as they are.
	 */
	public void setItemAlpha(int alpha) {
		this.alpha  = alpha;
		for (int i=0; i<getChildCount(); i++) {
			if (getChildAt(i) instanceof AppButtonView) {
				((AppButtonView)getChildAt(i)).setContentAlpha(alpha);
	        } 
	        else if (getChildAt(i) instanceof ImageButtonEx) {
				((ImageButtonEx)getChildAt(i)).setButtonAlpha(alpha);
			}
	        else if (getChildAt(i) instanceof MyImageView) {
				((MyImageView)getChildAt(i)).setAlpha(alpha);
			}
		}
	}
	
	/**
	 * Same pattern as setItemAlpha, for the color filter; a null filter is stored and passed on
	 * unchanged.
	 */
	public void setItemColorFilter(PorterDuffColorFilter colorFilter) {
		this.colorFilter  = colorFilter;
		for (int i=0; i<getChildCount(); i++) {
			if (getChildAt(i) instanceof AppButtonView) {
				((AppButtonView)getChildAt(i)).setTint(colorFilter);
	        } 
	        else if (getChildAt(i) instanceof ImageButtonEx) {
				((ImageButtonEx)getChildAt(i)).setImageColorFilter(colorFilter);
			}
	        else if (getChildAt(i) instanceof MyImageView) {
				((MyImageView)getChildAt(i)).setColorFilter(colorFilter);
			}
		}
	}
}
