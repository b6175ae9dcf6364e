/*
 * Shows the wallpaper configuration as a vertical RecyclerView of cells. While DayNightGLWallpaper
 * reports it is running, the list holds the view-mode cell and the sunset cell; otherwise it holds
 * one header that forwards clicks to a ConfigListener. onAttach builds the settings, cells and
 * touch callbacks, and onCreateView builds the list and root view that the fade animations act on.
 * r() registers the settings and visibility observers and s() removes them. Every settings change
 * recomputes today's sunrise and sunset on the main thread, and each switch into LOCATION mode
 * triggers a permission request.
 */
package de.fenvemex.daynightwallpaper.ui.config;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.fenvemex.android.LocationTracker;
import de.fenvemex.android.utils.Observer;
import de.fenvemex.android.utils.SimpleObserver;
import de.fenvemex.binding.BindingAdapter;
import de.fenvemex.binding.ViewItem;
import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.daynightwallpaper.DayNightGLWallpaper;
import de.fenvemex.daynightwallpaper.R;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.daynightwallpaper.ui.cells.HeaderCell;
import de.fenvemex.daynightwallpaper.ui.decoration.EdgeSpacingDecoration;
import de.fenvemex.solar.SceneSelector;
import de.fenvemex.wallpaper.texture.Point2D;

import java.util.ArrayList;
import java.util.Date;

/**
 * Contains the config card views.
 */
public class ConfigFragment extends Fragment {

    private static final Logger log = LoggerFactory.getLogger(ConfigFragment.class);

    private View rootView;
    private WallpaperSettings settings;

    /**
     * The adapter keeps a reference to this list, so rebuildCells must change it in place and
     * never assign a new list.
     */
    private ArrayList<ViewItem> cells = new ArrayList<>();
    private final BindingAdapter adapter = new BindingAdapter(cells);

    private CellConfigView viewModeCell;
    private SunsetSettingsCell sunsetCell;
    private LocationTracker locationProvider;
    private HeaderCell noSelectionCell;

    private ConfigListener configListener;

    /**
     * Resolved in onCreateView; the fades animate the root background between this color and fully
     * transparent.
     */
    private int transparentColor;

    /**
     * Holds the mode seen at the previous change, so a permission request happens on entering
     * LOCATION and not on every later change made while already in LOCATION.
     */
    private SceneSelector.SceneMode lastMode;

    /**
     * Runs on any settings change, possibly off the main thread; each switch to LOCATION mode asks
     * for permission.
     */
    private Observer<WallpaperSettings> settingsListener = new Observer<WallpaperSettings>() {
        @Override
        public void onValueChanged(WallpaperSettings value) {
            if (value.getSunsetSunriseMode() == SceneSelector.SceneMode.LOCATION
                    && lastMode != SceneSelector.SceneMode.LOCATION) {
                requestLocationPermission();
            }
            // Updated only after the comparison, so the check above still sees the previous mode.
            lastMode = value.getSunsetSunriseMode();
            refreshOnUiThread();
        }
    };

    /**
     * Rebuilds the list whenever the wallpaper's visibility notifies, switching between the two
     * config cells and the no-selection header.
     */
    private SimpleObserver visibilityListener = new SimpleObserver() {
        @Override
        public void onNotified() {
            rebuildCells();
        }
    };

    private void requestLocationPermission() {
        if (!n()) {
            return;
        }
        // PermissionHelper returns at once if coarse location is already granted, so repeated
        // calls are harmless.
        PermissionHelper.requestPermission(getActivity());
    }

    /**
     * Relies on the three cells built in onAttach. Example: a running wallpaper gives two rows,
     * viewModeCell then sunsetCell; otherwise the list has the single header.
     */
    private void rebuildCells() {
        cells.clear();
        if (DayNightGLWallpaper.isRunning()) {
            cells.add(viewModeCell);
            cells.add(sunsetCell);
        } else {
            cells.add(noSelectionCell);
        }
        // Needed because the list was changed behind the adapter's back; without it the
        // RecyclerView keeps showing the old rows.
        adapter.notifyDataSetChanged();
    }

    public interface ConfigListener {

        void onNoSelectionClick();

    }

    public static ConfigFragment newInstance() {
        return new ConfigFragment();
    }

