/*
 * Main screen with an app-bar image of the stored scene's day texture, a four-page tabbed pager, a
 * native ad strip and a share action. A WallpaperSettings change listener reloads the app-bar
 * image when the stored scene differs from the one last shown, and onDestroy removes that
 * listener. Touching the toolbar or the app-bar image fades the pager out and back in. On stop,
 * NewAppsActivity is considered only after RateDialog.showIfDue returns false.
 */
package de.fenvemex.wallpaper.city.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.v;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.a.tracking.EventTypes;
import de.fenvemex.android.utils.Observer;
import de.fenvemex.android.utils.RateDialog;
import de.fenvemex.android.utils.preferences.community.NewAppsActivity;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.daynightwallpaper.ui.AboutFragment;
import de.fenvemex.daynightwallpaper.ui.BaseActivity;
import de.fenvemex.daynightwallpaper.ui.SocialFragment;
import de.fenvemex.daynightwallpaper.ui.config.ConfigFragment;
import de.fenvemex.daynightwallpaper.ui.config.PermissionHelper;
import de.fenvemex.wallpaper.texture.Tile;
import de.fenvemex.wallpaper_hongkong.R;

public class MainActivity extends BaseActivity {
	static private final Logger LOG = LoggerFactory.getLogger(MainActivity.class);

	private WallpaperSettings wallpaper;
	private Observer<WallpaperSettings> povListener;
	private Tile currentPov;
	private ImageView appbarImage;
	private ViewPager pager;
	private EventTypes tracker = new EventTypes();

	private PermissionHelper permissionHelper;

	/**
	 * Lets the config page send the pager back to page 0.
	 */
	private final ConfigFragment.ConfigListener pageListener = new ConfigFragment.ConfigListener() {
		@Override
		public void onNoSelectionClick() {
			setPage(0);
		}
	};

	private LinearLayout adContainer;

    private void setPage(int page) {
		pager.setCurrentItem(page);
	}

	public void refreshContent() {
	}

