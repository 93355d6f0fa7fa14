/*
 * Binds a list of DownloadInfo records to ListView rows, showing name, size text, progress,
 * status, an icon and a check image for multi-selection. While a row is in the downloading state,
 * getView registers a DownLoadService callback keyed by the item's file path. That callback
 * updates the record and calls refreshItem, which finds the item by path and re-runs getView on
 * that row's current child view, so only that row redraws. The item list and service are replaced
 * together through setData, and setEditMode toggles selection mode, each followed by a full
 * redraw.
 */
package com.bramenex.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends SafeAdapter
{
	private Context			context;
	private ListView		listView;
	private List<DownloadInfo>	items	= new ArrayList<DownloadInfo>();
	private LayoutInflater	inflater;
	/**
	 * When false, getView hides the check image and clears the selection of each item it draws.
	 */
	private boolean			checkMode;
	private OnCheckChangeListener listener;
	/**
	 * May be null; downloading rows then get no size text and no progress callback.
	 */
	private DownLoadService downloadService;
	public DownloadListAdapter(Context context, List<DownloadInfo> list,OnCheckChangeListener listener,DownLoadService downloadService,ListView listView)
	{
		this.context = context;
		this.listView=listView;
		inflater = LayoutInflater.from(context);
		this.items = list;
		checkMode = false;
		this.listener=listener;
		this.downloadService=downloadService;
	}
	@Override
	public int getCount()
	{
		return items.size();
	}
	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	@Override
	public View getView(final int i, View view, final ViewGroup parent)
	{
		 final DownloadInfo info=items.get(i);
		// When the parent is a ListViewEX and listView reports that it is measuring, a recycled
		// view is returned as is, which skips binding and callback registration.
		if ((parent != null) && parent instanceof ListViewEX && ((ListViewEX)listView).isMeasuring() && (view != null))
		{
			return view;
		}
		ViewHolder viewHolder=null;
		if (view == null)
		{
			// Icon size, text sizes and padding come from Setting's scaled values and are applied
			// once per inflated row; the holder is then cached in the view's tag.
			view = inflater.inflate(R.layout.download_manage_layout_item, null, false);
			viewHolder=new ViewHolder();
			viewHolder.checkView=(ImageView)view.findViewById(R.id.check);
			viewHolder.checkMask=(ImageView)view.findViewById(R.id.check);
			viewHolder.nameView=(TextView)view.findViewById(R.id.file_name);
			viewHolder.sizeView=(TextView)view.findViewById(R.id.file_size);
			viewHolder.statusView=(TextView)view.findViewById(R.id.status);
			viewHolder.nameView.setTextSize(Setting.scaleMedium(15));
			viewHolder.sizeView.setTextSize(Setting.scaleMedium(12));
			viewHolder.statusView.setTextSize(Setting.scaleMedium(12));
			viewHolder.iconView=(ImageView)view.findViewById(R.id.default_icon);
			viewHolder.progressBar=(ProgressBar)view.findViewById(R.id.myView_ProgressBar_try);
			LinearLayout.LayoutParams iparams=(LinearLayout.LayoutParams)viewHolder.iconView.getLayoutParams();
			iparams.height=iparams.width=Setting.size40;
			viewHolder.iconView.setLayoutParams(iparams);
			int size=Setting.size7;
			view.setPadding(0, size, 0, size);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder)view.getTag();
		}
		// checkMask and checkView both refer to R.id.check, so this shows or hides the check image
		// itself.
		if(checkMode)
		{
			viewHolder.checkMask.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.checkMask.setVisibility(View.GONE);
			viewHolder.checkView.setImageResource(R.drawable.bg_unselected);
		}
		if(info.isSelected())
		{
			viewHolder.checkView.setImageResource(R.drawable.bg_selected);
		}
		else
		{
			viewHolder.checkView.setImageResource(R.drawable.bg_unselected);
		}
		// Runs after the image is chosen, so outside edit mode every drawn item ends up
		// unselected.
		if(!checkMode)
		{
			info.setSelected(false);
		}
		final ViewHolder viewHolder2=viewHolder;
		// A fresh listener on each bind makes a recycled view toggle the item it now shows.
		viewHolder.checkView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean isSelected=info.isSelected();
				info.setSelected(!isSelected);
				
				if(info.isSelected())
				{
					viewHolder2.checkView.setImageResource(R.drawable.bg_selected);
				}
				else
				{
					viewHolder2.checkView.setImageResource(R.drawable.bg_unselected);
				}
				if(listener!=null)
				{
					listener.onCheckChanged(info.isSelected(),info);
				}
			}
		});
		viewHolder.nameView.setText((!TextUtils.isEmpty(info.getAlias())?info.getAlias():info.getName()));
		// Downloading rows register a callback keyed by file path on every bind. Waiting, "0"/"1"
		// and paused rows remove it, so a row stops getting updates once it leaves this state.
		if(info.getState().equals(DownloadTask.STATUS_DOWNLOADING))
		{
			if(viewHolder.progressBar.getVisibility()!=View.VISIBLE)
			{
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			}
			viewHolder.progressBar.setProgress(info.getProgress());
			if(downloadService!=null)
			{
				downloadService.addListener(info.getFilePath(), new DownloadTask.DownloadCallback()
				{
					@Override
					public void onProgress(String url,String currentSize,String TotalSize,int progress)
					{
						info.setSize(currentSize);
						info.setTotalSize(TotalSize);
						info.setProgress(progress);
						// Position i is captured at bind time; progress redraws the row only while
						// i is on screen, and otherwise only the record changes.
						if(i>=listView.getFirstVisiblePosition()&&i<=listView.getLastVisiblePosition())
						{
							refreshItem(url, null);
						}
					}
					@Override
					public void onError(String url,String errorMsg,String readPos)
					{
						// A readPos of "completely" is handled as a finish, with errorMsg as the
						// saved path; other errors are ignored.
						if(readPos.equals("completely"))
						{
							info.setSavePath(errorMsg);
							String packageName=DownLoadService.getPackageNameFromApk(context,info.getSavePath());
							// When the APK's package is installed, state becomes "1" and the url
							// field becomes the package name; otherwise state becomes "0".
							if(packageName!=null&&SystemInfo.isPackageInstalled(context, packageName))
							{
								info.setUrl(packageName);
								info.setState("1");
							}
							else
							{
								info.setState("0");
							}
							refreshItem(url, info.getState());
						}
					}
					@Override
					public void onFinished(String url,String savePath)
					{
						info.setSavePath(savePath);
						info.setDisplaySize(info.getTotalSize());
						String packageName=DownLoadService.getPackageNameFromApk(context,info.getSavePath());
						if(packageName!=null&&SystemInfo.isPackageInstalled(context, packageName))
						{
							info.setUrl(packageName);
							info.setState("1");
						}
						else
						{
							info.setState("0");
						}
						// Unlike the error path, a finish is persisted before the row redraws.
						saveItem(info);
						refreshItem(url, info.getState());
						// After a finish, the waiting task the service has just started (its
						// getPausedUrl), if any, is redrawn as downloading.
						String pauseUrl=downloadService.getPausedUrl();
						if(pauseUrl!=null)
						{
							refreshItem(pauseUrl, DownloadTask.STATUS_DOWNLOADING);
						}
					}
				});
				viewHolder.sizeView.setText(info.getSize()+"/"+info.getTotalSize()+" "+info.getProgress()+"%");
			}
			viewHolder.statusView.setText(context.getString(R.string.downloading));
		}
		else if(info.getState().equals(DownloadTask.STATUS_WAITING))
		{
			if(viewHolder.progressBar.getVisibility()!=View.VISIBLE)
			{
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			}
			viewHolder.statusView.setText(R.string.waiting);
			// A "0MB" total shows the no_size string and an empty bar instead of the numbers.
			if(info.getTotalSize().equals("0MB"))
			{
				viewHolder.progressBar.setProgress(0);
				viewHolder.sizeView.setText(info.getSize()+"/"+context.getString(R.string.no_size)+" "+info.getProgress()+"%");
			}
			else
			{
				viewHolder.sizeView.setText(info.getSize()+"/"+info.getTotalSize()+" "+info.getProgress()+"%");
				viewHolder.progressBar.setProgress(info.getProgress());
			}
			if(downloadService!=null)
			{
				downloadService.removeListener(info.getFilePath());
			}
		}
		else if(info.getState().equals("0")||info.getState().equals("1"))
		{
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.statusView.setText("");
			viewHolder.sizeView.setText(info.getDisplaySize());
			if(downloadService!=null)
			{
				downloadService.removeListener(info.getFilePath());
			}
		}
		else if(info.getState().equals(DownloadTask.STATUS_PAUSED))
		{
			if(viewHolder.progressBar.getVisibility()!=View.VISIBLE)
			{
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			}
			viewHolder.progressBar.setProgress(info.getProgress());
			viewHolder.sizeView.setText(info.getSize()+"/"+info.getTotalSize()+" "+info.getProgress()+"%");
			viewHolder.statusView.setText(R.string.pause);
			if(downloadService!=null)
			{
				downloadService.removeListener(info.getFilePath());
			}
		}
		// Icons are chosen by type prefix, then by name extension; a name matching none keeps the
		// icon already on the view.
		if(info.getType().startsWith("theme"))
		{
			GlideUtil.loadCropped(context,info.getExtra(),viewHolder.iconView,R.drawable.desktop_themecenter);
		}
		else if(info.getType().startsWith("wall"))
		{
			GlideUtil.loadCropped(context,"",viewHolder.iconView,R.drawable.desktop_wallpaper);
		}
		else if(info.getType().startsWith("font"))
		{
			GlideUtil.loadCropped(context,info.getExtra(),viewHolder.iconView,R.drawable.desktop_font);
		}
		else if(info.getName().toLowerCase().contains(".apk"))
		{
			Drawable icon=loadApkIcon(context,info.getSavePath());
			if(icon!=null)
			{
				viewHolder.iconView.setImageDrawable(icon);
			}
			else
			{
				GlideUtil.loadCropped(context,"",viewHolder.iconView,R.drawable.download_default_icon);
			}
		}
		else if(info.getName().toLowerCase().contains(".jpg")||info.getName().toLowerCase().contains(".jpeg")||info.getName().toLowerCase().contains(".png"))
		{
			GlideUtil.loadCropped(context,"",viewHolder.iconView,R.drawable.download_image_default_icon);
		}
		return view;
	}
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
	public void setEditMode(boolean mode)
	{
		checkMode=mode;
		notifyDataSetChanged();
	}
	public boolean isEditMode()
	{
		return checkMode;
	}
	public void setDownloadService(DownLoadService downloadService)
	{
		this.downloadService=downloadService;
		notifyDataSetChanged();
	}
	class ViewHolder
	{
		ImageView	iconView;
		ProgressBar progressBar;
		TextView	nameView;
		TextView	sizeView;
		TextView	statusView;
		ImageView	checkView;
		ImageView	checkMask;	
	}
	public void setData(List<DownloadInfo> list,DownLoadService downloadService)
	{
		this.downloadService=downloadService;
		items=list;
		notifyDataSetChanged();
	}
	/**
	 * Rebinds the first item whose file path equals url, setting its state first when one is
	 * given. The child index is position minus first visible position, e.g. item 12 with first
	 * visible 10 is child 2. An off-screen item gets a null child, so getView binds a new
	 * unattached view.
	 */
	public void refreshItem(final String url,String state)
	{
		if(url==null)return;
		for ( int i = 0; i < items.size(); ++i )
		{
			DownloadInfo item= items.get(i);
			if(item.getFilePath()!=null&&item.getFilePath().equals(url))
			{
				if(state!=null)
				{
					item.setState(state);
				}
				getView(i,listView.getChildAt(i - listView.getFirstVisiblePosition()),listView);
				break;
			}
		}
	}
	/**
	 * Writes the record to DownloadManageDB keyed by its file path.
	 */
	public void saveItem(DownloadInfo info)
	{
		 DownloadManageDB db = new DownloadManageDB(context);
		 db.updateByUrl(info.getFilePath(), info);
	}
	/**
	 * Parses the APK archive and points its source paths at the file, so loadIcon can read its
	 * resources without installing it. Returns null when the file can't be parsed or loading runs
	 * out of memory.
	 */
	public static Drawable loadApkIcon(Context context,String apkPath)
	{
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);	
		if (info != null) 
		{			
			ApplicationInfo appInfo = info.applicationInfo;
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			try{
				return appInfo.loadIcon(pm);
			}catch(java.lang.OutOfMemoryError e)
			{
				return null;
			}
		}
		return null;
	}
	/**
	 * Called from the check image's click handler after the item's selection is flipped, with the
	 * new state.
	 */
	public interface OnCheckChangeListener
	{
		void onCheckChanged(boolean isCheck,DownloadInfo info);
	}
}
