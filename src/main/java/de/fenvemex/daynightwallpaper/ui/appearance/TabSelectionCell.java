/*
 * Selects the tab at a stored index on a bound TabLayout without letting that selection reach the
 * listener. The same listener is put back afterwards, so only selections made by the user are
 * reported.
 */
package de.fenvemex.daynightwallpaper.ui.appearance;

import android.support.design.widget.TabLayout;
import android.view.View;

import de.fenvemex.binding.Binding;

/**
 * Binding which selects the configured tab.
 */
public class TabSelectionCell extends Binding {

    private TabLayout.OnTabSelectedListener listener;

    /**
     * Must index an existing tab, because the tab returned by getTabAt is used without a null
     * check; it starts at 0.
     */
    private int selectedTab;

    public TabSelectionCell(TabLayout.OnTabSelectedListener listener) {
        this.listener = listener;
        selectedTab = 0;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    @Override
    protected void bindView(View view) {
        // The listener is cleared first because select() dispatches the tab-selected callback, and
        // the listener given here may write settings, so calling it on every rebind would loop
        // back into those writes.
        TabLayout tabLayout = (TabLayout) view;
        // disable callback
        tabLayout.setOnTabSelectedListener(null);
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
        tab.select();
        // reactivate callback
        tabLayout.setOnTabSelectedListener(listener);
    }
}
