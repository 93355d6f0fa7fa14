/*
 * Fills the theme grid and mixes feed ads into it. getView inflates a theme cell from
 * DecorCatalog. At positions 5, 10, 15 and so on, for users who are not golden members, it asks
 * FeedAdManager for an ad and, if one comes back, shows the ad layout in place of the theme frame.
 * Otherwise it shows the theme's image and title, opens the detail window when the cell is
 * clicked, and lets the bottom bar launch, unpack or download the theme. One shared AQuery
 * instance is recycled onto each cell before use.
 */
package com.bramenex.mobilecircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.ad.FeedAdManager;
import com.bramenex.download.DownloadUtils;
import com.bramenex.mobilecircle.ThemeDetailWindow;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.ixvaria.DecorCatalog;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题列表
 */
public class ThemeGridAdapter extends SafeAdapter implements OnClickListener {
    ArrayList<DecorCatalog.ThemeItem> themeList;
    int itemWidth;
    int itemHeight;
    Context context;
    /**
     * Created once in the constructor and pointed at each cell with recycle(view) in getView.
     */
    final AQuery query;

    public ThemeGridAdapter(Context context, ArrayList<DecorCatalog.ThemeItem> themeList, int itemWidth,
            int itemHeight) {
        this.context = context;
        this.themeList = themeList;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        query = new AQuery(this.context);
    }

    public int getCount() {
        if (themeList != null) {
            return themeList.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ThemeViewHolder holder;
        if (convertView == null) {
            view = DecorCatalog.UrlBuilder.inflateThemeDecor(context);
            // If the decor layout cannot be inflated, null is handed back to the grid.
            if (view == null) {
                return null;
            }

            // Only the image height is forced to itemHeight; its width comes from the layout.
            View themeImage = view.findViewById(R.id.theme_image);
            ViewGroup.LayoutParams params = themeImage.getLayoutParams();
            params.height = itemHeight;
            themeImage.setLayoutParams(params);

            // Grid children need AbsListView.LayoutParams. The width is itemWidth and the height
            // wraps content; only the image height is forced.
            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
            holder = new ThemeViewHolder();
            holder.themeImage = (MyImageView) view.findViewById(R.id.theme_image);
            holder.downloadButton = (MyImageView) view.findViewById(R.id.theme_download);
            holder.nameView = (TextView) view.findViewById(R.id.theme_name);
            holder.bottomView = (LinearLayout) view.findViewById(R.id.bottom);

            holder.adImage = (ImageView) view.findViewById(R.id.imageAdView);
            holder.adLayout = (ViewGroup) view.findViewById(R.id.layoutAd);
            holder.themeFrame = (ViewGroup) view.findViewById(R.id.theme_allFrm);
            holder.adTitle = (TextView) view.findViewById(R.id.txtAdTitle);

            view.setTag(holder);
            // The cell root is made clickable so the detail listener set during binding receives
            // taps.
            view.setClickable(true);
        } else {
            holder = (ThemeViewHolder) view.getTag();
        }

        // recycle points the shared AQuery at this cell, so the id(...) lookups below search
        // inside it.
        final AQuery _aq = query.recycle(view);
        final DecorCatalog.ThemeItem item = themeList.get(position);
        // Stays false unless an ad is actually bound. A null ad or a golden member therefore falls
        // back to the theme content.
        boolean isShown = false;
        // Ad slots are positions 5, 10, 15 and so on. Position 0 is excluded even though 0 % 5 is
        // 0.
        if (position % 5 == 0 && position != 0) {
            if (!Setting.loadUserInfo(context).isGoldenMember()) {
                final TTFeedAd ttFeedAd = FeedAdManager.getInstance().pollAd("YOUR_FEED_AD_SLOT_ID", 3);
                if (ttFeedAd != null) {
                    isShown = true;
                    holder.adLayout.setVisibility(View.VISIBLE);
                    holder.themeFrame.setVisibility(View.GONE);

                    // Only the first image in the ad's image list is shown.
                    Glide.with(context)
                            .load(ttFeedAd.getImageList().get(0).getImageUrl())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(holder.adImage);
                    holder.adTitle.setText(ttFeedAd.getDescription());
                    //可点击的views
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(holder.adLayout);

                    //触发创意广告的view（点击下载或拨打电话）
                    List<View> creativeViews = new ArrayList<>();
                    creativeViews.add(holder.adImage);
                    creativeViews.add(holder.adImage);
                    creativeViews.add(holder.adImage);
                    // The cast requires the adapter's context to be an Activity; any other context
                    // throws ClassCastException here.
                    FeedAdManager.getInstance().bindFeedAd("YOUR_FEED_AD_SLOT_ID", (Activity) context, ttFeedAd, holder.adLayout, clickViews, creativeViews,
                            new TTNativeAd.AdInteractionListener() {

                                @Override
                                public void onAdClicked(View view, TTNativeAd ad) {

                                }

                                @Override
                                public void onAdCreativeClick(View view, TTNativeAd ad) {

                                }

                                @Override
                                public void onAdShow(TTNativeAd ad) {

                                }
                            });

                }
            }

        }
        // Both visibilities are reset because a recycled cell may last have shown an ad.
        if (!isShown) {
            holder.adLayout.setVisibility(View.GONE);
            holder.themeFrame.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(context, item.imageUrl, holder.themeImage);
            _aq.id(holder.nameView).text(item.title);
            //主题详情
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeDetailWindow.openTheme(context, item.id);
                }
            });
            // The bottom bar gets its own handler, separate from the cell click that opens the
            // details.
            _aq.id(holder.bottomView).clickable(true).clicked(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order. A logged-out user goes to login. Otherwise an installed
                    // package is launched, an existing local archive is deleted, extracted and
                    // enabled by title, and only when neither holds is the theme downloaded and
                    // the Buy_Theme event sent.
                    if (!Setting.isLoggedInState(context)) {
                        MobileToolUtils.showLogin(context);
                    } else {
                        // For packageName p, the URL ends in themefile/p/p.zip under
                        // serverBaseUrl, and the local save path is derived from that URL.
                        String zipUrl = Setting.serverBaseUrl + "themefile/" + item.packageName + "/" + item.packageName + ".zip";
                        File localFile = new File(DownloadUtils.buildSavePath(context, zipUrl, "theme"));

                        if (SystemInfo.isPackageInstalled(context, item.packageName)) {
                            ThemeManager.launchTheme(
                                    context,
                                    item.packageName + "|",
                                    item.title
                            );
                        } else if (localFile.exists()) {
                            //如果存在 开始安装
                            ThemeManager.deleteThemeDir(localFile.getAbsolutePath());
                            ThemeManager.extractThemeArchive(localFile.getAbsolutePath());
                            ThemeManager.enableWindowsStyle(context, item.title);
                        } else {
                            //下载主题
                            MobileToolUtils.handleThemeDownload(context, item);
                            MobclickAgent.onEvent(context, "Buy_Theme");
                        }
                    }
                }
            });
        }
        return view;
    }

    private class ThemeViewHolder {
        MyImageView themeImage;
        LinearLayout bottomView;
        MyImageView downloadButton;
        TextView nameView;
        //feed 广告
        ImageView adImage;
        ViewGroup adLayout;
        ViewGroup themeFrame;
        TextView adTitle;
    }

    @Override
    public void onClick(View v) {

    }
}
