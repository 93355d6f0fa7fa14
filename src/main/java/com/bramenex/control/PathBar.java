/*
 * Builds a clickable breadcrumb row: a "Computer" label, then a drive label, then one label per
 * folder of the path, with ">" separators between them. Each label is placed just right of the
 * previous label's bounds. Every label carries the path it stands for as its tag, and a click
 * publishes that tag to the listener set by setListener through a new EventDispatcher.
 */
package com.bramenex.control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.Setting.LayoutBounds;

import java.util.Locale;

class PathBar extends AbsoluteLayout {

	private Context context;
	private LayoutBounds layoutInfo;
	private TextView computerLabel;
	private TextView pathLabel;

	private EventPool.NoOpListener listener;

	PathBar(Context context, String path, String rootPath, String diskName, LayoutParams params) {
		super(context);

		this.context = context;
		this.setLayoutParams(params);
		layoutInfo = Setting.getBounds(params);
		
		// rootPath defaults to "/" and is made to end in "/" so it can be matched as a prefix and
		// joined with folder names.
		if( rootPath == null)
			rootPath = "/";
		if(!rootPath.endsWith("/"))
			rootPath += "/";
		
		final LayoutBounds computerInfo;

		computerLabel = Setting.addFontedTextView(context, this, context.getString(R.string.Computer), 0, 0,
				Setting.measureTextLength(context, context.getString(R.string.Computer), 12), layoutInfo.height);
		computerLabel.setTextSize(Setting.scaleMedium(12));

		// The empty tag stands for the computer level.
		computerLabel.setTag("");
		computerLabel.setTextColor(0xff000000);
		computerLabel.setSingleLine();

		computerInfo = Setting.getBounds(computerLabel);
		computerLabel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EventPool eventPool = new EventPool();
				EventPool.EventDispatcher ed = eventPool.new EventDispatcher();
				ed.addListener(listener);
				ed.publish(v.getTag());
			}
		});

		
		// An empty path shows only the computer label.
		if (path.equals(""))
			return;
		
		if(!path.endsWith("/"))
			path+="/";

		int startPosition = createSeparator(computerInfo.right);
		
		// The prefix match ignores case. Example: rootPath "/sdcard" becomes "/sdcard/", path
		// "/sdcard/DCIM/Camera" becomes "/sdcard/DCIM/Camera/", flag is true, and the drive label
		// reads diskName plus ":", tagged "/sdcard/".
		boolean flag=path.toLowerCase(Locale.getDefault()).startsWith(rootPath.toLowerCase(Locale.getDefault()));

		// Paths outside rootPath are shown under "C:" and tagged "/".
		String rootLabel = flag ? diskName + ":": "C:";

		String rootLabelTag=flag?rootPath:"/";

		pathLabel = Setting.addFontedTextView(context, this, rootLabel, 
				startPosition, 0, Setting.measureTextLength(context, rootLabel, 12), layoutInfo.height);
		pathLabel.setTextSize(Setting.scaleMedium(12));
		pathLabel.setSingleLine();
		pathLabel.setTag(rootLabelTag);
		pathLabel.setTextColor(0xff000000);

		final LayoutBounds rootInfo = Setting.getBounds(pathLabel);
		pathLabel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EventPool eventPool = new EventPool();
				EventPool.EventDispatcher ed = eventPool.new EventDispatcher();
				ed.addListener(listener);
				ed.publish(v.getTag());
			}
		});

		// A separator after the drive label is added only when folder labels follow; at "/" or at
		// rootPath itself the drive label ends the row.
		if (!path.equals("/") && !path.toLowerCase(Locale.getDefault()).equals(rootPath.toLowerCase(Locale.getDefault())))
			startPosition = createSeparator(rootInfo.right);
		else
			startPosition = rootInfo.right;

		// Segments start after rootPath's length when the path lies under it, else at the start
		// of the path. Empty pieces from doubled slashes are skipped below.
		String[] matches = path.substring(flag ? rootPath.length() : 0).split("/");

		// In the example the remainder "DCIM/Camera/" splits into DCIM and Camera, tagged
		// "/sdcard/DCIM/" and "/sdcard/DCIM/Camera/"; each tag keeps rootPath's casing followed by
		// the segment text.
		String currentPathTag =flag?rootPath:"/";
		for (int i = 0; i < matches.length; i++) {
			if (!matches[i].equals("")) {
				currentPathTag = currentPathTag + matches[i] + "/";

				TextView tv3 = Setting.addFontedTextView(context, this, matches[i], 
						startPosition, 0, Setting.measureTextLength(context, matches[i], 12), layoutInfo.height);
				tv3.setTextSize(Setting.scaleMedium(12));

				final String tag = currentPathTag;
				tv3.setTag(tag);
				tv3.setSingleLine();
				tv3.setTextColor(0xff000000);
				final LayoutBounds textView3Info = Setting.getBounds(tv3);
				tv3.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						EventPool eventPool = new EventPool();
						EventPool.EventDispatcher ed = eventPool.new EventDispatcher();
						ed.addListener(listener);
						ed.publish(v.getTag());
					}
				});
				// No separator follows the last segment.
				if (i != matches.length - 1)
					startPosition = createSeparator(textView3Info.right);
			}
		}
	}
	
	/**
	 * Adds a ">" label at startPosition and returns its right edge, where the next label begins.
	 */
	private int createSeparator(int startPosition){
		TextView textView2 = Setting.addFontedTextView(context, this, ">", startPosition,		
				0, Setting.measureTextLength(context, ">", 12), layoutInfo.height);
		textView2.setTextSize(Setting.scaleMedium(12));
		textView2.setTextColor(0xff000000);
		LayoutBounds textView2Info = Setting.getBounds(textView2);
		return textView2Info.right;
	}

	public void setListener(EventPool.NoOpListener listener){
		this.listener = listener;
	}

}
