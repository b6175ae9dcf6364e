/*
 * Runs a single static callback on invoke(); when none is set, invoke() returns without effect.
 */
package de.fenvemex.a.callback;

public class GlUtils {
    private static Callback callback;

    public static void invoke() {
        if (callback != null) {
            callback.onCallback();
        }
    }

    public interface Callback {
        void onCallback();
    }
}
