package com.tencent.klevin.ads.nativ.view;

import android.view.View;

/**
 * A click listener of the native ad views.
 */
public abstract class ViewClickListener implements View.OnClickListener {
}
