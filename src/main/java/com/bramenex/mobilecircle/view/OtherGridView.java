/*
 * A GridView that measures every row and takes its full content height.
 */
package com.bramenex.mobilecircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class OtherGridView extends GridView {    
    public OtherGridView(Context context, AttributeSet attrs) {    
        super(context, attrs);    
    }    
        
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)   
    {    
        // Integer.MAX_VALUE >> 2 fits in a spec's size bits and serves as an effectively unbounded
        // AT_MOST height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,   
                MeasureSpec.AT_MOST);//去掉高度的null的空白。
        super.onMeasure(widthMeasureSpec, expandSpec);    
    }  
}
