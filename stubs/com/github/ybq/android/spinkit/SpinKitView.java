// Stand-in for SpinKit, which no package registry serves (see README).
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for SpinKit's spinner view: a plain indeterminate ProgressBar that layouts can inflate.
 */
public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        super(context);
    }

    /**
     * Here attrs reach only ProgressBar; SpinKit reads its style and color from them.
     */
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
