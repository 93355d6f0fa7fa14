/*
 * Backs a chat message list: getItemViewType sorts each QQMsg into one of twelve row types, and
 * getView hands it to a builder that inflates that type's layout once, keeps its child views in a
 * holder stored as the view tag, and rebinds text, avatars, bubbles and click handlers on every
 * reuse. getMessageView serves plain, voice, image, file and news content by showing one panel;
 * text, video, red-bag, link, hint and file rows have their own builders. VoiceClickListener
 * drives voice playback through startVoiceAnim and stopVoiceAnim, video callbacks set isPlaying
 * for stopVideo, and release empties everything.
 */
package com.bramenex.launcher.catalogue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bramenex.QQBaseInfo;
import com.bramenex.QQGroupListInfo;
import com.bramenex.QQUserInfo;
import com.bramenex.R;
import com.bramenex.RedBagDetailWindow;
import com.bramenex.SafeAdapter;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.QQMsg;
import com.bramenex.mobilecircle.HostWindow;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.NinePatchUtil;
import com.bramenex.mobilecircle.view.MyTextViewEx;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.CjkLengthFilter;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.control.MyImageView;
import com.sollanix.jcvideoplayer.JCVideoPlayer;
import com.sollanix.jcvideoplayer.JCVideoPlayerStandard;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageListAdapter extends SafeAdapter {

	/** the size="…" of a font message's tag (ChatWindow wraps it in <font color size>) */
	private static final Pattern FONT_SIZE = Pattern.compile("<font[^>]* size=\"([^\"]*)\"");

	/**
	 * The adapter's own list; it is null after release, when getCount reports 0 and getView
	 * returns null.
	 */
	private List<QQMsg> messages = new ArrayList<>();
	Context context;
	private LayoutInflater inflater;
	/**
	 * Default content size; most text bodies are set to it on each bind unless a font size
	 * attribute overrides it, so recycled views do not keep an older size.
	 */
	private float textSize = Setting.scaleMedium(10);
	/**
	 * 70% of the display width in pixels, set by the constructor and used only to size video
	 * players.
	 */
	private int bubbleWidth;
	/**
	 * Fixed per adapter; when true getItemViewType never treats a message as the user's own, and
	 * video, red-bag and message rows hide the avatar.
	 */
	private boolean hideAvatar;
	QQBaseInfo chatInfo;
	/**
	 * Animation frames picked by voiceFrame; release sets this to null, which makes handleMessage
	 * paint nothing.
	 */
	int[] voiceIcons = {
			R.drawable.voice1,
			R.drawable.voice2,
			R.drawable.voice3
	};
	int voiceFrame = 0;
	/**
	 * Set by the video player callbacks in getVideoView; stopVideo calls JCVideoPlayer.r() only
	 * while this is true.
	 */
	public boolean isPlaying = false;
	/**
	 * Position of the row whose video is playing, -1 once onPause, a or b fires; it starts at 0
	 * because int fields default to 0.
	 */
	int playingPosition ;
	// shows the next frame of the voice playing animation
	private Handler animHandler = new Handler() {
		// Expects the what-1002 message from startVoiceAnim with the MyTextViewEx to paint in obj;
		// each message paints one frame and moves voiceFrame on, 0 to 1 to 2 and back to 0, so the
		// index stays inside the three-entry array.
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				if (voiceIcons != null) {
					((MyTextViewEx) msg.obj).setBackgroundResource(voiceIcons[voiceFrame]);
					if (++voiceFrame > 2) {
						voiceFrame = 0;
					}
				}
			}
		}
	};

	/**
	 * Copies the references from the given list into the adapter's own list, so later changes to
	 * the caller's list appear only after setMessages. showDate flags are left as they are until
	 * setMessages runs. On a 1080-pixel-wide display bubbleWidth becomes 756.
	 */
	public MessageListAdapter(SuperWindow base, Context context, List<QQMsg> messages, QQBaseInfo chatInfo, boolean hideAvatar) {
		super();
		if (messages != null) {
			this.messages.clear();
			this.messages.addAll(messages);
		}
		this.hideAvatar = hideAvatar;
		this.chatInfo = chatInfo;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		this.bubbleWidth = (int) (0.7f * dm.widthPixels);
	}


	/**
	 * Others' ordinary messages, row type 2, use the shared builder with the left layout;
	 * getTemplateView and getRightView do the same for types 0 and 3.
	 */
	private View getLeftView(View view, QQMsg item) {
		return getMessageView(view, item, 2);
	}

	private View getLinkView(View view, QQMsg item) {
		final LinkHolder holder;
		if (view == null) {
			holder = new LinkHolder();
			view = inflater.inflate(R.layout.qqmsg_item_mm, null);
			holder.nickname = (TextView) view.findViewById(R.id.qq_user1);
			holder.date = (TextView) view.findViewById(R.id.qq_date1);
			holder.seeCount = (TextView) view.findViewById(R.id.tv_see_count);
			holder.avatar = (MyImageView) view.findViewById(R.id.iv_userhead1);
			holder.icon = (MyImageView) view.findViewById(R.id.iv_content_icon);
			view.setTag(holder);
		} else {
			holder = (LinkHolder) view.getTag();
		}
		holder.nickname.setText(item.getNickName());
		holder.date.setText(item.getTimeStr());
		final String attribute = item.getEmail();
		final String[] array = attribute.split("\\|");
		if (array.length > 0) {
			GlideUtil.loadGrayable(context, array[0], R.drawable.icon, false, holder.avatar);
		}
		if (array.length > 1) {
			holder.seeCount.setText(array[1] + context.getString(R.string.see_num));
		}

		if (array.length > 0) {
			GlideUtil.loadGrayable(context, array[0], R.color.bg_line, false, holder.icon);
		}

		//打开链接
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppIntents.openUrl(context, item.getFriend());
			}
		});
		return view;
	}

	private View getTemplateView(View view, QQMsg item) {
		return getMessageView(view, item, 0);
	}

	private View getRightView(View view, QQMsg item) {
		return getMessageView(view, item, 3);
	}

	/**
	 * Builds type-6 rows (others' messages of type 2, 3 or 6) from a single TextView, reusing
	 * LinkHolder with only nickname filled. Without a nickname the content is plain text; with one
	 * it is wrapped in a SpannableString, given the scaled size and made clickable through
	 * LinkMovementMethod.
	 */
	private View getHintView(View view, QQMsg item) {
		LinkHolder holder;
		if (view == null) {
			holder = new LinkHolder();
			view = inflater.inflate(R.layout.layout_textview, null);
			holder.nickname = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			holder = (LinkHolder) view.getTag();
		}
		if (TextUtils.isEmpty(item.getNickName())) {
			holder.nickname.setText(item.getContent());
		} else {
			SpannableString spannableString = new SpannableString(item.getContent());
			item.getContent().indexOf(item.getNickName());
			holder.nickname.setText(spannableString);
			holder.nickname.setTextSize(Setting.scaleMedium(10));
			holder.nickname.setMovementMethod(LinkMovementMethod.getInstance());
			holder.nickname.setClickable(true);
		}

		return view;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages == null ? null : messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Re-evaluated on every call, reading ChatViewType from settings each time. Returned ids must
	 * stay within 0..11 to match getViewTypeCount, because ListView recycles a row only into a
	 * builder of the same id. Own messages are checked first, so an own message of type 2 is never
	 * a hint row.
	 */
	@Override
	public int getItemViewType(int position) {
		QQMsg item = messages.get(position);
		String chatViewType = Setting.readSetting(context,"ChatViewType", "1");
		String content = Setting.nullSafeString(item.getContent());
		// A message counts as the user's own when its friend key is the user name or, for keys
		// with an underscore, begins with the user name and an underscore: with user alice,
		// alice_bob and alice match, bob_alice does not.
		boolean isSelf = false;
		if (hideAvatar) {
			isSelf = false;
		} else if (item.getFriend() == null) {
			isSelf = false;
		} else if (item.getFriend().contains("_")) {
			isSelf = item.getFriend().startsWith(Setting.userName + "_");
		} else {
			isSelf = item.getFriend().equals(Setting.userName);
		}
		// Own rows: video extensions or type 11 give 5, type 7 gives 8, type 13 gives 11, anything
		// else 3.
		if (isSelf) {
			if (!content.endsWith(".mp4") && !content.endsWith(".3gp") && !content.endsWith(".rmvb")
					&& item.getType() != 11) {
				if (item.getType() == 7) {
					return 8; // red bag right
				}
				if (item.getType() == 13) {
					return 11; //文本视图
				}
				return 3; // qq right
			} else {
				return 5; // qq rightvideo
			}
		}
		// Other people's rows from here on: types 2, 3 and 6 are hints, 12 a file.
		if (item.getType() == 2 || item.getType() == 3 || item.getType() == 6) {
			return 6; // hint
		}
		if (item.getType() == 12) {
			return 9; // file
		}
		// Parsed as (http URL ending in a video extension) or (type 11 and a URL isEditApkUrl
		// accepts), so a type 11 message with any such URL becomes a left video row.
		if (!TextUtils.isEmpty(content) && content.startsWith("http") && (content.endsWith(".mp4") || content.endsWith(".3gp") || content.endsWith(".rmvb"))
				|| (item.getType() == 11) && isEditApkUrl(content)) {
			return 4; // qq leftVideo
		}
		// Then, in order: an email field starting with http gives link row 1, ChatViewType 0 gives
		// the template row for everything left, type 7 a red bag 7, type 13 a text row 10, the
		// rest 2.
		if (!TextUtils.isEmpty(item.getEmail()) && item.getEmail().startsWith("http")) {
			return 1;
		} else if (chatViewType.equals("0")) {
			return 0; // template
		} else if (item.getType() == 7) {
			return 7; // qqredbag_item_left
		} else if (item.getType() == 13) {
			return 10; //文本视图
		} else {
			return 2; // qqleft
		}
	}

	/**
	 * Must equal the number of distinct ids getItemViewType can return, 0 through 11.
	 */
	@Override
	public int getViewTypeCount() {
		return 12;
	}

	/**
	 * Each builder casts convertView's tag to its own holder type, which holds because ListView
	 * only passes back views of the same row type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(messages == null) {
		    return null ;
        }
		QQMsg msg = messages.get(position);
		if (getItemViewType(position) == 10) {
			convertView = getTextView(convertView, msg, position, true);
		} else if (getItemViewType(position) == 11) {
			convertView = getTextView(convertView, msg, position, false);
		} else if (getItemViewType(position) == 4) {
			convertView = getVideoView(convertView, msg, position, true);
		} else if (getItemViewType(position) == 5) {
			convertView = getVideoView(convertView, msg, position, false);
		} else if (getItemViewType(position) == 0) {
			convertView = getTemplateView(convertView, msg);
		} else if (getItemViewType(position) == 1) {
			convertView = getLinkView(convertView, msg);
		} else if (getItemViewType(position) == 2) {
			convertView = getLeftView(convertView, msg);
		} else if (getItemViewType(position) == 3) {
			convertView = getRightView(convertView, msg);
		} else if (getItemViewType(position) == 6) {
			convertView = getHintView(convertView, msg);
		}else if (getItemViewType(position) == 7) {
			convertView = getRedBagView(convertView, msg, true);
		}else if (getItemViewType(position) == 8) {
			convertView = getRedBagView(convertView, msg, false);
		}else if (getItemViewType(position) == 9) {
			convertView = getFileView(convertView, msg);
        }
		return convertView;
	}

	/**
	 * isq selects the left layout for others' videos (row 4) or the right one for own videos (row
	 * 5). The player is sized once on inflate to bubbleWidth wide and 9/16 of it high, e.g. 756 *
	 * 9 / 16 = 425 in integer pixels. context must be an Activity for the cover load.
	 */
	private View getVideoView(View view, QQMsg msg, final int position, boolean isq) {
		VideoHolder holder;
		if (view == null) {
			holder = new VideoHolder();
			if (isq) {
				view = inflater.inflate(R.layout.qqmsg_item_video_left, null);
			} else {
				view = inflater.inflate(R.layout.qqmsg_item_video_right, null);
			}
			holder.nickname = (TextView) view.findViewById(R.id.qq_user1);
			holder.date = (TextView) view.findViewById(R.id.qq_date1);
			holder.avatar = (MyImageView) view.findViewById(R.id.iv_userhead1);
			holder.player = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
			ViewGroup.LayoutParams params = holder.player.getLayoutParams();
			params.width = bubbleWidth;
			params.height = bubbleWidth * 9 / 16;
			holder.player.setLayoutParams(params);
			holder.nickname.setTextSize(Setting.scaleMedium(10));
			holder.date.setTextSize(Setting.scaleMedium(10));
			view.setTag(holder);
		} else {
			holder = (VideoHolder) view.getTag();
		}
		if (hideAvatar) {
			holder.avatar.setVisibility(View.GONE);
		}
		// Others' rows name the sender by nickname or friend key; own rows always show the current
		// user name.
		if (isq) {
			if (!TextUtils.isEmpty(msg.getNickName())) {
				holder.nickname.setText(com.bramenex.Setting.formatName(msg.getNickName()));
			} else {
				holder.nickname.setText(com.bramenex.Setting.formatName(msg.getFriend()));
			}
		} else {
			holder.nickname.setText(com.bramenex.Setting.formatName(Setting.userName));
		}
		holder.date.setText(msg.getTimeStr());
		String userhead = msg.getEmail();
		// The avatar URL is the part of the email field before the first '|'; an email field
		// without '|' is used whole.
		final String[] array = userhead.split("\\|");
		if (array.length > 0) {
			GlideUtil.loadGrayable(context, array[0], R.drawable.icon, false, holder.avatar);
		}
		if (isq) {
			String cover = msg.getContent().replace(".mp4", ".jpg");
			GlideUtil.loadActivityImage((Activity) context, cover, holder.player.f0);
		} else {
			GlideUtil.loadActivityImage((Activity) context, msg.getContent(), holder.player.f0);
		}
		String content = Setting.nullSafeString(msg.getContent());
		holder.player.a(content, "");
		// onPrepare and c mark this position as playing; a, onPause and b reset playingPosition to
		// -1 and isPlaying to false.
		holder.player.a(new JCVideoPlayer.f() {
			@Override
			public void onPrepare() {
				playingPosition = position;
				isPlaying = true;

			}

			@Override
			public void a() {
				playingPosition = -1;
				isPlaying = false;
			}

			@Override
			public void onPause() {
				playingPosition = -1;
				isPlaying = false;
			}

			@Override
			public void b() {
				playingPosition = -1;
				isPlaying = false;
			}

			@Override
			public void c() {
				playingPosition = position;
				isPlaying = true;
			}
		});
		return view;
	}


	/**
	 * Tears the adapter down for good: pending frames are removed before voiceIcons and
	 * animHandler become null, so later startVoiceAnim and stopVoiceAnim calls do nothing; the
	 * list becomes null so getCount returns 0; any playing video is stopped and the shared
	 * JCMediaManager released. The shared TaskExecutors instance is cleared too.
	 */
	public void release() {
		voiceIcons = null;
		TaskExecutors.getInstance().clear();
		if(messages != null) {
			messages.clear();
			messages = null;
		}
		if (animHandler != null) {
		    animHandler.removeMessages(1002);
		    animHandler =  null ;
        }

		stopVoiceAnim();
		stopVideo();
		if (com.sollanix.jcvideoplayer.JCMediaManager.instance() != null) {
			com.sollanix.jcvideoplayer.JCMediaManager.instance().release();
		}
	}

	/**
	 * chatInfo is replaced before the list so the rebind triggered by setMessages reads the new
	 * chat's remark and id.
	 */
	public void updateMessages(List<QQMsg> messages, QQBaseInfo chatInfo) {
		this.chatInfo = chatInfo;
		setMessages(messages);
	}

	/**
	 * A null list keeps the current rows but still recomputes dates and notifies the view. A
	 * message shows its date unless AppIntents.minutesBetween puts it at most one minute after the
	 * message before it; the first message always shows it.
	 */
	public void setMessages(List<QQMsg> messages) {
		if (messages != null) {
			this.messages.clear();
			this.messages.addAll(messages);
		}
		String lastTime = null;
		if (this.messages != null) {
			// lastTime is the previous message's time, not that of the last one showing a date: if
			// minutesBetween gives 1 for each step across three messages, only the first shows a
			// date.
			for (QQMsg m : this.messages) {
				// 处理时间
				if (lastTime != null && AppIntents.minutesBetween(lastTime, m.getTime()) <= 1) {
					m.setShowDate(false);
				} else {
					m.setShowDate(true);
				}
				lastTime = m.getTime();
			}
		}

		notifyDataSetChanged();
	}


    /**
     * Only cancels the pending frame; the completion listeners set the still voice drawable and
     * then call this.
     */
    public void stopVoiceAnim() {
		if (animHandler != null) {
			animHandler.removeMessages(1002);
		}
	}

	/**
	 * True when the URL, lowercased with the default locale, starts with Setting.defaultServerUrl;
	 * this decides which remote images, files and videos get inline handling.
	 */
	private boolean isEditApkUrl(String url) {
		return url.toLowerCase(Locale.getDefault()).startsWith(Setting.defaultServerUrl);
	}

	/**
	 * Builds red-bag rows: isq picks the left layout for others (row 7) and the right for own (row
	 * 8). Layout sizes, margins and text sizes are applied once on inflate; text, name, avatar and
	 * the click handler are rebound on every call.
	 */
	private View getRedBagView(View view, QQMsg msg, boolean isq) {
		RedBagHolder holder;
		if (view == null) {
			holder = new RedBagHolder();
			if (isq) {
				view = inflater.inflate(R.layout.qqmsg_redbag_left, null);
			} else {
				view = inflater.inflate(R.layout.qqmsg_redbag_right, null);
			}
			holder.message = (TextView) view.findViewById(R.id.tv_message);

			holder.avatar = (MyImageView) view.findViewById(R.id.iv_userhead);
			holder.nickname = (TextView) view.findViewById(R.id.qq_user);
			holder.date = (TextView) view.findViewById(R.id.qq_date);
			holder.mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
			RelativeLayout userLayout = (RelativeLayout) view.findViewById(R.id.rl_user);
			ViewGroup.LayoutParams params = userLayout.getLayoutParams();
			if (params != null && params instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) params).topMargin = Setting.userTopMargin;
				userLayout.setLayoutParams(params);
			}
			holder.message.setTextSize(Setting.scaleMedium(10));
			holder.nickname.setTextSize(Setting.scaleMedium(10));
			holder.date.setTextSize(Setting.scaleMedium(10));
			holder.message.setPadding(Setting.paddingSmall, 0, 0, 0);
			ImageView iconView = (ImageView) view.findViewById(R.id.iv_red_bag);
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
			params2.width = Setting.iconWidth;
			params2.height = Setting.iconHeight;
			params2.leftMargin = Setting.paddingSmall;
			iconView.setLayoutParams(params2);
			TextView textView = (TextView) view.findViewById(R.id.tv_get);
			textView.setTextSize(Setting.scaleMedium(10));
			textView.setPadding(Setting.paddingSmall, 0, 0, 0);
			View msgLayout = view.findViewById(R.id.qq_msg_layout);
			ViewGroup.LayoutParams params3 = msgLayout.getLayoutParams();
			params3.width = Setting.redBagWidth;
			msgLayout.setLayoutParams(params3);
			msgLayout.setPadding(Setting.paddingMedium, Setting.paddingSmall, Setting.paddingMedium, Setting.paddingSmall);
			view.setTag(holder);
		} else {
			holder = (RedBagHolder) view.getTag();
		}
        if (hideAvatar) {
            holder.avatar.setVisibility(View.GONE);
            holder.mainLayout.setPadding( Setting.iconWidth, 0, Setting.compactPadding, Setting.compactPadding);
        }
		// Content is three fields joined by ^@^: for x^@^42^@^Thanks the id is 42 and the shown
		// text Thanks; the first field is not read. Any other field count leaves both empty.
		String[] msgs = msg.getContent().split("\\^@\\^");
		String messageText = "";
		String redBagId = "";
		// A new filter array is set on each bind, replacing whatever the recycled view had.
		holder.message.setFilters(new InputFilter[]{new CjkLengthFilter(20)});
		if (msgs != null && msgs.length == 3) {
			messageText = BooleanUtils.safeString(msgs[2]);
			redBagId = BooleanUtils.safeString(msgs[1]);
		}
		holder.message.setText(messageText);
		String name = "";
		if (!TextUtils.isEmpty(msg.getNickName())) {
			name = msg.getNickName();
		} else {
			// a private message's key is "<sender>_<receiver>": the sender's name
			name = msg.getFriend().split("_")[0];
		}

		holder.nickname.setText(name);
        if (hideAvatar) {
            holder.date.setText(msg.getTimeStr());
        } else {
            holder.date.setText(msg.getTimeStr());
        }

		GlideUtil.loadGrayable(context, msg.getIconUrl(), R.drawable.icon, false, holder.avatar);
		// The click opens the detail window for that id; context must be the Launcher, since it is
		// cast for createWindowLayoutParams, and nothing opens when Launcher.getInstance returns
		// null.
		final String finalRedBagId = redBagId;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Launcher.getInstance(context) != null) {
					Launcher.getInstance(context).openWindow(new RedBagDetailWindow(context, ((Launcher) context).createWindowLayoutParams(), finalRedBagId),
							"QQRedbagDetail", context.getString(R.string.qq_redbag_detail), "");
				}
			}
		});
		return view;
	}

	/**
	 * Calls JCVideoPlayer.r() only while a video is marked playing, clearing the flag first; the
	 * JCMediaManager release runs in every case.
	 */
	public void stopVideo() {
		if (isPlaying) {
			isPlaying = false;
			JCVideoPlayer.r();
		}
		if (com.sollanix.jcvideoplayer.JCMediaManager.instance() != null) {
			com.sollanix.jcvideoplayer.JCMediaManager.instance().release();
		}
	}

	private boolean isNewsShare(String content) {
		if (content != null && content.contains("^_^") && content.contains("http://")) {
			String[] contents = content.split("\\^_\\^");
			if (contents.length == 4 && contents[2].toLowerCase(Locale.getDefault()).startsWith("http://")
					&& contents[3].toLowerCase(Locale.getDefault()).startsWith("http://")) {
				return true;
			}
		}
		return false;
	}

	//the view of item file
	private View getFileView(View convertView, QQMsg msg) {
		// Builds type-9 rows (others' messages of type 12): name, nickname and date come from the
		// message, and the icon from Setting.getFileIcon for local storage paths or for URLs
		// isEditApkUrl accepts.
		final FileHolder holder;
		if (convertView == null) {
			convertView = RelativeLayout.inflate(context, R.layout.message_record_file, null);
			holder = new FileHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
			holder.fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_file_nickname);
			holder.date = (TextView) convertView.findViewById(R.id.tv_file_date);
			ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progressbar);
			convertView.setTag(holder);
		} else {
			holder = (FileHolder) convertView.getTag();
		}
		String filePath = msg.getContent();
		holder.fileName.setText(msg.getFileName());
		holder.nickname.setText(msg.getNickName());
		holder.date.setText(msg.getTimeStr());
		if (!TextUtils.isEmpty(filePath) && filePath.startsWith(Setting.storageDir) && (!filePath.endsWith("amr") || !filePath.endsWith(".jpg") || !filePath.endsWith(".png"))) {
			holder.icon.setImageBitmap(Setting.getFileIcon(context, filePath));
		} else if (!TextUtils.isEmpty(filePath) && filePath.startsWith("http") && (!filePath.endsWith("amr") || !filePath.endsWith(".jpg") || !filePath.endsWith(".png")) && isEditApkUrl(filePath)) {
			holder.icon.setImageBitmap(Setting.getFileIcon(context, filePath.substring(filePath.length() - 15, filePath.length())));
		}
		return convertView;
	}

	/**
	 * Builds text rows for message type 13: isq picks the left layout for others (row 10) or the
	 * right for own (row 11). Content with a font size tag is sized from it and rendered as HTML,
	 * other content is shown with links at textSize, and an optional bubble image replaces the
	 * background.
	 */
	private View getTextView(View view, QQMsg item, final int position, final boolean isq) {

		TextHolder holder;
		if (view == null) {
			holder = new TextHolder();
			if (isq) {
				view = inflater.inflate(R.layout.qqmsg_item_text_left, null);
			} else {
				view = inflater.inflate(R.layout.qqmsg_item_text_right, null);
			}
			holder.nickname = (TextView) view.findViewById(R.id.qq_user);
			holder.bubble = view.findViewById(R.id.qq_msg_layout);
			holder.date = (TextView) view.findViewById(R.id.qq_date);
			holder.content = (MyTextViewEx) view.findViewById(R.id.qq_msg);
			holder.avatar = (MyImageView) view.findViewById(R.id.iv_userhead);
			holder.nickname.setTextSize(Setting.scaleMedium(10));
			holder.date.setTextSize(Setting.scaleMedium(10));
			holder.content.setTextSize(Setting.scaleMedium(10));
			holder.nickname.setTextColor(Color.BLUE);
			view.setTag(holder);
		} else {
			holder = (TextHolder) view.getTag();
		}
		// Without a tag the friend key loses its underscores and the user name, e.g. alice_bob
		// with user alice gives bob; with a tag the key is used as it stands.
		String nickId = "";
		if (TextUtils.isEmpty(item.getTag())) {
			nickId = item.getFriend().replace("_", "").replace(Setting.userName, "");
		} else {
			nickId = item.getFriend();
		}
		// Avatar and name clicks open that person's HostWindow, or mobile circle tab 1 when nickId
		// is the user; the casts require context to be the Launcher.
		if(holder.avatar != null && !hideAvatar) {
			final String finalNickId1 = nickId;
			holder.avatar.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   if (!Setting.userName.equals(finalNickId1)) {
					   Launcher.getInstance(context).openWindow(new HostWindow(context, finalNickId1, ((Launcher) context).createWindowLayoutParams()), "FriendViewControl",
							   context.getString(R.string.personal_homepage), "");
				   } else {
					   WindowLauncher.showMobileCircleTab(context, 1);
				   }
			   }
		   });
		}

		final String finalNickId = nickId;
		holder.nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Setting.userName.equals(finalNickId)) {
					Launcher.getInstance(context).openWindow(new HostWindow(context, finalNickId, ((Launcher) context).createWindowLayoutParams()), "FriendViewControl",
							context.getString(R.string.personal_homepage), "");
				} else {
					WindowLauncher.showMobileCircleTab(context, 1);
				}
			}
		});


		if (isq) {
			if (!TextUtils.isEmpty(item.getNickName())) {
				holder.nickname.setText(com.bramenex.Setting.formatName(item.getNickName()));
			} else {
				holder.nickname.setText(com.bramenex.Setting.formatName(nickId));
			}
		} else {
			holder.nickname.setText(com.bramenex.Setting.formatName(Setting.userName));
		}


		holder.date.setText(item.getTimeStr());
		String content = item.getContent();
		// a font message (ChatWindow wraps it in <font color size>) shows as styled text at its size
		Matcher fontSize = FONT_SIZE.matcher(Setting.nullSafeString(content));
		// Size comes from the first size attribute, e.g. 14 from <font size="14">, otherwise
		// textSize; it is set on every bind so recycled rows do not keep an older size.
		holder.content.setTextSize(fontSize.find() ? Setting.parseFloatSafe(fontSize.group(1)) : textSize);
		// Detection here is case-sensitive, so content tagged <FONT ...> is shown as plain text
		// with links.
		if (Setting.nullSafeString(content).contains("<font"))
			holder.content.setText(Html.fromHtml(content));
		else
			holder.content.setTextWithLinks(Setting.nullSafeString(content));
        GlideUtil.loadGrayable(context, item.getIconUrl(), R.drawable.icon, false, holder.avatar);
		String bubbleUrl = item.getMessageBubble();

		// An empty bubble URL clears any background a recycled row was given.
		if (TextUtils.isEmpty(bubbleUrl)) {
			holder.bubble.setBackgroundDrawable(null);
		}
		if (!TextUtils.isEmpty(bubbleUrl)) {
			if (bubbleUrl.startsWith("cmd:")) {
				String[] temp = bubbleUrl.split("cmd:");
				bubbleUrl = temp[temp.length - 1];
			}
			// A URL containing default uses the bundled grey or blue drawable; otherwise the
			// nine-patch is fetched by appending _left.9.png or _right.9.png, and a null result
			// from createBubbleDrawable falls back to the same drawable.
			if (isq) {
				if (bubbleUrl.contains("default")) {
					holder.bubble.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_chat_msg_grey));
				} else {
					String url = bubbleUrl + "_left.9.png";
					int defaultDraw = R.drawable.bg_chat_msg_grey;
					final TextHolder H = holder;
					Glide.with(context).load(url).asBitmap()
							.placeholder(defaultDraw).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
							Drawable bitmapDrawable = createBubbleDrawable(bitmap, context);
							if (bitmapDrawable != null) {
								H.bubble.setBackgroundDrawable(bitmapDrawable);
							} else {
								H.bubble.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_chat_msg_grey));
							}
						}
					});
				}
			} else {
				if (bubbleUrl.contains("default")) {
					holder.bubble.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_chat_msg_blue));
				} else {
					String url = bubbleUrl + "_right.9.png";
					final TextHolder H = holder;
					Glide.with(context).load(url).asBitmap()
							.into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
									Drawable bitmapDrawable = createBubbleDrawable(bitmap, context);
									if (bitmapDrawable != null) {
										H.bubble.setBackgroundDrawable(bitmapDrawable);
									} else {
										H.bubble.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_chat_msg_blue));
									}
								}
							});
				}
			}
		}
		return view;
	}

	/**
	 * Shared builder for row types 0 (template), 2 (others) and 3 (own). One layout per type is
	 * inflated and sized once; each bind then resets bubble, avatar, nickname, email panel and
	 * click handlers, shows one content panel chosen by the if-chain below while hiding the
	 * others, and finishes with the send-status indicators.
	 */
	private View getMessageView(View view, QQMsg item, final int type) {
		MessageHolder holder;
		String content = Setting.nullSafeString(item.getContent());
		// nickIds[0] is the sender part of the friend key, e.g. alice for alice_bob, or the whole
		// key when it has no underscore.
		final String[] nickIds = item.getFriend().split("_");
		if (view == null) {
			holder = new MessageHolder();
			if (type == 0) {
				view = inflater.inflate(R.layout.qqmsg_tem, null);
			} else if (type == 2) {
				view = inflater.inflate(R.layout.qqmsg_item_left, null);
			} else if (type == 3) {
				view = inflater.inflate(R.layout.qqmsg_item_right, null);
			}
			holder.avatar = (MyImageView) view.findViewById(R.id.iv_userhead);
			holder.nickname = (TextView) view.findViewById(R.id.qq_user);
			holder.date = (TextView) view.findViewById(R.id.qq_date);
			holder.content = (MyTextViewEx) view.findViewById(R.id.qq_msg);
			holder.bubble = (LinearLayout) view.findViewById(R.id.qq_msg_layout);
			holder.statusIcon = (MyImageView) view.findViewById(R.id.qq_msg_status);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			holder.hintView = (TextView) view.findViewById(R.id.qq_hint);
			holder.lengthView = view.findViewById(R.id.length);
			holder.recorderAnim = (MyTextViewEx) view.findViewById(R.id.recorder_anim);
			holder.image = (MyImageView) view.findViewById(R.id.send_imageView);
			holder.imageLayout = (LinearLayout) view.findViewById(R.id.send_imageView_layout);
			holder.fileLayout = (LinearLayout) view.findViewById(R.id.file_linearlayout);
			holder.fileIcon = (MyImageView) view.findViewById(R.id.file_name);
			holder.fileDownload = (TextView) view.findViewById(R.id.file_download);
			holder.newsLayout = (LinearLayout) view.findViewById(R.id.news_layout);
			holder.newsDetail = (LinearLayout) view.findViewById(R.id.news_detail);
			holder.newsDesc = (TextView) view.findViewById(R.id.news_desc);
			holder.newsTitle = (TextView) view.findViewById(R.id.news_title);
			holder.newsIcon = (MyImageView) view.findViewById(R.id.news_icon);
			holder.newsShare = (TextView) view.findViewById(R.id.news_share);
			holder.emailPanel = (RelativeLayout) view.findViewById(R.id.qq_email_panel);
			ImageView emailImg = (ImageView) view.findViewById(R.id.qq_email_img);
			holder.email = (TextView) view.findViewById(R.id.qq_email);
			holder.mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
			view.setTag(holder);
			// One-time view setup: the image is squared to Setting.imageSize and each text view
			// present in this layout gets its scaled size; the null checks allow for layouts that
			// lack a view.
			ViewGroup.LayoutParams params = null;
			if (holder.image != null) {
				params = holder.image.getLayoutParams();
				params.height = Setting.imageSize;
				params.width = Setting.imageSize;
				holder.image.setLayoutParams(params);
			}

			if (holder.nickname != null) {
				holder.nickname.setTextSize(Setting.scaleMedium(10));
			}

			if (holder.content != null) {
				holder.content.setTextSize(Setting.scaleMedium(10));
			}

			if (holder.hintView != null) {
				holder.hintView.setTextSize(Setting.scaleMedium(10));
			}

			if (holder.recorderAnim != null) {
				holder.recorderAnim.setTextSize(Setting.scaleMedium(10));
			}

			if (holder.fileDownload != null) {
				holder.fileDownload.setTextSize(Setting.scaleMedium(8));
			}

			if (holder.newsDesc != null) {
				holder.newsDesc.setTextSize(Setting.scaleMedium(11));
			}

			if (holder.newsTitle != null) {
				holder.newsTitle.setTextSize(Setting.scaleMedium(10));
			}

			if (holder.newsShare != null) {
				holder.newsShare.setTextSize(Setting.scaleMedium(10));
			}

			if (holder.email != null) {
				holder.email.setTextSize(Setting.scaleMedium(10));
			}

			if (holder.date != null) {
				holder.date.setTextSize(Setting.scaleMedium(10));
			}
			// The side with bubblePadding is left for type 2 and right for type 3; the template
			// uses templatePadding on the left.
			if (type == 2) {
				holder.bubble.setPadding(Setting.bubblePadding, 0, Setting.paddingSmall, 0);
			} else if (type == 3) {
				holder.bubble.setPadding(Setting.paddingSmall, 0, Setting.bubblePadding, 0);
			} else {
				holder.bubble.setPadding(Setting.templatePadding, 0, Setting.paddingSmall, 0);
			}
			params = holder.bubble.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.bubble.setLayoutParams(params);
			// The cast requires qq_msg to sit inside a LinearLayout in every layout this method
			// inflates.
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.content.getLayoutParams();
			params1.gravity = Gravity.CENTER;
			holder.content.setLayoutParams(params1);
		} else {
			holder = (MessageHolder) view.getTag();
		}
		//设置气泡背景
		setBubbleBackground(item, type, holder);
		// Nothing restores these settings, since hideAvatar cannot change after construction.
		if (hideAvatar) {
			holder.avatar.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(Setting.paddingSmall, 0, 0, 0);
			holder.nickname.setLayoutParams(lp);
			holder.mainLayout.setPadding( Setting.iconWidth, 0, Setting.compactPadding, Setting.compactPadding);
		}

		// Same click rule as in getTextView, keyed by nickIds[0]; both handlers need context to be
		// the Launcher.
		if(holder.avatar != null && !hideAvatar) {
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Setting.userName.equals(nickIds[0])) {
						Launcher.getInstance(context).openWindow(new HostWindow(context, nickIds[0], ((Launcher) context).createWindowLayoutParams()), "FriendViewControl",
								context.getString(R.string.personal_homepage), "");
					} else {
						WindowLauncher.showMobileCircleTab(context, 1);
					}
				}
			});
		}

		holder.nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Setting.userName.equals(nickIds[0])) {
					Launcher.getInstance(context).openWindow(new HostWindow(context, nickIds[0], ((Launcher) context).createWindowLayoutParams()), "FriendViewControl",
							context.getString(R.string.personal_homepage), "");
				} else {
					WindowLauncher.showMobileCircleTab(context, 1);
				}
			}
		});

		//qq邮箱
		String email = "" + item.getEmail();
		boolean isShow = false;
		holder.emailPanel.setVisibility(View.GONE);
		if (email.endsWith("@qq.com")) {
			isShow = true;
			holder.emailPanel.setVisibility(View.VISIBLE);
		}
		if (isShow) {
			holder.emailPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					com.bramenex.Setting.openQq(context, email.replace("@qq.com", ""));
				}
			});
		}

		// Name for someone else's message: with hidden avatars the raw nickname or friend key;
		// when chatInfo is a QQUserInfo its remark, else a remark found by findNickname, else its
		// user name; in other chats the message's nickname or friend key. Own messages get teal
		// and the user's own name.
		if (!nickIds[0].equals(Setting.userName) && !item.getFriend().equals(Setting.userName)) {
			if (hideAvatar) {
				if (!TextUtils.isEmpty(item.getNickName())) {
					holder.nickname.setText(item.getNickName());
				} else {
					holder.nickname.setText(item.getFriend());
				}
			} else {
                holder.nickname.setTextColor(Color.BLUE);
                if (chatInfo instanceof QQUserInfo) {
                    if (!TextUtils.isEmpty(((QQUserInfo) chatInfo).getRemark())) {
                        holder.nickname.setText(com.bramenex.Setting.formatName(((QQUserInfo) chatInfo).getRemark()));
                    } else {
                    	String nickname = findNickname(context, ((QQUserInfo) chatInfo).getUserName());
                    	if(!TextUtils.isEmpty(nickname)) {
							holder.nickname.setText(com.bramenex.Setting.formatName(nickname));
						} else {
							holder.nickname.setText(com.bramenex.Setting.formatName(((QQUserInfo) chatInfo).getUserName()));
						}
                    }
                } else {
                    if (!TextUtils.isEmpty(item.getNickName())) {
                        holder.nickname.setText(com.bramenex.Setting.formatName(item.getNickName()));
                    } else {
                        holder.nickname.setText(com.bramenex.Setting.formatName(item.getFriend()));
                    }
                }
            }
		} else {
			holder.nickname.setTextColor(0xFF008080);
			holder.nickname.setText(com.bramenex.Setting.formatName(Setting.userName));
		}
		// Template rows load no avatar; own rows use the logged-in user's HeadIMG, others the
		// message's icon URL.
		if (type != 0) {

			if (type == 3) {
				GlideUtil.loadGrayable(context, Setting.loadUserInfo(context).HeadIMG, R.drawable.icon,
						false, holder.avatar);
			} else {
				String userhead = item.getIconUrl();
				GlideUtil.loadGrayable(context, userhead, R.drawable.icon,
						false, holder.avatar);
			}
		}

		holder.date.setText(item.getTimeStr());
		// The content branches run in order, so order decides overlaps: a news share wins over
		// everything, any content ending in amr is voice before the image checks, and type 1 local
		// images are caught before the local-file branch.
		if (isNewsShare(content)) {
			holder.hintView.setVisibility(View.GONE);
			holder.lengthView.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
			holder.fileLayout.setVisibility(View.GONE);
			holder.fileDownload.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.GONE);
			holder.bubble.setVisibility(View.GONE);
			holder.recorderAnim.setVisibility(View.GONE);
			holder.fileIcon.setVisibility(View.GONE);
			holder.fileDownload.setVisibility(View.GONE);
			holder.newsLayout.setVisibility(View.VISIBLE);
			// Fields are title, description, icon URL and link, as isNewsShare checked; Share
			// passes link, description, a share_app-prefixed title and icon to Launcher.share, and
			// the detail panel opens the link in the browser.
			final String[] newsContents = content.split("\\^_\\^");
			holder.newsDesc.setText(newsContents[1]);
			holder.newsTitle.setText(newsContents[0]);
			GlideUtil.loadGrayable(context, newsContents[2], R.drawable.default_qqimage_icon, false, holder.newsIcon);

			//分享
			holder.newsShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Launcher.getInstance(context) != null) {
						Launcher.getInstance(context).share(newsContents [3], newsContents [1], context.getString(R.string.share_app) + "-" + newsContents [0], newsContents [2]);
					}
				}
			});
			holder.newsDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppIntents.openBrowser(context, newsContents [3], "showsharemenu");
				}
			});
		} else if (!TextUtils.isEmpty(content) && content.endsWith("amr")) {
			// Voice rows show only lengthView; its listener is rebuilt on each bind so it carries
			// this row's content, message and holder.
			holder.bubble.setVisibility(View.GONE);
			holder.lengthView.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.GONE);
			holder.fileLayout.setVisibility(View.GONE);
			holder.newsLayout.setVisibility(View.GONE);
			holder.lengthView.setOnClickListener(new VoiceClickListener(this,content,item,holder));
		} else if (item.getType() == 1 && !TextUtils.isEmpty(content) && (content.endsWith(".jpg") || !TextUtils.isEmpty(content) && content.endsWith(".gif") || !TextUtils.isEmpty(content) && content.endsWith(".png") || !TextUtils.isEmpty(content) && content.endsWith(".jpeg"))) {
			// Type 1 messages whose content ends in .jpg, .gif, .png or .jpeg show as a rounded
			// image; a click hands the same path to showPicture.
			holder.bubble.setVisibility(View.GONE);
			holder.lengthView.setVisibility(View.GONE);
			holder.fileLayout.setVisibility(View.GONE);
			holder.newsLayout.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Launcher.getInstance(context).showPicture(content);
				}
			});
			GlideUtil.loadRoundedWithRadius(context, content, R.drawable.default_qqimage_icon, Setting.bubblePadding, holder.image);

		} else if (!TextUtils.isEmpty(content) && (content.endsWith(".jpg") || !TextUtils.isEmpty(content) && content.endsWith(".gif") || !TextUtils.isEmpty(content) && content.endsWith(".png") || !TextUtils.isEmpty(content) && content.endsWith(".jpeg")) && isEditApkUrl(content)) {
			// Images of other message types show inline here only when isEditApkUrl accepts the
			// path.
			holder.bubble.setVisibility(View.GONE);
			holder.lengthView.setVisibility(View.GONE);
			holder.fileLayout.setVisibility(View.GONE);
			holder.newsLayout.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(content.startsWith("http")) {
						Launcher.getInstance(context).showPicture(content.replace("/small", ""));
					} else {
						Launcher.getInstance(context).showPicture(content);
					}
				}
			});
			if(content.startsWith("http")) {
				GlideUtil.loadRoundedWithRadius(context, content, R.drawable.default_qqimage_icon,  Setting.bubblePadding, holder.image);
			} else {
				GlideUtil.loadRoundedWithRadius(context, content, R.drawable.default_qqimage_icon, Setting.bubblePadding, holder.image);
			}
		} else if (item.getType() == 1 && !TextUtils.isEmpty(content) && content.startsWith(Setting.storageDir) && (!content.endsWith("amr") || !content.endsWith(".jpg") || !content.endsWith(".png"))) {
			// Type 1 content under Setting.storageDir shows as a local file; a click opens it with
			// AppIntents.openFile when it still exists.
			holder.bubble.setVisibility(View.GONE);
			holder.lengthView.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
			holder.newsLayout.setVisibility(View.GONE);
			holder.fileLayout.setVisibility(View.VISIBLE);
			holder.fileDownload.setVisibility(View.GONE);
			holder.fileIcon.setVisibility(View.VISIBLE);
			holder.fileIcon.setImageBitmap(Setting.getFileIcon(context, content));

			holder.fileIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File file = new File(content);
					if (file != null && file.exists()) {
						AppIntents.openFile(context, file);
					}
				}
			});
		} else if (!TextUtils.isEmpty(content) && content.startsWith("http") && (!content.endsWith("amr") || !content.endsWith(".jpg") || !content.endsWith(".png")) && isEditApkUrl(content)) {
			// Remote files are kept in <storageDir>deskapp/files, created on demand; the label
			// reads click_download or click_open_file depending on whether the copy already exists
			// at bind time.
			final String saveAPKPath = Setting.storageDir + "deskapp/files";
			final String fileName = content.substring(content.lastIndexOf("/"));
			File saveFile = new File(saveAPKPath);
			if (!saveFile.exists()) {
				saveFile.mkdirs();
			}
			saveFile = new File(saveAPKPath + fileName);
			if (!saveFile.exists()) {
				holder.fileDownload.setText(context.getString(R.string.click_download));
			} else {
				holder.fileDownload.setText(context.getString(R.string.click_open_file));
			}
			holder.bubble.setVisibility(View.GONE);
			holder.lengthView.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
			holder.newsLayout.setVisibility(View.GONE);
			holder.fileLayout.setVisibility(View.VISIBLE);
			holder.fileDownload.setVisibility(View.VISIBLE);
			holder.fileIcon.setVisibility(View.VISIBLE);
			// The icon is picked from the last 15 characters of the URL, as in getFileView.
			String fileNameIcon = content.substring(content.length() - 15, content.length());
			holder.fileIcon.setImageBitmap(Setting.getFileIcon(context, fileNameIcon));
			final MessageHolder H = holder;
			holder.fileDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Existence is checked again at click time, so a file downloaded after this
					// row was bound opens instead of downloading twice.
					File file = new File(saveAPKPath + fileName);
					if (file.exists()) {
						AppIntents.openFile(context, new File(saveAPKPath + fileName));
					} else {
						H.progressBar.setVisibility(View.VISIBLE);
						// NoOpListener is an inner class of EventPool, so a fresh pool serves as
						// its enclosing instance. When the download reports back, the progress bar
						// hides and a dialog asks before opening the file; its message names the
						// /deskapp/files folder.
						new FileDownloader(context, content, "", saveAPKPath + fileName).setListener(new EventPool().new NoOpListener() {
							@SuppressLint("StringFormatInvalid")
							@Override
							public void onOperate(EventPool.OperateEvent event) {
								H.progressBar.setVisibility(View.GONE);
								CommonDialog mCommonDialog = new CommonDialog(context);
								mCommonDialog.setTitleText(context.getString(R.string.Alarm));
								mCommonDialog.setMessageText(String.format(context.getString(R.string.ConfirmOpenFile), "/deskapp/files"));
								mCommonDialog.setIconId(R.drawable.icon_question);
								mCommonDialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										AppIntents.openFile(context, new File(saveAPKPath + fileName));
									}
								});
								mCommonDialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
								mCommonDialog.show();
							}
						});
					}
				}
			});
		} else if (!TextUtils.isEmpty(content) && content.startsWith("http") && (content.endsWith(".mp4") || content.endsWith(".3gp") || content.endsWith(".rmvb")) && isEditApkUrl(content)) {
			// Same download flow for server video URLs, except that the file opens as soon as the
			// download reports back, without a dialog.
			final String saveAPKPath = Setting.storageDir + "deskapp/files";
			final String fileName = content.substring(content.lastIndexOf("/"));
			File saveFile = new File(saveAPKPath);
			if (!saveFile.exists()) {
				saveFile.mkdirs();
			}
			saveFile = new File(saveAPKPath + fileName);
			if (!saveFile.exists()) {
				holder.fileDownload.setText(context.getString(R.string.click_download));
			} else {
				holder.fileDownload.setText(context.getString(R.string.click_open_file));
			}
			holder.bubble.setVisibility(View.GONE);
			holder.lengthView.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
			holder.newsLayout.setVisibility(View.GONE);
			holder.fileLayout.setVisibility(View.VISIBLE);
			holder.fileDownload.setVisibility(View.VISIBLE);
			holder.fileIcon.setVisibility(View.VISIBLE);
			String fileNameIcon = content.substring(content.length() - 15, content.length());
			holder.fileIcon.setImageBitmap(Setting.getFileIcon(context, fileNameIcon));
			final MessageHolder H = holder;
			holder.fileDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					File file = new File(saveAPKPath + fileName);
					if (file.exists()) {
						AppIntents.openFile(context, new File(saveAPKPath + fileName));
					} else {
						H.progressBar.setVisibility(View.VISIBLE);
						new FileDownloader(context, content, "", saveAPKPath + fileName).setListener(new EventPool().new NoOpListener() {
							@Override
							public void onOperate(EventPool.OperateEvent event) {
								H.progressBar.setVisibility(View.GONE);
								AppIntents.openFile(context, new File(saveAPKPath + fileName));
							}
						});
					}
				}
			});
		} else {
			// src is content with HTML markup removed, so a path wrapped in tags still matches the
			// storage-path checks below; display and image loading still use content.
			String src = "" + Html.fromHtml(Setting.nullSafeString(content));
			// A stored .jpg or .png that exists shows as an image; if the file is gone the path is
			// shown as text instead.
			if (!TextUtils.isEmpty(content) && (src.startsWith(Setting.storageDir) && (src.endsWith(".jpg") || src.endsWith(".png")))) {
				File file;
				file = new File(src.trim());
				if (file != null && file.exists()) {
					holder.bubble.setVisibility(View.GONE);
					holder.lengthView.setVisibility(View.GONE);
					holder.fileLayout.setVisibility(View.GONE);
					holder.newsLayout.setVisibility(View.GONE);
					holder.imageLayout.setVisibility(View.VISIBLE);
					GlideUtil.loadRoundedWithRadius(context, content, R.drawable.default_qqimage_icon, Setting.bubblePadding, holder.image);
					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(content.startsWith("http")) {
								Launcher.getInstance(context).showPicture(content.replace("/small", ""));
							} else {
								Launcher.getInstance(context).showPicture(content);
							}
						}
					});
				} else {
					holder.bubble.setVisibility(View.VISIBLE);
					holder.lengthView.setVisibility(View.GONE);
					holder.imageLayout.setVisibility(View.GONE);
					holder.fileLayout.setVisibility(View.GONE);
					holder.newsLayout.setVisibility(View.GONE);
					holder.content.setTextWithLinks(Setting.nullSafeString(content));
				}
			} else if (!TextUtils.isEmpty(content) && src.startsWith(Setting.storageDir)) {
				// Any other stored path that exists shows as a file icon without a download label;
				// a missing one falls back to text.
				File file;
				file = new File(src);
				if (file != null && file.exists()) {
					holder.bubble.setVisibility(View.GONE);
					holder.lengthView.setVisibility(View.GONE);
					holder.imageLayout.setVisibility(View.GONE);
					holder.fileLayout.setVisibility(View.VISIBLE);
					holder.fileDownload.setVisibility(View.GONE);
					holder.newsLayout.setVisibility(View.GONE);
					holder.fileIcon.setVisibility(View.VISIBLE);
					holder.fileIcon.setImageBitmap(Setting.getFileIcon(context, content));
				} else {
					holder.bubble.setVisibility(View.VISIBLE);
					holder.lengthView.setVisibility(View.GONE);
					holder.imageLayout.setVisibility(View.GONE);
					holder.fileLayout.setVisibility(View.GONE);
					holder.newsLayout.setVisibility(View.GONE);
					holder.content.setTextWithLinks(content);
				}
			} else {
				// Plain text: the shake notice is rewritten with the other person's name, and font
				// content is styled.
				holder.bubble.setVisibility(View.VISIBLE);
				holder.lengthView.setVisibility(View.GONE);
				holder.imageLayout.setVisibility(View.GONE);
				holder.fileLayout.setVisibility(View.GONE);
				holder.newsLayout.setVisibility(View.GONE);
				// The user's own shake keeps its text; for someone else's, qq_shake_text is
				// formatted with the remark or user name when chatInfo is a QQUserInfo, or else
				// with the message's nickname or friend key.
				if (!TextUtils.isEmpty(content) && content.equals(context.getString(R.string.qq_shake))) {
					if (nickIds[0].equals(Setting.userName)) {
						holder.content.setTextWithLinks(content);
					} else {
						String nickName = "";
						if (chatInfo instanceof QQUserInfo) {
							if (!TextUtils.isEmpty(((QQUserInfo) chatInfo).getRemark())) {
								nickName = ((QQUserInfo) chatInfo).getRemark();
							} else {
								nickName = ((QQUserInfo) chatInfo).getUserName();
							}
						} else {
							if (!TextUtils.isEmpty(item.getNickName())) {
								nickName = item.getNickName();
							} else {
								nickName = item.getFriend();
							}
						}
						holder.content.setTextWithLinks(String.format(context.getString(R.string.qq_shake_text), nickName));
					}
				} else {
					holder.newsLayout.setVisibility(View.GONE);
					// Lowercased check, unlike getTextView's. Size is first reset to textSize,
					// then overridden by a non-blank size attribute; an exception while parsing
					// keeps textSize.
					if (content.toLowerCase(Locale.getDefault()).contains("<font")) {
						holder.content.setTextSize(textSize);
						Matcher sizeMatcher = FONT_SIZE.matcher(content);
						if (sizeMatcher.find()) {
							String fontSize = sizeMatcher.group(1).trim();
							if (!TextUtils.isEmpty(fontSize)) {
								float size;
								try {
									size = Setting.parseFloatSafe(fontSize);
								} catch (Exception e) {
									size = textSize;
								}
								holder.content.setTextSize(size);
							}
						}
						holder.content.setText(Html.fromHtml(content));
					} else {
						holder.content.setTextSize(textSize);
						holder.content.setTextWithLinks(content);
					}
				}
			}
		}
		// Every case sets all three indicators, so a recycled row never keeps an earlier status: 1
		// shows the progress bar, 2 the error icon and msg_fail_hint, any other value hides all
		// three.
		switch (item.getMsgSendSuccess()) {
			case 1:
				holder.statusIcon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.hintView.setVisibility(View.GONE);
				break;
			case 2:
				holder.statusIcon.setImageResource(R.drawable.send_msg_error);
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.hintView.setText(R.string.msg_fail_hint);
				holder.hintView.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.statusIcon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.hintView.setVisibility(View.GONE);
				break;
			default:
				holder.statusIcon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.hintView.setVisibility(View.GONE);
				break;
		}
		return view;
	}

	/**
	 * Bubble for message rows, following the same steps as getTextView: type 2 uses the grey
	 * default or the _left.9.png image, type 3 the blue default or _right.9.png; for type 0 a
	 * non-empty URL changes nothing.
	 */
	private void setBubbleBackground(QQMsg item, final int type, final MessageHolder holder) {
		String bubbleUrl = item.getMessageBubble();
		if (TextUtils.isEmpty(bubbleUrl)) {
			// a recycled row drops the bubble of its earlier message; a new row has none
			holder.bubble.setBackgroundDrawable(null);
		}
		if (!TextUtils.isEmpty(bubbleUrl)) {
			// Same cmd: stripping as in getTextView.
			if (bubbleUrl.startsWith("cmd:")) {
				String[] temp = bubbleUrl.split("cmd:");
				bubbleUrl = temp[temp.length - 1];
			}
			if (type == 2) {

				if (bubbleUrl.contains("default")) {
					holder.bubble.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_chat_msg_grey));
				} else {
					String url = bubbleUrl + "_left.9.png";
					int defaultDraw = R.drawable.bg_chat_msg_grey;
					Glide.with(context).load(url).asBitmap()
							.placeholder(defaultDraw).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
							Drawable bitmapDrawable = createBubbleDrawable(bitmap, context);
							if (bitmapDrawable != null) {
								holder.bubble.setBackgroundDrawable(bitmapDrawable);
							} else {
								holder.bubble.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_chat_msg_grey));
							}
						}
					});
				}

			} else if (type == 3) {
				if (bubbleUrl.contains("default")) {
					holder.bubble.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_chat_msg_blue));
				} else {
					String url = bubbleUrl + "_right.9.png";
					Glide.with(context).load(url).asBitmap()
							.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
							Drawable bitmapDrawable = createBubbleDrawable(bitmap, context);
							if (bitmapDrawable != null) {
								holder.bubble.setBackgroundDrawable(bitmapDrawable);
							} else {
								holder.bubble.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_chat_msg_blue));
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Turns a downloaded bubble bitmap into a stretchable drawable: it uses the bitmap's own
	 * nine-patch chunk, or one encoded by NinePatchUtil when there is none, and falls back to a
	 * plain BitmapDrawable if no valid chunk results. A null bitmap returns null, which callers
	 * replace with the default drawable.
	 */
	private Drawable createBubbleDrawable(Bitmap bitmap, Context context) {
		Drawable d = null;
		if (bitmap != null) {
			byte[] chunk = bitmap.getNinePatchChunk();
			if (chunk == null) {
				try {
					chunk = NinePatchUtil
							.encodeNinePatch(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The padding Rect is left 0, top 0, right and bottom Setting.paddingSmall.
			if (NinePatch.isNinePatchChunk(chunk)) {
				d = new NinePatchDrawable(context.getResources(),
						bitmap, chunk, new Rect(0, 0, Setting.paddingSmall, Setting.paddingSmall), null);
			}
			if (d == null) {
				d = new BitmapDrawable(bitmap);
			}
		}
		return d;
	}

	/**
	 * Shared by link rows and hint rows; hint rows fill only nickname.
	 */
	private class LinkHolder {
		MyImageView avatar;
		public TextView nickname;
		public TextView date;
		public TextView seeCount;
		public MyImageView icon;
	}

	static class FileHolder {
		public ImageView icon;
		public TextView fileName;
		public TextView date;
		public TextView nickname;

	}

	/**
	 * Package-visible so VoiceClickListener and the voice callbacks can reach progressBar and
	 * recorderAnim. Fields stay null where a layout lacks the id, which the one-time setup checks
	 * for.
	 */
	class MessageHolder {
		public TextView hintView;
		public ProgressBar progressBar;
		public MyImageView statusIcon;
		MyImageView avatar;
		public TextView nickname;
		public TextView date;
		public MyTextViewEx content;
		public View lengthView;
		public MyTextViewEx recorderAnim;
		public MyImageView image;
		LinearLayout bubble;
		LinearLayout imageLayout;
		public LinearLayout fileLayout;
		public LinearLayout mainLayout;
		public MyImageView fileIcon;
		public TextView fileDownload;
		public TextView newsTitle;
		public TextView newsDesc;
		public TextView newsShare;
		public MyImageView newsIcon;
		public LinearLayout newsLayout;
		public LinearLayout newsDetail;
		public RelativeLayout emailPanel;
		public TextView email;

		private MessageHolder() {}
	}

	private class RedBagHolder {
		public MyImageView avatar;
		public TextView nickname;
		public TextView date;
		public TextView message;
		public LinearLayout mainLayout;
	}


	/**
	 * Treats BooleanUtils.toLong(date) as milliseconds since the epoch and formats it as
	 * yyyy/MM/dd HH:mm in the default time zone; any exception yields an empty string.
	 */
	public static String formatTime(String date) {
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			return simpleDateFormat.format(new Date(BooleanUtils.toLong(date)));
		} catch (Exception e) {
			return "";

		}

	}

    /**
     * Cancels any pending frame, then posts one what-1002 message carrying the target view, due in
     * 500 ms; handleMessage paints one frame from it.
     */
    public void startVoiceAnim(MyTextViewEx recorderAnim) {
		stopVoiceAnim();
		if (animHandler != null) {
			Message msg = new Message();
			msg.obj = recorderAnim;
			msg.what = 1002;
			animHandler.sendMessageDelayed(msg, 500);
		}
	}

	private class TextHolder {
		public TextView nickname;
		public View bubble;
		public MyTextViewEx content;
		public TextView date;
		MyImageView avatar;

	}

	private class VideoHolder {
		public MyImageView avatar;
		public TextView nickname;
		public TextView date;
		public JCVideoPlayerStandard player;
	}
	/**
	 * Searches every group list from the Launcher for a user whose name equals imUserId and
	 * returns that user's remark, which may itself be empty; returns an empty string when there is
	 * no Launcher or no match.
	 */
	private String findNickname(Context context, String imUserId) {
		if(Launcher.getInstance(context) != null) {
			List<QQGroupListInfo> groupLists = Launcher.getInstance(context).getQQGroupList2();
			if (groupLists != null) {
				for (int i = 0; i < groupLists.size(); i++) {
					QQGroupListInfo groupListInfo =   groupLists.get(i);
					if (groupListInfo != null && groupListInfo.getQQUserinfos() != null && groupListInfo.getQQUserinfos().size() > 0) {
						for (int j = 0; j < groupListInfo.getQQUserinfos().size(); j++) {
							QQUserInfo userInfo = (QQUserInfo) groupListInfo.getQQUserinfos().get(j);
							if (userInfo != null && imUserId.equals(userInfo.getUserName())) {
								return  userInfo.getRemark();
							}
						}
					}
				}
			}
		}
		return "";
	}
}
