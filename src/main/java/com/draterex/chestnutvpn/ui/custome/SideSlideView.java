package com.draterex.chestnutvpn.ui.custome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.events.ActivityFinishClickListener;

/**
 * Panel that lies over the screen from the side. It takes the clicks on itself, so a tap on its
 * empty space does not reach the views underneath.
 */
public class SideSlideView extends LinearLayout {

    /**
     * Every constructor sets the click listener, so the panel takes its own clicks whether it is
     * built in code or inflated from a layout.
     */
    public SideSlideView(Context context) {
        super(context);
        setOnClickListener(new ActivityFinishClickListener(this));
    }

    public SideSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new ActivityFinishClickListener(this));
    }

    public SideSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new ActivityFinishClickListener(this));
    }
}
