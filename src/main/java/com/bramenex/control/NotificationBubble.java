/*
 * Shows a draggable popup holding one notification in a fixed-size panel, filled either from a
 * RemoteViews or from a Notification's ticker text, app icon and time. The constructor inflates
 * the outer layout, sizes the panel from dimension resources, wires the close button and a panel
 * tap, applies a custom background image and installs drag handling. The close button and a panel
 * tap both dismiss the bubble through the launcher's removePopup; a panel tap also hides the
 * launcher panel and expands the system status bar. updateRemoteViews and showNotification each
 * replace the panel's content.
 */
package com.bramenex.control;

import com.ixvaria.theme.ThemeManager;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.StatusBarHelper;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.io.File;

public class NotificationBubble extends AbsoluteLayout{

    private LinearLayout notificationLayout;
    private LinearLayout backgroundLayout;
    private LinearLayout topLayout;
    private MyImageView closeButton;
    private View contentView;
    private Context context;
    private View bubbleView;
    /**
     * Set by updateRemoteViews and cleared by applyGrayText when any TextView it visits holds
     * text.
     */
    private boolean allTextEmpty;

    /**
     * Drags the whole bubble by raw screen deltas; returning true consumes every event, so the
     * rest of the gesture keeps arriving here.
     */
    public View.OnTouchListener dragListener = new View.OnTouchListener() {
        int downX;
        int downY;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing raises the bubble above its siblings before the drag starts.
                    bubbleView.bringToFront();
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();

                    int changeX = moveX - downX;
                    int changeY = moveY - downY ;

                    // Moving the finger from raw x 100 to 130 shifts a bubble at left 40 to 70;
                    // the reference point is then reset so the next MOVE adds only the new delta.
                    int left = bubbleView.getLeft() + changeX;
                    int top = bubbleView.getTop() + changeY;
                    // A bubble exactly as wide as the screen is not moved.
                    if(bubbleView.getWidth()!=Setting.screenWidth)
                        bubbleView.setLayoutParams(new LayoutParams(bubbleView.getWidth(), bubbleView
                                .getHeight(), left, top));
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
            }
            return true;
        }
    };

    public NotificationBubble(final Context context, LayoutParams params){
        super(context);
        this.context = context;

        setLayoutParams(params);

        //add the content panel
        contentView = View.inflate(context, R.layout.notification_pop_layout, null);
        addView(contentView);
        closeButton=contentView.findViewById(R.id.iv_close);
        notificationLayout = contentView.findViewById(R.id.ll_notification);
        backgroundLayout=contentView.findViewById(R.id.ll_bg);
        topLayout=contentView.findViewById(R.id.ll_top);

        ViewGroup.LayoutParams layoutParams=notificationLayout.getLayoutParams();
        layoutParams.width=getResources().getDimensionPixelSize(R.dimen.news_pop_width);
        layoutParams.height=getResources().getDimensionPixelSize(R.dimen.cell_height);
        notificationLayout.setLayoutParams(layoutParams);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Launcher.getInstance(context)!=null)
                    Launcher.getInstance(context).removePopup(NotificationBubble.this, 3);
            }
        });

        notificationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.getInstance(context).setPanelShown(false);
                // The status bar expands 400 ms later on a Handler of the thread running this
                // click, while the popup is removed at once.
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatusBarHelper.expandStatusBar(context);
                    }
                },400);

                Launcher.getInstance(context).removePopup(NotificationBubble.this, 3);
            }
        });

        // dragListener moves bubbleView, so it is assigned before the touch listener is installed.
        bubbleView=this;

        applyBackground();

        setOnTouchListener(dragListener);
    }

    public void updateRemoteViews(final RemoteViews remoteViews){
        try {
            // The RemoteViews are inflated against notificationLayout as parent; any failure
            // during inflation or the swap is swallowed and the old content stays.
            View localView = remoteViews.apply(context,notificationLayout);
            // Reset before the walk so only text found in this view counts.
            allTextEmpty = true;
            applyGrayText(localView);
            // a notification without any text closes the bubble
            if(allTextEmpty){
                if(Launcher.getInstance(context)!=null)
                    Launcher.getInstance(context).removePopup(NotificationBubble.this, 3);
            }else{
                notificationLayout.removeAllViews();
                notificationLayout.addView(localView);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The background path comes from the launcher field, or from the "NotifyBubble" preference
     * when that is empty. Only the last path segment is used, as a file name under
     * com.bramenex.Setting.windowsImageDir. When that file is absent a download is requested and the background is
     * left unchanged. Paths containing "default" keep the layout's own background.
     */
    public void applyBackground(){
        // Without a launcher instance neither the path field nor the download request is
        // available, so the background stays as it is.
        if(Launcher.getInstance(context)==null)
            return;

        String path= Launcher.getInstance(context).notifyBubblePath;

        if(TextUtils.isEmpty(path)){
            path= Setting.readSetting(context,"NotifyBubble", "");
        }

        if(!TextUtils.isEmpty(path)&&!path.contains("default")){
            // For a path such as "images/bubble/blue.png" the file looked up is windowsImageDir
            // plus "blue.png".
            String[] spl=path.split("/");
            if(new File(com.bramenex.Setting.windowsImageDir + spl[spl.length -1]).exists()){
                Bitmap bitmap= BitmapFactory.decodeFile(com.bramenex.Setting.windowsImageDir + spl[spl.length -1]);
                backgroundLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));

                // The top strip's background is cleared only when the custom bitmap is applied.
                topLayout.setBackgroundDrawable(null);
            }else{
                Launcher.getInstance(context).downloadImage(path);
            }
        }
    }

    /**
     * Only a non-empty ticker text replaces the panel's content; otherwise the inflated view is
     * discarded and the bubble keeps what it showed.
     */
    public void showNotification(final String packageName, final Notification n){
        View remoteViews = LayoutInflater.from(context).inflate(R.layout.notification_pop_layout2, null);
        final ImageView iconImageView = remoteViews.findViewById(R.id.iv_icon);
        TextView titleTextView = remoteViews.findViewById(R.id.tv_title);
        TextView timeTextView = remoteViews.findViewById(R.id.tv_time);
        TextView openTextView = remoteViews.findViewById(R.id.tv_openapp);
        // Without a package icon the layout's own icon background stays.
        Drawable d = SystemInfo.getPackageIcon(context, packageName);
        if (d != null) {
            iconImageView.setBackgroundDrawable(d);
        }

        CharSequence ti = n.tickerText;

        String p=Setting.formatDateTime(n.when);


        if(!TextUtils.isEmpty(ti)){
            titleTextView.setText(ti);
            timeTextView.setText(p);
            // Tapping the open text launches the notifying package by name; the bubble itself is
            // not removed here.
            openTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeManager.launchPackage(context, packageName);
                }
            });

            try {
                notificationLayout.removeAllViews();
                notificationLayout.addView(remoteViews);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Recolours every TextView under view to grey and clears allTextEmpty when any of them has
     * text. It descends through nested ViewGroups; a root that is itself a TextView is not
     * visited.
     */
    private void applyGrayText(View view){
        if(view instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)view;
            int len = vg.getChildCount();
            for(int m=0; m<len; m++){
                View subView = vg.getChildAt(m);
                if(subView instanceof ViewGroup){
                    applyGrayText(subView);
                }else{
                    if(subView instanceof TextView){
                        TextView tv = (TextView)subView;
                        tv.setTextColor(Color.parseColor("#8a8a8a"));
                        final String text = tv.getText().toString();
                        if(!TextUtils.isEmpty(text)){
                            allTextEmpty = false;
                        }
                    }
                }
            }
        }
    }
}
