/*
 * Binds a list of MyDate cells to a calendar GridView, drawing each day's solar number and lunar
 * label and colouring it by whether it falls in the displayed month, is today or is selected.
 * getView styles cells whenever the grid binds them, while highlightCell restyles one visible cell
 * in place, so setGridView must be called before that path does anything. Both paths take the
 * displayed month from item 21, and both reset the background and lunar colour before applying the
 * today or selected look.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.mobilecircle.entity.MyDate;
import com.sollanix.mobiletool.Setting;

import java.util.List;

public class CalendarGridAdapter extends SafeAdapter {
	private Context context;
	private GridView gridView;

	/**
	 * Caches the three child views of an inflated cell in the cell's tag, so a recycled cell skips
	 * the findViewById lookups.
	 */
	static class CalendarCellHolder {
		RelativeLayout cellLayout;
		TextView solarText;
		TextView lunarText;
	}

	private List<MyDate> dates;

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells, so the grid draws nothing until setDates supplies one.
		return dates == null ? 0 : dates.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarCellHolder holder;
		View resultView;
		
		if(convertView ==null){
			holder =new CalendarCellHolder();
			resultView = LayoutInflater.from(this.context).inflate(R.layout.calender_cell, null);
			holder.cellLayout =(RelativeLayout) resultView.findViewById(R.id.ll_date);
			holder.solarText =(TextView) resultView.findViewById(R.id.tv_yanglitoday);
			holder.lunarText = (TextView) resultView.findViewById(R.id.tv_nonglitoday);
			resultView.setTag(holder);
		}else{
			resultView =convertView;
			holder = (CalendarCellHolder) resultView.getTag();
		}
	
		// getItem returns null for a null or empty list, in which case the view is returned
		// without binding.
		MyDate date = this.getItem(position);
		if (date != null) {
			// The background and lunar colour are reset first because a recycled cell may still
			// carry the today or selected look of a day it showed earlier; the 00 alpha makes the
			// background transparent.
			holder.cellLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
			holder.lunarText.setTextColor(Color.parseColor("#B4B4B4"));
			// 第21格总是属于当前显示的月份
			if (this.getItem(21).getMonth().equals(date.getMonth())) {
				holder.solarText.setTextColor(Color.parseColor("#565656"));
				// Today takes precedence over selected: a day that is both gets the today shape
				// and blue text only.
				if (date.getIsToday()) {
					holder.cellLayout
							.setBackgroundResource(R.drawable.bg_calendar_cell_shape);
					holder.solarText.setTextColor(Color.parseColor("#0062C9"));
					holder.lunarText.setTextColor(Color.parseColor("#0062C9"));
				} else if (date.getIsSelected()) {
					holder.cellLayout
							.setBackgroundResource(R.drawable.bg_calendar_cell_shape2);
				}
			} else {
				holder.solarText.setTextColor(Color.parseColor("#B4B4B4"));
			}
			// 设置阳历日期
			holder.solarText.setText(date.getDay());
			// While Setting.isForeignLocale is set, the lunar text is not written, and a recycled cell
			// keeps its previous lunar label.
			if (!Setting.isForeignLocale) {
				// 设置阴历日期
				holder.lunarText
						.setText(date.getNongli());
			}
		}
	
		return resultView;
	}

	public CalendarGridAdapter(Context context, List<MyDate> dates) {
		this.context = context;
		this.dates = dates;
	}

	/**
	 * Replacing the list triggers notifyDataSetChanged, so every visible cell is rebound against
	 * the new dates.
	 */
	public void setDates(List<MyDate> dates) {
		this.dates = dates;
		this.notifyDataSetChanged();
	}

	@Override
	public MyDate getItem(int position) {
		if (dates == null || dates.size() == 0)
			return null;
		else {
			return dates.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<MyDate> getDates() {
		return dates;
	}

	/**
	 * Maps an adapter position to a child of the GridView, which holds only the visible cells:
	 * with position 30 and first visible position 7, child 23 is used. Without a grid, with a
	 * negative position, or for an off-screen cell, it returns with nothing changed.
	 */
	public void highlightCell(int position) {
		if (gridView == null || position < 0)
			return;
		int firstVisible = gridView.getFirstVisiblePosition();
		int index = position - firstVisible;
		View cell = gridView.getChildAt(index);
		if (cell == null)
			return;
		RelativeLayout llDate = (RelativeLayout) cell.findViewById(R.id.ll_date);
		TextView tvYang = (TextView) cell.findViewById(R.id.tv_yanglitoday);
		TextView tvYin = (TextView) cell.findViewById(R.id.tv_nonglitoday);

		// Applies the same colour rules as getView, but leaves the day and lunar text as they are.
		MyDate date = this.getItem(position);
		llDate.setBackgroundColor(Color.parseColor("#00ffffff"));
		tvYin.setTextColor(Color.parseColor("#B4B4B4"));

		if (this.getItem(21).getMonth().equals(date.getMonth())) {
			tvYang.setTextColor(Color.parseColor("#565656"));
			if (date.getIsToday()) {
				llDate.setBackgroundResource(R.drawable.bg_calendar_cell_shape);
				tvYang.setTextColor(Color.parseColor("#0062C9"));
				tvYin.setTextColor(Color.parseColor("#0062C9"));
			} else if (date.getIsSelected()) {
				llDate.setBackgroundResource(R.drawable.bg_calendar_cell_shape2);
			}
		} else {
			tvYang.setTextColor(Color.parseColor("#B4B4B4"));
		}
	}
}
