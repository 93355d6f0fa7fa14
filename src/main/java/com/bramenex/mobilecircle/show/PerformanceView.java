/*
 * Builds a performance panel and keeps it current through updateUsage, which the caller feeds with
 * free and total memory plus a CPU usage string. Each call shifts a 60-entry memory history and a
 * 60-entry CPU history and passes them to two CardiographView charts. It also sets two ColumnView
 * bars, then rewrites the numeric text rows. The device summary row is filled once in the
 * constructor, and the SubWindow lifecycle callbacks do no work here.
 */
package com.bramenex.mobilecircle.show;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.SubWindow;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.sollanix.mobiletool.BooleanUtils;

import java.util.ArrayList;

/**
 * 性能展示视图，显示CPU、内存使用率等信息
 */
public class PerformanceView implements SubWindow {
	private View rootView;
	private ColumnView cpuColumn;
	private CardiographView cpuCardio;
	private ColumnView memColumn;
	private CardiographView memCardio;
	private TextView perfLabel1;
	private TextView perfValue1;
	private TextView perfLabel2;
	private TextView perfValue2;
	private TextView phoneLabel;
	private TextView phoneValue;

	
	@SuppressLint("InflateParams")
	public PerformanceView(final Context context, AbsoluteLayout.LayoutParams layoutParams) {
		// Inflating with a null parent leaves layout parameters to whoever adds getView() to a
		// window, hence the suppressed InflateParams lint warning.
		rootView = View.inflate(context, R.layout.view_taskmanager_performance, null);
		cpuColumn = (ColumnView) rootView.findViewById(R.id.columnView);
		cpuCardio = (CardiographView) rootView.findViewById(R.id.cardiographView);
		memColumn = (ColumnView) rootView.findViewById(R.id.columnView1);
		memCardio = (CardiographView) rootView.findViewById(R.id.cardiographView1);
		
		perfLabel1 = (TextView) rootView.findViewById(R.id.tv_left1);
		MobileCircleWindow2.styleView(perfLabel1, 12, 0,0,new int[]{},new int[]{});
		perfValue1 = (TextView) rootView.findViewById(R.id.tv_reght1);
		MobileCircleWindow2.styleView(perfValue1, 12, 0,0,new int[]{},new int[]{});
		perfLabel2 = (TextView) rootView.findViewById(R.id.tv_left2);
		MobileCircleWindow2.styleView(perfLabel2, 12, 0,0,new int[]{},new int[]{});
		perfValue2 = (TextView) rootView.findViewById(R.id.tv_reght2);
		MobileCircleWindow2.styleView(perfValue2, 12, 0,0,new int[]{},new int[]{});
		phoneLabel = (TextView) rootView.findViewById(R.id.tv_left3);
		MobileCircleWindow2.styleView(phoneLabel, 12, 0,0,new int[]{},new int[]{});
		phoneValue = (TextView) rootView.findViewById(R.id.tv_reght3);
		MobileCircleWindow2.styleView(phoneValue, 12, 0,0,new int[]{},new int[]{});
		perfLabel1.setText(context.getString(R.string.performance_info_content));
		perfLabel2.setText("总数\n已使用");
		phoneLabel.setText(context.getString(R.string.phone_info_content));
		phoneValue.setText(MobileToolUtils.getShortDeviceInfo(context));
		MobileCircleWindow2.styleView(((TextView)rootView.findViewById(R.id.tv_title1)), 10, 0,0,new int[]{},new int[]{});
		MobileCircleWindow2.styleView(((TextView)rootView.findViewById(R.id.tv_title2)), 10, 0,0,new int[]{},new int[]{});
		MobileCircleWindow2.styleView(((TextView)rootView.findViewById(R.id.tv_title3)), 10, 0,0,new int[]{},new int[]{});
		MobileCircleWindow2.styleView(((TextView)rootView.findViewById(R.id.tv_title4)), 10, 0,0,new int[]{},new int[]{});
	}

	/**
	 * Both histories stay null until the first updateUsage call, which seeds each with 60 zeros so
	 * the curves start flat; samples are appended at the end, oldest at index 0.
	 */
	ArrayList<Float> memHistory;//内存使用率历史数据
	ArrayList<Float> cpuHistory;//CPU使用率历史数据
	/**
	 * 更新性能使用情况，前2个参数为内存使用情况
	 * @param freeMem
	 * @param totalMem
	 * @param cpuUse
	 */
	public void updateUsage(long freeMem, long totalMem,String cpuUse) {
		//内存曲线
		if(memHistory==null){
			memHistory = new ArrayList<Float>();
			for(int i=0;i<60;i++){
				memHistory.add(0f);
			}
		}
		// Example: totalMem 4000 and freeMem 1000 give usedMem 3000 and percent 0.75, so the bar
		// is set to 75 with the label "3000" and 0.75 joins the memory curve.
		long usedMem = totalMem - freeMem;
		float percent = (float) usedMem / totalMem;
		// Removing the oldest point before adding the newest keeps the memory window at 60
		// samples, so the curve scrolls left by one point per call.
		memHistory.remove(0);
		memHistory.add(percent);
		memCardio.setData(memHistory);
		memColumn.setValue((int) (percent * 100),(usedMem)+"");

		//CPU曲线
		if(cpuHistory==null){
			cpuHistory = new ArrayList<Float>();
			for(int i=0;i<60;i++){
				cpuHistory.add(0f);
			}
		}
		try {
			// An empty or null CPU string skips the CPU update, leaving the CPU chart and bar as
			// they were while memory still refreshes.
			if(!TextUtils.isEmpty(cpuUse)) {
				// The history is shifted before the string is parsed, so if parsing throws, the
				// catch below swallows it after the list has already changed, and the chart and
				// bar are not redrawn this round.
				cpuHistory.remove(0);
				cpuHistory.add(BooleanUtils.toInt(cpuUse)/ 100f);
				int use = Integer.valueOf(cpuUse);
				cpuCardio.setData(cpuHistory);
				cpuColumn.setValue(use, (use) + "%");
			}
		}catch (Exception e){}
		// The text rows are rewritten on every call, whatever happened in the CPU part above.
		perfValue1.setText(totalMem +"\n"+ usedMem +"\n"+ freeMem +"\n"+ freeMem);
		perfValue2.setText(totalMem +"\n"+ usedMem);

	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void updateLayout(AbsoluteLayout.LayoutParams layoutParams) {
		// 不支持动态修改窗口布局
	}

	@Override
	public void dismiss() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {

	}
}
