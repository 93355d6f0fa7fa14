/*
 * A popup menu is built from an array of entries. Each entry is either a "label:key" string or an
 * Object[] whose first element is the label text and whose second holds submenu entries. The
 * public constructors close any open MenuPanel_1 to _3 windows first. buildMenu then sizes the
 * panel from its labels, draws a framed background, adds one MenuItemView per entry and places the
 * panel at Setting.popupX/popupY, kept on screen. Clicking an item that carries entries opens a
 * child MenuPanel that forwards its events to this panel's listener; clicking a leaf closes all
 * menus and publishes its key to the listener set through setListener.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

public class MenuPanel extends AbsoluteLayout {
	private LinearLayout layout;
	private Context context;
	/**
	 * Menu level: "MenuPanel_1" for the top menu; children alternate between "MenuPanel_2" and
	 * "MenuPanel_3".
	 */
	private String tag;
	ScrollView scrollpanle;
	private EventPool.NoOpListener listener;
	/**
	 * The last clicked item's submenu entries and a count of repeat clicks on it; together they
	 * toggle that submenu.
	 */
	private Object[] pre=null;
	private int count=0;
	public MenuPanel(Context context, Object[] options)
	{
		super(context);
		init(context,options);
	}
	private void init(Context context, Object[] options) {
		this.context=context;
		// Menus built through the public constructors are always the top level.
		tag="MenuPanel_1";
		try
	    {
	    	// Closing every level first keeps a single menu tree on screen; failures are ignored.
	    	if (Launcher.getInstance(context)!=null) Launcher.getInstance(context).closeWindow("MenuPanel_3");
	    	if (Launcher.getInstance(context)!=null) Launcher.getInstance(context).closeWindow("MenuPanel_2");
	    	if (Launcher.getInstance(context)!=null) Launcher.getInstance(context).closeWindow("MenuPanel_1");
	    }
	    catch (Exception s)
	    {
	    	
	    }
	    //菜单自己关闭自己
        buildMenu(options);
        if (Setting.soundEnabled) Setting.startAudioService(context, "menu");
	}
	
	public MenuPanel(Context context, Object[] options, View view)
	{
		super(context);
		// The anchor position is recorded before init, so buildMenu places the menu from it.
		if (view!=null) recordAnchor(view);
		init(context,options);
		
        com.bramenex.mobilecircle.api.MobileCircleApi.countRandomTask(context);
	}
	
	/**
	 * The submenu constructor skips closing windows and the sound, and keeps the level tag passed
	 * in.
	 */
	private MenuPanel(Context context, Object[] options, String tag)
	{
		super(context);
		this.context=context;
		this.tag=tag;
        buildMenu(options);
	}
	
	// the menu is placed just below the given view
	private void recordAnchor(View view)
	{
		int[] location=new int[2];
		view.getLocationOnScreen(location);
		// Screen coordinates of the view's left edge plus menuOffsetX and its bottom edge. These
		// static values are also read by any later menu.
		Setting.popupX=location[0]+Setting.menuOffsetX;
		Setting.popupY=location[1]+view.getHeight();
	}
	
	private void buildMenu(Object[] options)
	{
		scrollpanle=new ScrollView(context);
		layout=new LinearLayout(context);
	    layout.setOrientation(LinearLayout.VERTICAL);
	    this.addView(scrollpanle, new AbsoluteLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,0,0));
	    scrollpanle.addView(layout);
	    scrollpanle.setVerticalScrollBarEnabled(false);
        layout.setPadding(0,Setting.menuPadding,0,Setting.menuPadding);
	    
	    // With null options, only an empty scroll view is added, with no frame and no position.
	    if (options==null) return;
		
        int count=0;
        int width=0;
        // The first pass counts the visible entries and the widest label. An Object[] is
        // recognised by its default toString containing "lang.Object". The label is the text
        // before the first ':', with full-width '：' turned into ':'.
        for (int i=0;i<options.length;i++)
        {
        	Object obj=options[i];
    		if (obj==null) continue;
            String buttonText="";
    		if (obj.toString().indexOf("lang.Object")!=-1)
    		{
    			Object[] objs=(Object[]) obj;
    			buttonText=objs[0].toString().split(":")[0].replace("：", ":");
    			if (buttonText.trim().equals("")) continue;
    		}
    		else
    		{
    			if (obj.toString().equals("")) continue;
    			
    			buttonText=obj.toString().split(":")[0].replace("：", ":");
        		if (buttonText.trim().equals("")) continue;
    		}
    		count++;
    		// Width is the label measured at scaleMedium(16) plus menuTextMargin, widest label
    		// winning, capped at two thirds of the screen width; a 720 screen caps it at 480.
    		int w2=Setting.measureTextLength(context, buttonText, Setting.scaleMedium(16))+Setting.menuTextMargin;
    		if (w2>width) width=w2;
    		if (width>Setting.screenWidth*2/3) width=Setting.screenWidth*2/3;
        }
        // Height is menuItemHeight per visible item plus menuExtraHeight, capped at menuMaxHeight,
        // with the rest scrolling. For example, 3×40+20 gives 140. Separator lines are not
        // counted.
        int h=Setting.menuItemHeight*count+Setting.menuExtraHeight;
        if (h>Setting.menuMaxHeight) h=Setting.menuMaxHeight;
	    layout.setLayoutParams(new FrameLayout.LayoutParams(width,h));
        
        // Corner and edge pieces are laid out from width and h. Only the top-left piece is kept,
        // so its color can be sampled.
        MyImageView imageview_lt=com.bramenex.Setting.addResImageView(context, this, R.drawable.menulefttop, 0, 0,Setting.menuCornerSize, Setting.menuCornerSize);
        com.bramenex.Setting.addResImageView(context, this, R.drawable.menurighttop, width-Setting.menuEdgeSize,0,Setting.menuEdgeSize, Setting.menuCornerSize);
        com.bramenex.Setting.addResImageView(context, this, R.drawable.menutopmiddle, Setting.menuCornerSize, 0, width-Setting.menuEdgeSize-Setting.menuCornerSize, Setting.menuCornerSize);
        com.bramenex.Setting.addResImageView(context, this, R.drawable.menuleftbottom, 0, h-Setting.menuEdgeSize, Setting.menuCornerSize, Setting.menuEdgeSize);
        com.bramenex.Setting.addResImageView(context, this, R.drawable.menurightbottom, width-Setting.menuEdgeSize, h-Setting.menuEdgeSize, Setting.menuEdgeSize, Setting.menuEdgeSize);
        com.bramenex.Setting.addResImageView(context, this, R.drawable.menubottommiddle, Setting.menuCornerSize, h-Setting.menuEdgeSize, width-Setting.menuEdgeSize-Setting.menuCornerSize, Setting.menuEdgeSize);
        com.bramenex.Setting.addResImageView(context, this, R.drawable.menumiddleleft, 0, Setting.menuCornerSize, Setting.menuCornerSize, h-Setting.menuEdgeSize-Setting.menuCornerSize);
        com.bramenex.Setting.addResImageView(context, this, R.drawable.menumiddleright, width-Setting.menuEdgeSize, Setting.menuCornerSize, Setting.menuEdgeSize, h-Setting.menuEdgeSize-Setting.menuCornerSize);
        // The disabled button fills the inside of the frame. It is painted with the top-left
        // piece's pixel at (9,9) so the fill matches the frame.
        ImageButton imagebutton_lt=Setting.addImageButton(context, this, 0, Setting.menuInset, Setting.menuInset, width-Setting.menuEdgeSize, h-Setting.menuEdgeSize);
        
        if (imageview_lt!=null&&imageview_lt.getDrawable()!=null)
        {
        	Bitmap bmp=Setting.drawableToBitmap(imageview_lt.getDrawable());
        	imagebutton_lt.setBackgroundColor(bmp.getPixel(9, 9));
        }
        imagebutton_lt.setEnabled(false);
        
        int vertical=Setting.separatorMargin;

        // The second pass applies the same skips as the first pass, so the item count matches the
        // height.
        for (int i=0;i<options.length;i++)
        {
        	Object obj=options[i];
            if (obj==null) continue;
            String buttonText="";
            String menuKey="";
            Object action=null;
    		if (obj.toString().indexOf("lang.Object")!=-1)
    		{
    			Object[] objs=(Object[]) obj;
    			action=objs[1];
    			buttonText=objs[0].toString().split(":")[0].replace("：", ":");
    			if (buttonText.trim().equals("")) continue;
    			// The key is the text after the first ':'. "Delete:ButtonDelete" gives
    			// "ButtonDelete"; with no colon, indexOf returns -1 and the key is the whole
    			// string.
    			menuKey=objs[0].toString().substring(objs[0].toString().indexOf(":")+1);
    		}
    		else
    		{
    			if (obj.toString().trim().equals("")) continue;                                                 
    			
    			buttonText=obj.toString().split(":")[0].replace("：", ":");
        		if (buttonText.trim().equals("")) continue;
        		menuKey=obj.toString().substring(obj.toString().indexOf(":")+1);
    		}
            // A trailing '-' on a label requests a separator; every '-' is removed from the shown
            // text.
            AbsoluteLayout sep =new MenuItemView(context, menuKey, buttonText.replace("-", ""), action, new LinearLayout.LayoutParams(width,
                    Setting.menuItemHeight));
    		// The tag uses the option index, so skipped entries leave gaps but tags stay unique.
    		sep.setTag("menuButton_"+i);
    		sep.setOnTouchListener(new OnTouchListener() {  
                @Override  
                public boolean onTouch(View v, MotionEvent event) { 
               	 if (v.getTag()==null) return false;
                	String row=v.getTag().toString();
                	// On touch down, the raw touch point becomes the next popup origin, so a
                	// submenu opens at the finger. Returning false lets the click still fire.
                	if (event.getAction() == MotionEvent.ACTION_DOWN) {   
                		Setting.popupX=(int)event.getRawX();
                		Setting.popupY=(int)event.getRawY();
                		// highlight only the touched item
                		for (int i=0;i<MenuPanel.this.layout.getChildCount();i++)
                		{
                			if (MenuPanel.this.layout.getChildAt(i).getTag()!=null)
                			{
                				String item_t=MenuPanel.this.layout.getChildAt(i).getTag().toString();
                				if (item_t.startsWith("menuButton_"))
                				{
                					((MenuItemView)MenuPanel.this.layout.getChildAt(i)).setSelectedState(row.equals(item_t));
                				}
                			}
                		}
                	}
                	return false;
                }
            });
    		sep.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							try
						    {
								// The item's tag holds submenu entries; null marks a leaf.
								Object[] objs=(Object[])((MenuItemView) view).tag;
							    if (objs!=null)
						        {
							    	// From the top menu, both deeper levels are closed. The level
							    	// the new child will use is then closed in every case.
							    	if (tag.equals("MenuPanel_1"))
								    {
									    try
									    {
									    	if (Launcher.getInstance(context)!=null) Launcher.getInstance(context).closeWindow("MenuPanel_2");
									    	if (Launcher.getInstance(context)!=null) Launcher.getInstance(context).closeWindow("MenuPanel_3");
									    }
									    catch (Exception s)
									    {
									    	
									    }
								    }
							        // Clicks in _1 or _3 open _2, and clicks in _2 open _3.
							        final String tag2=tag.equals("MenuPanel_2")?"MenuPanel_3":"MenuPanel_2";
							        try
								    {
							            if (Launcher.getInstance(context)!=null) 
							            {
							            	Launcher.getInstance(context).closeWindow(tag2);
							            }
								    }
								    catch (Exception s)
								    {
								    	
								    }
							        // a second click on the same item only closes its submenu
							        if (objs!=pre)
							        {
							        	pre=objs;
							        	MenuPanel.this.count=0;
							        }
							        else
							        {
							        	MenuPanel.this.count++;
							        }
							        // Trace: the first click on item A sets count 0 and opens the
							        // submenu. A second click on A makes count 1 and returns after
							        // closing the child. A third click makes count 2 and opens it
							        // again. Clicking another item resets the count.
							        if (MenuPanel.this.count % 2 == 1) return;
							        MenuPanel menu=new MenuPanel(context, objs, tag2);
							        menu.setTag(tag2);
							        menu.setListener(new EventPool().new NoOpListener()
							        {

										@Override
										public void onOperate(EventPool.OperateEvent event) {
											EventPool.EventDispatcher dispatcher=new EventPool().new EventDispatcher();
											// The child republishes every key to this panel's
											// listener, so leaf clicks at any depth reach the top
											// menu's listener.
											dispatcher.addListener(MenuPanel.this.listener);
											dispatcher.publish(event.getPara().toString());
										}
							        });
							        if (Launcher.getInstance(context)!=null) 
						            {
										Launcher.getInstance(context).desktopLayout.addView(menu);
										Launcher.getInstance(context).bringBgImageToFront();
						            }
						        }
							    else
							    {
							    	try
								    {
								    	// A leaf closes all three levels, then publishes its key.
								    	// Exceptions anywhere in the click handler are swallowed.
								    	if (Launcher.getInstance(context)!=null) Launcher.getInstance(context).closeWindow("MenuPanel_3");
								    	if (Launcher.getInstance(context)!=null) Launcher.getInstance(context).closeWindow("MenuPanel_2");
								    	if (Launcher.getInstance(context)!=null) Launcher.getInstance(context).closeWindow("MenuPanel_1");
								    }
								    catch (Exception s)
								    {
								    	
								    }
								    EventPool.EventDispatcher dispatcher=new EventPool().new EventDispatcher();
								    dispatcher.addListener(listener);
								    dispatcher.publish(((MenuItemView)view).menuKey);
							    }
						    }
						    catch (Exception e)
						    {
						    	
						    }
						}
					});
    		layout.addView(sep);
    		// A light grey line, width minus separatorMargin and centred, follows an item whose
    		// label ended in '-'.
    		if (buttonText!=null&&buttonText.endsWith("-"))
            {
    			View line = new View(context);  
                line.setBackgroundColor(Color.LTGRAY);  
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(  
                		width - Setting.separatorMargin, Setting.separatorHeight);        
                lineParams.gravity = Gravity.CENTER_HORIZONTAL;
                layout.addView(line,lineParams);
    			vertical=vertical+Setting.separatorMargin;
            }
        }
        this.setFocusableInTouchMode(true);
	    this.setFocusable(true);
	    
        // keep the menu inside the screen
        int x=Setting.popupX;
        int y=Setting.popupY;
        // If the menu would overflow on the right, it opens to the left of x. For example, screen
        // 720, x=600 and width 200 give x=400; the result is then clamped at 0.
        if (Setting.screenWidth-x<width)
        {
        	x=x-width;
        }
        if (x<0) x=0;
        // If there is too little room below, the menu goes above y. If that is negative, it is
        // pinned to maxHeight-h; maxHeight 1200, y=1100 and h=300 give y=800.
        if (Setting.maxHeight-y<h)
        {
        	y=y-h;
        }

        if (y<0) y=Setting.maxHeight-h;
        
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, h, x, y);
        // If the bottom plus bottomInset still passes the screen height, the menu is raised 30 px.
        if (params.y+params.height+Setting.bottomInset>Setting.screenHeight) params.y=params.y-30;
        this.setLayoutParams(params);
        // The frame pieces were added after the scroll view, so the items are brought above them.
        this.scrollpanle.bringToFront();
        this.layout.bringToFront();
	}
 
	/**
	 * The top menu's listener receives leaf keys from this menu and all of its submenus.
	 */
	public void setListener(EventPool.NoOpListener listener) {
		this.listener=listener;
	}
	
}
