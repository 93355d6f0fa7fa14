/*
 * Shows a dialog listing advertised apps whose package is not in the cached installed-package
 * string, each row with a download button. showInstallAppDialog reads that string and then either
 * filters the shared com.bramenex.Setting.adArticleList at once, when it holds entries, or calls
 * MobileCircleApi.getCustomAdList and filters the same static list inside the success callback.
 * The filtered list goes to InstalledAppAdapter, which draws a two-style title, a button label
 * that depends on status, and an icon per row. A button click records the pending package and app
 * id in static settings, starts a download or launches the app, and dismisses the dialog held in
 * the outer field.
 */
package com.bramenex.mobilecircle.tool;

import com.ixvaria.theme.ThemeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.download.DownloadUtils;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.entity.WebsiteInfo;
import com.bramenex.newmobiletool.AppIntents;
import com.bumptech.glide.Glide;
import com.ixvaria.ConfigCache;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 没有安装过的应用程序广告位显示对话框
 */
public class InstalledAppDialog {

    /**
     * Set on every showInstallAppDialog call and read later by the asynchronous success callback,
     * so a second call made before the first callback arrives changes what that callback filters
     * against.
     */
    private String installedPackages;
    /**
     * Assigned in showInstallAppDialog and dismissed by the adapter's row button clicks.
     */
    private CommonDialog dialog;
    private InstalledAppAdapter adapter;

    public void showInstallAppDialog(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_instalapp_list, null);

        PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(R.id.lv_post);
        final TextView noDataText = (TextView) view.findViewById(R.id.text_nodata);

        TextView tipView = (TextView) view.findViewById(R.id.text_tip);
        tipView.setPadding(Setting.commonPadding, Setting.commonPadding, Setting.commonPadding, Setting.commonPadding);
        // Pull-to-refresh is disabled; the list shows only what the filtering below supplies.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        noDataText.setTextSize(Setting.scaleMedium(12));
        tipView.setTextSize(Setting.scaleMedium(12));
        installedPackages = ConfigCache.getString(context, "INSTALLEDAPPPKG");
        adapter = new InstalledAppAdapter(context);
        listView.setAdapter(adapter);

