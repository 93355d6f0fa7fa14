/*
 * Holds one inflated list row together with a cache of its child views, so an adapter can fill the
 * row by view id. An adapter's getView calls get with the recycled view, chains setText or
 * setImageUrl, then returns getConvertView. The holder travels with the row through the view's
 * tag, so a recycled row reuses the child lookups it made earlier.
 */
package com.bramenex.mobilecircle.imageloader;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.mobilecircle.tool.GlideUtil;
import com.sollanix.mobiletool.Setting;

public class ViewHolder {
	    private final SparseArray<View> views;
	    private View convertView;
	    private int position;
	    private Context context;
	    
	    
	    /**
	     * Inflates without attaching to parent (the false argument) so the adapter can return the
	     * row itself; tagging the row with this holder is what lets get find it again on reuse.
	     */
	    private ViewHolder(Context context, ViewGroup parent, int layoutId, int pos) {
	        this.context = context;
	    	this.views = new SparseArray<View>();
	    	convertView = LayoutInflater.from(context).inflate( layoutId, parent, false);
	        convertView.setTag(this);
	    }
	    
	    /**
	     * A non-null convertView must be a row built by this class, because its tag is cast
	     * straight to ViewHolder; a null one means a fresh row is inflated.
	     */
	    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position)
	    {
	        if (convertView == null)
	        {
	            return new ViewHolder(context, parent, layoutId, position);
	        } else
	        {
	            ViewHolder holder = (ViewHolder) convertView.getTag();
	            holder.position = position;
	            return holder;
	        }
	    }
	    /**
	     * The text size is set again on every call, so a recycled row also gets the scaled size.
	     */
	    public ViewHolder setText(int viewId, String text){
	    	TextView view = findView(viewId);
	    	view.setText(text);
	    	view.setTextSize(Setting.scaleMedium(10));
	    	return this;
	    }
	    public View getConvertView()
	    {
	        return convertView;
	    }


	    // Looks a child view up once and caches it by id.
	    @SuppressWarnings("unchecked")
		public <T extends View> T findView(int viewId)
	    {
	        View view = views.get(viewId);
	        if (view == null)
	        {
	            view = convertView.findViewById(viewId);
	            views.put(viewId, view);
	        }
	        return (T) view;
	    }


	    /**
	     * Loading goes through GlideUtil with the holder's context, into the cached ImageView for
	     * viewId.
	     */
	    public ViewHolder setImageUrl(int viewId, String url)
	    {	    	
	    	ImageView view = findView(viewId);    	
	    	GlideUtil.loadImage(context, url, view);
	        return this;
	    }

	   }
