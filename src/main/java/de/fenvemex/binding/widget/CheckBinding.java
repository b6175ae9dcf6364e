/*
 * Keeps a CheckBox's checked state in two directions. Binding pushes the stored state into the
 * box, and changes on the box flow back into the field and on to the callback.
 */
package de.fenvemex.binding.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import de.fenvemex.binding.Binding;

public class CheckBinding extends Binding {
    private boolean checked;
    private String text;
    /**
     * Created together with the object, but it reads callback only when a change fires, after the
     * constructor has set it.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBinding.this.checked = isChecked;
            callback.onCheckedChanged(CheckBinding.this);
        }
    };
    private CheckedListener callback;

    public CheckBinding(CheckedListener callback) {
        this.callback = callback;
    }

    @Override
    protected void bindView(View view) {
        CheckBox cb = (CheckBox) view;
        // Without a text of its own the label from the layout stays.
        if (text != null)
            cb.setText(text);
        // The listener is removed while the state is set, so binding, setChecked and toggle never
        // reach the callback. Only changes made on the box outside bindView do.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(checked);
        cb.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        this.checked = !checked;
        refresh();
    }

    public static interface CheckedListener {
        void onCheckedChanged(CheckBinding cb);
    }
}
