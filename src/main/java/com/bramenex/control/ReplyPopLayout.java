/*
 * Builds a movable popup for a reply notification by inflating reply_pop_layout into this absolute
 * layout. The close button removes the popup through the launcher. Tapping the content opens the
 * about-me window when a user name is set, otherwise the login screen. bindReply fills the avatar,
 * the reply line, the article image and the article line from a Bundle, and touching the popup
 * itself drags it within its parent.
 */
package com.bramenex.control;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.AboutMeView;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.NoUnderlineSpan;
import com.bramenex.mobilecircle.view.MyTextViewEx;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

/**
 * 消息Popup窗口的主Layout
 */
public class ReplyPopLayout extends AbsoluteLayout {
	private Context context;

	private View popView;
	private MyTextViewEx replyText, articleText;
	private MyImageView closeButton,avatarImage,articleImage;

	private View rootView;
	// 拖动时移动整个弹窗
	public View.OnTouchListener dragListener=new View.OnTouchListener() {
		// These fields persist across the events of one gesture and hold screen coordinates, so
		// the popup's own movement does not distort the deltas.
		int downX;
		int downY;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					// A press raises the popup above its siblings before the drag starts.
					rootView.bringToFront();
					// 获取初始横纵坐标
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:// 移动
					// 移动后，新坐标点，相对于初始位置的坐标变化
					int dX = (int) event.getRawX() - downX;
					int dY = (int) event.getRawY() - downY;

					// 计算移动后视图的左上角坐标
					int l = rootView.getLeft() + dX;
					// With left at 50 and a finger moving from raw x 100 to 130, dX is 30 and the
					// new left is 80; top works the same way.
					int t = rootView.getTop() + dY;

					// 移动到新的位置（全屏宽时不移动）
					if (rootView.getWidth() != Setting.screenWidth) {
						rootView.setLayoutParams(new AbsoluteLayout.LayoutParams(rootView
								.getWidth(), rootView.getHeight(), l, t));
					}

					// 再次赋值，使dx/dy相对第二次触摸的位置进行偏移运算。
					// 如果这两句不写，则无论手指移动多少距离，视图的偏移量都是相对“第一次触摸点”的
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
					break;
			}
			// Every event is consumed, so touches handled here never reach other listeners on this
			// view.
			return true;
		}
	};
	public ReplyPopLayout(Context context, AbsoluteLayout.LayoutParams pLayoutParams) {
		super(context);
		this.context = context;
		setLayoutParams(pLayoutParams);

		popView = View.inflate(context, R.layout.reply_pop_layout, null);
		addView(popView);
		closeButton = (MyImageView) popView.findViewById(R.id.iv_close);

		// These lookups search this layout's children, so they find the views of the inflated
		// popView.
		avatarImage = (MyImageView) findViewById(R.id.headimg);
		replyText = (MyTextViewEx) findViewById(R.id.reply_content);

		articleImage =  (MyImageView) findViewById(R.id.article_img);
		articleText = (MyTextViewEx) findViewById(R.id.article_content);
		LinearLayout ll_showContent = (LinearLayout) findViewById(R.id.ll_content);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal is skipped when the launcher instance is unavailable.
				if (Launcher.getInstance(context) != null) {
					Launcher.getInstance(context).removePopup(ReplyPopLayout.this,2);
				}
			}
		});

		ll_showContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be a Launcher here because it is cast to open the window; once
				// the window is open the popup removes itself.
				if(Setting.isUserNameSet()){
					((Launcher) context).openWindow(new AboutMeView(context, ((Launcher) context).createWindowLayoutParams()),
							"AboutMeListViewControl", context.getString(R.string.about_me), "");
					if (Launcher.getInstance(context) != null) {
						Launcher.getInstance(context).removePopup(ReplyPopLayout.this,2);
					}
				}else {
					MobileToolUtils.showLogin(context);
				}
			}
		});
		// The drag listener moves rootView, which is this layout, so it is assigned before the
		// listener is attached.
		rootView = this;
		rootView.setOnTouchListener(dragListener);// 为视图绑定拖动事件
	}

	/**
	 * 设置数据
	 * */
	public void bindReply(Bundle data) {
		String replyNickName = data.getString("ReplyUserNick");
		String replyUserHeadImg = data.getString("ReplyUserHeadImg");
		String replyContent = data.getString("ReplyContent");//回复的内容
		String articleNickName=data.getString("NickName");
		String imageUrl = data.getString("ArticleImageUrl");
		String articleContent = data.getString("ArticleContent");


		// ----------------------------------- 回复文字 ---------------------------------
		// 回复者头像
		if (!TextUtils.isEmpty(replyUserHeadImg)) {
			GlideUtil.loadCircleImage(context, replyUserHeadImg,
					R.drawable.icon, avatarImage);
		} else {
			GlideUtil.loadResourceFit(context,
					R.drawable.icon, avatarImage);
		}
		// 回复者名字  和  回复内容
		Object nickNameSpan;
		// The line reads name:content, and the color span covers only the name, so Ann and hi give
		// Ann:hi with indices 0 to 3 colored.
		SpannableString objectReply = replyText.parseFaces(replyNickName+":"+replyContent);
		nickNameSpan = new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_username));
		((Spannable)objectReply).setSpan(nickNameSpan, 0, replyNickName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		replyText.setText(objectReply);


		//-----------------------------------文章图片-------------------------------------------------------
		if(!TextUtils.isEmpty(imageUrl)){
			GlideUtil.loadWithError(context,imageUrl,R.color.bg_line,R.drawable.icon_picture_fail,articleImage);
		}else {
			articleImage.setVisibility(View.GONE);
		}


		//----------------------------------- 文章文字 ---------------------------------
		// 文章名字  和   文章内容
		Object articleNickSpan;
		// The article line follows the same pattern as the reply line, using the article author's
		// name and the article text.
		SpannableString objectArticel = articleText.parseFaces(articleNickName+":"+articleContent);
		articleNickSpan = new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_username));
		((Spannable)objectArticel).setSpan(articleNickSpan, 0, articleNickName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		articleText.setText(objectArticel);
	}
}
