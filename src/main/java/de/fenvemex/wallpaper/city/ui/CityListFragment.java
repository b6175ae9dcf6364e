/*
 * Shows the points of view as a recycler list of CityPovCell entries followed by one
 * MetropolisCell promo. Each cell's selected state is kept in step with the stored
 * WallpaperSettings scene and with whether the wallpaper is running. a(Bundle) builds the cells
 * and a(LayoutInflater, ...) attaches the adapter. r() registers a visibility listener and starts
 * a five-second timer, and s() removes both. povCells holds only the point-of-view cells, while
 * cells, the adapter's backing list, holds them plus the promo.
 */
package de.fenvemex.wallpaper.city.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.android.utils.SimpleObserver;
import de.fenvemex.binding.BindingAdapter;
import de.fenvemex.binding.ViewItem;
import de.fenvemex.daynightwallpaper.DayNightGLWallpaper;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.daynightwallpaper.ui.BaseFragment;
import de.fenvemex.daynightwallpaper.ui.StartDialog;
import de.fenvemex.daynightwallpaper.ui.decoration.ListSpacingDecoration;
import de.fenvemex.wallpaper.city.App;
import de.fenvemex.wallpaper.texture.Tile;
import de.fenvemex.wallpaper_hongkong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CityListFragment extends BaseFragment {
	private final static Logger LOG = LoggerFactory.getLogger(CityListFragment.class);

	/**
	 * The adapter wraps this list and it is changed in place, so additions reach the adapter
	 * without building a new one.
	 */
	private final ArrayList<ViewItem> cells = new ArrayList<>();
	private final ArrayList<CityPovCell> povCells = new ArrayList<>();
	private final BindingAdapter adapter = new BindingAdapter(cells);
	private List<Tile> povs;
	private WallpaperSettings wallpaperState;
	private SimpleObserver wallpaperListener = new SimpleObserver() {
		@Override
		public void onNotified() {
			refreshState();
		}
	};

	/**
	 * A cell counts as selected only when its pov equals the stored scene and the wallpaper is
	 * running. For example, with the scene set but the wallpaper stopped, every cell shows its
	 * fab. This needs wallpaperState, so it can only run after a(Bundle).
	 */
	private void refreshState() {
		Tile selected = wallpaperState.getScene();
		for (CityPovCell cell : povCells) {
			cell.setSelected(cell.getPov().equals(selected) && DayNightGLWallpaper.isRunning());
		}
		adapter.notifyDataSetChanged();
	}


	public static CityListFragment newInstance() {
		return new CityListFragment();
	}

	/**
	 * The scene is stored first. If the wallpaper isn't running, a StartDialog intent is passed to
	 * a(...). refreshState runs in both cases.
	 */
	private void setActivePov(Tile pov) {
		LOG.log("Set active pov to: %s", pov.name);
		wallpaperState.setScene(pov);
		if (!DayNightGLWallpaper.isRunning()) {
			Intent intent = new Intent(i(), StartDialog.class);
			a(intent);
		}

		refreshState();
	}

	/**
	 * A click is ignored only for a cell that is already selected while the wallpaper runs.
	 * Otherwise the pov is applied again, which leads to the StartDialog intent when the wallpaper
	 * is stopped.
	 */
	private void onPovCellClick(CityPovCell cell) {
		Tile pov = cell.getPov();
		if (!cell.isSelected() || !DayNightGLWallpaper.isRunning()) {
			setActivePov(pov);
		}
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
		RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
		// Converts 20 dp to pixels for the display density, e.g. 40 px at density 2.0.
		int paddingPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, k().getDisplayMetrics());
		list.a(new ListSpacingDecoration(paddingPx));
		list.setLayoutManager(new LinearLayoutManager(j()));
		list.setAdapter(adapter);

		return view;
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);

		// Assumes the application context is an App; the cast throws ClassCastException otherwise.
		povs = App.class.cast(i().getApplicationContext()).getPovs();
		wallpaperState = WallpaperSettings.getInstance(i());

		// Cells are created in createPovs order and all start unselected until refreshState runs.
		for (Tile pov : povs) {
			CityPovCell cell = new CityPovCell(i(), pov, false, new CityPovCell.OnCellClickListener() {
				@Override
				public void onCellClick(CityPovCell cell) {
					onPovCellClick(cell);
				}
			});
			povCells.add(cell);
		}
		cells.addAll(povCells);

		// The promo cell goes after all pov cells and is kept in a field so the timer task can
		// reach it.
		metropolisCell = new MetropolisCell(new MetropolisCell.OnActionListener() {
			@Override
			public void onVideoClick() {
				openYoutube("HMYad0VUbI4");
			}
			@Override
			public void onMarketClick() {
				openMarket();
			}
		}, new int[] {
				R.drawable.moscow_night_1024,
				R.drawable.tokyo_tower_sunset1_1024,
				R.drawable.peak_day_1024,
				R.drawable.esb_sunset1_1024,
				R.drawable.skyline_day_1024,
				R.drawable.panorama_night_1024,
				R.drawable.day_1024,
		});
		cells.add(metropolisCell);
	}

	public void openMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// %3D and %26 are URL-encoded = and &, so utm_source, utm_medium and utm_campaign travel
		// together as the single referrer value.
		String referrer="&referrer=utm_source%3D"+i().getPackageName()+"%26utm_medium%3Dinapp%26utm_campaign%3Dinstall";
		intent.setData(Uri.parse("market://details?id=com.example.wallpaper.dnc"+referrer));
		try {
			a(intent);
		} catch (ActivityNotFoundException error) {
			Toast.makeText(j(), R.string.full_version_no_android_playstore, Toast.LENGTH_LONG).show();
		}
	}

	public void openYoutube(String videoId) {
		// The app-scheme intent is tried first. If no activity handles it, the web watch URL is
		// used, and a failure of that second intent is not caught.
		Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
		try {
			a(appIntent);
		} catch (ActivityNotFoundException e) {
			a(webIntent);
		}
	}


	private Timer timer;
	private MetropolisCell metropolisCell;

	@Override
	public void r() {
		super.r();
		refreshState();
		DayNightGLWallpaper.addVisibilityListener(wallpaperListener);
		// Swap the promo cell background every five seconds
		timer = new Timer();
		// The task runs on the Timer's own thread, and metropolisCell must already be set by
		// a(Bundle).
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				metropolisCell.toggleBackground();
			}
		}, 5*1000, 5*1000);
	}

	@Override
	public void s() {
		super.s();
		// r() creates a new Timer each time, so cancelling here stops the one started last.
		timer.cancel();
		DayNightGLWallpaper.removeVisibilityListener(wallpaperListener);
	}
}
