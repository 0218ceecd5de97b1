/*
 * Runs the example download to completion and checks that the notification turns into an
 * auto-cancelling install prompt, that the file matches, and that the installer starts both at
 * once and on tap.
 */
package download.notify;

import static android.app.Notification.EXTRA_TEXT;
import static android.app.Notification.EXTRA_TITLE;
import static android.app.Notification.FLAG_AUTO_CANCEL;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadDoneTest {

    @Test
    public void savesTheFileAndOffersInstall() throws Exception {
        TestServer server = new TestServer();
        // startExample sets no pushId, and the notification is looked up by the bean's hashCode.
        int id = server.startExample().hashCode();

        TestServer.await(() -> "Game下载完成".equals(server.text(id, EXTRA_TITLE)));
        assertEquals("点击安装", server.text(id, EXTRA_TEXT));
        // Equal to AUTO_CANCEL alone, so the no-clear flag of the running download is gone.
        assertEquals(FLAG_AUTO_CANCEL, server.notification(id).flags);
        assertArrayEquals(TestServer.APK, Files.readAllBytes(server.apk.toPath()));
        server.assertInstallerStarted();

        server.notification(id).contentIntent.send();
        // Lets the broadcast sent by the tap reach the receiver on the main looper.
        shadowOf(getMainLooper()).idle();
        server.assertInstallerStarted();
    }
}
