package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.LoginWindow;
import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

/**
 * 应用内提示面板控件，显示提示信息、提供关闭按钮及点击跳转
 */
public class WarningPanel extends AbsoluteLayout {

    private Context context;
    private View panel;
    private ImageView icon;
    private ImageView closeButton;
    private  TextView titleView;
    private  TextView contentView;

    /**
     * 构造方法
     * @param context 上下文，用于获取资源和启动启动器
     * @param layoutParams 控件布局参数
     */
    public WarningPanel(final Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context =context;
        setLayoutParams(layoutParams);
        panel = LayoutInflater.from(context).inflate(R.layout.view_warning_panel, null);
        icon = panel.findViewById(R.id.iv_icon);

        closeButton = panel.findViewById(R.id.colse);

        titleView = panel.findViewById(R.id.tv_title);

        contentView = panel.findViewById(R.id.tv_content);

        titleView.setText(context.getString(R.string.genuine_tip3));

        final String tipString1=context.getString(R.string.genuine_tip4)+"\n";
        final String tipString2=context.getString(R.string.genuine_tip5);
        /*图标*/
        RelativeLayout.LayoutParams iconParams=(RelativeLayout.LayoutParams) icon.getLayoutParams();
        iconParams.height=iconParams.width= Setting.iconSize;
        iconParams.setMargins(Setting.smallMargin, Setting.smallMargin, Setting.smallMargin, Setting.smallMargin);
        icon.setLayoutParams(iconParams);
        /*关闭按钮*/
        RelativeLayout.LayoutParams closeButtonParams=(RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeButtonParams.height= closeButtonParams.width=Setting.iconSize;
        closeButtonParams.setMargins(Setting.smallMargin, Setting.smallMargin, Setting.smallMargin, Setting.smallMargin);
        closeButton.setLayoutParams(closeButtonParams);

        titleView.setTextSize(Setting.scaleMedium(10));
        titleView.setPadding(0, Setting.smallMargin, 0, 0);
        contentView.setPadding(Setting.textPaddingX, Setting.textPaddingY, Setting.textPaddingX, Setting.textPaddingY);
        contentView.setTextSize(Setting.scaleMedium(10));

        SpannableString msp=new SpannableString(tipString1+tipString2);
        if((tipString1+tipString2).length()>tipString1.length()
        &&tipString1.length()>0) {
            msp.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {

                }
            }, tipString1.length(), (tipString1 + tipString2).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        contentView.setText(msp);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closePanel();
            }
        });
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openUpgradeOrLogin();
            }
        });
        addView(panel);
    }

    /**
     * 打开升级或登录窗口
     */
    private void openUpgradeOrLogin() {
        /* 先关闭提示窗口 */
        closePanel();
        if (Setting.isUserNameSet()) {
            Launcher.getInstance(context).toggleTopMenu(true, context.getString(R.string.UpgradeCenter));
        } else {
            Launcher.getInstance(context).openWindow(new LoginWindow(context, Launcher.getInstance(context).createWindowLayoutParams()), "UserLogin",
                    context.getString(R.string.WndUserLogin), "");
        }
    }

    /**
     * 关闭提示面板
     */
    private void closePanel() {
        if (Launcher.getInstance(context) != null){
            Launcher.getInstance(context).hideWarningPanel();
            Launcher.getInstance(context).refreshDesktop();
        }
    }

}
