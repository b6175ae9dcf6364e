/*
 * Shows an about list made of two header cells and one checkbox. Each header cell opens a web page
 * through a view intent and records a tracking event, and the checkbox sets the tracker's
 * analytics opt-out. a(Context) builds the cells into items, and a(LayoutInflater, ...) renders
 * whatever items holds, so the items must be built before they are rendered. Between r() and s()
 * the fragment listens to WallpaperSettings and calls refreshUi on each change.
 */
package de.fenvemex.daynightwallpaper.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.a.tracking.EventTracker;
import de.fenvemex.a.tracking.EventTypes.Category;
import de.fenvemex.android.utils.Observer;
import de.fenvemex.binding.ItemRenderer;
import de.fenvemex.binding.ViewItem;
import de.fenvemex.binding.widget.CheckBinding;
import de.fenvemex.daynightwallpaper.R;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.daynightwallpaper.ui.cells.CheckboxCell;
import de.fenvemex.daynightwallpaper.ui.cells.HeaderCell;

import java.util.ArrayList;

public class AboutFragment extends BaseFragment
{
	private static final Logger log = LoggerFactory.getLogger(AboutFragment.class);

	/**
	 * Records the link clicks and opt-out changes under the ABOUT category, and its opt-out flag
	 * backs the checkbox.
	 */
	private final EventTracker tracker = new EventTracker(Category.ABOUT);

	private CheckboxCell optOutItem;

	/**
	 * Set in a(Context). r() and s() dereference it, so they rely on a(Context) having run first.
	 */
	private WallpaperSettings settings;

	/** Refreshes the UI whenever the settings change. */
	private final Observer<WallpaperSettings> settingsListener = new Observer<WallpaperSettings>()
	{
		@Override
		public void onValueChanged(WallpaperSettings settings)
		{
			refreshUi();
		}
	};

	/**
	 * Rendering walks this list from front to back, so the order in which cells are added is the
	 * order they appear on screen.
	 */
	private final ArrayList<ViewItem> items = new ArrayList<ViewItem>();

	public static AboutFragment newInstance()
	{
		return new AboutFragment();
	}

	/**
	 * Runs the update directly when the calling thread's looper is the main looper. From any other
	 * thread it posts the update through runOnUiThread, so views are only touched on the UI
	 * thread.
	 */
	private void refreshUi()
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			updateItems();
		else
		{
			j().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					updateItems();
				}
			});
		}
	}

	private void updateItems()
	{
	}

	/** Inflates the list view and renders the items into it. */
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates with attachToRoot false, so the caller attaches the returned view. Each item is
		// then rendered into the view_list container in list order.
		View v = inflater.inflate(R.layout.fragment_linear_list_view, container, false);
		ViewGroup parent = (ViewGroup) v.findViewById(R.id.view_list);
		ItemRenderer renderer = new ItemRenderer();
		for (ViewItem item : items)
			renderer.render(item, parent);
		return v;
	}

	/** Builds the list items when the fragment is attached. */
	@Override
	public void a(Context context)
	{
		super.a(context);
		log.info("onAttach called");

		settings = WallpaperSettings.getInstance(j());
		// Clearing before adding keeps a repeated call from listing each of the three cells twice.
		items.clear();

		HeaderCell aboutItem = new HeaderCell(a(R.string.about_apps_on_air), a(R.string.about_apps_on_air_summary),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example"));
						a(intent);
						// The event is recorded after the a(intent) call, so it is skipped if that
						// call throws.
						tracker.track("ABOUT");
					}
				});
		items.add(aboutItem);

		HeaderCell privacyItem = new HeaderCell(a(de.fenvemex.android.utils.R.string.privacy_policy),
				a(de.fenvemex.android.utils.R.string.privacy_policy_summary), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/w/privacy.htm"));
				a(intent);
				tracker.track("PRIVACY_POLICY");
			}
		});
		items.add(privacyItem);

		optOutItem = new CheckboxCell(a(de.fenvemex.android.utils.R.string.analytics_opt_out),
				a(de.fenvemex.android.utils.R.string.analytics_opt_out_summary), new CheckBinding.CheckedListener()
		{
			@Override
			public void onCheckedChanged(CheckBinding caller)
			{
				boolean isOptOut = caller.isChecked();
				// The new state goes to the tracker first, and then ANALYTICS_OPTOUT is tracked
				// with ON or OFF.
				tracker.setOptOut(isOptOut);
				if (isOptOut)
					tracker.track("ANALYTICS_OPTOUT", "ON");
				else
					tracker.track("ANALYTICS_OPTOUT", "OFF");
			}
		});
		// Seeds the checkbox from the tracker's stored flag, so each rebuild shows the current
		// choice.
		optOutItem.setChecked(tracker.isOptOut());
		items.add(optOutItem);
	}

	@Override
	public void r()
	{
		super.r();

		// The listener stays registered only between this call and s(). The immediate refreshUi
		// catches up with changes made while it was unregistered.
		settings.addChangeListener(settingsListener);
		refreshUi();
	}

	@Override
	public void s()
	{
		super.s();

		// Pairs with the registration in r(). Without it, settings changes would keep calling into
		// this fragment.
		settings.removeChangeListener(settingsListener);
	}
}
