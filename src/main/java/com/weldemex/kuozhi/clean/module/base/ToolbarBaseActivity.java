/*
 * Base activity that builds every screen as a vertical column: an optional toolbar from
 * getCustomToolbar on top, then the inflated layout, with ButterKnife views bound afterwards.
 * Subclasses override getCustomToolbar to supply a toolbar; the default returns null and the
 * layout fills the whole column.
 */
package com.weldemex.kuozhi.clean.module.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

public class ToolbarBaseActivity<P> extends FragmentActivity {
    /**
     * Not assigned here; subclasses set it.
     */
    protected P       mPresenter;
    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null until onCreate runs.
        mContext = this;
    }

    // The custom toolbar stands above the content, which takes the rest of the screen.
    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View toolbar = getCustomToolbar(root);
        if (toolbar != null) {
            root.addView(toolbar);
        }
        // Inflating with root as parent but without attaching gives the layout LinearLayout params
        // and lets it be added once, after the toolbar, with height 0 and weight 1.
        root.addView(getLayoutInflater().inflate(layoutResID, root, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        // Binding must follow super.setContentView, since the annotated views exist only once the
        // column is in place.
        ButterKnife.bind(this);
    }

    protected View getCustomToolbar(ViewGroup v) {
        return null;
    }

    protected void close() {
        finish();
    }
}
