/*
 * Shows short toasts on the application context, from text or from a string resource id; callers
 * post to the main looper first.
 */
package utils;

import android.widget.Toast;

import com.weldemex.kuozhi.App;

public class ToastUtils {
    public static void showShort(CharSequence text) {
        Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        showShort(App.instance.getString(resId));
    }
}
