/*
 * Fetches a picture once into a local file and decodes it: each load() runs on its own thread,
 * skips the network when the file at path already exists, and posts the decoded bitmap to the main
 * thread.
 */
package picture.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 图片加载：下载到本地文件（已存在则跳过），解码后在主线程回调
 */
public class PictureLoader {

    /**
     * Called on the main thread; the bitmap is null when the file cannot be decoded.
     */
    public interface OnPictureAction {
        void onLoadBitmap(Bitmap bitmap);
    }

    public static void load(final String url, final String path, final OnPictureAction action) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    // Any existing file at path counts as the picture, whatever url it came from.
                    if (!file.exists()) {
                        InputStream in = new URL(url).openStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int count;
                            while ((count = in.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                            }
                        } finally {
                            in.close();
                            out.close();
                        }
                    }
                } catch (Exception e) {
                    // A partial file would be taken as the cached picture next time.
                    file.delete();
                    // On failure the action is never called.
                    return;
                }
                // Decoding stays on the worker thread so the main thread only receives the
                // finished bitmap.
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        action.onLoadBitmap(bitmap);
                    }
                });
            }
        }.start();
    }
}
