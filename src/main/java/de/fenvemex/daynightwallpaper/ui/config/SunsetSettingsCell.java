/*
 * Shows the sunrise and sunset mode as tabs, a slideshow delay seek bar, sunrise and sunset
 * labels, a permission button and the origin city name. User input goes into WallpaperSettings:
 * tab picks, seek bar changes and, in MANUAL mode, times chosen in a picker. refresh() reads the
 * settings back and decides what is visible and how it is colored. The caller first pushes sun
 * times, the permission state and the origin name, then calls refresh(), because only setSunTimes
 * updates the display by itself. A static factory builds the tabs in SunsetMode order, so tab
 * position equals the mode's ordinal.
 */
package de.fenvemex.daynightwallpaper.ui.config;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TimePicker;

import de.fenvemex.binding.LayoutItem;
import de.fenvemex.binding.ResourceViewFactory;
import de.fenvemex.binding.widget.ClickBinding;
import de.fenvemex.binding.widget.SeekBinding;
import de.fenvemex.binding.widget.TextBinding;
import de.fenvemex.binding.widget.TextColorBinding;
import de.fenvemex.binding.widget.TouchBinding;
import de.fenvemex.binding.widget.VisibilityBinding;
import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.daynightwallpaper.R;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.daynightwallpaper.ui.appearance.TabSelectionCell;
import de.fenvemex.solar.SceneSelector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * View of the wallpaper sunset/sunrise mode selection.
 */
public class SunsetSettingsCell extends LayoutItem {

    private static final Logger log = LoggerFactory.getLogger(SunsetSettingsCell.class);

    /**
     * The same id goes to the static factory and to super, so cells of this type are built by the
     * factory that adds the tabs.
     */
    private static final int cellLayoutRes = R.layout.cell_config_sunrise_mode;

    private final WallpaperSettings settings;
    private final TextBinding sunriseText;
    private final TextColorBinding sunriseDisplay;
    private final TextBinding sunsetText;
    private final TextColorBinding sunsetDisplay;
    private final TextBinding cityText;
    private final VisibilityBinding sunTimesDisplay;
    private final VisibilityBinding permissionRequired;
    /**
     * Null until setSunTimes is called; while null, the time labels keep whatever text they had.
     */
    private SceneSelector.DayWindow sunTimes;

    private final int secondaryTextColor;
    private final int accentColor;
    private final TabSelectionCell modeTabs;
    private final VisibilityBinding slideshowLayout;
    private final SeekBinding delaySeekBar;
    /**
     * hasLocation and originName are read only inside refresh(), so their setters take effect at
     * the next refresh.
     */
    private boolean hasLocation;
    private String originName = "";

