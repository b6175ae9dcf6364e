/*
 * Robolectric tests that build MainActivity anew before each test and drive it through views found
 * by id: tabs, pager, app-bar image, list items of the visible fragment, fabs, the ad box and the
 * toolbar menu. The helpers find the visible fragment and its item list, pop the next started
 * intent from the activity's shadow, register resolvable intents and idle the main looper, so that
 * posted work and fades finish before anything is asserted. Tests that need the wallpaper running
 * start the DayNightGLWallpaper service through Robolectric. The end() method pauses the activity
 * unless a test has already destroyed it.
 */
package de.fenvemex.wallpaper.city.ui;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;

import de.fenvemex.daynightwallpaper.DayNightGLWallpaper;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.daynightwallpaper.ui.AboutFragment;
import de.fenvemex.daynightwallpaper.ui.StartDialog;
import de.fenvemex.daynightwallpaper.ui.config.ConfigFragment;
import de.fenvemex.wallpaper.texture.TexturePair;
import de.fenvemex.wallpaper.texture.Tile;
import de.fenvemex.wallpaper_hongkong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its scene and promo cards, the picker, the settings hint, share. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Rebuilt by start() for each test; screen drives lifecycle steps such as pause and destroy,
	 * and main is the activity it controls.
	 */
	private ActivityController<MainActivity> screen;
	private MainActivity main;

	@Before
	public void start() {
		// setup() runs create, start, postCreate, resume and visible, so views and fragments exist
		// when a test begins.
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
	}

	/** Pausing stops the scene list's five-second timer. */
	@After
	public void end() {
		// The app-bar test pauses and destroys the activity itself, so it is not paused a second
		// time here.
		if (!main.isDestroyed()) {
			screen.pause();
		}
	}

	/** A tab shows its page and a page selects its tab; app-bar touch fades the pager; cancel hides the ad box. */
	@Test
	public void tabsAndPagerKeepInStepAppBarTouchFadesPagerAndCancelHidesAd() {
		// The click selects the fourth tab, and the tab listener moves the pager to its page.
		tab(3).performClick();
		assertTrue(shown() instanceof AboutFragment);
		// a swipe to the settings page
		main.<android.support.v4.view.ViewPager>findViewById(R.id.pager).setCurrentItem(1);
		// setCurrentItem tells the page listeners, which select tab 1 and so unselect tab 3; this
		// checks the pager-to-tab direction.
		assertTrue(tab(1).isSelected() && !tab(3).isSelected());

		View pager = main.findViewById(R.id.pager);
		touch(R.id.appbar_bgimage, MotionEvent.ACTION_DOWN);
		assertEquals(0f, pager.getAlpha(), 0);
		// The release goes to a different view than the press, yet alpha returns to 1.
		touch(R.id.toolbar, MotionEvent.ACTION_UP);
		assertEquals(1f, pager.getAlpha(), 0);
		// A press ended by a cancel instead of a release must also leave the pager fully shown.
		touch(R.id.toolbar, MotionEvent.ACTION_DOWN);
		touch(R.id.toolbar, MotionEvent.ACTION_CANCEL);
		assertEquals(1f, pager.getAlpha(), 0);

		View ads = main.findViewById(R.id.ad_container);
		assertEquals(View.GONE, ads.getVisibility());
		((AdListener) ReflectionHelpers.getField(main.findViewById(R.id.adView), "adListener")).a();
		assertEquals(View.VISIBLE, ads.getVisibility());
		main.findViewById(R.id.btn_cancel).performClick();
		assertEquals(View.GONE, ads.getVisibility());
	}

	/** The app bar: the scene's day image at half size, reloaded on a scene change from any thread, not after destroy. */
	@Test
	public void appBarShowsSceneAtHalfSizeAndFollowsChangesUntilDestroyed() throws Exception {
		WallpaperSettings settings = WallpaperSettings.getInstance(main);
		Tile peak = settings.getScene();
		// The expected width comes from decoding the same resource, so a bitmap N pixels wide must
		// show as N / 2 (integer division).
		assertEquals(BitmapFactory.decodeResource(main.getResources(), R.drawable.peak_day_1024).getWidth() / 2, appBar().getWidth());
		assertEquals(R.drawable.peak_day_1024, shadowOf(appBar()).getCreatedFromResId());
		// peak.night is passed where peak.day was and the reverse, so the app bar should switch to
		// the night image.
		Tile night = new Tile("night", peak.origin, "", "", peak.night, peak.day, new TexturePair[0], new TexturePair[0]);
		Thread other = new Thread(() -> settings.setScene(night));
		other.start();
		other.join();
		// join() waits for the other thread, then idle() runs what was posted to the main looper,
		// after which the new bitmap must be in place.
		idle();
		assertEquals(R.drawable.peak_night_1024, shadowOf(appBar()).getCreatedFromResId());
		screen.pause().stop().destroy();
		// After destroy the scene change must no longer reach the app bar, which keeps the night
		// image.
		settings.setScene(peak);
		assertEquals(R.drawable.peak_night_1024, shadowOf(appBar()).getCreatedFromResId());
	}

	/** A tap swaps day and night, the fab opens the picker while the wallpaper is off, the running scene is marked. */
	@Test
	public void sceneCardTogglesDayNightFabOpensPickerAndRunningSceneIsMarked() {
		View card = item(0);
		card.performClick();
		// Idling lets the cross-fade finish, so the alphas read exactly 0 and 1.
		idle();
		assertEquals(0f, card.findViewById(R.id.background_image1).getAlpha(), 0);
		assertEquals(1f, card.findViewById(R.id.background_image2).getAlpha(), 0);
		card.performClick();
		idle();
		assertEquals(1f, card.findViewById(R.id.background_image1).getAlpha(), 0);

		card.findViewById(R.id.fab).performClick();
		// next() removes that intent from the shadow's queue, so later calls see only newer
		// starts.
		assertEquals(StartDialog.class.getName(), next().getComponent().getClassName());

		DayNightGLWallpaper wallpaper = Robolectric.setupService(DayNightGLWallpaper.class);
		// Read again after the service starts, since the list may have rebuilt its item views.
		card = item(0);
		assertEquals(View.GONE, card.findViewById(R.id.fab).getVisibility());
		assertEquals(0f, card.getElevation(), 0);

		wallpaper.onDestroy();
		card = item(0);
		assertEquals(View.VISIBLE, card.findViewById(R.id.fab).getVisibility());
		assertEquals(main.getResources().getDimensionPixelSize(R.dimen.card_elevation), card.getElevation(), 0);
	}

	/** The promo card; no store app: a toast; no video app: the web page. */
	@Test
	public void promoCardOpensMarketWithReferrerAndVideoAppElseWebAndSwapsBackground() {
		// With checkActivities(true), startActivity throws ActivityNotFoundException for an intent
		// no activity resolves; the assertions show the app then starts nothing and shows a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		View card = item(1);
		card.findViewById(R.id.fab).performClick();
		assertNull(next());
		assertEquals(main.getString(R.string.full_version_no_android_playstore), ShadowToast.getTextOfLatestToast());
		// The expected market URI carries a URL-encoded referrer made from this app's package.
		Uri market = Uri.parse("market://details?id=com.example.wallpaper.dnc&referrer=utm_source%3Dde.fenvemex.wallpaper_hongkong%26utm_medium%3Dinapp%26utm_campaign%3Dinstall");
		assertEquals(market, resolvableThenClick(market, card.findViewById(R.id.fab)));

		Uri web = Uri.parse("http://www.youtube.com/watch?v=HMYad0VUbI4");
		// While only the web URI resolves it is the one opened; after the app URI also resolves,
		// the app URI wins, so the order of these two checks matters.
		assertEquals(web, resolvableThenClick(web, card.findViewById(R.id.fab2)));
		Uri app = Uri.parse("vnd.youtube:HMYad0VUbI4");
		assertEquals(app, resolvableThenClick(app, card.findViewById(R.id.fab2)));

		// A tap on the card body swaps its two images as on the scene card.
		card.performClick();
		idle();
		assertEquals(0f, card.findViewById(R.id.background_image1).getAlpha(), 0);
		assertEquals(1f, card.findViewById(R.id.background_image2).getAlpha(), 0);
	}

	/** The picker, reached from the scene fab; no picker: a toast; the dialog never stays. */
	@Test
	public void pickerOpensForThisWallpaperElseToast() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		item(0).findViewById(R.id.fab).performClick();
		Intent start = next();
		// Robolectric records a started activity but does not launch it, so the dialog is built
		// from the recorded intent.
		StartDialog dialog = Robolectric.buildActivity(StartDialog.class, start).setup().get();
		assertNull(shadowOf(dialog).getNextStartedActivity());
		assertEquals(main.getString(R.string.no_live_wallpaper_chooser), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());

		Intent picker = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		// From here the live-wallpaper picker action resolves, so the dialog opens it instead of
		// showing the toast.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(picker, new ResolveInfo());
		dialog = Robolectric.buildActivity(StartDialog.class, start).setup().get();
		Intent opened = shadowOf(dialog).getNextStartedActivity();
		assertEquals(picker.getAction(), opened.getAction());
		assertEquals(new ComponentName(main, DayNightGLWallpaper.class),
				opened.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertTrue(dialog.isFinishing());
	}

	/** The settings hint; while the wallpaper runs the settings cells replace the hint. */
	@Test
	public void settingsHintWhileWallpaperOffLeadsToScenesTab() {
		tab(1).performClick();
		assertTrue(shown() instanceof ConfigFragment);
		// With the wallpaper off the list holds only the hint.
		assertEquals(1, list().getChildCount());
		item(0).performClick();
		assertTrue(shown() instanceof CityListFragment);
		assertTrue(tab(0).isSelected());

		Robolectric.setupService(DayNightGLWallpaper.class);
		tab(1).performClick();
		// Two children now where the hint was one.
		assertEquals(2, list().getChildCount());
	}

	/** Share, through the options menu. */
	@Test
	public void shareOffersStoreLinkAndIsCounted() {
		// Idles first so work posted during setup has run before the menu is used.
		idle();
		// performIdentifierAction returns true only when the item was handled.
		assertTrue(main.<android.widget.Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.action_share, 0));
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=de.fenvemex.wallpaper_hongkong",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(main.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share is counted through a log line under the Analytics tag whose message starts
		// with the event name.
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("event SOCIAL_SHARE_CLICK ")));
	}

	private Bitmap appBar() {
		// Throws ClassCastException if the image view holds a drawable other than a
		// BitmapDrawable.
		return ((BitmapDrawable) main.<ImageView>findViewById(R.id.appbar_bgimage).getDrawable()).getBitmap();
	}

	private View tab(int i) {
		// Tab views are direct children of the tab layout, added in order, so index i is tab i.
		return ((ViewGroup) main.findViewById(R.id.tablayout)).getChildAt(i);
	}

	/**
	 * The first fragment whose view is visible; the pager hides the other pages with GONE, so this
	 * is the current page, or null if none is visible.
	 */
	private Fragment shown() {
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f.getView() != null && f.getView().getVisibility() == View.VISIBLE) {
				return f;
			}
		}
		return null;
	}

	private ViewGroup list() {
		// The first child of the list view holds the item views, so its children are the items in
		// adapter order.
		return (ViewGroup) ((ViewGroup) shown().getView().findViewById(R.id.list)).getChildAt(0);
	}

	private View item(int i) {
		return list().getChildAt(i);
	}

	private Intent next() {
		// Null when no activity was started since the last call.
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Registers the VIEW intent for the URI so it resolves, clicks, and returns the data of the
	 * started intent; a NullPointerException if nothing was started.
	 */
	private Uri resolvableThenClick(Uri uri, View button) {
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), new ResolveInfo());
		button.performClick();
		return next().getData();
	}

	private void touch(int id, int action) {
		// One event at (0, 0) with the given action, then idle so any fade has finished.
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		idle();
	}

	private static void idle() {
		// Advances the main looper clock by two seconds, running tasks posted within that time.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}
}
