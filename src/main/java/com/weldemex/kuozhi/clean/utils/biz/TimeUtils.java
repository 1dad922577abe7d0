/*
 * Formats seconds as zero-padded minutes and seconds, e.g. 70 gives 01:10.
 */
package com.weldemex.kuozhi.clean.utils.biz;

import java.util.Locale;

public class TimeUtils {
    public static String convertSec2Min(int sec) {
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }
}
