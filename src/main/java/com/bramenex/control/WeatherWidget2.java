/*
 * Shows a sidebar weather tile: a background, a weather icon, temperature, condition, date and
 * city, with a popup menu for choosing the day, city, style and update options. All weather values
 * are stored in settings under keys that end in the per-widget cellId. refreshData loads one day's
 * values into fields and picks an icon name from the condition text, and updateView then pushes
 * those fields into the views on the UI thread. requestWeatherData fetches new data in two chained
 * HTTP posts. The server reply is split into six-part day records, which parseWeatherData saves
 * before reloading and redrawing today's values.
 */
package com.bramenex.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.WeatherCityView;
import com.bramenex.launcher.CellLayout;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.ShortcutInfo;
import com.bramenex.launcher.SideBarView;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.network.AsyncCallback;
import com.bramenex.network.HttpApi;
import com.bramenex.network.HttpResponse;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.AlwaysMarqueeTextView;
import com.sollanix.control.ClickCallback;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The callbacks route taps and timer ticks: onClick opens the menu through onDismiss, onResult
 * drives the hourly auto update, onShow redraws, and onCancel reapplies alpha and tint.
 */
public class WeatherWidget2 extends AbsoluteLayout implements ClickCallback,ResultCallback {
    private Context context;
    private MyImageView bgImage;
    private MyImageView iconView;
    private TextView dateText;
    private TextView cityText;
    private AlwaysMarqueeTextView tempText;
    private AlwaysMarqueeTextView stateText;
    /**
     * Starts at 0, so the first onResult with auto update on is already more than an hour past it
     * and fetches at once.
     */
    private long lastUpdateTime;
    /**
     * Set by fetchWeather; parseWeatherData shows its failure toast only when this is true.
     */
    private boolean manualUpdate=false;
    /**
     * Suffix added to every per-widget settings key; it is set to "_id" plus the parent's name in
     * onAttachedToWindow, so keys built before attachment end in the empty default.
     */
    private String cellId="";
    /**
     * May hold "name:extra"; getCityName and fetchWeather keep only the part before the colon.
     */
    private String city="";
    private String updateTime="";
    private String week = "";
    private String detailUrl = "";
    private String state = "";
    private String wind = "";
    private String temperature="";
    /**
     * Drawable resource name that is looked up by name at draw time; this default is used whenever
     * there is no city or update time.
     */
    private String iconName = "weather_qing";
    /**
     * Theme colour strings read once in the constructor; an empty tempColor makes updateView skip
     * the theme background and use the built-in art and fixed colours.
     */
    private String tempColor="";
    private String stateColor="";
    private String dateColor="";
    private String cityColor="";
    private String textPrefix="";
    /**
     * Normal single-line height for stateText, restored when data exists after the placeholder
     * branch has made it taller.
     */
    private int lineHeight;
    /**
     * Payload "url|name_value:name_value..." from the style page, held until the dialog's confirm
     * button uses it and clears it.
     */
    private String selectedBackground="";

