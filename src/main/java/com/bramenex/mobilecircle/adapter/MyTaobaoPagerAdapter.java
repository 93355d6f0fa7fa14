/*
 * Pages NamedView items in a ViewPager, where each item supplies both the page view and its tab
 * title. The page key returned by instantiateItem is the item's inner view, which keeps the
 * identity check in isViewFromObject valid, and destroyItem removes that same view.
 */
package com.bramenex.mobilecircle.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bramenex.views.NamedView;

import java.util.ArrayList;

public class MyTaobaoPagerAdapter extends PagerAdapter {


    private ArrayList<NamedView> items = new ArrayList<NamedView>();


    @Override
    public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        // Out-of-range positions and null items are skipped.
        if (items.size() > arg1 && items.get(arg1) != null) {
            ((ViewPager)arg0).removeView(items.get(arg1).getView());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        if (items != null && items.size() > position) {
            // The title comes from the item's own name, so pages and titles stay paired without a
            // separate list.
            return items.get(position).getName();
        }
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup arg0, int arg1) {
        // An inner view still attached to a parent is removed first, because addView fails on a
        // child that already has one.
        if (items.get(arg1) != null && items.get(arg1).getView().getParent() != null) {
            ((ViewPager)arg0).removeView(items.get(arg1).getView());
        }
        ((ViewPager)arg0).addView(items.get(arg1).getView());
        // Returns the inner view rather than the NamedView, since isViewFromObject compares the
        // key with the page's view by identity.
        return items.get(arg1).getView();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }


}
