/*
 * Draws one disk entry as a fixed-position row: a disk icon on the left, a usage bar to its right,
 * a name label above the bar and a size label below it. The constructor creates and places the
 * five children, and updateLayout moves the same children for new outer params using identical
 * geometry. Each child's position comes from the bounds of the one placed before it, so the icon,
 * bar background, usage fill and name label must be laid out in that order.
 */
package com.bramenex.control;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.Setting.LayoutBounds;

public class DiskView extends AbsoluteLayout{
	private MyImageView diskIcon;
	private MyImageView diskBackground;
	private MyImageView diskUsageBar;
	private TextView nameLabel;
	private TextView pathLabel;
	
	/**
	 * Kept so updateLayout can recompute the fill width; expected to lie between 0 and 100.
	 */
	private int diskPercent;
	private LayoutBounds layoutInfo;
	
	public DiskView(Context context, String diskName, String totalSize, int diskPercent,
			String previewName, android.widget.AbsoluteLayout.LayoutParams params) {
		super(context);
		this.setLayoutParams(params);
		this.diskPercent=diskPercent;
		layoutInfo=Setting.getBounds(params);
		
		// Any name containing "C:" gets the system-disk icon; the 48-unit square sits at x = 0,
		// centred vertically in the row.
		diskIcon=com.bramenex.Setting.addResImageView(context, this, 
				diskName.contains("C:")?R.drawable.mycomputer_sysdisk:R.drawable.mycomputer_nosysdisk, 0,
				(layoutInfo.height-Setting.scaleSmall(48))/2, Setting.scaleSmall(48), Setting.scaleSmall(48));
		LayoutBounds iconInfo=Setting.getBounds(diskIcon);
		
		// The background starts 8 units right of the icon's right edge and stretches to the row's
		// right edge, 17 units tall and centred.
		diskBackground=com.bramenex.Setting.addResImageView(context, this, R.drawable.mycomputer_diskbg, iconInfo.right+Setting.scaleSmall(8),
				(layoutInfo.height-Setting.scaleSmall(17))/2, layoutInfo.width-(iconInfo.right+Setting.scaleSmall(8)), Setting.scaleSmall(17));
		LayoutBounds backgroundInfo=Setting.getBounds(diskBackground);
		
		// Fill width scales with diskPercent using integer division: a background 204 wide at 50
		// percent gives (204 - 4) * 50 / 100 = 100.
		diskUsageBar=com.bramenex.Setting.addResImageView(context, this, R.drawable.mycomputer_diskbgblue,
				backgroundInfo.left+Setting.scaleSmall(2), (layoutInfo.height-Setting.scaleSmall(13))/2,
				((backgroundInfo.width-4)*diskPercent)/100, Setting.scaleSmall(13));
		
		// The name sits at the top, aligned with the bar's left edge and 30 units wider than the
		// bar.
		nameLabel=Setting.addFontedTextView(context, this, diskName, 
				backgroundInfo.left,0,backgroundInfo.width + Setting.scaleSmall(30), Setting.scaleSmall(30));
		nameLabel.setTextColor(0xff000000);
		nameLabel.setSingleLine();
		nameLabel.setTextSize(Setting.scaleMedium(14));
		LayoutBounds nameInfo=Setting.getBounds(nameLabel);
		
		// pathLabel shows the totalSize text, pinned to the row's bottom with the name label's
		// left, width and height.
		pathLabel=Setting.addFontedTextView(context, this, totalSize,
				nameInfo.left, layoutInfo.height-nameInfo.height+(Setting.isHalfScale?0:0),nameInfo.width,nameInfo.height);
		pathLabel.setSingleLine();
		pathLabel.setTextSize(Setting.scaleMedium(14));
		pathLabel.setTextColor(0xff000000);
		this.setFocusableInTouchMode(false);
		this.setFocusable(false);
	}
	
	/**
	 * Re-applies the constructor's geometry to the existing children; the disk name, size text and
	 * percent stay as given at construction.
	 */
	public void updateLayout(android.widget.AbsoluteLayout.LayoutParams params){
		this.setLayoutParams(params);
		
		layoutInfo=Setting.getBounds(params);
		
		diskIcon.setLayoutParams(Setting.makeLayoutParams(0,
				(layoutInfo.height-Setting.scaleSmall(48))/2, Setting.scaleSmall(48), Setting.scaleSmall(48)));
		
		LayoutBounds iconInfo=Setting.getBounds(diskIcon);
		diskBackground.setLayoutParams(Setting.makeLayoutParams(iconInfo.right+Setting.scaleSmall(8),
				(layoutInfo.height-Setting.scaleSmall(17))/2, layoutInfo.width-(iconInfo.right+Setting.scaleSmall(8)), Setting.scaleSmall(17)));
		
		LayoutBounds backgroundInfo=Setting.getBounds(diskBackground);
		diskUsageBar.setLayoutParams(Setting.makeLayoutParams(backgroundInfo.left+Setting.scaleSmall(2), 
				(layoutInfo.height-Setting.scaleSmall(13))/2,((backgroundInfo.width-4)*diskPercent)/100, Setting.scaleSmall(13)));
		
		nameLabel.setLayoutParams(Setting.makeLayoutParams(backgroundInfo.left,0,
				backgroundInfo.width + Setting.scaleSmall(30), Setting.scaleSmall(30)));
		
		LayoutBounds nameInfo=Setting.getBounds(nameLabel);
		
		pathLabel.setLayoutParams(Setting.makeLayoutParams(nameInfo.left, 
				layoutInfo.height-nameInfo.height-(Setting.isHalfScale?0:0),nameInfo.width,nameInfo.height));
	}
}
