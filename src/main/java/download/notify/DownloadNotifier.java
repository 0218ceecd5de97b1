/*
 * Shows each download's status as a status-bar notification. It registers itself with the download
 * controller as a progress listener. Each callback builds a title, a text and a notification id
 * from the download bean and passes them to notice(), which builds or updates the notification and
 * posts it. When the platform's base notification template and its view ids can be found, one
 * notification per download url is cached and updated in place; otherwise a new builder-made
 * notification is posted on every call. End and failure post a clearable notification carrying a
 * broadcast intent and drop the cached entry.
 */
package download.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import resource.util.image.icon.IconUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import logging.util.LogUtils;

import install.receiver.broadcast.InstallReceiver;

import crypto.util.hash.md5.Md5Utils;

import progress.callback.IDownloadProgress;

import downloader.core.DownloadController;

import bean.download.model.DownloadBean;

import picture.loader.PictureLoader;

/**
 * 下载进度通知
 */
public class DownloadNotifier implements IDownloadProgress {

    /**
     * Created lazily by getIns; it keeps the context from the first call.
     */
    private static DownloadNotifier sInstance;

    private Context mContext;

    /**
     * Keyed by download url. It holds template-based notifications so that later progress updates
     * reuse the same remote views. End and failure remove the entry.
     */
    private ConcurrentHashMap<String, Notification> mNotificationMap;

    /**
     * getIdentifier returns 0 when the name is not found, and the empty catch below also leaves 0,
     * so a zero here means the template is not available.
     */
    private int layoutId;

    /**
     * Like layoutId, each of these view ids stays 0 if its lookup fails, and any zero makes
     * notice() fall back to Notification.Builder.
     */
    private int icon;

    private int title;

    private int text;

    private int progress;

    private DownloadNotifier(Context context) {
        mContext = context;
        mNotificationMap = new ConcurrentHashMap<String, Notification>();
        // Registering here means callbacks can arrive as soon as the first getIns returns. The ids
        // below are looked up in the system resources, not the app's.
        DownloadController.getInst(context).addIDownloadProgress(this);
        try {
            layoutId = Resources.getSystem().getIdentifier("notification_template_base",
                    "layout", "android");
            icon = Resources.getSystem().getIdentifier("icon", "id", "android");
            title = Resources.getSystem().getIdentifier("title", "id", "android");
            text = Resources.getSystem().getIdentifier("text", "id", "android");
            progress = Resources.getSystem().getIdentifier("progress", "id", "android");
        } catch (Exception e) {

        }
    }

    public static DownloadNotifier getIns(Context context) {
        LogUtils
                .i("DownloadGameNotification:getIns");
        // The check and the creation happen under the class lock so that concurrent first calls
        // create only one instance; a context passed on later calls is ignored.
        synchronized (DownloadNotifier.class) {
            if (sInstance == null) {
                sInstance = new DownloadNotifier(context);
            }
        }
        return sInstance;
    }

    /* 以下为下载状态回调 */
    @Override
    public void onDownloadWait(DownloadBean bean) {
        // The id comes from pushId when it parses as an int, for example "42" gives 42. A null or
        // non-numeric pushId throws and leaves the bean's hash code as the id.
        int noticeId = bean.hashCode();
        try {
            noticeId = Integer.parseInt(bean.pushId);
        } catch (Exception e) {

        }
        // Clears an earlier notification under this id, then posts the waiting one.
        cancel(noticeId);
        // Posts without an icon first. The icon loader's callback posts again once the bitmap is
        // set on the bean, while the download runs: an icon that comes after the end or a failure
        // must not turn that notification back into progress.
        onDownloadProgress(bean);
        // The icon file name is the MD5 of the icon url, so each url maps to one cached file path.
        File file = IconUtils.getIconPath(mContext,
                Md5Utils.string2MD5(bean.iconUrl));
        IconUtils.getPicture(bean.iconUrl, file.getAbsolutePath(),
                new PictureLoader.OnPictureAction() {

                    @Override
                    public void onLoadBitmap(Bitmap bitmap) {
                        bean.bitmap = bitmap;
                        if (bean.currentBytes < bean.totalBytes) {
                            onDownloadProgress(bean);
                        }
                    }
                });
    }

    @Override
    public void onDownloadStart(DownloadBean bean) {
        // A started download is shown the same way as one in progress.
        onDownloadProgress(bean);
    }

    @Override
    public void onDownloadProgress(DownloadBean bean) {
        String pushTitle = "正在下载：" + bean.apkName;
        // Example: 512 of 2048 bytes gives 512 * 100.0f / 2048 = 25.0, shown as "25.0%". A zero
        // totalBytes shows "0.0%" instead of dividing by zero.
        String pushContent = "当前下载进度:"
                + String.format("%.1f", bean.totalBytes > 0
                        ? bean.currentBytes * 100.0f / bean.totalBytes : 0f) + "%";
        int noticeId = bean.hashCode();
        try {
            noticeId = Integer.parseInt(bean.pushId);
        } catch (Exception e) {

        }
        // clickCancel is false and there is no intent, so this is posted as a non-clearable
        // ongoing notification.
        notice(bean.url, pushTitle, pushContent, pushTitle, bean.currentBytes, bean.totalBytes,
                bean.bitmap, noticeId, false, null);
    }

