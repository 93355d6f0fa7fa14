/*
 * A floating task card shows a title and message, can be dragged with a finger, and has a close
 * control that dismisses the Launcher popup. Dragging works by rewriting the margins of the
 * FrameLayout params passed in, so those must be the params the card is laid out with.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

public class TaskSuspensionView extends RelativeLayout {
    private FrameLayout.LayoutParams layoutParams;
    private TextView titleView, messageView;
    private TextView closeView;
    private Context context;
    private float downX, downY;
    private float rawX, rawY;

    public TaskSuspensionView(Context context, FrameLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        // contentView is declared further down, but it must be inflated here before initViews,
        // which looks up its children.
        contentView = RelativeLayout.inflate(context, R.layout.view_task_suspension, null);
        this.layoutParams = layoutParams;

        initViews();
        addView(contentView);
    }


    private void updateLayoutPosition() {
        try {
            // A margin is the finger's screen position minus where it first touched inside the
            // card, so the grabbed point stays under the finger: touching at x 30 and moving to
            // raw x 200 gives leftMargin 170.
            layoutParams.leftMargin = (int) (rawX - downX);
            layoutParams.topMargin = (int) (rawY - downY);
            setLayoutParams(layoutParams);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Get the coordinates of touch
        rawX = event.getRawX();
        rawY = event.getRawY();

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                updateLayoutPosition();
                break;

            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                updateLayoutPosition();
                // Clear the touched position
                downY = 0;
                downX = 0;
                break;
        }
        // Every event is consumed, which keeps the MOVE and UP events coming to this view after
        // DOWN.
        return true;
    }

    public void setTaskInfo(String title, String message) {
        // The title is prefixed with the task label string and a colon.
        titleView.setText(context.getString(R.string.mobilecircle_task) + ":" + title);
        messageView.setText(message);
    }

    private View contentView;

    private void initViews() {
        titleView = contentView.findViewById(R.id.tv_title);
        messageView = contentView.findViewById(R.id.tv_message);
        closeView = contentView.findViewById(R.id.tv_close);

        titleView.setTextSize(Setting.scaleMedium(12));
        messageView.setTextSize(Setting.scaleMedium(10));
        closeView.setTextSize(Setting.scaleMedium(12));


        closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ToastUtils.show(R.string.tip_task);

                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).dismissPopupView();
                }
            }
        });


    }
}
