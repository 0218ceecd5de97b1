/*
 * Handles taps on the download notifications: a save_path extra starts the package installer for
 * that file, a re_download extra restarts the download of the bean the controller still holds for
 * that url.
 */
package install.receiver.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import bean.download.model.DownloadBean;
import downloader.core.DownloadController;

/**
 * Receives the download notifications' intents: "save_path" installs that file, "re_download"
 * downloads that url again. Declared in the manifest with its class name as the action.
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String savePath = intent.getStringExtra("save_path");
        String url = intent.getStringExtra("re_download");
        // save_path wins when an intent carries both extras.
        if (savePath != null) {
            installApp(context, savePath);
        } else if (url != null) {
            DownloadController controller = DownloadController.getInst(context);
            // The bean is gone when the process has been restarted since the download failed.
            DownloadBean bean = controller.getDownloadBean(url);
            if (bean != null) {
                // download() reuses this bean, resetting its counts and reporting it to the
                // listeners again.
                controller.download(bean);
            }
        }
    }

    /**
     * 启动系统安装器安装 apk
     */
    public static void installApp(Context context, String savePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(savePath)),
                "application/vnd.android.package-archive");
        // Needed because the context here is not an activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
