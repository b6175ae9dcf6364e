/*
 * Builds the view-mode configuration card. It has a tab row that chooses static, auto-move or gyro
 * mode, and three seek bars for zoom, speed and sensitivity, all written straight into the shared
 * WallpaperSettings. The static block registers a view factory for the card layout that fills in
 * the tabs, and each instance attaches keyed bindings to view ids in that layout. Tab and seek bar
 * changes flow into settings, while syncViews copies settings back into the controls.
 * updateLayoutVisibility shows only the seek bars that fit the current mode.
 */
package de.fenvemex.daynightwallpaper.ui.config;

import android.content.res.ColorStateList;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.binding.LayoutItem;
import de.fenvemex.binding.ResourceViewFactory;
import de.fenvemex.binding.widget.ClickBinding;
import de.fenvemex.binding.widget.SeekBinding;
import de.fenvemex.binding.widget.TouchBinding;
import de.fenvemex.binding.widget.VisibilityBinding;
import de.fenvemex.daynightwallpaper.R;
import de.fenvemex.daynightwallpaper.ui.appearance.TabSelectionCell;

/**
 * Configuration cell for the wallpaper's view mode.
 */
public class CellConfigView extends LayoutItem {

    private static final Logger LOG = LoggerFactory.getLogger(CellConfigView.class);

    /**
     * One layout resource is both the factory key in the static block and the layout passed to the
     * constructor, which keeps the two tied together.
     */
    private static final int viewModeId = R.layout.cell_config_view_mode;

