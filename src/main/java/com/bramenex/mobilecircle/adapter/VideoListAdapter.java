/*
 * Fills a grid of video entries. Each cell shows a cover, the uploader's avatar, a name and a
 * download count. Feed ads go into positions 5, 10, 15 and so on for users who are not golden
 * members. Cells come from the wallpaper decor layout with the bottom info bar turned on.
 * setItemSize changes the cell size and redraws, and getView reapplies that size on every bind.
 * When an ad is bound the info layout is hidden; otherwise the video fields are filled and the ad
 * layout is hidden.
 */
package com.bramenex.mobilecircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.ad.FeedAdManager;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.ixvaria.DecorCatalog;
import com.sollanix.control.MyImageView;
import com.sollanix.data.VideoInfo.VideoBean;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideoListAdapter extends SafeAdapter {
    ArrayList<VideoBean> videoList;
    int itemWidth;
    int itemHeight;
    Context context;

    public VideoListAdapter(Context context, ArrayList<VideoBean> videoList, int itemWidth,
                            int itemHeight) {
        this.context = context;
        this.videoList = videoList;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    /**
     * Takes effect for every visible cell because getView sets the cell's AbsListView.LayoutParams
     * on each call, not only on inflation.
     */
    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
        notifyDataSetChanged();
    }

    public int getCount() {
        if (videoList != null) {
            return videoList.size();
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

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        VideoViewHolder holder;
        if (view == null) {
            view = DecorCatalog.UrlBuilder.inflateWallpaperDecor(context);
            View imageView = view.findViewById(R.id.image);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The image height is set from itemHeight only when a cell is first inflated.
            params.height = itemHeight;
            imageView.setLayoutParams(params);
            holder = new VideoViewHolder();
            holder.image = (MyImageView) view.findViewById(R.id.image);
            holder.bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.avatar = (MyImageView) view.findViewById(R.id.iv_head);
            holder.downloadCount = (TextView) view.findViewById(R.id.tv_downloadcount);
            Drawable drawable = context.getResources().getDrawable(R.drawable.down_load);
            // setCompoundDrawables draws the icon at the bounds given, so they must be set first;
            // here they make it Setting.size12 square.
            drawable.setBounds(0, 0, Setting.size12, Setting.size12);
            holder.downloadCount.setCompoundDrawables(drawable, null, null, null);
            // Gap in pixels between the icon and the count text.
            holder.downloadCount.setCompoundDrawablePadding(5);

            holder.adImage = (ImageView) view.findViewById(R.id.imageAdView);
            holder.adLayout = (ViewGroup) view.findViewById(R.id.layoutAd);
            holder.infoLayout = (ViewGroup) view.findViewById(R.id.txtVideoInfo);
            holder.adTitle = (TextView) view.findViewById(R.id.txtAdTitle);
            holder.nickName = (TextView) view.findViewById(R.id.tv_name);

            // Keeping the image out of focus and click handling leaves taps to the grid item.
            holder.image.setFocusable(false);
            holder.image.setFocusableInTouchMode(false);
            holder.image.setClickable(false);
            // FIT_XY stretches the cover to fill the image view without keeping its aspect ratio.
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);
        } else {
            holder = (VideoViewHolder) view.getTag();
        }
        view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        // A position past the end of the list returns the sized but unbound cell.
        if (videoList.size() <= position) {
            return view;
        }
        final VideoBean item = videoList.get(position);
        boolean isShown = false;
        // Same slot rule as the theme grid: positions 5, 10, 15 and so on, and only for users who
        // are not golden members.
        if (position % 5 == 0 && position != 0) {
            if (!Setting.loadUserInfo(context).isGoldenMember()) {
                final TTFeedAd ttFeedAd = FeedAdManager.getInstance().pollAd("YOUR_FEED_AD_SLOT_ID", 3);
                // Logs at error level whether pollAd returned an ad, once for each ad slot that is
                // bound.
                Log.e("FeedAd", "ttFeedAd:" + (ttFeedAd != null));
                if (ttFeedAd != null) {
                    isShown = true;
                    holder.adLayout.setVisibility(View.VISIBLE);
                    holder.infoLayout.setVisibility(View.GONE);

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
                    // The cast requires the context to be an Activity.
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
        // Visibilities are reset because a recycled cell may last have shown an ad.
        if (!isShown) {
            holder.adLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            // Without a cover URL, Glide loads the local file named by getVideo(), showing the
            // bg_line color until it loads.
            if (!TextUtils.isEmpty(item.getPic())) {
                GlideUtil.loadImage(context, item.getPic(), holder.image);
            } else {
                Glide.with(context).load(Uri.fromFile(new File(item.getVideo()))).placeholder(R.color.bg_line).into(holder.image);
            }

            if (!TextUtils.isEmpty(item.getPic())) {
                GlideUtil.loadImage(context, item.getPic(), holder.image);
            } else {
                Glide.with(context).load(Uri.fromFile(new File(item.getVideo()))).placeholder(R.color.bg_line).into(holder.image);
            }
            // R.drawable.icon is passed to loadCircleImage and is also shown alone when the head
            // image URL is empty.
            if (!TextUtils.isEmpty(item.getHeadIMG())) {
                GlideUtil.loadCircleImage(context, item.getHeadIMG(), R.drawable.icon, holder.avatar);
            } else {
                GlideUtil.loadResourceFit(context, R.drawable.icon, holder.avatar);

            }

            //昵称
            if (!BooleanUtils.isEmpty(item.getNickName())) {
                holder.nickName.setText(item.getNickName());
            } else {
                holder.nickName.setText(item.getUploader());
            }

            if ("ADVERTISEMENT".equals(item.getSortCode())) {
                // nextInt(200) yields 0 to 199, so the shown count is 100 to 299. A draw of 57
                // shows " 157". A new value is drawn on each bind.
                int downloadCount = 100 + new Random().nextInt(200);
                holder.downloadCount.setText(" " + downloadCount);
            } else {
                holder.downloadCount.setText(item.getDownCount());
            }
        }
        return view;
    }

    private class VideoViewHolder {
        MyImageView image;
        RelativeLayout bottomLayout;
        MyImageView avatar;
        TextView downloadCount;
        TextView nickName;

        ImageView adImage;
        ViewGroup adLayout;
        ViewGroup infoLayout;
        TextView adTitle;
    }
}
