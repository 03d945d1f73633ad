/*
 * Tests the lock screens and the master key file. The activity tests type codes with enterCode and
 * check which activity ends up on top. restart and leaveFor model a new process and time spent
 * away, and this decides whether the unlock screen appears. The key tests call the Crypto
 * singleton directly on temporary files and read its fields mLockType and mMasterPrivateKey, which
 * the screens also change. Since the singleton's state carries across calls, each test sets up its
 * own keys.
 */
package com.melvevik.privshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melvevik.privshot.activity.AlbumListActivity;
import com.melvevik.privshot.activity.ChangePasswordActivity;
import com.melvevik.privshot.activity.CreatePasswordActivity;
import com.melvevik.privshot.activity.SubscribeActivity;
import com.melvevik.privshot.activity.UnlockActivity;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Crypto;
import com.melvevik.privshot.utils.Library;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.util.List;

/** PasswordManager's clock is the device's, so that a test can let minutes pass. */
@Config(instrumentedPackages = "com.melvevik.privshot.ui")
public class LockTest extends AppTest {
    /**
     * The location where the key file is expected. The tests check whether it exists to see
     * whether a code was accepted.
     */
    private final File mMasterKey = new File(Utils.getExternalFile(), "master.key");

    @Test
    public void createPinRejectsMismatchThenGoesOn() {
        // With no key file yet, the first launch opens the create screen.
        Activity activity = device.launch();
        assertTrue(activity instanceof CreatePasswordActivity);
        enterCode("1234");
        // The second entry is the confirmation. A mismatch puts an error on the PIN field and
        // writes no key.
        enterCode("9999");
        EditText pin = find(activity, R.id.editTextPin);
        assertEquals(activity.getString(R.string.pinsDontMatch), pin.getError().toString());
        assertFalse(mMasterKey.exists());

        // Back returns to the first entry page, so the PIN is typed again before the confirmation.
        find(activity, R.id.buttonBack).performClick();
        device.settle();
        enterCode("1234");
        // the key file can't be written: the error shows and the confirm page stays for a retry
        mMasterKey.mkdirs();
        enterCode("1234");
        assertEquals(activity.getString(R.string.createMasterKeyError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Page 1 is the confirmation page, so the user can retry without starting over.
        assertEquals(1, ((ViewPager) find(activity, R.id.pager)).getCurrentItem());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // With the directory gone, the same confirmation now writes the key. Lock type 1 follows a
        // PIN, and the password test below expects 2.
        mMasterKey.delete();
        enterCode("1234");
        assertTrue(mMasterKey.isFile());
        assertEquals(1, Crypto.getInstance().mLockType);
        // the server offered the free plan, so the subscribe page follows
        assertTrue(find(device.top(), R.id.signupCheckBox).isShown());
    }

    @Test
    public void passwordUnlocksANewProcessAndAWrongOneDoesNot() {
        Activity activity = device.launch();
        find(activity, R.id.buttonBack).performClick(); // "Use password"
        device.settle();
        // Focus is set on the password field so that entering the code behaves as if the user
        // typed in it.
        shadowOf(activity).setCurrentFocus(find(activity, R.id.editPassword)); // typing in it
        enterCode("secret");
        // the confirm field takes the focus, and the keyboard shows for it
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        enterCode("secret");
        assertEquals(2, Crypto.getInstance().mLockType);

        // After the restart the private key has to be loaded again, so the unlock screen comes
        // first.
        activity = restart();
        assertTrue(activity instanceof UnlockActivity);
        enterCode("wrong");
        assertEquals(activity.getString(R.string.errorPassword), ((EditText) find(activity, R.id.editPassword)).getError().toString());
        // A wrong password sets an error and leaves the private key unloaded.
        assertFalse(Crypto.getInstance().isMasterPrivateKeyLoaded());
        // unlocked, the albums open, and with no cloud backup yet its promotion shows over them
        assertTrue(enterCode("secret") instanceof SubscribeActivity);
        assertTrue(Crypto.getInstance().isMasterPrivateKeyLoaded());
    }

    @Test
    public void pinUnlocksAfterFiveMinutesAway() {
        startWithPin("1234");
        // Four minutes away keeps the albums, while six minutes brings back the unlock screen with
        // its PIN field, so the limit lies between the two.
        assertTrue(device.leaveFor(Duration.ofMinutes(4)) instanceof AlbumListActivity);
        Activity activity = device.leaveFor(Duration.ofMinutes(6));
        assertTrue(activity instanceof UnlockActivity);
        assertNotNull(find(activity, R.id.editTextPin));
        // A wrong PIN keeps the unlock screen on top.
        enterCode("1111");
        assertTrue(device.top() instanceof UnlockActivity);
        assertTrue(enterCode("1234") instanceof AlbumListActivity);
    }

    @Test
    public void changedCodeUnlocksAndPhotosStillOpen() throws Exception {
        Activity albums = startWithPin("1234");
        File image = File.createTempFile("image", ".jpg");
        try (FileOutputStream os = new FileOutputStream(image)) {
            os.write(new byte[] { 1, 2, 3, 4 });
        }
        Library.saveMedia(1, Uri.fromFile(image), false, false);

        shadowOf(albums).clickMenuItem(R.id.action_settings);
        PreferenceActivity settings = (PreferenceActivity) device.settle();
        // Position 1 of the settings screen opens the change-code screen. The new code is entered
        // twice to confirm it.
        settings.getPreferenceScreen().onItemClick(null, null, 1, 0);
        Activity change = device.settle();
        assertTrue(change instanceof ChangePasswordActivity);
        enterCode("5678");
        enterCode("5678");
        assertTrue(change.isFinishing());

        assertTrue(restart() instanceof UnlockActivity);
        // After the change, the old code is refused and only the new one unlocks.
        enterCode("1234");
        assertTrue(device.top() instanceof UnlockActivity);
        assertTrue(enterCode("5678") instanceof AlbumListActivity);
        List<Media> photos = Library.getMediaList(1);
        // A photo saved under the old code still decrypts to its original bytes.
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, decrypt(photos.get(0)));
    }

    @Test
    public void cryptoKeyFileRules() throws Exception {
        Crypto crypto = Crypto.getInstance();
        File file = File.createTempFile("master", ".key");
        try {
            // A missing key file raises FileNotFoundException.
            crypto.loadMasterPublicKey(new File(file.getParent(), "missing.key"), true);
            fail();
        } catch (FileNotFoundException expected) {
        }

        crypto.generateMasterKeys();
        crypto.saveMasterKey(file, "1234", true);
        crypto.clearMasterPrivateKey();
        try {
            // A wrong code raises GeneralSecurityException and leaves no private key loaded.
            crypto.loadMasterPrivateKey(file, "4321");
            fail();
        } catch (GeneralSecurityException expected) {
        }
        assertFalse(crypto.isMasterPrivateKeyLoaded());
        crypto.loadMasterPrivateKey(file, "1234");
        assertTrue(crypto.isMasterPrivateKeyLoaded());

        // reload false keeps the key in memory; true reads the file again
        crypto.saveMasterKey(file, "pass", false);
        // mLockType is reset so the test can tell whether the file was read again. A reload sets
        // it to 2 for the file just saved with "pass".
        crypto.mLockType = 0;
        crypto.loadMasterPublicKey(file, false);
        assertEquals(0, crypto.mLockType);
        crypto.loadMasterPublicKey(file, true);
        assertEquals(2, crypto.mLockType);
    }

    @Test
    public void loadPhotoWithNullKeyUsesTheMasterKey() throws Exception {
        Crypto crypto = Crypto.getInstance();
        crypto.generateMasterKeys();
        File photo = File.createTempFile("photo", ".psph");
        // With a null key, loadPhoto decrypts with the master private key held in memory.
        crypto.savePhoto(new byte[] { 9, 8, 7 }, photo);
        assertArrayEquals(new byte[] { 9, 8, 7 }, crypto.loadPhoto(photo, null));

        // the server hands the private key back as its PKCS#8 encoding
        PrivateKey returned = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(crypto.mMasterPrivateKey.getEncoded()));
        crypto.clearMasterPrivateKey();
        try {
            // Once that key is cleared, a null key fails with GeneralSecurityException. A key
            // passed in explicitly still decrypts the photo.
            crypto.loadPhoto(photo, null);
            fail();
        } catch (GeneralSecurityException expected) {
        }
        assertArrayEquals(new byte[] { 9, 8, 7 }, crypto.loadPhoto(photo, returned));
    }
}
