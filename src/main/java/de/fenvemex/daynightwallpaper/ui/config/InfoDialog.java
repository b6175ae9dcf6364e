/*
 * Shows a layout resource, given by id, as a full-window dialog without a title that closes on the
 * back key or a touch outside. newInstance puts the layout id in the arguments and shows the
 * dialog from the parent's fragment manager under the tag "infoView". onCreateView reads the id
 * back and inflates it, with a touch listener that calls a() and consumes the event.
 */
package de.fenvemex.daynightwallpaper.ui.config;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.daynightwallpaper.ui.BaseLegacyFragment;

public class InfoDialog extends BaseLegacyFragment {

    private static final Logger log = LoggerFactory.getLogger(InfoDialog.class);

    public static InfoDialog newInstance(Fragment parent, final int layout) {
        InfoDialog f = new InfoDialog();
        final Bundle args = new Bundle();
        // The key "layoutRes" must match the one read in onCreateView, or getInt returns 0 and
        // inflation fails.
        args.putInt("layoutRes", layout);
        f.g(args);
        f.show(parent.m(), "infoView");
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        int layout = getArguments().getInt("layoutRes");
        View view = inflater.inflate(layout, container, false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log.debug("onTouchEvent");
                InfoDialog.this.a();
                return true;
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // MATCH_PARENT in both directions makes the dialog window fill the screen instead of
        // wrapping its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // requestFeature must run before the dialog gets its content, which is why it is done here
        // and not after onCreateView.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
