// Stand-in for me.zhanghai.android.materialprogressbar.MaterialProgressBar (MaterialProgressBar): the framework ProgressBar.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The framework ProgressBar: a spinning circle, or a bar with
 * style="?android:attr/progressBarStyleHorizontal" (android:indeterminate, android:max and
 * android:progress as usual).
 */
public class MaterialProgressBar extends ProgressBar {
    public MaterialProgressBar(Context context) {
        super(context);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
