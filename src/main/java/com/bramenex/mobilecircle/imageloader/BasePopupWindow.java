/*
 * Base popup whose first constructor argument is handed to PopupWindow as its content view and
 * kept as anchorView. The constructor stores the context, the items and any extra args. It makes a
 * touch outside dismiss the popup, then calls initData, initListeners and initViews in that order.
 * These hooks run inside the super constructor, so fields a subclass assigns in its own
 * constructor are still unset when they run.
 */
package com.bramenex.mobilecircle.imageloader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

 public abstract class BasePopupWindow<T>  extends PopupWindow{

     protected Context context;
     protected List<T> items;
     protected View anchorView;
     public abstract void initViews();

     public abstract void initListeners();

     public abstract void initData();

     protected abstract void applyArgs(Object... args);

     public BasePopupWindow(View anchor, int width,
                            int height, boolean focus, List<T> items) {
         // An empty args array means applyArgs is skipped.
         this(anchor, width, height, focus, items, new Object[0]);
     }
     public BasePopupWindow(View anchor, int width,
                            int height, boolean focus, List<T> items, Object... args) {
         super(anchor, width, height, focus);
         this.anchorView = anchor;
         this.context = anchor.getContext();
         // A null list leaves items null, so subclasses that index items need a non-null list.
         if (items != null) {
             this.items = items;
         }
         if (args != null && args.length > 0) {
             applyArgs(args);
         }

         setBackgroundDrawable(new BitmapDrawable());

         setTouchable(true);

         setOutsideTouchable(true);

         setTouchInterceptor(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 // ACTION_OUTSIDE arrives because outside touches are enabled above. It is
                 // consumed after dismissing; every other event returns false and passes through.
                 if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                     dismiss();
                     return true;
                 }
                 return false;
             }
         });
         initData();
         initListeners();
         initViews();
     }
     public View findView(int id)
     {
         // anchorView is the view passed to super as content, so this searches the popup's own
         // layout.
         return anchorView.findViewById(id);
     }

 }
