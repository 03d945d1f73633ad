/*
 * Runs the app's cloud backup against the local CloudServer: device registration, subscribing with
 * a chosen account, the upload service under each network setting and while the server can't be
 * reached, the cloud gallery, the broadcasts that start uploads, and API errors. Every test reads
 * outcomes from two places: the server's records (plans, keys, media, logs) and the app's local
 * upload queue, which uploadQueue reads straight from CloudDb. The server is shared by all tests
 * of the class, so counts such as registrations are compared with their value at the test's start.
 */
package com.melvevik.privshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.melvevik.privshot.activity.AlbumListActivity;
import com.melvevik.privshot.activity.PhotoActivity;
import com.melvevik.privshot.activity.SubscribeActivity;
import com.melvevik.privshot.exception.NoSubscriptionException;
import com.melvevik.privshot.exception.UnauthorizedException;
import com.melvevik.privshot.privShotApi.PrivShotApi;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.privShotApi.model.UserInfo;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.CloudDb;
import com.melvevik.privshot.utils.Crypto;
import com.melvevik.privshot.utils.Library;
import com.melvevik.privshot.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CloudTest extends AppTest {

    /**
     * The accounts go into Robolectric's AccountManager, which is where the subscribe page's
     * spinner reads its choices from.
     */
    private static void addAccounts(String... names) {
        for (String name : names) {
            shadowOf(AccountManager.get(Device.app())).addAccount(new Account(name, "com.google"));
        }
    }

    /** A first start with the free plan on offer: the PIN, then the subscribe page with this account. */
    private AlbumListActivity subscribe(String email) {
        device.launch();
        // Two PIN entries: the first creates the code, the second confirms it.
        enterCode("1234");
        Activity activity = enterCode("1234");
        Spinner spinner = find(activity, R.id.spinner);
        // If no spinner item equals the email, the default selection stays in place.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (email.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        find(activity, R.id.buttonContinue).performClick();
        return (AlbumListActivity) device.settle();
    }

    @Test
    public void firstStartRegistersTheDeviceOnce() {
        // The count is taken before the launch because earlier tests in the class may already have
        // registered.
        int before = server.registrations();
        Activity activity = device.launch();
        assertEquals(before + 1, server.registrations());
        assertTrue(Preferences.getBoolean("freePlanAvailable"));
        enterCode("1234");
        enterCode("1234");
        assertTrue(find(activity, R.id.signupCheckBox).isShown());
        // find asserts the view is shown: with no accounts added, the no-accounts text takes the
        // account chooser's place.
        find(activity, R.id.noAccounts);

        // Calling onCreate again stands for a later start of the app; the unchanged count shows
        // that registration happens once.
        Device.app().onCreate(); // the next start of the app
        device.settle();
        assertEquals(before + 1, server.registrations());
    }

    @Test
    public void subscribeWithAChosenAccount() throws Exception {
        addAccounts("alice@example.com", "bob@example.com");
        AlbumListActivity albums = subscribe("bob@example.com");
        assertEquals("storage_1_free", server.plan("bob@example.com"));
        // Only the chosen account gets a plan, even though both accounts are on the device.
        assertEquals(null, server.plan("alice@example.com"));
        byte[] publicKey = Base64.decode(server.clientPublicKeyBase64("bob@example.com"), Base64.DEFAULT);
        // The client key the server stored for the account must equal the app's master public key.
        assertArrayEquals(Crypto.getInstance().mMasterPublicKey.getEncoded(), publicKey);
        UserInfo userInfo = Preferences.getUserInfo();
        assertEquals("bob@example.com", userInfo.getEmail());
        assertEquals("storage_1_free", userInfo.getPlan());
        assertTrue(shadowOf(Device.app()).getAllStartedServices().stream()
                .anyMatch(intent -> "Subscribed".equals(intent.getStringExtra("START_REASON"))));
        assertTrue(albums.getClass() == AlbumListActivity.class);
    }

    private static List<String> uploadQueue() {
        List<String> names = new ArrayList<>();
        // One row per queued item; the tests compare the number of rows before and after each
        // upload run.
        try (Cursor cursor = new CloudDb(Device.app()).getReadableDatabase().rawQuery("SELECT name FROM uploadQueue", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    private static void setNetworkSettings(String value) {
        // commit writes synchronously, so the upload service started next reads the new value.
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString("networkSettings", value).commit();
    }

    @Test
    public void declinedThenSubscribedFromTheCloudBackupMenu() {
        addAccounts("erin@example.com");
        AlbumListActivity albums = startWithPin("1234");
        restart(); // declined once, the promotion is not shown again
        // After the restart the PIN already exists, so a single entry opens the albums.
        albums = (AlbumListActivity) enterCode("1234");

        shadowOf(albums).clickMenuItem(R.id.actionCloudBackup);
        Activity activity = device.settle();
        assertTrue(activity instanceof SubscribeActivity);
        assertEquals(View.GONE, activity.findViewById(R.id.signupCheckBox).getVisibility());
        find(activity, R.id.chooseAccountText);
        assertEquals("erin@example.com", ((Spinner) find(activity, R.id.spinner)).getSelectedItem());
        find(activity, R.id.buttonContinue).performClick();
        device.settle();
        assertEquals("storage_1_free", server.plan("erin@example.com"));
        assertEquals("erin@example.com", Preferences.getUserInfo().getEmail());
    }

    @Test
    public void uploadServiceSendsDecryptedPhotosAndVideosWhenAllowed() throws Exception {
        addAccounts("carol@example.com");
        Device.connect(ConnectivityManager.TYPE_MOBILE);
        subscribe("carol@example.com");
        Media photo = save(1, jpeg(1), false);
        // The two videos differ only in their last byte. Only the first is registered with
        // Device.playable, so the device can't make a thumbnail for the second.
        byte[] videoBytes = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 3 };
        Media video = save(Library.newAlbum("Clips"), videoBytes, true);
        Device.playable(video.getUrl());
        byte[] unreadableBytes = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 4 };
        Media unreadable = save(1, unreadableBytes, true); // the device can't make its thumbnail

        // With uploads disabled the service runs but sends nothing: all three rows stay and the
        // server has no media.
        setNetworkSettings("disabled");
        Utils.startUploadService("test");
        device.runServices();
        assertEquals(3, uploadQueue().size());
        assertTrue(server.mediaIds("carol@example.com").isEmpty());

        // the server can't be reached: the rows stay for a later run
        setNetworkSettings("wifiAndMobile");
        // Nothing answers at this address, so every upload fails and the rows stay. The analytics
        // log still shows a start with 3 items.
        System.setProperty(PrivShotApi.ROOT_URL_PROPERTY, "http://127.0.0.1:9/_ah/api/");
        Utils.startUploadService("test");
        device.runServices();
        System.setProperty(PrivShotApi.ROOT_URL_PROPERTY, server.rootUrl());
        assertEquals(3, uploadQueue().size());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.contains("action=Start uploading") && log.msg.contains("value=3")));

        // With the real URL restored the queue empties. The stored photo equals the original JPEG,
        // so it was decrypted before sending, although it is kept encrypted on the device.
        Utils.startUploadService("test");
        device.runServices();
        assertTrue(uploadQueue().isEmpty());
        assertArrayEquals(jpeg(1), server.media("carol@example.com-" + photo.getId()));
        assertArrayEquals(videoBytes, server.media("carol@example.com-" + video.getId()));
        // Only the playable video's thumbnail is checked, since only that one has a frame the
        // device can read.
        assertNotNull(server.thumb("carol@example.com-" + video.getId()));
        assertArrayEquals(unreadableBytes, server.media("carol@example.com-" + unreadable.getId()));
    }

    @Test
    public void cloudGalleryOpensPlaysExportsAndDeletes() throws Exception {
        addAccounts("dave@example.com");
        Device.connect(ConnectivityManager.TYPE_WIFI);
        AlbumListActivity albums = subscribe("dave@example.com");
        save(1, jpeg(4), false);
        byte[] videoBytes = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 4 };
        Device.playable(save(1, videoBytes, true).getUrl());
        // Both items are uploaded before the gallery opens, so the grid lists them in upload
        // order.
        device.runServices();

        shadowOf(albums).clickMenuItem(R.id.actionCloudBackup);
        device.settle();
        // The cloud gallery opens in the same activity, which takes its title.
        assertEquals(albums.getString(R.string.cloudGallery), albums.getTitle());
        assertEquals(2, grid().getCount()); // in upload order: the photo, then the video

        grid().performItemClick(null, 0, 0);
        PhotoActivity photo = (PhotoActivity) device.settle();
        ImageView view = visible(photo.getWindow().getDecorView(), ImageView.class);
        // The image loader runs outside AsyncTask, so the test waits for the drawable instead of
        // using a plain settle.
        device.settleUntil(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());
        device.back();

        grid().performItemClick(null, 1, 1);
        // A video is handed to another app to play; its URL points at the local server instead of
        // a local file.
        device.settleUntil(() -> !device.external.isEmpty());
        Intent play = device.external.get(0);
        assertEquals("video/mp4", play.getType());
        List<String> ids = server.mediaIds("dave@example.com");
        assertTrue(play.getData().toString().startsWith("http://127.0.0.1:" + server.port() + "/"));

        select(0, 1).getMenu().performIdentifierAction(R.id.actionExport, 0);
        device.settle();
        // Exported files are named by their server ids with .jpg or .mp4 added; ids lists them in
        // upload order.
        assertArrayEquals(jpeg(4), Files.readAllBytes(exported(ids.get(0) + ".jpg").toPath()));
        assertArrayEquals(videoBytes, Files.readAllBytes(exported(ids.get(1) + ".mp4").toPath()));

        select(0).getMenu().performIdentifierAction(R.id.actionDelete, 0);
        device.settle();
        // Deleting position 0 removes the photo on the server and leaves the video.
        assertEquals(Arrays.asList(ids.get(1)), server.mediaIds("dave@example.com"));
        assertEquals(1, grid().getCount());
    }

    @Test
    public void remoteLogAndReceiversStartingUploads() throws Exception {
        addAccounts("frank@example.com");
        Device.connect(ConnectivityManager.TYPE_MOBILE);
        subscribe("frank@example.com");
        device.runServices();

        // a queued file that is gone is dropped, and the remote log says so
        Utils.addToUploadQueue(Arrays.asList(new Media().setId("gone.psph")));
        Utils.startUploadService("test");
        device.runServices();
        assertTrue(uploadQueue().isEmpty());
        assertTrue(server.logLines().contains("gone.psph / File not existed"));

        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Device.app().getPackageName()));
        device.settle();
        // getNextStartedService removes the intent it returns. After this call the queue is empty,
        // so the null check below only sees services started by the next broadcast.
        assertEquals("Boot", shadowOf(Device.app()).getNextStartedService().getStringExtra("START_REASON"));

        setNetworkSettings("wifiOnly");
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(Device.app().getPackageName());
        Device.app().sendBroadcast(connectivity);
        device.settle();
        // With wifiOnly set and the device still on mobile from the start of the test, the
        // connectivity broadcast starts no upload.
        assertNull(shadowOf(Device.app()).getNextStartedService());
        Device.connect(ConnectivityManager.TYPE_WIFI);
        Device.app().sendBroadcast(connectivity);
        device.settle();
        assertEquals("Wifi connected", shadowOf(Device.app()).getNextStartedService().getStringExtra("START_REASON"));
    }

    @Test
    public void apiErrorsAndUploadResponseCodes() throws Exception {
        addAccounts("grace@example.com", "heidi@example.com");
        Device.connect(ConnectivityManager.TYPE_MOBILE);
        subscribe("grace@example.com");
        device.runServices();

        // A null account gives UnauthorizedException; an account that is on the device but has no
        // plan gives NoSubscriptionException.
        PrivShotApi anonymous = Utils.getApi(Device.app(), null);
        try {
            Utils.callApi(anonymous, anonymous.media().list());
            fail();
        } catch (UnauthorizedException expected) {
        }
        PrivShotApi noPlan = Utils.getApi(Device.app(), "heidi@example.com");
        try {
            Utils.callApi(noPlan, noPlan.media().list());
            fail();
        } catch (NoSubscriptionException expected) {
        }

        // uploaded once, the same name queued again is dropped as EXISTED
        Media photo = save(1, jpeg(5), false);
        Utils.startUploadService("test");
        device.runServices();
        // The same photo is queued a second time; the server already has its name, so the row is
        // dropped and the server still holds one item.
        Utils.addToUploadQueue(Arrays.asList(photo));
        Utils.startUploadService("test");
        device.runServices();
        assertTrue(uploadQueue().isEmpty());
        assertEquals(1, server.mediaIds("grace@example.com").size());

        // keys the server doesn't know (UNKNOWN_CLIENT): nothing is sent and the row stays
        Crypto.getInstance().generateMasterKeys();
        save(1, jpeg(6), false);
        Utils.startUploadService("test");
        device.runServices();
        assertEquals(1, uploadQueue().size());
        assertEquals(1, server.mediaIds("grace@example.com").size());
    }
}
