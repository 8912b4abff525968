/*
 * Fetches bitmaps for image views through three tiers. DisplayImage checks the shared LruCache on
 * the calling thread and hands a miss to the pool. There getBitmap tries the MD5-named file in the
 * cache dir, or downloads to a .tmp file, renames it into place and decodes it downsampled. The
 * result goes into the memory cache and is posted to the main thread. The view-to-URL map is
 * checked before the work starts and again before the bitmap is set, so a view rebound in between
 * never gets the older image.
 */
package as.arc.aivideos.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import as.arc.aivideos.com.HttpsFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads poster images from the NAS into ImageViews. A bitmap comes from the memory cache, else the
 * file cache (cache dir "images"), else a GET download (https through HttpsFunc's trust-all), done
 * on a small thread pool. The caches and the pool are shared by every ImageLoader. A view that has
 * meanwhile been asked for another URL (recycled rows) does not get the old bitmap.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    /** Bitmaps are decoded no larger than about this many pixels on the longer side. */
    private static final int MAX_SIDE = 800;

    /**
     * Null until the first constructor runs; from then on every instance uses this one cache.
     */
    private static LruCache<String, Bitmap> memoryCache;
    /**
     * At most four loads run at once; further tasks wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Results are posted here because ImageView may only be changed on the main thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** The URL each view currently wants. */
    private static final Map<ImageView, String> wantedUrls =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Every instance points at the same "images" folder under the app cache, so files written by
     * one are found by all.
     */
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
        synchronized (ImageLoader.class) {
            if (memoryCache == null) {
                // The budget is one eighth of the heap in KB, e.g. a 262144 KB heap gives a 32768
                // KB cache.
                int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
                memoryCache = new LruCache<String, Bitmap>(maxKb / 8) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // Sizes are counted in KB to match the budget; an 800x600 ARGB_8888 bitmap
                        // is 1920000 bytes, counted as 1875.
                        return bitmap.getByteCount() / 1024;
                    }
                };
            }
        }
    }

    /** Shows the image at url in imageView, now if cached, else when loaded. */
    public void DisplayImage(final String url, final ImageView imageView) {
        // Clearing the entry makes any load still pending for this view's old URL skip setting its
        // bitmap.
        if (url == null || "".equals(url)) {
            wantedUrls.remove(imageView);
            return;
        }
        // Recorded before the cache check so that a running task for the previous URL sees the
        // change.
        wantedUrls.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the work entirely when the view was given another URL before this task
                // started.
                if (!url.equals(wantedUrls.get(imageView))) {
                    return;
                }
                final Bitmap loaded = getBitmap(url);
                if (loaded == null) {
                    return;
                }
                // Cached even if the view has moved on, so a later request for the URL is served
                // from memory.
                memoryCache.put(url, loaded);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, since the view may have been rebound
                        // during the download.
                        if (url.equals(wantedUrls.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        // The same URL always maps to the same 32-character hex name, so files survive restarts.
        File file = new File(cacheDir, md5(url));
        Bitmap bitmap = decodeFile(file);
        if (bitmap != null) {
            return bitmap;
        }
        // Writing to a temporary name keeps a half-downloaded file from ever being decoded under
        // the final name.
        File tmp = new File(cacheDir, file.getName() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = new HttpsFunc().openConnection(url);
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            // Any non-200 reply caches nothing, so a later call tries the download again.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            } finally {
                os.close();
                is.close();
            }
            // If the rename fails, the bitmap is decoded from the temp file before the finally
            // block deletes it, so nothing stays on disk.
            if (!tmp.renameTo(file)) {
                return decodeFile(tmp);
            }
            return decodeFile(file);
        } catch (Exception e) {
            Log.e(TAG, "load " + url + ": " + e);
            return null;
        } catch (OutOfMemoryError e) {
            memoryCache.evictAll();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            tmp.delete();
        }
    }

    private static Bitmap decodeFile(File file) {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size; for a file that is not an image outWidth stays -1, the sample stays
        // 1 and the final decode returns null.
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // Halves until one more halving would drop below MAX_SIDE: 3000 px gives 3000/2=1500, so
        // sample 2, then 3000/4=750 stops, decoding 1500 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off and pixels are decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes negative bytes print as two hex digits, e.g. -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Used only if MD5 or UTF-8 is unavailable; gives a decimal name instead.
            return String.valueOf(text.hashCode());
        }
    }
}
