/*
 * Builds a two-page tab view: a QQMessageWindow and a ContactListWindow kept in a list that backs
 * a MyPagerAdapter inside a QQTabScrollView. Tab selections go from the listener to
 * onPageSelected, which tells pages they were shown or hidden, and currentIndex tracks the visible
 * page. destroy tears down the pages and views, clears Glide's memory cache and nulls the list, so
 * showPage must not be called afterwards.
 */
package com.bramenex;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bumptech.glide.Glide;
import com.bramenex.control.ContactListWindow;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.adapter.MyPagerAdapter;
import com.bramenex.mobilecircle.view.QQTabScrollView;

import java.util.ArrayList;

public class MainTabView {
    public QQTabScrollView tabView;
    private ArrayList<View> views=new ArrayList<>();
    private Context context;
    private MyPagerAdapter pagerAdapter;
    private int currentIndex=0;
    QQMessageWindow firstPage=null;
    private ContactListWindow secondPage=null;
    public MainTabView(Context context, AbsoluteLayout.LayoutParams lp){
        this.context=context;
        tabView=new QQTabScrollView(context);
        // Pages are created before the adapter because the adapter is built from this list.
        createPages(lp);
        pagerAdapter=new MyPagerAdapter(views);
        // Both image arrays have one entry per page, in the same order as the pages were added.
        int[] disRes={R.drawable.msg_record_tab2,R.drawable.qqmaincontact};
        int[] unDisRes={R.drawable.msg_record_tab,R.drawable.qqmaincontact_over};
        tabView.setTabs(disRes,unDisRes);
        tabView.getViewPager().setAdapter(pagerAdapter);
        tabView.setOnTabSelectListener(new QQTabScrollView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int currPosition) {
                onPageSelected(currPosition);
            }
        });
    }
    public View getView(){
        return tabView;
    }
    private void createPages(AbsoluteLayout.LayoutParams lp){
        // Each page gets the caller's width and full height at 0,0, so its position is relative to
        // the pager rather than to lp's origin.
        firstPage=new QQMessageWindow(context,new AbsoluteLayout.LayoutParams(lp.width,AbsoluteLayout.LayoutParams.MATCH_PARENT,0,0));
        views.add(firstPage);
        secondPage=new ContactListWindow(context,new AbsoluteLayout.LayoutParams(lp.width,AbsoluteLayout.LayoutParams.MATCH_PARENT,0,0));
        views.add(secondPage);
    }
    /**
     * Shows the new page before hiding the old one. Reselecting the current tab calls onShown2
     * only, and the page stays shown.
     */
    private void onPageSelected(int index){
        ((SuperWindow)views.get(index)).onShown2();
        // Example: going from tab 0 to tab 1 shows page 1, hides page 0, then sets currentIndex to
        // 1.
        if(index!=currentIndex){
            ((SuperWindow)views.get(currentIndex)).onHidden();
        }
        // Updated last so the hide above targets the page that was visible before this call.
        currentIndex=index;
    }
    public void destroy(){
        if(views!=null){
            views.clear();
            views=null;
        }
        // The page fields still refer to the pages after the list is cleared, so onRemoved reaches
        // them here.
        firstPage.onRemoved();
        secondPage.onRemoved();
        tabView.getViewPager().removeAllViews();
        tabView.removeAllViews();
        tabView=null;
        Glide.get(context).clearMemory();
        pagerAdapter=null;
        context=null;
    }
    /**
     * Calls onShown2 without hiding the current page or changing currentIndex; number must be 0 or
     * 1.
     */
    public void showPage(int number){
        ((SuperWindow)views.get(number)).onShown2();
    }
}
