/*
 * Shows one tappable dot per page, centred in a horizontal row, with the selected page drawn red
 * and the others green. A tap publishes that dot's index as a string to the listener set through
 * setListener. setSelected repaints every dot for a new index.
 */
package com.bramenex.control;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.bramenex.R;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

public class DotIndicator extends AbsoluteLayout{
	private int selected=0;
	private EventPool.NoOpListener listener;
	private Context context;
	private int count;
	private MyImageView[] dots;

	public DotIndicator(Context context, LayoutParams params, int pageCount) {
		super(context);
		this.context=context;
		this.setLayoutParams(params);

		this.count = pageCount;
		// Above 30 pages no dots are built and dots stays null, so the view stays empty.
		if(pageCount > 30)
			return;

		try {
			dots = new MyImageView[pageCount];
		}catch (OutOfMemoryError e){
			return;
		}

		LinearLayout ll=new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		ll.setGravity(Gravity.CENTER);
		for(int i=0;i<pageCount;i++){
			dots[i]=new MyImageView(context);
			// The tag holds the dot's index, which the click handler publishes through toString,
			// e.g. "2" for the third dot.
			dots[i].setTag(i);
            dots[i].setImageBitmap(Setting.getDrawableBitmap(context,(selected==i)?R.drawable.reddot:R.drawable.greendot));
			dots[i].setPadding(Setting.dotPadding, 0, 0, 0);
			dots[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EventPool eventPool=new EventPool();
					EventPool.EventDispatcher ed=eventPool.new EventDispatcher();
					// listener is read at click time, so setListener may be called after
					// construction.
					ed.addListener(listener);
					ed.publish(v.getTag().toString());
				}
			});

			
			ll.addView(dots[i]);
		}
		
		addView(ll);
	}
	
	public void setListener(EventPool.NoOpListener listener){
		this.listener=listener;
	}
	
	public void setSelected(int selected){
		this.selected=selected;
		for(int i=0;i<count;i++){
			// Each dot is repainted inside its own try, so a null dots array or a missing entry
			// does not end the call.
			try{
                dots[i].setImageBitmap(Setting.getDrawableBitmap(context,(selected == i) ? R.drawable.reddot : R.drawable.greendot));
			}catch (Exception e){}
		}
	}
}
