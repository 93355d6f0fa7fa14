/*
 * Resizes bitmaps to the system app icon size and builds icons with a fading mirror image
 * underneath. Both methods share the static iconSize and iconHeight. fitToIconSize fills them
 * lazily from android.R.dimen.app_icon_size, and createReflectedIcon overwrites them on every
 * call. fitToIconSize also reuses one static Canvas, Paint and pair of Rects, so every call
 * changes the same objects and calls must not overlap.
 */
package com.bramenex.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Utilidades para manipulacao de icones do launcher
 * Fornece redimensionamento de icones e criacao de icones reflexivos
 */
public final class IconUtils {
    /**
     * -1 means the size has not yet been read from resources.
     */
    private static int iconSize = -1;
    private static int iconHeight = -1;
    private static final Paint paint = new Paint();
    private static final Rect srcRect = new Rect();
    private static final Rect dstRect = new Rect();
    private static Canvas scratchCanvas = new Canvas();
    static {
        // The filter clears dithering and sets bitmap filtering for every draw on the scratch
        // canvas.
        scratchCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }
    /**
     * Redimensiona um bitmap para o tamanho padrao do icone
     * Mantem a proporcao do icone original
     *
     * @param icon Bitmap original
     * @param context Contexto para obter dimensoes
     * @return Bitmap redimensionado
     */
    static Bitmap fitToIconSize(Bitmap icon, Context context) {
        if (iconSize == -1) {
            iconSize = iconHeight = (int)context.getResources().getDimension(android.R.dimen.app_icon_size);
        }
        int maxWidth = iconSize;
        int maxHeight = iconHeight;
        int originalWidth = icon.getWidth();
        int originalHeight = icon.getHeight();
        // A non-positive icon size leaves the bitmap unchanged.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return icon;
        }
        // Larger than the box in either dimension: the bitmap is scaled down keeping its aspect
        // ratio and centered. With a box of 48, a 96x48 bitmap has ratio 2, so it becomes 48x24 at
        // left 0, top 12.
        if ((maxWidth < originalWidth) || (maxHeight < originalHeight)) {
            float ratio = (float)originalWidth / originalHeight;
            float resizedWidth = maxWidth;
            float resizedHeight = maxHeight;
            if (originalWidth > originalHeight) {
                resizedHeight = (int) (resizedWidth / ratio);
            } else if (originalHeight > originalWidth) {
                resizedWidth = (int) (resizedHeight * ratio);
            }

                Bitmap.Config config;
                // Only a result that fills the whole box keeps the source config; otherwise
                // ARGB_8888 gives transparent margins.
                if ((int)resizedWidth == iconSize && (int)resizedHeight == iconHeight) {
                    config = icon.getConfig();
                    } else {
                    config = Bitmap.Config.ARGB_8888;
                    }
                try {
                    // The output is always the full box size, and the scaled image covers only the
                    // centered rectangle.
                    Bitmap scaledBitmap = Bitmap.createBitmap(iconSize, iconHeight, config);
                    Canvas scratchCanvas = IconUtils.scratchCanvas;
                    Paint drawPaint = IconUtils.paint;
                    scratchCanvas.setBitmap(scaledBitmap);
                    drawPaint.setDither(false);
                    drawPaint.setFilterBitmap(true);
                    // area centrada com o tamanho redimensionado
                    int left = (iconSize - (int)resizedWidth) / 2;
                    int top = (iconHeight - (int)resizedHeight) / 2;
                    srcRect.set(left, top, left + (int)resizedWidth, top + (int)resizedHeight);
                    // Despite the names, dstRect holds the source region (the whole input) and
                    // srcRect the target area, as drawBitmap's argument order shows.
                    dstRect.set(0, 0, originalWidth, originalHeight);
                    scratchCanvas.drawBitmap(icon, dstRect, srcRect, drawPaint);
                    return scaledBitmap;
                    } catch (java.lang.Exception ex) {
                    return icon;
                }
        } else if ((originalWidth < maxWidth) || (originalHeight < maxHeight)) {
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            Bitmap resultBitmap = Bitmap.createBitmap(iconSize, iconHeight, config);
            Canvas scratchCanvas = IconUtils.scratchCanvas;
            Paint drawPaint = IconUtils.paint;
            scratchCanvas.setBitmap(resultBitmap);
            drawPaint.setDither(false);
            drawPaint.setFilterBitmap(true);
            scratchCanvas.drawBitmap(icon, (iconSize - originalWidth) / 2, (iconHeight - originalHeight) / 2, drawPaint);
            return resultBitmap;
        }
        // A bitmap of exactly the box size is returned as is.
        return icon;
    }
    /**
     * Cria um icone com efeito de reflexao embaixo
     *
     * @param icon Drawable original
     * @param context Contexto para obter dimensoes
     * @return Drawable com reflexao
     */
    static Drawable createReflectedIcon(Drawable icon, Context context) {
    Drawable iconDrawable = icon;
    int width = (int)context.getResources().getDimension(android.R.dimen.app_icon_size);
    int height = width;
    // Overwrites the shared size cache that fitToIconSize uses.
    iconHeight = height;
    iconSize = height;
    // Equals 1/1.3, about 0.769; it later narrows the width so that the 1.3-tall result fits the
    // icon height.
    float ratio = iconHeight / (iconHeight * 1.3f);
    Bitmap topBitmap;
    try {
        // If this fails, the original drawable is returned. Failures in the mirror steps return
        // the unreflected rendering, and a failed final scale returns the original drawable.
        topBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError e) {
        return iconDrawable;
    }
    Canvas canvas = new Canvas();
    canvas.setBitmap(topBitmap);
    // The caller's drawable keeps these bounds afterwards.
    iconDrawable.setBounds(0, 0, width, height);
    iconDrawable.draw(canvas);
    Matrix flipMatrix = new Matrix();
    flipMatrix.preScale(1.0f, -1.0f);
    Bitmap flippedBitmap = null;
    try {
        // Takes the lower half of the rendering and mirrors it vertically.
        flippedBitmap = Bitmap.createBitmap(topBitmap, 0, height / 2, width, height / 2, flipMatrix, false);
    } catch (OutOfMemoryError ex) {
        return new BitmapDrawable(topBitmap);
    }
    int reflectedHeight = (int)(width * 1.3f);
    Bitmap resultBitmap = null;
    try {
        resultBitmap = Bitmap.createBitmap(width, reflectedHeight, Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError ex) {
        return new BitmapDrawable(topBitmap);
    }
    canvas = new Canvas(resultBitmap);
    // The reflection starts 6 px above the icon's bottom, and the icon drawn last covers that
    // overlap. For size 48 the result is 62 px tall, so 20 of the 24 mirrored rows show.
    canvas.drawBitmap(flippedBitmap, 0.0f, height - 6, null);
    Paint paint = new Paint();
    LinearGradient shader = new LinearGradient(0.0f, topBitmap.getHeight(), 0.0f, resultBitmap.getHeight(), 1895825407, 16777215, Shader.TileMode.CLAMP);
    paint.setShader(shader);
    // DST_IN keeps the pixels already drawn, scaled by the gradient's alpha along the reflection's
    // height.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    canvas.drawRect(0.0f, height - 6, width, resultBitmap.getHeight(), paint);
    canvas.drawBitmap(topBitmap, 0.0f, 0.0f, null);
    topBitmap.recycle();
    flippedBitmap.recycle();
    try {
        // For size 48, the 62-tall image is scaled to round(48*0.769) = 37 wide by 48 high.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(resultBitmap, Math.round(iconSize * ratio), iconHeight, true);
        return new BitmapDrawable(scaledBitmap);
    } catch (OutOfMemoryError ex) {
        return icon;
    }
}
}
