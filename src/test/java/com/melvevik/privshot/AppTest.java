package com.melvevik.privshot;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.melvevik.privshot.activity.AlbumListActivity;
import com.melvevik.privshot.privShotApi.PrivShotApi;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Crypto;
import com.melvevik.privshot.utils.Library;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;
import java.io.IOException;

import javax.imageio.ImageIO;

import cloudserver.CloudServer;

/**
 * Runs the app under Robolectric on a Device, with the cloud replacement on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static CloudServer server;
    protected Device device = new Device();

    @BeforeClass
    public static void startServer() throws IOException {
        server = CloudServer.start(0);
        System.setProperty(PrivShotApi.ROOT_URL_PROPERTY, server.rootUrl());
    }

    /** Each test is a new install in a new process: no key is in memory. */
    @Before
    public void newProcess() {
        Crypto.getInstance().mMasterPublicKey = null;
        Crypto.getInstance().clearMasterPrivateKey();
    }

    /** The app's process ends and the app starts again. */
    protected Activity restart() {
        newProcess();
        device = new Device();
        return device.launch();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The view with that id that the screen shows (pager pages off screen are passed over). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(Activity activity, int id) {
        View view = visible(activity.getWindow().getDecorView(), v -> v.getId() == id);
        assertTrue("no visible view " + activity.getResources().getResourceEntryName(id), view != null);
        return (T) view;
    }

    protected GridView grid() {
        return visible(device.top().getWindow().getDecorView(), GridView.class);
    }

    protected Activity openAlbum(int position) {
        grid().performItemClick(null, position, position);
        return device.settle();
    }

    /** Stores a file through the library, as an earlier import would have. */
    protected static Media save(int albumId, byte[] bytes, boolean isVideo) throws Exception {
        File file = File.createTempFile("media", null);
        Files.write(file.toPath(), bytes);
        Library.saveMedia(albumId, Uri.fromFile(file), isVideo, false);
        return Library.getMediaList(albumId, 1).get(0);
    }

    protected static byte[] decrypt(Media media) throws Exception {
        return Crypto.getInstance().loadPhoto(new File(media.getUrl()), null);
    }

    protected static File exported(String name) throws Exception {
        return new File(Utils.getExportDir(), name);
    }

    protected ActionMode select(int... positions) {
        GridView grid = grid();
        grid.clearChoices();
        for (int position : positions) {
            grid.setItemChecked(position, true);
        }
        return ReflectionHelpers.getField(grid, "mChoiceActionMode");
    }

    /** The visible view of that class, such as the grid of the page shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T visible(View view, Class<T> cls) {
        return (T) visible(view, cls::isInstance);
    }

    /** The first view on screen that matches (pager pages off screen are passed over). */
    private static View visible(View view, Predicate<View> matches) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (matches.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visible(((ViewGroup) view).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The options menu as the action bar builds it: the activity's and its shown fragments' items. */
    protected static Menu optionsMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** A small real JPEG image, different for each seed. */
    protected static byte[] jpeg(int seed) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(seed % 8, seed / 8 % 8, 0xff0000 + seed);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", os);
        return os.toByteArray();
    }

    /** Types the code on the lock screen shown (PIN pad or password field) and presses Next. */
    protected Activity enterCode(String code) {
        Activity activity = device.top();
        EditText pin = (EditText) visible(activity.getWindow().getDecorView(), v -> v.getId() == R.id.editTextPin);
        if (pin != null) {
            while (pin.length() > 0) {
                find(activity, R.id.buttonDelete).performClick();
            }
            for (char digit : code.toCharArray()) {
                find(activity, activity.getResources().getIdentifier("number" + digit, "id", activity.getPackageName()))
                        .performClick();
            }
        } else {
            ((EditText) find(activity, R.id.editPassword)).setText(code);
        }
        find(activity, R.id.buttonNext).performClick();
        return device.settle();
    }

    /** A first start: the PIN is created and confirmed, cloud backup declined, and the albums show. */
    protected AlbumListActivity startWithPin(String pin) {
        device.launch();
        enterCode(pin);
        Activity activity = enterCode(pin);
        find(activity, R.id.signupCheckBox).performClick();
        find(activity, R.id.buttonContinue).performClick();
        return (AlbumListActivity) device.settle();
    }
}
