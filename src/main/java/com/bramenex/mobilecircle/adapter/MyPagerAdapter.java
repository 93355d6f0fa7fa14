/*
 * Pages a fixed list of ready-made views in a ViewPager, with optional tab titles. instantiateItem
 * attaches the page's view to the pager and returns that same view as the page key, so
 * isViewFromObject is an identity check. destroyItem detaches the view again.
 */
package com.bramenex.mobilecircle.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

    private ArrayList<View> pageViews = new ArrayList<View>();
    private List<String> titles;

    /**
     * Keeps the caller's list by reference, replacing the empty initial list.
     */
    public MyPagerAdapter(ArrayList<View> pageViews) {
        this.pageViews = pageViews;
    }
        /**
         * A titles list shorter than the pages makes the extra pages fall back to the default
         * title.
         */
        public void setTitles(List<String> titles) {
                this.titles = titles;
            }

    @Override
    public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        // The size check skips positions beyond the list, so an index from a larger list causes no
        // exception.
        if (pageViews.size() > arg1 && pageViews.get(arg1) != null) {
            ((ViewPager)arg0).removeView(pageViews.get(arg1));
        }
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null && titles.size() > position) {
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup arg0, int arg1) {
        // A view that still has a parent is removed from the pager first, because addView rejects
        // a child that is already attached.
        if (pageViews.get(arg1) != null && pageViews.get(arg1).getParent() != null) {
            ((ViewPager)arg0).removeView(pageViews.get(arg1));
        }
        ((ViewPager)arg0).addView(pageViews.get(arg1));
        return pageViews.get(arg1);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
