/*
 * Sets up process-wide services when the app process starts and, on first run, registers the
 * device with the backend API. onCreate initialises preferences and UI helpers before anything
 * reads them, and hooks a lifecycle observer that forwards activity events to the shared
 * PasswordManager. It then configures the image loader with a custom media downloader, starts
 * registration and starts the upload service. Registration runs on a background thread and sets
 * the DEVICE_REGISTERED flag only after a non-null response, so an attempt that fails is repeated
 * on the next launch.
 */
package com.melvevik.privshot;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;

import com.appbrain.AppBrain;
import com.melvevik.privshot.privShotApi.PrivShotApi;
import com.melvevik.privshot.privShotApi.model.RegisterDeviceRequest;
import com.melvevik.privshot.privShotApi.model.RegisterDeviceResponse;
import com.melvevik.privshot.ui.GalleryImageView;
import com.melvevik.privshot.ui.PasswordManager;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Library;
import com.melvevik.privshot.utils.MediaDownloader;
import com.melvevik.privshot.utils.Preferences;
import com.melvevik.privshot.utils.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PrivShotApplication extends Application {

	/**
	 * Only resume and stop do any work. Each activity's resume and stop is forwarded to the single
	 * PasswordManager, so it receives events from every activity in the app rather than from one.
	 */
	private ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

		private PasswordManager mPasswordManager;

		{
			mPasswordManager = PasswordManager.getInstance();
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
			mPasswordManager.onActivityResumed();
		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {
			mPasswordManager.onActivityStopped();
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}

	};

	@Override
	public void onCreate() {

		// Preferences and Utils come first because later steps read through them: initImageLoader
		// uses Utils for display options and dp conversion, and registerDevice checks a
		// Preferences flag.
		Preferences.init(this);
		Utils.init(this);
		this.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

		Tracker.init(this);

		initImageLoader();

		GalleryImageView.init(this);

		Utils.createExternalDir();

		Library.init(this);

		AppBrain.addTestDevice("YOUR_TEST_DEVICE_ID_1");
		AppBrain.addTestDevice("YOUR_TEST_DEVICE_ID_2");
		AppBrain.initApp(this);

		// Registration runs asynchronously, so the upload service below is started without waiting
		// for it to finish.
		registerDevice();
		
		Utils.startUploadService("Application started");
		
	}

	/**
	 * Collects the names of all accounts of type "com.google" and sends them to the register
	 * endpoint on a background AsyncTask. A non-null response stores whether the free offer is
	 * available and marks the device registered. An IOException or GoogleAuthException leaves the
	 * flag unset, so the next onCreate tries again.
	 */
	private void registerDevice() {

		if (!Preferences.getBoolean(Preferences.DEVICE_REGISTERED)) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {

					try {

						AccountManager am = AccountManager.get(PrivShotApplication.this);
						Account[] googleAccounts = am.getAccountsByType("com.google");
						List<String> accounts = new ArrayList<String>();
						for (Account account : googleAccounts) {
							accounts.add(account.name);
						}

						RegisterDeviceRequest registerDeviceRequest = new RegisterDeviceRequest();
						registerDeviceRequest.setAccountList(accounts);

						PrivShotApi api = Utils.getApi(PrivShotApplication.this, null);
						RegisterDeviceResponse registerDeviceResponse = api.device().register(registerDeviceRequest).execute();

						if (registerDeviceResponse != null) {
							// CreatePasswordActivity reads FREE_PLAN_AVAILABLE to decide whether
							// to show its subscribe page after a password is created.
							Preferences.setBoolean(Preferences.FREE_PLAN_AVAILABLE, registerDeviceResponse.getFreeOfferAvailable());
							Preferences.setBoolean(Preferences.DEVICE_REGISTERED, true);
						}

						// The event is tracked even when the response is null, as long as no
						// exception was thrown.
						Tracker.trackEvent("Device", "Register");

					} catch (IOException | GoogleAuthException e) {
					}
					return null;
				}
			}.execute();

		}

	}

	private void initImageLoader() {

		DisplayImageOptions options = Utils.newDisplayImageOptionsBuilder().build();

		// Decoded bitmaps kept in the memory cache are limited to this 200 dp size in both width
		// and height.
		int maxScreenSize = Utils.dpToPx(200);

		// The disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes. Loader threads run at
		// NORM_PRIORITY - 2, which is 5 - 2 = 3.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2).diskCacheSize(50 * 1024 * 1024)
				.defaultDisplayImageOptions(options).imageDownloader(new MediaDownloader(this)).memoryCacheExtraOptions(maxScreenSize, maxScreenSize).build();
		ImageLoader.getInstance().init(config);
	}

}
