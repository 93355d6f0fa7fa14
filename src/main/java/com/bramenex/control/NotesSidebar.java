/*
 * Shows a sidebar note tile: a background image with a text area holding a note saved under a
 * per-tile noteId. noteId is built when the view is attached, and onShow then loads the note text
 * and picks the background and text color. The background comes from a downloaded image file, a
 * theme drawable or the bundled default. A click opens a menu leading to the edit dialog, the
 * style dialog, note history or shortcut deletion. The style dialog takes a pick from a web panel,
 * downloads the image, saves color settings keyed by noteId and reruns onShow; onCancel reapplies
 * the app bar tint.
 */
package com.bramenex.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.SideBarView;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.sollanix.control.ClickCallback;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;

import java.io.File;

@SuppressLint("DefaultLocale")
public class NotesSidebar extends AbsoluteLayout implements ClickCallback {

	private Context context;
	private MyImageView background;
	private TextView contentView;
	/**
	 * Global text color, read once at construction. When it is non-empty, onShow tries the theme's
	 * notes drawable and pairs this color with it.
	 */
	private String textColor = "";
	/**
	 * Selection string received from the web panel. It is held until the style dialog is confirmed
	 * and cleared once it has been applied.
	 */
	private String pendingBackground = "";
	/**
	 * Suffix used in every setting key and in the image file name of this tile. It stays null
	 * until onAttachedToWindow.
	 */
	private String noteId;
	
	public NotesSidebar(Context context, LayoutParams params)  {
		super(context);
		this.context = context;
		setLayoutParams(params);
		textColor = Setting.readStringSetting(context, "NotesTextColor");
		background = com.bramenex.Setting.addResImageView(
				context, this, R.drawable.sidebar_notes, 
				0, 0, params.width, params.height);
		
		// The text area covers 17% to 87% of the height. For a 200-pixel-tall tile it starts at 34
		// and is 140 tall.
		contentView = Setting.addFontedTextView(context, this, "",
				0, (int)(params.height * 0.17), params.width, (int)(params.height * 0.7));
		contentView.setTextColor(Color.BLACK);
		contentView.setGravity(Gravity.TOP | Gravity.LEFT);
		contentView.setPadding(Setting.size4, Setting.size4, 0, 0);
		contentView.setTextSize(Setting.scaleWithOffset(8));
		contentView.setHint(context.getString(R.string.ex_sidebarnotes_input_hint));
		// Applies the current tint and alpha to the background at creation.
		onCancel();
	}
	
	@Override
	protected void onAttachedToWindow() {
		// noteId must be set before onShow, because onShow keys the image file and both settings
		// by it. The parent must be a SideBarView.
		noteId = "_id" + ((SideBarView)getParent()).name;
		onShow();
		super.onAttachedToWindow();
	}
	
	@Override
	public void onClick() {
		onDismiss();
	}
	
