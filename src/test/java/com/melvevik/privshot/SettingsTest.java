package com.melvevik.privshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;

import com.melvevik.privshot.activity.AlbumListActivity;
import com.melvevik.privshot.activity.SettingsActivity;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Preferences;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The rate prompt reads the device's clock, so that a test can let days pass. */
@Config(instrumentedPackages = "com.melvevik.privshot.ui")
public class SettingsTest extends AppTest {

    private void chooseNetworkSetting(PreferenceActivity settings, int which) {
        settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, which, which);
        dialog.dismiss(); // the list dismisses it from a view callback, which doesn't run here
        device.settle();
    }

    private boolean uploadAllowedOn(int networkType) {
        Device.connect(networkType);
        return Utils.isUploadAllowed(Device.app());
    }

    @Test
    public void settingsFromTheGalleryMenu() {
        AlbumListActivity albums = startWithPin("1234");
        openAlbum(0);
        shadowOf(albums).clickMenuItem(R.id.action_settings);
        PreferenceActivity settings = (PreferenceActivity) device.settle();
        assertTrue(settings instanceof SettingsActivity);

        chooseNetworkSetting(settings, 0); // Wi-Fi only
        assertEquals("wifiOnly", Preferences.getNetworkSettings());
        assertFalse(uploadAllowedOn(ConnectivityManager.TYPE_MOBILE));
        assertTrue(uploadAllowedOn(ConnectivityManager.TYPE_WIFI));

        chooseNetworkSetting(settings, 2); // don't upload
        assertEquals("disabled", Preferences.getNetworkSettings());
        assertFalse(uploadAllowedOn(ConnectivityManager.TYPE_WIFI));
        shadowOf(Device.app()).clearStartedServices();
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(Device.app().getPackageName()));
        device.settle();
        assertNull(shadowOf(Device.app()).getNextStartedService());

        settings.getPreferenceScreen().onItemClick(null, null, 2, 0); // Send feedback
        device.settle();
        Intent chooser = device.external.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void uploadIsAllowedAsTheNetworkSettingSays() {
        assertTrue(uploadAllowedOn(ConnectivityManager.TYPE_MOBILE)); // wifiAndMobile is the default
        assertTrue(uploadAllowedOn(ConnectivityManager.TYPE_WIFI));
        shadowOf((ConnectivityManager) Device.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(Utils.isUploadAllowed(Device.app()));
    }

    private static long rateDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && Device.app().getString(R.string.rateTitle).equals(shadowOf((AlertDialog) dialog).getTitle().toString())).count();
    }

    /** The app is launched again; true when the rate prompt shows. */
    private boolean rateDialogShownAtLaunch() {
        long before = rateDialogs();
        device = new Device();
        device.launch();
        return rateDialogs() > before;
    }

    @Test
    public void ratePromptAfterSevenLaunchesAndThreeDays() {
        startWithPin("1234"); // launches 1 and 2
        for (int launch = 3; launch <= 8; launch++) {
            assertFalse(rateDialogShownAtLaunch());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(3));
        assertTrue(rateDialogShownAtLaunch());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Later
        device.settle();
        assertFalse(rateDialogShownAtLaunch());

        for (int launch = 2; launch <= 6; launch++) {
            rateDialogShownAtLaunch();
        }
        assertTrue(rateDialogShownAtLaunch());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // No thanks
        device.settle();
        for (int launch = 1; launch <= 8; launch++) {
            assertFalse(rateDialogShownAtLaunch());
        }
    }

    @Test
    public void rateOpensTheStoreOnceAndForAll() {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Device.app().getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(market, store);

        startWithPin("1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(3));
        for (int launch = 3; launch <= 6; launch++) {
            rateDialogShownAtLaunch();
        }
        assertTrue(rateDialogShownAtLaunch());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Rate
        device.settle();
        assertEquals("market", device.external.get(0).getData().getScheme());
        assertFalse(rateDialogShownAtLaunch());
    }

    private static long adsLoaded() {
        return ShadowLog.getLogsForTag("InterstitialAd").stream().filter(log -> log.msg.startsWith("loadAd")).count();
    }

    @Test
    public void interstitialAtMostOncePerIntervalAndAnalyticsLogged() {
        startWithPin("1234");
        device.back(); // leaving the app: the exit ad, if this session picked it
        long shown = Preferences.getLong("lastInterstitialAdsDate");
        assertTrue(shown > 0);
        long loaded = adsLoaded();

        // the ads' clock is the wall clock: the last ad is moved back instead
        Preferences.setLong("lastInterstitialAdsDate", shown - Duration.ofHours(1).toMillis());
        new Device().launch();
        assertEquals(loaded, adsLoaded());
        Preferences.setLong("lastInterstitialAdsDate", shown - Duration.ofHours(4).toMillis());
        new Device().launch();
        assertEquals(loaded + 1, adsLoaded());

        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("action=Create")));
    }
}