	/**
	 * Below API 21 the pager jumps to 0.33 alpha. From API 21 on it animates alpha from 1 to 0
	 * over 400 ms.
	 */
	private void fadeOut() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			pager.setAlpha(0.33f);
		} else {
			ObjectAnimator anim = ObjectAnimator.ofFloat(pager, "alpha", 1f, 0f);
			anim.setDuration(400);
			anim.start();

		}
	}

	/**
	 * Reverses fadeOut: alpha is set straight to 1 below API 21, or animated from 0 to 1 over 400
	 * ms otherwise.
	 */
	private void fadeIn() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			pager.setAlpha(1f);
		} else {
			ObjectAnimator anim = ObjectAnimator.ofFloat(pager, "alpha", 0f, 1f);
			anim.setDuration(400);
			anim.start();
		}
	}

	/**
	 * Stores the scene in currentPov so the change listener can tell whether a reload is needed.
	 * With no scene stored, the previous image stays.
	 */
	private void loadAppbarImage() {
		currentPov = WallpaperSettings.getInstance(this).getScene();
		if (currentPov != null) {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = true;
			// inSampleSize 2 keeps every second pixel in each dimension, so 1024 px wide becomes
			// 512 px before any density scaling that inScaled allows.
			opts.inSampleSize = 2;
			opts.inPreferQualityOverSpeed = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

			Bitmap bitmap = currentPov.day.lowRes.decode(this, opts);
			appbarImage.setImageBitmap(bitmap);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallpaper = WallpaperSettings.getInstance(this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        appbarImage = (ImageView) findViewById(R.id.appbar_bgimage);
        // appbarImage must already be found, because loadAppbarImage writes into it.
        loadAppbarImage();

        permissionHelper = new PermissionHelper();
        pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(new MainPagerAdapter(e()));

		TabLayout tabs = (TabLayout) findViewById(R.id.tablayout);
		TabLayout.Tab tab;

		// Tabs are added in the same order as the pager's pages, so tab n matches page n.
		tab = tabs.a();
		tab.c(R.drawable.ic_collections_24dp);
		tab.d(R.string.category_select_city);
		tabs.a(tab);

		tab = tabs.a();
		tab.c(R.drawable.ic_settings_24dp);
		tab.d(R.string.category_config);
		tabs.a(tab);

		tab = tabs.a();
		tab.c(R.drawable.ic_people_24dp);
		tab.d(R.string.category_community);
		tabs.a(tab);

		tab = tabs.a();
		tab.c(R.drawable.ic_info_24dp);
		tab.d(R.string.category_about);
		tabs.a(tab);

		tabs.setTabMode(TabLayout.MODE_FIXED);
		// Links the two both ways: swiping a page updates the tab, and tapping a tab moves the
		// pager.
		pager.a(new TabLayout.TabLayoutOnPageChangeListener(tabs));
		tabs.a(new TabLayout.ViewPagerOnTabSelectedListener(pager));

		povListener = new Observer<WallpaperSettings>() {
			@Override
			public void onValueChanged(WallpaperSettings newValue) {
				// Scenes are compared by reference. The reload goes through runOnUiThread so views
				// are touched on the UI thread, whichever thread notifies.
				if (currentPov != newValue.getScene()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadAppbarImage();
						}
					});
				}
			}
		};

		wallpaper.addChangeListener(povListener);

		adContainer = (LinearLayout) findViewById(R.id.ad_container);
		// The ad strip stays hidden until the listener's a() override shows it. The cancel button
		// hides it again.
		adContainer.setVisibility(View.GONE);
		NativeExpressAdView ad = (NativeExpressAdView)findViewById(R.id.adView);
		ad.setAdListener(new AdListener() {
			@Override
			public void a() {
				adContainer.setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adContainer.setVisibility(View.GONE);
			}
		});

		LOG.log("onCreate action:" + getIntent().getAction());
		LOG.log("onCreate data:" + getIntent().getData());

		refreshContent();

		// Fade the pager out while the app bar is being touched
		View.OnTouchListener listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// DOWN must return true so that the later UP or CANCEL events of the same gesture
				// reach this listener and fade the pager back in. Other actions return false and
				// are not consumed.
				boolean result = true;
				LOG.log("ME:" + e.getAction());
				switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN:
						fadeOut();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						fadeIn();
						break;
                    default:
                        result = false;
				}
				return result;
			}
		};

		findViewById(R.id.toolbar).setOnTouchListener(listener);
		appbarImage.setOnTouchListener(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_action_buttons, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		// Removes the listener from the same instance it was added to, so settings no longer hold
		// this activity.
		WallpaperSettings.getInstance(this).removeChangeListener(povListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_share:
                shareApp();
                break;
            default:
                // Items other than share go to the superclass, and its result is returned.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        LOG.log("onRequestPermissionsResult:" + requestCode);
        permissionHelper.onPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
		refreshContent();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// NewAppsActivity is considered only when showIfDue returns false and notifications are
		// off. Its callback stores the choice made there.
		if (!RateDialog.showIfDue(this) && !wallpaper.areNotificationsEnabled()) {
			NewAppsActivity.showIfNeeded(this, new NewAppsActivity.Callback() {
                @Override
                public void onDecision(boolean notificationsEnabled) {
                    wallpaper.setNotifications(notificationsEnabled);
                }
            });
		}
	}

	/**
	 * Shares the Play Store URL for this package as plain text through a chooser, then sends a
	 * SOCIAL/SHARE event.
	 */
	private void shareApp() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
		shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("https://play.google.com/store/apps/details?id=%s", getPackageName()));
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_dialog_title)));
		tracker.send(EventTypes.Category.SOCIAL, "SHARE");
	}

	/**
	 * Maps positions to fresh fragments: 0 city list, 1 config, 2 social, 3 about. Other positions
	 * give null, and b() fixes the count at 4.
	 */
	public class MainPagerAdapter extends v {
		public MainPagerAdapter(r fm) {
			super(fm);
		}

		@Override
		public m a(int position) {
			switch (position) {
				case 0: return CityListFragment.newInstance();
				case 1: return ConfigFragment.newInstance();
				case 2: return SocialFragment.newInstance();
				case 3: return AboutFragment.newInstance();
				default: return null;
			}
		}

		@Override
		public Object a(ViewGroup container, int position) {
			Object item = super.a(container, position);
			switch(position) {
				case 1: ((ConfigFragment)item).setConfigListener(pageListener); break;
			}
			return item;
		}

		@Override
		public int b() {
			return 4;
		}
	}
}
