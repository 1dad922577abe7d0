/*
 * Dialog built in code: one text row per SPEEDS entry, stacked vertically and labelled like 1.25x.
 * A tap on a row tells the listener, if one is set, and always closes the dialog; setSpeed colours
 * and marks the row matching a given speed.
 */
package com.weldemex.kuozhi.clean.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldemex.kuozhi.R;

import utils.ConvertUtils;

/**
 * Lists the playback speeds; the current one is marked and a choice goes to the listener.
 */
public class BottomMenuDialog extends Dialog {
    private static final float[] SPEEDS = {0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    private final LinearLayout         mLayout;
    private       OnSpeedClickListener mListener;

    public interface OnSpeedClickListener {
        void onClick(float speed);
    }

    public BottomMenuDialog(Context context) {
        super(context);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        // Rows are added in SPEEDS order, which setSpeed relies on when it reads children by
        // index.
        for (float speed : SPEEDS) {
            TextView item = new TextView(context);
            item.setText(speed + "x");
            item.setPadding(ConvertUtils.dp2px(24), ConvertUtils.dp2px(12), 0, ConvertUtils.dp2px(12));
            item.setOnClickListener(v -> {
                if (mListener != null) {
                    // Each lambda captures its own loop value, so the fourth row reports 1.5.
                    mListener.onClick(speed);
                }
                dismiss();
            });
            mLayout.addView(item);
        }
        setContentView(mLayout);
    }

    public void setOnClickListener(OnSpeedClickListener listener) {
        mListener = listener;
    }

    public void setSpeed(float speed) {
        for (int i = 0; i < SPEEDS.length; i++) {
            TextView item = (TextView) mLayout.getChildAt(i);
            // Exact float comparison: 1.0f marks row 1, while a speed not in SPEEDS marks no row.
            item.setSelected(SPEEDS[i] == speed);
            item.setTextColor(getContext().getResources().getColor(
                    SPEEDS[i] == speed ? R.color.primary_color : R.color.primary_font_color));
        }
    }
}
