/*
 * Holds the server at two points to check the notification while a download is running: at 0%
 * before the server answers, and at 50% with the icon loaded and cached.
 */
package download.notify;

import static android.app.Notification.EXTRA_TEXT;
import static android.app.Notification.EXTRA_TITLE;
import static android.app.Notification.FLAG_NO_CLEAR;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bean.download.model.DownloadBean;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressTest {

    @Test
    public void showsProgressAndIconWhileDownloading() throws Exception {
        TestServer server = new TestServer();
        server.answer = new CountDownLatch(1);
        server.hold = new CountDownLatch(1);
        DownloadBean bean = server.startExample();
        int id = bean.hashCode();
        // Runs only the WAIT report; the server is still held by answer, so no count has moved.
        shadowOf(getMainLooper()).runOneTask();
        assertEquals("当前下载进度:0.0%", server.text(id, EXTRA_TEXT));
        server.answer.countDown();

        // Half of the 50000-byte file is sent before hold, 25000 of 50000 giving 50.0%.
        TestServer.await(() -> bean.bitmap != null
                && "当前下载进度:50.0%".equals(server.text(id, EXTRA_TEXT)));
        assertEquals("正在下载：Game", server.text(id, EXTRA_TITLE));
        assertTrue((server.notification(id).flags & FLAG_NO_CLEAR) != 0);
        // The icon cache file is named by the MD5 hex of the icon url; %032x keeps leading zeros.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(bean.iconUrl.getBytes("UTF-8"))));
        assertTrue(new File(server.app.getCacheDir(), md5).length() > 0);
        // Releases the rest so the server thread and the download can finish.
        server.hold.countDown();
    }
}
