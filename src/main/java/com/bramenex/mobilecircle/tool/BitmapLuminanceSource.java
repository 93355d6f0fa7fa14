package com.bramenex.mobilecircle.tool;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 给二维码识别用的图片亮度：把 Bitmap 的每个像素换成灰度
 */
public class BitmapLuminanceSource extends LuminanceSource {
    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int[] pixels = new int[getWidth() * getHeight()];
        bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
        luminances = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] >> 16) & 0xff;
            int g = (pixels[i] >> 8) & 0xff;
            int b = pixels[i] & 0xff;
            luminances[i] = (byte) ((r + g * 2 + b) / 4);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (row == null || row.length < getWidth()) {
            row = new byte[getWidth()];
        }
        System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
        return row;
    }

    @Override
    public byte[] getMatrix() {
        return luminances;
    }
}
