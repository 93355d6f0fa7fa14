/*
 * Measures a TextureView so it keeps the aspect ratio of the video whose size is stored in the
 * shared JCMediaManager instance. onMeasure fits that ratio into what the parent allows: inside
 * both sides when both are exact, deriving the free side when one is exact, and otherwise starting
 * from the video's own size and shrinking to AT_MOST limits. Until both video dimensions are known
 * it falls back to the default sizing of the measure specs.
 */
package com.sollanix.jcvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class JCResizeTextureView extends TextureView {

    public JCResizeTextureView(Context context) {
        super(context);
    }

    public JCResizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // Read on every measure pass, so a layout request after the video size changes picks
            // up the new ratio.
            int videoWidth = JCMediaManager.instance().currentVideoWidth;
            int videoHeight = JCMediaManager.instance().currentVideoHeight;
            // Fallback used when either video side is 0: getDefaultSize returns the spec size
            // under EXACTLY or AT_MOST and the video dimension under UNSPECIFIED.
            int width = getDefaultSize(videoWidth, widthMeasureSpec);
            int height = getDefaultSize(videoHeight, heightMeasureSpec);

            if (videoWidth > 0 && videoHeight > 0) {
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                    int widthSpecSize = widthSize;
                    int heightSpecSize = heightSize;
                    // Compares the ratios by cross-multiplying instead of dividing: a 1080x1080
                    // box with 1920x1080 video gives 1920*1080 > 1080*1080, so the next branch
                    // sets height to 1080*1080/1920 = 607 (integer division truncates) and keeps
                    // width 1080.
                    if (videoWidth * heightSize < widthSize * videoHeight) {
                        widthSize = heightSize * videoWidth / videoHeight;
                        heightSize = heightSpecSize;
                    } else if (videoWidth * heightSize > widthSize * videoHeight) {
                        heightSize = widthSize * videoHeight / videoWidth;
                        widthSize = widthSpecSize;
                    } else {
                        widthSize = widthSpecSize;
                        heightSize = heightSpecSize;
                    }
                } else if (widthMode == MeasureSpec.EXACTLY) {
                    int heightSpecSize = heightSize;
                    // For an exact width of 1080 and a 1920x1080 video this gives 607.
                    heightSize = widthSize * videoHeight / videoWidth;
                    // only the height is clamped; the width keeps the exact spec size
                    if (heightMode == MeasureSpec.AT_MOST && heightSize > heightSpecSize) {
                        heightSize = heightSpecSize;
                    }
                } else if (heightMode == MeasureSpec.EXACTLY) {
                    int widthSpecSize = widthSize;
                    widthSize = heightSize * videoWidth / videoHeight;
                    // only the width is clamped; the height keeps the exact spec size
                    if (widthMode == MeasureSpec.AT_MOST && widthSize > widthSpecSize) {
                        widthSize = widthSpecSize;
                    }
                } else {
                    // With no exact side the view starts at the video's own size, then each
                    // AT_MOST limit shrinks it with the ratio kept; the width check runs second,
                    // so it can shrink again a height already clamped.
                    int widthSpecSize = widthSize;
                    int heightSpecSize = heightSize;
                    widthSize = videoWidth;
                    heightSize = videoHeight;
                    if (heightMode == MeasureSpec.AT_MOST && heightSize > heightSpecSize) {
                        heightSize = heightSpecSize;
                        widthSize = heightSize * videoWidth / videoHeight;
                    }
                    if (widthMode == MeasureSpec.AT_MOST && widthSize > widthSpecSize) {
                        widthSize = widthSpecSize;
                        heightSize = widthSize * videoHeight / videoWidth;
                    }
                }
                width = widthSize;
                height = heightSize;
            }
            setMeasuredDimension(width, height);

    }

}
