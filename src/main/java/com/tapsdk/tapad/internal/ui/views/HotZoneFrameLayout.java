package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The click hot zone laid over an ad. The view that holds it decides whether it shows and what a
 * click does.
 */
public class HotZoneFrameLayout extends FrameLayout {

    public HotZoneFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
