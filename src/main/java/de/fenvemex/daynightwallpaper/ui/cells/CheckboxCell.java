/*
 * Builds a settings row with a title, a summary and a checkbox. A click anywhere on the row flips
 * the box and reports the new state. The icon slot of the shared row layout is hidden.
 */
package de.fenvemex.daynightwallpaper.ui.cells;

import android.view.View;

import de.fenvemex.binding.LayoutItem;
import de.fenvemex.binding.widget.CheckBinding;
import de.fenvemex.binding.widget.ClickBinding;
import de.fenvemex.binding.widget.TextBinding;
import de.fenvemex.binding.widget.VisibilityBinding;
import de.fenvemex.daynightwallpaper.R;

/**
 * Menu item with checkbox.
 */
public class CheckboxCell extends LayoutItem {

    private CheckBinding checkbox;

    private TextBinding summary;

    /**
     * @param title               headline text
     * @param summary             description text
     * @param listener listener call on check changes
     */
    public CheckboxCell(String title, String summary,
                     final CheckBinding.CheckedListener listener) {
        super(R.layout.cell_config_checkbox);
        // The click listener reads the checkbox field, which is assigned further down the
        // constructor; by the time any click arrives that assignment has run.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is toggled before the listener runs, so the listener receives the
                // CheckBinding already in its new state.
                checkbox.toggle();
                listener.onCheckedChanged(checkbox);
            }
        };
        addBinding(new ClickBinding(click));
        // GONE rather than INVISIBLE, so the hidden icon takes no space in the row.
        addKeyedBinding(new VisibilityBinding(View.GONE), R.id.icon);
        addKeyedBinding(new TextBinding(title), R.id.title);
        this.summary = addKeyedBinding(new TextBinding(summary), R.id.summary);
        checkbox = addKeyedBinding(new CheckBinding(listener), R.id.checkbox);
    }

    public void setChecked(boolean checked) {
        checkbox.setChecked(checked);
    }
}
