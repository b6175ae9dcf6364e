/*
 * Drives a wallpaper crossfade loop on a TaskScheduler. updateTask asks SceneSelector for a
 * texture pair and starts fadeTask. fadeTask raises the blend past 1, then makes the new pair
 * current and schedules the next update. Mode, source, interval and manual-time changes trigger an
 * immediate update. Both tasks share the two texture fields, and onUpdate runs after every blend
 * change.
 */
package de.fenvemex.solar;

import android.content.Context;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.android.LocationTracker;
import de.fenvemex.android.TaskScheduler;
import de.fenvemex.solar.SceneSelector.SceneMode;
import de.fenvemex.wallpaper.texture.Tile;
import de.fenvemex.wallpaper.texture.TexturePair;

import java.util.concurrent.TimeUnit;

public class WallpaperUpdater {
    private final static Logger LOG = LoggerFactory.getLogger(WallpaperUpdater.class);
    /**
     * Static, so setSlideshowInterval changes it for every instance.
     */
    private static long slideshowInterval = TimeUnit.SECONDS.toMillis(10);
    private static final long refreshInterval = TimeUnit.MINUTES.toMillis(1);

    private SceneSelector sceneSelector;
    private WallpaperRenderer renderer;
    private SceneMode mode;
    private Tile source;
    private TexturePair currentTexture;
    private TexturePair nextTexture;

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            LOG.debug("image updater running...");
            TexturePair next = sceneSelector.selectScene(source, mode, locationProvider);

            // On the first run there is nothing to fade from, so both sides get the new pair.
            if (currentTexture == null) {
                currentTexture = next;
                nextTexture = next;
            } else if (!next.equals(currentTexture)) {
                nextTexture = next;
            }

            renderer.setScenes(currentTexture, nextTexture);
            renderer.setBlend(0);

            // The fade starts even when the pair is unchanged; this keeps the loop alive, since
            // only the end of the fade schedules the next update.
            scheduler.schedule(fadeTask);
            onUpdate.run();
            LOG.debug("textureChanged:" + currentTexture.fullRes + " - " + nextTexture.fullRes);
        }
    };

    private final Runnable fadeTask = new Runnable() {
        float progress = 0;
        float step = .015f;
        @Override
        public void run() {
            // At 0.015 per step every 20 ms, progress passes 1 after 67 steps (66 reach 0.99),
            // about 1.3 s.
            progress += step;
            if (progress > 1) {
                progress = 0;
                // Both sides now hold the new pair, and the setBlend below applies the reset
                // progress of 0.
                currentTexture = nextTexture;

                renderer.setScenes(currentTexture, nextTexture);
                // Mode is null until setMode, which counts as not SLIDESHOW, so the wait is one
                // minute.
                scheduler.scheduleDelayed(updateTask, mode == SceneMode.SLIDESHOW ? slideshowInterval : refreshInterval);
            } else {
                scheduler.scheduleDelayed(fadeTask, 20);
            }

            renderer.setBlend(progress);
            onUpdate.run();
        }
    };

    private final TaskScheduler scheduler;
    private LocationTracker locationProvider;
    private Runnable onUpdate;

    public WallpaperUpdater(Context context, TaskScheduler scheduler, Tile source, WallpaperRenderer renderer, Runnable onUpdate) {
        this.renderer = renderer;
        this.onUpdate = onUpdate;
        this.scheduler = scheduler;
        this.source = source;
        this.locationProvider = new LocationTracker(context);
        this.sceneSelector = new SceneSelector();
    }

    /**
     * Only LOCATION mode starts position updates.
     */
    public void startLocation() {
        if (mode == SceneMode.LOCATION) {
            locationProvider.startUpdates();
        }
    }

    public void stopLocation() {
        locationProvider.stopUpdates();
    }

    public void onManualTimesChanged(int sunrise, int sunset) {
        if (sceneSelector.updateManualTimes(sunrise, sunset)) {
            scheduler.schedule(updateTask);
        }
    }
    
    public void setSlideshowInterval(long interval){
		if(slideshowInterval!=interval){
			slideshowInterval = interval;
			scheduler.schedule(updateTask);
		}
    }

    public void setMode(SceneMode newMode) {
        if (mode != newMode) {
            mode = newMode;
            scheduler.schedule(updateTask);
            startLocation();
        }
        LOG.debug("Mode: %s", newMode.name());
    }

    public void setSource(Tile source) {
        if (!this.source.equals(source)) {
            this.source = source;
            scheduler.schedule(updateTask);
        }
    }

}
