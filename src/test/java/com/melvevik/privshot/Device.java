package com.melvevik.privshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The parts of Android that the app leaves to the device, played under Robolectric: the activity
 * manager (it starts the app's activities as they ask, finishes them, and hands results back),
 * the service runner, and other apps, whose intents are kept in {@link #external} for a test to
 * answer.
 */
public class Device {
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Map<Activity, String> mStates = new HashMap<>();
    private final Map<Activity, Object[]> mCallers = new HashMap<>();
    /** Intents for other apps (camera, player, mail, store), in the order the app sent them. */
    public final List<Intent> external = new ArrayList<>();
    private final Map<Intent, Activity> mExternalCallers = new HashMap<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, as a tap on the app's icon does. */
    public Activity launch() {
        start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()), null);
        return settle();
    }

    /** Starts an activity from outside the app, such as a share from another app. */
    public Activity open(Intent intent) {
        start(intent, null);
        return settle();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** The user leaves the app (home button) for the given time and comes back to it. */
    public Activity leaveFor(Duration away) {
        Activity activity = top();
        move(activity, "stopped");
        shadowOf(Looper.getMainLooper()).idleFor(away);
        move(activity, "resumed");
        return settle();
    }

    /** Another app answers a request that the app started for a result, and the app comes back. */
    public Activity reply(Intent request, int resultCode, Intent data) {
        Activity caller = mExternalCallers.remove(request);
        shadowOf(caller).receiveResult(request, resultCode, data);
        move(caller, "resumed");
        return settle();
    }

    /** Android ends the app's process while another app is in front, and brings the activity back from its saved state. */
    public Activity recreate(Activity activity) {
        ActivityController<? extends Activity> c = controller(activity);
        c.recreate();
        mStates.put(c.get(), mStates.remove(activity));
        mExternalCallers.replaceAll((intent, caller) -> caller == activity ? c.get() : caller);
        return c.get();
    }

    /** The user presses Back. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /** Installs another app whose activity takes these actions, such as a camera app. */
    public static void install(String... actions) {
        ComponentName component = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    /** The device is on a network of this type (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE). */
    public static void connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** The device's media framework can read this video: a 320x240 one-second clip. */
    public static void playable(String videoPath) {
        ShadowMediaMetadataRetriever.addMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(videoPath, 500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    /** Runs the app until no work is left: the main looper, AsyncTasks and activity changes. */
    public Activity settle() {
        return settleUntil(null);
    }

    /** Runs the app until done holds, however long the app's image loader, which runs outside AsyncTask, takes. */
    public Activity settleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while ((done == null ? quiet < 5 : !done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a frame: layout, animations
            if (top() != null) {
                scroll(top().getWindow().getDecorView());
            }
            boolean changed = false;
            IntentForResult next;
            while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                start(next.intent, next.requestCode >= 0 ? top() : null);
                changed = true;
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(mStack)) {
                if (c.get().isFinishing()) {
                    finish(c);
                    changed = true;
                }
            }
            quiet = changed || busy ? 0 : quiet + 1;
            sleep(10);
        }
        return top();
    }

    /** Runs the pagers' scroll animations, which Android drives from drawing, and no drawing happens here. */
    private static void scroll(View view) {
        if (view instanceof ViewPager) {
            view.computeScroll();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs each service the app started until it stops itself, as Android's service runner would. */
    public void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Service service = Robolectric.buildService(classOf(intent.getComponent()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1).get();
            long deadline = System.currentTimeMillis() + 120000;
            while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep(20);
            }
        }
    }

    private void start(Intent intent, Activity caller) {
        ComponentName component = intent.resolveActivity(app().getPackageManager());
        if (component == null || !component.getPackageName().equals(app().getPackageName())) {
            external.add(intent);
            if (caller != null) {
                mExternalCallers.put(intent, caller);
                move(caller, "stopped");
            }
            return;
        }
        Activity previous = top();
        move(previous, "paused");
        ActivityController<? extends Activity> c = Robolectric.buildActivity(classOf(component).asSubclass(Activity.class), intent);
        mStack.add(c);
        c.setup();
        mStates.put(c.get(), "resumed");
        if (caller != null) {
            mCallers.put(c.get(), new Object[] { caller, intent });
        }
        move(previous, "stopped");
    }

    private void finish(ActivityController<? extends Activity> c) {
        Activity activity = c.get();
        boolean wasTop = activity == top();
        move(activity, "paused");
        mStack.remove(c);
        Object[] caller = mCallers.remove(activity);
        if (caller != null && mStates.containsKey(caller[0])) {
            shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        if (wasTop) {
            move(top(), "resumed");
        }
        if (!"stopped".equals(mStates.remove(activity))) {
            c.stop();
        }
        c.destroy();
    }

    /** Moves an activity forward or back through pause, stop and resume. */
    private void move(Activity activity, String state) {
        String from = mStates.get(activity);
        if (activity == null || state.equals(from) || (state.equals("paused") && from.equals("stopped"))) {
            return;
        }
        ActivityController<? extends Activity> c = controller(activity);
        if (state.equals("resumed")) {
            if (from.equals("stopped")) {
                c.restart();
            }
            c.resume();
        } else {
            if (from.equals("resumed")) {
                c.pause();
            }
            if (state.equals("stopped")) {
                c.stop();
            }
        }
        mStates.put(activity, state);
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : mStack) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new IllegalStateException(activity + " is not running");
    }

    private static Class<?> classOf(ComponentName component) {
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the screen shows: the activity's title, its views' texts, and the dialog on top. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName() + ": \"" + activity.getTitle() + "\"\n");
        describe(activity.getWindow().getDecorView(), sb, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && ownerOf(dialog) == activity) {
            sb.append("  dialog:\n");
            describe(dialog.getWindow().getDecorView(), sb, "    ");
        }
        return sb.toString();
    }

    /** The activity a dialog was built on; a dialog of a finished activity is not on screen. */
    public static Context ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static void describe(View view, StringBuilder sb, String indent) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(indent).append(view.getClass().getSimpleName()).append(" \"").append(((TextView) view).getText())
                    .append("\"").append(view.isEnabled() ? "" : " (disabled)").append('\n');
        } else if (view instanceof AdapterView) {
            sb.append(indent).append(view.getClass().getSimpleName()).append(" with ")
                    .append(((AdapterView<?>) view).getCount()).append(" items\n");
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), sb, indent);
            }
        }
    }
}
