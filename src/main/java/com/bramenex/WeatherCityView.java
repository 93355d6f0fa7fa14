/*
 * Shows a three-tier place picker (province, city, district) inside a window placed by absolute
 * coordinates, and fills it from a city XML file that is downloaded and parsed once the window is
 * attached. Each tier is a GridView whose rows are maps with Name, Url and NodeList keys. A click
 * in one tier rebuilds the next tier's list from the clicked row's child nodes, and a district
 * click stores the choice in selectedCity as Name:Url. Confirm asks the user to approve, then
 * saves the choice under the WeatherCity setting, posts it as an event and removes the window.
 * When Setting.isForeignLocale is set, a Custom button lets the user type a city name, which is
 * sent to a weather service and, on a cmd: reply, confirmed the same way.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.AjaxLoader;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WeatherCityView extends SuperWindow
{
    /**
     * Kept so the adapter, dialogs and toasts can reach the context outside the constructor.
     */
    private Context viewContext;
    private android.widget.GridView provinceGrid;
    private android.widget.GridView cityGrid;
    private android.widget.GridView districtGrid;
    private TextView provinceTitle;
    private TextView cityTitle;
    private TextView districtTitle;
    private TextView confirmButton;
    private TextView cancelButton;
    /**
     * Stays null until parseCityXml succeeds, and loadProvinces does nothing while it is null.
     */
    private Document cityDocument = null;
    /**
     * An empty string means nothing has been chosen yet. A district click sets it to Name:Url, and
     * requestWeather sets it to the typed name with no colon part.
     */
    private String selectedCity = "";
    private Setting.LayoutBounds sizing;
    /**
     * Used as the minimum width of a grid column, so the number of columns is screenWidth divided
     * by this value.
     */
    private int columnWidth;
    /**
     * Height shared by the three grids in the stacked (portrait) layout.
     */
    private int rowHeight;
    private AjaxLoader weatherLoader;
    /**
     * The province, city and district lists are each built once and then cleared and refilled in
     * place. Every row is a map keyed by Name, Url and NodeList.
     */
    private List<Map<String, Object>> provinces;
    private List<Map<String, Object>> cities;
    private List<Map<String, Object>> districts;
    private TextView customButton;

    /**
     * Binds one of the tier lists to a grid. It keeps a reference to the list rather than a copy,
     * so a new adapter is set after each refill to make the grid show the new content.
     */
    private class CityAdapter extends SafeAdapter
    {
        private class ViewHolder
        {
            MyImageView icon;
            TextView label;
        }

        private List<Map<String, Object>> items;

        /**
         * The context argument is not used; cells are built with the outer viewContext.
         */
        private CityAdapter(Context context, List<Map<String, Object>> list)
        {
            items = list;
        }

        @Override
        public int getCount()
        {
            return this.items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Uses the view-holder pattern. A new cell is built only when there is no view to
            // recycle; otherwise the holder stored in the recycled view's tag is reused.
            ViewHolder resultItem = null;
            View cell = null;

            if (convertView == null)
            {
                // Each cell is a horizontal LinearLayout holding a 32-unit icon followed by a
                // single-line label.
                cell = new LinearLayout(viewContext);
                resultItem = new ViewHolder();
                resultItem.icon = new MyImageView(viewContext);

                resultItem.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.size32, Setting.size32));
                resultItem.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                resultItem.icon.setPadding(Setting.size8, Setting.size8, Setting.size8, Setting.size8);
                resultItem.label = new CustomTextView(viewContext);
                resultItem.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                resultItem.label.setSingleLine();
                resultItem.label.setTextSize(Setting.scaleMedium(14));
                resultItem.label.setTextColor(Color.BLACK);
                // The label is narrower (size110 instead of size200) when Setting.isForeignLocale
                // is set, which matches the narrower columnWidth used in that locale.
                resultItem.label.setLayoutParams(new AbsListView.LayoutParams(!Setting.isForeignLocale ? Setting.size200 : Setting.size110, Setting.size30));
                ((LinearLayout)cell).addView(resultItem.icon);
                ((LinearLayout)cell).addView(resultItem.label);
                // Storing the holder in the tag is what lets the recycling branch below find the
                // icon and label again.
                cell.setTag(resultItem);
            }
            else
            {
                cell = convertView;
                resultItem = (ViewHolder)convertView.getTag();
            }

            Map<String, Object> row = (Map)items.get(position);
            // Every row shows the same bitmap; only the label text changes from row to row.
            resultItem.icon.setImageBitmap(Setting.getDrawableBitmap(viewContext, R.drawable.explorer_ball));
            // Every row is expected to have a Name entry, because toString is called on it without
            // a null check.
            resultItem.label.setText(row.get("Name").toString());
            return cell;
        }
    }

    public WeatherCityView(final Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);

        this.viewContext = context;
        setLayoutParams(layoutParams);
        sizing = Setting.getBounds(layoutParams);
        // Leaves room for three titles, the buttons and margins, then splits the rest evenly. For
        // example, with a height of 900 and size60, size20 and scaleSmall(52) giving 60, 20 and
        // 52, the row height is (900-180-20-52)/3 = 216.
        rowHeight = (layoutParams.height - Setting.size60 * 3 - Setting.size20 - Setting.scaleSmall(52)) / 3;
        // Sets a narrower minimum column in the foreign locale, so more names fit per row.
        columnWidth = !Setting.isForeignLocale ? Setting.size240 : Setting.size160;
        provinces = new ArrayList();
        cities = new ArrayList();
        districts = new ArrayList();
        // 第一行标题
        provinceTitle = Setting.addLabelView(context, this, context.getString(R.string.SelectCityTips)
                , 0, 0, layoutParams.width, Setting.size40, true);
        provinceTitle.setTextColor(Color.BLACK);
        // Later rows are placed from the bounds of the row above, so each bounds value must be
        // read after that row has been added.
        Setting.LayoutBounds title1Sizing = Setting.getBounds(provinceTitle);
        // 初始化省级区域
        provinceGrid = new android.widget.GridView(context);
        // Integer division gives the column count. For example, a screen width of 720 with a 240
        // column gives 3 columns.
        provinceGrid.setNumColumns(Setting.screenWidth / columnWidth);
        provinceGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Rows come from CityAdapter.getItem, which returns the map that loadProvinces
                // built.
                HashMap<String, Object> row = (HashMap)((android.widget.AdapterView)parent).getItemAtPosition(position);
                if (row != null) {
                    if (row.get("Name") != null)
                        provinceTitle.setText(context.getString(R.string.SelectCityTips) + " (" + row.get("Name").toString() + ")");
                    cityTitle.setText(context.getString(R.string.ConfirmSelectCity));
                    districtTitle.setText(context.getString(R.string.ConfirmSelectCount));
                    if (row.get("NodeList") != null){
                        NodeList nodeList = (NodeList)row.get("NodeList");
                        // Cleared before the loop so the city tier holds only the newly clicked
                        // province's cities.
                        cities.clear();
                        if (nodeList != null) {
                            org.w3c.dom.NamedNodeMap attrs = null;
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                // Child nodes include text nodes, and by DOM rules getAttributes
                                // returns null for any node that is not an element. This check
                                // therefore keeps only element children.
                                if (nodeList.item(i) != null && nodeList.item(i).getAttributes() != null) {
                                    attrs = nodeList.item(i).getAttributes();
                                    HashMap<String, Object> map = new HashMap();
                                    // Every city element needs a v attribute for its name. A
                                    // missing u attribute is stored as an empty Url.
                                    map.put("Name", attrs.getNamedItem("v").getNodeValue());
                                    map.put("Url", attrs.getNamedItem("u") == null ? "" : attrs.getNamedItem("u").getNodeValue());
                                    // The child nodes are kept so a later click in the city grid
                                    // can build the district tier from them.
                                    map.put("NodeList", nodeList.item(i).getChildNodes());
                                    cities.add(map);
                                }
                            }
                        }
                        cityGrid.setAdapter(new CityAdapter(context, cities));
                    }
                }
            }
        });

        // On each touch-down the launcher is told about a desktop click, and any exception from it
        // is ignored. Returning false lets the grid still handle scrolling and item clicks.
        provinceGrid.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    try {
                        if (Launcher.getInstance(context) != null)
                            Launcher.getInstance(context).handleDesktopClick();
                    } catch (Exception e) {
                    }
                return false;
            }
        });
        // 添加到显示
        addView(provinceGrid, new AbsoluteLayout.LayoutParams(sizing.width, rowHeight, 0, title1Sizing.bottom));
        Setting.LayoutBounds grid1Sizing = Setting.getBounds(provinceGrid);

        cityTitle = Setting.addLabelView(context, this, context.getString(R.string.ConfirmSelectCity)
                , 0, grid1Sizing.bottom, layoutParams.width, title1Sizing.height, true);
        cityTitle.setTextColor(Color.BLACK);
        Setting.LayoutBounds title2Sizing = Setting.getBounds(cityTitle);
        cityGrid = new android.widget.GridView(context);
        cityGrid.setNumColumns(Setting.screenWidth / columnWidth);
        cityGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> row = (HashMap)((android.widget.AdapterView)parent).getItemAtPosition(position);

                // Same flow as the province click, one tier lower: it resets the district title,
                // clears the district list and rebuilds it from the clicked city's children.
                if (row != null && districts != null) {
                    if (row.get("Name") != null)
                        cityTitle.setText(context.getString(R.string.ConfirmSelectCity) + " (" + row.get("Name").toString() + ")");
                    districtTitle.setText(context.getString(R.string.ConfirmSelectCount));

                    if (row.get("NodeList") != null) {
                        NodeList nodeList = (NodeList)row.get("NodeList");
                        districts.clear();
                        if (nodeList != null) {
                            // Outside the foreign locale, the city itself is put first in the
                            // district list so it can be chosen as a whole.
                            if (!Setting.isForeignLocale) {
                                HashMap<String, Object> map1 = new HashMap();
                                map1.put("Name", row.get("Name"));
                                map1.put("Url", row.get("Url"));
                                map1.put("NodeList", null);
                                districts.add(map1);
                            }

                            NamedNodeMap attrs = null;
                            for (int index = 0; index < nodeList.getLength(); ++index) {
                                if (nodeList.item(index) != null && nodeList.item(index).getAttributes() != null) {
                                    attrs = nodeList.item(index).getAttributes();
                                    HashMap<String, Object> map = new HashMap();
                                    map.put("Name", attrs.getNamedItem("v").getNodeValue());
                                    map.put("Url", attrs.getNamedItem("u") == null ? "" : attrs.getNamedItem("u").getNodeValue());
                                    // The NodeList key here holds the u attribute string, not a
                                    // node list, since districts have no further tier.
                                    map.put("NodeList", attrs.getNamedItem("u") == null ? "" : attrs.getNamedItem("u").getNodeValue());
                                    districts.add(map);
                                }
                            }

                            // In the foreign locale, a city with no children becomes its own only
                            // district, so the third grid always has something to pick.
                            if (nodeList.getLength() == 0 && Setting.isForeignLocale) {
                                HashMap<String, Object> map1 = new HashMap();
                                map1.put("Name", row.get("Name").toString());
                                map1.put("Url", row.get("Url"));
                                map1.put("NodeList", "");
                                districts.add(map1);
                            }

                            // Set only when the clicked row has a NodeList entry, so clicking a
                            // row without one leaves the district grid as it was.
                            districtGrid.setAdapter(new CityAdapter(context, districts));
                        }
                    }
                }
            }
        });

        cityGrid.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    try {
                        if (Launcher.getInstance(context) != null)
                            Launcher.getInstance(context).handleDesktopClick();
                    } catch (Exception e) {
                    }
                return false;
            }
        });

        addView(cityGrid, new AbsoluteLayout.LayoutParams(sizing.width, rowHeight, 0, title2Sizing.bottom));
        Setting.LayoutBounds grid2Sizing = Setting.getBounds(cityGrid);
        // 第三行标题显示当前保存的城市
        String nowCity = Setting.readSetting(context, "WeatherCity", "");
        if (nowCity.indexOf(":") != -1)
            nowCity = nowCity.split(":")[0];
        if (!nowCity.equals(""))
            nowCity = " (" + nowCity + ")";

        districtTitle = Setting.addLabelView(context, this, context.getString(R.string.ConfirmSelectCount) + nowCity
                , 0, grid2Sizing.bottom, layoutParams.width, title1Sizing.height, true);
        districtTitle.setTextColor(Color.BLACK);
        Setting.LayoutBounds title3Sizing = Setting.getBounds(districtTitle);
        districtGrid = new android.widget.GridView(context);
        districtGrid.setNumColumns(Setting.screenWidth / columnWidth);
        districtGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> row = (HashMap)((android.widget.AdapterView)parent).getItemAtPosition(position);

                if (row != null){
                    // A missing Url becomes empty. For example, Name X with no Url gives
                    // selectedCity "X:", and splitting on the colon later still yields X.
                    String url = row.get("Url") == null ? "" : row.get("Url").toString();
                    if (row.get("Name") != null){
                        selectedCity = row.get("Name").toString() + ":" + url;
                        districtTitle.setText(context.getString(R.string.ConfirmSelectCount) +
                                " (" + row.get("Name").toString() + ")");
                    }
                }
            }
        });

        districtGrid.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    try {
                        if (Launcher.getInstance(context) != null)
                            Launcher.getInstance(context).handleDesktopClick();
                    } catch (Exception e) {
                    }
                return false;
            }
        });

        addView(districtGrid, new AbsoluteLayout.LayoutParams(sizing.width, rowHeight, 0, title3Sizing.bottom));
        Setting.LayoutBounds grid3Sizing = Setting.getBounds(districtGrid);

        confirmButton = new FontedTextView(context);
        confirmButton.setBackgroundResource(R.drawable.dialog_btn_selector);
        confirmButton.setText(R.string.Confirm);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(Color.parseColor("#333333"));
        confirmButton.setTextSize(Setting.scaleMedium(10));
        confirmButton.setPadding(Setting.size10, Setting.size3, Setting.size10, Setting.size3);
        confirmButton.setSingleLine();
        confirmButton.setMaxWidth(Setting.size120);
        // This first placement under the third grid only sets up the size. The button is moved to
        // the bottom edge further down, once the widths of all three buttons are known.
        addView(confirmButton, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(90)
                , Setting.scaleSmall(35), 10 , grid3Sizing.bottom));

        Setting.LayoutBounds buttonSizing1 = Setting.getBounds(confirmButton.getLayoutParams());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads selectedCity at click time, so it uses whatever the latest district click
                // or typed city left there.
                confirmCity(selectedCity, v);
            }
        });

        customButton = new FontedTextView(context);
        customButton.setBackgroundResource(R.drawable.dialog_btn_selector);
        customButton.setText(R.string.BtnCustom);
        customButton.setGravity(Gravity.CENTER);
        customButton.setTextColor(Color.parseColor("#333333"));
        customButton.setTextSize(Setting.scaleMedium(10));
        customButton.setPadding(Setting.size10, Setting.size3, Setting.size10, Setting.size3);
        customButton.setSingleLine();
        customButton.setMaxWidth(Setting.size120);
        // Starts next to the confirm button's first spot and, like it, is moved again below.
        addView(customButton, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(90), Setting.scaleSmall
                (35), buttonSizing1.width + 10 , buttonSizing1.top));
        Setting.LayoutBounds buttonSizingCustom= Setting.getBounds(customButton);
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityInputDialog(v);
            }
        });
        cancelButton = new FontedTextView(context);
        cancelButton.setBackgroundResource(R.drawable.dialog_btn_selector);
        cancelButton.setText(R.string.Cancel);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(Color.parseColor("#333333"));
        cancelButton.setTextSize(Setting.scaleMedium(10));
        cancelButton.setPadding(Setting.size10, Setting.size3, Setting.size10, Setting.size3);
        cancelButton.setSingleLine();
        cancelButton.setMaxWidth(Setting.size120);
        // Starts at the same spot as the custom button; the final positions are set below.
        addView(cancelButton, new AbsoluteLayout.LayoutParams(Setting.scaleSmall(90), Setting.scaleSmall
                (35), buttonSizing1.width + 10 , buttonSizing1.top));
        Setting.LayoutBounds buttonSizing2 = Setting.getBounds(cancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without confirming leaves the saved WeatherCity setting as it was.
                com.bramenex.Setting.removeItemOnView(context, v);
            }
        });

        // Setting the width to zero hides the custom button outside the foreign locale while
        // keeping the spacing formula the same.
        if (!Setting.isForeignLocale)
            buttonSizingCustom.width = 0;

        // Centres the buttons on the bottom edge. For example, with a width of 600, two 90-wide
        // buttons, a hidden custom button and size5 of 5, the confirm button's x is
        // (600-90-90-0-10)/2 = 205.
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSizing1.width, buttonSizing1.height
                , (layoutParams.width -  buttonSizing1.width - buttonSizing2.width - buttonSizingCustom.width - Setting.size5 * 2) / 2
                , layoutParams.height - buttonSizing1.height));

        Setting.LayoutBounds buttonRealSizing1 = Setting.getBounds(confirmButton);

        // Continuing the example, the custom button starts 10 past the confirm button's right edge
        // at 295, so it sits at 305 with width 0.
        customButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSizingCustom.width, buttonRealSizing1.height
                , buttonRealSizing1.right + 10 , buttonRealSizing1.top));

        Setting.LayoutBounds buttonRealSizingCustom = Setting.getBounds(customButton);

        // Continuing the example, the cancel button starts 10 past the custom button's right edge,
        // at 315.
        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSizing2.width, buttonRealSizingCustom.height
                , buttonRealSizingCustom.right + 10 , buttonRealSizingCustom.top));

        // In landscape, the stacked rows are replaced by three side-by-side single-column lists.
        // Each list runs from the first title down to 10 above the buttons.
        if (Setting.screenWidth > Setting.screenHeight) {
            // For example, a 1280-wide screen gives a colWidth of (1280-120)/3 = 386, so the
            // columns start at x = 10, 436 and 872.
            int colWidth = (Setting.screenWidth - 100 - 20) / 3;

            provinceTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(colWidth, title1Sizing.height, 10
                    , title1Sizing.top));

            provinceGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(colWidth, buttonRealSizingCustom.top - title1Sizing.bottom - 10
                    , 10, title1Sizing.bottom));

            provinceGrid.setNumColumns(1);
            // The province grid's bounds are read after resizing, so the city and district columns
            // copy its width and height.
            Setting.LayoutBounds gridSizingRotated = Setting.getBounds(provinceGrid);

            cityTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(gridSizingRotated.width, title1Sizing.height
                    , 50 + colWidth, title1Sizing.top));

            cityGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(gridSizingRotated.width, gridSizingRotated.height
                    , 50 + colWidth, title1Sizing.bottom));

            cityGrid.setNumColumns(1);

            districtTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(gridSizingRotated.width, title1Sizing.height
                    , 100 + colWidth * 2, title1Sizing.top));

            districtGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(gridSizingRotated.width, gridSizingRotated.height
                    , 100 + colWidth * 2, title1Sizing.bottom));

            districtGrid.setNumColumns(1);
        }

        // Used only by requestWeather. Its reply reaches the listener below.
        weatherLoader = new AjaxLoader(context, context.getString(R.string.GettingWeather));

        weatherLoader.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                // Strips the title tags from the reply. For example, "<title>cmd:a|b</title>"
                // becomes "cmd:a|b", and substring(4) then split on "|" gives ["a", "b"].
                String cmd = event.getPara().toString().replace("<title>", "")
                        .replace("</title>", "");

                if (cmd.startsWith("cmd:") && cmd.indexOf("|") != -1) {
                    String[] parts = cmd.substring(4).split("\\|");
                    handleWeatherCommand(parts);
                }
                else
                    Setting.showToast(context, context.getString(R.string.GetWeatherCityFailure));

            }
        });
    }

    /**
     * Builds the province list from every b element in the document, using its v attribute as the
     * Name and its child nodes as the source for the city tier. It is called only after parsing,
     * from the download callback.
     */
    private void loadProvinces() {
        if (cityDocument != null) {
            // 加载出所有的省级区域
            NodeList rootNode = cityDocument.getElementsByTagName("b");

            if (rootNode != null) {
                // Cleared first so a repeated load does not append duplicate provinces.
                provinces.clear();
                for (int i = 0; i < rootNode.getLength(); i++) {
                    // 第一级是省份信息
                    Map<String, Object> provinceInfo = new HashMap();
                    // Reads the attributes without null checks, because b elements are elements
                    // and every one is expected to carry a v attribute.
                    provinceInfo.put("Name", rootNode.item(i).getAttributes().getNamedItem("v").getNodeValue());
                    // 保存所有属于该省的城市
                    provinceInfo.put("NodeList", rootNode.item(i).getChildNodes());
                    provinces.add(provinceInfo);
                }
            }

            // Set even when no b element exists, which leaves the province grid empty.
            provinceGrid.setAdapter(new CityAdapter(viewContext, provinces));
        }
    }

    // 当窗口加载
    @Override
    protected void onAttachedToWindow() {
        // 初始化绑定参数获取到
        final String para = getTag().toString().toString().indexOf("_Para_") != -1 ?
                getTag().toString().substring(getTag().toString().indexOf("_Para_") + 6) : "";
        // Downloads the configuration bundle and passes the result to the callback. That result is
        // used as the directory holding the city XML files. The tag text after "_Para_" (6
        // characters) picks which file is read: for example, a tag ending in "_Para_2" selects
        // worldcity.xml.
        AppIntents.showLoadingAndRun(viewContext,
                Setting.defaultServerUrl + "Resource/download/config.zip",
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        // Parsing happens before loadProvinces, and a failed parse leaves
                        // cityDocument null, so the grids stay empty.
                        cityDocument = parseCityXml(para, (String)result);
                        loadProvinces();
                    }
                });

        super.onAttachedToWindow();
    }

    /**
     * Looks up a typed city through the weather service. It stores the raw name in selectedCity
     * first, so a later cmd: reply can confirm that same name.
     */
    private void requestWeather(final String city) {

        selectedCity = city;

        String url = Setting.defaultServerUrl + "Tools/GetWeather.aspx?mobile="
                + Setting.urlEncode(Setting.getVerifyPhoneNumber(viewContext))
                + "&city=" + Setting.urlEncode(city) + "&info=" +
                Setting.urlEncode(Setting.encodeUserInfo(viewContext)) +
                "&sysinfo=" + Setting.urlEncode(Setting.buildDeviceInfo(viewContext));
        // The loading message is built by formatting the GettingWeather string with the city name.
        weatherLoader.onLoad(String.format(viewContext.getString(R.string.GettingWeather), city));
        weatherLoader.load(url);
    }

    /**
     * Asks for a city name in a dialog. Auto-dismiss is off, so an empty entry shows a toast and
     * keeps the dialog open, while a non-empty entry starts requestWeather and closes the dialog
     * itself.
     */
    private void showCityInputDialog(View view) {
        final EditText cityInput = new EditText(viewContext);
        cityInput.setText("");
        CommonDialog dialog = new CommonDialog(viewContext);
        dialog.setIconId(R.drawable.icon_alert);
        dialog.setDialogTitle(viewContext.getString(R.string.InputTips));
        dialog.setMessageText(viewContext.getString(R.string.GetWeatherCityTips));
        dialog.setConfirmButton(viewContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The input is trimmed, so a name made only of spaces counts as empty.
                String city = cityInput.getText().toString().trim();

                if (city.equals(""))
                    Setting.showToast(viewContext, viewContext.getString(R.string.GetWeatherCityFailure));
                else {
                    requestWeather(city);
                    dialogInterface.cancel();
                }

            }
        });

        dialog.setCancelButton(viewContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        dialog.setCustomView(cityInput);
        dialog.setAutoDismiss(false);
        dialog.show();
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        sizing = Setting.getBounds(layoutParams);
        rowHeight = (layoutParams.height - Setting.size60 * 3 - Setting.size20 - Setting.scaleSmall(52)) / 3;
        columnWidth = !Setting.isForeignLocale ? Setting.size240 : Setting.size160;

        provinceTitle.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, Setting.size40));
        Setting.LayoutBounds title1Sizing = Setting.getBounds(provinceTitle);

        provinceGrid.setNumColumns(Setting.screenWidth / columnWidth);
        provinceGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(sizing.width, rowHeight, 0, title1Sizing.bottom));
        Setting.LayoutBounds grid1Sizing = Setting.getBounds(provinceGrid);

        cityTitle.setLayoutParams(Setting.makeLayoutParams(0, grid1Sizing.bottom, layoutParams.width, title1Sizing.height));
        Setting.LayoutBounds title2Sizing = Setting.getBounds(cityTitle);

        cityGrid.setNumColumns(Setting.screenWidth / columnWidth);
        cityGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(sizing.width, rowHeight, 0, title2Sizing.bottom));
        Setting.LayoutBounds grid2Sizing = Setting.getBounds(cityGrid);

        districtTitle.setLayoutParams(Setting.makeLayoutParams(0, grid2Sizing.bottom, layoutParams.width, title1Sizing.height));
        Setting.LayoutBounds title3Sizing = Setting.getBounds(districtTitle);

        districtGrid.setNumColumns(Setting.screenWidth / columnWidth);
        districtGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(sizing.width, rowHeight, 0, title3Sizing.bottom));

        // The confirm button's bounds come from its layout params, and the other two come from
        // their current bounds. Those current bounds already reflect the previous centring pass.
        Setting.LayoutBounds buttonSizing1 = Setting.getBounds(confirmButton.getLayoutParams());
        Setting.LayoutBounds buttonSizing2 = Setting.getBounds(cancelButton);
        Setting.LayoutBounds buttonSizingCustom = Setting.getBounds(customButton);
        if (!Setting.isForeignLocale)
            buttonSizingCustom.width = 0;

        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSizing1.width, buttonSizing1.height,
                (layoutParams.width - buttonSizing1.width - buttonSizing2.width - buttonSizingCustom.width -  Setting.size5 * 2) / 2,
                layoutParams.height - buttonSizing1.height));
        Setting.LayoutBounds buttonRealSizing1 = Setting.getBounds(confirmButton);

        customButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSizingCustom.width, buttonRealSizing1.height,
                buttonRealSizing1.right + 10, buttonRealSizing1.top));
        Setting.LayoutBounds buttonRealSizingCustom = Setting.getBounds(customButton);

        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSizing2.width, buttonRealSizingCustom.height,
                buttonRealSizingCustom.right + 10, buttonRealSizingCustom.top));

        if (Setting.screenWidth > Setting.screenHeight) {
            int colWidth = (Setting.screenWidth - 100 - 20) / 3;

            provinceTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(colWidth, title1Sizing.height, 10, title1Sizing.top));

            provinceGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(colWidth, buttonRealSizingCustom.top - title1Sizing.bottom - 10,
                    10, title1Sizing.bottom));

            provinceGrid.setNumColumns(1);
            Setting.LayoutBounds gridSizingRotated = Setting.getBounds(provinceGrid);

            cityTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(gridSizingRotated.width, title1Sizing.height
                    , 50 + colWidth, title1Sizing.top));

            cityGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(gridSizingRotated.width, gridSizingRotated.height,
                    50 + colWidth, title1Sizing.bottom));

            cityGrid.setNumColumns(1);

            districtTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(gridSizingRotated.width, title1Sizing.height,
                    100 + colWidth * 2, title1Sizing.top));

            districtGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(gridSizingRotated.width,
                    gridSizingRotated.height, 100 + colWidth * 2, title1Sizing.bottom));

            districtGrid.setNumColumns(1);
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        if (MobileCircleApi.isFlagDisabled(viewContext, "ChinaCitys")) {
            MobileCircleApi.completeTask(viewContext,
                    Setting.loadUserInfo(viewContext).UserName, "ChinaCitys");
        }
    }

    /**
     * Any non-empty command array confirms the city that requestWeather stored; the array's
     * contents are not read. The custom button is passed as the view whose window is removed.
     */
    private void handleWeatherCommand(String[] parts) {
        if (parts == null || parts.length <= 0) {
            Setting.showToast(viewContext, this.viewContext.getString(R.string.GetWeatherCityFailure));
        } else {
            confirmCity(selectedCity, customButton);
        }
    }

    /**
     * Asks the user to approve the choice. A yes saves the full value (including any :Url part)
     * under WeatherCity, posts it as the window's event and removes the window through the given
     * view. An empty city shows a toast instead.
     */
    private void confirmCity(final String city, final View v) {
        // This local copy hides the field of the same name and holds only the name part, for the
        // dialog text.
        String selectedCity = city;

        if (selectedCity.equals("")) {
            Setting.showToast(viewContext, this.viewContext.getString(R.string.AlarmSelectCity));
        } else {
            if (selectedCity.indexOf(":") != -1) {
                selectedCity = selectedCity.split(":")[0];
            }

            // The field keeps the full value, Url part included.
            this.selectedCity = city;
            CommonDialog dialog = new CommonDialog(viewContext);
            dialog.setDialogTitle(viewContext.getString(R.string.Alarm));
            dialog.setMessageText(String.format(viewContext.getString(R.string.SelectCityDesc), selectedCity));
            dialog.setIconId(R.drawable.icon_question);
            dialog.setConfirmButton(viewContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Saves the same Name:Url form that the constructor later splits to show the
                    // current city.
                    Setting.saveSetting(viewContext, "WeatherCity", city);
                    postEvent((Object) city);

                    com.bramenex.Setting.removeItemOnView(viewContext, v);
                }
            });

            dialog.setCancelButton(viewContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reads worldcity.xml when the type is "2" and area.xml otherwise, from the given directory as
     * UTF-8. The reader is closed in finally whether or not parsing works.
     */
    private Document parseCityXml(String type, String dir) {
        try {
            String file = dir + "/" + (type.equals("2") ? "worldcity.xml" : "area.xml");
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8"));
            try {
                InputSource inputSource = new InputSource(inputStreamReader);
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
                return documentBuilder.parse(inputSource);
            } finally {
                inputStreamReader.close();
            }
        } catch (Exception e) {
            // Any error, such as a missing file or bad XML, shows its message in a toast and
            // returns null, which makes loadProvinces skip filling the grid.
            Setting.showToast(viewContext, "错误日志:" + e.getMessage());
            return null;
        }
    }
}
