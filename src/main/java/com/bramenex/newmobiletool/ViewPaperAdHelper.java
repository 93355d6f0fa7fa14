/*
 * Builds a banner carousel for the top of a screen. It inflates a layout holding a ViewPager and a
 * RadioGroup of indicator dots, fetches an ad list as XML from the server, and turns each Ad
 * element into an AdItem with an image page. While the layout is attached to a window and there is
 * more than one page, the pager advances every 5 seconds. A response without Ad elements yields
 * one blank item. Tapping a page either opens a launcher screen picked by keywords in its link, or
 * launches the ad's package, downloads an APK or opens a browser.
 */
package com.bramenex.newmobiletool;

import com.ixvaria.theme.ThemeManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.PageTransformer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.MobileCircleWindow;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.InstalledAppDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

/***
 * 加载界面顶部的广告
 * 
 */
public class ViewPaperAdHelper {
	private Context context;
	private ArrayList<AdItem> ads = new ArrayList<AdItem>();
	private ViewPager pager;
	private ArrayList<View> pageViews = new ArrayList<View>();
	private RadioGroup radioGroup;
	private RadioButton[] radioButtons;
	/**
	 * Grows on each auto-scroll tick and is used modulo the ad count, e.g. with 3 ads a value of 3
	 * shows page 0.
	 */
	private int currentPage = 0;
	private LinearLayout rootLayout;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates the helper. Message 1001 is one auto-scroll tick.
	 */
	private Handler autoScrollHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1001) {
				// 自动轮播到下一页
				if(ads != null && ads.size() > 0) {
					currentPage++;
					pager.setCurrentItem(currentPage % ads.size());
				}
				// A null window token means the layout is detached, so the tick is not re-posted;
				// the attach listener restarts it.
				if(autoScrollHandler != null && rootLayout.getWindowToken() != null) {
					autoScrollHandler.sendEmptyMessageDelayed(1001, 5000);
				}				
			}
		};

	};
	private AdPagerAdapter adapter;

	/**
	 * Fetches ads at once and allows a cached response.
	 */
	public ViewPaperAdHelper(Context context) {
		this.context = context;
		initViews();
		loadAds(false);
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		rootLayout = (LinearLayout) inflater.inflate(
				R.layout.title_viewpage, null);
		pager = (ViewPager) rootLayout.findViewById(R.id.home_myGallery);
		radioGroup = (RadioGroup) rootLayout.findViewById(R.id.home_galleryRaidoGroup);
		rootLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (pageViews.size() > 1) {
					// Clears any queued tick first so that attaching more than once keeps a single
					// 5-second cycle.
					autoScrollHandler.removeMessages(1001);
					autoScrollHandler.sendEmptyMessageDelayed(1001, 5000);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				autoScrollHandler.removeMessages(1001);
			}
		});
	}
	
	public LinearLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * Replaces ads in place when the response holds Ad tags, appends one ImageView per ad to
	 * pageViews, then builds or refreshes the adapter and the indicator dots. Because ads is
	 * cleared rather than reassigned, an adapter already holding the list sees the new contents.
	 */
	private void parseAds(XmlDom rxml) {
		if (rxml != null) {

			List<XmlDom> elements = rxml.tags("Ad");
			if (elements != null && elements.size() > 0) {
				if (!ads.isEmpty()) {
					ads.clear();
				}
				for (XmlDom ad : elements) {
					AdItem adItem = new AdItem();
					adItem.setTitle(ad.text("Title") == null ? "" : ad
							.text("Title"));
					adItem.setHref(ad.text("Href") == null ? "" : ad
							.text("Href"));
					adItem.setImageUrl(ad.text("ImageUrl") == null ? "" : ad
							.text("ImageUrl"));
					adItem.setPackageName(ad.text("Package") == null ? ""
							: ad.text("Package"));
					ads.add(adItem);
				}
			}
			if (ads != null && ads.size() > 0) {
				ArrayList<View> views = new ArrayList<View>();
				for (int i = 0; i < ads.size(); i++) {
					ImageView iv = new MyImageView(context);
					iv.setScaleType(ScaleType.CENTER_CROP);
					views.add(iv);
				}
				pageViews.addAll(views);
				// The adapter, transformer and page listener are set up only on the first
				// successful parse; later parses just hand the lists to updateData.
				if (adapter == null) {
					currentPage = 0;

					adapter = new AdPagerAdapter(pageViews,ads,context);
					pager.setAdapter(adapter);
					pager.requestLayout();
					
					PageTransformer pt = new PageTransformer(){
					    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
					    @Override
					    public void transformPage(View view, float position) {
						// Pages within one width of centre shrink to at least 0.85 and fade to at
						// least 0.5 alpha. For a 400x300 page at position -0.1, scaleFactor is
						// 0.9, horzMargin is 20, vertMargin is 15, translationX is 20 - 7.5 =
						// 12.5, and alpha is 0.5 + (0.05 / 0.15) * 0.5 ≈ 0.67.
						int pageWidth = view.getWidth();
						int pageHeight = view.getHeight();

						if (position < -1) { // [-Infinity,-1)
						    // This page is way off-screen to the left.
						    view.setAlpha(0);

						} else if (position <= 1) { // [-1,1]
						    // Modify the default slide transition to shrink the page as well
						    float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
						    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
						    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
						    if (position < 0) {
						      view.setTranslationX(horzMargin - vertMargin / 2);
						    } else {
						    	view.setTranslationX(-horzMargin + vertMargin / 2);
						    }

						    // Scale the page down (between 0.85 and 1)
						    view.setScaleX(scaleFactor);
						    view.setScaleY(scaleFactor);

						    // Fade the page relative to its size.
						    view.setAlpha(0.5f + (scaleFactor - 0.85f) / (1 - 0.85f) * (1 - 0.5f));

						} else { // (1,+Infinity]
						    // This page is way off-screen to the right.
							view.setAlpha(0);
						}
					    }
					};
					// Passing true makes the pager draw pages from last to first.
					pager.setPageTransformer(true, pt);

					pager.setOnPageChangeListener(new OnPageChangeListener() {

						@Override
						public void onPageSelected(int arg0) {
							currentPage = arg0;
							// radioButtons is filled further down in this method, before any page
							// change can fire. The modulo keeps the index inside the array.
							radioGroup.check(radioButtons[arg0 % radioButtons.length].getId());
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
				}
				else{
					adapter.updateData(ads,pageViews);
				}
				// The array is sized once, from the ad count of the first parse; later parses
				// reuse its length.
				if (radioButtons == null) {
					radioButtons = new RadioButton[ads.size()];
				}
				radioGroup.removeAllViews();
				for (int i = 0; i < radioButtons.length; i++) {
					LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gallery_icon,
							null);
					radioButtons[i] = (RadioButton) layout
							.findViewById(R.id.gallery_radiobutton);
					// The id equals the page index, which lets onPageSelected check dot i by id.
					radioButtons[i].setId(i);
					// 设置RadioButton的宽高6dp
					float density = context.getResources().getDisplayMetrics().density;
					// Converts 6dp to pixels with rounding, e.g. density 2.0 gives 12 and density
					// 1.5 gives 9.
					int size = (int) (density * 6 + 0.5f);
					LayoutParams params = new LayoutParams(size,
							size);
					radioButtons[i].setLayoutParams(params);
					// 设置RadioButton之间间隔
					params.setMargins(4, 0, 4, 0);
					radioButtons[i].setClickable(false);
					// A View can have only one parent, so the button must leave its inflated
					// wrapper before addView, which would otherwise throw.
					layout.removeView(radioButtons[i]);
					radioGroup.addView(radioButtons[i]);
				}

			}
			// Auto-scroll starts only when there are at least two pages.
			if (pageViews != null && pageViews.size() > 1) {
				autoScrollHandler
						.sendEmptyMessageDelayed(1001, 5000);
			}

		}
	}

	/**
	 * Holds the image URL, link and package name of one ad.
	 */
	public class AdItem {
		private String imageUrl;
		private String href;
		private String packageName;


		public void setTitle(String string) {
		}

		public void setImageUrl(String string) {
			this.imageUrl = string;
		}

		public void setHref(String string) {
			this.href = string;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getHref() {
			return href;
		}
	}

	/**
	 * Requests the ad list as XML. The callback either parses it or falls back to a single blank
	 * page.
	 */
	private void loadAds(boolean refreshCache) {
		AQuery aq = new AQuery(context);
		String url = Setting.defaultServerUrl + "tools/getadlist.aspx";
		AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>() {

			@Override
			public void callback(String url, XmlDom rxml, AjaxStatus status) {
				super.callback(url, rxml, status);
				// A non-null tag("Ad") means at least one Ad element. A failed request with a null
				// document takes the fallback branch as well.
				if (rxml != null && rxml.tag("Ad") != null) {
					parseAds(rxml);				
				}
				else
				{
					
					ads.clear();
					// This blank item has a null image URL and link, so its page shows the default
					// colour and a tap on it does nothing.
					AdItem ad = new AdItem();
					ads.add(ad);
					
					if (ads != null && ads.size() > 0) {
						ArrayList<View> views = new ArrayList<View>();
						for (int i = 0; i < ads.size(); i++) {
							ImageView iv = new MyImageView(context);
							iv.setScaleType(ScaleType.CENTER_CROP);
							views.add(iv);
						}
						pageViews.addAll(views);
						if (adapter == null) {
							currentPage = 0;

							adapter = new AdPagerAdapter(pageViews,ads,context);
							pager.setAdapter(adapter);
							pager.requestLayout();
							
							PageTransformer pt = new PageTransformer(){
							    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
							    @Override
							    public void transformPage(View view, float position) {
								int pageWidth = view.getWidth();
								int pageHeight = view.getHeight();

								if (position < -1) { // [-Infinity,-1)
								    // This page is way off-screen to the left.
								    view.setAlpha(0);

								} else if (position <= 1) { // [-1,1]
								    // Modify the default slide transition to shrink the page as well
								    float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
								    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
								    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
								    if (position < 0) {
								      view.setTranslationX(horzMargin - vertMargin / 2);
								    } else {
								    	view.setTranslationX(-horzMargin + vertMargin / 2);
								    }

								    // Scale the page down (between 0.85 and 1)
								    view.setScaleX(scaleFactor);
								    view.setScaleY(scaleFactor);

								    // Fade the page relative to its size.
								    view.setAlpha(0.5f + (scaleFactor - 0.85f) / (1 - 0.85f) * (1 - 0.5f));

								} else { // (1,+Infinity]
								    // This page is way off-screen to the right.
									view.setAlpha(0);
								}
							    }
							};
							pager.setPageTransformer(true, pt);
							pager.setOnPageChangeListener(new OnPageChangeListener() {

								@Override
								public void onPageSelected(int arg0) {
									// Only moves the indicator; currentPage is not updated by this
									// listener.
									radioGroup.check(radioButtons[arg0 % radioButtons.length].getId());
								}

								@Override
								public void onPageScrolled(int arg0, float arg1,
										int arg2) {
								}

								@Override
								public void onPageScrollStateChanged(int arg0) {
								}
							});
						}
						else{
							adapter.updateData(ads,pageViews);
						}
						if (radioButtons == null) {
							radioButtons = new RadioButton[ads.size()];
						}
						radioGroup.removeAllViews();
						for (int i = 0; i < radioButtons.length; i++) {
							LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gallery_icon,
									null);
							radioButtons[i] = (RadioButton) layout
									.findViewById(R.id.gallery_radiobutton);
							radioButtons[i].setId(i);
							// 设置RadioButton的宽高6dp
							float density = context.getResources().getDisplayMetrics().density;
							int size = (int) (density * 6 + 0.5f);
							LayoutParams params = new LayoutParams(size,
									size);
							radioButtons[i].setLayoutParams(params);
							// 设置RadioButton之间间隔
							params.setMargins(4, 0, 4, 0);
							radioButtons[i].setClickable(false);
							layout.removeView(radioButtons[i]);
							radioGroup.addView(radioButtons[i]);
						}

					}
				}
			}
		};
		// With AQuery an expire value of 0 forces a fresh network fetch, while -1 accepts any
		// cached copy.
		aq.ajax(url, XmlDom.class, refreshCache ? 0 : -1, cb);
	}

	/**
	 * Tries the link handlers in order: an internal link handled by MobileToolUtils ends here;
	 * then an installed package is launched; then a URL containing ".apk" is downloaded; any other
	 * URL opens in a browser.
	 */
	private void openAd(String url, String packageName) {
		if (MobileToolUtils.handleInternalLink(context, url))
			return;
		if (!TextUtils.isEmpty(packageName)
				&& SystemInfo
						.isPackageInstalled(context, packageName)) {
			ThemeManager.launchPackage(context, packageName);
		} else {
			if (url.contains(".apk")) {
				DownloadUtils.startDownload(url, "", true,
						context);
			} else {
				AppIntents.openBrowser(context, url, "nobar");
			}
		}
	}

	/**
	 * Shares the helper's ad and view lists by reference and pairs page i with views.get(i) and
	 * items.get(i).
	 */
	private class AdPagerAdapter extends PagerAdapter {
	
	    private List<View> views = null;
	    private Context context;
	    private ArrayList<AdItem> items;
	    
	    public AdPagerAdapter(List<View> views, ArrayList<AdItem> items , Context context ){
	        this.items = items;
	        this.views = views;
	        this.context = context;
	        
	    }
	        @Override  
	        public void destroyItem(View arg0, int arg1, Object arg2) {  
	        	((ViewPager)arg0).removeView(views.get(arg1));
	          
	        }  
	      
	        @Override  
	        public int getCount() {              
	            // The page count comes from items, so views must hold at least as many entries.
	            return items.size();  
	        }  
	        @Override  
	        public int getItemPosition(Object object) {
	            
	             // The PagerAdapter default returns POSITION_UNCHANGED, so notifyDataSetChanged
	             // keeps pages that are already built instead of rebuilding them.
	             return super.getItemPosition(object);
	        }
	        @Override   
	        public Object instantiateItem(View arg0, final int position) {              
	        	// Returns the page view itself as the key object, which isViewFromObject matches
	        	// by identity.
	        	View iv= views.get(position);
	        		((ViewPager) arg0).addView(iv);
	            

	        	if(items != null){
	  	          AdItem item = items.get(position);
	                if(item.getImageUrl() != null && !"".equals(item.getImageUrl())){
	              	  // A real image clears the pager background; an empty URL loads the bg_line
	              	  // colour into the page instead.
	              	  pager.setBackgroundDrawable(null);
	              	  GlideUtil.loadImage(context, item.getImageUrl(), (ImageView)iv);
	                }else{
	              	  // 设置默认背景颜色
	              	  GlideUtil.loadResourceFit(context, R.color.bg_line, (ImageView)iv);
	                }	        		
	        	}
	        	iv.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Looks up the item when the tap happens, so after updateData the click
						// uses the current list.
						AdItem item = items.get(position);
						// A blank link makes the tap do nothing.
						if (!Setting.nullSafeString(item.getHref()).trim().equals("")) {
							// The flag URL is tested against keywords in order and the first match
							// wins; no match falls through to openAd.
							String flagUrl = Setting.buildFlagUrl(context, item.getHref());
							if (flagUrl.contains("MoDouCharge")) {							
								if(Launcher.getInstance(context) != null){
									Launcher.getInstance(context).toggleTopMenu(false,context.getString(R.string.RechargeCenter));
								}							
							} 
							else if(flagUrl.contains("UpgradeMember")) {
								Launcher.getInstance(context).toggleTopMenu(true,context.getString(R.string.UpgradeCenter));
							}
							else if(flagUrl.contains("OpenTask")){
								((Launcher)context)
								.openWindow(
										new MobileCircleWindow(context, 
										((Launcher)context).createWindowLayoutParams(),
										0), "MobilCircleReplyDetail",
										context.getString(R.string.Task_Center), "");
							}
							else if (flagUrl.contains("OpenInstallAppTask")) {
								new InstalledAppDialog().showInstallAppDialog(context);
							}
							else if(flagUrl.contains("OpenTheme")){
								WindowLauncher.showThemeCenter(context);
								
							}
							else if (flagUrl.contains("MakeTheme")) {
								WindowLauncher.showMakeTheme(context);
								
							}
							else if(flagUrl.contains("Games")){
								MobileToolUtils.showMenuPanel(context);
							}
							else if(flagUrl.contains("com.dalongtech.cloud")){
								WindowLauncher.showMobileCircleWindow(context);
							}
							else {
								// Rebuilds the flag URL and lets openAd choose between package
								// launch, download and browser.
								openAd(Setting.buildFlagUrl(context, item.getHref()), item.getPackageName());	
							}
						
						}						
						
					}
	        		
	        	});
	            
	            return iv;        
	        }  
	      
	        @Override  
	        public boolean isViewFromObject(View arg0, Object arg1) {              
	            return arg0   ==  arg1;  
	        }    

	        /**
	         * Swaps the list references and notifies the pager. Because getItemPosition keeps
	         * existing pages, only the count and newly built pages reflect the new data.
	         */
	        public void updateData(ArrayList<AdItem> items,List<View> views) {
	        	this.items = items;
	        	this.views = views;
				notifyDataSetChanged();
			}
	    }  
}