        List<ArticleEntity> cacheData = null;
        // When the cached list has entries it is filtered synchronously; otherwise the server is
        // asked for it first.
        if (com.bramenex.Setting.adArticleList != null && com.bramenex.Setting.adArticleList.size() != 0) {
            cacheData = com.bramenex.Setting.adArticleList;
            List<ArticleEntity> filteredList = new ArrayList<>();
            for (ArticleEntity article : cacheData) {
                WebsiteInfo websiteInfo = article.getWebsiteInfo();
                String pkg = websiteInfo.getPkg();
                // The leading "/" lets the first entry match, and wrapping pkg in slashes matches
                // whole names only. With "com.a/com.b/" the text is "/com.a/com.b/", so "com.b" is
                // excluded while "com.ab" is kept, and a final entry without a trailing "/" never
                // matches. If the cached string is null, the text is "/null" and every article is
                // kept.
                if (!("/" + installedPackages).contains("/" + pkg + "/")) {
                    filteredList.add(article);
                }
            }
            // An empty result, meaning every advertised app is already listed as installed, shows
            // the noInstallApp text instead of rows.
            if (filteredList.size() != 0) {
                adapter.setArticles(filteredList);
                noDataText.setVisibility(View.GONE);
            } else {
                noDataText.setText(context.getString(R.string.noInstallApp));
                noDataText.setVisibility(View.VISIBLE);
            }
        } else {

            // The callback ignores its data argument and reads com.bramenex.Setting.adArticleList
            // again, so rows appear only if that list has been filled by the time onSuccess runs.
            MobileCircleApi.getCustomAdList(context, new MobileCircleApi.ResultCallback() {

                @Override
                public void onSuccess(Object data) {
                    List<ArticleEntity> filteredList = new ArrayList<>();
                    if (com.bramenex.Setting.adArticleList != null && com.bramenex.Setting.adArticleList.size() != 0) {

                        for (ArticleEntity article : com.bramenex.Setting.adArticleList) {
                            WebsiteInfo websiteInfo = article.getWebsiteInfo();
                            String pkg = websiteInfo.getPkg();
                            if (!("/" + installedPackages).contains("/" + pkg + "/")) {
                                filteredList.add(article);
                            }
                        }
                    }
                    if (filteredList.size() != 0) {
                        adapter.setArticles(filteredList);
                        noDataText.setVisibility(View.GONE);
                    } else {
                        noDataText.setText(context.getString(R.string.noInstallApp));
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(String message) {
                    // A failed fetch shows the same empty-state text as a list with nothing left
                    // after filtering.
                    noDataText.setText(context.getString(R.string.noInstallApp));
                    noDataText.setVisibility(View.VISIBLE);
                }

                // Start and cancel events leave the view unchanged.
                @Override
                public void onStart(String message) {
                }

                @Override
                public void onCancel(String message) {
                }
            });

        }
        dialog = new CommonDialog(context);
        dialog.setIconId(R.drawable.icon_alert);
        dialog.setDialogTitle(context.getString(R.string.install_app));
        dialog.setMessageText("");
        dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setView(view);
        dialog.setAutoDismiss(false);
        dialog.setCancelable(true);
        dialog.setHeight(Setting.scaleDp(490, false));
        dialog.show();
    }


    /**
     * A non-static inner class, so row clicks can reach the outer dialog field. It holds the
     * filtered list and returns null items and 0 ids.
     */
    class InstalledAppAdapter extends SafeAdapter {
        private List<ArticleEntity> articles;
        private Context ctx;
        LayoutInflater inflater;

        public InstalledAppAdapter(Context ctx) {
            this.ctx = ctx;
            this.inflater = LayoutInflater.from(ctx);
        }

        /**
         * Keeps the given list reference and redraws; getCount treats a null list as zero rows.
         */
        public void setArticles(List<ArticleEntity> articles) {
            this.articles = articles;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return articles == null ? 0 : articles.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are inflated and sized once per recycled row; the holder kept in the tag lets
            // later binds skip findViewById and the size and padding setup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_appdetail_item, null, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_topic);
                holder.downloadButton = (TextView) convertView.findViewById(R.id.tv_download);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv);
                holder.title.setTextSize(Setting.scaleMedium(14));
                holder.downloadButton.setTextSize(Setting.scaleMedium(12));
                holder.downloadButton.setPadding(Setting.commonPadding, Setting.commonPadding, Setting.commonPadding, Setting.commonPadding);
                holder.title.setPadding(Setting.commonPadding, 0, Setting.commonPadding, 0);

                ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
                layoutParams.height = Setting.appIconSize;
                layoutParams.width = Setting.appIconSize;
                holder.icon.setLayoutParams(layoutParams);
                convertView.setPadding(Setting.commonPadding, Setting.verticalSpacing, Setting.commonPadding, Setting.verticalSpacing);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ArticleEntity article = articles.get(position);
            if (article != null && holder != null) {
                final WebsiteInfo websiteInfo = article.getWebsiteInfo();
                // A new listener is set on each bind, so a recycled row's button acts on the
                // websiteInfo of its current position.
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleDownloadClick(websiteInfo.getUrl(), websiteInfo.getPkg(), websiteInfo.getId());
                        dialog.dismiss();
                    }
                });
                holder.title.setText(websiteInfo.getTitle() + "\n" + websiteInfo.getDowncount() + "  " + websiteInfo.getSize() + "\n" + websiteInfo.getTips());
                String fontTitle = websiteInfo.getTitle() + "\n" + websiteInfo.getDowncount() + "  " + websiteInfo.getSize() + "\n" + websiteInfo.getTips();
                SpannableString sp = new SpannableString(fontTitle);
                int xsmallTextSII = this.ctx.getResources().getDimensionPixelSize(R.dimen.text_10);
                int smallTextSII = ctx.getResources().getDimensionPixelSize(R.dimen.text_12);
                // The first span covers the title and its newline in dark gray at the text_12
                // size, and the second covers download count, size and tips in light gray at
                // text_10; for the title "Foo" the split index is 4.
                applySpans(sp, null, 0, (websiteInfo.getTitle() + "\n").length(), Color.DKGRAY, smallTextSII);
                applySpans(sp, null, (websiteInfo.getTitle() + "\n").length(), fontTitle.length(), 0xFF999999, xsmallTextSII);
                holder.title.setText(sp);
                // Install status 0 shows the download label, 1 the install-run label, and any
                // other value the install label.
                if (websiteInfo.getInstallStatus() == 0)
                    holder.downloadButton.setText(R.string.comm_download);
                else if (websiteInfo.getInstallStatus() == 1) {
                    holder.downloadButton.setText(R.string.com_install_run);
                } else {
                    holder.downloadButton.setText(R.string.com_install);
                }

                String iconUrl = websiteInfo.getImageUrl();
                // Without an icon URL, any pending Glide load on the recycled view is cleared
                // first, so an earlier row's image cannot arrive late over the placeholder.
                if (!TextUtils.isEmpty(iconUrl)) {
                    GlideUtil.loadWithError(this.ctx, iconUrl, R.color.bg_line, R.drawable.icon_picture_fail, holder.icon);
                } else {
                    Glide.clear(holder.icon);
                    holder.icon.setImageResource(R.color.bg_line);
                }
                convertView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Only URLs ending in ".apk" do anything. For those, the pending package and app id are
         * stored before the branch, for both download and launch. A null pkg goes straight to the
         * download dialog because it cannot be checked.
         */
        private void handleDownloadClick(String url, String pkg, String appID) {
            if (url.endsWith(".apk")) {
                com.bramenex.Setting.pendingInstallPkg = pkg;
                com.bramenex.Setting.pendingInstallAppId = appID;
                if (pkg == null || !SystemInfo.isPackageInstalled(ctx, pkg)) {
                    DownloadUtils.showWebDownloadDialog(url, ctx);
                } else {
                    ThemeManager.launchPackage(ctx, pkg);
                }
            }
        }

        /**
         * Each call in this file passes null for subClick, so only the foreground colour branch
         * runs here. The size span is applied in both branches and is in pixels, since
         * getDimensionPixelSize supplies it.
         */
        private void applySpans(SpannableString sp, View.OnClickListener subClick, int start, int end, int color, int textSize) {
            if (subClick != null) {
                sp.setSpan(new ClickSpan(subClick), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new NoUnderlineSpan(ctx.getResources().getColor(R.color.bg_titlebar)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                sp.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sp.setSpan(new AbsoluteSizeSpan(textSize), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        class ViewHolder {
            public TextView title;
            public TextView downloadButton;
            public ImageView icon;
        }
    }

}
