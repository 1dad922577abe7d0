/*
 * Converts dp to whole pixels by screen density, rounding to nearest: 24 dp at density 2 gives 48.
 */
package utils;

import com.weldemex.kuozhi.App;

public class ConvertUtils {
    public static int dp2px(float dp) {
        return (int) (dp * App.instance.getResources().getDisplayMetrics().density + 0.5f);
    }
}
