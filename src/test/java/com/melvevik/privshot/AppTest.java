package com.melvevik.privshot;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvevik.privshot.activity.AlbumListActivity;
import com.melvevik.privshot.privShotApi.PrivShotApi;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import cloudserver.CloudServer;

/**
 * Runs the app under Robolectric on a Device, with the cloud replacement on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static CloudServer server;
    protected final Device device = new Device();

    @BeforeClass
    public static void startServer() throws IOException {
        server = CloudServer.start(0);
        System.setProperty(PrivShotApi.ROOT_URL_PROPERTY, server.rootUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The view with that id that the screen shows (pager pages off screen are passed over). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(Activity activity, int id) {
        View view = find(activity.getWindow().getDecorView(), id);
        assertTrue("no visible view " + activity.getResources().getResourceEntryName(id), view != null);
        return (T) view;
    }

    private static View find(View view, int id) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the code on the lock screen shown (PIN pad or password field) and presses Next. */
    protected Activity enterCode(String code) {
        Activity activity = device.top();
        if (find(activity.getWindow().getDecorView(), R.id.editTextPin) != null) {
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
