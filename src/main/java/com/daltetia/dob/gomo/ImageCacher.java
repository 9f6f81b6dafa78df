/*
 * Loads a bitmap for a URL into an ImageView through three tiers: a shared in-memory LRU cache
 * keyed by URL, then a PNG file on external storage named from the URL's hash, then an HTTP
 * download on a new thread. A downloaded bitmap is written to that file, put in the memory cache
 * and shown, so later requests stop at an earlier tier. One process-wide instance holds the cache
 * and the application context, and Dirs works out the cache directory once and keeps it in static
 * fields. Bitmaps decoded off the main thread are posted to the main looper before they touch the
 * view.
 */
package com.daltetia.dob.gomo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageCacher {

    private Context mContext;

    private LruCache<String, Bitmap> mMemoryCache;

    private static ImageCacher sInstance;

    private ImageCacher(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity.
        this.mContext = context.getApplicationContext();
        // LruCache's default sizeOf counts each entry as 1, so this holds at most 20 bitmaps and
        // evicts the least recently used one.
        this.mMemoryCache = new LruCache<String, Bitmap>(20);
    }

    /**
     * Only the context passed on the very first call builds the instance; contexts passed on later
     * calls are ignored.
     */
    public static ImageCacher getInstance(Context context) {
        if (null == sInstance) {
            synchronized (ImageCacher.class) {
                if (null == sInstance) {
                    sInstance = new ImageCacher(context);
                }
            }
        }
        return sInstance;
    }

    public void fillImageView(ImageView imageView, String url) {
        // run() is called directly, so a memory hit sets the image right away on the caller's
        // thread; only misses move to a background thread.
        new ImageTask(imageView, url).run();
    }

    interface IImageCallback {

        /**
         * ImageHttpLoader calls this from its own thread with the decoded bitmap, or with null
         * when loading failed.
         */
        void onImageFinished(Bitmap bitmap);
    }

    static class Dirs {
        /**
         * Read once, when Dirs is first used.
         */
        private static final String SDCARD = Environment.getExternalStorageDirectory().getPath();

        /**
         * OBB路径。只在API 11及以上系统有效。
         */
        private static String sOBB_DIR = null;
        /**
         * 图片缓存存放的路径
         */
        private static String sImageDir;

        public static String getImageDir(Context context) {
            // The path is built on first use and then reused for the rest of the process.
            if (TextUtils.isEmpty(sImageDir)) {
                initDirs(context);
            }
            return sImageDir;
        }

        private static void initDirs(Context context) {
            if (TextUtils.isEmpty(sImageDir)) {
                // getObbDir exists only from API 11, so older systems always use the external
                // storage root; if the OBB directory is /x/obb, images go to /x/obb/ImageCacher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    String obbDir = getObbDir(context);
                    String dataPath = (TextUtils.isEmpty(obbDir)) ? SDCARD : obbDir;
                    sImageDir = dataPath + File.separator + "ImageCacher";
                } else {
                    sImageDir = SDCARD + File.separator + "ImageCacher";
                }
            }
        }

        /**
         * 获取OBB目录。只在API 11及以上系统有效，低于API 11的系统返回null。
         */
        private static String getObbDir(Context context) {
            // A null result leaves sOBB_DIR empty, so the lookup is tried again on the next call;
            // any Throwable also ends as null and the caller falls back to SDCARD.
            if (TextUtils.isEmpty(sOBB_DIR) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                File obbDirFile = null;
                try {
                    obbDirFile = context.getApplicationContext().getObbDir();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                sOBB_DIR = (null != obbDirFile) ? obbDirFile.getAbsolutePath() : null;
            }
            return sOBB_DIR;
        }
    }

    static class ImageHttpLoader implements Runnable {

        private final URL mUrl;

        private final IImageCallback mImageCallback;

        public ImageHttpLoader(String url, IImageCallback imageCallback) throws MalformedURLException {
            this.mUrl = new URL(url);
            this.mImageCallback = imageCallback;
        }

        public void execute() {
            // Each execute starts a new thread for one blocking download.
            new Thread(this).start();
        }

        @Override
        public void run() {
            // The bitmap stays null on an IOException or undecodable data, and the finally block
            // still reports it, so the callback fires with null on failure.
            Bitmap bitmap = null;
            try {
                InputStream inputStream = mUrl.openConnection().getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mImageCallback.onImageFinished(bitmap);
            }
        }
    }

    class ImageTask implements Runnable, IImageCallback {

        /**
         * A weak reference lets a view that is gone be collected while its download is still
         * running; setImage then does nothing.
         */
        private final WeakReference<ImageView> mImageView;

        private final String mUrl;

        public ImageTask(ImageView imageView, String url) {
            mImageView = new WeakReference<>(imageView);
            mUrl = url;
        }

        @Override
        public void run() {
            final Bitmap bitmap = mMemoryCache.get(mUrl);
            if (null == bitmap) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The file name is the decimal form of the URL's hashCode, so a hash of
                        // -42 gives <dir>/-42; onImageFinished must build the same path.
                        File file = new File(Dirs.getImageDir(mContext) + File.separator + mUrl.hashCode());
                        Bitmap bitmapFromFile = null;
                        if (file.exists()) {
                            bitmapFromFile = BitmapFactory.decodeFile(file.getAbsolutePath());
                        }
                        // decodeFile yields null for an unreadable or corrupt file, so that case
                        // also falls through to a download.
                        if (null != bitmapFromFile) {
                            setImage(bitmapFromFile);
                        } else {
                            try {
                                // The task passes itself as the callback, so onImageFinished runs
                                // on the loader's thread.
                                new ImageHttpLoader(mUrl, ImageTask.this).execute();
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else {
                setImage(bitmap);
            }
        }

        private void setImage(Bitmap bitmap) {
            final ImageView imageView = mImageView.get();
            // The bitmap is cached only while the view still exists; a null bitmap or a collected
            // view leaves both the cache and the view untouched.
            if (null != bitmap && null != imageView) {
                mMemoryCache.put(mUrl, bitmap);
                // Views may only be changed on the main thread, so calls from worker threads post
                // the update there.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    final Bitmap finalBitmap = bitmap;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(finalBitmap);
                        }
                    });
                }
            }
        }

        @Override
        public void onImageFinished(Bitmap bitmap) {
            Log.d("wbq", "Image download url=" + mUrl + ((null != bitmap) ? " success" : " fail"));
            if (null != bitmap) {
                // Written to the file that run() looks for, so a later memory miss needs no download.
                File file = new File(Dirs.getImageDir(mContext) + File.separator + mUrl.hashCode());
                // mkdirs creates the cache directory on the first save; if it cannot be made,
                // FileOutputStream throws, the error is logged and the image is still shown.
                file.getParentFile().mkdirs();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached whether or not saving worked, so a downloaded image is shown even when the
            // disk write fails.
            setImage(bitmap);
        }
    }

}
