/*
 * A launcher desktop widget that shows one day's weather for its cell: a week label, an icon, the
 * city, the weather state, the wind and the temperature range. Every value is read from persisted
 * settings whose keys end in a per-widget id. loadWeather copies the chosen day's values into
 * fields and picks an icon name, and refreshViews renders those fields on the UI thread. A fetch
 * runs two HTTP posts: the first queries a search URL with the city, and the second sends that raw
 * body to the server, whose "city^day|day|..." reply is split and saved by saveForecast, then
 * reloaded and redrawn. Launcher callbacks drive the rest: onResult triggers a fetch at most once
 * per hour, and onClick opens a command menu.
 */
package com.bramenex.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.WeatherCityView;
import com.bramenex.network.AsyncCallback;
import com.bramenex.network.HttpApi;
import com.bramenex.network.HttpResponse;
import com.bramenex.launcher.CellLayout;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.ShortcutInfo;
import com.bramenex.launcher.SideBarView;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.AlwaysMarqueeTextView;
import com.sollanix.control.ClickCallback;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Locator;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherWidget extends AbsoluteLayout implements ClickCallback, ResultCallback {
    private Context context;
    private TextView weekView;
    private AlwaysMarqueeTextView stateView;
    private AlwaysMarqueeTextView windView;
    private AlwaysMarqueeTextView tempView;
    private MyImageView iconView;
    private TextView cityView;
    private MyImageView backgroundView;
    /**
     * Set on attach to "_id" plus the parent's name and appended to every settings key, so several
     * widgets keep separate data; until then it is empty.
     */
    private String widgetId = "";
    private String city = "";
    private String updateTime = "";
    private String weekText = "";
    private String detailUrl = "";
    private String weatherState = "";
    private String windText = "";
    private String tempRange = "";
    /**
     * Drawable name resolved at runtime through getIdentifier; the default is also the fallback
     * when no city or update time is saved.
     */
    private String weatherIcon = "weather_qing";
    /**
     * Millisecond time of the last automatic fetch; starting at 0 makes the first onResult with
     * auto update enabled fetch at once.
     */
    private long lastAutoUpdateTime;
    private String cityId = "";
    private String cityName;
    /**
     * Remembered by fetchWeather so saveForecast shows a failure toast only for fetches the user
     * asked for.
     */
    private boolean manualUpdate = false;
    private Setting.LayoutBounds metrics;
    private int lineHeight;
    /**
     * Prepended to the state, temperature and wind text; it stays empty because nothing in this
     * class assigns it.
     */
    private String textPrefix = "";

    /**
     * Builds the child views top to bottom with absolute positions from scaled sizes, then
     * re-anchors the three text rows to the bottom edge, applies the tint and registers for
     * launcher results.
     */
    public WeatherWidget(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        setLayoutParams(layoutParams);
        this.metrics = Setting.getBounds(layoutParams);
        this.lineHeight = Setting.scaleSmall(26);

        // The background fills the whole widget and is added first, so every later child draws
        // above it.
        this.backgroundView = com.bramenex.Setting.addResImageView(context, this, R.drawable.weather_bg, 0, 0,
                layoutParams.width, layoutParams.height);
        this.weekView = Setting.addFontedTextView(context, this, this.weekText, 0, Setting.scaleSmall(6),
                layoutParams.width, Setting.scaleSmall(30));
        this.weekView.setGravity(Gravity.CENTER_HORIZONTAL);
        this.weekView.setSingleLine();
        this.weekView.setTextColor(Color.BLACK);
        this.weekView.setTextSize(Setting.scaleWithOffset(11));
        this.weekView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.weekView.setMarqueeRepeatLimit(-1);
        Setting.LayoutBounds weekBounds = Setting.getBounds(this.weekView);
        // Resolves the default icon by name; getIdentifier returns 0 when no drawable of that name
        // exists.
        String iconName = context.getPackageName() + ":drawable/"
                + this.weatherIcon.toLowerCase(Locale.getDefault());
        int iconRes = getResources().getIdentifier(iconName, null, null);

        // The icon starts below the week label, and its height keeps the ratio of scaled 89 to
        // scaled 130 against the widget width.
        this.iconView = com.bramenex.Setting.addResImageView(context, this, iconRes, 0, weekBounds.bottom,
                layoutParams.width, layoutParams.width * Setting.scaleSmall(89) / Setting.scaleSmall(130));
        Setting.LayoutBounds iconBounds = Setting.getBounds(this.iconView);
        // The city label shares the icon's top edge, so the city name is drawn over the upper part
        // of the icon.
        this.cityView = Setting.addFontedTextView(context, this, "City", 0, weekBounds.bottom, this.metrics.width,
                Setting.scaleSmall(34));
        this.cityView.setGravity(Gravity.CENTER_HORIZONTAL);
        this.cityView.setTextColor(Color.DKGRAY);
        this.cityView.setSingleLine();
        this.cityView.setShadowLayer(2.0F, 3.0F, 3.0F, Color.GRAY);
        this.cityView.setTextSize(Setting.scaleWithOffset(15));
        this.cityView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.cityView.setMarqueeRepeatLimit(-1);

        // Provisional position 8 scaled units above the icon's bottom; the block below moves it to
        // sit just above the wind line.
        this.stateView = Setting.addMarqueeText(context, this, this.weatherState, Setting.scaleSmall(10),
                iconBounds.bottom - Setting.scaleSmall(8), this.metrics.width - Setting.size16, Setting.scaleSmall(88));
        this.stateView.setGravity(Gravity.TOP);
        this.stateView.setTextColor(Color.BLACK);
        // This replaces the Gravity.TOP set above, so the text sits on the bottom edge.
        this.stateView.setGravity(Gravity.BOTTOM);
        this.stateView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.stateView.setMarqueeRepeatLimit(-1);
        this.stateView.setTextSize(Setting.scaleWithOffset(!Setting.isForeignLocale ? 11 : 12));
        Setting.LayoutBounds stateBounds = Setting.getBounds(this.stateView);
        // Provisional position as well; only its width, height and left are kept when it is
        // re-anchored.
        this.windView = Setting.addMarqueeText(context, this, this.windText, Setting.scaleSmall(10),
                stateBounds.bottom - Setting.scaleSmall(64), layoutParams.width - Setting.size18, this.lineHeight);
        this.windView.setTextSize(Setting.scaleWithOffset(12));
        this.windView.setTextColor(Color.BLACK);
        this.windView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.windView.setMarqueeRepeatLimit(-1);
        Setting.LayoutBounds windBounds = Setting.getBounds(this.windView);
        this.tempView = Setting.addMarqueeText(context, this, this.tempRange, Setting.scaleSmall(10), windBounds.bottom,
                Setting.scaleSmall(128), this.lineHeight);
        this.tempView.setTextColor(Color.BLACK);
        this.tempView.setTextSize(Setting.scaleWithOffset(12));
        this.tempView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.tempView.setMarqueeRepeatLimit(-1);
        Setting.LayoutBounds tempBounds = Setting.getBounds(this.tempView);
        // Stack the temperature, wind and state lines upwards from the bottom edge
        this.tempView.setLayoutParams(
                new AbsoluteLayout.LayoutParams(tempBounds.width, tempBounds.height, tempBounds.left,
                        layoutParams.height - tempBounds.height - Setting.size10));
        // Bounds are re-read after each move because the next row is placed from this row's new
        // top; reusing the old bounds would stack the wind line against the provisional position.
        tempBounds = Setting.getBounds(this.tempView);
        this.windView.setLayoutParams(
                new AbsoluteLayout.LayoutParams(windBounds.width, windBounds.height, windBounds.left,
                        tempBounds.top - windBounds.height));
        windBounds = Setting.getBounds(this.windView);
        this.stateView.setLayoutParams(
                new AbsoluteLayout.LayoutParams(stateBounds.width, stateBounds.height, stateBounds.left,
                        windBounds.top - stateBounds.height));
        // Mirrors the global auto-update switch into a flag so the menu can show its current
        // state.
        Setting.putBoolFlag("AllowAutoUpdate", com.bramenex.Setting.allowAutoUpdate);
        // Marks TodayWeather as the selected day among the three mutually exclusive day flags,
        // matching what onAttachedToWindow loads.
        Setting.setExclusiveFlag("TodayWeather,NextTodayWeather,AfterTodayWeather", "TodayWeather");
        // Applies the current tint and alpha once at construction; the launcher can call onCancel
        // again later to reapply it.
        onCancel();

        // Registration lets the launcher deliver onResult calls for the hourly auto update;
        // onDetachedFromWindow removes the widget again.
        Launcher.getInstance(context).addSelectedEntry((ResultCallback) this);
    }

    @Override
    protected void onAttachedToWindow() {
        // The parent must be a SideBarView, or this cast throws. The id is set before loadWeather
        // because every key it reads ends with it.
        this.widgetId = "_id" + ((SideBarView) getParent()).name;
        loadWeather("TodayWeather");
        refreshViews();
        super.onAttachedToWindow();
    }

    @Override
    public void onClick() {
        // A click opens the widget's command menu built in onDismiss.
        onDismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from the launcher so a detached widget no longer receives results.
        if (Launcher.getInstance(this.context) != null)
            Launcher.getInstance(this.context).removeItem(this);
    }

    /**
     * Used by the menu's update command and by setCity after a new city is picked.
     */
    private void requestRefresh() {
        forceRefresh();
    }

    /**
     * Posts the rendering to the UI thread so callers such as saveForecast, reached from a network
     * callback, can use it from any thread.
     */
    private void refreshViews() {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-resolves the icon from weatherIcon on each refresh, so a changed icon name
                // only shows after this runs.
                String iconName = WeatherWidget.this.context.getPackageName() + ":drawable/"
                        + WeatherWidget.this.weatherIcon.toLowerCase(Locale.getDefault());
                int iconRes = WeatherWidget.this.getResources().getIdentifier(iconName, null, null);

                WeatherWidget.this.iconView.setImageBitmap(Setting.getDrawableBitmap(WeatherWidget.this.context, iconRes));

                // If any of the four texts is missing, a prompt to configure the city is shown
                // instead. The state row grows to a scaled 48 and allows several lines for it, and
                // the other rows are cleared.
                if (WeatherWidget.this.weatherState == null || WeatherWidget.this.weatherState.equals("")
                        || WeatherWidget.this.weekText == null || WeatherWidget.this.weekText.equals("")
                        || WeatherWidget.this.tempRange == null || WeatherWidget.this.tempRange.equals("")
                        || WeatherWidget.this.windText == null || WeatherWidget.this.windText.equals("")) {
                    WeatherWidget.this.stateView.setHeight(Setting.scaleSmall(48));
                    WeatherWidget.this.stateView.setText(WeatherWidget.this.context.getString(R.string.NotSetWeatherCity));
                    WeatherWidget.this.weekView.setText(WeatherWidget.this.context.getString(R.string.PleaseConfigCity));
                    WeatherWidget.this.tempView.setText("");
                    WeatherWidget.this.windView.setText("");
                    WeatherWidget.this.cityView.setText("");
                    WeatherWidget.this.stateView.setTextSize(Setting.scaleWithOffset(11));
                    WeatherWidget.this.stateView.setSingleLine(false);

                } else {
                    // Restores the single-line height and marquee mode that the prompt branch
                    // changed.
                    WeatherWidget.this.stateView.setHeight(lineHeight);
                    WeatherWidget.this.setMarqueeText(WeatherWidget.this.stateView,
                            WeatherWidget.this.textPrefix + WeatherWidget.this.weatherState);
                    // Full-width parentheses in the week text are rewritten, so "Mon（Today）" is
                    // shown as "Mon-Today".
                    WeatherWidget.this.weekView.setText(WeatherWidget.this.weekText
                            .replace("（", "-").replace("）", ""));
                    WeatherWidget weatherWidget = WeatherWidget.this;
                    weatherWidget.setMarqueeText(weatherWidget.tempView, weatherWidget.textPrefix + weatherWidget.tempRange);
                    WeatherWidget weatherWidget2 = WeatherWidget.this;
                    weatherWidget2.setMarqueeText(weatherWidget2.windView, weatherWidget2.textPrefix + weatherWidget2.windText);
                    WeatherWidget.this.cityView.setText(WeatherWidget.this.getCityName());
                    WeatherWidget.this.stateView.setSingleLine(true);
                }
            }
        });
    }

    /**
     * Flips the global switch, mirrors it to the menu flag, persists it as the string "true" or
     * "false" and shows a toast with the new state.
     */
    private void toggleAutoUpdate() {
        com.bramenex.Setting.allowAutoUpdate = !com.bramenex.Setting.allowAutoUpdate;
        Setting.putBoolFlag("AllowAutoUpdate", com.bramenex.Setting.allowAutoUpdate);
        Setting.saveSetting(this.context, "AllowWeatherAutoUpdate",
                com.bramenex.Setting.allowAutoUpdate ? "true" : "false");
        if (com.bramenex.Setting.allowAutoUpdate) {
            Setting.showToast(this.context,
                    this.context.getString(R.string.SetWeatherAutoToYes));
        } else {
            Setting.showToast(this.context,
                    this.context.getString(R.string.SetWeatherAutoToNo));
        }
    }

    /**
     * Stamps the update time, starts a manual fetch and redraws at once with the current fields;
     * fetched data are drawn later through saveForecast.
     */
    private void forceRefresh() {
        Setting.saveSetting(this.context, "WeatherUpdateTime" + this.widgetId, Setting.nowString());
        fetchWeather(true);
        refreshViews();
    }

    /**
     * Without a foreign locale it opens a search for a fixed word plus the city; otherwise it
     * opens the detail URL saved for the shown day. Failures are ignored.
     */
    private void showDetail() {
        try {
            if (!Setting.isForeignLocale) {
                AppIntents.openUrl(this.context, "天气 " + this.city);
            } else {
                AppIntents.openUrl(this.context, this.detailUrl);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the city selection window with the type passed as a string parameter (1 for the first
     * city list, 2 for the world list); the picked value comes back through the listener and goes
     * to setCity.
     */
    private void showCityPicker(int type) {
        try {
            if (Launcher.getInstance(this.context) == null) {
                return;
            }
            Launcher.getInstance(this.context)
                    .openWindow(new WeatherCityView(this.context,
                                    Launcher.getInstance(this.context).createWindowLayoutParams()), "WeatherCity",
                            this.context.getString(R.string.SetWeatherCityTips), "" + type)
                    .setListener(new EventPool().new NoOpListener() {
                        @Override
                        public void onOperate(EventPool.OperateEvent operateEvent) {
                            WeatherWidget.this.setCity(operateEvent.getPara().toString());
                        }
                    });

        } catch (Exception ignored) {
        }
    }

    /**
     * Keys are day + field + widgetId. For example, day "NextTodayWeather" and id "_idLeft" give
     * "NextTodayWeatherWeek_idLeft", the key that saveForecast writes when a forecast entry's
     * sixth field is "NextToday".
     */
    private void loadWeather(String day) {
        Setting.setExclusiveFlag("TodayWeather,NextTodayWeather,AfterTodayWeather", day);
        this.city = Setting.readSetting(this.context, "WeatherCity" + this.widgetId, "");
        this.updateTime = Setting.readSetting(this.context, "WeatherUpdateTime" + this.widgetId, "");
        // With no saved city it starts an asynchronous location lookup, and this call goes on with
        // an empty city, so the default icon is used.
        if (this.city.equals("")) {
            autoLocateCity();
        }

        if (this.updateTime.equals("") || this.city.equals("")) {
            this.weatherIcon = "weather_qing";
        } else {
            this.weekText = Setting.readSetting(this.context, day + "Week" + this.widgetId, "");
            this.detailUrl = Setting.readSetting(this.context, day + "Url" + this.widgetId, "");
            this.weatherState = Setting.readSetting(this.context, day + "State" + this.widgetId, "");
            this.windText = Setting.readSetting(this.context, day + "Wind" + this.widgetId, "");
            this.tempRange = Setting.readSetting(this.context, day + "Templ" + this.widgetId, "");

            // Map the weather description to an icon resource name
            if (!(this.weatherState.equals("晴") || stateContains("sun")
                    || stateContains("clear")
                    || stateContains("fine"))) {
                if (!(this.weatherState.equals("阴") || stateContains("cloud"))) {
                    if (!(this.weatherState.equals("雾") || stateContains("fog"))) {
                        if (this.weatherState.equals("多云")) {
                            this.weatherIcon = "weather_duoyun";
                        } else if (this.weatherState.equals("多云转晴")) {
                            this.weatherIcon = "weather_duoyuntoqing";
                        } else if (this.weatherState.equals("晴转多云")) {
                            this.weatherIcon = "weather_qingtoduoyun";
                        } else if (this.weatherState.equals("多云转阴")) {
                            this.weatherIcon = "weather_yintoduoyun";
                        } else if (!(this.weatherState.equals("小雨")
                                || this.weatherState.equals("中雨转小雨")
                                || stateContains("rain"))) {
                            if (!(this.weatherState.equals("小到中雨")
                                    || this.weatherState.equals("小雨转中雨")
                                    || this.weatherState.equals("阵雨转中雨")
                                    || stateContains("shower"))) {
                                if (this.weatherState.equals("中雨")) {
                                    this.weatherIcon = "weather_zhongyu";
                                } else if (this.weatherState.equals("阵雨")) {
                                    this.weatherIcon = "weather_zhenyu";
                                } else if (!(this.weatherState.equals("大雨")
                                        || this.weatherState.equals("暴雨"))) {
                                    if (!(this.weatherState.equals("阴转小雨")
                                            || this.weatherState.equals("多云转小雨"))) {
                                        if (!(this.weatherState.equals("小雪")
                                                || stateContains("snow"))) {
                                            if (!(this.weatherState.equals("小到中雪")
                                                    || this.weatherState.equals("中雪")
                                                    || this.weatherState.equals("阵雪")
                                                    || this.weatherState.equals("大雪")
                                                    || this.weatherState.equals("暴雪"))) {
                                                // Last fallback: single-character searches in the
                                                // order thunder, rain, snow, cloud, so a state
                                                // holding both the thunder and rain characters gets
                                                // weather_lei; anything else gets weather_qing.
                                                if (this.weatherState.equals("雨夹雪")) {
                                                    this.weatherIcon = "weather_yujiaxue";
                                                } else if (this.weatherState.indexOf("雷") != -1) {
                                                    this.weatherIcon = "weather_lei";
                                                } else if (this.weatherState.indexOf("雨") != -1) {
                                                    this.weatherIcon = "weather_zhongyu";
                                                } else if (this.weatherState.indexOf("雪") != -1) {
                                                    this.weatherIcon = "weather_zhongxue";
                                                } else if (this.weatherState.indexOf("云") != -1) {
                                                    this.weatherIcon = "weather_duoyun";
                                                } else {
                                                    this.weatherIcon = "weather_qing";
                                                }
                                            } else {
                                                this.weatherIcon = "weather_zhongxue";
                                            }
                                        } else {
                                            this.weatherIcon = "weather_xiaoxue";
                                        }
                                    } else {
                                        this.weatherIcon = "weather_yintoxiaoyu";
                                    }
                                } else {
                                    this.weatherIcon = "weather_dayu";
                                }
                            } else {
                                this.weatherIcon = "weather_xiaotozhongyu";
                            }
                        } else {
                            this.weatherIcon = "weather_xiaoyu";
                        }
                    } else {
                        this.weatherIcon = "weather_wu";
                    }
                } else {
                    this.weatherIcon = "weather_yin";
                }
            } else {
                this.weatherIcon = "weather_qing";
            }
        }
        // The icon is published as the global weather image and saved only for today's weather, in
        // cell index 0, and when the shortcut's itemType is not 2. A parent chain of other types
        // throws, and the exception is ignored.
        try {
            if (day.equals("TodayWeather") && ((CellLayout) getParent().getParent()).cellInfo.cellIndex == 0
                    && ((ShortcutInfo) ((SideBarView) getParent()).getTag()).itemType != 2) {
                com.bramenex.Setting.weatherImage = this.weatherIcon;
                Setting.saveSetting(this.context, "WeatherImage", this.weatherIcon);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * The locator reports "name:id" through the listener; the id is then passed to
     * fetchWeatherData. Results without a colon are ignored.
     */
    private void autoLocateCity() {
        Locator locator = new Locator();
        locator.locate(this.context, false);
        locator.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent operateEvent) {
                String str = operateEvent.getPara().toString();
                if (str.contains(":")) {
                    WeatherWidget.this.cityName = str.split(":")[0];
                    WeatherWidget.this.cityId = str.split(":")[1];
                    WeatherWidget weatherWidget = WeatherWidget.this;
                    weatherWidget.fetchWeatherData(weatherWidget.cityId, 1);
                }
            }
        });
    }

    private String getCityName() {
        // Strips the part after the first colon for display, so "Paris:123" shows as "Paris"; a
        // value without a colon is returned unchanged.
        return this.city.indexOf(":") != -1 ? this.city.split(":")[0] : this.city;
    }

    /**
     * Persists the picked city under this widget's key, then forces a fetch and redraw.
     */
    private void setCity(String cityName) {
        this.city = cityName;
        Setting.saveSetting(this.context, "WeatherCity" + this.widgetId, this.city);
        requestRefresh();
    }

    private void openCityPicker(int type) {
        showCityPicker(type);
    }

    private void setMarqueeText(AlwaysMarqueeTextView textView, String text) {
        textView.setText(text);
    }


    @Override
    public void onShow() {
        refreshViews();
    }

    /**
     * Skipped when the search URL is empty. The first post sends the URL-encoded city plus a fixed
     * word; its body is then forwarded as the "data" parameter to the server's weather parser.
     */
    private void fetchWeatherData(final String cityName, final int type) {
        Log.e("WeatherWidget", "GetWeatherData");
        if (!"".equals("" + com.bramenex.Setting.searchUrl)) {
            HttpApi.post(com.bramenex.Setting.searchUrl + Setting.urlEncode(cityName + "天气"),
                    new AsyncCallback() {
                        @Override
                        public void onSuccess(Object response) {

                        }

                        @Override
                        public void onError(int status, String message) {

                        }

                        @Override
                        public Object parseResponse(HttpResponse response) {
                            // A null body ends the chain without the second request.
                            final String title = readStream(response.inputStream);
                            if (title == null) {
                                return null;
                            }

                            final Map params = new HashMap();
                            params.put("data", title);
                            ((Activity) WeatherWidget.this.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    HttpApi.post(Setting.serverBaseUrl + "api/GetWeatherData.aspx",
                                            params,
                                            new AsyncCallback() {
                                                @Override
                                                public void onSuccess(Object obj) {
                                                }

                                                @Override
                                                public void onError(int status, String message) {
                                                }

                                                @Override
                                                public Object parseResponse(
                                                        HttpResponse response) {
                                                    String title = readStream(response.inputStream);
                                                    Log.e("WeatherWidget", "title:" + title);

                                                    try {
                                                        // The reply must hold both "^" and "|". For
                                                        // "Paris^Mon,u,Sunny,N 3,1~10,Today|Tue,u,Rain,E
                                                        // 2,4~9,NextToday", "Paris" is saved as the city and
                                                        // the two day entries go to saveForecast; split
                                                        // takes a regex, so both separators are escaped.
                                                        if (title.indexOf("|") != -1 && title.indexOf("^") != -1) {
                                                            city = title.split("\\^")[0];
                                                            Setting.saveSetting(WeatherWidget.this.context,
                                                                    "WeatherCity" + widgetId, city);
                                                            //获取天气成功，有天气
                                                            String weather = title.split("\\^")[1];
                                                            String[] weatherArr = weather.split("\\|");
                                                            saveForecast(weatherArr);
                                                        }
                                                    } catch (Exception ignored) {
                                                    }

                                                    return null;
                                                }
                                            });
                                }
                            });

                            return null;
                        }
                    });
        }
    }

    /**
     * Stamps the update time, re-reads the city and starts the fetch; any exception on the way is
     * ignored.
     */
    public void fetchWeather(boolean byManual) {
        String emptyTip = "";
        try {
            this.manualUpdate = byManual;
            Setting.saveSetting(this.context, "WeatherUpdateTime" + this.widgetId, Setting.nowString());
            city = Setting.readSetting(this.context, "WeatherCity" + this.widgetId, "");
            String temp = city;
            // A city ending in a colon loses it, so "Paris:" becomes "Paris", while "Paris:123" is
            // sent whole.
            if (temp.indexOf(":") != -1 && temp.endsWith(":")) {
                if (temp.endsWith(":")) {
                    temp = temp.split(":")[0];
                } else {
                    temp = "";
                }
            }
            String url = Setting.serverBaseUrl + "Tools/GetWeather.aspx?mobile="
                    + Setting.urlEncode(Setting.getVerifyPhoneNumber(this.context))
                    + "&city=" + Setting.urlEncode(temp)
                    + "&info=" + Setting.urlEncode(Setting.encodeUserInfo(this.context))
                    + "&sysinfo=" + Setting.urlEncode(Setting.buildDeviceInfo(this.context));
            // Only a manual fetch shows the city in the toast; an automatic one passes an empty
            // tip.
            ToastUtils.show(byManual ? String.format(this.context.getString(R.string.GettingWeather),
                    getCityName()) : emptyTip);
            fetchWeatherData(temp, 0);

        } catch (Exception ignored) {
        }

    }

    /**
     * An empty or null array keeps all stored values and only reports failure for manual fetches.
     */
    private void saveForecast(String[] weatherArr) {
        if (weatherArr == null || weatherArr.length <= 0) {
            if (this.manualUpdate) {
                Setting.showToast(this.context,
                        this.context.getString(R.string.GetWeatherFailure));
            }
            return;
        }

        for (int k = 0; k < weatherArr.length; k++) {
            String[] arr = weatherArr[k].split(",");
            // Entries without exactly six comma-separated fields are skipped. Field six is the key
            // prefix, and the others are the week, URL, state, wind and temperature.
            if (arr.length == 6) {
                String prefix = Setting.nullSafeString(arr[5]);
                saveValue(prefix + "WeatherWeek", arr[0]);
                saveValue(prefix + "WeatherUrl", arr[1]);
                saveValue(prefix + "WeatherState", arr[2]);
                saveValue(prefix + "WeatherWind", arr[3]);
                saveValue(prefix + "WeatherTempl", arr[4]);
            }
        }
        // After saving, today's weather is always reloaded and shown, even if another day was
        // selected before.
        this.loadWeather("TodayWeather");
        this.refreshViews();
    }

    /**
     * Blank values and the literal text "null" are not written, so the previously saved value for
     * that key stays.
     */
    private void saveValue(String key, String value) {
        if (value == null || value.trim().equals("") || value.equals("null")) {
            return;
        }

        Setting.saveSetting(this.context, key + this.widgetId, value);
    }

    /**
     * Case-insensitive substring test on the current weather state; loadWeather uses it for the
     * English keywords.
     */
    private boolean stateContains(String temp) {
        String temp2 = this.weatherState.toLowerCase(Locale.getDefault());
        return temp2.indexOf(temp.toLowerCase(Locale.getDefault())) != -1;
    }

    /**
     * With app bar tinting on, the background and icon take the configured alpha and a multiply
     * filter in the app bar color; otherwise they are fully opaque (255) with no filter.
     */
    @Override
    public void onCancel() {
        this.backgroundView.setAlpha(com.bramenex.Setting.useAppBarTint ? com.bramenex.Setting.appBarAlpha : 255);
        this.iconView.setAlpha(com.bramenex.Setting.useAppBarTint ? com.bramenex.Setting.appBarAlpha : 255);
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(
                com.bramenex.Setting.appBarColor, PorterDuff.Mode.MULTIPLY);

        this.backgroundView.setColorFilter(com.bramenex.Setting.useAppBarTint ? porterDuffColorFilter : null);
        this.iconView.setColorFilter(com.bramenex.Setting.useAppBarTint ? porterDuffColorFilter : null);
    }

    /**
     * Throttled to one automatic fetch per 3600000 ms, which is one hour. With the last fetch at
     * 10:00, a result at 10:59 is ignored and one at 11:00 fetches.
     */
    @Override
    public void onResult(Object object) {
        if (com.bramenex.Setting.allowAutoUpdate && System.currentTimeMillis() - this.lastAutoUpdateTime >= 3600000) {
            this.lastAutoUpdateTime = System.currentTimeMillis();
            fetchWeather(false);
        }
    }

    @Override
    public void onDismiss() {
        // A locked desktop shows no menu.
        if (com.bramenex.Setting.desktopLock) {
            return;
        }
        String todayWeek = Setting.readSetting(this.context, "TodayWeatherWeek" + this.widgetId, "");
        // A day counts as present only if its saved week label is neither empty nor "No Data";
        // absent days become empty menu entries.
        boolean hasToday = !todayWeek.equals("") && !todayWeek.equals("No Data");
        String nextWeek = Setting.readSetting(this.context, "NextTodayWeatherWeek" + this.widgetId, "");
        boolean hasNext = !nextWeek.equals("") && !nextWeek.equals("No Data");
        String afterWeek = Setting.readSetting(this.context, "AfterTodayWeatherWeek" + this.widgetId, "");
        boolean hasAfter = !afterWeek.equals("") && !afterWeek.equals("No Data");
        // Each entry is "label:command", and a nested array holds a label plus its children. A "-"
        // before the colon goes on the last day entry present and on several fixed items;
        // MenuPanel interprets these markers.
        Object[] allMenus = new Object[]{
                hasToday ? todayWeek + ((hasNext ? "" : "-") + ":TodayWeather") : "",
                hasNext ? nextWeek + ((hasAfter ? "" : "-") + ":NextTodayWeather") : "",
                hasAfter ? afterWeek + "-:AfterTodayWeather" : "",
                new Object[]{this.context.getString(R.string.MenuRegionSetting) + ":RegionSetting",
                        new Object[]{
                                this.context.getString(R.string.MenuChinaCitys) + ":WeatherCity",
                                this.context.getString(R.string.MenuWorldCitys) + "-:WorldCitys",
                                this.context.getString(R.string.MenuAutoGetCityWeather) + ":AutoGetCityWeather"
                        }
                },
                this.context.getString(R.string.MenuAllowAutoUpdate) + "-:AllowAutoUpdate",
                this.context.getString(R.string.MenuUpdateWeather) + "..:UpdateWeather",
                this.context.getString(R.string.MenuViewDetail) + "..-:ViewDetail",
                this.context.getString(R.string.MenuButtonDelete) + ":ButtonDelete"
        };
        MenuPanel contextMenu = new MenuPanel(this.context, allMenus);
        contextMenu.setTag("MenuPanel_1");
        contextMenu.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent operateEvent) {
                // Day commands reload and redraw that day. The other commands open the two city
                // lists, toggle auto update, refresh, open details, locate the city or ask the
                // launcher to delete the shortcut.
                String cmd = operateEvent.getPara().toString();
                if (cmd.equals("TodayWeather") || cmd.equals("NextTodayWeather") || cmd.equals("AfterTodayWeather")) {
                    WeatherWidget.this.loadWeather(cmd);
                    WeatherWidget.this.refreshViews();
                } else if (cmd.equals("WeatherCity")) {
                    WeatherWidget.this.openCityPicker(1);
                } else if (cmd.equals("WorldCitys")) {
                    WeatherWidget.this.openCityPicker(2);
                } else if (cmd.equals("AllowAutoUpdate")) {
                    WeatherWidget.this.toggleAutoUpdate();
                } else if (cmd.equals("UpdateWeather")) {
                    WeatherWidget.this.requestRefresh();
                } else if (cmd.equals("ViewDetail")) {
                    WeatherWidget.this.showDetail();
                } else if (cmd.equals("AutoGetCityWeather")) {
                    //自动获取
                    WeatherWidget.this.autoLocateCity();
                } else if (cmd.equals("ButtonDelete")) {
                    // Deletion needs the launcher instance; without one the command does nothing.
                    if (Launcher.getInstance(WeatherWidget.this.context) == null) {
                        return;
                    }
                    Launcher.getInstance(WeatherWidget.this.context).confirmDeleteShortcut();
                }
            }
        });
        // The menu is shown by adding it to the launcher's desktop layout; failures are ignored,
        // so the menu simply does not appear.
        try {
            if (Launcher.getInstance(this.context) != null) {
                Launcher.getInstance(this.context).desktopLayout.addView(contextMenu);
            }
        } catch (Exception ignored) {
        }
    }
}
