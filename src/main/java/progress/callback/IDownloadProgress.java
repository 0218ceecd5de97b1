/*
 * Listener for a download's stages: wait, start, progress after every read, then end or failed,
 * with failed possibly following wait directly.
 */
package progress.callback;

import bean.download.model.DownloadBean;

/**
 * 下载状态回调，DownloadController 在主线程调用
 */
public interface IDownloadProgress {

    void onDownloadWait(DownloadBean bean);

    void onDownloadStart(DownloadBean bean);

    void onDownloadProgress(DownloadBean bean);

    void onDownloadEnd(DownloadBean bean);

    void onDownloadFailed(DownloadBean bean, String errMsg);

    void onDownloadPaused(DownloadBean bean);

    void onDownloadCanceled(DownloadBean bean);
}
