package com.bramenex.mobilecircle.chatface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.bramenex.R;
import com.bramenex.mobilecircle.tool.ChatFaceSpan;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理：从表情目录读出表情图片并分页，把文字里的表情编号（如 "[微笑]"）换成表情图片。
 * 表情目录里每张图片是一个表情，文件名（不含扩展名）就是表情名称；没有表情目录时先放进应用自带的表情。
 */
public class ChatFaceManager {
	private static ChatFaceManager instance;

	/**
	 * 分好页的表情。load 持有本对象的锁在原列表上重填，持有这个列表的面板能看到新的表情；
	 * 遍历它的面板先取得同一个锁，不会遇到填到一半的列表。
	 */
	public final List<List<EmojiItem>> pages = new ArrayList<List<EmojiItem>>();

	/** 编号到表情 */
	private final Map<String, EmojiItem> faces = new LinkedHashMap<String, EmojiItem>();

	private static final Pattern FACE_TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

	public static synchronized ChatFaceManager getInstance() {
		if (instance == null) {
			instance = new ChatFaceManager();
		}
		return instance;
	}

	/**
	 * 读取表情并按每页 pageSize 个分页。faceDir 为空时读配置目录下的 face 文件夹；
	 * reload 为 false 且已经读过时不再读。
	 */
	public synchronized void load(Context context, int pageSize, boolean reload, String faceDir) {
		synchronized (faces) {
			if (!reload && !faces.isEmpty()) {
				return;
			}
			File dir = new File(TextUtils.isEmpty(faceDir) ? Setting.decorConfigDir + "face/" : faceDir);
			if (TextUtils.isEmpty(faceDir) && dir.mkdirs()) {
				// 第一次用：应用自带的表情（assets/face）拷到表情目录
				try {
					for (String name : context.getAssets().list("face")) {
						ThemeManager.copyAssetToFile(context, "face/" + name, dir + "/" + name);
					}
				} catch (IOException e) {
				}
			}
			File[] files = dir.listFiles();
			faces.clear();
			pages.clear();
			if (files == null) {
				return;
			}
			Arrays.sort(files);
			List<EmojiItem> page = null;
			for (File file : files) {
				String fileName = file.getName();
				int dot = fileName.lastIndexOf('.');
				if (!file.isFile() || dot <= 0) {
					continue;
				}
				EmojiItem item = new EmojiItem(fileName.substring(0, dot), file.getAbsolutePath());
				faces.put(item.getCode(), item);
				if (page == null || page.size() >= pageSize) {
					page = new ArrayList<EmojiItem>();
					pages.add(page);
				}
				page.add(item);
			}
		}
	}

	/**
	 * 一个表情的文字：编号文字上挂着 url 处的表情图片；图片读不出时只有编号文字
	 */
	public SpannableString createSpannable(Context context, String url, String code) {
		SpannableString face = new SpannableString(code);
		Drawable drawable = loadFace(context, url);
		if (drawable != null) {
			face.setSpan(new ChatFaceSpan(drawable, code), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return face;
	}

	/**
	 * 把文字里认识的表情编号换成表情图片。spans 收下这次挂上的表情，faceMap 按编号缓存，
	 * 同一个表情再出现时用缓存里的图片。
	 */
	public SpannableString buildSpannable(Context context, String text, Hashtable<String, ChatFaceSpan> faceMap, Vector<ChatFaceSpan> spans) {
		SpannableString out = new SpannableString(text == null ? "" : text);
		Matcher matcher = FACE_TAG.matcher(out);
		while (matcher.find()) {
			EmojiItem item;
			synchronized (faces) {
				item = faces.get(matcher.group());
			}
			if (item == null) {
				continue;
			}
			ChatFaceSpan cached = faceMap == null ? null : faceMap.get(item.getCode());
			Drawable drawable = cached != null ? cached.getDrawable() : loadFace(context, item.getUrl());
			if (drawable == null) {
				continue;
			}
			ChatFaceSpan span = new ChatFaceSpan(drawable, item.getCode());
			if (faceMap != null) {
				faceMap.put(item.getCode(), span);
			}
			if (spans != null) {
				spans.add(span);
			}
			out.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return out;
	}

	/**
	 * 读表情图片，大小为列表里表情的大小
	 */
	private Drawable loadFace(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int size = context.getResources().getDimensionPixelSize(R.dimen.listview_item_emoji_size);
		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
}
