/*
 * Mutable record of one apk download; DownloadController resets and updates its byte counts from
 * its worker thread.
 */
package bean.download.model;

import android.graphics.Bitmap;

/**
 * 一个下载任务
 */
public class DownloadBean {

    public String url;

    public String apkName;

    public String iconUrl;

    public String pushId;

    public String savePath;

    public long currentBytes;

    public long totalBytes;

    public Bitmap bitmap;
}
