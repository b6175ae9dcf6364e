/*
 * Preferences screen for the ad-supported build, adding ads on top of DayNightPreferences.
 * onCreate creates the native ad controller only when native ads are enabled and a market is
 * present. When banner ads are enabled, it loads a MoPub MRECT banner into the ad_container view.
 * It then reports a SHOW_SETTINGS action. Back presses go through the rate dialog and exit prompt,
 * onDestroy releases what onCreate created, and the mopubNative methods forward to the controller.
 */
package de.fenvemex.wallpaper_daynight.lib.ads;

import android.os.Bundle;

import com.mopub.mobileads.MoPubView;

import de.fenvemex.android.utils.observer.EventReporter;
import de.fenvemex.android.utils.observer.EventType;
import de.fenvemex.wallpaper_daynight.lib.AdConfig;
import de.fenvemex.wallpaper_daynight.lib.DayNightPreferences;
import de.fenvemex.wallpaper_daynight.lib.RateDialog;

import java.util.HashMap;
import java.util.Map;

public class DayNightPreferencesFree extends DayNightPreferences {
	private static final String TAG = DayNightPreferencesFree.class.getName();
	/**
	 * Stays null unless native ads are enabled and the device has a market.
	 */
	private de.fenvemex.android.utils.adunits.AdUnitController adUnits;
	private BannerHolder bannerHolder;
	
	@Override
	public void onBackPressed() {
		// If the rate dialog is due and shown, the activity finishes. Otherwise the exit prompt
		// appears under the same flags that created adUnits, else the activity finishes. The
		// superclass back handling is never called.
		if (!RateDialog.showRateDialogIfDue(this)) {
			if (AdConfig.nativeAdsEnabled && de.fenvemex.android.utils.DeviceInfo.get(this).hasMarket) {
				adUnits.showExitPrompt();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		de.fenvemex.android.utils.DeviceInfo info = de.fenvemex.android.utils.DeviceInfo.get(this);
		if(AdConfig.nativeAdsEnabled && info.hasMarket){
			adUnits = new de.fenvemex.android.utils.adunits.AdUnitController(this);
			adUnits.initialize(info.hasMarket);	
		}
		
		if(AdConfig.bannerAdsEnabled) {
			bannerHolder = new BannerHolder();
		    MoPubView bannerContainer = (MoPubView) findViewById(AdViewIds.ad_container);
		    
		    // Having no market overrides screen size, so a market-less device with screenSize 4
		    // gets MRECT_NOMARKET. With a market, screenSize 3 or more gets MRECT_TABLET, and 2
		    // keeps MRECT.
		    int adUnitId = AdUnitStrings.MOPUB_MRECT;
		    
		    if (!info.hasMarket) {
			    adUnitId = AdUnitStrings.MOPUB_MRECT_NOMARKET;
		    } else if (info.screenSize >= 3) {
			    adUnitId = AdUnitStrings.MOPUB_MRECT_TABLET;
		    }
		    
		    bannerHolder.adView = bannerContainer;
		    bannerHolder.adView.setAdUnitId(getString(adUnitId));
		    bannerHolder.adView.loadAd();
		}
		
		EventReporter tracker = new EventReporter(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ACT", "SHOW_SETTINGS");
		// Runs on every onCreate, so a recreated activity reports again.
		tracker.report(null, EventType.ACTION, params);
	}
	
	@Override
	protected void onDestroy() {
		// Either ad object may be absent depending on the config flags. Both are released before
		// super.onDestroy.
		if(bannerHolder != null) {
			if (bannerHolder.adView != null) {
				bannerHolder.adView.destroy();
			}
		}

		if(adUnits !=  null){
			adUnits.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * These forward prompt keys to adUnits, which onCreate sets only when native ads are enabled
	 * and a market is present.
	 */
	public void mopubNativeCustomPrompt1(MoPubView view) {
		adUnits.showCustomPrompt(view, "1");
	}
	
	public void mopubNativeCustomPrompt10(MoPubView view) {
		adUnits.showCustomPrompt(view, "10");
	}
	
	public void mopubNativeCustomPrompt2(MoPubView view) {
		adUnits.showCustomPrompt(view, "2");
	}
	
	
	public void mopubNativeCustomPrompt3(MoPubView view) {
		adUnits.showCustomPrompt(view, "3");
	}
	
	public void mopubNativeCustomPrompt4(MoPubView view) {
		adUnits.showCustomPrompt(view, "4");
	}
	
	public void mopubNativeCustomPrompt5(MoPubView view) {
		adUnits.showCustomPrompt(view, "5");
	}
	
	public void mopubNativeCustomPrompt6(MoPubView view) {
		adUnits.showCustomPrompt(view, "6");
	}
	
	public void mopubNativeCustomPrompt7(MoPubView view) {
		adUnits.showCustomPrompt(view, "7");
	}
	
	public void mopubNativeCustomPrompt8(MoPubView view) {
		adUnits.showCustomPrompt(view, "8");
	}
	
	public void mopubNativeCustomPrompt9(MoPubView view) {
		adUnits.showCustomPrompt(view, "9");
	}
	
	public void mopubNativeCustomPromptLeadbolt(MoPubView view) {
		adUnits.showCustomPrompt(view, "leadbolt");
	}
	
	public void mopubNativeEverbudge(MoPubView view) {
		adUnits.showEverbudgePrompt(view);
	}
	
	public void mopubNativeTapitAdPrompt(MoPubView view) {
		adUnits.showTapitPrompt(view);
	}
}