    /**
     * Jumps straight to the end state below Lollipop, because ObjectAnimator.ofArgb needs API 21.
     * Otherwise it runs alpha 1.0 to 0.33 and the background to transparent together over 400 ms.
     */
    private void fadeOut() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
            rootView.setAlpha(0.33f);
        } else {
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0.33f);
            ObjectAnimator bgAnimator = ObjectAnimator.ofArgb(rootView, "backgroundColor", transparentColor, Color.TRANSPARENT);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(400);
            animatorSet.playTogether(fadeAnimator, bgAnimator);

            animatorSet.start();
        }
    }

    /**
     * Mirror of fadeOut: alpha 0.33 back to 1.0 and the background from transparent back to
     * transparentColor, with the same API 21 split.
     */
    private void fadeIn() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rootView.setBackgroundColor(transparentColor);
            rootView.setAlpha(1.0f);
        } else {
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0.33f, 1.0f);
            ObjectAnimator bgAnimator = ObjectAnimator.ofArgb(rootView, "backgroundColor", Color.TRANSPARENT, transparentColor);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(400);
            animatorSet.playTogether(fadeAnimator, bgAnimator);

            animatorSet.start();
        }
    }

    /**
     * Settings observers may call in on another thread, so view updates are posted to the
     * activity's UI thread unless this already is the main looper.
     */
    private void refreshOnUiThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateSunTimes();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSunTimes();
                }
            });
        }
    }

    /**
     * Computes today's day window from the scene origin, the current mode, the location tracker
     * and the manual times. It then hands the window, the permission state and the city name to
     * sunsetCell. refresh() must come last because setLocationPermitted and setOriginName only
     * store their values.
     */
    private void updateSunTimes() {
        viewModeCell.syncViews();
        viewModeCell.updateLayoutVisibility();
        Point2D coord = settings.getScene().origin;
        int timeSunset = settings.getTimeSunset();
        int timeSunrise = settings.getTimeSunrise();
        SceneSelector.DayWindow dw = SceneSelector.computeTimes(new Date(), coord, settings.getSunsetSunriseMode(), locationProvider, timeSunset, timeSunrise);
        sunsetCell.setSunTimes(dw);
        sunsetCell.setLocationPermitted(hasLocationPermission());
        sunsetCell.setOriginName(settings.getScene().cityName);
        sunsetCell.refresh();
    }

    private boolean hasLocationPermission() {
        // Checks only coarse location, the same permission PermissionHelper checks before asking.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        // The root view and this color must exist before any touch callback fires, since both fade
        // methods use them.
        transparentColor = ContextCompat.getColor(getActivity(), R.color.primary_transparent);

        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.list);
        // Pixel size taken from a dimension resource and given to the edge spacing decoration.
        int margin = getResources().getDimensionPixelSize(R.dimen.cell_spacing_0_5);
        list.a(new EdgeSpacingDecoration(margin));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.b(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Settings are fetched here rather than in onCreateView because the cells built below and
        // the listeners registered in r() all read them.
        settings = WallpaperSettings.getInstance(context);

        // onFlash dims the page and restores it 1000 ms later through rootView.postDelayed; onDim
        // and onRestore move to either end immediately and are paired by the touch listener in
        // TouchCallbacks.
        final TouchCallbacks touchCallbacks = new TouchCallbacks() {
            @Override
            public void onFlash() {
                fadeOut();
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeIn();
                    }
                }, 1000);
            }

            @Override
            public void onRestore() {
                fadeIn();
            }

            @Override
            public void onDim() {
                fadeOut();
            }

        };
        noSelectionCell = new HeaderCell(getString(R.string.config_no_selection_title),
                getString(R.string.config_no_selection_description),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener is allowed; clicks on the header then do nothing.
                        if (configListener != null) {
                            configListener.onNoSelectionClick();
                        }
                    }
                });

        viewModeCell = new CellConfigView(settings, touchCallbacks, new Runnable() {
            @Override
            public void run() {
                InfoDialog.newInstance(ConfigFragment.this, R.layout.info_config_view_mode);
            }
        });
        // The permission button in the sunset cell leads to the same request path as a settings
        // switch into LOCATION.
        sunsetCell = new SunsetSettingsCell(context, settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocationPermission();
            }
        }, touchCallbacks, new Runnable() {
            @Override
            public void run() {
                InfoDialog.newInstance(ConfigFragment.this, R.layout.info_config_sunset_sunrise_mode);
            }
        });
        // Passed to SceneSelector.computeTimes on every refresh, where it serves the LOCATION
        // mode.
        locationProvider = new LocationTracker(getActivity());
    }

    public void setConfigListener(ConfigListener configListener) {
        this.configListener = configListener;
    }

    /**
     * lastMode is seeded from the current settings after the listener is added, so a mode that is
     * already LOCATION does not trigger a request; only a later change into it does. The list is
     * rebuilt last so it matches the wallpaper's current state.
     */
    @Override
    public void r() {
        super.r();
        settings.addChangeListener(settingsListener);
        lastMode = settings.getSunsetSunriseMode();
        refreshOnUiThread();
        DayNightGLWallpaper.addVisibilityListener(visibilityListener);
        rebuildCells();
    }

    @Override
    public void s() {
        super.s();
        settings.removeChangeListener(settingsListener);
        DayNightGLWallpaper.removeVisibilityListener(visibilityListener);
    }

}
