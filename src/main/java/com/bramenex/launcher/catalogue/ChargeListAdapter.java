/*
 * Supplies the list of payment channels for a charge and binds each channel to a row showing an
 * icon, a title, detail text and a checkbox. The constructor fills the rows through loadChannels,
 * which picks the set of channels by Setting.isForeignLocale. getView reads each row's map by its
 * keys and marks the row whose index equals positionTag as checked. Row and icon sizes are scaled
 * through the Setting helpers only when a view is first inflated. Recycled views reuse those sizes
 * through a ViewHolder kept in the view's tag.
 */
package com.bramenex.launcher.catalogue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeListAdapter extends SafeAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Index of the selected row. It starts at 0, so the first channel shows as checked until a
	 * caller changes it.
	 */
	public int positionTag;
	/**
	 * One map per row, with the keys img (an Integer drawable id), title, title_detail and code.
	 * getView expects all four keys on every row and would throw on a missing one.
	 */
	private List<Map<String, Object>> items;
	public ChargeListAdapter(Context context) {
        this.positionTag=0;
		this.context=context;
		this.layoutInflater=LayoutInflater.from(context);
        // The rows must exist before the list asks for getCount, so they are built here in the
        // constructor.
        loadChannels();
	}
    /**
     * Replaces items with a new list on every call, so calling it again rebuilds all rows instead
     * of appending to the old ones.
     */
    public void loadChannels() {
        items=new ArrayList<Map<String, Object>>();
        Map<String, Object> item=new HashMap<String, Object>();
        // In a foreign locale there is a single PayPal row; otherwise there are 19 rows, in this order.
        if(Setting.isForeignLocale){
            item=new HashMap<String, Object>();
            item.put("img", R.drawable.paypal);
            item.put("title", context.getString(R.string.pay_paypal));
            item.put("title_detail", context.getString(R.string.pay_paypaldesc));
            item.put("code", "PayPal");
            items.add(item);
        }else{
            // The wallet and bank card rows take their text from string resources, so their titles
            // follow the app's localization.
            item=new HashMap<String, Object>();
            item.put("img", R.drawable.zhifu_logo03);
            item.put("title", context.getString(R.string.pay_weixinpay));
            item.put("title_detail", context.getString(R.string.pay_weixinpaydesc));
            item.put("code", "Weichat");
            items.add(item);
            item=new HashMap<String, Object>();
            item.put("img", R.drawable.zhifu_logo01);
            item.put("title", context.getString(R.string.pay_alipay));
            item.put("title_detail", context.getString(R.string.pay_alipaydesc));
            item.put("code", "Alipay");
            items.add(item);
            item=new HashMap<String, Object>();
            item.put("img", R.drawable.zhifu_logo02);
            item.put("title", context.getString(R.string.pay_bank));
            item.put("title_detail", context.getString(R.string.pay_bankdesc));
            item.put("code", "BankCard");
            items.add(item);
            // From here on, the prepaid card rows use hard-coded Chinese titles, and every one of
            // them shares the same detail text.
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.szx_net);
            item.put("title", "神州行");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "SZX-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.liantong_net);
            item.put("title", "联通卡");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "UNICOM-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.telecom_net);
            item.put("title", "电信卡");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "TELECOM-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.qqcard_net);
            item.put("title", "Q币卡");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "QQCARD-NET");
            items.add(item);
            item=new HashMap<String, Object>();
            item.put("img", R.drawable.junnet_net);
            item.put("title", "骏网一卡通");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "JUNNET-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.sndacard_net);
            item.put("title", "盛大卡");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "SNDACARD-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.juren_net);
            item.put("title", "征途卡");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "ZHENGTU-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.jiuyou_net);
            item.put("title", "久游卡");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "JIUYOU-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.ypcard_net);
            item.put("title", "易宝e卡通");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "YPCARD-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.netease_net);
            item.put("title", "网易卡");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "NETEASE-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.wanmei_net);
            item.put("title", "完美卡");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "WANMEI-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.souhu_net);
            item.put("title", "搜狐卡");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "SOHU-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.zongyou_net);
            item.put("title", "纵游一卡通");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "ZONGYOU-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.tianxia_net);
            item.put("title", "天下一卡通");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "TIANXIA-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.tianhong_net);
            item.put("title", "天宏一卡通");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "TIANHONG-NET");
            items.add(item);
            item = new HashMap<String, Object>();
            item.put("img", R.drawable.bestpay_net);
            item.put("title", "翼支付");
            item.put("title_detail", "网吧、报刊亭购买30元卡充值完成支付");
            item.put("code", "BESTPAY-NET");
            items.add(item);
        }
    }
	@Override
	public int getCount() {
		// Reflects the last loadChannels call: 1 row in a foreign locale and 19 rows otherwise.
		return items.size();
	}
	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an id refers to a different channel if the list is
		// rebuilt with another locale setting.
		return arg0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is set up only when there is no view to recycle. Otherwise the holder saved in
		// the tag gives back the cached children without further findViewById lookups.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.chargeway_item, null);
			holder.icon=(MyImageView)convertView.findViewById(R.id.img);
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.titleDetail=(TextView)convertView.findViewById(R.id.title_detail);
			holder.checkBox=(MyImageView)convertView.findViewById(R.id.cb);
            // 设置显示参数
            holder.title.setTextSize(Setting.scaleMedium(14));
            holder.titleDetail.setTextSize(Setting.scaleMedium(12));
            ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
            // The icon frame is 130 by 70 before scaling and the checkbox is 30 by 30.
            // Setting.scaleSmall maps these base sizes to the current screen.
            lp.width = Setting.scaleSmall(130);
            lp.height = Setting.scaleSmall(70);
            holder.icon.setLayoutParams(lp);
            holder.icon.setPadding(Setting.size10, Setting.size10, Setting.size10, Setting.size10);
            lp = holder.checkBox.getLayoutParams();
            lp.width = Setting.scaleSmall(30);
            lp.height = Setting.scaleSmall(30);
            holder.checkBox.setLayoutParams(lp);
            convertView.setPadding(Setting.size10, Setting.size10, Setting.size10, Setting.size10);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
		}
        // 设置显示数据
        holder.icon.setImageResource(Integer.parseInt(items.get(position).get("img").toString()));
		holder.title.setText(items.get(position).get("title").toString());
		holder.titleDetail.setText(items.get(position).get("title_detail").toString());
		// Only the row at positionTag gets checkbox_01, and every other row gets checkbox_02.
		// After positionTag changes, rows already on screen keep their old image until the list
		// binds them again.
		if (position==this.positionTag) {
			holder.checkBox.setBackgroundResource(R.drawable.checkbox_01);
		} else {
			holder.checkBox.setBackgroundResource(R.drawable.checkbox_02);
		}
		// The holder records which channel this row view currently shows, so anyone holding the
		// view can read the code through its tag. The value is overwritten whenever the view is
		// recycled for another position.
		holder.code=items.get(position).get("code").toString();
		return convertView;
	}
	/**
	 * Cached child views of one row, plus the channel code last bound to it. One instance lives in
	 * each row view's tag.
	 */
	public class ViewHolder {
		public MyImageView icon;
		public TextView title;
		public TextView titleDetail;
		public MyImageView checkBox;
		public String code;
	}
}
