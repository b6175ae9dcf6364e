package de.fenvemex.daynightwallpaper.ui.cells;

import android.view.View;

import de.fenvemex.binding.LayoutItem;
import de.fenvemex.binding.widget.ClickBinding;
import de.fenvemex.binding.widget.TextBinding;
import de.fenvemex.binding.widget.VisibilityBinding;
import de.fenvemex.daynightwallpaper.R;

/**
 * Header card with title and summary.
 */
public class HeaderCell extends LayoutItem {

    private TextBinding summary;

    /**
     * @param title           headline text
     * @param summary         description text
     * @param onSelectionAction action called when the card is clicked
     */
    public HeaderCell(String title, String summary,
                      View.OnClickListener onSelectionAction) {
        super(R.layout.cell_config_header);
        addBinding(new ClickBinding(onSelectionAction));
        addKeyedBinding(new VisibilityBinding(View.GONE), R.id.icon);
        addKeyedBinding(new TextBinding(title), R.id.title);
        // The summary binding is kept in a field, but no method here updates it.
        this.summary = addKeyedBinding(new TextBinding(summary), R.id.summary);
    }
}
