/*
 * Gives config controls a shared touch listener that dims the page on press and restores it on
 * release or cancel, plus onFlash for one-off changes. Subclasses supply the three reactions;
 * ConfigFragment maps them to its fades.
 */
package de.fenvemex.daynightwallpaper.ui.config;

import android.view.MotionEvent;
import android.view.View;

/**
 * Trigger used by items which lead to a change of wallpaper behaviour.
 */
public abstract class TouchCallbacks {

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only DOWN, UP and CANCEL are handled; moves in between leave the dimmed state as it
            // is.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onDim();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onRestore();
                    break;
            }
            // Returning false leaves the event unconsumed, so the touched widget, such as a seek
            // bar, still receives and handles it.
            return false;
        }
    };


    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public abstract void onFlash();

    public abstract void onRestore();

    public abstract void onDim();
}
