/*
 * Lists red bags the user sent, showing amount received, amount left, time and type, plus a
 * recovery button on rows that can still be recovered. Clicking the button calls recoverRedBag,
 * which sends the request through MobileCircleApi. Its callback drives one loading dialog shared
 * by all rows, enables or disables the tapped button, and on success marks the entity as recovered
 * and adds the remaining beans to the cached balance. Because the entity is changed in place, a
 * later rebind of that row hides the button.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.RedBagEntity;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;

public class RedBagRecoveryAdapter extends SafeAdapter {
	private ArrayList<RedBagEntity> redBags;
	private Context context;
	/**
	 * One dialog is shared by all rows; onStart creates it when needed and onCancel dismisses it
	 * and drops it.
	 */
	private LoadingDialog progressDialog;

	public RedBagRecoveryAdapter(Context context, ArrayList<RedBagEntity> redBags){
		this.redBags = redBags;
		this.context = context;
	}

	@Override
	public int getCount() {
		return redBags.size();
	}

	@Override
	public Object getItem(int position) {
		return redBags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecoveryViewHolder holder;

		if(convertView == null){
			holder = new RecoveryViewHolder();
			convertView = RelativeLayout.inflate(context,R.layout.recovery_redbag_item, null);
			holder.receivedView = (TextView) convertView.findViewById(R.id.tv_redbag_recived_content);
			holder.recoveryView = (TextView) convertView.findViewById(R.id.tv_redbag_recovery_content);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_redbag_type_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_redbag_time_content);
			holder.recoveryButton = (TextView) convertView.findViewById(R.id.tv_to_recovery);
			convertView.setTag(holder);
		}
		else{
			holder = (RecoveryViewHolder)convertView.getTag();
		}

		if(redBags != null)
		{
			if(redBags.get(position) != null)
			{
				final RedBagEntity redBag = redBags.get(position);

				holder.receivedView.setText(redBag.getRecievedBean()+"");
				holder.recoveryView.setText(redBag.getSurplusBean()+"");
				holder.timeView.setText(redBag.getSendTime() + "");

				String type = "";
				switch (redBag.getRedBagType())
				{
					case 1:
						// 关注好友红包
						type = context.getString(R.string.redbag_type_attention);
						break;
					case 2:
						// 个人红包
						if(TextUtils.isEmpty(redBag.getToWho())){
							type = context.getString(R.string.redbag_type_self);
						}
						else {
							type = String.format(context.getString(R.string.redbag_send_self), redBag.getToWho());
						}
						break;
					case 3:
						// 谈话室红包
						if(TextUtils.isEmpty(redBag.getToWho())){
							type = context.getString(R.string.redbag_type_room);
						}else {
							type = String.format(context.getString(R.string.redbag_send_room), redBag.getToWho());
						}
						break;
				}
				holder.typeView.setText(type);

				// The button shows only when canRecovery is 0 and beans remain; for example,
				// surplus 0 or canRecovery 1 sets it to GONE.
				if (redBag.getCanRecovery() == 0 && redBag.getSurplusBean() != 0) {
					// 可以回收
					holder.recoveryButton.setVisibility(View.VISIBLE);
					holder.recoveryButton.setEnabled(true);
					holder.recoveryButton.setText(context.getString(R.string.redbag_to_recovery));

					final RecoveryViewHolder finalHolder = holder;
					// The listener is set again on every bind so it acts on the bag now shown in
					// the reused row.
					holder.recoveryButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							recoverRedBag(redBag, finalHolder.recoveryButton);
						}
					});
				}
				else {
					holder.recoveryButton.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	/**
	 * The request carries the cached user name and the bag id as text; the callback updates the
	 * button passed in, not one looked up again.
	 */
	protected void recoverRedBag(final RedBagEntity redBag, final TextView button) {

		MobileCircleApi.recoverRedBag(context, Setting.loadUserInfo(context).UserName, redBag.getRedBagId() + "", new MobileCircleApi.ResultCallback() {
			@Override
			public void onCancel(String err) {
				button.setEnabled(true);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}

			@Override
			public void onFailure(String err) {
				ToastUtils.show(R.string.redbag_recovery_fail);
			}

			@Override
			public void onStart(String url) {
				// Disabling the button right away blocks repeat taps while the request is running.
				button.setEnabled(false);
				if(progressDialog == null) {
					progressDialog = new LoadingDialog();
				}
				progressDialog.show(context, true);
			}

			@Override
			public void onSuccess(Object data) {
				// The callback data must be an Integer: 0 means recovered, 1 means failed, and
				// other values change nothing.
				int result = (Integer)data;
				switch (result){
					case 0:
						// Setting canRecovery to 1 makes the next bind of this row hide the
						// button.
						redBag.setCanRecovery(1);
						button.setEnabled(false);
						button.setText(context.getString(R.string.redbag_recovered));
						ToastUtils.show(R.string.redbag_recovery_success);

						int mobi = Setting.loadUserInfo(context).MoBi;
						// With a cached MoBi of 100 and a surplus of 30, the balance becomes 130
						// before the circle view is refreshed.
						Setting.loadUserInfo(context).MoBi = mobi + redBag.getSurplusBean();
						MobileToolUtils.refreshMobileCircle(context);
						break;
					case 1:
						// 回收失败
						redBag.setCanRecovery(0);
						button.setEnabled(true);
						button.setText(context.getString(R.string.redbag_to_recovery));
						ToastUtils.show(R.string.redbag_recovery_fail);
						break;
				}
			}
		});
	}


	/**
	 * Holds the five child views found at inflation, including the recovery button.
	 */
	static class RecoveryViewHolder{
		public TextView receivedView;
		public TextView recoveryView;
		public TextView typeView;
		public TextView timeView;
		public TextView recoveryButton;
	}
}
