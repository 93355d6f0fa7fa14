// Stand-in for glide-transformations' BlurTransformation (jp.wasabeef.glide.transformations, not
// served for Glide 3 by any registry here): a Glide 3 BitmapTransformation that blurs the
// picture. The picture is scaled down by `sampling`, box-blurred with `radius` across and down,
// and Glide scales it back up when it draws it.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 图片模糊
 */
public class BlurTransformation extends BitmapTransformation {
    private final int radius;
    private final int sampling;

    /**
     * @param radius 模糊半径（缩小后的像素）
     * @param sampling 先缩小的倍数
     */
    public BlurTransformation(Context context, int radius, int sampling) {
        super(context);
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap scaled = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        int[] turned = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs along the rows and writes them as columns, so two passes blur both ways.
        blurRows(pixels, turned, width, height, radius);
        blurRows(turned, pixels, height, width, radius);
        Bitmap result = scaled.isMutable() && scaled != toTransform ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** 沿每一行做盒式模糊，结果按列写入 out（out 是 h 宽 w 高） */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        int div = r * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                int pIn = in[row + Math.min(x + r + 1, w - 1)];
                int pOut = in[row + Math.max(x - r, 0)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                green += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                blue += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
