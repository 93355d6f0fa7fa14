/*
 * Hosts one SubWindow controller whose view fills the window. The first constructor builds an
 * ArticleListView from an ArticleEntity, or from a message id when the entity is null, and makes
 * the window non-cancelable. The second picks MobileCircleTaskControl for type 0 or
 * RankViewControl for type 1 and makes the window cancelable. Later layout changes resize the
 * child to match, and removal destroys the controller.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.sollanix.mobiletool.Setting;

public class MobileCircleWindow extends SuperWindow{

	private Context context68 ;
	private SubWindow control;
	public MobileCircleWindow(Context context, AbsoluteLayout.LayoutParams layoutParams,
			ArticleEntity articleEntity, String messageId) {
		super(context);
		this.context68 = context ;
		setLayoutParams(layoutParams);
		this.setCancelable(false);
		if (articleEntity != null) {
			control = new ArticleListView(context, articleEntity, layoutParams);
		} else {
			control = new ArticleListView(context, messageId, layoutParams);
		}
		control.onCreate();
		// The child sits at 0,0 with the window's own width and height, so it covers the whole
		// window; onLayoutParamsChanged keeps it that way.
		addView(control.getView(), new AbsoluteLayout.LayoutParams(layoutParams.width,
				layoutParams.height, 0, 0));		
	}
	
    @Override
   public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
    	setLayoutParams(layoutParams);
		control.getView().setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		if(control != null)
		   control.onDestroy();
	}
	
	@Override
	public void onShown() {
		// Showing first tries to dismiss a picture browser; reportTag runs only when nothing was
		// dismissed.
		boolean dismiss = Launcher.getInstance(context68).dismissPictureBrowser();
		if(!dismiss){
			reportTag();
		}
	}

	public void clearContent(){
		control.dismiss();
	}
	
	public  MobileCircleWindow(Context context, AbsoluteLayout.LayoutParams layoutParams,
			
			int type) {
		super(context);
		this.context68 = context ;
		setLayoutParams(layoutParams);
		this.setCancelable(true);
		switch (type) {
		case 0:
			control = new MobileCircleTaskControl(context);
			break;
		case 1:
			control = new RankViewControl(context);
			break;
		default:
			break;
		}
		
		control.onCreate();
		addView(control.getView(), new AbsoluteLayout.LayoutParams(layoutParams.width,
				layoutParams.height, 0, 0));	
	}
	
}
