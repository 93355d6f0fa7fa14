/*
 * Shows a list of ActivityData images as swipeable pages. start puts the list under the "data"
 * extra; onCreate reads it back and finishes at once if the intent or list is missing or empty,
 * then binds a ViewPager and an icon indicator. The inner adapter inflates one page view per item,
 * loads info.key into it through AQuery with a progress view, and removes the view when the pager
 * destroys it.
 */
package com.ixvaria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bramenex.R;
import com.sollanix.data.ActivityData;
import com.sollanix.lib.viewpagerindicator.IconPageIndicator;
import com.sollanix.lib.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * 缩略图浏览
 */
public class ImageReview extends FragmentActivity {
    /**
     * Application context assigned in onCreate before setupPager; the adapter's AQuery field and
     * its page inflation both read it.
     */
    Context context;
    ImagePagerAdapter adapter;

    ViewPager viewPager;
    IconPageIndicator indicator;
    ArrayList<ActivityData> images;

    /**
     * Must run after the views are found and context is set, since constructing the adapter
     * creates its AQuery from context.
     */
    void setupPager() {
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent source = getIntent();

        if (source == null) {
            finish();
            return;
        }

        images = source.getParcelableArrayListExtra("data");
        if (images == null || images.size() < 1) {
            finish();
            return;
        }

        setContentView(R.layout.fos_activity_image_review);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (IconPageIndicator) findViewById(R.id.indicator);

        new AQuery(this);
        context = getApplicationContext();
        getResources();


        setupPager();
    }

    /**
     * Builds an explicit intent whose "data" extra is what onCreate reads back.
     */
    public static void start(Context context, ArrayList<ActivityData> data) {
        Intent starter = new Intent();
        starter.putExtra("data", data);
        starter.setClass(context, ImageReview.class);
        context.startActivity(starter);
    }

    public class ImagePagerAdapter extends PagerAdapter implements IconPagerAdapter {
        AQuery query = new AQuery(context);

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the inflated view itself, so an identity comparison is enough.
            return arg0 == (View) arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewGroup rl = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.fos_image_review_item, null);
            rl.findViewById(R.id.ov_img);

            if (query != null && images != null) {
                // recycle rebinds the shared AQuery to this page's view tree, so the id lookups
                // below resolve inside it.
                query.recycle(rl);

                ActivityData info = images.get(position);
                if (info != null) {
                    // The two false flags turn off memory and file caching for this load, with no
                    // target width or fallback id; the callback sets a placeholder drawable when
                    // no bitmap came back.
                    query.id(R.id.ov_img).progress(R.id.progress).image(info.key, false, false, 0, 0, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            super.callback(url, iv, bm, status);

                            if (bm == null)
                                iv.setImageResource(R.drawable.fos_dc_none);

                        }
                    });
                }
            }

            ((ViewPager) container).addView(rl);
            return rl;
        }

        @Override
        public int getIconResId(int position) {
            return R.drawable.fos_common_indicator;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No state is kept, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }
    }
}
