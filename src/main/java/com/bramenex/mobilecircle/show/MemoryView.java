/*
 * Builds a usage panel from a layout, styles its text views and fills in fixed connection labels.
 * Each updateUsage call pushes one rate into a 60-sample window, which is drawn by the
 * CardiographView, and shows the speed and the rate as text. The SubWindow lifecycle methods and
 * updateLayout do nothing.
 */
package com.bramenex.mobilecircle.show;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.SubWindow;

import java.util.ArrayList;
import java.util.List;

public class MemoryView implements SubWindow {
    private View rootView;
    private CardiographView cardiographView;
    /**
     * Created lazily on the first updateUsage call.
     */
    List<Float> samples;
    private TextView statusView;
    private TextView speedView;
    private TextView usageView;

    private TextView nameView;

    public MemoryView(Context context, AbsoluteLayout.LayoutParams layoutParams) {

        rootView = View.inflate(context, R.layout.view_taskmanager_memory, null);
        cardiographView = (CardiographView) rootView.findViewById(R.id.cardiographView);

        statusView = (TextView) rootView.findViewById(R.id.tv_status);
        MobileCircleWindow2.styleView(statusView,10, 70, 32 ,new int[]{10, 0, 0, 0}, new int[]{0, 0, 0, 0});
        speedView = (TextView) rootView.findViewById(R.id.tv_speed);
        MobileCircleWindow2.styleView(speedView, 10, 70, 32,new int[]{10, 0, 0, 0}, new int[]{0, 0, 0, 0});
        usageView = (TextView) rootView.findViewById(R.id.tv_usagerate);
        MobileCircleWindow2.styleView(usageView, 10, 70, 32,new int[]{10, 0, 0, 0}, new int[]{0, 0, 0, 0});
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        MobileCircleWindow2.styleView(nameView,10, 0,32,new int[]{10, 0, 0, 0}, new int[]{0, 0, 0, 0});
        nameView.setText(context.getString(R.string.local_connection));
        statusView.setText(context.getString(R.string.already_connected));
        MobileCircleWindow2.styleView((TextView)rootView.findViewById(R.id.tv_title),14, 0, 0, new int[]{5, 5, 5, 0}, new int[]{60, 0, 0, 0});
        MobileCircleWindow2.styleView((TextView)rootView.findViewById(R.id.tv_title1),10, 70, 32, new int[]{10, 0, 0, 0}, new int[]{0, 0, 0, 0});
        MobileCircleWindow2.styleView((TextView)rootView.findViewById(R.id.tv_title2),10, 70,32, new int[]{10, 0, 0, 0}, new int[]{0, 0, 0, 0});
        MobileCircleWindow2.styleView((TextView)rootView.findViewById(R.id.tv_title3),10, 100,32, new int[]{10, 0, 0, 0}, new int[]{0, 0, 0, 0});
        MobileCircleWindow2.styleView((TextView)rootView.findViewById(R.id.tv_title4),10, 0, 32, new int[]{10, 0, 0, 0}, new int[]{0, 0, 0, 0});
    }

    /**
     * Each call drops the oldest sample and appends rateU, so the window stays at 60 entries. For
     * example, rateU 0.25 with speed 512 shows "512KB" and "25.0%".
     */
    public void updateUsage(Float rateU, long speed) {
        // keep a sliding window of the last 60 samples
        if (samples == null) {
            samples = new ArrayList<>();
            // The window is pre-filled with 60 zeros, so the graph starts flat and the first
            // remove(0) has an element to drop.
            for (int i = 0; i < 60; i++) {
                samples.add((float) 0);
            }
        }
        samples.remove(0);
        samples.add(rateU);
        cardiographView.setData(samples);
        speedView.setText(speed + "KB");
        // The rate is scaled by 100 and printed as a float, so 0.5 becomes "50.0%".
        usageView.setText((rateU * 100) + "%");
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void dismiss() {

    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void updateLayout(AbsoluteLayout.LayoutParams layoutParams) {

    }

}
