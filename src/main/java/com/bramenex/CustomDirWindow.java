/*
 * Builds a window for creating, editing or deleting a custom start-menu folder: a grid of all apps
 * with checkboxes, a grid of the chosen apps where one checkbox marks the folder's icon app, a
 * name field and three buttons. Chosen apps are kept in selectedItems as decimal strings of their
 * index in appInfos, and selectedPosition is the index within selectedItems of the icon app.
 * Folders are stored in com.bramenex.Setting.customMenuList as comma-separated entries
 * name~iconApp~app1|app2|..., each app written as package:class. On attach the folder name is read
 * from the view tag, and save or delete rewrites that list and persists it.
 */
package com.bramenex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.control.MenuPanel;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.CustomCheckBox;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.EventPool;
import com.sollanix.control.EventPool.OperateEvent;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.MyImageView;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.SystemInfo.PInfo;

import java.util.ArrayList;
import java.util.List;

//自定义开始菜单目录窗口类
public class CustomDirWindow extends SuperWindow {
	private Context context;
	private Handler refreshHandler;
	/**
	 * Recomputed on every resize; the row widths built by both adapters are derived from it.
	 */
	private Setting.LayoutBounds windowBounds;//窗口大小
	private AbsoluteLayout.LayoutParams layoutParams;
	private int itemHeight;//每个APP单元高度
	private TextView tipsText;//自定义提示
	private GridView appGrid;//所有应用程序
	private TextView selectedTipsText;//已选应用程序提示
	private GridView selectedGrid;//已选应用程序
	private LabeledEditText nameInput;//文件夹名
	private WindowButton confirmButton;//保存按钮
	private WindowButton deleteButton;//删除按钮
	private WindowButton cancelButton;//取消按钮
	//所有程序列表
	private NoSortHashtable appInfos;
	//已选程序
	private List<String> selectedItems = new ArrayList<String>();
	//图标样式
	private int selectedPosition = 0;
	//复选框管理器
	private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	//文件夹显示名称
	private String dirName = "";