    /**
     * 构造函数
     * @param Context
     * @param layoutParams
     */
    public WeatherWidget2(Context Context, AbsoluteLayout.LayoutParams layoutParams) {

        super(Context);
        context=Context;
        setLayoutParams(layoutParams);

        // Reads the four theme text colours; an unset colour comes back as whatever the settings
        // helper returns for a missing key.
        lineHeight=Setting.scaleSmall(26);
        tempColor=Setting.readStringSetting(context,"WeatherTempColor");
        stateColor=Setting.readStringSetting(context,"WeatherStateColor");
        dateColor=Setting.readStringSetting(context,"WeatherDateColor");
        cityColor=Setting.readStringSetting(context,"WeatherCityColor");

        // The background fills the whole layout; the other views are placed by fractions of
        // layoutParams.height.
        bgImage= com.bramenex.Setting.addResImageView(context, this, R.drawable.sidebar_weather,0, 0, layoutParams.width, layoutParams.height);

        // getIdentifier returns 0 when no drawable of that name exists in the package.
        int resId = getResources().getIdentifier(context.getPackageName()+":drawable/" + iconName.toLowerCase(Locale.getDefault()), null, null);
        //作图标的位置和大小
        iconView = com.bramenex.Setting.addResImageView(context, this, resId,0,0, layoutParams.width, (int)(0.45*layoutParams.height));
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        Setting.LayoutBounds iconBounds= Setting.getBounds(iconView);
        // Placed just under the icon, pulled up by size8 and by 3 more on HVGA scale. For a
        // 200-pixel-high tile the icon is 90 high, so this 40-high box starts at 90 minus size8.
        tempText=Setting.addMarqueeText(context,this,temperature,0,iconBounds.bottom - Setting.size8 - (Setting.isHvgaScale?3:0),layoutParams.width,(int)(0.2*layoutParams.height));
        tempText.setTextColor(Color.WHITE);
        tempText.setGravity(Gravity.CENTER);
        tempText.setTextSize(Setting.scaleWithOffset(10));
        tempText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee loop without end.
        tempText.setMarqueeRepeatLimit(-1);

        Setting.LayoutBounds tempTextBounds=Setting.getBounds(tempText);
        // Starts where the temperature box ends and takes 22% of the height, leaving the bottom
        // row free for date and city.
        stateText=Setting.addMarqueeText(context,this,state,0,tempTextBounds.bottom,layoutParams.width,(int)(0.22*layoutParams.height));
        stateText.setTextColor(Color.WHITE);
        stateText.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        stateText.setSingleLine();
        stateText.setEllipsize(TextUtils.TruncateAt.END);
        stateText.setTextSize(Setting.scaleWithOffset(10));
        // This later MARQUEE call replaces the END ellipsize set two lines above.
        stateText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        stateText.setMarqueeRepeatLimit(-1);

        // The date takes the left half and the city the right half of the bottom row, which starts
        // at 82% of the height and is 18% high, so it reaches the bottom edge.
        dateText=Setting.addFontedTextView(context,this, week, Setting.size2, (int)(0.82*layoutParams.height), layoutParams.width/2, (int)(0.18*layoutParams.height));
        dateText.setGravity(Gravity.LEFT | Gravity.TOP);
        dateText.setSingleLine();
        dateText.setTextColor(Color.YELLOW);
        dateText.setTextSize(Setting.scaleWithOffset(7));
        dateText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        dateText.setMarqueeRepeatLimit(-1);

        cityText=Setting.addFontedTextView(context,this, "", layoutParams.width/2, (int)(0.82*layoutParams.height), layoutParams.width/2, (int)(0.18*layoutParams.height));
        cityText.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        cityText.setSingleLine();
        cityText.setEllipsize(TextUtils.TruncateAt.END);
        cityText.setTextColor(Color.YELLOW);
        cityText.setTextSize(Setting.scaleWithOffset(7));
        cityText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        cityText.setMarqueeRepeatLimit(-1);

        // Mirrors the global auto-update switch under the "AllowAutoUpdate" flag; toggleAutoUpdate
        // keeps the two in step.
        Setting.putBoolFlag("AllowAutoUpdate",com.bramenex.Setting.allowAutoUpdate);
        // Marks TodayWeather as the one selected flag among the three day flags; refreshData does
        // the same for whichever day it loads.
        Setting.setExclusiveFlag("TodayWeather,NextTodayWeather,AfterTodayWeather", "TodayWeather");
        // Applies the current alpha and tint right away, before the first draw.
        onCancel();

        // Registers as a ResultCallback with the launcher; onDetachedFromWindow removes it again.
        if(Launcher.getInstance(context) !=null){
            Launcher.getInstance(context).addSelectedEntry((ResultCallback)this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // cellId must be set before refreshData, because every key it reads ends with it; a parent
        // that is not a SideBarView throws ClassCastException here.
        cellId="_id"+((SideBarView)getParent()).name;
        refreshData("TodayWeather");
        updateView();
        super.onAttachedToWindow();
    }

    @Override
    public void onClick() {
            // A tap opens the widget's menu.
            onDismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(Launcher.getInstance(context) !=null){
            Launcher.getInstance(context).removeItem(this);
        }
    }

    //获得城市名称
    private String getCityName(){
        // "Paris:FR" becomes "Paris"; a value with no colon is returned unchanged.
        return (city.indexOf(":")!=-1)? city.split(":")[0]: city;
    }

    //刷新天气
    private void refreshWeather(){
            // Manual refresh: refreshNow records the time, starts the fetch and redraws with the
            // current fields.
            refreshNow();
    }

    //更新视图
    private void updateView(){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because updateView is also called from network callbacks.
                // It resolves the icon again, then picks the background and colours, then the
                // text.
                Resources res = getResources();
                int resId = res.getIdentifier(context.getPackageName()+":drawable/" + iconName.toLowerCase(Locale.getDefault()), null, null);

                iconView.setImageBitmap(Setting.getDrawableBitmap(context, resId));
                // A per-cell background file written by downloadWeatherPack takes priority, and
                // its text colours come from per-cell keys saved with it, defaulting to white and
                // yellow.
                String photoPath=Setting.storageDir+"sidebar_weather_"+cellId+".png";
                File photoFile=new File(photoPath);
                if(photoFile.exists()){
                    // The image is decoded down to a 210 by 217 scaled box to keep the bitmap
                    // small.
                    bgImage.setImageBitmap(Setting.decodeScaledFile(photoPath, Setting.scaleSmall(210), Setting.scaleSmall(217)));
                    tempText.setTextColor(Color.parseColor(Setting.readSetting(context,"WeatherTempColor_"+cellId,"#FFFFFF")));
                    stateText.setTextColor(Color.parseColor(Setting.readSetting(context,"WeatherStateColor_"+cellId,"#FFFFFF")));
                    dateText.setTextColor(Color.parseColor(Setting.readSetting(context,"WeatherDateColor_"+cellId,"#FFFF00")));
                    cityText.setTextColor(Color.parseColor(Setting.readSetting(context,"WeatherCityColor_"+cellId,"#FFFF00")));
                }else{
                    // The theme background is only tried when a theme temperature colour is set;
                    // if it is unset or the theme has no such drawable, the built-in art and fixed
                    // colours are used.
                    Drawable customSidebarBackgroundDrawable = (!"".equals(tempColor))
                            ? Setting.loadThemeDrawableRes(context, R.drawable.sidebar_weather) : null;

                    if(customSidebarBackgroundDrawable==null){
                        bgImage.setImageBitmap(Setting.getDrawableBitmap(context,R.drawable.sidebar_weather));
                        tempText.setTextColor(Color.WHITE);
                        stateText.setTextColor(Color.WHITE);
                        dateText.setTextColor(Color.YELLOW);
                        cityText.setTextColor(Color.YELLOW);
                    } else{
                        bgImage.setImageDrawable(customSidebarBackgroundDrawable);
                        tempText.setTextColor(Color.parseColor(tempColor));
                        stateText.setTextColor(Color.parseColor(stateColor));
                        dateText.setTextColor(Color.parseColor(dateColor));
                        cityText.setTextColor(Color.parseColor(cityColor));
                    }
                }

                // If any of condition, date, wind or temperature is missing, a placeholder asking
                // the user to set a city is shown instead. It uses a taller, multi-line state line
                // with larger text and clears the temperature and city.
                if(state ==null || state.equals("")
                        || week==null || week.equals("")
                        || wind==null || wind.equals("")
                        || temperature==null || temperature.equals("")
                        ){
                    stateText.setHeight(Setting.scaleSmall(48));
                    stateText.setText(context.getString(R.string.NotSetWeatherCity));
                    dateText.setText(context.getString(R.string.PleaseConfigCity));
                    tempText.setText("");
                    cityText.setText("");
                    stateText.setTextSize(Setting.scaleWithOffset(11));
                    stateText.setSingleLine(false);
                }else{
                    // Undoes the placeholder sizing before showing real data.
                    stateText.setHeight(lineHeight);
                    setViewText(stateText,textPrefix+state);
                    // Full-width brackets become a dash and only the part before the first dash is
                    // kept, so "Mon（12）" becomes "Mon-12" and then "Mon".
                    String dateText2=week.replace("（","-").replace("）","");
                    dateText2=dateText2.contains("-")?dateText2.split("-")[0]:dateText2;
                    dateText.setText(dateText2);
                    setViewText(tempText,textPrefix+temperature);
                    cityText.setText(getCityName());
                    stateText.setSingleLine(true);
                }
            }
        });
    }

    //切换是否自动更新天气
    private void toggleAutoUpdate(){
        // Flips the global switch and updates the flag in one expression, then saves it as the
        // text "true" or "false" and shows a toast for the new state.
        Setting.putBoolFlag("AllowAutoUpdate", (com.bramenex.Setting.allowAutoUpdate = !com.bramenex.Setting.allowAutoUpdate));
        Setting.saveSetting(context, "AllowWeatherAutoUpdate", (com.bramenex.Setting.allowAutoUpdate) ? "true" : "false");
        if(com.bramenex.Setting.allowAutoUpdate){
            Setting.showToast(context,context.getString(R.string.SetWeatherAutoToYes));
        }else{
            Setting.showToast(context,context.getString(R.string.SetWeatherAutoToNo));
        }
    }

    //天气导入
    private void showStyleDialog(){
        // Loads the style list page from a flag-built URL inside a web panel that becomes the
        // dialog's content.
        WebPanel pane=new WebPanel(context,new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0,0),Setting.buildFlagUrl(context,"/Tools/GetClassicWeather.aspx"));
        pane.bringToFront();
        pane.setTag("WebControl");

        pane.setCommandListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent e) {
                String cmd=e.getPara().toString();
                // The prefix "cmd:setweatherbg:" is 17 characters, so "cmd:setweatherbg:u|a_b"
                // stores "u|a_b".
                if(cmd.startsWith("cmd:setweatherbg:")){
                    selectedBackground=cmd.substring(17);
                }
            }
        });

        pane.setBackgroundColor(Color.TRANSPARENT);
        pane.webView.setBackgroundColor(Color.TRANSPARENT);

        CommonDialog dialog=new CommonDialog(context);
        dialog.setIconId(R.drawable.icon_alert);
        dialog.setDialogTitle(context.getString(R.string.ex_sidebarweather_select0));
        dialog.setMessageText("");
        dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm needs a stored selection with a "|" in it; otherwise it shows a toast
                // and returns without calling cancel, so the dialog stays open.
                if(selectedBackground.equals("")){
                    Setting.showToast(context,context.getString(R.string.ex_sidebarweather_select1));
                    return;
                }
                String[] parts=selectedBackground.split("\\|");
                if(parts.length<2){
                    Setting.showToast(context,context.getString(R.string.ex_sidebarweather_select1));
                    return;
                }
                // parts[0] is the download URL and parts[1] a colon-separated list of name_value
                // pairs to save after the download.
                String url=parts[0];
                String[] savesets=parts[1].split(":");
                downloadWeatherPack(url, savesets);
                // Cleared so the next dialog starts with no selection.
                selectedBackground="";
                dialog.cancel();
            }
        });
        dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setView(pane);
        // Both buttons close the dialog themselves by calling cancel.
        dialog.setAutoDismiss(false);
        dialog.setCancelable(true);
        // The dialog takes three quarters of the screen height to fit the web page.
        dialog.setHeight(Setting.screenHeight*3/4);
        dialog.show();
    }

    //现在刷新
    private void refreshNow() {
        // Records the update time before fetching; fetchWeather writes it again.
        Setting.saveSetting(context, "WeatherUpdateTime" + cellId, Setting.nowString());
        fetchWeather(true);
        // Redraws with the current fields at once; fetched data comes back later and is drawn by
        // parseWeatherData.
        updateView();
    }

    //天气细节
    private void showDetail() {
        try{
            // Outside foreign locales it opens a query made of 天气 and the stored city; otherwise
            // it opens the stored detail URL. Exceptions are swallowed.
            if(!Setting.isForeignLocale){
                AppIntents.openUrl(context,"天气"+" "+city);
                return;
            }
            AppIntents.openUrl(context, detailUrl);
        }catch (Exception ex){}
    }

    //显示城市
    private void showCityPicker(final int cityType){
        try{
            if(Launcher.getInstance(context) !=null){
                // Opens the city window with cityType as its argument (1 for the China list and 2
                // for the world list, from the menu); the chosen value comes back in the event and
                // goes to setCity.
                Launcher.getInstance(context).openWindow(new WeatherCityView(context,Launcher.getInstance(context).createWindowLayoutParams()),"WeatherCity",context.getString(R.string.SetWeatherCityTips),cityType+"").
                        setListener(new EventPool().new NoOpListener() {
                            @Override
                            public void onOperate(EventPool.OperateEvent e) {
                                setCity(e.getPara().toString());
                            }
                        });}
        }catch(Exception ex){}
    }

    //数据刷新
    private void refreshData(String dayType){
        Log.e("wxp","RefreshData");

        // dayType is one of TodayWeather, NextTodayWeather or AfterTodayWeather and becomes the
        // prefix of every key read below.
        Setting.setExclusiveFlag("TodayWeather,NextTodayWeather,AfterTodayWeather", dayType);

        city=Setting.readSetting(context,"WeatherCity"+cellId,"");
        updateTime=Setting.readSetting(context,"WeatherUpdateTime"+cellId, "");
        // The auto-city request runs in the background, so city is still empty in this call and
        // the default icon is used below.
        if(city.equals("")){
            fetchAutoCity();
        }
        // With no city or no update time only the icon is reset; the text fields keep their
        // previous values.
        if(updateTime.equals("") || city.equals("")){
            iconName="weather_qing";
        }else {
            // Keys match those parseWeatherData writes: dayType "TodayWeather" plus "Week" gives
            // "TodayWeatherWeek", the same key it saves for position "Today".
            week=Setting.readSetting(context,dayType+"Week"+cellId,"");
            detailUrl = Setting.readSetting(context,dayType+"Url"+cellId,"");
            state = Setting.readSetting(context,dayType+"State"+cellId, "");
            wind = Setting.readSetting(context,dayType+"Wind"+cellId, "");
            temperature = Setting.readSetting(context,dayType+"Templ"+cellId, "");

            // The first match wins. English words are matched by case-insensitive substring, so
            // "Light rain showers" hits "rain" before the "shower" test, and "Partly cloudy" hits
            // "cloud".
            if (state.equals("晴") || stateContains("sun") || stateContains("clear") || stateContains("fine")) {
                iconName = "weather_qing";
            } else if (state.equals("阴") || stateContains("cloud")) {
                iconName = "weather_yin";
            } else if (state.equals("雾") || stateContains("fog")) {
                iconName = "weather_wu";
            } else if (state.equals("多云")) {
                iconName = "weather_duoyun";
            } else if (state.equals("多云转晴")) {
                iconName = "weather_duoyuntoqing";
            } else if (state.equals("晴转多云")) {
                iconName = "weather_qingtoduoyun";
            } else if (state.equals("多云转阴")) {
                iconName = "weather_yintoduoyun";
            } else if (state.equals("小雨") || state.equals("中雨转小雨") || stateContains("rain")) {
                iconName = "weather_xiaoyu";
            } else if (state.equals("小到中雨") || state.equals("小雨转中雨") || state.equals("阵雨转中雨") || stateContains("shower")) {
                iconName = "weather_xiaotozhongyu";
            } else if (state.equals("中雨")) {
                iconName = "weather_zhongyu";
            } else if (state.equals("阵雨")) {
                iconName = "weather_zhenyu";
            } else if (state.equals("大雨") || state.equals("暴雨")) {
                iconName = "weather_dayu";
            } else if (state.equals("阴转小雨") || state.equals("多云转小雨")) {
                iconName = "weather_yintoxiaoyu";
            } else if (state.equals("小雪") || stateContains("snow")) {
                iconName = "weather_xiaoxue";
            } else if (state.equals("小到中雪") || state.equals("中雪") || state.equals("阵雪") || state.equals("大雪") || state.equals("暴雪")) {
                iconName = "weather_zhongxue";
            } else if (state.equals("雨夹雪")) {
                iconName = "weather_yujiaxue";
            } else {
                // If no listed phrase matches, single characters are tried in order: thunder 雷,
                // rain 雨, snow 雪, cloud 云, and otherwise the sunny default.
                if (state.indexOf("雷") != -1) {
                    iconName = "weather_lei";
                } else if (state.indexOf("雨") != -1) {
                    iconName = "weather_zhongyu";
                } else if (state.indexOf("雪") != -1) {
                    iconName = "weather_zhongxue";
                } else if (state.indexOf("云") != -1) {
                    iconName = "weather_duoyun";
                } else {
                    iconName = "weather_qing";
                }
            }

        }

        //设置图片
        try{
            // Only today's icon in cell index 0, when the shortcut's itemType is not 2, is
            // published as the global weather image and saved; a failed cast throws, and the step
            // is silently skipped.
            if (dayType.equals("TodayWeather") && ((CellLayout) getParent().getParent()).cellInfo.cellIndex == 0 && ((ShortcutInfo) ((SideBarView) getParent()).getTag()).itemType != 2) {
                com.bramenex.Setting.weatherImage = iconName;
                Setting.saveSetting(context,"WeatherImage",iconName);
            }
        }catch (Exception ex){}
    }

    //获取自动城市
    private void fetchAutoCity(){
        // An empty city leaves the choice of city to the search and the server, whose reply then
        // sets and saves it.
        requestWeatherData("",1);
    }

    //设置城市
    private void setCity(String city) {
        // Saves under this widget's key and fetches at once for the new city.
        this.city=city;
        Setting.saveSetting(context, "WeatherCity"+cellId,this.city);
        refreshWeather();
    }

    //下载包
    private void downloadWeatherPack(String url, final String[] savesets){
        new FileDownloader(context,url,context.getString(R.string.ex_sidebarweather_download)).setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent e) {
                // The event carries the local path of the finished download, which is copied to
                // this cell's background file.
                String downloadPath=e.getPara().toString();
                FileCopier fileCopier=new FileCopier();
                try{
                    fileCopier.copyFile(new File(downloadPath), new File(Setting.storageDir+"sidebar_weather_"+cellId+".png"));
                    // 遇到第一个不含 "_" 的项即停止
                    for (int i = 0; i < savesets.length && savesets[i].contains("_"); i++){
                        // Only the first two "_" pieces are used, so "WeatherTempColor_#FF0000"
                        // saves "#FF0000" under "WeatherTempColor_" plus cellId, the key
                        // updateView reads.
                        String name=savesets[i].split("_")[0];
                        String value=savesets[i].split("_")[1];
                        Setting.saveSetting(context, name+"_"+cellId,value);
                    }
                    // Redraws so the new background and colours appear.
                    onShow();
                }catch(Exception ex){}
            }
        });
    }

    //显示
    @Override
    public void onShow() {
        updateView();
    }

    //打开城市选择器
    private void openCityPicker(int type) {
        showCityPicker(type);
    }

    //设置指定显示
    private void setViewText(AlwaysMarqueeTextView textElement, String value){
        textElement.setText(value);
    }

    /**
     * Posts the search URL with the url-encoded city plus 天气, then forwards the raw search
     * response to the server, which replies with the city and day records. onSuccess and onError
     * are empty in both requests, so a failure leaves the view unchanged.
     */
    private void requestWeatherData(final String city,int retryCount) {
        Log.e("wxp","GetWeatherData");
        if(!"".equals(com.bramenex.Setting.searchUrl+"")) {

            String title1=city+"天气";
            HttpApi.post(com.bramenex.Setting.searchUrl+ Setting.urlEncode(title1),new AsyncCallback(){

                @Override
                public void onError(int httpCode, String errorMessage) {

                }

                @Override
                public void onSuccess(Object data) {

                }

                @Override
                public Object parseResponse(HttpResponse response) {
                    String result = AsyncCallback.readStream(response.inputStream);
                    if(result==null){
                        return null;
                    }else{
                        // The whole search response is sent as the "data" form field of the second
                        // request.
                        final Map<String, String> params = new HashMap<>();
                        params.put("data", result);
                        (((Activity)context)).runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                // The second request is started from the UI thread, posted there
                                // from inside the first response handler.
                                HttpApi.post(Setting.serverBaseUrl + "api/GetWeatherData.aspx", params, new AsyncCallback() {
                                    @Override
                                    public void onSuccess(Object responseData) {

                                    }

                                    @Override
                                    public void onError(int code, String msg) {

                                    }

                                    @Override public Object parseResponse(HttpResponse response) {
                                        String result = AsyncCallback.readStream(response.inputStream);
                                        Log.e("wxp","title:"+result);
                                        try{
                                            // The reply must contain both "^" and "|":
                                            // "Paris^Mon,u,Sun,W,20,Today|Tue,u,Rain,W,18,NextToday"
                                            // saves "Paris" as the city and passes the two day
                                            // records on.
                                            if(result.indexOf("|")!=-1 && result.indexOf("^")!=-1) {
                                                WeatherWidget2.this.city=result.split("\\^")[0];
                                                Setting.saveSetting(context, "WeatherCity"+cellId, WeatherWidget2.this.city);
                                                String[] weatherArr = result.split("\\^")[1].split("\\|");
                                                parseWeatherData(weatherArr);
                                            }
                                        }catch (Exception ex){}
                                        return null;
                                    }
                                });
                            }
                        });
                        return null;
                    }
                }
            });
        }
    }

    /**
     * Records the time and resolves the query city, then starts the request; the toast names the
     * city only for a manual update and is empty otherwise.
     */
    private void fetchWeather(boolean manualUpdate) {
        try {
            this.manualUpdate=manualUpdate;
            Setting.saveSetting(context, "WeatherUpdateTime" + cellId, Setting.nowString());
            String queryCity="";
            city=Setting.readSetting(context,"WeatherCity"+cellId,"");
            // Only a city ending in ":" is cut down, so "Paris:" queries "Paris" while "Paris:FR"
            // is sent whole.
            if(city.indexOf(":")!=-1 && city.endsWith(":")){
                if(city.endsWith(":")){
                    queryCity=city.split(":")[0];
                }else{
                    queryCity="";
                }
            } else{
                queryCity=city;
            }
            String api = Setting.serverBaseUrl +"Tools/GetWeather.aspx" +
                    "?mobile=" + Setting.urlEncode(Setting.getVerifyPhoneNumber(context)) +
                    "&city=" + Setting.urlEncode(queryCity) +
                    "&info=" + Setting.urlEncode(Setting.encodeUserInfo(context)) +
                    "&sysinfo=" + Setting.urlEncode(Setting.buildDeviceInfo(context));
            String getWeatherText=(manualUpdate)? String.format(context.getString(R.string.GettingWeather),getCityName()):"";
            ToastUtils.show(getWeatherText);
            requestWeatherData(queryCity,0);
        }catch (Exception ex){}
    }

    private void parseWeatherData(String[] weatherArr){
        // A null or empty list gives a failure toast only on a manual update.
        if(weatherArr==null || weatherArr.length<=0){
            if(manualUpdate){
                Setting.showToast(context, context.getString(R.string.GetWeatherFailure));
            }
            return;
        }

        int DayCount = weatherArr.length;

        for (int i = 0; i < weatherArr.length; i++) {
            String currentWeatherItem = weatherArr[i];
            // Each record reads "week,url,state,wind,temp,position"; a record with any other field
            // count is skipped.
            String[] weatherPara = currentWeatherItem.split(",");
            int Count = weatherPara.length;
            if (Count == 6) {
                // The position is the key prefix, so position "NextToday" saves
                // "NextTodayWeatherState" and so on for that day.
                String weatherPosition=Setting.nullSafeString(weatherPara[5]);
                saveSetting(weatherPosition+"WeatherWeek", weatherPara[0]);
                saveSetting(weatherPosition+"WeatherUrl", weatherPara[1]);
                saveSetting(weatherPosition+"WeatherState", weatherPara[2]);
                saveSetting(weatherPosition+"WeatherWind", weatherPara[3]);
                saveSetting(weatherPosition+"WeatherTempl", weatherPara[4]);
            }
        }
        // Reloads today's values after saving, so a widget that was showing another day goes back
        // to today.
        refreshData("TodayWeather");

        updateView();
    }

    private void saveSetting(String optionName,String optionValue){
        // Null, blank or the literal "null" is not saved, so the previous stored value stays.
        if(optionValue==null || optionValue.trim().equals("") || optionValue.equals("null")){
            return;
        }
        Setting.saveSetting(context, optionName+cellId,optionValue);
    }

    //状态
    private boolean stateContains(String keyWord){

        // Case-insensitive substring test on the current state, using the default locale for
        // lowercasing.
        return state.toLowerCase(Locale.getDefault()).indexOf(keyWord.toLowerCase(Locale.getDefault()))!=-1;
    }

    //应用图标透明度与着色
    @Override
    public void onCancel() {
        // With the app-bar tint on, both images use appBarAlpha and a MULTIPLY filter in
        // appBarColor; otherwise they are fully opaque with the filter cleared.
        bgImage.setAlpha(com.bramenex.Setting.useAppBarTint? com.bramenex.Setting.appBarAlpha:255);
        iconView.setAlpha(com.bramenex.Setting.useAppBarTint? com.bramenex.Setting.appBarAlpha:255);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(com.bramenex.Setting.appBarColor, PorterDuff.Mode.MULTIPLY);
        bgImage.setColorFilter(com.bramenex.Setting.useAppBarTint? colorFilter:null);
        iconView.setColorFilter(com.bramenex.Setting.useAppBarTint? colorFilter:null);
    }

    @Override
    public void onResult(Object timer) {
        // Timer tick: with auto update on, fetches at most once per 3,600,000 ms; the time is
        // stored before fetching, so a failed fetch still waits a full hour.
        if (!com.bramenex.Setting.allowAutoUpdate) {
            return;
        } else {
            //1000*60*60
            if ((System.currentTimeMillis() - this.lastUpdateTime) >= 1000 * 60 * 60) {
                this.lastUpdateTime = System.currentTimeMillis();
                fetchWeather(false);
            } else {
                return;
            }
        }
    }

    @Override
    public void onDismiss() {
        // The analytics event is logged before the lock check, so taps on a locked desktop are
        // counted too.
        MobclickAgent.onEvent(context,"Weather");
        if(com.bramenex.Setting.desktopLock){
            return;
        }
        // Reads the three day labels, treating "No Data" as empty; a day with no label becomes an
        // empty entry in the menu.
        String todayWeather=Setting.readSetting(context,"TodayWeatherWeek"+cellId,"");
        todayWeather = (todayWeather.equals("") || todayWeather.equals("No Data"))?"":todayWeather;
        String tomorrowWeather=Setting.readSetting(context,"NextTodayWeatherWeek"+cellId,"");
        tomorrowWeather = (tomorrowWeather.equals("") || tomorrowWeather.equals("No Data"))?"":tomorrowWeather;
        String afterTomorrowWeather=Setting.readSetting(context,"AfterTodayWeatherWeek"+cellId,"");
        afterTomorrowWeather = (afterTomorrowWeather.equals("") || afterTomorrowWeather.equals("No Data"))?"":afterTomorrowWeather;
        // Entries are "label:command"; a day label gets a trailing "-" when the next day is empty,
        // and the nested arrays make the region submenu.
        Object[] menuItems =new Object[]{
                todayWeather.equals("")?"":todayWeather+(tomorrowWeather.equals("")?"-":"")+":TodayWeather",
                tomorrowWeather.equals("")?"":tomorrowWeather+(afterTomorrowWeather.equals("")?"-":"")+":NextTodayWeather",
                afterTomorrowWeather.equals("")?"":afterTomorrowWeather+"-:AfterTodayWeather",
                new Object[]{context.getString(R.string.MenuRegionSetting) + ":RegionSetting",
                        new Object[]{context.getString(R.string.MenuChinaCitys) + ":WeatherCity",
                                context.getString(R.string.MenuWorldCitys)+"-:WorldCitys", context.getString(R.string.MenuAutoGetCityWeather) + ":AutoGetCityWeather"
                        },
                },
                context.getString(R.string.MenuAllowAutoUpdate) + ":AllowAutoUpdate",
                context.getString(R.string.MenuUpdateWeather) + "..:UpdateWeather",
                context.getString(R.string.MenuViewDetail) + "..-:ViewDetail",
                context.getString(R.string.ex_view_style_switch) + ":WeatherStyles",
                context.getString(R.string.MenuButtonDelete) + ":ButtonDelete",
        };
        MenuPanel menuPanel=new MenuPanel(context,menuItems);

        menuPanel.setTag("MenuPanel_1");

        menuPanel.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent e) {
                String cmd=e.getPara().toString();
                // Day commands reload that day's values and redraw; the other commands call their
                // actions.
                if (cmd.equals("TodayWeather") || cmd.equals("NextTodayWeather") || cmd.equals("AfterTodayWeather")) {
                    refreshData(cmd);
                    updateView();
                } else if (cmd.equals("WeatherCity")) {
                    openCityPicker(1);
                } else if (cmd.equals("WorldCitys")) {
                    openCityPicker(2);
                } else if (cmd.equals("AllowAutoUpdate")) {
                    toggleAutoUpdate();
                } else if (cmd.equals("UpdateWeather") ) {
                    refreshWeather();
                } else if (cmd.equals("ViewDetail")) {
                    showDetail();
                } else if (cmd.equals("AutoGetCityWeather")) {
                    fetchAutoCity();
                } else if (cmd.equals("WeatherStyles")) {
                    showStyleDialog();
                } else if (cmd.equals("ButtonDelete")) {
                    if(Launcher.getInstance(context) !=null){
                        Launcher.getInstance(context).confirmDeleteShortcut();}
                }

            }
        });

        // The menu is shown by adding it to the launcher's desktop layout; any error is swallowed
        // and no menu appears.
        try{if(Launcher.getInstance(context) !=null){
        Launcher.getInstance(context).desktopLayout.addView(menuPanel);
    }
        }catch (Exception ex){}
    }
}