    @Override
    public void onDownloadEnd(DownloadBean bean) {

        String pushTitle = bean.apkName + "下载完成";
        String pushContent = "点击安装";

        Intent intent = new Intent();
        // The broadcast action is the receiver's class name, and the saved file path travels in
        // the "save_path" extra.
        intent.setAction(InstallReceiver.class.getName());

        int noticeId = bean.hashCode();
        try {
            noticeId = Integer.parseInt(bean.pushId);
        } catch (Exception e) {
        }
        cancel(noticeId);
        intent.putExtra("save_path",
                bean.savePath);

        notice(bean.url, pushTitle, pushContent, pushTitle, bean.currentBytes, bean.totalBytes,
                bean.bitmap, noticeId, true, intent);
        // Installation starts right away here; tapping the notification sends the broadcast as
        // well.
        InstallReceiver
                .installApp(mContext,
                        bean.savePath);

        // 完成之后，移除缓存
        mNotificationMap.remove(bean.url);
    }

    @Override
    public void onDownloadFailed(DownloadBean bean, String errMsg) {

        String pushTitle = bean.apkName + "下载失败";
        String pushContent = "";

        Intent intent = new Intent();
        intent.setAction(InstallReceiver.class.getName());
        // The failure notification carries the url under "re_download", and its content text is
        // empty.
        intent.putExtra("re_download"
                , bean.url);

        int noticeId = bean.hashCode();
        try {
            noticeId = Integer.parseInt(bean.pushId);
        } catch (Exception e) {

        }
        cancel(noticeId);
        notice(bean.url, pushTitle, pushContent, pushTitle, bean.currentBytes, bean.totalBytes,
                bean.bitmap, noticeId, true, intent);
        // 完成之后，移除缓存
        mNotificationMap.remove(bean.url);
    }

    /**
     * Paused and canceled downloads change nothing, so the last posted notification stays as it
     * was.
     */
    @Override
    public void onDownloadPaused(DownloadBean bean) {
    }

    @Override
    public void onDownloadCanceled(DownloadBean bean) {
    }

    // 通知栏管理
    private void notice(String url, String pushTitle, String pushContent, String pushTicker,
            long currentBytes, long max, Bitmap bitmap, int noticeId, boolean clickCancel,
            Intent intent) {
        // Builds or reuses a notification for url and posts it under noticeId. The template path
        // keeps one RemoteViews per url, while the fallback path builds a new one on each call and
        // has no progress bar.
        Notification notification = null;

        // The template path needs all five ids resolved.
        if (layoutId > 0 && icon > 0 && title > 0 && text > 0 && progress > 0) {
            notification = mNotificationMap.get(url);
            if (null != notification) {
                notification.contentView.setTextViewText(title, pushTitle);
                notification.contentView.setTextViewText(text, pushContent);
                // The progress bar and icon are only touched while the download is under way; at
                // zero bytes or at completion only the two texts change.
                if (currentBytes > 0 && currentBytes != max) {
                    notification.contentView.setViewVisibility(progress, View.VISIBLE);
                    // Example: a max of 3,000,000,000 exceeds 2,147,483,647, so it becomes
                    // 300,000,000 and the current count is divided the same way. The ratio is
                    // kept, and the division drops up to 9 bytes.
                    if (max > Integer.MAX_VALUE) {// Long类型转Integer类型 会出现负值
                                                  // 解决方案：缩小倍数，会有偏差
                        max /= 10;
                        currentBytes /= 10;
                    }
                    notification.contentView.setProgressBar(progress, (int) max,
                            (int) currentBytes, false);
                    if (null != bitmap) {
                        notification.contentView.setImageViewBitmap(icon, bitmap);
                    }
                }
            } else {
                // On the first post for this url, the views are built from the system template and
                // the result is cached for the updates that follow.
                RemoteViews views = new RemoteViews(mContext.getPackageName(), layoutId);
                views.setImageViewBitmap(icon, bitmap);
                views.setTextViewText(title, pushTitle);
                views.setTextViewText(text, pushContent);
                notification = new Notification(IconUtils.getLogo(mContext), pushContent,
                        System.currentTimeMillis());
                notification.contentView = views;
                notification.largeIcon = bitmap;
                mNotificationMap.put(url, notification);
            }
        } else {
            Notification.Builder builder = new Notification.Builder(mContext)
                    .setContentTitle(pushTitle)
                    .setContentText(pushContent)
                    .setTicker(pushTicker)
                    .setSmallIcon(IconUtils.getLogo(mContext))
                    .setLargeIcon(bitmap)
                    .setAutoCancel(true);

            // build() is used from API 16 onward; older versions only have getNotification().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else {
                @SuppressWarnings("deprecation")
                Notification notif = builder.getNotification();
                notification = notif;
            }
        }

        if (clickCancel) {
            // The flags are replaced rather than OR-ed, so a reused ongoing notification loses
            // FLAG_NO_CLEAR here.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                    (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(mContext, pushTitle, pushContent,
                    pendingIntent);
        } else {
            // An ongoing download notification cannot be swiped away.
            notification.flags = Notification.FLAG_NO_CLEAR;
        }
        NotificationManager manager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The class name is used as the tag, so these ids do not collide with untagged
        // notifications that share the same number; cancel() must pass the same tag.
        manager.notify(DownloadNotifier.class.getSimpleName(), noticeId, notification);

    }

    public void cancel(int noticeId) {
        NotificationManager manager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(DownloadNotifier.class.getSimpleName(), noticeId);
    }

}
