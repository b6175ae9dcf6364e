/*
 * Holds one value and pushes it into a view through the subclass's bindView. It keeps only a weak
 * reference to the view, so a binding does not keep the view alive. BindingSet sets the id and
 * attaches, binds and releases the view. refresh re-applies the value only between attachView and
 * releaseView.
 */
package de.fenvemex.binding;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class Binding {
    private static final String TAG = Binding.class.getSimpleName();
    /** to bind a Binding to a view */
    private int viewId;
    /** current view reference */
    private WeakReference<View> viewRef;
    /** the handler for the (main)thread */
    private final Handler handler = new Handler(Looper.getMainLooper());

    void releaseView() {
        viewRef = null;
    }

    protected abstract void bindView(View view);

    /**
     * rebind the current view
     */
    protected void refresh() {
        // Does nothing before attachView, after releaseView, or once the view has been collected.
        if (viewRef != null && viewRef.get() != null) {
            // Views are touched on the main thread, so a call from any other thread posts the
            // rebind to the main-looper handler.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                synchronized (handler) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been released since the post.
                            View view = viewRef == null ? null : viewRef.get();
                            if (view != null)
                                bindView(view);
                        }
                    });
                }
            } else {
                bindView(viewRef.get());
            }
        }
    }

    final void setViewId(int viewId) {
        this.viewId = viewId;
    }

    void attachView(View view) {
        this.viewRef = new WeakReference<View>(view);
    }

    final int getViewId() {
        return viewId;
    }

}
