/*
 * Html image getter that returns a level-list drawable at once: level 0 is a 48 by 48 colour
 * placeholder while a new thread fetches the source. On success the bitmap is added as level 1 on
 * the main looper, the bounds take the bitmap size, and the TextView's text is set again so it
 * lays out with the new size.
 */
package com.weldemex.kuozhi.clean.widget.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.weldemex.kuozhi.R;

import java.io.InputStream;
import java.net.URL;

// Gives a placeholder at once, then swaps the image in once loaded; relative sources are on the server.
public class ESImageGetter implements Html.ImageGetter {
    private final Context  mContext;
    private final TextView mTextView;

    public ESImageGetter(Context context, TextView textView) {
        mContext = context;
        mTextView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable drawable = new LevelListDrawable();
        drawable.addLevel(0, 0, new ColorDrawable(mContext.getResources().getColor(R.color.disabled2_hint_color)));
        drawable.setBounds(0, 0, 48, 48);
        String server = mContext.getString(R.string.server_url);
        new Thread(() -> {
            // The two-argument URL keeps an absolute source as it is and resolves a relative one
            // against server_url.
            try (InputStream in = new URL(new URL(server), source).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                new Handler(Looper.getMainLooper()).post(() -> {
                    drawable.addLevel(1, 1, new BitmapDrawable(mContext.getResources(), bitmap));
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Level 1 selects the bitmap instead of the placeholder colour.
                    drawable.setLevel(1);
                    // Setting the same text again makes the TextView measure the span anew with
                    // the larger bounds.
                    mTextView.setText(mTextView.getText());
                });
            } catch (Exception ignored) {
                // the placeholder stays
            }
        }).start();
        return drawable;
    }
}
