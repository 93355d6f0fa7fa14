/*
 * Shows an expandable list of three fixed groups, each with an icon and a title taken from string
 * resources. The first two groups have three and five children, named in the constructor. The
 * third group's children come from a list the caller passes in. Row views are built once per
 * recycled view through a holder, and each bind sets a new click listener. Group and child clicks
 * share one selection state (selectedGroup, selectedChild, selectedView). That state moves the
 * touch highlight and reports the position to the registered listener, with -1 as the child for a
 * group click.
 */
package com.bramenex;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;

public class MyComputerAdapter implements ExpandableListAdapter {
	/**
	 * getGroupView indexes this array directly by group position, so it needs one entry for each
	 * of the three group names.
	 */
	int[] groupIcons = {R.drawable.icon_collection, R.drawable.icon_library, R.drawable.desktop_mycomputer};
	/**
	 * Each row matches a group. Rows 0 and 1 hold one icon per fixed child name (three and five).
	 * Row 2 holds only two icons, because getChildView gives the third group's child 0 the first
	 * icon and every later child the second, whatever the length of that group's list.
	 */
	private int[][] childIcons = {{R.drawable.download_file, R.drawable.explorer_apk, R.drawable.desktop_recycleclear}, {R.drawable.icon_video, R.drawable.icon_picture2, R.drawable.explorer_txt, R.drawable.icon_music, R.drawable.explorer_zip}, {R.drawable.mycomputer_sysdisk, R.drawable.mycomputer_nosysdisk}};
	private ArrayList<String> groupNames = new ArrayList<String>();
	private ArrayList<String> firstChildNames = new ArrayList<String>();
	private ArrayList<String> secondChildNames = new ArrayList<String>();
	private ArrayList<String> thirdChildNames = new ArrayList<String>();
	private LayoutInflater inflater;
	/**
	 * Receives each group or child click; while it is null, clicks only move the highlight.
	 */
	private MyComputerAdapter.OnItemSelectedListener listener;
	/**
	 * The row that currently has the touch background, kept so the next click can clear it before
	 * highlighting the new row.
	 */
	private View selectedView;
	private int selectedGroup = 0;
	/**
	 * -1 means the group header itself is selected. With the starting values no child row matches,
	 * so no child is highlighted until a click.
	 */
	private int selectedChild = -1;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A group outside 0–2 yields an empty string, but a child index beyond the group's list
		// still throws from ArrayList.get.
		if (groupPosition == 0) return firstChildNames.get(childPosition);
		if (groupPosition == 1) return secondChildNames.get(childPosition);
		if (groupPosition == 2) return thirdChildNames.get(childPosition);
		return "";
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are the raw positions, which hasStableIds declares stable; getCombinedChildId packs
		// them together with the group id.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View cView, ViewGroup parent) {
		MyComputerViewHolder viewHolder;
		View convertView;

