/*
 * Shows the stored user's pet. initView puts a down arrow on the "my pet" label and makes it open
 * the pet list window. bindData requests GetPetDetail.aspx, reads the XML into a new PetData and
 * fills the views with name, level, type, two images, the experience bar, four status texts with
 * bars, and ability. Each bindData sends a fresh request and overwrites what is shown. No page or
 * list state is kept between calls.
 */
package com.bramenex.pet;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

public class PetDetailView extends BaseHolder  {
	/**
	 * The only view kept as a field; it opens the pet list on click.
	 */
	TextView petText;
	public PetDetailView(Context context, int layoutId) {
		super(context, layoutId);
	}

	/**
	 * Requests the detail for the stored user and shows it. A failed request only shows the
	 * net_error toast and leaves the views unchanged.
	 */
	@Override
	public void bindData() {
		/**
		 * 网络加载宠物详情
		 */
		NetworkUtils.request(context, buildDetailUrl(), null, XmlDom.class, false, true,
				new NetworkUtils.NetworkCallback<XmlDom>() {
					@Override
					public void onSuccess(XmlDom resultObj, String resultJsonStr) {
						// A null answer leaves the views as they were, with no message.
						if (resultObj != null) {
							// A new PetData per answer, so no value from an earlier answer carries
							// over.
							PetData pet = new PetData();
							pet.read(resultObj);
							showPet(pet);
						}
					}

					@Override
					public void onFailure(NetworkUtils.NetworkFialEnum failType, String resultCode, String resultMessgae) {
						// A failure changes no view; only the toast shows.
						ToastUtils.show(context, context.getString(R.string.net_error));
					}

					@Override
					public void onRequestSent(String taskId) {
					}

					@Override
					public void onResponse(String url) {
					}
				});
	
	}
	
	/**
	 * 显示宠物详情：名字、等级、类型、图片、经验和四种状态（0-100）、能力
	 */
	private void showPet(PetData pet) {
		((TextView) findView(R.id.tv_title)).setText(pet.title);
		((TextView) findView(R.id.tv_level)).setText(String.format(context.getString(R.string.pet_level), pet.level));
		((TextView) findView(R.id.tv_type)).setText(String.format(context.getString(R.string.pet_type), pet.type));
		// The icon is drawn round and the pet picture fitted. R.drawable.icon is the placeholder
		// for both.
		GlideUtil.loadCircleImage(context, pet.icon, R.drawable.icon, (ImageView) findView(R.id.iv_icon));
		GlideUtil.loadFitImage(context, pet.image, R.drawable.icon, (ImageView) findView(R.id.iv_pet));

		ProgressBar experience = (ProgressBar) findView(R.id.pb_experience);
		// The maximum is set before the progress, so progress is measured against this pet's own
		// maximum experience.
		experience.setMax(BooleanUtils.toInt(pet.maxExperience));
		experience.setProgress(BooleanUtils.toInt(pet.experience));

		((TextView) findView(R.id.tv_hunger)).setText(String.format(context.getString(R.string.pet_hunger), pet.hunger));
		((ProgressBar) findView(R.id.pb_hunger)).setProgress(BooleanUtils.toInt(pet.hunger));
		((TextView) findView(R.id.tv_clean)).setText(String.format(context.getString(R.string.pet_clean), pet.clean));
		((ProgressBar) findView(R.id.pb_clean)).setProgress(BooleanUtils.toInt(pet.clean));
		((TextView) findView(R.id.tv_sleep)).setText(String.format(context.getString(R.string.pet_sleep), pet.sleep));
		((ProgressBar) findView(R.id.pb_sleep)).setProgress(BooleanUtils.toInt(pet.sleep));
		((TextView) findView(R.id.tv_happy)).setText(String.format(context.getString(R.string.pet_happy), pet.happy));
		((ProgressBar) findView(R.id.pb_happy)).setProgress(BooleanUtils.toInt(pet.happy));
		((TextView) findView(R.id.tv_ability)).setText(String.format(context.getString(R.string.pet_ability), pet.ability));
	}

	/**
	 * 获取宠物详情的url
	 * @return
	 */
	private String buildDetailUrl() {
		// The fingerprint input is just the user name, since the request has no paging parameters.
		return ""+Setting.serverBaseUrl + "api/makemoney/GetPetDetail.aspx?UserName=" + Setting.loadUserInfo(context).getUserName()
				+ "&FingerPrint="
				+ UserInfo.getFingerPrint("" + Setting.loadUserInfo(context).getUserName());
	}

	@Override
	public void initView() {
		// Runs before bindData, which expects these views to exist.
		petText=(TextView)findView(R.id.tv_mypet);//我的宠物
		
		TextView tv_title=(TextView)findView(R.id.tv_title);//标题
		
		TextView tv_level=(TextView)findView(R.id.tv_level);//等级
		TextView tv_type=(TextView)findView(R.id.tv_type);//类型
		ImageView iv_icon=(ImageView)findView(R.id.iv_icon);//动物图标
		ImageView iv_pet=(ImageView)findView(R.id.iv_pet);//宠物图标
		ProgressBar pb_experience=(ProgressBar)findView(R.id.pb_experience);//经验条
		ImageView iv_msg=(ImageView)findView(R.id.iv_msg);//消息
		ImageView iv_friend=(ImageView)findView(R.id.iv_friend);//好友
		ImageView iv_share=(ImageView)findView(R.id.iv_share);//分享
		ImageView iv_help=(ImageView)findView(R.id.iv_help);//帮助
		
		
		TextView tv_hunger=(TextView)findView(R.id.tv_hunger);//饥饿值
		ProgressBar pb_hunger=(ProgressBar)findView(R.id.pb_hunger);//饥饿条
		TextView tv_clean=(TextView)findView(R.id.tv_clean);//清洁
		ProgressBar pb_clean=(ProgressBar)findView(R.id.pb_clean);//清洁条
		TextView tv_sleep=(TextView)findView(R.id.tv_sleep);//睡眠
		ProgressBar pb_sleep=(ProgressBar)findView(R.id.pb_sleep);//睡眠条
		
		TextView tv_happy=(TextView)findView(R.id.tv_happy);//愉悦
		ProgressBar pb_happy=(ProgressBar)findView(R.id.pb_happy);//愉悦条
		TextView tv_ability=(TextView)findView(R.id.tv_ability);//能力
		
		// 添加小向下箭头
		petText.setCompoundDrawables(null, null,
				AppIntents.getScaledDrawable(context, R.drawable.bg_down, Setting.size25, Setting.size25), null);
		
		// A click opens the pet list window; the detail is not reloaded here.
		petText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WindowLauncher.showPetListWindow(context);
			}
		});
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.view_pet_detail;
	}
}
