/*
 * Runs apk downloads: download() records the bean by url, resets its byte counts and streams the
 * url into savePath on a new thread per call. report() posts each stage to the main looper and
 * calls every registered IDownloadProgress there. Listeners receive the same bean object the
 * worker keeps updating, so they read its counts as they stand when their callback runs. Callers
 * get the single instance through getInst().
 */
package downloader.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import bean.download.model.DownloadBean;
import progress.callback.IDownloadProgress;

/**
 * 下载管理：在工作线程下载，在主线程回调 IDownloadProgress
 */
public class DownloadController {

    /**
     * Stage codes passed from the worker to report(); report() treats any code other than the
     * first four as FAILED.
     */
    private static final int WAIT = 0, START = 1, PROGRESS = 2, END = 3, FAILED = 4;

    /**
     * Process-wide singleton.
     */
    private static DownloadController sInstance;

    /**
     * Bound to the main looper, so every listener call runs on the main thread whichever thread
     * reports.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write lets report() iterate on the main thread while add runs elsewhere; a listener
     * added twice is called twice.
     */
    private List<IDownloadProgress> mProgresses = new CopyOnWriteArrayList<IDownloadProgress>();

    /** 下载任务，以 url 为键 */
    private Map<String, DownloadBean> mBeanMap = new ConcurrentHashMap<String, DownloadBean>();

    /**
     * The context is not used; the lock makes the lazy creation happen once even when threads
     * race.
     */
    public static DownloadController getInst(Context context) {
        synchronized (DownloadController.class) {
            if (sInstance == null) {
                sInstance = new DownloadController();
            }
        }
        return sInstance;
    }

    public void addIDownloadProgress(IDownloadProgress progress) {
        mProgresses.add(progress);
    }

    /**
     * @return the bean last handed to download() for this url, or null
     */
    public DownloadBean getDownloadBean(String url) {
        return mBeanMap.get(url);
    }

    /**
     * Fetches bean.url into bean.savePath on a worker thread.
     */
    public void download(final DownloadBean bean) {
        // A later call with the same url replaces the entry; the counts are reset so a retry of
        // this bean starts from zero.
        mBeanMap.put(bean.url, bean);
        bean.currentBytes = 0;
        bean.totalBytes = 0;
        // Posted before the thread starts, so WAIT reaches listeners ahead of START, since the
        // main looper runs posts in order.
        report(WAIT, bean, null);
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(bean.url)
                            .openConnection();
                    // Any status other than 200 is turned into an exception so it ends in the
                    // FAILED report, e.g. a 404 gives the message HTTP 404.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // getContentLength gives -1 when the length is unknown.
                    bean.totalBytes = connection.getContentLength();
                    report(START, bean, null);
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(bean.savePath);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            // One PROGRESS post per read; with the test's 50000-byte file held
                            // after its first half, currentBytes stops at 25000.
                            bean.currentBytes += count;
                            report(PROGRESS, bean, null);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    // END is only posted after both streams are closed, so listeners see the
                    // complete file.
                    report(END, bean, null);
                } catch (Exception e) {
                    // The message may be null when the exception carries none.
                    report(FAILED, bean, e.getMessage());
                }
            }
        }.start();
    }

    private void report(final int state, final DownloadBean bean, final String errMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadProgress progress : mProgresses) {
                    switch (state) {
                        case WAIT:
                            progress.onDownloadWait(bean);
                            break;
                        case START:
                            progress.onDownloadStart(bean);
                            break;
                        case PROGRESS:
                            progress.onDownloadProgress(bean);
                            break;
                        case END:
                            progress.onDownloadEnd(bean);
                            break;
                        default:
                            progress.onDownloadFailed(bean, errMsg);
                    }
                }
            }
        });
    }
}
