package com.bramenex.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 邀请好友用的文字和图片
 */
public class InviteShareText {
    private static final int IMAGE_SIZE = 600;
    private static final int QR_SIZE = 440;

    /**
     * @param code 我的邀请码
     * @return 邀请文字, 带邀请码和下载链接
     */
    public static String buildInviteText(Context context, String code) {
        return "填写我的邀请码：“" + code + "”,获取云豆，你也可以手机玩电脑游戏。下载链接：" + com.sollanix.mobiletool.Setting.defaultServerUrl;
    }

    /**
     * 画一张邀请图: 上面是邀请文字的二维码, 下面是邀请文字, 存成 png。
     *
     * @param code 我的邀请码
     * @return 图片路径, 画不出或存不下时为 null
     */
    public static String createInviteImage(Context context, String code) {
        String text = buildInviteText(context, code);
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);

            Bitmap image = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE + 160, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            canvas.drawColor(Color.WHITE);
            Paint dot = new Paint();
            dot.setColor(Color.BLACK);
            int left = (IMAGE_SIZE - matrix.getWidth()) / 2;
            int top = 40;
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        canvas.drawRect(left + x, top + y, left + x + 1, top + y + 1, dot);
                    }
                }
            }
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(26);
            StaticLayout layout = new StaticLayout(text, textPaint, IMAGE_SIZE - 60, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
            canvas.save();
            canvas.translate(30, top + matrix.getHeight() + 20);
            layout.draw(canvas);
            canvas.restore();

            File dir = new File(AppConfig.cachePath, "shareDir");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "invite_" + code + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            image.recycle();
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
