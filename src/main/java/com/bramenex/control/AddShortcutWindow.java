/*
 * Lets the user build an ordered shortcut list by ticking apps in an upper grid of installed apps,
 * then reorder or remove entries in a lower grid before publishing the result. The working state
 * is shortcutList, a comma-separated string of "package:class^label" entries. Every edit rewrites
 * it and then calls refreshSelected, which matches entries against the app table, drops unmatched
 * or repeated ones, and rebuilds the selectedIndexes and checkedIds that the two adapters render
 * from. The app table is read on a background executor, and the grids are filled on the launcher's
 * handler. Confirm publishes shortcutList to listener3, cancel publishes "CloseEvent", and both
 * then call onRemoved.
 */
package com.bramenex.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.CustomCheckBox;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.IconCache;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class AddShortcutWindow extends SuperWindow {
	private GridView appGrid, selectedGrid;
	private NoSortHashtable allApps, installedApps;
	private TextView addTitle, selectedTitle, sureButton, preButton,
			backButton, cancelButton,deleteButton;
	private EventPool.NoOpListener listener3;
	private Setting.LayoutBounds sizes;
	private Bitmap background;
	private Context context14;
	private AbsoluteLayout.LayoutParams layoutParams;
	/**
	 * App-table indices, as strings, of the entries in shortcutList, in list order. The lower
	 * grid's adapter is given this same list instance, so refreshSelected clearing and refilling
	 * it changes what that grid shows.
	 */
	private List<String> selectedIndexes=new ArrayList<String>();
	private View buttonBar;
	/**
	 * Comma-separated "component^label" entries, where component is "package:class". After
	 * refreshSelected it holds one entry per installed app with a trailing comma, e.g.
	 * "p:c^Mail,q:d^Maps,".
	 */
	private String shortcutList="";
	/**
	 * Index in shortcutList, and so in selectedIndexes, of the entry that the move and delete
	 * buttons act on; it is set from the tag of the lower grid's checkbox.
	 */
	private int selectedPos=-1;
	/**
	 * Set of upper-grid positions whose boxes are ticked, stored as ",i,j," so that a lookup for
	 * ",1," cannot match inside ",11,".
	 */
	private String checkedIds=",";
	/**
	 * Lower-grid position whose box is ticked, or -1 when none is; the move and delete buttons
	 * show a toast and do nothing while it is -1.
	 */
	private int checkedPos=-1;
	public AddShortcutWindow(Context context, AbsoluteLayout.LayoutParams params,
			String shortcutList) {
		super(context);
		context14 = context;
		// installedApps is read here on the calling thread because the lower grid's adapter looks
		// up labels and icons in it; allApps for the upper grid is loaded later in loadApps.
		installedApps = SystemInfo.getAppTable(context14);
		setLayoutParams(params);
		layoutParams = params;
		// sizes and layoutParams must be set before initViews, which sizes every child from them.
		sizes = Setting.getBounds(params);
		int unusedSize = Setting.defaultSize;
		initViews();
		setClickable(true);
		// shortcutList must be set before loadApps, whose posted task passes it to
		// refreshSelected.
		this.shortcutList = shortcutList;
		loadApps();
		loadBackground();
	}

	/**
	 * Swaps the chosen entry with the one before it. For example, "A,B,C" with selectedPos 2
	 * becomes "A,C,B" with selectedPos 1. checkedPos moves with it, so after refreshSelected
	 * rebuilds the lower grid the tick stays on the moved entry.
	 */
	private void moveLeft() {
		if(checkedPos==-1){
			Setting.showToast(context14,context14.getString(R.string.ex_settingshortcut_select));
			return;
		}
		if(selectedPos==0){
			Setting.showToast(context14,context14.getString(R.string.CannotMoveLeft));
			return;
		}
		String sl=shortcutList;
		String[]ss=sl.split(",");
		String newSl="";
		// split drops the trailing empty string left by the list's final comma, so ss holds only
		// entries and its indices line up with selectedIndexes.
		for(int i=0;i<ss.length;i++){
			if(i==selectedPos)
				newSl+=ss[i-1]+",";
			else if(i==selectedPos-1)
				newSl+=ss[i+1]+",";
			else{
				newSl+=ss[i]+",";
			}
		}
		newSl=Setting.trim(newSl, ",");
		selectedPos--;
		checkedPos--;
		if(checkedPos<0)checkedPos=0;
		this.shortcutList=newSl;
		refreshSelected(newSl);
	}

	/**
	 * Mirror of moveLeft that swaps with the following entry: "A,B,C" with selectedPos 0 becomes
	 * "B,A,C" with selectedPos 1. The end-of-list check needs ss, so the list is split before it.
	 */
	private void moveRight() {
		if(checkedPos==-1){
			Setting.showToast(context14,context14.getString(R.string.ex_settingshortcut_select));
			return;
		}
		String sl=shortcutList;
		String[]ss=sl.split(",");
		if(selectedPos==ss.length-1){
			Setting.showToast(context14,context14.getString(R.string.CannotMoveRight));
			return;
		}
		String newSl="";
		for(int i=0;i<ss.length;i++){
			if(i==selectedPos)
				newSl+=ss[i+1]+",";
			else if(i==selectedPos+1)
				newSl+=ss[i-1]+",";
			else{
				newSl+=ss[i]+",";
			}
		}
		newSl=Setting.trim(newSl, ",");
		selectedPos++;
		checkedPos++;
		if(checkedPos>selectedIndexes.size())checkedPos=selectedIndexes.size()-1;
		this.shortcutList=newSl;
		refreshSelected(newSl);
	}

	/**
	 * The listener receives the shortcut list when the user confirms, or the string "CloseEvent"
	 * when the user cancels.
	 */
	public void setListener3(EventPool.NoOpListener listener3Param) {
		listener3 = listener3Param;
	}

	@Override
	public void onRemoved() {
		if (background != null)
			setBackgroundDrawable(null);
		appGrid = selectedGrid = null;
		allApps = null;
		selectedIndexes = null;
		addTitle = selectedTitle = sureButton = preButton = backButton = cancelButton = null;
		listener3 = null;
		sizes = null;
		deleteButton=null;
		buttonBar=null;
	}

	/**
	 * Stacks the children top to bottom with absolute positions: a title band, the upper grid at
	 * half the height, a second title, the lower grid, and the button bar pinned to the bottom.
	 * onLayoutParamsChanged repeats the same arithmetic and has to stay in step with it.
	 */
	private void initViews() {
		// 给出一个提示标题
		addTitle = Setting.addFontedTextView(context14, this,
				context14.getString(R.string.AddShortcutApps), 0, Setting.size10,
				sizes.width, Setting.size40);
		addTitle.setTextColor(0XFF666666);
		addTitle.setTextSize(Setting.scaleMedium(12));
		addTitle.setPadding(Setting.size5, 0, 0, 0);
		addTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		Drawable dw13 = context14.getResources().getDrawable(
				R.drawable.bg_line_normal);
		addTitle.setCompoundDrawablePadding(Setting.size10);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set first,
		// making the line as wide as the window and size2 tall under the title.
		dw13.setBounds(0, 0, layoutParams.width, Setting.size2);
		addTitle.setCompoundDrawables(null, null, null, dw13);

		Setting.LayoutBounds titleBounds = Setting.getBounds(addTitle);

		// 初始化用来显示所有可选应用程序的GridView
		appGrid = new GridView(context14);
		appGrid.setBackgroundColor(0XFFF4F5F6);
		appGrid.setNumColumns(2);
		appGrid.setSelector(R.color.translucent);
		appGrid.setTag("lvApp");
		// On touch down, both grids let the launcher handle a desktop click, ignoring any
		// exception, and store the raw touch point in Setting.popupX and Setting.popupY. Returning
		// false leaves scrolling and item taps to the grid.
		appGrid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					try {
						if (Launcher.getInstance(context14) != null) {
							Launcher.getInstance(context14)
									.handleDesktopClick();
						}
					} catch (Exception ex) {
					}
					Setting.popupX = (int) arg1.getRawX();
					Setting.popupY = (int) arg1.getRawY();
					break;
				default:
					break;
				}
				return false;
			}
		});
		addView(appGrid, new AbsoluteLayout.LayoutParams(sizes.width,
				sizes.height / 2, 0, titleBounds.bottom));

		Setting.LayoutBounds appGridBounds = Setting.getBounds(appGrid);

		selectedTitle = Setting.addFontedTextView(context14, this,
				context14.getString(R.string.SelectedShortcuts), 0, appGridBounds.bottom,
				titleBounds.width, Setting.size50);
		selectedTitle.setTextColor(0XFF666666);
		selectedTitle.setPadding(Setting.size5, 0, 0, 0);
		selectedTitle.setTextSize(Setting.scaleMedium(12));
		selectedTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		Setting.LayoutBounds selectedTitleBounds = Setting.getBounds(selectedTitle);
		selectedTitle.setBackgroundColor(0XFFFFFFFF);

		// 已选中列表框GridView
		selectedGrid = new GridView(context14);
		selectedGrid.setNumColumns(2);
		selectedGrid.setBackgroundColor(0XFFF4F5F6);
		selectedGrid.setSelector(R.color.translucent);
		selectedGrid.setTag("lvSelected");
		// Same touch handling as the upper grid.
		selectedGrid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					try {
						if (Launcher.getInstance(context14) != null) {
							Launcher.getInstance(context14)
									.handleDesktopClick();
						}
					} catch (Exception ex) {
					}
					Setting.popupX = (int) arg1.getRawX();
					Setting.popupY = (int) arg1.getRawY();
					break;
				default:
					break;
				}
				return false;
			}
		});

		// The lower grid's height is what remains after the button bar (size50), the upper grid
		// and size100. Reading each sizeN as N with a window height of 800 gives 800 - 50 - 400 -
		// 100 = 250.
		addView(selectedGrid, new AbsoluteLayout.LayoutParams(sizes.width,
				sizes.height - Setting.size50 - appGridBounds.height - Setting.size100, 0, selectedTitleBounds.bottom));

		buttonBar=View.inflate(context14, R.layout.layout_addapp_btns, null);
		
		// The button bar fills the last size50 of the window height.
		addView(buttonBar,new AbsoluteLayout.LayoutParams(sizes.width, Setting.size50, 0, sizes.height-Setting.size50));
		sureButton=(TextView)buttonBar.findViewById(R.id.button_sure);
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmSelection();
			}
		});
		// The pre and back buttons move the chosen entry one place toward the front and toward the
		// end of the list.
		preButton=(TextView)buttonBar.findViewById(R.id.button_pre);
		preButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moveLeft();
			}
		});
		backButton=(TextView)buttonBar.findViewById(R.id.button_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moveRight();
			}
		});
		deleteButton=(TextView)buttonBar.findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeSelected();
			}
		});
		cancelButton = (TextView)buttonBar.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each press builds a fresh dispatcher holding listener3, so the listener gets the
				// string "CloseEvent" rather than a list.
				EventPool.EventDispatcher listener = new EventPool().new EventDispatcher();
				listener.addListener(listener3);
				listener.publish("CloseEvent");
				onRemoved();
			}
		});
		sureButton.setTextSize(Setting.scaleMedium(12));
		preButton.setTextSize(Setting.scaleMedium(12));
		backButton.setTextSize(Setting.scaleMedium(12));
		deleteButton.setTextSize(Setting.scaleMedium(12));
		cancelButton.setTextSize(Setting.scaleMedium(12));
		
		buttonBar.setPadding(0, Setting.size5, 0, Setting.size5);
		sureButton.setPadding(0, Setting.size5, 0, Setting.size5);
		preButton.setPadding(0, Setting.size5, 0, Setting.size5);
		backButton.setPadding(0, Setting.size5, 0, Setting.size5);
		deleteButton.setPadding(0, Setting.size5, 0, Setting.size5);
		cancelButton.setPadding(0, Setting.size5, 0, Setting.size5);
	}

	/**
	 * The bitmap is kept in background so that onRemoved can tell whether a background drawable
	 * was set.
	 */
	private void loadBackground() {
		background = Setting.loadBitmapFromKey(context14, "AppListBg", "wndbg",
				sizes.width, sizes.height);
		this.setBackgroundDrawable(new BitmapDrawable(background));
	}

	/**
	 * Removes the chosen entry's text from shortcutList, leaving an empty slot between commas that
	 * refreshSelected drops. The pick is then cleared. For example, "A,B,C," with selectedPos 1
	 * becomes "A,,C," and then "A,C,".
	 */
	private void removeSelected(){
		if(checkedPos==-1){
			Setting.showToast(context14,context14.getString(R.string.ex_settingshortcut_select));
			return;
		}
		String sl=shortcutList;
		String[]ss=sl.split(",");
		String selectedItem=ss[selectedPos];
		shortcutList=shortcutList.replace(selectedItem, "");
		selectedPos=0;
		checkedPos=-1;
		refreshSelected(shortcutList);
	}
	/**
	 * Publishes shortcutList in its rebuilt form, with a trailing comma once refreshSelected has
	 * run, and then releases the window.
	 */
	private void confirmSelection() {
		EventPool.EventDispatcher listener = new EventPool().new EventDispatcher();
		listener.addListener(listener3);
		listener.publish(shortcutList);
		onRemoved();
	}
	/**
	 * Called by the upper grid when a box changes. Adding appends ","+tag, which can leave a
	 * leading or doubled comma for refreshSelected to clean up. Removing keeps only entries that
	 * do not start with the tag's component plus caret. Both paths reset selectedPos and rebuild
	 * the lower grid.
	 */
	private void updateSelection(String tag,boolean isAdd){
		if(isAdd){
			shortcutList+=","+tag;
		}else{
			// Entries are matched by component, since the stored label may differ from appName.
			String comp=tag.substring(0,tag.indexOf("^")+1);
			String newSl="";
			for(String s:shortcutList.split(",")){
				if(!s.startsWith(comp))newSl+=s+",";
			}
			shortcutList=newSl;
		}
		selectedPos=0;
		refreshSelected(shortcutList);
	}
	/**
	 * 比较所有的应用程序和已经选中的应用程序的路径
	 */
	private void refreshSelected(String shortcutList) {
		// Wrapping the list in commas and collapsing ",," lets one loop handle a raw list, a list
		// with a leading comma from updateSelection, and a list with gaps from removeSelected; any
		// empty tokens that remain are skipped below.
		String comparedString=","+shortcutList+",";
		comparedString=comparedString.replace(",,", ",");
		// The app table is read afresh on each call, and the positions in it are the numbers
		// stored in selectedIndexes and checkedIds.
		NoSortHashtable all=SystemInfo.getAppTable(context14);
		String[]ss=comparedString.split(",");
		//遍历根据包名匹配应用列表id并加入到选中列表id中
		selectedIndexes.clear();
		checkedIds=",";
		String newShortList="";
		for (int i = 0; i < ss.length; i++) {
			String tt = ss[i];
			if (tt.equals(""))
				continue;

			String[] origionalInfo = Setting.splitCaretPair(tt);
			//跳过错误的格式
			if(origionalInfo==null)continue;
			if(origionalInfo.length!=2)continue;
			
			String compName = origionalInfo[0];
			// Underscores are removed from the label before it is written back, so "My_App"
			// becomes "MyApp".
			String text = origionalInfo[1].replace("_", "");
			// Linear scan for the app whose "package:class" equals the component, where only the
			// first match counts. An entry with no match is left out of newShortList, so an app
			// that is not installed drops out of shortcutList.
			for (int s = 0; s < all.size(); s++) {
				SystemInfo.PInfo pp13 = (SystemInfo.PInfo) all.getByIndex(s);
				String mm = pp13.pname + ":" + pp13.cname;
				if (compName.equals(mm)) {
					// 找到了则记录该索引已选中
					if(!selectedIndexes.contains(""+s)){
						//在新列表中不存在，则将应用名加入到新列表中
						newShortList+=compName+"^"+text+",";
						selectedIndexes.add("" + s);
					}
					//不管是否存在，该索引对应应用都被选中了
					checkedIds+=s+",";
					break;
				}
			}
		}
		// For example, "p:c^My_App,,x:y^Gone,p:c^Again", with p:c at table index 3 and x:y not
		// installed, yields "p:c^MyApp,", selectedIndexes ["3"] and checkedIds ",3,3,".
		this.shortcutList=newShortList;
		// 更新已选中列表框
		selectedGrid.setAdapter(new SelectedAppAdapter(context14,
				selectedIndexes));
	}

	/**
	 * The dialog is shown on the caller's thread and the table is read on a TaskExecutors thread.
	 * The dismissal and adapter setup are posted to the launcher's handler so that the views
	 * change on that handler's thread. Until that post runs, neither grid has an adapter.
	 */
	private void loadApps() {
		final ProgressDialog progressDialog = ProgressDialog.show(context14,
				context14.getString(R.string.Tips),
				context14.getString(R.string.CollectInstallApps), true);
		TaskExecutors.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				allApps = SystemInfo.getAppTable(context14);
				Launcher.getInstance(context14).getHandler()
						.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								appGrid.setAdapter(new AppListAdapter(
										context14, allApps));
								// selectedPos starts at 0 for the first refresh, while checkedPos
								// stays -1, so no entry is picked yet.
								selectedPos=0;
								refreshSelected(shortcutList);
							}
						});
			}
		});
	}

	/**
	 * Recomputes the same stacked layout as initViews from the new bounds. Each child's position
	 * comes from the bounds of the one above it, so these calls must stay in this order.
	 */
	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams arg0) {
		setLayoutParams(arg0);
		sizes = Setting.getBounds(arg0);
		addTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(sizes.width,
				Setting.size40, 0, Setting.size10));
		Setting.LayoutBounds titleBounds = Setting.getBounds(addTitle);

		appGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(sizes.width,
				sizes.height / 2, 0, titleBounds.bottom));
		Setting.LayoutBounds appGridBounds = Setting.getBounds(appGrid);

		selectedTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(titleBounds.width,
				Setting.size50, 0, appGridBounds.bottom));
		Setting.LayoutBounds selectedTitleBounds = Setting.getBounds(selectedTitle);

		selectedGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(sizes.width,
				sizes.height - Setting.size50 - appGridBounds.height - Setting.size100, 0, selectedTitleBounds.bottom));

		buttonBar.setLayoutParams(new AbsoluteLayout.LayoutParams(sizes.width, Setting.size50, 0, sizes.height-Setting.size50));
	}

	/**
	 * Backs the upper grid with the full app table. A row's position is its index in that table,
	 * which is the number stored in checkedIds.
	 */
	private class AppListAdapter extends SafeAdapter {
		private NoSortHashtable apps;

		private AppListAdapter(Context context, NoSortHashtable all) {
			this.apps = all;
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.getByIndex(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class AppViewHolder {
			CheckBox checkBox;
			TextView label;
			ImageView icon;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final AppViewHolder holder;
			// Rows are built once and reused through the view tag. The listeners are reattached on
			// each bind below because they capture this row's position and app.
			if (convertView == null) {
				LinearLayout container = new LinearLayout(context14);
				container.setOrientation(LinearLayout.HORIZONTAL);
				container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				container.setPadding(Setting.size20, 0, 0, 0);

				holder = new AppViewHolder();
				holder.checkBox = new CustomCheckBox(context14);
				holder.checkBox.setFocusable(false);
				holder.checkBox.setFocusableInTouchMode(false);
				holder.checkBox.setTextColor(0XFF000000);
				holder.checkBox.setSingleLine();
				holder.checkBox.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				holder.icon = new ImageView(context14);
				LinearLayout.LayoutParams params34 = new LinearLayout.LayoutParams(
						Setting.size35, Setting.size35);
				params34.leftMargin = Setting.size7;
				holder.icon.setLayoutParams(params34);

				holder.label = new CustomTextView(context14);
				holder.label.setTextColor(0XFF000000);
				holder.label.setGravity(Gravity.CENTER_VERTICAL);
				holder.label.setSingleLine();
				holder.label.setEllipsize(TextUtils.TruncateAt.END);
				holder.label.setTextSize(Setting.scaleMedium(13));
				LinearLayout.LayoutParams params29 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, Setting.size50);
				params29.leftMargin = Setting.size7;
				holder.label.setLayoutParams(params29);

				container.addView(holder.checkBox);
				container.addView(holder.icon);
				container.addView(holder.label);
				container.setBackgroundResource(R.drawable.touch_bg);
				container.setTag(holder);
				convertView = container;
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}
			final AppViewHolder viewHolder = holder;

			SystemInfo.PInfo pp13 = (SystemInfo.PInfo) apps.getByIndex(position);
			final String componentName = pp13.pname + ":" + pp13.cname;
			final String appName = pp13.appname;

			holder.checkBox.setTag("" + position);
			holder.checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The checkbox has already toggled itself when onClick runs, so isChecked
					// gives the new state. updateSelection then runs refreshSelected, which
					// rebuilds checkedIds from the list.
					boolean checked=viewHolder.checkBox.isChecked();
					if(checked){
						checkedIds=checkedIds+position+",";
					}else{
						checkedIds=checkedIds.replace(","+position+",", ",");
					}
					checkedPos=-1;
					updateSelection(componentName+"^"+appName, checked);
				}
			});
			holder.label.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A label tap toggles the box by hand and then follows the same path as a
					// checkbox tap.
					viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
					
					boolean checked=viewHolder.checkBox.isChecked();
					if(checked){
						checkedIds=checkedIds+position+",";
					}else{
						checkedIds=checkedIds.replace(","+position+",", ",");
					}
					
					checkedPos=-1;
					updateSelection(componentName+"^"+appName, checked);
				}
			});
			
			// The tick is taken from checkedIds on every bind, so a reused row does not keep
			// another app's state.
			boolean isSelected=checkedIds.contains(","+position+",");
			holder.checkBox.setChecked(isSelected);
			holder.label.setText(appName);
			holder.icon.setImageBitmap(IconCache.getInstance(context14)
					.getIcon(pp13.pname, pp13.cname));
			return convertView;
		}

	}

	/**
	 * Backs the lower grid with selectedIndexes. Each item is an app-table index whose label and
	 * icon are read from installedApps, and a tick picks that entry for the move and delete
	 * buttons.
	 */
	private class SelectedAppAdapter extends SafeAdapter {
		private List<String> indexes;

		private SelectedAppAdapter(Context context, List<String> indexes) {
			this.indexes = indexes;
		}

		@Override
		public int getCount() {
			return indexes.size();
		}

		@Override
		public Object getItem(int position) {
			return Setting.parseLeadingInt(selectedIndexes.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class SelectedViewHolder {
			CheckBox checkBox;
			TextView label;
			ImageView icon;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final SelectedViewHolder holder;
			if (convertView == null) {
				LinearLayout container = new LinearLayout(context14);
				container.setOrientation(LinearLayout.HORIZONTAL);
				container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				container.setPadding(Setting.size20, 0, 0, 0);

				holder = new SelectedViewHolder();
				holder.checkBox = new CustomCheckBox(context14);
				holder.checkBox.setFocusable(false);
				holder.checkBox.setFocusableInTouchMode(false);
				holder.checkBox.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				holder.icon = new ImageView(context14);
				LinearLayout.LayoutParams params34 = new LinearLayout.LayoutParams(
						Setting.size35, Setting.size35);
				params34.leftMargin = Setting.size7;
				holder.icon.setLayoutParams(params34);

				holder.label = new CustomTextView(context14);
				holder.label.setTextColor(0XFF000000);
				holder.label.setGravity(Gravity.CENTER_VERTICAL);
				holder.label.setSingleLine();
				holder.label.setEllipsize(TextUtils.TruncateAt.END);
				holder.label.setTextSize(Setting.scaleMedium(12));
				LinearLayout.LayoutParams params29 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, Setting.size50);
				params29.leftMargin = Setting.size7;
				holder.label.setLayoutParams(params29);

				container.addView(holder.checkBox);
				container.addView(holder.icon);
				container.addView(holder.label);
				container.setBackgroundResource(R.drawable.touch_bg);
				container.setTag(holder);
				convertView = container;
			} else {
				holder = (SelectedViewHolder) convertView.getTag();
			}

			holder.checkBox.setTag("" + position);
			holder.checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					boolean checked=holder.checkBox.isChecked();
					// A tick stores this position in checkedPos and, through the tag, in
					// selectedPos. Unticking sets checkedPos to -1 but leaves selectedPos
					// unchanged.
					checkedPos=checked?position:-1;
					String tag=holder.checkBox.getTag().toString();
					holder.checkBox.setChecked(checked);
					if(holder.checkBox.isChecked()){
						selectedPos = Setting.parseLeadingInt(tag);
					}
				}
			});
			holder.label.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					holder.checkBox.setChecked(!holder.checkBox.isChecked());
					boolean checked=holder.checkBox.isChecked();
					checkedPos=checked?position:-1;
					String tag=holder.checkBox.getTag().toString();
					holder.checkBox.setChecked(checked);
					if(holder.checkBox.isChecked()){
						selectedPos = Setting.parseLeadingInt(tag);
						
					}
				}
			});
			convertView.setVisibility(View.VISIBLE);
			
			// Only the row at checkedPos is drawn ticked, which is how the tick follows an entry
			// after moveLeft or moveRight.
			holder.checkBox.setChecked(position==checkedPos?true:false);
			
			int appIndex = Setting.parseLeadingInt(selectedIndexes.get(position));
			SystemInfo.PInfo sss = (SystemInfo.PInfo) installedApps.getByIndex(appIndex);
			holder.icon.setImageBitmap(IconCache.getInstance(context14).getIcon(
					sss.pname, sss.cname));
			holder.label.setText(sss.appname);
			return convertView;
		}

	}
}