    // adds one tab per mode to the inflated layout
    static {
        registerFactory(new ResourceViewFactory(cellLayoutRes) {
            @Override
            public View createView(ViewGroup parent) {
                View root = super.createView(parent);
                TabLayout tabLayout = (TabLayout) root.findViewById(R.id.tablayout);
                for (SunsetMode mode : SunsetMode.values()) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.c(mode.getIconRes());
                    tab.d(mode.getNameRes());
                    // Drawable.setTintList needs API 21, so older devices keep the icons untinted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ColorStateList csl = ContextCompat.getColorStateList(root.getContext(), R.color.tab_secondary_state_list);
                        tab.getIcon().setTintList(csl);
                    }
                    tabLayout.a(tab);
                }
                // Fixed mode spreads the four tabs across the full width instead of letting them
                // scroll.
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                return root;
            }
        }, cellLayoutRes);
    }

    public SunsetSettingsCell(Context context, WallpaperSettings settings,
                              final View.OnClickListener onPermissionRequest,
                              final TouchCallbacks touchCallbacks,
                              final Runnable infoAction) {
        super(cellLayoutRes);
        // Both colors are resolved once here; refresh picks between them by mode.
        secondaryTextColor = ContextCompat.getColor(context, R.color.secondary_text);
        accentColor = ContextCompat.getColor(context, R.color.accent);
        addKeyedBinding(new ClickBinding(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoAction != null) {
                    infoAction.run();
                }
            }
        }), R.id.config_vm_info_btn);
        this.settings = settings;
        // Binding the tab selection with this listener lets TabSelectionCell detach it during
        // programmatic selection, so refresh does not re-enter the listener.
        modeTabs = addKeyedBinding(new TabSelectionCell(createTabListener(touchCallbacks)), R.id.tablayout);
        slideshowLayout = addKeyedBinding(new VisibilityBinding(), R.id.slide_show_delay_layout);
        delaySeekBar = addKeyedBinding(new SeekBinding(), R.id.slide_show_delay_seekbar);
        // A second binding on the same seek bar: touching it dims the page and releasing restores
        // it, while the SeekBinding still handles the drag.
        addKeyedBinding(new TouchBinding(touchCallbacks.getTouchListener()), R.id.slide_show_delay_seekbar);

        // Progress runs 0 to 15000 and maps inversely to the delay, so moving the thumb right
        // shortens the slideshow interval.
        delaySeekBar.setMax(15000);
        delaySeekBar.setListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 5000 gives delay 15000 - 5000 = 10000, which is written
                // straight to settings.
                int delay = delayFromProgress(progress);
                log.debug("Set slideshow delay to:" + delay);
                SunsetSettingsCell.this.settings.setSlideshowDelay(delay);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sunriseText = addKeyedBinding(new TextBinding(), R.id.textSunrise);
        sunriseDisplay = addKeyedBinding(new TextColorBinding(), R.id.textSunrise);
        addKeyedBinding(new ClickBinding(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(v.getContext(), true, touchCallbacks);
            }
        }), R.id.textSunrise);
        sunsetText = addKeyedBinding(new TextBinding(), R.id.textSunset);
        sunsetDisplay = addKeyedBinding(new TextColorBinding(), R.id.textSunset);

        addKeyedBinding(new ClickBinding(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(v.getContext(), false, touchCallbacks);
            }
        }), R.id.textSunset);
        sunTimesDisplay = addKeyedBinding(new VisibilityBinding(), R.id.sunrise_sunset_display);

        permissionRequired = addKeyedBinding(new VisibilityBinding(), R.id.btn_permission_required);
        addKeyedBinding(new ClickBinding(onPermissionRequest), R.id.btn_permission_required);

        cityText = addKeyedBinding(new TextBinding(), R.id.textCity);
        refresh();
    }

    private int delayFromProgress(int progress) {
        // Math.max keeps the result from going below zero; across the 0 to 15000 range the delay
        // runs 15000 down to 0.
        return Math.max(0, 15000 - progress);
    }

    private TabLayout.OnTabSelectedListener createTabListener(final TouchCallbacks touchCallbacks) {
        return new TabLayout.OnTabSelectedListener() {
            // The tab position is used as an index into SunsetMode.values(), which matches because
            // the factory added tabs in that order. After storing the mode, refresh() updates
            // visibility and onFlash briefly dims the page.
            @Override
            public void a(TabLayout.Tab tab) {
                log.debug("Selected:" + tab.getPosition());
                SunsetMode mode = SunsetMode.values()[tab.getPosition()];
                settings.setSunsetSunriseMode(mode.getMode());
                refresh();
                touchCallbacks.onFlash();
            }

            @Override
            public void b(TabLayout.Tab tab) {
            }

            @Override
            public void c(TabLayout.Tab tab) {
            }
        };
    }


    private void showTimePicker(Context context, final boolean sunrise, final TouchCallbacks callbacks) {
        // Times can be picked only in MANUAL mode; in every other mode a click on a time label
        // does nothing.
        if (settings.getSunsetSunriseMode() == SceneSelector.SceneMode.MANUAL) {
            TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Times are stored as hour * 100 + minute; example: 06:45 becomes 645.
                    int time = hourOfDay * 100 + minute;
                    if (sunrise) {
                        settings.setTimeSunrise(time);
                    } else {
                        settings.setTimeSunset(time);
                    }
                    callbacks.onFlash();
                }
            };
            int time = sunrise ? settings.getTimeSunrise() : settings.getTimeSunset();
            // Decodes the same format: 645 / 100 = 6 hours and 645 % 100 = 45 minutes; the final
            // true asks for a 24-hour picker.
            new TimePickerDialog(context, timeSetListener, time / 100, time % 100, true).show();
        }
    }

    private int progressFromDelay() {
        // Inverse of delayFromProgress: a stored delay of 3000 gives progress 12000.
        return 15000 - (int) settings.getSlideshowDelay();
    }

    private void updateTimeLabels() {
        if (sunTimes != null) {
            // A short time format for the default locale, so labels follow the device's 12- or
            // 24-hour convention.
            DateFormat hmText = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
            sunriseText.setText(hmText.format(sunTimes.sunrise));
            sunsetText.setText(hmText.format(sunTimes.sunset));
        }
    }

    public void refresh() {
        // The tab index comes from the mode's ordinal, which is valid because the tabs were added
        // in enum order.
        modeTabs.setSelectedTab(SunsetMode.fromMode(settings.getSunsetSunriseMode()).ordinal());
        delaySeekBar.setProgress(progressFromDelay());
        // The defaults cover ORIGIN and a permitted LOCATION: secondary-colored times shown, no
        // slideshow row, no permission button. The switch then changes only what differs per mode.
        // Example: LOCATION without permission hides the times and shows the button.
        int timeTextColor = secondaryTextColor;
        boolean showSlideSettings = false;
        boolean showWindowTimes = true;
        boolean showPermissionRequired = false;
        String city = null;
        switch (settings.getSunsetSunriseMode()) {
            case MANUAL:
                timeTextColor = accentColor;
                break;
            case SLIDESHOW:
                showSlideSettings = true;
                showWindowTimes = false;
                break;
            case LOCATION:
                if (!hasLocation) {
                    showWindowTimes = false;
                    showPermissionRequired = true;
                }
                break;
            case ORIGIN:
                // Only ORIGIN shows a city; in every other mode the city text is set to null.
                city = originName;
                break;
        }

        cityText.setText(city);
        slideshowLayout.setVisible(showSlideSettings);
        sunsetDisplay.setColor(timeTextColor);
        sunriseDisplay.setColor(timeTextColor);
        sunTimesDisplay.setVisible(showWindowTimes);
        permissionRequired.setVisible(showPermissionRequired);
        // Called last so labels reflect the current sunTimes even when no new window was pushed.
        updateTimeLabels();
    }

    public void setSunTimes(SceneSelector.DayWindow sunTimes) {
        // Unlike the other setters, this one updates the labels immediately, without waiting for
        // refresh.
        this.sunTimes = sunTimes;
        updateTimeLabels();
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    public void setLocationPermitted(boolean permitted) {
        this.hasLocation = permitted;
    }
}
