/*
 * Main screen: a two-page pager with the album list on page 0 and the gallery on page 1, plus
 * scheduling for interstitial ads. Picking an album loads it into the gallery fragment and moves
 * to page 1. Pressing Back on page 1 returns to the list and refreshes it instead of leaving. On
 * each resume the activity requires the unlocked private key; once unlocked, it either sends users
 * with no stored user info to the subscribe screen or prepares an ad. Each prepared ad is randomly
 * tagged either as an app-start ad, shown on resume, or as an exit ad, shown when Back finishes
 * the activity.
 */
package com.melvevik.privshot.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.melvevik.privshot.R;
import com.melvevik.privshot.fragment.AlbumListFragment;
import com.melvevik.privshot.fragment.GalleryFragment;
import com.melvevik.privshot.ui.AppRater;
import com.melvevik.privshot.ui.PasswordManager;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.AlbumInfo;
import com.melvevik.privshot.utils.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;
import java.util.Random;

public class AlbumListActivity extends BaseActivity implements AlbumListFragment.OnAlbumSelectedListener {
	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	/**
	 * Both fragments are created once with the activity and returned by PagerAdapter by position,
	 * so onAlbumSelected and onBackPressed can call them directly.
	 */
	private AlbumListFragment mAlbumListFragment = new AlbumListFragment();
	private GalleryFragment mGalleryFragment = new GalleryFragment();

	private static final int UNLOCK_REQUEST = 1000;
	private InterstitialAd mInterstitialAd;
	private boolean mShowAppStartAds;

	@Override
	public void onAlbumSelected(AlbumInfo album) {
		mGalleryFragment.load(album.id == 0, album);
		mViewPager.setCurrentItem(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_list);

		mViewPager = (ViewPager)findViewById(R.id.pager);
		mPagerAdapter = new PagerAdapter(getFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		AppRater.app_launched(this);

		setUpInterstitialAds();
	}

	/**
	 * True when more time than the interval has passed since the last ad. The interval defaults to
	 * 3 h (10,800,000 ms) but is never below 10 min (600,000 ms).
	 */
	private boolean shouldShowInterstitialAds() {
		long last = Preferences.getLong(Preferences.LAST_INTERSTITIAL_ADS_DATE);
		long interval = Utils.getGlobalSettingsLong("interstitialAdsInterval", 3 * 60 * 60 * 1000);
		long minShowTime = 10 * 60 * 1000;
		interval = Math.max(interval, minShowTime);
		long now = new Date().getTime();
		// The comparison is strict. For example, a configured interval of 300,000 ms is raised to
		// 600,000 ms, so an ad shown 7 minutes earlier still blocks a new one.
		return now - last > interval;
	}

	private void setUpInterstitialAds() {
		boolean shouldShowInterstitialAds = shouldShowInterstitialAds();
		// An ad that is still loading or waiting to be shown is kept, so repeated resumes do not
		// request another until showInterstitialAds sets the field to null.
		if (mInterstitialAd == null && shouldShowInterstitialAds) {
			// nextInt(100) returns 0 to 99. With the default of 50, values 0 to 49 make it an
			// app-start ad, a 50% chance; a setting of 0 never does and 100 or more always does.
			long percentage = Utils.getGlobalSettingsLong("appStartInterstitialAdsPercentage", 50);
			Random r = new Random();
			// Either shown on app start or when leaving the app
			mShowAppStartAds = r.nextInt(100) < percentage;
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(mShowAppStartAds ? "YOUR_APP_START_INTERSTITIAL_AD_UNIT_ID" : "YOUR_EXIT_INTERSTITIAL_AD_UNIT_ID");
			AdRequest adRequest = Utils.newAdRequest();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	private void showInterstitialAds() {
		// The timestamp is saved before the ad is shown, even while it is still loading, so the
		// next interval check counts from this moment.
		Preferences.setLong(Preferences.LAST_INTERSTITIAL_ADS_DATE, new Date().getTime());
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			mInterstitialAd = null;
		}
		else {
			// When the ad is not loaded yet, a listener shows it once it loads; the field stays
			// non-null until then, so setUpInterstitialAds will not replace it.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mInterstitialAd.show();
					mInterstitialAd = null;
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.album_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case R.id.action_settings:
			Utils.showSettings(this);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The rest runs only when requireMasterPrivateKey returns true. The unlock result comes
		// back to onActivityResult under UNLOCK_REQUEST.
		if (PasswordManager.getInstance().requireMasterPrivateKey(this, UNLOCK_REQUEST)) {
			// The promotion is shown while no user info is stored and the stored dismissed version
			// is below 16; no ad is prepared or shown on that resume.
			if (Preferences.getUserInfo() == null && Preferences.getInt(Preferences.SUBSCRIPTION_PROMOTION_DISMISSED_VERSION) < 16) {
				Intent intent = new Intent(this, SubscribeActivity.class);
				intent.putExtra("SHOW_CHECK_BOX", true);
				startActivity(intent);
			}
			else {
				// Setup is repeated here because the interval may have passed since onCreate, or a
				// previous ad may have been shown and its field cleared.
				setUpInterstitialAds();
				if (mInterstitialAd != null && mShowAppStartAds) {
					showInterstitialAds();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		int currentItem = mViewPager.getCurrentItem();
		if (currentItem != 0) {
			mViewPager.setCurrentItem(0);
			this.setTitle(R.string.app_name);
			mAlbumListFragment.refresh();
		}
		else {
			super.onBackPressed();

			// An exit ad is shown only after super.onBackPressed has started finishing the
			// activity, and only if the ad was not tagged for app start.
			if (isFinishing() && mInterstitialAd != null && !mShowAppStartAds) {
				showInterstitialAds();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case UNLOCK_REQUEST:
			// Any result other than RESULT_OK from the unlock screen, including a cancel, closes
			// this screen.
			if (resultCode != RESULT_OK) {
				finish();
			}
			break;
		}
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Positions other than 0 and 1 return null; getCount of 2 keeps the pager from asking
			// for them.
			switch (i) {
			case 0:
				return mAlbumListFragment;
			case 1:
				return mGalleryFragment;
			}
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}
}
