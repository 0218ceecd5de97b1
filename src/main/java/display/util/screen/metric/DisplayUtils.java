/*
 * Converts dp to whole pixels by the screen density, e.g. 35 dp at density 2.0 gives 70.
 */
package display.util.screen.metric;

import android.content.Context;

public class DisplayUtils {

    /**
     * dp 转 px，按屏幕密度四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }
}
