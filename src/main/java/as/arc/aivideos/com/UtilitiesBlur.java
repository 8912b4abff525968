package as.arc.aivideos.com;

import android.graphics.Bitmap;

/**
 * Blurs poster bitmaps for screen backgrounds: two box blurs, each done as a horizontal and a
 * vertical pass with a running sum, which comes close to a gaussian blur.
 */
public class UtilitiesBlur {

    /**
     * Returns a blurred bitmap. With canReuseInBitmap and a mutable bitmap the pixels of
     * sentBitmap itself are blurred; otherwise a copy is. A radius below 1 returns the copy
     * unblurred.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int r = Math.max(1, radius / 2);
        for (int i = 0; i < 2; i++) {
            blurRowsTransposed(pix, tmp, w, h, r);   // rows of pix -> columns of tmp (h x w)
            blurRowsTransposed(tmp, pix, h, w, r);   // rows of tmp -> back to w x h
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Box-blurs each row of src (w x h, row-major) and writes the result transposed into dst
     * (h x w), so a second call blurs the other direction and restores the layout.
     */
    private static void blurRowsTransposed(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        int last = w - 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[row + clamp(i, last)];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);

                int out = src[row + clamp(x - r, last)];
                int in = src[row + clamp(x + r + 1, last)];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int last) {
        return i < 0 ? 0 : (i > last ? last : i);
    }
}
