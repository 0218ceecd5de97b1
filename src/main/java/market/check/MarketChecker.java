/*
 * Tells whether the package manager records an installer package for this app.
 */
package market.check;

import android.content.Context;
import android.text.TextUtils;

public class MarketChecker {

    /**
     * @return true when an app market installed this app, that is when the package manager names
     *         an installer package for it
     */
    public static boolean checkMarket(Context context) {
        // null and an empty name both count as no market.
        return !TextUtils.isEmpty(context.getPackageManager().getInstallerPackageName(
                context.getPackageName()));
    }
}
