/*
 * Icon helpers for the download notification: the cache file an icon is stored in, fetching it
 * through PictureLoader, and the app's own icon.
 */
package resource.util.image.icon;

import android.content.Context;

import java.io.File;

import picture.loader.PictureLoader;

public class IconUtils {

    /**
     * @return the icon's cache file, named name, in the app's cache folder
     */
    public static File getIconPath(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public static void getPicture(String url, String path, PictureLoader.OnPictureAction action) {
        PictureLoader.load(url, path, action);
    }

    /**
     * @return the app's own icon, the notification's small icon
     */
    public static int getLogo(Context context) {
        // The manifest's application icon resource id, 0 when none is set.
        return context.getApplicationInfo().icon;
    }
}
