/*
 * Serves /icon.png and /app.apk to the download tests and offers helpers to start the example
 * download, wait on the main looper, read posted notifications and check the installer intent.
 * Tests steer /app.apk through found, answer and hold, which the server threads read while the
 * test thread writes them, hence volatile.
 */
package download.notify;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.util.concurrent.Uninterruptibles;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import bean.download.model.DownloadBean;
import downloader.core.DownloadController;
import example.ExampleActivity;

/**
 * The download tests' HTTP server on 127.0.0.1, answering on several threads. The download
 * singletons keep the first context they get, so each download test class has a JVM of its own.
 */
class TestServer {

    /**
     * Refilled by each constructor with the same seeded bytes; its length of 50000 splits into two
     * halves of 25000.
     */
    static final byte[] APK = new byte[50000];

    final Context app = RuntimeEnvironment.getApplication();

    /**
     * The download target, which assertInstallerStarted expects as the installer's data.
     */
    final File apk = new File(app.getFilesDir(), "game.apk");

    /** false: /app.apk answers 404. */
    volatile boolean found = true;

    /** /app.apk waits for this before it answers. */
    volatile CountDownLatch answer = new CountDownLatch(0);

    /** /app.apk sends half of the file, then waits for this. */
    volatile CountDownLatch hold = new CountDownLatch(0);

    /**
     * Port 0 lets the system pick a free port, which url() reads back.
     */
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    TestServer() throws Exception {
        new Random(1).nextBytes(APK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 black PNG is enough for the icon to decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Several threads let /icon.png be served while an /app.apk request waits on a latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.createContext("/app.apk", exchange -> {
            Uninterruptibles.awaitUninterruptibly(answer);
            if (found) {
                // The full length is declared up front, so the client's totalBytes is 50000 from
                // the start.
                exchange.sendResponseHeaders(200, APK.length);
                exchange.getResponseBody().write(APK, 0, APK.length / 2);
                // Flushes so the client receives the first half before the handler blocks on hold.
                exchange.getResponseBody().flush();
                Uninterruptibles.awaitUninterruptibly(hold);
                exchange.getResponseBody().write(APK, APK.length / 2, APK.length - APK.length / 2);
            } else {
                // -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Downloads /app.apk into apk as the example does, and returns its bean. */
    DownloadBean startExample() {
        // Only create() runs, which is enough since ExampleActivity starts the download in
        // onCreate.
        Robolectric.buildActivity(ExampleActivity.class, new Intent(app, ExampleActivity.class)
                .putExtra("url", url("/app.apk")).putExtra("apk_name", "Game")
                .putExtra("icon_url", url("/icon.png")).putExtra("save_path", apk.getPath()))
                .create();
        // The bean is found by the url key the controller stores it under.
        return DownloadController.getInst(app).getDownloadBean(url("/app.apk"));
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of about 10 ms make the ten seconds; each round idles the main looper so
        // posted reports run.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification("DownloadNotifier", id);
    }

    /** The extra key, such as the title, of notification id, or null while there is none. */
    String text(int id, String key) {
        Notification notification = notification(id);
        // A notification without the key yields the string "null", not null.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(key));
    }

    void assertInstallerStarted() {
        // getNextStartedActivity removes the intent it returns, so a second call checks a second
        // start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