	private void showStyleDialog() {
		WebPanel webPanel = new WebPanel(
				context, new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0),
				Setting.buildFlagUrl(context, "/Tools/GetClassicNotes.aspx"));
		webPanel.bringToFront();
		webPanel.setTag("WebControl");
		webPanel.setCommandListener(new EventPool().new NoOpListener() {
			@Override
			public void onOperate(EventPool.OperateEvent event) {
				String url = event.getPara().toString();
				// Strips the 15-character "cmd:setnotesbg:" prefix. Other commands are ignored,
				// and a later pick replaces an earlier one.
				if (url.startsWith("cmd:setnotesbg:")) {
					pendingBackground = url.substring(15);
				}
			}});
		webPanel.setBackgroundColor(Color.TRANSPARENT);
		webPanel.webView.setBackgroundColor(Color.TRANSPARENT);
		CommonDialog alertDialog = new CommonDialog(context);
		alertDialog.setIconId(R.drawable.icon_alert);
		alertDialog.setDialogTitle(context.getString(R.string.ex_sidebarnotes_select0));
		alertDialog.setDialogMessage("");
		alertDialog.setConfirmButton(
			context.getString(R.string.confirm),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// With no pick yet, a toast is shown and the dialog stays open, since only the
					// success path cancels it.
					if (pendingBackground.equals("")) {
						Setting.showToast(context, context.getString(R.string.ex_sidebarnotes_select1));
					} else {
						// Format: "<image url>|<key>_<value>:<key>_<value>..."
						String imgUrl = pendingBackground.split("\\|")[0];
						// For "<image>|NotesTextColor_#000000", this passes "<image>" and one
						// pair. downloadAndApply stores that pair as NotesTextColor_<noteId> =
						// #000000, which is the key onShow reads.
						String[] colors = pendingBackground.split("\\|")[1].split(":");
						downloadAndApply(imgUrl, colors);
						pendingBackground = "";
						dialog.cancel();
					}
				}
			});
		alertDialog.setCancelButton(
			context.getString(R.string.cancel), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		alertDialog.setView(webPanel);
		alertDialog.setAutoDismiss(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(true);
		alertDialog.setHeight(Setting.screenHeight * 3 / 4);
		alertDialog.show();
	}
	
	private void showEditDialog() {
		final EditText input = new EditText(context);
    	input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    	input.setTextSize(Setting.scaleWithOffset(12));
    	input.setMinLines(3);
        input.setTextColor(Color.parseColor("#333333"));
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setHint(context.getString(R.string.ex_sidebarnotes_input_hint0));
        input.setText(contentView.getText());
		CommonDialog alertDialog = new CommonDialog(context);
		alertDialog.setIconId(R.drawable.icon_alert);
		alertDialog.setDialogTitle(context.getString(R.string.InputTips));
		alertDialog.setDialogMessage(
			context.getString(R.string.ex_sidebarnotes_input_hint1));
		alertDialog.setConfirmButton(
			context.getString(R.string.confirm),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The trimmed text must be non-empty. Otherwise a toast shows and the dialog
					// stays open for another try.
					String content = input.getText().toString().trim();
			        if (content.equals("")) {
			        	Setting.showToast(context, context.getString(R.string.ex_sidebarnotes_input_hint0));
			        	return;
			        }
			        // The note is stored locally under NotesContent_<noteId>, the key onShow
			        // reads, before the optional upload. Every upload callback is empty, so a
			        // failed upload leaves only the local copy.
			        Setting.saveSetting(context, "NotesContent_" + noteId, content);
			        contentView.setText(content);
					Setting.hideSoftInput(context, input);
					if (Setting.isUserNameSet()) {
						MobileCircleApi.saveNote(context, content, new MobileCircleApi.ResultCallback() {
							@Override
							public void onStart(String message) {
							}
							@Override
							public void onFailure(String message) {
							}
							@Override
							public void onSuccess(Object obj) {
							}
							@Override
							public void onCancel(String message) {
							}
						});
					}
					dialog.cancel();
				}
			});
		alertDialog.setCancelButton(
			context.getString(R.string.cancel), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		alertDialog.setCustomView(input);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setHeight(Setting.size300);
		alertDialog.show();
		input.setSingleLine(false);
	}
	
	@Override
	public void onShow() {
		// A downloaded image for this noteId takes precedence, and its saved text color defaults
		// to #FFFFFF. Otherwise the theme drawable is tried only when the global color is set. The
		// bundled drawable with #666666 is the fallback.
		String imageFile = Setting.storageDir + "sidebar_notes_" + noteId + ".png";
		if (new File(imageFile).exists()) {
	    	background.setImageBitmap(
	    			Setting.decodeScaledFile(imageFile, Setting.scaleSmall(210), Setting.scaleSmall(217)));
			contentView.setTextColor(Color.parseColor(Setting.readSetting(context, "NotesTextColor_" + noteId, "#FFFFFF")));
		} else {
			Drawable drawable = null;
			if (!textColor.equals(""))
		    	drawable = Setting.loadThemeDrawableRes(context, R.drawable.sidebar_notes);
		    if (drawable == null) {
		    	background.setImageBitmap(Setting.getDrawableBitmap(context, R.drawable.sidebar_notes));
				contentView.setTextColor(Color.parseColor("#666666"));
		    } else {
		    	background.setImageDrawable(drawable);
		    	contentView.setTextColor(Color.parseColor(textColor));
		    }
		}
    	// The note text is loaded on every branch and is empty when none was saved.
    	contentView.setText(Setting.readSetting(context, "NotesContent_" + noteId, ""));
	}
	
	@Override
	public void onDismiss() {
		try {
			// Each entry has the form "label:Command". The listener below compares the event
			// parameter with the Command parts.
			Object[] menuItems = new Object[4];
			menuItems[0] = context.getString(R.string.ex_sidebarnotes_content) + ":SetContent";
			menuItems[1] = context.getString(R.string.ex_sidebarnotes_history) + ":NoteHistory";
			menuItems[2] = context.getString(R.string.ex_view_style_switch) + ":NotesStyles";
			menuItems[3] = context.getString(R.string.MenuButtonDelete) + ":ButtonDelete";
			MenuPanel menuPanel = new MenuPanel(context, menuItems);
			menuPanel.setTag("MenuPanel_1");
			menuPanel.setListener(new EventPool().new NoOpListener() {
				@Override
				public void onOperate(EventPool.OperateEvent event) {
					String command = event.getPara().toString();
					if (command.equals("SetContent")) {
						showEditDialog();
		            } else if (command.equals("NotesStyles")) {
		            	showStyleDialog();
		            } else if (command.equals("ButtonDelete")) {
		            	if (Launcher.getInstance(context) != null)
		            		Launcher.getInstance(context).confirmDeleteShortcut();
		            } else if (command.equals("NoteHistory")) {
		            	// History needs a signed-in user; without one, the login screen is shown
		            	// instead.
		            	if (Setting.isUserNameSet()) {
		            		if (Launcher.getInstance(context) != null)
		            			Launcher.getInstance(context).addNoteHistoryView();
		            	} else {
		            		MobileToolUtils.showLogin(context);
		            	}
		            }
				}});
			// The menu is added only when a Launcher instance exists. Any exception while building
			// it is swallowed, and then no menu appears.
			if (Launcher.getInstance(context) != null)
				Launcher.getInstance(context).desktopLayout.addView(menuPanel);
		} catch (Exception e) {
		}
	}
	
	private void downloadAndApply(String imgUrl, final String[] colors) {
		FileDownloader downloader = new FileDownloader(
				context, imgUrl, context.getString(R.string.ex_sidebarnotes_download));
		downloader.setListener(new EventPool().new NoOpListener() {
			@Override
			public void onOperate(EventPool.OperateEvent event) {
				// The event parameter is the downloaded file's path. The file is copied over this
				// tile's image file, each key_value pair is saved with the noteId suffix, and then
				// onShow redraws the tile.
				String tempFile = event.getPara().toString();
				FileCopier fileCopier = new FileCopier();
				try {
					fileCopier.copyFile(new File(tempFile), new File(Setting.storageDir + "sidebar_notes_" + noteId + ".png"));
					for (int i = 0; i < colors.length; i++) {
						String key = colors[i].split("_")[0];
						// Only the text between the first and second underscore becomes the value.
						// A pair with no underscore throws, which is reported by the toast below
						// after the image has already been copied.
						String value = colors[i].split("_")[1];
						Setting.saveSetting(context, key + "_" + noteId, value);
					}
					onShow();
				} catch (Exception e) {
					Setting.showToast(context, e.toString());
				}
			}
		});
	}
	
	@Override
	public void onCancel() {
		// Alpha and a MULTIPLY filter using the app bar color are applied only when app bar tint
		// is on. Otherwise alpha 255 and no filter restore the plain image.
		background.setAlpha(com.bramenex.Setting.useAppBarTint ? com.bramenex.Setting.appBarAlpha : 255);
		background.setAlpha(com.bramenex.Setting.useAppBarTint ? com.bramenex.Setting.appBarAlpha : 255);
		PorterDuffColorFilter colorFilter = 
				new PorterDuffColorFilter(com.bramenex.Setting.appBarColor, PorterDuff.Mode.MULTIPLY);
		background.setColorFilter(com.bramenex.Setting.useAppBarTint ? colorFilter : null);
		background.setColorFilter(com.bramenex.Setting.useAppBarTint ? colorFilter : null);
	}
}
