/*
 * A WebView that works like the platform one, except that a NullPointerException thrown while the
 * base class handles a window focus change is caught and dropped.
 */
package de.fenvemex.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView subclass to increase stability
 */
public class StableWebView extends WebView {
    public StableWebView(Context context) {
        super(context);
    }

    public StableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try
        {
            // Only NullPointerException is caught here, so other exception types still reach the
            // caller.
            super.onWindowFocusChanged(hasWindowFocus);
        }
        catch (NullPointerException ignored)
        {
            // a NullPointerException from the base class is swallowed
        }
    }
}
