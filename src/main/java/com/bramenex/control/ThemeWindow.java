package com.bramenex.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramenex.R;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.DownloadView;
import com.sollanix.control.EventPool;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.ArchiveExtractor;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.Setting.LayoutBounds;

/**
 * 桌面风格选择窗口，通过网页列表选择风格，下载并解压风格包
 */
public class ThemeWindow extends SuperWindow {

    private Context context;
    private WebPanel webPanel;
    private ImageButton backgroundView;
    private WindowButton closeButton;
    private WindowButton confirmButton;
    private TextView titleView;
    private Bitmap backgroundBitmap;
    private LayoutBounds layoutSize;
    private EventPool.NoOpListener eventListener;
    private String url="";
    /**
     * 构造方法
     * @param context 上下文
     * @param title 窗口标题
     * @param tips 未使用
     * @param htmlName HTML 页面名称
     * @param layoutParams 布局参数
     */
    public ThemeWindow(Context context, String title, String tips,String htmlName, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        setLayoutParams(layoutParams);
        layoutSize = Setting.getBounds(layoutParams);
        /*背景*/
        backgroundView = Setting.addImageButton(context, this,
                0, 0, 0, layoutSize.width, layoutSize.height);
        backgroundView.setEnabled(false);
        backgroundView.setBackgroundColor(Color.parseColor("#E7E7E7"));
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundView.setPadding(0, 0, 0, 0);
        /*标题*/
        titleView = Setting.addFontedTextView(context, this,title , 0, 0, layoutSize.width, Setting.titleBarHeight);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(Setting.scaleMedium(16));
        LayoutBounds titleLayoutSize=Setting.getBounds(titleView);
        /*应用按钮*/
        confirmButton = Setting.addWindowButton(context, this, R.drawable.btn_save, context.getString(R.string.Confirm), 10, layoutSize.height - Setting.buttonAreaHeight);
        LayoutBounds confirmBtnSize=Setting.getBounds(confirmButton.getLayoutParams());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyStyle(url);
            }
        });
        /*关闭按钮*/
        closeButton = Setting.addWindowButton(context, this, R.drawable.btn_close, context.getString(R.string.ButtonClose),
            confirmBtnSize.width + 10, confirmBtnSize.top);
        LayoutBounds closeBtnSize=Setting.getBounds(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventPool events = new EventPool();
                EventPool.EventDispatcher eventDispatcher = events.new EventDispatcher();
                eventDispatcher.addListener(eventListener);
                eventDispatcher.publish("CloseEvent");
                if (backgroundBitmap != null) {
                    backgroundView.setImageBitmap(null);
                }
            }
        });
        confirmBtnSize.width=0;
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(confirmBtnSize.width,confirmBtnSize.height,(layoutParams.width-closeBtnSize.width-confirmBtnSize.width-10)/2,layoutSize.height-confirmBtnSize.height));
        confirmBtnSize= Setting.getBounds(confirmButton.getLayoutParams());
        closeButton.setLayoutParams(new AbsoluteLayout.LayoutParams(closeBtnSize.width,closeBtnSize.height,confirmBtnSize.left+10,confirmBtnSize.top));
        /*WebPanel*/
        webPanel = new WebPanel(context, new AbsoluteLayout.LayoutParams(layoutSize.width,
                confirmBtnSize.top - titleLayoutSize.bottom - 10, 0, titleLayoutSize.bottom), Setting.buildFlagUrl(context, htmlName));
        webPanel.bringToFront();
        webPanel.setTag("WebControl");
        webPanel.setCommandListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent evt) {
                url= evt.getPara().toString();
                applyStyle(url);
            }
        });
        webPanel.setBackgroundColor(Color.TRANSPARENT);
        webPanel.webView.setBackgroundColor(Color.TRANSPARENT);
        addView(webPanel);
        loadBackground();
    }

    /**
     * 加载背景位图
     */
    private void loadBackground() {
        if (backgroundBitmap != null) {
            backgroundView.setImageBitmap(null);
        }
        backgroundBitmap = Setting.loadBitmapFromKey(context,"AppListBg", "wndbg", layoutSize.width, layoutSize.height);
        if (backgroundView != null){
            backgroundView.setImageBitmap(backgroundBitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 应用用户选择的风格（先下载 ZIP 包，再解压）
     * @param name 网页传来的命令字符串
     */
    private void applyStyle(String name) {
        // 尚未选择风格时命令为空
        if (name.length() < 4) {
            return;
        }
        name=name.substring(4);
        if(name.contains("|"))
        {
            final String fileUrl=name.split("\\|")[0];
            final  String styleName=name.split("\\|")[2];
            /* Style Confirm Dialog */
            CommonDialog confirmDialog = new CommonDialog(context);
            confirmDialog.setDialogTitle(context.getString(R.string.Tips));
            confirmDialog.setMessageText("您确定要将桌面风格切换为“" + styleName + "”吗？");
            confirmDialog.setIcon(R.drawable.icon_question);
            confirmDialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String filePath = context.getCacheDir().getAbsolutePath() + "/" + Setting.randomDigits(6) + ".zip";
                    /* Downloading */
                    DownloadView downloadingPanel = new DownloadView(context, fileUrl, filePath,
                            new AbsoluteLayout.LayoutParams(layoutSize.width, layoutSize.height, 0, 0));
                    downloadingPanel.setTag("DownloadProcessBar");
                    downloadingPanel.setListener(new EventPool().new NoOpListener() {
                        @Override
                        public void onOperate(EventPool.OperateEvent evt) {
                            String zipFile = evt.getPara().toString();
                            removeTaggedView("DownloadProcessBar");
                            if (zipFile.equals("CloseEvent")) {
                                return;
                            }
                            try{
                                ArchiveExtractor.unzip(zipFile, Setting.themeResRoot);
                                EventPool events = new EventPool();
                                EventPool.EventDispatcher eventDispatcher = events.new EventDispatcher();
                                eventDispatcher.addListener(eventListener);
                                eventDispatcher.publish(styleName);
                                if (backgroundBitmap != null) {
                                    backgroundView.setImageBitmap(null);
                                }
                            }catch(Exception ef){
                                Toast.makeText(context, "桌面风格应用失败：" + ef.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    addView(downloadingPanel);
                    downloadingPanel.bringToFront();
                }
            });
            confirmDialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            confirmDialog.show();
        }

    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        layoutSize =Setting.getBounds(layoutParams);
        /*背景*/
        backgroundView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutSize.width, layoutSize.height));
        /*标题*/
        titleView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutSize.width, Setting.titleBarHeight));
        LayoutBounds titleLayoutSize=Setting.getBounds(titleView);

        LayoutBounds confirmBtnSize=Setting.getBounds(confirmButton.getLayoutParams());
        LayoutBounds closeBtnSize=Setting.getBounds(closeButton);

        confirmBtnSize.width=0;
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(confirmBtnSize.width,confirmBtnSize.height,(layoutParams.width-closeBtnSize.width-confirmBtnSize.width-10)/2,layoutSize.height-confirmBtnSize.height));
        confirmBtnSize=Setting.getBounds(confirmButton.getLayoutParams());
        closeButton.setLayoutParams(new AbsoluteLayout.LayoutParams(closeBtnSize.width,closeBtnSize.height,confirmBtnSize.left+10,confirmBtnSize.top));
        webPanel.updateLayout(new AbsoluteLayout.LayoutParams(layoutSize.width,
                confirmBtnSize.top - titleLayoutSize.bottom - 10, 0, titleLayoutSize.bottom));

        for (int i = 0; i < getChildCount(); ++i) {
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("DownloadProcessBar")) {
                DownloadView downloadingPanel = (DownloadView) getChildAt(i);
                downloadingPanel.resetLayout(new AbsoluteLayout.LayoutParams(layoutSize.width,
                        layoutSize.height, 0, 0));
            }
        }
    }

    public void setEventListener(EventPool.NoOpListener listener) { this.eventListener = listener; }
}
