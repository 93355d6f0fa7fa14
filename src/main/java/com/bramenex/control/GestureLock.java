/*
 * Shows a gesture-pattern screen that either checks a drawn pattern against one saved in the
 * "lock" preferences or, if none is saved, records a new one. The constructor picks the mode by
 * whether "lock_key" holds a non-empty string and inflates the matching layout. In recording mode
 * a step counter moves through drawing, accepting, confirming and comparing. onPatternDetected and
 * the two buttons advance it, and refreshState updates the buttons and pattern view for each step.
 * Outcomes go to the listener set by setResultCallback: "" on success, "cancel" on cancel.
 */
package com.bramenex.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *	手势解锁
 */
public class GestureLock extends AbsoluteLayout implements LockPatternView.PatternListener{
	
	private LockPatternView patternView;
	
	private List<LockPatternView.Cell> storedPattern;
	/**
	 * True when no pattern is saved. It is set only in the constructor and chooses which branch of
	 * onPatternDetected runs.
	 */
	private boolean recording = false;//录制模式
	/**
	 * First pattern drawn in recording mode. Null means none has been accepted yet, which is how
	 * onPatternDetected tells a first drawing from a confirmation.
	 */
	private List<LockPatternView.Cell> pattern;
	private Button leftButton;
	private Button rightButton;
	/**
	 * Recording step: 1 draws the first pattern, 2 holds it while the user picks retry or
	 * continue, 3 draws it again, and 4 shows the comparison.
	 */
	private int step;
	private boolean patternsMatch = false;
	private EventPool.NoOpListener resultCallback;
	public GestureLock(Context context){
		super(context);
		SharedPreferences setting = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
		String s = setting.getString("lock_key", null);
		if (s != null && !"".equals(s)) {
			recording = false;
			View view = inflate(context, R.layout.activity_lock, null);
			addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Verify mode has no buttons, so leftButton and rightButton stay null and refreshState
			// must not run in this mode.
			this.storedPattern = LockPatternView.parsePattern(s);
			patternView = (LockPatternView) findViewById(R.id.lock_pattern);
			TextView title = (TextView)findViewById(R.id.tv_title);
			title.setTextSize(Setting.scaleMedium(12));
			patternView.setOnPatternListener(this);
			
		} else {
			recording = true;
			View view = inflate(context, R.layout.activity_lock_setup, null);
			addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			patternView = (LockPatternView) findViewById(R.id.lock_pattern);
            patternView.setOnPatternListener(this);
    
            leftButton = (Button) findViewById(R.id.left_btn);
            TextView title = (TextView)findViewById(R.id.tv_title);
            rightButton = (Button) findViewById(R.id.right_btn);
            leftButton.setTextSize(Setting.scaleMedium(12));
            rightButton.setTextSize(Setting.scaleMedium(12));
            title.setTextSize(Setting.scaleMedium(12));
            ViewGroup.LayoutParams layout = leftButton.getLayoutParams();
    		layout.height = Setting.size66;
    		leftButton.setLayoutParams(layout);
    		layout = rightButton.getLayoutParams();
    		layout.height = Setting.size66;
    		rightButton.setLayoutParams(layout);
            
            leftButton.setOnClickListener(new Button.OnClickListener(){
            	@Override
                public void onClick(View v) {
            		// The left button cancels in every step except 2, where it drops the first
            		// pattern by going back to step 1.
            		if (step == 1 || step == 3 || step == 4) {
            			EventPool eventPool = new EventPool();
            			EventPool.EventDispatcher dispatcher = eventPool.new EventDispatcher();
                    	dispatcher.addListener(resultCallback);
                    	dispatcher.publish("cancel");
                	} else if (step == 2) {
                		step = 1;
            			refreshState();
            		}
                }
            });
            
            rightButton.setOnClickListener(new Button.OnClickListener(){
            	@Override
                public void onClick(View v) {
            		if (step == 2) {
            			step = 3;
            			refreshState();
            		} else if (step == 4) {
            			// Reachable only when patternsMatch is true, since step 4 shows the right
            			// button only then.
            			SharedPreferences.Editor editor = context.getSharedPreferences("lock", Context.MODE_PRIVATE).edit();
            			editor.putString("lock_key", LockPatternView.serializePattern(pattern)).commit();
            			Setting.showToast(context, context.getString(R.string.gesture_setok));
            			EventPool eventPool = new EventPool();
            			EventPool.EventDispatcher dispatcher = eventPool.new EventDispatcher();
                    	dispatcher.addListener(resultCallback);
                    	dispatcher.publish("");
            		}
                }
            });
            step = 1;
    		refreshState();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	private void refreshState(){
		switch(step) {
			case 1:
				leftButton.setText(R.string.cancel);
				rightButton.setVisibility(GONE);
				rightButton.setEnabled(false);
				// Clearing pattern makes the next detection count as a new first pattern.
				pattern = null;
		    	patternsMatch = false;
		    	patternView.clearPattern();
		    	patternView.enableInput();
		    	break;
			case 2:
				leftButton.setText(R.string.try_again);
				rightButton.setVisibility(VISIBLE);
				rightButton.setText(R.string.goon);
				rightButton.setEnabled(true);
				// Input stays off until the user picks retry or continue, so no drawing can arrive
				// during step 2.
				patternView.disableInput();
				break;
			case 3:
				leftButton.setText(R.string.cancel);
				rightButton.setText("");
				rightButton.setVisibility(GONE);
				rightButton.setEnabled(false);
				patternView.clearPattern();
				patternView.enableInput();
				break;
			case 4:
				leftButton.setText(R.string.cancel);
				if (patternsMatch) {
					rightButton.setText(R.string.confirmit);
					rightButton.setVisibility(VISIBLE);
					rightButton.setEnabled(true);
					patternView.disableInput();
				} else {
					rightButton.setText("");
					rightButton.setVisibility(GONE);
					// On a mismatch input stays on, and the next drawing is compared with the same
					// first pattern, landing in step 4 again. For example, A-B-C-D then A-B-C-E
					// shows Wrong, and drawing A-B-C-D next matches.
					patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					patternView.enableInput();
					rightButton.setEnabled(false);
				}
				break;
		}
	}
	
	/**
	 * Only finished patterns matter; the start, cell-added and clear events are ignored.
	 */
	@Override
	public void onPatternStarted() {
		
	}

	@Override
    public void onPatternDetected(List<LockPatternView.Cell> pate) {
		if (this.recording) {
			 // Recording rejects strokes of fewer than four cells, such as three, and leaves the
			 // step unchanged.
			 if (pate.size() < 4) {
	                ToastUtils.show(R.string.lockpattern_recording_incorrect_too_short);
	                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
	                return;
	            }
	            if (pattern == null) {
	                // Copied so the first attempt is kept in a list of its own.
	                pattern = new ArrayList<LockPatternView.Cell>(pate);
	                step = 2;
	                refreshState();
	                return;
	            }
	            // List equality compares size and each cell in order, so the same cells drawn in a
	            // different order do not match.
	            if (pattern.equals(pate)) {
	            	patternsMatch = true;
	            } else {
	            	patternsMatch = false;
            	}
	            step = 4;
	            refreshState();
		} else {
			// A wrong pattern only marks the view and shows a toast; the shown code sets no limit
			// on attempts.
			if (pate.equals(storedPattern)) {
				EventPool eventPool = new EventPool();
				EventPool.EventDispatcher dispatcher = eventPool.new EventDispatcher();
            	dispatcher.addListener(resultCallback);
            	dispatcher.publish("");
			} else {
				patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				ToastUtils.show(R.string.lockpattern_error);
			}
		}
		
    }

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		
	}

	@Override
	public void onPatternCleared() {
		
	}
	
	public void setResultCallback(EventPool.NoOpListener callback){
		this.resultCallback = callback;
	}

}
