/*
 * Checks that a failed download can be retried from its notification: the first request gets 404,
 * then tapping the failure notification downloads the same bean again to completion.
 */
package download.notify;

import static android.app.Notification.EXTRA_TITLE;
import static org.junit.Assert.assertArrayEquals;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bean.download.model.DownloadBean;
import downloader.core.DownloadController;

@RunWith(RobolectricTestRunner.class)
public class DownloadFailedTest {

    @Test
    public void failureOffersToDownloadAgain() throws Exception {
        TestServer server = new TestServer();
        server.found = false;
        DownloadBean bean = new DownloadBean();
        bean.url = server.url("/app.apk");
        bean.apkName = "Game";
        bean.iconUrl = server.url("/icon.png");
        bean.savePath = server.apk.getPath();
        // With a pushId set, 42 is the notification id the assertions use.
        bean.pushId = "42";
        DownloadNotifier.getIns(server.app);
        DownloadController.getInst(server.app).download(bean);

        TestServer.await(() -> "Game下载失败".equals(server.text(42, EXTRA_TITLE)));
        // Switched before the tap so the retry gets the file.
        server.found = true;
        // The tap reaches the receiver's re_download path, which finds this bean by url.
        server.notification(42).contentIntent.send();
        TestServer.await(() -> "Game下载完成".equals(server.text(42, EXTRA_TITLE)));
        assertArrayEquals(TestServer.APK, Files.readAllBytes(server.apk.toPath()));
        server.assertInstallerStarted();
    }
}