		// On first use the row is inflated, its three views are cached in a holder stored as the
		// tag, and the icon sizes, margins, row height and text size are set from Setting values.
		// Recycled views skip this and read the holder back.
		if (cView == null) {
			viewHolder = new MyComputerViewHolder();
			convertView = inflater.inflate(R.layout.mycomputer_child_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.item_text);
			viewHolder.rightIcon = (MyImageView) convertView.findViewById(R.id.item_image2);
			viewHolder.leftIcon = (MyImageView) convertView.findViewById(R.id.item_image);
			viewHolder.title.setTextSize(Setting.scaleMedium(12));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.leftIcon.getLayoutParams();
			layoutParams.height = layoutParams.width = Setting.size15;
			layoutParams.leftMargin = Setting.size10;
			viewHolder.leftIcon.setLayoutParams(layoutParams);
			layoutParams = (RelativeLayout.LayoutParams) viewHolder.rightIcon.getLayoutParams();
			layoutParams.height = layoutParams.width = Setting.size20;
			layoutParams.leftMargin = Setting.size1;
			viewHolder.rightIcon.setLayoutParams(layoutParams);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Setting.size40));
			convertView.setPadding(0, Setting.size5, 0, 0);
			convertView.setTag(viewHolder);
		} else {
			convertView = cView;
			viewHolder = (MyComputerViewHolder) convertView.getTag();
		}

		viewHolder.title.setText(getChild(groupPosition, childPosition).toString());

		if (groupPosition == 2) {
			// For example, group 2 child 0 gets childIcons[2][0], while group 2 child 3 gets
			// childIcons[2][1].
			viewHolder.rightIcon.setBackgroundResource(childIcons[groupPosition][childPosition != 0 ? 1 : 0]);
		} else {
			viewHolder.rightIcon.setBackgroundResource(childIcons[groupPosition][childPosition]);
		}

		// Recycled rows keep their last background, so each bind must set either the highlight or
		// transparency. Binding the selected position also points selectedView at the view that
		// now shows it.
		if (selectedGroup == groupPosition && selectedChild == childPosition) {
			convertView.setBackgroundResource(R.drawable.bg_touch);
			selectedView = convertView;
		} else {
			convertView.setBackgroundColor(Color.parseColor("#00000000"));
		}

		// The positions are captured as finals, so a recycled row needs this fresh listener on
		// each bind. The order is: record the position, clear the old highlight, highlight this
		// row, then notify the listener.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedGroup = groupPosition;
				selectedChild = childPosition;
				if (selectedView != null) selectedView.setBackgroundColor(Color.parseColor("#00000000"));
				v.setBackgroundResource(R.drawable.bg_touch);
				selectedView = v;
				if (listener != null) {
					listener.onItemSelected(selectedGroup, selectedChild);
				}
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Groups 0 and 1 always report 3 and 5, and group 2 reports the size of the caller's list.
		if (groupPosition == 0) return (firstChildNames != null) ? firstChildNames.size() : 0;
		if (groupPosition == 1) return (secondChildNames != null) ? secondChildNames.size() : 0;
		if (groupPosition == 2) return (thirdChildNames != null) ? thirdChildNames.size() : 0;
		return 0;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Uses the ExpandableListView helpers to pack the group and child ids into a single long,
		// narrowing both to int first.
		return ExpandableListView.getPackedPositionForChild((int) groupId, (int) childId);
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return ExpandableListView.getPackedPositionForGroup((int) groupId);
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Throws for any position other than 0–2, since groupNames holds exactly three names.
		return groupNames.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupNames == null ? 0 : groupNames.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View cView, ViewGroup parent) {
		MyComputerViewHolder viewHolder;
		View convertView;

		// Group rows also cache the re_group layout, because that layout, not the whole row,
		// receives the click listener.
		if (cView == null) {
			viewHolder = new MyComputerViewHolder();
			convertView = inflater.inflate(R.layout.mycomputer_group_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.item_text);
			viewHolder.leftIcon = (MyImageView) convertView.findViewById(R.id.item_image);
			viewHolder.rightIcon = (MyImageView) convertView.findViewById(R.id.item_image2);
			viewHolder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.re_group);
			viewHolder.title.setTextSize(Setting.scaleMedium(12));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.title.getLayoutParams();
			layoutParams.leftMargin = Setting.size3;
			viewHolder.title.setLayoutParams(layoutParams);
			layoutParams = (RelativeLayout.LayoutParams) viewHolder.leftIcon.getLayoutParams();
			layoutParams.height = layoutParams.width = Setting.size15;
			layoutParams.leftMargin = Setting.size3;
			viewHolder.leftIcon.setLayoutParams(layoutParams);
			layoutParams = (RelativeLayout.LayoutParams) viewHolder.rightIcon.getLayoutParams();
			layoutParams.height = layoutParams.width = Setting.size20;
			layoutParams.leftMargin = Setting.size6;
			viewHolder.rightIcon.setLayoutParams(layoutParams);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Setting.size60));
			convertView.setPadding(0, Setting.size10, 0, 0);
			convertView.setTag(viewHolder);
		} else {
			convertView = cView;
			viewHolder = (MyComputerViewHolder) convertView.getTag();
		}

		viewHolder.title.setText(getGroup(groupPosition).toString());
		viewHolder.rightIcon.setBackgroundResource(groupIcons[groupPosition]);
		viewHolder.leftIcon.setVisibility(View.VISIBLE);
		// The left icon shows the expansion state and is swapped on every bind, so a recycled row
		// never keeps a stale arrow.
		if (!isExpanded) viewHolder.leftIcon.setBackgroundResource(R.drawable.qqmainright);
		else viewHolder.leftIcon.setBackgroundResource(R.drawable.menu_open);

		// The highlight and selectedView refer to the inner group layout here, and the listener is
		// told child -1.
		viewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedGroup = groupPosition;
				selectedChild = -1;
				if (selectedView != null) selectedView.setBackgroundColor(Color.parseColor("#00000000"));
				v.setBackgroundResource(R.drawable.bg_touch);
				selectedView = v;
				if (listener != null) {
					listener.onItemSelected(selectedGroup, selectedChild);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The observer is not stored, so this adapter makes no change callbacks.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Reports false whatever the group and child counts are.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	/**
	 * Called with the group position and the child position, the latter -1 when a group header was
	 * clicked.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(int groupPosition, int childPosition);
	}

	public void setOnItemSelectedListener(MyComputerAdapter.OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Group names and the two fixed child lists are filled in the same order as the rows of
	 * groupIcons and childIcons.
	 */
	public MyComputerAdapter(Context context, ArrayList<String> thirdChildNames) {
		super();
		groupNames.add(context.getString(R.string.favorite));
		groupNames.add(context.getString(R.string.library));
		groupNames.add(context.getString(R.string.Computer));
		firstChildNames.add(context.getString(R.string.download));
		firstChildNames.add(context.getString(R.string.apk));
		firstChildNames.add(context.getString(R.string.RecycleClear));
		secondChildNames.add(context.getString(R.string.video));
		secondChildNames.add(context.getString(R.string.picture));
		secondChildNames.add(context.getString(R.string.document));
		secondChildNames.add(context.getString(R.string.music));
		secondChildNames.add(context.getString(R.string.CompressionPackage));
		// The caller's list replaces the field's initial empty list and is kept by reference, so
		// later changes to it show up the next time getChild or getChildrenCount is called.
		this.thirdChildNames = thirdChildNames;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The same holder serves both row types; groupLayout is filled only for group rows.
	 */
	private class MyComputerViewHolder {
		private TextView title;
		private MyImageView leftIcon;
		private MyImageView rightIcon;
		private RelativeLayout groupLayout;
	}
}
