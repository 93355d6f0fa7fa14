/*
 * Fills a list with exchange-record rows showing title, date, status and an optional tips line.
 * The records list is passed to the constructor and kept by reference, and getView reads it on
 * every bind. Inflated rows are reused through a holder kept in the view tag.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.entity.ExchangeRecord;

import java.util.ArrayList;

public class ExchangRecordAdapter extends BaseAdapter {
	private ArrayList<ExchangeRecord> records;
	private Context context;
	/**
	 * A null list is allowed and yields zero rows.
	 */
	public ExchangRecordAdapter(Context context, ArrayList<ExchangeRecord> records){
		this.context=context;
		this.records=records;
		}
	@Override
	public int getCount() {
		return records==null ?0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder recordHolder=null;
		if (convertView==null) {
			recordHolder=new RecordHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.view_listitem_exchangerecord, null);
			recordHolder.title=(TextView) convertView.findViewById(R.id.tv_title);
			recordHolder.time=(TextView) convertView.findViewById(R.id.tv_time);
			recordHolder.tips=(TextView) convertView.findViewById(R.id.tv_magicbean_number);
			recordHolder.status=(TextView) convertView.findViewById(R.id.tv_status);
			// Styling runs once per inflated row, so recycled rows keep it without repeating these
			// calls.
			MobileCircleWindow2.applyStyle(recordHolder.title, 15, 0, 30, new int[]{0,0,0,0}, new int[]{15,0,0,0});
			MobileCircleWindow2.applyStyle(recordHolder.time, 12, 0, 30, new int[]{0,0,0,0}, new int[]{0,0,0,0});
			MobileCircleWindow2.applyStyle(recordHolder.tips, 12, 0, 0, new int[]{0,0,0,0}, new int[]{15,10,0,0});
			MobileCircleWindow2.applyStyle(recordHolder.status, 15, 0, 0, new int[]{0,0,0,0},new int[]{0,0,15,0});
			convertView.setTag(recordHolder);
		}else{
			recordHolder=(RecordHolder) convertView.getTag();
		}
		ExchangeRecord record=records.get(position);
		recordHolder.title.setText(record.Title);
		recordHolder.time.setText(record.Date);
		recordHolder.status.setText(record.Status);
		// Both branches set visibility because rows are recycled; a row that once showed tips
		// would otherwise keep the line visible for a record without them. Null and "" both count
		// as empty.
		if (!TextUtils.isEmpty(record.Tips)) {
			recordHolder.tips.setVisibility(View.VISIBLE);
			recordHolder.tips.setText(record.Tips);
		}else{
			recordHolder.tips.setVisibility(View.GONE);

		}
		return convertView;
	}
	/**
	 * Being static, the holder keeps no reference to the adapter.
	 */
	static class RecordHolder{
		TextView  title;
		TextView  time;
		TextView  tips;
		TextView  status;
		}

}
