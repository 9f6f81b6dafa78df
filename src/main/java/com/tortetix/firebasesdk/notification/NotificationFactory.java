/*
 * Collects notification settings through setters and turns them into an Android Notification in
 * build(). buildNotification() makes a NotificationCompat builder with the text and the click and
 * delete PendingIntents. It then picks the small icon and adds a large icon according to the
 * largeIcon code. Finally it sets sound, vibration and lights on the built Notification directly.
 * Setters only store values, so a factory can be built again after its icons change, as the
 * dispatcher's download callbacks do.
 */
package com.tortetix.firebasesdk.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import com.tortetix.firebasesdk.download.IconDownloader;
import com.tortetix.firebasesdk.utils.AppUtil;
import com.tortetix.firebasesdk.utils.LogUtil;

import java.io.File;

public class NotificationFactory {

    private int smallIcon;
    /**
     * Large icon code: 0 means none, -101 means the downloaded icon file, and a positive value is
     * a drawable resource id.
     */
    private int largeIcon;


    private CharSequence title;

    private CharSequence contentTitle;
    private CharSequence contentText;

    private PendingIntent contentIntent;
    private PendingIntent deleteIntent;

    // other
    private boolean soundEnabled = false;
    private boolean vibrationEnabled = false;
    private boolean ledEnabled = false;


    /**
     * The builder and the large-icon resources come from this context, while the Firebase default
     * icon lookup uses the context passed to build().
     */
    private Context context;

    public NotificationFactory(Context context) {

        this.context=context;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public NotificationFactory setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public void setLedEnabled(boolean ledEnabled) {
        this.ledEnabled = ledEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }


    public NotificationFactory setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public NotificationFactory setContentTitle(CharSequence contentTitle) {
        this.contentTitle = contentTitle;
        return this;
    }

    public NotificationFactory setContentText(CharSequence contentText) {
        this.contentText = contentText;
        return this;
    }

    public NotificationFactory setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public NotificationFactory setDeleteIntent(PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
        return this;
    }

    public Notification build(Context context){

        return buildNotification(context);
    }

    /**
     * Names passed to AppUtil.getResourceId to look up the Firebase Messaging default notification
     * icon and color.
     */
    private String defaultIconKey = "com.google.firebase.messaging.default_notification_icon";
    private String defaultColorKey = "com.google.firebase.messaging.default_notification_color";
    private Notification buildNotification(Context context) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context)
                // 设置通知栏标题
                .setContentTitle(contentTitle)
                .setTicker(contentTitle) // 设置通知小Ticker
                .setContentText(contentText)
                .setWhen(System.currentTimeMillis())
                // 点击清除按钮或点击通知后清除
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent);


        // From Lollipop on, the Firebase default icon and color are used when both lookups return
        // nonzero ids. If either is 0, the factory's smallIcon is used, as on older releases.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int icon = AppUtil.getResourceId(context,defaultIconKey);
            int color = AppUtil.getResourceId(context,defaultColorKey);
            if(icon != 0 && color != 0){
                mBuilder.setSmallIcon(icon);
                mBuilder.setColor(context.getResources().getColor(color));
            }else{
                mBuilder.setSmallIcon(smallIcon);
            }
        }else{
            mBuilder.setSmallIcon(smallIcon);
        }

        // The downloaded file is decoded twice: first for its bounds only, to choose a sample size
        // for a 64 dp square, then as the sampled bitmap. A missing file or unmounted storage
        // leaves the notification with no large icon.
        if(getLargeIcon()==-101) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file=new File(IconDownloader.iconPath);

                if(file.exists()){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(IconDownloader.iconPath, options);
                    DisplayMetrics dm = this.context.getApplicationContext().getResources().getDisplayMetrics();
                    int px = 64;
                    // Converts 64 dp to pixels; at 320 dpi this gives 320 * 64 / 160 = 128.
                    px = dm.densityDpi * px / DisplayMetrics.DENSITY_DEFAULT;
                    options.inSampleSize = calculateInSampleSize(options, px, px);
                    options.inJustDecodeBounds = false;
                    Bitmap mBitmap = BitmapFactory.decodeFile(IconDownloader.iconPath, options);
                    mBuilder.setLargeIcon(mBitmap);
                }
            }

        }else if(getLargeIcon()>0){
            // A positive code is a resource id used both as the small icon, replacing the one
            // chosen above, and as the large icon bitmap.
            mBuilder.setSmallIcon(getLargeIcon());
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), getLargeIcon()));
        }

        Notification notification = mBuilder.build();
        // Each enabled alert adds its DEFAULT_ flag, while disabled sound and vibration have their
        // fields cleared.
        if (soundEnabled) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            notification.sound = null;
        }

        if (vibrationEnabled) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            notification.vibrate = null;
        }

        // set default ARGB:0xAARRGGBB
        if (ledEnabled) {
            // Solid blue light, 300 ms on and 300 ms off.
            notification.ledARGB = 0xff0000ff;
            notification.ledOnMS = 300;
            notification.ledOffMS = 300;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
        }

        LogUtil.i("notification:" + notification);
        return notification;
    }

    /**
     * Returns the smallest divisor, stepping by one, that brings both sides within the requested
     * size using integer division. For a 500 x 300 image and a 192 px target, 500/2 = 250 is still
     * too wide, 500/3 = 166 fits, and 300/3 = 100 already fits, giving 3. Sizes of 0 or below give
     * 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        while (width / inSampleSize > reqWidth)
            inSampleSize++;
        while (height / inSampleSize > reqHeight)
            inSampleSize++;
        return inSampleSize;
    }

}
