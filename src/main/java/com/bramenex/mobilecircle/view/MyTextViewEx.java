/*
 * A FontedTextView that turns chat face codes in its text into image spans through
 * ChatFaceManager, can add clickable links afterwards, and frees its span buffers on detach. spans
 * and faceMap are the buffers handed to buildSpannable. Each text method recreates them after
 * release has nulled them, so the view still works after it is reattached.
 */
package com.bramenex.mobilecircle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.AttributeSet;

import com.bramenex.R;
import com.bramenex.mobilecircle.chatface.ChatFaceManager;
import com.bramenex.mobilecircle.tool.ChatFaceSpan;
import com.sollanix.control.FontedTextView;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

public class MyTextViewEx extends FontedTextView {
	
	private Context context = null;
	private Vector<ChatFaceSpan> spans;
	private Hashtable<String, ChatFaceSpan> faceMap;
	public static boolean linkifyEnabled ;
	
	public MyTextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;		
		spans = new Vector<ChatFaceSpan>();
		faceMap = new Hashtable<String, ChatFaceSpan>();
	}

	public MyTextViewEx(Context context) {
		super(context);
		this.context = context;
		spans = new Vector<ChatFaceSpan>();
		faceMap = new Hashtable<String, ChatFaceSpan>();
	}
	
	public SpannableString parseFaces(String text){
		if (spans == null)
			spans = new Vector<ChatFaceSpan>();
		if (spans.size() > 0)
			spans.clear();
		if (faceMap == null)
			faceMap = new Hashtable<String, ChatFaceSpan>();
		// Only builds and returns the spannable; the caller decides whether to set it.
		return ChatFaceManager.getInstance().buildSpannable(context, text,faceMap,spans);
	}
	
	/**
	 * 功能更强大，解析的时候顺序是
	 * 1. 解析表情
	 * 2. 解析链接
	 */
	public void setTextWithLinks(String text){
		if (spans == null)
			spans = new Vector<ChatFaceSpan>();
		if (spans.size() > 0)
			spans.clear();
		if (faceMap == null)
			faceMap = new Hashtable<String, ChatFaceSpan>();
		//增加表情文字解析
		SpannableString spannString = ChatFaceManager.getInstance().buildSpannable(context, text, faceMap, spans);
		setText(spannString);
		//解析链接
		try{
			// Linkify adds links to the text already set, so this call must follow setText for the
			// face spans to stay. The formatted prefix is placed in front of each match to form
			// its link. Any failure leaves the face-parsed text without links.
			Linkify.addLinks(this, Pattern.compile("[http|https]+[://]+[0-9A-Za-z:/[-]_#[?][=][.][&][%]]*"), 
					String.format("%s/?%s=", "com.bramenex.content://message_private_url", "uid"));
		}catch(Exception e){}
	}
	
	public void setTextWithSchema(String text) {
		if (spans == null)
			spans = new Vector<ChatFaceSpan>();
		if (spans.size() > 0)
			spans.clear();

		if (faceMap == null)
			faceMap = new Hashtable<String, ChatFaceSpan>();

		// 增加表情文字解析
		SpannableString spannString = ChatFaceManager.getInstance()
				.buildSpannable(context, text, faceMap, spans);
		setText(spannString);
		// 解析链接
		try {
			// The mask form of addLinks first removes existing URL spans, so it must run before
			// the schema pattern or it would wipe those links. Schema matches already begin with
			// the scheme, so they link as written.
			Linkify.addLinks(this, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			Pattern general_schema = Pattern.compile(context
					.getString(R.string.activity_schema) + ":\\S*");
			Linkify.addLinks(this, general_schema,
					context.getString(R.string.activity_schema));
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}

	public void release(){
		if(spans != null){
			spans.clear();
		}
		spans = null;
		if(faceMap != null){
			faceMap.clear();
		}
		faceMap = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// A drawing exception is caught and dropped, so that frame goes without the text instead
		// of passing the error up.
		try {
			super.onDraw(canvas);
		} catch (Exception e) {

		}
	}
	
	
}
