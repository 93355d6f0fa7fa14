package com.bramenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.control.MenuButton;
import com.bramenex.control.PathSelector;
import com.bramenex.control.QQWebApi;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CheckBoxGroup;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchWindow  extends SuperWindow{
    private RelativeLayout titleBar;

    private MyImageView background;

    private Bitmap logoBitmap;
    private MyImageView logoView;
    private MyImageView closeButton;
    private TextView titleView;

    private Setting.LayoutBounds titleRect;

    private TextView selectAccountLabel;

    private Setting.LayoutBounds selectAccountRect;
    private  int cornerRadius = 0;

    private TextView queryCriteriaLabel;
    private Setting.LayoutBounds queryCriteriaRect;

    private CheckBoxGroup roomNameFilter;
    private Setting.LayoutBounds filterRect;

    private String roomNameQuery = "";
    private String createNameQuery = "";

    private LabeledEditText keywordInput;
    private Setting.LayoutBounds keywordRect;
    private TextView findButton;

    private PathSelector accountSelector;

    private GridView resultGrid;
    private TextView emptyView;

    private boolean visible;
    private GroupAdapter adapter;

    private List<QQGroupListInfo> groupList = new ArrayList<>();

    public GroupSearchWindow(Context context,String language, AbsoluteLayout.LayoutParams params) {
        super(context);
        this.context = context;
        setLayoutParams( params);
        cornerRadius = Setting.size6;
        background = Setting.addResImageView(context, this, R.drawable.clearbg, 0, 0, params.width, params.height, ImageView.ScaleType.FIT_XY);
        background.setBackgroundResource(R.drawable.add_friend_wnd_shape);
        int size20 = Setting.size20;
        logoBitmap =  Setting.createRoundedBitmap(context,R.drawable.qq_login, cornerRadius, size20, size20);
        int marginSize8 = Setting.size8;
        logoView = Setting.addBitmapView(context, this, logoBitmap,marginSize8,marginSize8,size20,size20,ImageView.ScaleType.FIT_XY);

        titleBar = (RelativeLayout) RelativeLayout.inflate(context,R.layout.wnd_title,null);
        if(Launcher.getInstance(context).getCurrentPage()==0){
            titleBar.setBackgroundResource(R.drawable.add_friend_shape_top);
        } else {
            int theme = Launcher.getInstance(context).getCurrentPage();
            titleBar.setBackgroundDrawable(ThemeManager.createGradientBackground(new int[]{theme, theme}, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}));
        }
        titleBar.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width, Setting.size30, 0, 0));
        titleView = (TextView) titleBar.findViewById(R.id.title);
        closeButton= (MyImageView) titleBar.findViewById(R.id.iv_close);
        MyImageView hideButton= (MyImageView) titleBar.findViewById(R.id.iv_hide);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).desktopLayout.removeView((View) v.getParent().getParent());
                }
                if(logoBitmap != null) {
                    logoView.setImageBitmap((Bitmap) null);
                }
            }
        });
        titleView.setText(context.getString(R.string.BtnQQFindRooms));
        titleView.setTextSize(Setting.scaleMedium(12));
        addView(titleBar);
        titleRect = Setting.getBounds(titleBar);

        selectAccountLabel = Setting.addFontedTextView(context, this, context.getString(R.string.SelectAccountTitle), Setting.size10, titleRect.bottom, Setting.size100, Setting.size50);
        selectAccountLabel.setTextColor(Color.BLACK);
        selectAccountLabel.setTextSize(Setting.scaleMedium(14));
        selectAccountRect = Setting.getBounds(selectAccountLabel);
        int accountPickerTop = selectAccountRect.bottom;
        if (!visible) {
            selectAccountLabel.setVisibility(View.INVISIBLE);
            accountPickerTop = titleRect.bottom;
        }
        queryCriteriaLabel = Setting.addFontedTextView(context,this, context.getString(R.string.query_criteria), selectAccountRect.left, accountPickerTop,selectAccountRect.width+ Setting.size1,selectAccountRect.height);
        queryCriteriaLabel.setTextColor(Color.BLACK);
        queryCriteriaLabel.setSingleLine();
        queryCriteriaLabel.setTextSize(Setting.scaleMedium(13));
        queryCriteriaRect = Setting.getBounds(queryCriteriaLabel);

        roomNameFilter = Setting.addSeparatorView(context, this, queryCriteriaRect.right, queryCriteriaRect.top,params.width-queryCriteriaRect.right,queryCriteriaRect.height);
        filterRect = Setting.getBounds(roomNameFilter);
        roomNameFilter.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent operateEvent) {
                NoSortHashtable checkedItems = (NoSortHashtable) operateEvent.getPara();
                for (int i = 0; i < checkedItems.size(); i++) {
                    checkedItems.getByIndex(i);
                }
            }
        });
        NoSortHashtable groupList = new NoSortHashtable();
        groupList.put("roomName", context.getString(R.string.room_name));
        groupList.put("createName", context.getString(R.string.create_person));
        roomNameFilter.populate(groupList, "roomName",true,false);


        keywordInput = Setting.addLabeledControlWide(context, this, context.getString(R.string.KeyWord), "", "", queryCriteriaRect.width-Setting.size6, queryCriteriaRect.left, filterRect.bottom,params.width- Setting.size150,filterRect.height);
        keywordRect = Setting.getBounds(keywordInput);
        keywordInput.getInput().setSingleLine();
        keywordInput.getInput().setTextSize(Setting.scaleMedium(11));

        findButton = new FontedTextView(context);
        findButton.setBackgroundResource(R.drawable.create_selector);
        findButton.setGravity(Gravity.CENTER);
        findButton.setTextSize(Setting.scaleMedium(12));
        findButton.setPadding(Setting.size5, Setting.size3, Setting.size5, Setting.size3);
        findButton.setText(context.getString(R.string.find));
        findButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!TextUtils.isEmpty(keywordInput.getText().trim())) {
                    queryGroups();
                }else{
                    ToastUtils.show(R.string.keyword_cannot_empty);
                }
            }
        });
        addView(findButton, new AbsoluteLayout.LayoutParams(Setting.size50, Setting.size30, keywordRect.right + Setting.size10, filterRect.bottom+ Setting.size8));

        accountSelector = new PathSelector(context,new AbsoluteLayout.LayoutParams(params.width-selectAccountRect.width-Setting.size20,selectAccountRect.height, selectAccountRect.right, selectAccountRect.top));
        accountSelector.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent operateEvent) {
                if(!operateEvent.getPara().toString().contains(com.bramenex.Setting.excludedPathMarker)){
                    reportTag();
                }
            }
        });
        addView(accountSelector);
        if (!visible) {
            selectAccountLabel.setVisibility(View.INVISIBLE);
            accountSelector.setVisibility(View.INVISIBLE);
        }
        resultGrid = new GridView(context);

        this.resultGrid.setBackgroundColor(Color.parseColor("#FFFFFF"));
        this.resultGrid.setSmoothScrollbarEnabled(true);
        this.resultGrid.setSoundEffectsEnabled(true);
        this.resultGrid.setNumColumns(2);
        this.resultGrid.setHorizontalSpacing(Setting.size10);

        this.resultGrid.setVerticalSpacing(Setting.size10);

        resultGrid.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    try{
                        if(Launcher.getInstance(context)!=null){
                            Launcher.getInstance(context).handleDesktopClick();
                        }
                    }catch (Exception e){
                    }
                    Setting.popupX  = (int) event.getRawX();
                    Setting.popupY = (int) event.getRawY();

                }
                return false;
            }
        });

        this.resultGrid.setTag("lvResult");
        addView(this.resultGrid,
                new AbsoluteLayout.LayoutParams(params.width - Setting.size20, params.height - keywordRect.bottom - Setting.size10, Setting.size10, keywordRect.bottom));

        emptyView = new TextView(context);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
        emptyView.setTextColor(Color.BLACK);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.setText(R.string.qq_no_room_result);

        ((ViewGroup) resultGrid.getParent()).addView(emptyView,
                new AbsoluteLayout.LayoutParams(params.width - Setting.size20, params.height - titleRect.bottom - Setting.size20, Setting.size10, keywordRect.bottom));
        resultGrid.setEmptyView(emptyView);

        this.setClickable(true);
        this.setFocusable(true);
        this.background.setOnTouchListener(dragListener);
        bringToFront();
        queryGroups();
    }

    private void queryGroups() {
        if(roomNameFilter.getCheckedItems().containsKey("roomName") && !roomNameFilter.getCheckedItems().containsKey("createName")){
            roomNameQuery = keywordInput.getText().trim();
            createNameQuery = "";
        }else if(!roomNameFilter.getCheckedItems().containsKey("roomName") && roomNameFilter.getCheckedItems().containsKey("createName")){
            createNameQuery = keywordInput.getText().trim();
            roomNameQuery = "";
        }
        QQWebApi.getRoomList(context, 0,roomNameQuery,createNameQuery,false, new QQWebApi.ResultHandler() {
            @Override
            public void onResult(Object result) {
                if (result != null && !(result instanceof String)) {
                    groupList.clear();
                    groupList.addAll((List<QQGroupListInfo>)result);
                    if(adapter == null){
                        adapter = new GroupAdapter(context,groupList);
                        resultGrid.setAdapter(adapter);
                    } else {
                        adapter.setItems(groupList);
                    }
                    roomNameQuery = "";
                    createNameQuery = "";
                }
            }

            @Override
            public void onResult(XmlDom response) {

            }
        });
    }


    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        setLayoutParams(params);
        this.windowSettings = Setting.getBounds(params);
        background.setLayoutParams(Setting.makeLayoutParams(0, 0, params.width, params.height));
        titleBar.setLayoutParams(Setting.makeLayoutParams(0, 0, params.width, Setting.size30));
        titleRect= Setting.getBounds(titleBar);

        selectAccountLabel.setLayoutParams(Setting.makeLayoutParams(Setting.size10, titleRect.bottom,  Setting.labelWidth, Setting.size50));
        selectAccountRect = Setting.getBounds(selectAccountLabel);

        accountSelector.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width-selectAccountRect.width- Setting.size20, selectAccountRect.height,  selectAccountRect.right, selectAccountRect.top));

        if (!visible) {
            selectAccountLabel.setVisibility(View.INVISIBLE);
            accountSelector.setVisibility(View.INVISIBLE);
        }
        int accountPickerTop = selectAccountRect.bottom;
        if (!visible) {
            selectAccountLabel.setVisibility(View.INVISIBLE);
            accountSelector.setVisibility(View.INVISIBLE);
            accountPickerTop = titleRect.bottom;
        }
        queryCriteriaLabel.setLayoutParams(Setting.makeLayoutParams(selectAccountRect.left,accountPickerTop, selectAccountRect.width + Setting.size1,selectAccountRect.height));
        queryCriteriaRect = Setting.getBounds(queryCriteriaLabel);

        roomNameFilter.setLayoutParams(Setting.makeLayoutParams(queryCriteriaRect.right, queryCriteriaRect.top, params.width-queryCriteriaRect.right,queryCriteriaRect.height));
        filterRect = Setting.getBounds(roomNameFilter);

        keywordInput.setLayoutParams(Setting.makeLayoutParams(queryCriteriaRect.left, filterRect.bottom, params.width - Setting.size150,filterRect.height));
        keywordRect = Setting.getBounds(keywordInput);

        findButton.setLayoutParams(Setting.makeLayoutParams(keywordRect.right+Setting.size10,filterRect.bottom+Setting.size8,Setting.size50,Setting.size30));
        this.resultGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width - Setting.size20, params.height - keywordRect.bottom - Setting.size20, Setting.size10, keywordRect.bottom));
        // 关闭按钮在标题栏（RelativeLayout）的右端
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeParams.width = Setting.scaleSmall(39);
        closeParams.height = Setting.scaleSmall(20);
        closeButton.setLayoutParams(closeParams);

    }

    class GroupAdapter extends SafeAdapter
    {
        List<QQGroupListInfo> items;

        public void setItems(List<QQGroupListInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = new LinearLayout(GroupSearchWindow.this.context);
                ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout sl = new LinearLayout(GroupSearchWindow.this.context);
                sl.setOrientation(LinearLayout.VERTICAL);
                viewHolder = new ViewHolder();
                viewHolder.title = new CustomTextView(GroupSearchWindow.this.context);
                viewHolder.title.setTextColor(Color.BLACK);
                viewHolder.title.setSingleLine();
                viewHolder.title.setTextSize(Setting.scaleMedium(12));
                viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Setting.size20);//使用LinearLayout.LayoutParams对Title布局
                params.setMargins(0, 0, 0, Setting.size8);
                viewHolder.title.setLayoutParams(params);

                viewHolder.subtitle = new CustomTextView(GroupSearchWindow.this.context);
                viewHolder.subtitle.setTextColor(Color.DKGRAY);
                viewHolder.subtitle.setSingleLine();
                viewHolder.subtitle.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.subtitle.setTextSize(Setting.scaleMedium(12));
                viewHolder.subtitle.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Setting.size20));
                sl.addView(viewHolder.title);
                sl.addView(viewHolder.subtitle);

                viewHolder.action = new MenuButton(GroupSearchWindow.this.context, -1
                        , "+" + GroupSearchWindow.this.context.getString(R.string.QQRooms), new AbsoluteLayout.LayoutParams(Setting.size110, Setting.size20, 0, 0));

                viewHolder.action.setLabelColor(Color.parseColor("#FFFFFF"));
                viewHolder.action.getLabel().setTextSize(Setting.scaleMedium(10));
                viewHolder.action.setBackgroundColor(Color.parseColor("#3A8BE0"));
                sl.addView(viewHolder.action);

                viewHolder.icon = new MyImageView(GroupSearchWindow.this.context);
                viewHolder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.size50, Setting.size50));
                viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.icon.setPadding(0, Setting.size4, Setting.size4, Setting.size4);
                ((LinearLayout) convertView).addView(viewHolder.icon);
                ((LinearLayout) convertView).setGravity(Gravity.CENTER_VERTICAL);
                ((LinearLayout) convertView).addView(sl);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (this.items.get(position) != null) {
                QQGroupListInfo item = this.items.get(position);
                if (item != null) {

                    viewHolder.subtitle.setText(item.getGroupID());
                    viewHolder.subtitle.setVisibility(View.GONE);//群组号码隐藏
                    viewHolder.title.setText(item.getTitle());
                    GlideUtil.loadRoundedImage(GroupSearchWindow.this.context, item.getHeadUrl(), R.drawable.icon, viewHolder.icon);
                    viewHolder.action.setTag(item);
                    viewHolder.action.setOnClickListener(new JoinClickListener(this, item, position));
                }
            }

            return convertView;
        }

        class JoinClickListener implements View.OnClickListener{
            final GroupAdapter adapter;
            final QQGroupListInfo info;
            final int position;

            JoinClickListener(GroupAdapter adapter,QQGroupListInfo info, int position){
                this.adapter = adapter;
                this.info = info;
                this.position = position;
            }
            @Override
            public void onClick(View v) {
                QQWebApi.setRoomFlag(GroupSearchWindow.this.context, 0,info.getGroupID(),false, new JoinResultCallback(this));
            }

            class JoinResultCallback implements QQWebApi.ResultHandler{
                final JoinClickListener clickListener;

                JoinResultCallback(JoinClickListener clickListener){
                    this.clickListener = clickListener;
                }

                @Override
                public void onResult(Object result) {
                    if (result.equals("onFail")) {
                        ToastUtils.show(R.string.net_error);
                    }else{
                        clickListener.adapter.items.remove(clickListener.info);
                    }
                    clickListener.adapter.notifyDataSetChanged();

                    // A failed request delivers a string, not an XML response
                    if (!(result instanceof XmlDom)) {
                        return;
                    }
                    XmlDom xml = (XmlDom)result;
                    int b = BooleanUtils.toInt(xml.text("success"));
                    switch (b) {
                        case 1:
                            if (Launcher.getInstance(GroupSearchWindow.this.context) != null) {
                                Launcher.getInstance(GroupSearchWindow.this.context).sendQQGroupInfo(clickListener.info);
                            }
                            ToastUtils.show(R.string.qq_add_group_success);
                            break;

                        case 2:
                            ToastUtils.show(R.string.qq_add_group_fail);
                            break;

                        case 3:
                            ToastUtils.show(R.string.qq_add_group_wait);
                            break;
                    }

                }

                @Override
                public void onResult(XmlDom response) {

                }
            }
        }

        private GroupAdapter(Context context, List<QQGroupListInfo> links) {
            this.items = links;
        }

        private class ViewHolder
        {
            MyImageView icon;
            TextView subtitle;
            TextView title;

            MenuButton action;
        }
    }
}
