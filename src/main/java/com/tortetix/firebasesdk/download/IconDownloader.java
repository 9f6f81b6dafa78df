/*
 * Downloads an image over HTTP on a background thread, decodes it, and writes it back as a PNG at
 * one fixed path under external storage. downloadIcon sends the request and reports the outcome to
 * the DownloadListener. saveBitmap creates the folder and writes the file. Every call writes to
 * the same file and replaces the previous icon.
 */
package com.tortetix.firebasesdk.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.tortetix.firebasesdk.download.listener.DownloadListener;
import com.tortetix.firebasesdk.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>图片资源下载器</p>
 */
public class IconDownloader {

    /**
     * Computed once, when the class loads, from the external storage root; the trailing slash lets
     * file names be appended directly.
     */
    public static final String baseDir = Environment.getExternalStorageDirectory() + "/firebase/";

    public static final String iconPath = baseDir + "firebase_data_appversion.png";

    /**
     * <p>下载文件</p>
     *
     * @param url      文件资源路径，url
     * @param listener 下载监听
     */
    public static void downloadIcon(final String url, final DownloadListener listener) {
        // Each call starts its own thread and returns at once, so every listener callback runs on
        // that thread and not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Undecodable data gives a null bitmap, saving then fails, and the failure
                        // reaches onError.
                        InputStream in = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        saveBitmap(bitmap, iconPath);
                        // onSuccess fires only after the file has been written, and it always
                        // receives 200, the code already checked above.
                        listener.onSuccess(conn.getResponseCode());
                        LogUtil.e("icon 下载成功：200");
                    } else {
                        // A non-200 response skips decoding, so any icon file written by an
                        // earlier call stays in place.
                        listener.onFailure(conn.getResponseCode());
                        LogUtil.e("icon 下载失败：" + conn.getResponseCode());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e);
                    LogUtil.e("icon 下载失败：" + e);
                }
            }
        }).start();
    }

    /**
     * <p>保存下载的文件到目录中</p>
     *
     * @param bitmap 下载的文件流
     * @param path   文件保存路径
     */
    private static void saveBitmap(Bitmap bitmap, String path) throws IOException {

        File dirs = new File(baseDir);
        // mkdir creates only the last folder level, so the storage root itself must already exist.
        if (!dirs.exists()) dirs.mkdir();

        File file = new File(path);
        file.createNewFile();
        BufferedOutputStream fOut = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } finally {
            // The stream is closed even when compression throws, and the exception still
            // propagates to the onError handler in downloadIcon.
            fOut.close();
        }

    }

}