	/**
	 * Must be constructed on a thread that has a Looper, because scheduleRefresh builds its
	 * Handler on Looper.myLooper().
	 */
	public CustomDirWindow(final Context context, android.widget.AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		this.setLayoutParams(lp);
		layoutParams = lp;
		// Next, the height left after the border, button bar, two labels, spacing and the 60-unit
		// name field is cut into thirds, integer division; e.g. height 600, border 10, bar 50,
		// labels 30, spacing 10, field 60 gives 410/3 = 136, so appGrid gets 272 and selectedGrid
		// 136.
		windowBounds = Setting.getBounds(lp);
		//每个APP单元高度
		itemHeight = (layoutParams.height - Setting.borderSize - Setting.buttonBarHeight - 2*Setting.labelHeight - Setting.spacing - Setting.scaleSmall(60))/3;
		//添加自定义提示
		tipsText = Setting.addFontedTextView(context, this, context.getString(R.string.CustomDirAppTips), 0, 0, layoutParams.width, Setting.labelHeight);
		tipsText.setTextColor(Color.BLACK);
		tipsText.setTextSize(Setting.scaleMedium(16));
		// Bounds of the tips label, so the all-apps grid starts right at its bottom edge.
		Setting.LayoutBounds b6y = Setting.getBounds(tipsText.getLayoutParams());
		//****************************************所有应用程序*********************************************************************
		appGrid = new GridView(context);
		//设置表格背景色
		appGrid.setBackgroundColor(Color.LTGRAY);
		//设置列数
		appGrid.setNumColumns(Setting.screenWidth/Setting.gridColumnWidth);
		//设置标签
		appGrid.setTag("lvApp");
		// On touch-down, closes any open launcher popups and records the screen point, so a popup
		// opened later can be placed there.
		appGrid.setOnTouchListener(new OnTouchListener(){
            public boolean onTouch(View v, MotionEvent me){
            	if(me.getAction() == MotionEvent.ACTION_DOWN){
            		// Exceptions from the launcher lookup are swallowed, so a touch still records
            		// its point when the launcher is gone.
            		try {
                		//判断是否在关闭窗口之后
    					if(Launcher.getInstance(context) != null)
    						Launcher.getInstance(context).closePopups();
    				} catch (Exception e) {
    					
    				}
    				Setting.popupX = (int)me.getRawX();
    				Setting.popupY = (int)me.getRawY();
            	}
            	// Returning false leaves the event to the grid, so scrolling and checkbox clicks
            	// still work.
            	return false;
            }
        });
		//添加到窗体
		this.addView(appGrid, new AbsoluteLayout.LayoutParams(windowBounds.width, 2*itemHeight, 0, b6y.bottom));
		// The selected-apps label is placed directly under the all-apps grid using these bounds.
		Setting.LayoutBounds b6G = Setting.getBounds(appGrid.getLayoutParams());
		//添加自定义提示
		selectedTipsText = Setting.addFontedTextView(context, this, context.getString(R.string.CustomDirSelectedTips), 0, b6G.bottom, b6y.width, b6y.height);
		selectedTipsText.setTextColor(Color.BLACK);
		selectedTipsText.setTextSize(Setting.scaleMedium(16));
		Setting.LayoutBounds b62Y = Setting.getBounds(selectedTipsText);
		selectedGrid = new GridView(context);
		//设置表格背景色
		selectedGrid.setBackgroundColor(Color.LTGRAY);
		//设置列数
		selectedGrid.setNumColumns(Setting.screenWidth/Setting.gridColumnWidth);
		//设置标签
		selectedGrid.setTag("lvSelected");
		// Same touch handling as the all-apps grid.
		selectedGrid.setOnTouchListener(new OnTouchListener(){
            public boolean onTouch(View v, MotionEvent me){
            	if(me.getAction() == MotionEvent.ACTION_DOWN){
            		try {
                		//判断是否在关闭窗口之后
    					if(Launcher.getInstance(context) != null)
    						Launcher.getInstance(context).closePopups();
    				} catch (Exception e) {
    					
    				}
    				Setting.popupX = (int)me.getRawX();
    				Setting.popupY = (int)me.getRawY();
            	}
            	return false;
            }
        });
		//添加到窗体
		this.addView(selectedGrid, new AbsoluteLayout.LayoutParams(windowBounds.width, itemHeight, 0, b62Y.bottom + Setting.spacing));
		// The name field is placed under the selected grid, 60 units tall, matching the share
		// subtracted in the row-height formula.
		Setting.LayoutBounds b6C = Setting.getBounds(selectedGrid);
		nameInput = Setting.addLabeledControl(context, this, context.getString(R.string.CustomDirNameTips), "", context.getString(R.string.CustomDirNameHint), 0, b6C.bottom, lp.width, Setting.scaleSmall(60));
		//保存按钮
		confirmButton = Setting.addWindowButton(context, this, R.drawable.btn_save, context.getString(R.string.Confirm), Setting.spacing, b6G.bottom);
		// The three buttons are first placed at provisional spots only so their sizes can be read;
		// all three are re-placed below, centred along the bottom edge.
		Setting.LayoutBounds b7y = Setting.getBounds(confirmButton);
		//按钮事件处理
		confirmButton.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		//保存文件夹
        		saveDirectory();
        	}
        });
		//删除按钮
		deleteButton = Setting.addWindowButton(context, this, R.drawable.btn_config, context.getString(R.string.MenuButtonDelete), b7y.width + Setting.spacing, b6G.bottom);
		Setting.LayoutBounds b7C = Setting.getBounds(deleteButton);
		//按钮事件处理
		deleteButton.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		//弹出删除文件夹确认框
        		showDeleteDialog();
        	}
        });
		//取消按钮
		cancelButton = Setting.addWindowButton(context, this, R.drawable.btn_close, context.getString(R.string.Cancel), b7y.width*3 + Setting.spacing, b7y.top);
		Setting.LayoutBounds b7G = Setting.getBounds(cancelButton);
		//按钮事件处理
		cancelButton.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		//关闭窗口
        		com.bramenex.Setting.removeItemOnView(context, v);
        	}
        });
		// Centres the row: x = (window width minus the three widths minus buttonSpacingTotal) / 2,
		// bottom aligned; e.g. width 480, three 100-wide buttons and total spacing 20 give x =
		// (480-300-20)/2 = 80.
		confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(b7y.width, b7y.height, (lp.width - b7y.width - b7C.width - b7G.width - Setting.buttonSpacingTotal)/2 , lp.height - b7y.height));
		Setting.LayoutBounds b7Y = Setting.getBounds(confirmButton.getLayoutParams());
		// Delete and cancel each start one spacing to the right of the button before them, on the
		// same top line.
		deleteButton.setLayoutParams(new AbsoluteLayout.LayoutParams(b7C.width, b7Y.height, b7Y.right + Setting.spacing, b7Y.top));
		Setting.LayoutBounds b7q = Setting.getBounds(deleteButton.getLayoutParams());
		cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(b7G.width, b7q.height, b7q.right + Setting.spacing, b7q.top));
		//启动数据刷新机制
		this.scheduleRefresh();
		// Clickable so touches on empty parts of the window are handled here and reach the
		// listener below.
		this.setClickable(true);
		//触摸事件处理，记录触摸坐标
		this.setOnTouchListener(new OnTouchListener(){
            // Only records the touch point; unlike the grids it does not close launcher popups.
            public boolean onTouch(View v, MotionEvent me){
            	if(me.getAction() == MotionEvent.ACTION_DOWN){
            		//获取坐标值
            		Setting.popupX = (int)me.getRawX();
    				Setting.popupY = (int)me.getRawY();
            	}
            	return false;
            }
        });
	}
	
	//载入已选项
	private void loadSelectedItems(){
		// Cleared first, so re-attaching for another folder never keeps the previous folder's
		// selection.
		selectedItems.clear();
		// A new folder has nothing to load; this return also skips rebinding the adapters.
		if(dirName.equals("")){
			return;
		}else{
			//分析自定义开始菜单数据
			for(String str : com.bramenex.Setting.customMenuList.split(",")){
				//空字符串跳过
				if(str.trim().equals(""))
					continue;
				//判断自定义开始菜单数据是否之对应的数据
				if(str.startsWith(dirName + "~")){
					//获取应用程序列表
					String str2 = str.split("~")[2];
					//包含多个程序时才处理
					if(str2.indexOf("|") != -1){
						//循环遍历所有程序
						String[] appPathArray = str2.split("\\|");
						//默认位置
						int leadIndex = -1;
						// leadIndex counts only non-empty paths. selectedPosition becomes the
						// position of the icon app within selectedItems.
						for(String str3 : appPathArray){
							// Empty parts come from doubled or trailing '|' separators.
							if(str3.equals(""))
								continue;
							leadIndex++;
							//分析是属于哪一个包名
							for(int m = 0;m<appInfos.size();m++){
								// Linear search over the app table for each path, matching
								// package:class against pname:cname.
								PInfo info = (PInfo)appInfos.getByIndex(m);
								if(str3.equals(info.pname + ":" + info.cname)){
									//判断是否之前已经存在了
									if(!selectedItems.contains("" + m)){
										// Indices are stored as strings so they compare equal to
										// the checkbox tags set by AllAppAdapter; duplicates in
										// the entry are added once.
										selectedItems.add("" + m);
									}
									//判断模板图片
									if(str3.equals(str.split("~")[1]))
									   selectedPosition = selectedItems.indexOf("" + m);
								}
							}
						}
					}
				}
			}
		}
		//绑定GridView
		appGrid.setAdapter(new AllAppAdapter(context, appInfos));
		// E.g. entry Games~a:A~b:B|a:A with a:A at table index 3 and b:B at 7 gives selectedItems
		// ["7","3"] and selectedPosition 1.
		selectedGrid.setAdapter(new SelectedAppAdapter(context, selectedItems));
	}

	//移除已选项后调整图标位置
	private void adjustSelectedPosition(int removed){
		// Keeps selectedPosition on the same app after removing index removed: earlier removals
		// shift it down by one, removing the icon app resets it to 0, and -1 or a later index
		// leaves it as is; e.g. icon at 3, removed 1, icon becomes 2.
		if(removed >= 0 && removed < selectedPosition)
			selectedPosition--;
		else if(removed == selectedPosition)
			selectedPosition = 0;
	}
	
	//保存定制数据
	private void saveDirectory(){
		//当前输入的文件夹名称
		String currentName = nameInput.getInput().getText().toString().trim();
		// An entered name is required; surrounding spaces are already trimmed off.
		if(currentName.trim().equals("")){//名称必须填写
			Setting.showToast(context, context.getString(R.string.CustomDirNameHint));
			return;
		}
		//是否存在指定名称
		if(!currentName.equals(dirName) && com.bramenex.Setting.customMenuList.indexOf("," + currentName + "~") != -1){
			// Rejects a name already used by another folder; keeping the current name is allowed.
			// The search for ",name~" relies on the list keeping a leading comma.
			Setting.showToast(context, context.getString(R.string.DirNameExists));
			return;
		}
		//判断是否已选应用程序数大于1
		if(selectedItems.size() <= 1){
			// A folder needs at least two apps, matching loadSelectedItems, which only reads
			// entries whose app list contains '|'.
			Setting.showToast(context, context.getString(R.string.DirNameAddApps));
			return;
		}
		//菜单项字符串
		String menuString = currentName + "~";
		//获取默认图标路径
		PInfo info = (PInfo)appInfos.getByIndex(Setting.parseLeadingInt(selectedItems.get(selectedPosition)));
		// E.g. name Work, selectedItems ["3","7"] with 3 = a:A, 7 = b:B and selectedPosition 1
		// give Work~b:B~a:A|b:B.
		menuString += info.pname + ":" + info.cname + "~";
		String subApps = "";	
		// the folder's apps as AppGridWindow reads them under "CustomMenu_<name>": "pkg:cls^label,"
		String gridApps = "";
		//遍历所有应用程序
		for(int m = 0;m<selectedItems.size();m++){
			PInfo info2 = (PInfo)appInfos.getByIndex(Setting.parseLeadingInt(selectedItems.get(m)));
			// '|' goes between apps but not after the last one.
			subApps += info2.pname + ":" + info2.cname + ((m == selectedItems.size() - 1) ? "" : "|");
			// Unlike subApps, every app here is followed by a comma and carries its label after
			// '^'.
			gridApps += info2.pname + ":" + info2.cname + "^" + info2.appname + ",";
		}
		// Each folder's app list is also saved under its own key, with the app labels.
		Setting.saveSetting(this.context, "CustomMenu_" + currentName, gridApps);
		// Drops whatever SystemInfo.appsByPackage holds under the same key, so it is not reused
		// after this save.
		SystemInfo.appsByPackage.remove("CustomMenu_" + currentName);
		menuString += subApps;
		//判断是否为空字符串
		if(com.bramenex.Setting.customMenuList.equals("")){
			//添加一个逗号
			com.bramenex.Setting.customMenuList = ",";
		}
		//判断字符串中是否存在指定文件夹字符串
		if(com.bramenex.Setting.customMenuList.indexOf("," + dirName + "~") == -1){
			//添加到末尾
			com.bramenex.Setting.customMenuList = com.bramenex.Setting.customMenuList + menuString + ",";
		}else{
			// Rebuilds the list with a leading comma, dropping empty segments and putting the new
			// entry where the old one was.
			String newMenuList = ",";
			//遍历现有的自定义菜单列表，替换当前文件夹项
			for(String str : com.bramenex.Setting.customMenuList.split(",")){
				if(str.trim().equals(""))
					continue;
				// Entries are matched by name prefix up to '~', so a rename replaces the old entry
				// in place.
				newMenuList += str.startsWith(dirName + "~") ? menuString : str;
				newMenuList += ",";
			}
			//复制给系统变量
			com.bramenex.Setting.customMenuList = newMenuList;
		}
		//保存配置数据
		Setting.saveSetting(this.context, "CustomMenuList", com.bramenex.Setting.customMenuList);
		//提交数据
		reportTag();
	}
	
	//数据刷新机制
	private void scheduleRefresh(){
		// Message handling runs on the thread that built this window.
		Looper looper = Looper.myLooper();
		refreshHandler = new RefreshHandler(looper);
		//首次发送消息
		refreshHandler.sendMessage(Message.obtain());
	}
	
	//数据刷新实现类
	private class RefreshHandler extends Handler{
		private RefreshHandler(Looper looper){
			super(looper);
		}
		/**
		 * Loads the app table on the handler's thread and binds only the all-apps grid; the
		 * selected grid is bound by loadSelectedItems.
		 */
		public void handleMessage(Message msg){
			//获取所有应用程序
			appInfos = SystemInfo.getAppTable(context);
			//绑定GridView
			appGrid.setAdapter(new AllAppAdapter(context, appInfos));
		}
	}
	
	/**
	 * The tag must be set before attaching: text after "_Para_" names the folder to edit, e.g.
	 * CustomDirWindow_Para_Games gives Games, and no marker means a new folder.
	 */
	@Override
	protected void onAttachedToWindow(){
		//获取当前的文件夹
		if(this.getTag().toString().indexOf("_Para_") != -1)
			dirName = this.getTag().toString().substring(this.getTag().toString().indexOf("_Para_") + 6);
		else
			dirName = "";
		// New-folder mode: the delete button gets width 0 and cancel sits 10 units right of
		// confirm, with the pair centred using a fixed gap of 30.
		if(dirName.equals("")){
			//重置
			nameInput.setText("");
			//将保存按钮的X位置放在中间位置
			Setting.LayoutBounds b7y = Setting.getBounds(confirmButton);
			Setting.LayoutBounds b7C = Setting.getBounds(deleteButton);
			Setting.LayoutBounds b7G = Setting.getBounds(cancelButton);
			confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(b7y.width, b7y.height, (layoutParams.width - b7y.width - b7G.width - 30)/2 , layoutParams.height - b7y.height));
			Setting.LayoutBounds b7Y = Setting.getBounds(confirmButton.getLayoutParams());
			deleteButton.setLayoutParams(new AbsoluteLayout.LayoutParams(0, b7C.height, b7Y.right, b7Y.top));
			Setting.LayoutBounds b7q = Setting.getBounds(deleteButton.getLayoutParams());
			cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(b7G.width, b7q.height, b7q.right + 10, b7q.top));
		}else{
			nameInput.setText(dirName);
			// Edit mode shows an indeterminate progress dialog while the app table is loaded on a
			// TaskExecutors thread.
			final ProgressDialog dialog = ProgressDialog.show(context, context.getString(R.string.Tips), context.getString(R.string.GetAppListTips), true);
			TaskExecutors.getInstance().execute(new Runnable(){
				public void run(){
					//获取所有应用程序
					appInfos = SystemInfo.getAppTable(context);
					//更新UI
					Launcher.getInstance(context).getHandler().post(new Runnable(){
						// Posted to the launcher's handler so the dialog and views are touched
						// back on the UI thread.
						public void run(){
							dialog.dismiss();
							// Runs only after appInfos is set, so the entry's paths can be matched
							// to table indices.
							loadSelectedItems();
						}
					});
				}
			});
		}
		// The superclass attach runs after the folder state is set up.
		super.onAttachedToWindow();
	}
	
	//所有的应用程序数据适配器
	private class AllAppAdapter extends SafeAdapter{
		/**
		 * Holds the table passed in, so a later reload of appInfos needs a new adapter.
		 */
		private NoSortHashtable apps;
		private AllAppAdapter(Context context, NoSortHashtable infos){
			apps = infos;
		}
		public int getCount(){
			return apps.size();
		}
		/**
		 * Returns the app info at that table index.
		 */
		public Object getItem(int position){
			return apps.getByIndex(position);
		}
		public long getItemId(int position){
			return position;
		}
		/**
		 * Reuses row views by holder; a row is icon, checkbox, then name.
		 */
		public View getView(final int position, View convertView, ViewGroup parent){
			AppHolder holder = null;
			if(convertView == null){
				LinearLayout ll = new LinearLayout(context);
				convertView = ll;
				ll.setOrientation(LinearLayout.HORIZONTAL);
				//添加元素
				holder = new AppHolder();
				//程序的选中状态
				holder.checkBox = new CustomCheckBox(context);
				//设置不获取焦点
				holder.checkBox.setFocusable(false);
				holder.checkBox.setFocusableInTouchMode(false);
				holder.checkBox.setTextColor(Color.WHITE);
				holder.checkBox.setSingleLine();
				// The checkbox is not focusable, so taps on the grid row still reach the grid and
				// the box.
				holder.checkBox.setLayoutParams(new AbsListView.LayoutParams(Setting.labelHeight, Setting.listItemHeight));
				//程序名称
				holder.nameText = new CustomTextView(context);
				holder.nameText.setTextColor(Color.BLACK);
				holder.nameText.setTextSize(Setting.scaleMedium(14));
				holder.nameText.setLayoutParams(new AbsListView.LayoutParams(windowBounds.width - Setting.borderSize - Setting.iconSize, Setting.listItemHeight));
				//程序图标
				holder.icon = new MyImageView(context);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.iconSize, Setting.iconSize));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ll.addView(holder.icon);
				ll.addView(holder.checkBox);
				ll.addView(holder.nameText);
				convertView.setTag(holder);
			}else{
				holder = (AppHolder)convertView.getTag();
			}
			//分别设置各个组件的属性
			holder.checkBox.setTag("" + position);
			//点击事件处理
            holder.checkBox.setOnClickListener(new View.OnClickListener(){
            	// The listener is set again on every bind because a recycled row now shows another
            	// position.
            	public void onClick(View v){
            		CheckBox box = (CheckBox)v;
            		// The tag is read at click time, so the index of the row currently shown is
            		// used.
            		String position = box.getTag().toString();
            		//选中时
            		if(box.isChecked()){
            			//判断图标数
            			if(selectedItems.size() >= 10){
            				// At most 10 apps: an 11th tick is undone at once and a notice is
            				// shown.
            				box.setChecked(false);
	        				Setting.showToast(context, context.getString(R.string.StartMenTenAppNotice));
	        				return;
	        			}
            			selectedItems.add(position);
            		}else{//取消选中时
            			// Position in selectedItems is taken before removal so the icon index can
            			// be adjusted.
            			int removed = selectedItems.indexOf(position);
            			// Being a String, this argument selects List.remove(Object), which removes
            			// by value, not by index.
            			selectedItems.remove(position);
            			adjustSelectedPosition(removed);
            		}
            		// A new adapter rebuilds the selected grid from the current list.
            		selectedGrid.setAdapter(new SelectedAppAdapter(context, selectedItems));
            	}
            });
			PInfo info = (PInfo)apps.getByIndex(position);
			// setChecked does not fire the click listener, so binding never changes selectedItems.
			holder.checkBox.setChecked(selectedItems.contains("" + position));
			// Names are cut to 10 characters, with ".." added.
			holder.nameText.setText(Setting.truncateText(info.appname, 10, ".."));
			holder.icon.setImageBitmap(SystemInfo.getAppIcon(context, info));
			return convertView;
		}
		private class AppHolder{
			CustomCheckBox checkBox;
			MyImageView icon;
			TextView nameText;
		}
	}

	//所选应用程序数据适配器
	private class SelectedAppAdapter extends SafeAdapter{
		/**
		 * Keeps the caller's list, not a copy, so it follows later edits to selectedItems.
		 */
		private List<String> items;
		private SelectedAppAdapter(Context context, List<String> apps){
			items = apps;
		}
		public int getCount(){
			return items.size();
		}
		/**
		 * Returns the position itself, not an app record.
		 */
		public Object getItem(int position){
			return position;
		}
		public long getItemId(int position){
			return position;
		}
		/**
		 * Each row shows the icon, a checkbox marking the folder's icon app, and a numbered name.
		 */
		public View getView(final int position, View convertView, ViewGroup parent){
			SelectedHolder holder = null;
			if(convertView == null){
				LinearLayout ll = new LinearLayout(context);
				convertView = ll;
				ll.setOrientation(LinearLayout.HORIZONTAL);
				//添加元素
				holder = new SelectedHolder();
				//程序的选中状态
				holder.checkBox = new CustomCheckBox(context);
				//设置不获取焦点
				holder.checkBox.setFocusable(false);
				holder.checkBox.setFocusableInTouchMode(false);
				holder.checkBox.setTextColor(Color.WHITE);
				holder.checkBox.setSingleLine();
				// Each newly made box is then added to checkBoxes, which lets a click clear the
				// other icon boxes.
				holder.checkBox.setLayoutParams(new AbsListView.LayoutParams(Setting.labelHeight, Setting.listItemHeight));
				//添加复选框到集合中
				checkBoxes.add(holder.checkBox);
				//程序名称
				holder.nameText = new CustomTextView(context);
				holder.nameText.setTextColor(Color.BLACK);
				holder.nameText.setTextSize(Setting.scaleMedium(14));
				holder.nameText.setLayoutParams(new AbsListView.LayoutParams(windowBounds.width - Setting.borderSize - Setting.iconSize, Setting.listItemHeight));
				//程序图标
				holder.icon = new MyImageView(context);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.iconSize, Setting.iconSize));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ll.addView(holder.icon);
				ll.addView(holder.checkBox);
				ll.addView(holder.nameText);
				convertView.setTag(holder);
			}else{
				holder = (SelectedHolder)convertView.getTag();
			}
			//分别设置各个组件的属性
			holder.checkBox.setTag("" + position);
			// Makes the icon boxes act as one choice: a click clears every box, then restores the
			// clicked box's own state.
			holder.checkBox.setOnClickListener(new View.OnClickListener(){
            	public void onClick(View v){
            		try {
                		//判断是否在关闭窗口之后
    					if(Launcher.getInstance(context) != null)
    						Launcher.getInstance(context).closePopups();
    				} catch (Exception e) {
    					
    				}
            		CheckBox c = (CheckBox)v;
            		String position = c.getTag().toString();
            		// State is read before the loop below clears every box, including this one.
            		boolean checked = c.isChecked();
            		for(CheckBox box : checkBoxes){
            			box.setChecked(false);
            		}
            		c.setChecked(checked);
            		//判断选中会处理
            		if(c.isChecked()){
            			// Unticking the current icon box leaves selectedPosition unchanged.
            			selectedPosition = Setting.parseLeadingInt(position);
            		}
            	}
            });
			//点击名称弹出移除菜单
			holder.nameText.setTag("" + position);
			// Tapping a name opens a one-item menu for removing that app from the folder.
			holder.nameText.setOnClickListener(new View.OnClickListener(){
            	public void onClick(View v){
            		// The index into selectedItems is taken from the tag when the name is clicked.
            		final int index = Setting.parseLeadingInt(((TextView)v).getTag().toString());
            		//添加菜单项
        			final String[] items = new String[]{context.getString(R.string.MenuRemoveAppToStartmenu) + ":" + "RemoveAppToStartmenu" + (1)};
        			MenuPanel menuPanel = new MenuPanel(context, items);
        			//设置标签
        			menuPanel.setTag("MenuPanel" + "_" + 1);
        			menuPanel.setListener(new EventPool().new NoOpListener(){
        				public void onOperate(OperateEvent operateEvent){
        					//判断标识
        					if(operateEvent.getPara().toString().equals("RemoveAppToStartmenu" + (1))){
        						//判断集合中是否包含了对应项
        						if(selectedItems.contains("" + selectedItems.get(index))){
        							// Removes by value the entry at index, then shifts the icon
        							// index to match.
        							selectedItems.remove("" + selectedItems.get(index));//移除指定项
        							adjustSelectedPosition(index);
        						}
        						//重新设置适配器
        						appGrid.setAdapter(new AllAppAdapter(context, appInfos));
								//重新设置适配器
								selectedGrid.setAdapter(new SelectedAppAdapter(context, selectedItems));
        					}
        				}
        			});
        			// The menu is shown on the launcher's desktop layout; any failure there is
        			// ignored.
        			try {
        				if(Launcher.getInstance(context) != null)
        					Launcher.getInstance(context).desktopLayout.addView(menuPanel);
    				} catch (Exception e) {
    					
    				}
            	}
            });
			// Same touch handling as the grids: close popups and record the point for the menu.
			holder.nameText.setOnTouchListener(new OnTouchListener(){
	            public boolean onTouch(View v, MotionEvent me){
	            	if(me.getAction() == MotionEvent.ACTION_DOWN){
	            		try {
	                		//判断是否在关闭窗口之后
	    					if(Launcher.getInstance(context) != null)
	    						Launcher.getInstance(context).closePopups();
	    				} catch (Exception e) {
	    					
	    				}
	    				Setting.popupX = (int)me.getRawX();
	    				Setting.popupY = (int)me.getRawY();
	            	}
	            	return false;
	            }
	        });
			// Looks up the app by the table index stored at this position.
			PInfo info = (PInfo)appInfos.getByIndex(Setting.parseLeadingInt(selectedItems.get(position)));
			// Only the row at selectedPosition shows its icon box ticked.
			holder.checkBox.setChecked((selectedPosition == position) ? true : false);
			holder.icon.setImageBitmap(SystemInfo.getAppIcon(context, info));
			// Rows are numbered from 1 and names cut to 20 characters.
			holder.nameText.setText((position + 1) + "、" + Setting.truncateText(info.appname, 20, ".."));
			return convertView;
		}
		private class SelectedHolder{
			MyImageView icon;
			TextView nameText;
			CustomCheckBox checkBox;
		}
	}
	
	//删除文件夹
	private void showDeleteDialog(){
		CommonDialog dialog = new CommonDialog(context);
		dialog.setTitleText(context.getString(R.string.Alarm));
		dialog.setMessageText(context.getString(R.string.ConfirmDeleteDir));
		dialog.setIconId(R.drawable.icon_question);
		dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener(){
			// With no folder name nothing is stored, so only reportTag runs.
			public void onClick(DialogInterface dialog, int which){
				//判断是否为空
				if(dirName.trim().equals("")){
					reportTag();
					return;
				}
				// Rebuilds the list with a leading comma, leaving out empty segments and this
				// folder's entry.
				String newMenuList = ",";
				//遍历现有的自定义菜单列表，移除当前文件夹项
				for(String str : com.bramenex.Setting.customMenuList.split(",")){
					if(str.trim().equals(""))
						continue;
					// The name plus '~' prefix matches this folder's entry only.
					if(str.startsWith(dirName + "~"))
						continue;
					//添加到新的字符串中
					newMenuList += (str + ",");
				}
				//复制给系统变量
				com.bramenex.Setting.customMenuList = newMenuList;
				//保存配置数据
				Setting.saveSetting(context, "CustomMenuList", com.bramenex.Setting.customMenuList);
				//提交数据
		        reportTag();
			}
		});
		dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				// No just closes the dialog; the window stays open.
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Repeats the constructor's layout against the new size: row height, grid and label positions,
	 * name field and bottom button row.
	 */
	@Override
	//重载此方法用于处理动态改变窗体大小所引起的UI变化
	public void onLayoutParamsChanged(android.widget.AbsoluteLayout.LayoutParams lp){
		this.setLayoutParams(lp);
		windowBounds = Setting.getBounds(lp);
		//每个APP单元高度
		itemHeight = (lp.height - Setting.borderSize - Setting.buttonBarHeight - 2*Setting.labelHeight - Setting.spacing - Setting.scaleSmall(60))/3;
		tipsText.setLayoutParams(Setting.makeLayoutParams(0, 0, lp.width, Setting.labelHeight));
		Setting.LayoutBounds b6y = Setting.getBounds(tipsText.getLayoutParams());
		// Column count comes from the screen width, not the window width.
		appGrid.setNumColumns(Setting.screenWidth/Setting.gridColumnWidth);
		appGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(windowBounds.width, 2*itemHeight, 0, b6y.bottom));
		Setting.LayoutBounds b6G = Setting.getBounds(appGrid.getLayoutParams());
		//添加自定义提示
		selectedTipsText.setLayoutParams(Setting.makeLayoutParams(0, b6G.bottom, b6y.width, b6y.height));
		Setting.LayoutBounds b62Y = Setting.getBounds(selectedTipsText);
		selectedGrid.setNumColumns(Setting.screenWidth/Setting.gridColumnWidth);
		selectedGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(windowBounds.width, itemHeight, 0, b62Y.bottom + Setting.spacing));
		Setting.LayoutBounds b6C = Setting.getBounds(selectedGrid);
		nameInput.updateLayout(Setting.makeLayoutParams(0, b6C.bottom, lp.width, Setting.scaleSmall(60)));
		Setting.LayoutBounds b7y = Setting.getBounds(confirmButton);
		// Delete keeps whatever width getBounds reports now, so in new-folder mode its zero width
		// carries into the centring below.
		Setting.LayoutBounds b7C = Setting.getBounds(deleteButton);
		Setting.LayoutBounds b7G = Setting.getBounds(cancelButton);
		// Centres the three buttons along the bottom edge, as in the constructor.
		confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(b7y.width, b7y.height, (lp.width - b7y.width - b7C.width - b7G.width - Setting.buttonSpacingTotal)/2, lp.height - b7y.height));
		Setting.LayoutBounds b7Y = Setting.getBounds(confirmButton.getLayoutParams());
		deleteButton.setLayoutParams(new AbsoluteLayout.LayoutParams(b7C.width, b7Y.height, b7Y.right + Setting.spacing, b7Y.top));
		Setting.LayoutBounds b7q = Setting.getBounds(deleteButton.getLayoutParams());
		cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(b7G.width, b7q.height, b7q.right + Setting.spacing, b7q.top));
	}
}
