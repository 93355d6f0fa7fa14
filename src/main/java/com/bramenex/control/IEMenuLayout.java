/*
 * Builds a horizontal bar of text buttons for a WindowsIE browser window and turns each press into
 * a popup MenuPanel placed on the launcher desktop. A press first stores the popup position from
 * the pressed button. It then builds an array of label:key strings, where nested arrays give
 * submenus, and the panel's listener maps the chosen key to a call on the parent WindowsIE or the
 * Launcher. The favorites menu is built from the saved IEFavorate setting, which a server fetch
 * may overwrite before the menu is rebuilt. Most actions cast getParent() to WindowsIE, so the bar
 * must sit inside a WindowsIE before its buttons are used.
 */
package com.bramenex.control;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.IEFavEditWnd;
import com.bramenex.NewsOrderSettingWindow;
import com.bramenex.QQGroupListInfo;
import com.bramenex.R;
import com.bramenex.WindowsIE;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.ixvaria.ServerUrls;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.Setting;

import java.util.List;

public class IEMenuLayout extends AbsoluteLayout{
	private Context context;
	/**
	 * shareButton shares toolButton's slot and stays hidden until showShareButton swaps the two.
	 */
	private FontedTextView toolButton,shareButton,fileButton,favoriteButton,fullscreenButton;
	/**
	 * Offset for the first button's left and top; it stays 0 here, so the row starts size4 from
	 * the left edge.
	 */
	private int margin=0;
	public IEMenuLayout(Context context, LayoutParams layoutparams) {
		super(context);
		this.setLayoutParams(layoutparams);
		this.context=context;
		this.setBackgroundResource(R.drawable.menubg);
		
		fileButton=new FontedTextView(context);
		fileButton.setText(context.getString(R.string.BtnFile));
		fileButton.setGravity(Gravity.CENTER_VERTICAL);
		fileButton.setTextSize(Setting.scaleMedium(14));
		// The file button sits at (margin+size4, margin), size80 wide and size40 high; its bounds
		// then give every later button its height and top, and give share and fullscreen their
		// width.
		this.addView(fileButton,new AbsoluteLayout.LayoutParams(Setting.isForeignLocale?Setting.size80:Setting.size80,Setting.size40,margin+Setting.size4,margin));
		Setting.LayoutBounds fileSize= Setting.getBounds(fileButton);
		fileButton.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View view) {
				// rememberPosition runs first so the shared popup position is set before the menu
				// is built.
				rememberPosition(view);
				showFileMenu();
			}
		});
		favoriteButton =new FontedTextView(context);
		favoriteButton.setText(context.getString(R.string.BtnFavorate));
		favoriteButton.setGravity(Gravity.CENTER_VERTICAL);
		favoriteButton.setTextSize(Setting.scaleMedium(14));
		// Placed size4 to the right of the file button, for example file right 84 with size4 4
		// gives left 88; the width is size100 in a foreign locale and size80 otherwise.
		this.addView(favoriteButton,new AbsoluteLayout.LayoutParams(Setting.isForeignLocale?Setting.size100:Setting.size80,fileSize.height,fileSize.right+Setting.size4,fileSize.top));
		Setting.LayoutBounds favoriteSize= Setting.getBounds(favoriteButton);
		favoriteButton.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View view) {
				rememberPosition(view);
				refreshFavorites();
			}
			
		});
		
		toolButton =new FontedTextView(context);
		toolButton.setText(context.getString(R.string.BtnTool));
		toolButton.setGravity(Gravity.CENTER_VERTICAL);
		toolButton.setTextSize(Setting.scaleMedium(14));
		// Chained the same way after the favorite button's right edge.
		this.addView(toolButton,new AbsoluteLayout.LayoutParams(Setting.isForeignLocale?Setting.size80:Setting.size80,fileSize.height,favoriteSize.right+Setting.size4,fileSize.top));
		toolButton.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View view) {
				rememberPosition(view);
				showToolMenu();
			}
		});
		Setting.LayoutBounds toolSize= Setting.getBounds(toolButton);
		
		shareButton =new FontedTextView(context);
		shareButton.setText(context.getString(R.string.ie_share_menu));
		shareButton.setTextSize(Setting.scaleMedium(14));
		shareButton.setGravity(Gravity.CENTER_VERTICAL);
		// Uses the tool button's left, so both occupy one slot; it starts INVISIBLE and only
		// showShareButton reveals it.
		this.addView(shareButton,new AbsoluteLayout.LayoutParams(fileSize.width,fileSize.height,favoriteSize.right+Setting.size4,fileSize.top));
		shareButton.setVisibility(View.INVISIBLE);

		shareButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View view) {
				rememberPosition(view);
				showShareMenu();

			}
		});
		
		fullscreenButton =new FontedTextView(context);
		fullscreenButton.setText(context.getString(R.string.fullscreen));
		fullscreenButton.setTextSize(Setting.scaleMedium(14));
		fullscreenButton.setGravity(Gravity.CENTER_VERTICAL);
		// Fullscreen follows the tool button's right edge; in an AbsoluteLayout a GONE tool button
		// does not move it left.
		this.addView(fullscreenButton,new AbsoluteLayout.LayoutParams(fileSize.width,fileSize.height,toolSize.right+Setting.size4,fileSize.top));
		fullscreenButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			// Acts on the parent window directly, with no popup menu.
			public void onClick(View view) {
				((WindowsIE)getParent()).toggleFullscreen();
				
			}
		});
		
		//朗读语音选项
		String voiceList="";
		
		// VoiceEngines is a comma list of name:code pairs and only the part after the first colon
		// is used; an entry with no colon throws here. For example A:x,B:y gives voice_x,voice_y,
		// with a trailing comma.
		String[] settingParas=context.getString(R.string.VoiceEngines).split(",");
		for(int i=0;i<settingParas.length;i++){
			voiceList=voiceList+"voice_"+settingParas[i].split(":")[1]+",";
		}
		// Marks the saved speaker as the chosen flag in the voice list; with nothing saved the
		// default is mary in a foreign locale and ServerUrls.appCode otherwise.
		Setting.setExclusiveFlag(voiceList, "voice_"+Setting.readSetting(context, "VoiceSpeaker", Setting.isForeignLocale?"mary":ServerUrls.appCode));
		// Background music has two exclusive flags; without a saved choice NoBgMusicSetting is
		// chosen.
		Setting.setExclusiveFlag("HaveBgMusicSetting,NoBgMusicSetting", Setting.readSetting(context, "BgMusicSetting", "NoBgMusicSetting"));

	}
	/**
	 * Cancel, failure and start are ignored, so the menu already shown from the old saved
	 * favorites stays as it is.
	 */
	private void fetchFavorites() {
		MobileCircleApi.getIeUrl(context, new MobileCircleApi.ResultCallback() {

			public void onCancel(String info) {
				
			}

			public void onFailure(String info) {
				
			}

			public void onStart(String info) {

				
			}

			public void onSuccess(Object result) {
				String favorates=(String) result;
				// An empty result keeps the old saved favorites instead of clearing them, but the
				// menu is still rebuilt.
				if (!TextUtils.isEmpty(favorates)){
					Setting.saveSetting(context,"IEFavorate",favorates);
				}
				
				// Asks the launcher to remove its menu panels before showing the menu again from
				// the freshly saved setting.
				Launcher.getInstance(context).removeMenuPanels();
				showFavoriteMenu();
			}});
	}
	private void showFavoriteMenu() {
		String favoriteString=Setting.readSetting(context,"IEFavorate","");
		// Entries are split on one separator, and each entry splits into name and value on a
		// second one; the array gets two extra slots, for the add item first and the edit item
		// last.
		String[] items = favoriteString.split("tesufengefu");
		Object[] menus=new Object[items.length+2];
		// The dash after the add label is added only when favorites exist; the listener compares
		// only the key after the colon.
		menus[0]=context.getString(R.string.MenuAddtoFavorate)+(favoriteString.equals("")?"":"-")+":AddtoFavorate";
		for (int i=0;i<items.length;i++){
			String item=items[i].trim();
			// An entry without the inner separator, or one that splits into other than two parts,
			// leaves its slot null. For example, saved entries (News,U1) and (Mail,U2) give
			// Add-:AddtoFavorate, News:U1, Mail-:U2, Edit:favorite_btn_edit. An empty saved string
			// gives the add item without a dash, a null slot, then the edit item.
			if (item.contains("tesudefengefu")){
				String[] subs=item.split("tesudefengefu");
				if (subs.length==2){
					if (menus.length>i+1){
						if (items.length-1==i){
							menus[i+1]=subs[0]+"-:"+subs[1];
						}
						else{
							menus[i+1]=subs[0]+":"+subs[1];
						}
					}
					
				}
			}
			
		}
		menus[items.length+1]=context.getString(R.string.favorite_btn_edit)+":favorite_btn_edit";
		try {
			MenuPanel menupanel=new MenuPanel(context,menus);
			menupanel.setTag("MenuPanel_1");
			menupanel.setListener(new EventPool().new NoOpListener(){
				@Override
				public void onOperate(EventPool.OperateEvent operateevent) {
					String value=operateevent.getPara().toString();
					// Without a user name, every choice, edit included, only shows the login
					// screen.
					if (!Setting.isUserNameSet()) {
			    		MobileToolUtils.showLogin(context);
			    	}else{
			    		if (value.equals("AddtoFavorate")){
							((WindowsIE)getParent()).showAddFavoriteDialog();
						}
						else if (value.equals("favorite_btn_edit")) {
							IEFavEditWnd.show(context);
						}
						else{
							// Any other key is the value part of a favorite entry and is loaded as
							// a page URL.
							openPage(value);
						}
			    	}
				}
			});
			// With no Launcher instance the panel is built but never shown; any exception while
			// building is swallowed, so no menu appears.
			if (Launcher.getInstance(context)!=null){
				Launcher.getInstance(context).desktopLayout.addView(menupanel);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Shows the menu from the saved favorites right after starting the fetch; if the fetch
	 * succeeds, onSuccess removes the panels and shows the menu again with the new data.
	 */
	private void refreshFavorites(){
		fetchFavorites();
		showFavoriteMenu();
	}
	private void showFileMenu(){
		// Each string is label:key, and the listener matches only the key after the colon.
		Object[] menus=new Object[]{
				
				context.getString(R.string.MenuOpenWeb)+"..:OpenWeb",
				context.getString(R.string.MenuNewIeWindow)+"..:NewIeWindow",
				context.getString(R.string.MenuSaveAsPic)+":SaveAsPic",
				context.getString(R.string.MenuCreateWebShortCut)+"-:CreateWebShortCut",
				context.getString(R.string.MenuCloseMe)+":CloseMe"
				};
		
		try {
			MenuPanel menupanel=new MenuPanel(context,menus);
			menupanel.setTag("MenuPanel_1");
			menupanel.setListener(new EventPool().new NoOpListener(){
				@Override
				public void onOperate(EventPool.OperateEvent operateevent) {
					String value=operateevent.getPara().toString();
					if (value.equals("CreateWebShortCut")){
						((WindowsIE)getParent()).showCreateShortcutDialog();
					}

					else if(value.equals("NewIeWindow")){
						((WindowsIE)getParent()).openHomeExternal();
					}
						
					else if (value.equals("OpenWeb")){
						((WindowsIE)getParent()).showInputUrlDialog();
					} 
					else if (value.equals("SaveAsPic")){
				    		((WindowsIE)getParent()).showSaveScreenshotDialog();
					}
					else if (value.equals("CloseMe")){
						((WindowsIE)getParent()).reportTag();
					}

				}});
			if (Launcher.getInstance(context)!=null){
				Launcher.getInstance(context).desktopLayout.addView(menupanel);
			}
		} catch (Exception e) {
		}
	}
	private void showToolMenu(){
		// A nested Object[] gives a submenu: its first element is the parent entry and its second
		// holds the children, here the five text sizes.
		Object[] menus=new Object[]{
				
				context.getString(R.string.MenuSetAsHome)+":SetAsHome",
				context.getString(R.string.MenuToFirstWebPage)+":ToFirstWebPage",
				context.getString(R.string.MenuToHomeWebPage)+"-:ToHomeWebPage",
				context.getString(R.string.MenuRefresh)+":RefreshIE",
				context.getString(R.string.mews_wnd_name)+":NewsSetting",
				new Object[]{
					context.getString(R.string.MenuTextSize)+":MenuTextSize",
					new Object[]{
						context.getString(R.string.MenuTextSize_SMALLEST)+":MenuTextSizeSMALLEST",				
						context.getString(R.string.MenuTextSize_SMALLER)+":MenuTextSizeSMALLER",
						context.getString(R.string.MenuTextSize_NORMAL)+":MenuTextSizeNORMAL",
						context.getString(R.string.MenuTextSize_LARGER)+":MenuTextSizeLARGER",
						context.getString(R.string.MenuTextSize_LARGEST)+":MenuTextSizeLARGEST"
					}					
				}

				};
		
		try {
			MenuPanel menupanel=new MenuPanel(context,menus);
			menupanel.setTag("MenuPanel_1");
			menupanel.setListener(new EventPool().new NoOpListener(){
				@Override
				public void onOperate(EventPool.OperateEvent operateevent) {
					// The five text size keys set font levels 1 through 5, from smallest to
					// largest. The voice_ and music keys use the same names the constructor
					// registered as exclusive flags.
					String value=operateevent.getPara().toString();
					if (value.equals("EnjoyFriends")){
						// buildFlagUrl turns a page name into a URL that is loaded in this window.
						openPage(Setting.buildFlagUrl(context,"sns.aspx"));
					}
					else if (value.equals("EnjoyBoker")){
						openPage(Setting.buildFlagUrl(context,"boker.aspx"));
					}
					else if (value.equals("EnjoyGirl")){
						openPage(Setting.buildFlagUrl(context,"girl.aspx"));
					}
					else if (value.equals("EnjoyForum")){
						openPage(Setting.buildFlagUrl(context,"bbs.aspx"));
					}
					else if (value.equals("EnjoyNovel")){
						openPage(Setting.buildFlagUrl(context,"notes.aspx"));
					}
					else if (value.equals("EnjoyPicture")){
						openPage(Setting.buildFlagUrl(context,"Picture.aspx"));
					}
					else if (value.equals("EnjoyVideo")){
						openPage(Setting.buildFlagUrl(context,"video.aspx"));
					}
					else if (value.equals("EnjoyChat")){
						openPage(Setting.buildFlagUrl(context,"Chat.aspx"));
					}
					else if (value.equals("EnjoyFarm")){
						openPage(Setting.buildFlagUrl(context,"farmer.aspx"));
					}
					else if (value.equals("PreWebPage")){
						((WindowsIE)getParent()).goForward();
					}
					else if(value.equals("BackWebPage")){
						((WindowsIE)getParent()).goBack();
					}

					else if(value.equals("ToFirstWebPage")){
						((WindowsIE)getParent()).resetHomePage();
					}

					else if(value.equals("ToHomeWebPage")){
						((WindowsIE)getParent()).goHome();
					}
					
					else if (value.equals("VoiceInput")){
						Setting.showToast(context,context.getString(R.string.VoiceInputTips));
					}

					else if (value.equals("RefreshIE")){
						((WindowsIE)getParent()).reloadPage();
					}
					else if (value.equals("SetAsHome")){
						((WindowsIE)getParent()).showSetHomeDialog();
					}
					else if (value.equals("Forum")){
						openPage(Setting.buildFlagUrl(context,"forum_bbs.aspx"));
					}
					else if (value.equals("Chat")){
						openPage(Setting.buildFlagUrl(context,"forum_chat.aspx"));
					}
					else if (value.equals("Info")){
						openPage(Setting.buildFlagUrl(context,"forum_info.aspx"));
					}
					else if (value.equals("ReadAloud")){
						//朗读没有实现
					}
					else if(value.equals("VoiceInput")){
						Setting.showToast(context,context.getString(R.string.VoiceInputTips));
					}
					else if (value.startsWith("voice_")) {
						((WindowsIE)getParent()).setVoiceSpeaker(value.substring("voice_".length()));
					}
					else if (value.equals("HaveBgMusicSetting") || value.equals("NoBgMusicSetting")) {
						((WindowsIE)getParent()).setBgMusicSetting(value);
					}
					else if(value.equals("StopRead")){
						
					}
					else if (value.equals("NewsSetting")){
						
						// Opens a separate launcher window named NewsWnd; without a Launcher
						// nothing happens.
						if (Launcher.getInstance(context)!=null){
							Launcher.getInstance(context).openWindow(new NewsOrderSettingWindow(context,Launcher.getInstance(context).createWindowLayoutParams()),"NewsWnd",context.getString(R.string.mews_wnd_name),"");
						}
					}
					else if (value.equals("MenuTextSizeSMALLEST")){
						((WindowsIE)getParent()).setFontSize(1);
					}
					else if(value.equals("MenuTextSizeSMALLER")){
						((WindowsIE)getParent()).setFontSize(2);
					}
					else if(value.equals("MenuTextSizeNORMAL")){
						((WindowsIE)getParent()).setFontSize(3);
					}
					else if(value.equals("MenuTextSizeLARGER")){
						((WindowsIE)getParent()).setFontSize(4);
					}
					else if(value.equals("MenuTextSizeLARGEST")){
						((WindowsIE)getParent()).setFontSize(5);
					}
				}});
			if (Launcher.getInstance(context)!=null){
				Launcher.getInstance(context).desktopLayout.addView(menupanel);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Puts the share button in the tool button's slot; nothing in this class swaps them back.
	 */
	public void showShareButton(){
		shareButton.setVisibility(View.VISIBLE);
		toolButton.setVisibility(View.GONE);
	}
	/**
	 * Repeats the constructor's placement for new bar params; each button reads the bounds of the
	 * one placed before it, so the order must stay file, favorite, tool, then share and
	 * fullscreen.
	 */
	public void relayout(LayoutParams layoutparams){
		this.setLayoutParams(layoutparams);
		
		
		fileButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.isForeignLocale?Setting.size80:Setting.size80,Setting.size40,margin+Setting.size4,margin));
		Setting.LayoutBounds fileSize= Setting.getBounds(fileButton);
		
		favoriteButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.isForeignLocale?Setting.size100:Setting.size80,fileSize.height,fileSize.right+Setting.size4,fileSize.top));
		Setting.LayoutBounds favoriteSize= Setting.getBounds(favoriteButton);
		
		toolButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.isForeignLocale?Setting.size80:Setting.size80,fileSize.height,favoriteSize.right+Setting.size4,fileSize.top));
		Setting.LayoutBounds toolSize= Setting.getBounds(toolButton);
		
		shareButton.setLayoutParams(new AbsoluteLayout.LayoutParams(fileSize.width,fileSize.height,favoriteSize.right+Setting.size4,fileSize.top));
		
		fullscreenButton.setLayoutParams(new AbsoluteLayout.LayoutParams(fileSize.width,fileSize.height,toolSize.right+Setting.size4,fileSize.top));
	}
	

	protected void showShareMenu(){
		List<QQGroupListInfo> groups= Launcher.getInstance(context).getQQGroupList2();
		Object[] groupMenus=null;
		if (groups!=null && groups.size()>0){
			groupMenus=new Object[groups.size()];
		
			for (int i=0;i<groups.size();i++){
				QQGroupListInfo entity=groups.get(i);
				// Each group's key is title_groupID, for example title Team with id 7 gives
				// Team:Team_7.
				groupMenus[i]=entity.getTitle()+":"+entity.getTitle()+"_"+entity.getGroupID();
			}
		}
		
		
		// With a null or empty group list, groupMenus stays null and the first entry's submenu
		// slot holds null.
		Object[] menus=new Object[]{

			new Object[]{
				context.getString(R.string.ie_share_menu_toqq)+"..:ToQQ",groupMenus
			},
			context.getString(com.bramenex.Setting.isFreeShareMode(context)?R.string.ie_share_menu_tofree:R.string.ie_share_menu_tofree1)+":ToFree",

				};
		
		try {
			MenuPanel menupanel=new MenuPanel(context,menus);
			menupanel.setTag("MenuPanel_1");
			menupanel.setListener(new EventPool().new NoOpListener(){
				@Override
				public void onOperate(EventPool.OperateEvent operateevent) {
					String value=operateevent.getPara().toString();
					// ToFree hands the current URL to launchTarget; every other key, group keys
					// included, goes to handleAction together with the current URL.
					if (value.equals("ToFree")){
						if (Launcher.getInstance(context)!=null){
							Launcher.getInstance(context).launchTarget(((WindowsIE)getParent()).getCurrentUrl());
						}
						
					}
					else{
						if (Launcher.getInstance(context)!=null){
							Launcher.getInstance(context).handleAction(((WindowsIE)getParent()).getCurrentUrl(), value);
						}
						
					}
				}});
			if (Launcher.getInstance(context)!=null){
				Launcher.getInstance(context).desktopLayout.addView(menupanel);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Throws if the parent is not a WindowsIE.
	 */
	private void openPage(String url){
		((WindowsIE)getParent()).loadPageUrl(url);
	}
	// Stores where the next popup menu opens: under the clicked button, below this menu bar
	private void rememberPosition(View view){
		try {
			// The pressed view's parent is this bar; if the cast or a bounds lookup throws, the
			// previous popup position is left unchanged.
			Setting.LayoutBounds menuBounds= Setting.getBounds((IEMenuLayout)view.getParent());
			// For example, a button at left 200 with size4 of 4 puts the menu at 204. A bar with
			// screenY 100 and height 40 puts it at 140.
			Setting.popupX= Setting.getBounds(view).left+Setting.size4;
			Setting.popupY=menuBounds.screenY+menuBounds.height;
		} catch (Exception e) {
		}
	}
}
