/*
 * Shows the user's note history in a window fetched from MobileCircleApi, with a delete button per
 * note and a delete-all button behind a confirm dialog. The constructor order matters: initViews
 * inflates rootView and finds the views that loadNotes and bindListeners use, and rootView is
 * added to the window last. Delete replies are strings split into a code and a message; code 0
 * counts as success, and otherwise a non-empty message is toasted. Closing removes the window from
 * the Launcher's desktopLayout.
 */
package com.bramenex.control;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.NoteEntity;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteHistoryWindow extends SuperWindow {

	private View rootView;
	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;
	private TextView titleView;
	private ImageView closeView;
	private ImageView hideView;
	private Button deleteAllButton;
	private ListView listView;
	private NoteAdapter adapter;
	private ProgressBar progressBar;

	/**
	 * Filled once by loadNotes and shrunk as single notes are deleted; the adapter reads it
	 * directly.
	 */
	private List<NoteEntity> notes = new ArrayList<NoteEntity>();

	public NoteHistoryWindow(Context context, AbsoluteLayout.LayoutParams params) {
		super(context);
		this.context = context;
		setLayoutParams(params);

		initViews();
		loadNotes();
		bindListeners();
		addView(rootView);
	}

	/**
	 * Does nothing when Launcher.getInstance returns null.
	 */
	private void close() {
		if (Launcher.getInstance(context) != null)
			Launcher.getInstance(context).desktopLayout.removeView(NoteHistoryWindow.this);
	}

	/**
	 * 获取历史便签列表，直接展示即可
	 */
	private void loadNotes() {
		titleView.setText(context.getText(R.string.note_history));
		MobileCircleApi.getNoteHistory(context, new MobileCircleApi.ResultCallback() {

			@Override
			public void onStart(String msg) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onCancel(String msg) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
				List<NoteEntity> l = (List<NoteEntity>) result;
				// A null or empty result returns before any adapter is set, so the list stays
				// blank.
				if (l == null || l.size() == 0)
					return;
				notes.addAll(l);
				// The adapter is created on the first non-empty result; later results only notify
				// it, since notes was appended to in place.
				if (adapter == null) {
					adapter = new NoteAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailure(String msg) {
			}
		});
	}

	private void bindListeners() {
		rootView.setOnTouchListener(dragListener);

		closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		hideView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		deleteAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonDialog alertDialog = new CommonDialog(context);
				alertDialog.setDialogTitle(context.getString(R.string.Tips));
				alertDialog.setMessageText(context.getString(R.string.clear_note_history));
				alertDialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int which) {
						// Delete-all calls deleteNote with 0 and an empty id, where a single note
						// uses 1 and its id.
						MobileCircleApi.deleteNote(context, 0, "", new MobileCircleApi.ResultCallback() {

							@Override
							public void onStart(String msg) {
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onFailure(String msg) {
								ToastUtils.show(context.getString(R.string.error_do_again));
							}

							@Override
							public void onCancel(String msg) {
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onSuccess(Object result) {
								String str = (String) result;
								if (TextUtils.isEmpty(str))
									return;
								// The limit of 2 keeps commas in the message: "1,busy, retry"
								// splits into "1" and "busy, retry".
								String[] strs = str.split(",", 2);
								if (BooleanUtils.toInt(strs[0]) == 0) {
									// On success the window closes rather than clearing notes.
									dialog.cancel();
									ToastUtils.show(context.getString(R.string.delete_success));
									close();
								} else {
									if (!TextUtils.isEmpty(strs[1]))
										ToastUtils.show(strs[1]);
								}

							}
						});
					}

				});

				alertDialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});
				alertDialog.show();
			}
		});
	}

	private void initViews() {
		rootView = RelativeLayout.inflate(context, R.layout.note_history, null);
		topLayout = (RelativeLayout) rootView.findViewById(R.id.rl_top);
		bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bottom);
		// Page 0 uses fixed drawables; any other page builds each bar from a two-stop gradient of
		// one colour taken from getCurrentPage().
		if (Launcher.getInstance(context).getCurrentPage() == 0) {
			topLayout.setBackgroundResource(R.drawable.add_friend_shape_top);
			bottomLayout.setBackgroundResource(R.drawable.add_friend_shape_bottom);
		} else {
			int mainStartColor = Launcher.getInstance(context).getCurrentPage();
			int[] doubleColor = new int[] {mainStartColor, mainStartColor};
			float _tl = 1, _tr = 1, _bl = 1, _br = 1;
			float _t2l = 0, _t2r = 0, _b2l = 0, _b2r = 0;
			// All eight entries are a 1 or 0 factor times Setting.size6: if size6 were 6, this
			// array is [6,6,6,6,0,0,0,0].
			float[] pRadiusNormal = new float[8];
			pRadiusNormal[0] = _tl * Setting.size6;
			pRadiusNormal[1] = _tr * Setting.size6;
			pRadiusNormal[2] = _tr * Setting.size6;
			pRadiusNormal[3] = _bl * Setting.size6;
			pRadiusNormal[4] = _t2l * Setting.size6;
			pRadiusNormal[5] = _t2r * Setting.size6;
			pRadiusNormal[6] = _b2l * Setting.size6;
			pRadiusNormal[7] = _b2r * Setting.size6;
			topLayout.setBackgroundDrawable(ThemeManager.createGradientBackground(doubleColor, pRadiusNormal));
			// Same scheme with the factors swapped: with size6 as 6, this array is
			// [0,0,0,0,6,6,6,6].
			float[] pRadiusPress = new float[8];
			_tl = 0;
			_tr = 0;
			_bl = 0;
			_br = 0;
			_t2l = 1;
			_t2r = 1;
			_b2l = 1;
			_b2r = 1;
			pRadiusPress[0] = _tl * Setting.size6;
			pRadiusPress[1] = _tr * Setting.size6;
			pRadiusPress[2] = _tr * Setting.size6;
			pRadiusPress[3] = _bl * Setting.size6;
			pRadiusPress[4] = _t2l * Setting.size6;
			pRadiusPress[5] = _t2r * Setting.size6;
			pRadiusPress[6] = _b2l * Setting.size6;
			pRadiusPress[7] = _b2r * Setting.size6;
			bottomLayout.setBackgroundDrawable(ThemeManager.createGradientBackground(doubleColor, pRadiusPress));
		}
		titleView = (TextView) rootView.findViewById(R.id.title);
		closeView = (ImageView) rootView.findViewById(R.id.iv_close);
		hideView = (ImageView) rootView.findViewById(R.id.iv_hide);
		deleteAllButton = (Button) rootView.findViewById(R.id.btn_delete_all);
		listView = (ListView) rootView.findViewById(R.id.lv_note_history);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		// Hidden until a request reports onStart; each request's onCancel hides it again.
		progressBar.setVisibility(View.GONE);
	}

	class NoteAdapter extends SafeAdapter {

		@Override
		public int getCount() {
			return notes == null ? 0 : notes.size();
		}

		@Override
		public Object getItem(int position) {
			return notes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			// A fresh row inflates note_item and stores its views in a ViewHolder tag; a recycled
			// row reuses that holder.
			ViewHolder holder = null;
			if (itemView == null) {
				itemView = View.inflate(context, R.layout.note_item, null);
				holder = new ViewHolder();
				holder.deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
				holder.contentText = (TextView) itemView.findViewById(R.id.tv_note_content);
				holder.timeText = (TextView) itemView.findViewById(R.id.tv_note_data);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}

			if (notes == null || notes.get(position) == null)
				return itemView;
			final NoteEntity note = notes.get(position);
			holder.contentText.setText(note.getNoteMessage());
			holder.timeText.setText(note.getNoteTime());
			// The listener is rebound on every call so it captures the note now shown in this row.
			holder.deleteIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int noteId = note.getNoteId();
					MobileCircleApi.deleteNote(context, 1, noteId + "", new MobileCircleApi.ResultCallback() {

						@Override
						public void onStart(String msg) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onCancel(String msg) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(Object result) {
							String str = (String) result;
							if (TextUtils.isEmpty(str))
								return;
							String[] strs = str.split(",", 2);
							if (BooleanUtils.toInt(strs[0]) == 0) {
								ToastUtils.show(context.getString(R.string.delete_success));
								// The deleted entity is removed by identity from notes, and the
								// adapter refreshes without a new fetch.
								notes.remove(note);
								NoteAdapter.this.notifyDataSetChanged();
							} else {
								if (!TextUtils.isEmpty(strs[1]))
									ToastUtils.show(strs[1]);
							}
						}

						@Override
						public void onFailure(String msg) {
						}
					});
				}
			});

			return itemView;
		}
	}

	static class ViewHolder {
		private ImageView deleteIcon;// 便签删除按钮
		private TextView contentText;// 便签内容
		private TextView timeText;// 便签时间
	}

	/**
	 * windowSettings is recomputed from the new params, and rootView is resized to the new width
	 * and height at 0,0 inside the window.
	 */
	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
		super.onLayoutParamsChanged(params);
		windowSettings = Setting.getBounds(params);
		AbsoluteLayout.LayoutParams rootViewParam = Setting.makeLayoutParams(0, 0, params.width, params.height);
		rootView.setLayoutParams(rootViewParam);
	}
}