    static {
        // Runs once when the class initializes, so registration happens before any constructor
        // call.
        registerFactory(new ResourceViewFactory(viewModeId) {

            // Inflates the layout through the parent factory, then adds three tabs in the fixed
            // order static (0), auto motion (1), gyro (2). The tab listener and syncViews map
            // exactly these positions to view modes, so reordering tabs here means changing both
            // switches.
            @Override
            public View createView(ViewGroup parent) {
                //set default icons
                View view = super.createView(parent);
                TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
                TabLayout.Tab staticTab = tabLayout.newTab();
                staticTab.setIcon(R.drawable.ic_vm_static_24dp);
                staticTab.d(R.string.view_mode_static);
                tabLayout.addTab(staticTab);
                TabLayout.Tab automotionTab = tabLayout.newTab();
                automotionTab.setIcon(R.drawable.ic_vm_motion_24dp);
                automotionTab.d(R.string.view_mode_automotion);
                tabLayout.addTab(automotionTab);
                TabLayout.Tab gyroTab = tabLayout.newTab();
                gyroTab.setIcon(R.drawable.ic_vm_gyro_24dp);
                gyroTab.d(R.string.view_mode_gyro);
                tabLayout.addTab(gyroTab);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);

                // Drawable.setTintList exists only from API 21, so on older devices the icons keep
                // their own colors.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        // Every icon gets the same state list, so selected and unselected tabs can
                        // differ in color from one resource.
                        ColorStateList color = ContextCompat.getColorStateList(view.getContext(), R.color.tab_secondary_state_list);
                        tab.getIcon().setTintList(color);
                    }
                }
                return view;
            }
        }, viewModeId);
    }

    private final VisibilityBinding zoomFactorLayout;
    private final VisibilityBinding speedLayout;
    private final VisibilityBinding sensitivityLayout;
    private final SeekBinding zoomFactorSeekBar;
    private final SeekBinding speedSeekBar;
    private final SeekBinding sensitivitySeekBar;

    private final TabSelectionCell viewModeTabs;

    private de.fenvemex.daynightwallpaper.WallpaperSettings settings;

    /**
     * infoClickAction may be null, in which case the info button does nothing. touchCallbacks must
     * not be null, because its touch listener is fetched here and onFlash runs on every tab
     * selection.
     */
    public CellConfigView(de.fenvemex.daynightwallpaper.WallpaperSettings settings,
                          final TouchCallbacks touchCallbacks, final Runnable infoClickAction) {
        super(viewModeId);

        this.settings = settings;

        //init logic once
        addKeyedBinding(new ClickBinding(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (infoClickAction != null) infoClickAction.run();
            }
        }), R.id.config_vm_info_btn);

        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            // Maps tab position to view mode (0 static, 1 auto-move, 2 gyro). Any other position
            // leaves the mode unchanged but still refreshes visibility and calls onFlash.
            // Visibility is refreshed after the mode is written because updateLayoutVisibility
            // reads the mode back from settings.
            @Override
            public void a(TabLayout.Tab tab) {
                LOG.debug("Selected:" + tab.getPosition());
                switch (tab.getPosition()) {
                    case 0:
                        CellConfigView.this.settings.setViewMode(de.fenvemex.daynightwallpaper.WallpaperSettings.ViewMode.STATIC);
                        break;
                    case 1:
                        CellConfigView.this.settings.setViewMode(de.fenvemex.daynightwallpaper.WallpaperSettings.ViewMode.AUTO_MOVE);
                        break;
                    case 2:
                        CellConfigView.this.settings.setViewMode(de.fenvemex.daynightwallpaper.WallpaperSettings.ViewMode.GYRO_MOTION);
                }
                updateLayoutVisibility();
                touchCallbacks.onFlash();
            }

            @Override
            public void b(TabLayout.Tab tab) {

            }

            @Override
            public void c(TabLayout.Tab tab) {

            }
        };
        viewModeTabs = addKeyedBinding(new TabSelectionCell(onTabSelectedListener), R.id.tablayout);

        // get references to changing layout items
        zoomFactorLayout = addKeyedBinding(new VisibilityBinding(), R.id.zoom_factor_layout);
        zoomFactorSeekBar = addKeyedBinding(new SeekBinding(), R.id.zoom_factor_seekbar);
        // Each seek bar id carries two bindings, one for progress and one for touch, and all three
        // seek bars share the touch listener from touchCallbacks.
        addKeyedBinding(new TouchBinding(touchCallbacks.getTouchListener()), R.id.zoom_factor_seekbar);

        speedLayout = addKeyedBinding(new VisibilityBinding(), R.id.speed_layout);
        speedSeekBar = addKeyedBinding(new SeekBinding(), R.id.speed_seekbar);
        addKeyedBinding(new TouchBinding(touchCallbacks.getTouchListener()), R.id.speed_seekbar);

        sensitivityLayout = addKeyedBinding(new VisibilityBinding(), R.id.sensitivity_layout);
        sensitivitySeekBar = addKeyedBinding(new SeekBinding(), R.id.sensitivity_seekbar);
        addKeyedBinding(new TouchBinding(touchCallbacks.getTouchListener()), R.id.sensitivity_seekbar);

        // seekbar value changes
        zoomFactorSeekBar.setListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so any progress change this listener receives is
                // written to settings, including changes made from code. The value is read from
                // the bar rather than from the progress argument.
                CellConfigView.this.settings.setViewModeZoom(seekBar.getProgress());
            }
        });

        speedSeekBar.setListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CellConfigView.this.settings.setViewModeSpeed(seekBar.getProgress());
            }
        });

        sensitivitySeekBar.setListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CellConfigView.this.settings.setViewModeSensitivity(seekBar.getProgress());
            }
        });

        // Runs after every listener is attached, so the card starts out showing the stored
        // settings and only the matching seek bars.
        syncViews();
        updateLayoutVisibility();
    }

    /**
     * Pushes settings into the controls: the mode picks tab 0, 1 or 2, and a mode outside these
     * three leaves the tab selection as it was. Each seek bar then gets its stored value.
     */
    public void syncViews() {
        switch (settings.getViewMode()) {
            case STATIC:
                viewModeTabs.setSelectedTab(0);
                break;
            case AUTO_MOVE:
                viewModeTabs.setSelectedTab(1);
                break;
            case GYRO_MOTION:
                viewModeTabs.setSelectedTab(2);
                break;
        }

        zoomFactorSeekBar.setProgress(settings.getViewModeZoom());
        speedSeekBar.setProgress(settings.getViewModeSpeed());
        sensitivitySeekBar.setProgress(settings.getViewModeSensitivity());
    }

    /**
     * Static shows no seek bar, auto-move shows zoom and speed, gyro shows zoom and sensitivity,
     * and any other mode shows none. The starting values leave speed visible, so each case must
     * hide what it does not use; for example, AUTO_MOVE only turns zoom on and relies on that
     * speed default.
     */
    public void updateLayoutVisibility() {
        int zoomVisibility = View.GONE;
        int speedVisibility = View.VISIBLE;
        int sensitivityVisibility = View.GONE;
        switch (settings.getViewMode()) {
            case STATIC:
                speedVisibility = View.GONE;
                zoomVisibility = View.GONE;
                break;
            case AUTO_MOVE:
                zoomVisibility = View.VISIBLE;
                break;
            case GYRO_MOTION:
                zoomVisibility = View.VISIBLE;
                speedVisibility = View.GONE;
                sensitivityVisibility = View.VISIBLE;
                break;
            default:
                speedVisibility = View.GONE;
                zoomVisibility = View.GONE;
                break;
        }

        zoomFactorLayout.setVisibility(zoomVisibility);
        speedLayout.setVisibility(speedVisibility);
        sensitivityLayout.setVisibility(sensitivityVisibility);
    }
}
