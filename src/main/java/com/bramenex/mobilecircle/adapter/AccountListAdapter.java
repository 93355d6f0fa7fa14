/*
 * Feeds a list with one row per login account: an icon loaded by Glide, the account name, and a
 * status label whose text and colour depend on whether the account is bound. setAccounts copies
 * the caller's list into the adapter's own list and triggers a redraw. getView then reads rows
 * from that copy by position, reusing inflated rows through a holder kept in the view tag.
 */
package com.bramenex.mobilecircle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.mobilecircle.entity.LoginDate;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter and refilled only through setAccounts, so later edits to the caller's
	 * list do not show here.
	 */
	private ArrayList<LoginDate.LoginListBean> accounts = new ArrayList<LoginDate.LoginListBean>();
	private Context context;
	
	public AccountListAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Clearing before adding makes each call replace the rows rather than append, so passing the
	 * same list twice does not duplicate them.
	 */
	public void setAccounts(List<LoginDate.LoginListBean> accounts){
		this.accounts.clear();
		this.accounts.addAll(accounts);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return accounts == null ? 0: accounts.size();
	}

	@Override
	public Object getItem(int postion) {
		// Returns the position boxed as an Integer, not the account bean.
		return postion;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convert, ViewGroup arg2) {
		AccountItemHolder holder = null;
		if (convert == null) {
			// Inflating with a null parent means the root layout parameters from the XML are not
			// resolved against the list.
			convert = LayoutInflater.from(context).inflate(R.layout.list_item_payway, null);
			holder = new AccountItemHolder();
			holder.icon = (ImageView)convert.findViewById(R.id.icon);
			holder.title = (TextView)convert.findViewById(R.id.tv_title);
			holder.status = (TextView)convert.findViewById(R.id.tv_status);
			convert.setTag(holder);
		} else {
			holder = (AccountItemHolder) convert.getTag();
		}
		
		// The context must be an Activity or this cast throws; once that Activity is finishing or
		// destroyed the row is returned unbound, so no Glide load is started for it.
		if((((Activity)context).isFinishing() || ((Activity)context).isDestroyed()))
			return convert;
		
		LoginDate.LoginListBean bean = accounts.get(position);
		Glide.with(context).load(bean.getIcon()).centerCrop().placeholder(R.color.bg_gray).crossFade()
        .into(holder.icon);
		holder.title.setText(bean.getName());
		
		// Bound accounts get the first label in grey (text_color_666); all others get the second
		// label in red.
		if (bean.isHasBind()) {
			holder.status.setText("解绑");
			holder.status.setTextColor(context.getResources().getColor(R.color.text_color_666));
		} else {
			holder.status.setText("未绑定");
			holder.status.setTextColor(context.getResources().getColor(R.color.red));
		}

		return convert;
	}
	
	private class AccountItemHolder
	{
		private ImageView icon;
		private TextView title;
		private TextView status;
	}

}
