/*
 * Lays out a set of checkboxes inside an absolute layout from an ordered key-to-label table and
 * reports which ones are checked. populate clears the group, places one box per entry and tags
 * each with "CheckBox" plus its key. getCheckedItems and the click handler recover each key by
 * stripping that prefix, so the tag is the only link between a box and its key. Each click builds
 * a fresh dispatcher and publishes the current selection to the listener given to setListener.
 * relayoutBoxes moves the existing boxes to new bounds without recreating them.
 */
package com.sollanix.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;

import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;

/*
 *  CheckBoxGroup
 *  Extends AbsoluteLayout to wrap a list of checkboxes
 *
 */
public class CheckBoxGroup extends AbsoluteLayout{
	private EventPool.NoOpListener listener;
	/**
	 * Bounds taken from the layout params; populate and relayoutBoxes get the box width from its
	 * width.
	 */
	private Setting.LayoutBounds layoutInfo;
	/**
	 * Number of boxes per row. It divides the group width, so it must be above zero; a value of
	 * one switches populate to taller, multi-line boxes.
	 */
	private int columns = 3;
	private Context context;

	public CheckBoxGroup(Context context, LayoutParams params) {
		super(context);

		this.columns = 3;
		this.context = context;
		setLayoutParams(params);
		layoutInfo = Setting.getBounds(params);
	}

	public CheckBoxGroup(Context context, LayoutParams params, int columns) {
		super(context);

		this.columns = columns;
		this.context = context;
		setLayoutParams(params);
		layoutInfo = Setting.getBounds(params);
	}

	/**
	 * Walks every child, skipping untagged children and tags without the prefix, and maps key to
	 * label for each checked box in child order; a box tagged "CheckBox7" yields key "7".
	 */
	public NoSortHashtable getCheckedItems(){
		NoSortHashtable items = new NoSortHashtable();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag() == null) continue;

