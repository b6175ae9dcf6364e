/*
 * Shows a community list with three link cells and a notification checkbox. a(Context) builds them
 * into items and a(LayoutInflater, ...) renders them, so building must come first. Each link tries
 * a specific handler first and falls back to a broader view intent when ActivityNotFoundException
 * is thrown, tracking which route was taken. The checkbox writes the notification setting and
 * schedules or cancels NewsService. While registered between r() and s(), the settings listener
 * pushes the stored value back into the checkbox on the UI thread.
 */
package de.fenvemex.daynightwallpaper.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.b.m;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.a.tracking.EventTracker;
import de.fenvemex.a.tracking.EventTypes.Category;
import de.fenvemex.android.utils.Observer;
import de.fenvemex.android.utils.preferences.community.NewsService;
import de.fenvemex.binding.ItemRenderer;
import de.fenvemex.binding.ViewItem;
import de.fenvemex.binding.widget.CheckBinding;
import de.fenvemex.daynightwallpaper.R;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.daynightwallpaper.ui.cells.CheckboxCell;
import de.fenvemex.daynightwallpaper.ui.cells.HeaderCell;

import java.util.ArrayList;

public class SocialFragment extends m
{
	private static final Logger log = LoggerFactory.getLogger(SocialFragment.class);

	/**
	 * Built in a(Context). updateNotificationItem dereferences it, so refreshUi must not run
	 * before a(Context).
	 */
	private CheckboxCell notificationItem;
	private WallpaperSettings settings;
	/**
	 * Records each route under the SOCIAL category: an event name, plus NATIVE or BROWSER for the
	 * two social links.
	 */
	private EventTracker tracker = new EventTracker(Category.SOCIAL);

	/** Refreshes the UI whenever the settings change. */
	private final Observer<WallpaperSettings> settingsListener = new Observer<WallpaperSettings>()
	{
		@Override
		public void onValueChanged(WallpaperSettings settings)
		{
			refreshUi();
		}
	};

	private final ArrayList<ViewItem> items = new ArrayList<>();

	public SocialFragment()
	{
	}

	/**
	 * Runs the checkbox update directly when the calling thread's looper is the main looper. From
	 * any other thread it posts the update through runOnUiThread, so the view is only touched on
	 * the UI thread.
	 */
	private void refreshUi()
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			updateNotificationItem();
		else
		{
			j().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					updateNotificationItem();
				}
			});
		}
	}

	private void updateNotificationItem()
	{
		// Copies the stored flag into the checkbox, so the checkbox reflects the setting rather
		// than the other way round.
		notificationItem.setChecked(settings.areNotificationsEnabled());
	}

	public static SocialFragment newInstance()
	{
		return new SocialFragment();
	}

	/**
	 * Each track call comes after its a(...) call in the same branch, so only the route that did
	 * not throw gets recorded.
	 */
	private void openFacebook()
	{
		// try first the native facebook client
		try
		{
			a(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/YOUR_PAGE_ID")));
			tracker.track("FACEBOOK", "NATIVE");
		}
		// fallback to browser
		catch (ActivityNotFoundException e)
		{
			a(new Intent(Intent.ACTION_VIEW, Uri.parse("http://touch.facebook.com/examplestudio")));
			tracker.track("FACEBOOK", "BROWSER");
		}
	}

	private void openTwitter()
	{
		// try first the native twitter client
		try
		{
			a(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=examplestudio")));
			tracker.track("TWITTER", "NATIVE");
		}
		// fallback to browser
		catch (ActivityNotFoundException e)
		{
			// Unlike openFacebook, this logs the missing native client at warn level before
			// falling back.
			log.warn(e.getMessage(), e);
			a(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/user?screen_name=examplestudio")));
			tracker.track("TWITTER", "BROWSER");
		}
	}

	private void openMoreApps()
	{
		// The referrer parameters are percent-encoded so they travel as one value. With package
		// name p, the referrer decodes to utm_source=p&utm_medium=own_app&utm_campaign=more_apps.
		final String playStoreUrl = "http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&referrer=utm_source%3D"
				+ j().getPackageName() + "%26utm_medium%3Down_app%26utm_campaign%3Dmore_apps";

		Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
		moreAppsIntent.setData(Uri.parse(playStoreUrl));
		// Pins the intent to one package. If that package has no matching activity,
		// ActivityNotFoundException sends control to the catch.
		moreAppsIntent.setPackage("com.android.vending");
		try
		{
			a(moreAppsIntent);
			tracker.track("MOREAPPS");
		}
		catch (ActivityNotFoundException e)
		{
			log.error(e.getMessage(), e);
			tracker.track("MOREAPPS_NO_PLAYSTORE");

			// A fresh intent without setPackage lets any handler for the URL take it. If this
			// second try succeeds, MOREAPPS_NO_PLAYSTORE is the only event recorded. If it fails
			// too, MOREAPPS_NO_BROWSER follows.
			moreAppsIntent = new Intent(Intent.ACTION_VIEW);
			moreAppsIntent.setData(Uri.parse(playStoreUrl));
			try
			{
				a(moreAppsIntent);
			}
			catch (ActivityNotFoundException e2)
			{
				log.error(e.getMessage(), e2);
				tracker.track("MOREAPPS_NO_BROWSER");
			}
		}
	}

	/** Inflates the list view and renders the items into it. */
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Renders whatever a(Context) put into items. If the list is empty, the container comes
		// back empty.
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
		// Clearing first keeps a repeated call from listing each of the four cells twice.
		items.clear();

		HeaderCell moreApps = new HeaderCell(a(de.fenvemex.android.utils.R.string.more_apps),
				a(de.fenvemex.android.utils.R.string.more_apps_summary),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openMoreApps();
					}
				});
		items.add(moreApps);

		HeaderCell feedbackItem = new HeaderCell(a(de.fenvemex.android.utils.R.string.pref_feedback),
				a(de.fenvemex.android.utils.R.string.pref_feedback_summary),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openFacebook();
					}
				});
		items.add(feedbackItem);

		HeaderCell followItem = new HeaderCell(a(de.fenvemex.android.utils.R.string.pref_follow),
				a(de.fenvemex.android.utils.R.string.pref_follow_summary),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openTwitter();
					}
				});
		items.add(followItem);

		// Unlike the opt-out cell in AboutFragment, this cell gets no checked state here.
		// refreshUi sets it from the settings when r() runs.
		notificationItem = new CheckboxCell(a(de.fenvemex.android.utils.R.string.pref_new_apps_notification),
				a(de.fenvemex.android.utils.R.string.pref_new_apps_notification_summary),
				new CheckBinding.CheckedListener()
				{
					@Override
					public void onCheckedChanged(CheckBinding caller)
					{
						log.info("notification checkbox:" + caller.isChecked());
						// The setting is written and the news alarm set or cancelled; the checkbox
						// later syncs through settingsListener.
						settings.setNotifications(caller.isChecked());
						if (caller.isChecked())
							NewsService.schedule(j());
						else
							NewsService.cancel(j());
					}
				});
		items.add(notificationItem);
	}

	@Override
	public void r()
	{
		super.r();

		// Registers the listener before refreshing. A change arriving between the two calls still
		// reaches the checkbox, and the refresh covers changes made while the listener was
		// unregistered.
		settings.addChangeListener(settingsListener);
		refreshUi();
	}

	@Override
	public void s()
	{
		super.s();

		// Matches the registration in r(). After this, settings changes no longer reach this
		// fragment's checkbox.
		settings.removeChangeListener(settingsListener);
	}
}
