/*
 * Supplies rows for a list of favorite entries, each showing the name with the URL on a second
 * line in smaller, recolored text. Tapping a row's icon hands that entry to a ResultCallback. The
 * adapter keeps its own copy of the entries, and setFavInfos replaces that copy and redraws.
 */
package com.bramenex;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.mobilecircle.tool.NoUnderlineSpan;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class FavInfoAdapter extends SafeAdapter {
    /**
     * A private copy, so later changes to the caller's list do not reach the rows until
     * setFavInfos is called.
     */
    private List<IEFavEditWnd.FavInfo> favInfos = new ArrayList();
    private LayoutInflater inflater;
    private final ResultCallback itemClickListener;

    public FavInfoAdapter(Context context, List<IEFavEditWnd.FavInfo> favInfoList, ListView listView, ResultCallback resultCallback) {
        this.itemClickListener = resultCallback;
        this.inflater = LayoutInflater.from(context);
        // A null list leaves the adapter empty.
        if (favInfoList != null) {
            this.favInfos.addAll(favInfoList);
        }
    }

    public int getCount() {
        return this.favInfos.size();
    }

    public Object getItem(int i) {
        return this.favInfos.get(i);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        final IEFavEditWnd.FavInfo favInfo = this.favInfos.get(i);
        FavItemHolder holder;
        // A new row is inflated and sized once; a recycled row reuses the holder stored in its
        // tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.iefav_listview_item, null, false);
            holder = new FavItemHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.iv_menu);
            holder.nameText = (TextView) view.findViewById(R.id.file_name);
            holder.nameText.setTextSize(Setting.scaleMedium(14));

            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) holder.iconView.getLayoutParams();
            iconParams.width = Setting.scaleSmall(20);
            iconParams.height = Setting.scaleSmall(20);
            holder.iconView.setLayoutParams(iconParams);
            FrameLayout.LayoutParams nameParams = (FrameLayout.LayoutParams) holder.nameText.getLayoutParams();
            nameParams.leftMargin = Setting.size20;
            holder.nameText.setLayoutParams(nameParams);
            int padding = Setting.size10;
            view.setPadding(0, padding, 0, padding);
            view.setTag(holder);
        } else {
            holder = (FavItemHolder) view.getTag();
        }
        // The listener is set again on every bind so the captured favInfo matches the entry now
        // shown in a recycled row.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (FavInfoAdapter.this.itemClickListener != null) {
                    FavInfoAdapter.this.itemClickListener.onResult(favInfo);
                }
            }
        });
        // For name "Home" and URL "x" the text is "Home\nx"; both spans start at name.length() =
        // 4, so they cover the newline and URL and leave the name unstyled.
        String charSequence = favInfo.name + "\n" + favInfo.url;
        SpannableString spannableString = new SpannableString(charSequence);
        spannableString.setSpan(new NoUnderlineSpan(-6710887), favInfo.name.length(), charSequence.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(Setting.size16), favInfo.name.length(), charSequence.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.nameText.setText(spannableString);
        return view;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the current rows remain.
     */
    public void setFavInfos(List<IEFavEditWnd.FavInfo> favInfoList) {
        if (favInfoList != null) {
            this.favInfos.clear();
            this.favInfos.addAll(favInfoList);
            notifyDataSetChanged();
        }
    }

    class FavItemHolder{
        TextView nameText;
        ImageView iconView;
    }
}