			String tag = getChildAt(i).getTag().toString();
			if (tag.startsWith("CheckBox")){
				CheckBox chkBox = (CheckBox) getChildAt(i);
				if (chkBox.isChecked()){
					items.put(tag.substring("CheckBox".length(), tag.length()), chkBox.getText());
				}
			}
		}

		return items;
	}

	/**
	 * Defaults to multiple selection with the chained single-line placement (sortByRow false).
	 */
	public void populate(NoSortHashtable checkBoxes, String checkedIndexes, boolean chksEnable){
		populate(checkBoxes, checkedIndexes, chksEnable, true, false);
	}

	public void populate(NoSortHashtable checkBoxes, String checkedIndexes, boolean chksEnable, boolean multiCheck){
		populate(checkBoxes, checkedIndexes, chksEnable, multiCheck, false);
	}

	public void populate(NoSortHashtable checkBoxes, String checkedIndexes, final boolean chksEnable, final boolean multiCheck, boolean sortByRow){
		// Wrapping in commas makes the indexOf test below match whole keys only: "1,3" becomes
		// ",1,3,", which matches key "1", while "11,3" would not check key "1".
		checkedIndexes = "," + checkedIndexes + ",";
		// Old boxes are removed so that repeated calls replace the group rather than append to it.
		removeAllViews();
		int positionX = 0;
		int positionY = 0;
		int deviceW = layoutInfo.width;
		int boxH = Setting.size50;
		int boxW = deviceW / columns;
		int index = -1;
		int column = 0;
		positionX = 0;

		if (columns == 1){
			boxH = Setting.size75;
		}

		Setting.LayoutBounds lastInfo = null;
		
		if (checkBoxes != null){
			for (int i = 0; i < checkBoxes.size(); i++){
				// Entries with a null key or value are skipped and do not advance index, so they
				// leave no gap in the layout.
				if (checkBoxes.getKeyAt(i) == null || checkBoxes.getByIndex(i) == null) continue;
				final String key = checkBoxes.getKeyAt(i).toString();
				final String value = checkBoxes.getByIndex(i).toString();
				index++;

				// column is the position within the current row and restarts every columns
				// entries; with 3 columns, index 4 gets column 1 and row 1.
				if (index % columns == 0) column = 0;
				int row = 0;
				// Without sortByRow the row stays 0, so every box goes on one line unless there is
				// a single column.
				if (sortByRow) row = index / columns;

				if (columns == 1) {
					row = index;
				}

				positionY = row * boxH;
				// Unsorted mode chains each box to the right edge of the previous one, as reported
				// by Setting.getBounds, so lastInfo must be refreshed after each add. Sorted mode
				// uses a fixed grid: a width of 300 with 3 columns puts index 4 at x 100, one box
				// height down.
				if (!sortByRow){
					positionX = lastInfo == null ? 0 : lastInfo.right;
				}else{
					positionX = boxW * column;
				}
				column++;
				
				if (columns == 1){
					positionX = 0;
				}

				CustomCheckBox checkBox = Setting.addCheckBox(context, this, value, key,
						positionX,
						positionY,
						boxW,
						boxH,
						columns != 1);
				lastInfo = Setting.getBounds(checkBox);

				checkBox.setTag("CheckBox" + key);
				checkBox.setTextColor(Color.BLACK);
				checkBox.setTextSize(Setting.scaleMedium(12));

				if (columns == 1){
					checkBox.setSingleLine(false);
					checkBox.setPadding(Setting.size10, 0, 0, 0);
				}

				checkBox.setEnabled(chksEnable);

				// Every box is set explicitly, so a repopulated group keeps no check state from
				// the previous set.
				if (checkedIndexes.indexOf("," + key + ",") != -1){
					checkBox.setChecked(true);
				}else{
					checkBox.setChecked(false);
				}

				checkBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						NoSortHashtable checkedItems = new NoSortHashtable();
						// Multi mode reports every box that is checked when the handler runs, not
						// just the clicked one.
						if(multiCheck) {
							for (int i = 0; i < getChildCount(); i++) {
								if (getChildAt(i).getTag() == null) continue;

								String tag = getChildAt(i).getTag().toString();
								if (tag.startsWith("CheckBox")){
									CheckBox chkBox = (CheckBox) getChildAt(i);
									if (chkBox.isChecked()){
										checkedItems.put(tag.substring("CheckBox".length(), tag.length()), chkBox.getText());
									}
								}
							}
						} else {
							// Single mode unchecks all other prefixed boxes and forces the clicked
							// one on, so clicking the selected box leaves it selected; only the
							// clicked key is published.
							CheckBox checkBox = (CheckBox) v;
							for (int i = 0; i < getChildCount(); i++) {
								if (getChildAt(i).getTag() == null) continue;

								String tag = getChildAt(i).getTag().toString();
								if (tag.startsWith("CheckBox")){
									CheckBox chkBox = (CheckBox) getChildAt(i);
									if (checkBox.getTag().toString().equals(tag) == false){
										chkBox.setChecked(false);
									}
								}
							}

							checkBox.setChecked(true);
							checkedItems.put(checkBox.getTag().toString().substring("CheckBox".length(), checkBox.getTag().toString().length()), checkBox.getText());
						}

						// A new dispatcher per click delivers the selection to whatever listener
						// is set at click time.
						EventPool.EventDispatcher dispatcher = (new EventPool()).new EventDispatcher();
						dispatcher.addListener(listener);
						dispatcher.publish(checkedItems);
					}
				});
			}
		}
	}
	
	/**
	 * Repositions the existing boxes in row-major order, row index/columns and column
	 * index%columns, each size50 high; check state and click handlers are left as they were.
	 */
	public void relayoutBoxes(LayoutParams params) {
		setLayoutParams(params);
		
		layoutInfo = Setting.getBounds(params);
		
		int positionX = 0;
		int positionY = 0;
		int deviceW   = 0;
		int boxH	  = Setting.size50;
		int boxW	  = 0;
		int index = -1;
		deviceW = layoutInfo.width;
		
		boxW = deviceW / columns;
		
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag() == null) continue;

			if (getChildAt(i).getTag().toString().startsWith("CheckBox")){
				index++;

				int row = index / columns;

				positionY = row * boxH;
				positionX = boxW * (index % columns);

				// Prefixed children are cast to CustomCheckBox, the type populate creates.
				CustomCheckBox checkBox = (CustomCheckBox) getChildAt(i);
				checkBox.setLayoutParams(Setting.makeLayoutParams(positionX, positionY, boxW, Setting.size50));
			}
		}
	}
	
	public void setListener(EventPool.NoOpListener listener) {
		this.listener = listener;
	}
}
