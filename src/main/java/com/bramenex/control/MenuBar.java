/*
 * Builds a horizontal bar of four text buttons that each open a drop-down MenuPanel, and forwards
 * the chosen menu action to the enclosing MapNavigator. A tap first stores a popup position in the
 * shared Setting fields through onButtonClicked. A show method then builds a list of
 * "title:action" strings, attaches a listener that matches the reported action, and adds the panel
 * to the Launcher's desktop layout. Button positions chain from left to right, each taken from the
 * bounds of the button before it, both in the constructor and in updateLayout.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.MapNavigator;
import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.EventPool;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.mobiletool.Setting;

import java.util.Locale;

public class MenuBar extends AbsoluteLayout {
	private Context context;
	private ImageButtonEx fileButton;
	private ImageButtonEx toolButton;
	private ImageButtonEx favButton;
	private ImageButtonEx navButton;
	/**
	 * Used both as the top offset of every button and as extra left indent for the first one, so
	 * with menuGap 4 the file button starts at x 8, y 4.
	 */
	private int topMargin = 4;

	public MenuBar(Context c, LayoutParams ael) {
		super(c);
		setLayoutParams(ael);
		context = c;
		setBackgroundResource(R.drawable.menubg);

		int buttonHeight = Setting.menuButtonHeight;

		String fileText = context.getString(R.string.BtnFile);
		fileButton = new ImageButtonEx(context, fileText, R.drawable.clearbg, 0, 0, false);
		fileButton.setTextColor(Color.LTGRAY);

		// Only this first button reads its width from Setting, picking the wide width when
		// Setting.wideMenu is set; the other three copy its width and height from the bounds read
		// just below.
		AbsoluteLayout.LayoutParams fileLayout = new AbsoluteLayout.LayoutParams(
				Setting.wideMenu ? Setting.wideMenuButtonWidth : Setting.menuButtonWidth, buttonHeight,
				Setting.menuGap + topMargin, topMargin);
		addView(fileButton, fileLayout);
		// These bounds are reused for every later button, so all four share the file button's size
		// and top.
		Setting.LayoutBounds parentBounds = Setting.getBounds(fileButton);
		fileButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onButtonClicked(v);
				showFileMenu();
			}
		});

		String navigator = context.getString(R.string.BtnNavigator);
		navButton = new ImageButtonEx(context,navigator,R.drawable.clearbg,0,0,false);
		navButton.setTextColor(Color.LTGRAY);
		// Placed menuGap to the right of the file button's right edge: a right edge of 88 with a
		// gap of 4 puts this button at x 92.
		LayoutParams navLayout = new AbsoluteLayout.LayoutParams(parentBounds.width,
				parentBounds.height,parentBounds.right+Setting.menuGap,parentBounds.top);
		addView(navButton,navLayout);
		Setting.LayoutBounds navBounds = Setting.getBounds(navButton);
		navButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				onButtonClicked(v);
				showNavigatorMenu();
			}
		});
		
		String favorate = context.getString(R.string.BtnFavorate);
		favButton = new ImageButtonEx(context,favorate,R.drawable.clearbg,0,0,false);
		favButton.setTextColor(Color.LTGRAY);
		// Size and top still come from the file button, but x chains off the navigator button's
		// right edge, so navBounds must be read first.
		LayoutParams favLayout = new AbsoluteLayout.LayoutParams(parentBounds.width,
				parentBounds.height,navBounds.right+Setting.menuGap,parentBounds.top);
		addView(favButton,favLayout);
		Setting.LayoutBounds favBounds = Setting.getBounds(favButton);
		favButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				onButtonClicked(v);
				showFavorateMenu();
			}
		});
		
		
		String toolText = context.getString(R.string.BtnTool);
		toolButton = new ImageButtonEx(context, toolText, R.drawable.clearbg,
				0, 0, false);
		toolButton.setTextColor(Color.LTGRAY);

		AbsoluteLayout.LayoutParams toolLayout = new AbsoluteLayout.LayoutParams(
				parentBounds.width, parentBounds.height, favBounds.right
						+ Setting.menuGap, parentBounds.top);
		addView(toolButton, toolLayout);
		toolButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onButtonClicked(v);
				showToolMenu();
			}
		});
	}

	/**
	 * Each entry is a title, a colon and an action name, and the listener compares the event
	 * parameter against those same action names. The "-" before a colon is passed to MenuPanel as
	 * part of the entry; in every menu here it sits on an entry that has another entry after it.
	 */
	private void showFileMenu() {
		String menuTitle = context.getString(R.string.MenuSaveAsPic);
		String saveBase = menuTitle + ":SaveAsPic";
		String createWebTitle = context
				.getString(R.string.MenuCreateWebShortCut);
		String createWeb = createWebTitle + "-:CreateWebShortCut";
		String closeTitle = context.getString(R.string.MenuCloseMe);
		String closeMe = closeTitle + ":CloseMe";
		Object[] menuList = new Object[] { saveBase, createWeb, closeMe };
		
		try {
			MenuPanel menuPanel = new MenuPanel(context, menuList);
			menuPanel.setTag("MenuPanel_1");
			// The listener runs later, outside this try, and casts getParent() to MapNavigator, so
			// the bar must sit directly inside a MapNavigator when an entry is chosen.
			menuPanel.setListener(new EventPool().new NoOpListener() {
				@Override
				public void onOperate(EventPool.OperateEvent oe) {
					String path = oe.getPara().toString();
					if (path.equals("CreateWebShortCut")) {
						((MapNavigator)getParent()).showShortcutDialog();
					}else if (path.equals("SaveAsPic")) {
						((MapNavigator)getParent()).captureScreenshot();
					} else if (path.equals("CloseMe")) {
						((MapNavigator)getParent()).reportTag();
					}
				}
			});
			// Without a Launcher instance the panel is built but never attached, so nothing
			// appears; an exception while building it has the same result, because the catch is
			// empty.
			if (Launcher.getInstance(context) != null)
				Launcher.getInstance(context).desktopLayout.addView(menuPanel);

		} catch (Exception e) {

		}
	}

	private void showNavigatorMenu() {
		String menuTitle = context.getString(R.string.MenuSearchPOI);
		String poi = menuTitle + ":SearchPOI";
		
		menuTitle = context.getString(R.string.MenuSearchLine);
		String bus = menuTitle+":SearchLine";
		menuTitle = context.getString(R.string.MenuDriveSearch);
		String direct = menuTitle + "-:DriveSearch";

		menuTitle = context.getString(R.string.MenuVisitPOI);
		String loc = menuTitle + ":VisitPOI";
		
		
		Object[] menuList = new Object[] { poi, bus, direct,loc };
		try {
			MenuPanel menuPanel = new MenuPanel(context, menuList);
			menuPanel.setTag("MenuPanel_1");
			menuPanel.setListener(new EventPool().new NoOpListener() {
				@Override
				public void onOperate(EventPool.OperateEvent oe) {
					String path = oe.getPara().toString();
					
					
					if (path.equals("VisitPOI")) {
						((MapNavigator)getParent()).showMyLocation();
						
					}else if (path.equals("SearchPOI")) {
						((MapNavigator)getParent()).showSearchDialog();
						
					} else if (path.equals("SearchLine")) {
						((MapNavigator)getParent()).showBusLineDialog();
						
					} else if (path.equals("DriveSearch")) {
						((MapNavigator)getParent()).showRouteDialog();
						
					}
					
					

				}
			});
			if (Launcher.getInstance(context) != null)
				Launcher.getInstance(context).desktopLayout.addView(menuPanel);

		} catch (Exception e) {

		}
	}
	private void showToolMenu() {
		String googleMapText = context.getString(R.string.MenuGoogleMap);
	     String googleMap = googleMapText + ":GoogleMap";
	     String baiduMapText = context.getString(R.string.MenuBaiduMap);
	     String baiduMap = baiduMapText + ":BaiduMap";
	     String mapEngineText = context.getString(R.string.MenuMapEngine);
	     mapEngineText += "-:MapEngine";

	     // Sub-menu: the first entry is the parent item, the nested array holds its children
	     Object[] mapEngineMenu = new Object[]{
	          mapEngineText,
	          new Object[]{
	            googleMap,
	            baiduMap
	          }
	     };
		
		
		String menuTitle = context.getString(R.string.MenuPreWebPage);
		String pre = menuTitle + ":PreWebPage";
		menuTitle = context.getString(R.string.MenuBackWebPage);
		String back = menuTitle + "-:BackWebPage";
		menuTitle = context.getString(R.string.MenuRefresh);
		String refresh = menuTitle + ":RefreshIE";
		// menuList mixes plain strings with the nested map-engine array, which comes first.
		Object[] menuList = new Object[] { mapEngineMenu,pre, back,refresh};
		try {
			MenuPanel menuPanel = new MenuPanel(context, menuList);
			menuPanel.setTag("MenuPanel_1");
			menuPanel.setListener(new EventPool().new NoOpListener() {
				@Override
				public void onOperate(EventPool.OperateEvent oe) {
					// For the two map-engine children, the action name itself is handed to
					// setMapEngine, so those strings also serve as the engine identifiers.
					String path = oe.getPara().toString();
					
					if (path.equals("PreWebPage")) {
						((MapNavigator)getParent()).goForward();
						
					} else if (path.equals("BackWebPage")) {
						((MapNavigator)getParent()).goBack();
						
					} else if (path.equals("RefreshIE")) {
						((MapNavigator)getParent()).reloadPage();
						
					} else if(path.equals("GoogleMap") ||path.equals("BaiduMap")){
						((MapNavigator)getParent()).setMapEngine(path);
					}

				}
			});
			if (Launcher.getInstance(context) != null)
				Launcher.getInstance(context).desktopLayout.addView(menuPanel);

		} catch (Exception e) {

		}
	}
	
	/**
	 * Repeats the constructor's placement on the existing buttons and reads Setting again, so
	 * changed widths or gaps take effect. The order matters because each button's x comes from the
	 * bounds of the button before it.
	 */
	public void updateLayout(AbsoluteLayout.LayoutParams ael) {
		setLayoutParams(ael);

		int buttonHeight = Setting.menuButtonHeight;

		AbsoluteLayout.LayoutParams fileLayout = new AbsoluteLayout.LayoutParams(
				Setting.wideMenu ? Setting.wideMenuButtonWidth : Setting.menuButtonWidth, buttonHeight,
				Setting.menuGap + topMargin, topMargin);
		fileButton.setLayoutParams(fileLayout);
		Setting.LayoutBounds parentBounds = Setting.getBounds(fileButton);
		
		
		LayoutParams navLayout = new AbsoluteLayout.LayoutParams(parentBounds.width,
				parentBounds.height,parentBounds.right+Setting.menuGap,parentBounds.top);
		navButton.setLayoutParams(navLayout);
		Setting.LayoutBounds navBounds = Setting.getBounds(navButton);
		
		LayoutParams favLayout = new AbsoluteLayout.LayoutParams(parentBounds.width,
				parentBounds.height,navBounds.right+Setting.menuGap,parentBounds.top);
		favButton.setLayoutParams(favLayout);
		
		Setting.LayoutBounds favBounds = Setting.getBounds(favButton);
		
		AbsoluteLayout.LayoutParams toolLayout = new AbsoluteLayout.LayoutParams(
				parentBounds.width, parentBounds.height, favBounds.right
						+ Setting.menuGap, parentBounds.top);	
		toolButton.setLayoutParams(toolLayout);

	}
	
	
	

	
	private void showFavorateMenu() {
		// An empty setting still splits into one element, so menuList always has at least two
		// slots.
		String mFavList = Setting.readSetting(context, "MapFavorate", "");
		// Entries are separated by "tesufengefu"; each entry is title + "tesudefengefu" + url
		String[] arrys = mFavList.split("tesufengefu");
		Object[] menuList = new Object[arrys.length+1];
			
			String setWall = context.getString(R.string.MenuAddtoFavorate);
	        // The "-" is added only when stored favorites exist, that is, when entries follow this
	        // one.
	        setWall += !mFavList.equals("")?"-":"";
			 menuList[0] =  setWall + ":AddtoFavorate";
			for(int i= 0;i<arrys.length;i++){
				String arryItem = arrys[i].trim();
				// An entry without the inner separator leaves its slot null. Otherwise the stored
				// title becomes the entry title, and the stored URL after the separator becomes
				// its action.
				if(arryItem.contains("tesudefengefu")){
					String[] tem = arryItem.split("tesudefengefu");
					menuList[i+1] = tem[0]+":"+tem[1];
				}
			}
	      

		
		try {
			MenuPanel menuPanel = new MenuPanel(context, menuList);
			menuPanel.setTag("MenuPanel_1");
			menuPanel.setListener(new EventPool().new NoOpListener() {
				@Override
				public void onOperate(EventPool.OperateEvent oe) {
					String path = oe.getPara().toString();
					
					
					if (path.equals("AddtoFavorate")) {
						((MapNavigator)getParent()).showFavoriteDialog();
						
					}else if(path.toLowerCase(Locale.getDefault()).startsWith("http://")
							|| path.toLowerCase(Locale.getDefault()).startsWith("https://")){
						((MapNavigator)getParent()).openUrl(path);
					}
					
					

				}
			});
			if (Launcher.getInstance(context) != null)
				Launcher.getInstance(context).desktopLayout.addView(menuPanel);

		} catch (Exception e) {

		}
	}
	/**
	 * Records where the next menu drops down in the static Setting.popupX and popupY. x is the
	 * tapped button's screen x plus menuGap, and y is the bar's screen y plus its height, just
	 * under the bar. For example, a button at screen x 92, a gap of 4 and a bar at screen y 0 with
	 * height 40 give 96 and 40. Every click handler calls this before its show method; if it
	 * fails, the previous values stay in place.
	 */
	private void onButtonClicked(View v) {
		try {
			MenuBar p = (MenuBar) v.getParent();
			Setting.LayoutBounds pLayoutBounds = Setting.getBounds(p);
			Setting.popupX = Setting.getBounds(v).screenX + Setting.menuGap;
			Setting.popupY = pLayoutBounds.screenY + pLayoutBounds.height;
		} catch (Exception e) {

		}
	}

}
