/*
 * Static helpers shared across the app's screens and upload service: device storage paths and temp
 * files, the backend API client and token setup, network and upload checks, intents for other
 * screens and apps, and small conversions. A process-wide Context stored by init is used later by
 * dpToPx, showLongToast, startUploadService and addToUploadQueue, so init must run before any of
 * them. Backend calls follow one path: getApi builds a client, whose requests are passed to
 * callApi, which turns HTTP 401 and 403 replies into app-specific exceptions. isUploadAllowed
 * combines the stored network preference with the current connection to gate uploads.
 */
package com.melvevik.privshot.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.melvevik.privshot.R;
import com.melvevik.privshot.activity.AlbumListActivity;
import com.melvevik.privshot.activity.SettingsActivity;
import com.melvevik.privshot.exception.NoSubscriptionException;
import com.melvevik.privshot.exception.UnauthorizedException;
import com.melvevik.privshot.fragment.LockFragment;
import com.melvevik.privshot.fragment.PasswordFragment;
import com.melvevik.privshot.fragment.PinFragment;
import com.melvevik.privshot.privShotApi.PrivShotApi;
import com.melvevik.privshot.privShotApi.PrivShotApiRequest;
import com.melvevik.privshot.privShotApi.PrivShotApiRequestInitializer;
import com.melvevik.privshot.privShotApi.model.LogRequest;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.service.UploadService;
import com.melvevik.privshot.utils.CloudDb;
import com.melvevik.privshot.utils.Preferences;
import com.melvevik.privshot.utils.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.util.IOUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Utils {
  private static final String TAG = "Utils";
  /**
   * Set only by init; before that it is null, so every helper that reads it would throw a
   * NullPointerException.
   */
  private static Context mContext;

  public static void init(Context context) {
    mContext = context;
  }

  /**
   * Acts on the currently focused view only; with no focused view nothing is shown, hidden or
   * logged.
   */
  public static void showKeyboard(Activity activity, boolean show) {
    InputMethodManager imm = (InputMethodManager) activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);

    View view = activity.getCurrentFocus();
    if (view != null) {
      if (show) {
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
      } else {
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
      Log.d(TAG, "showKeyboard " + show);
    }
  }

  /**
   * Adapts a Runnable to a TextWatcher that runs it once after every edit, ignoring what changed.
   */
  public static TextWatcher newTextChangedHandler(final Runnable r) {
    return new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        r.run();
      }
    };
  }

  /**
   * Scales by the display density and truncates the result, e.g. 3 dp at density 1.5 gives 4.5,
   * returned as 4 px.
   */
  public static int dpToPx(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext
        .getResources().getDisplayMetrics());
  }

  /**
   * Only builds the path to the app folder on external storage; nothing is created here.
   */
  public static File getExternalFile() {
    return new File(Environment.getExternalStorageDirectory(), "PrivShot");
  }

  public static File getExternalFile(String s) {
    return new File(getExternalFile(), s);
  }

  /** Creates the dir if it is missing. A failure is ignored. */
  public static void createExternalDir() {
    File dir = getExternalFile();
    if (!dir.exists()) {
      if (!dir.mkdirs()) {}
    }
  }

  /**
   * Lives under the app's external cache directory; an IOException signals that the folder could
   * not be created.
   */
  public static File getPhotoCacheDir(Context context) throws IOException {
    File dir = new File(context.getExternalCacheDir(), "Photos");
    if (!dir.exists()) {
      if (!dir.mkdirs()) {
        throw new IOException("mkdirs failed.");
      }
    }
    return dir;
  }

  public static File getExportDir() throws IOException {
    File dir =
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "PrivShot Export");
    if (!dir.exists()) {
      if (!dir.mkdirs()) {
        throw new IOException("mkdirs failed.");
      }
    }
    return dir;
  }

  /**
   * createTempFile inserts a unique part between prefix and suffix, so repeated calls never reuse
   * a name; the caller owns deleting the file.
   */
  public static File getTempFile() throws IOException {
    File dir = new File(getExternalFile(), "Temp");
    if (!dir.exists()) {
      if (!dir.mkdirs()) {
        throw new IOException("mkdirs failed.");
      }
    }

    return File.createTempFile("photo", ".tmp", dir);
  }

  /**
   * Shares the same Temp folder as getTempFile; only the name prefix differs.
   */
  public static File getVideoTempFile() throws IOException {
    File dir = new File(getExternalFile(), "Temp");
    if (!dir.exists()) {
      if (!dir.mkdirs()) {
        throw new IOException("mkdirs failed.");
      }
    }

    return File.createTempFile("video", ".tmp", dir);
  }

  /**
   * With a null account the client is built without a credential. Otherwise the token is fetched
   * here, so auth failures surface from this call rather than from a later request.
   */
  public static PrivShotApi getApi(Context context, String accountName) throws IOException,
      GoogleAuthException {

    GoogleAccountCredential credential = null;
    if (accountName != null) {
      credential =
          getCredential(
              context,
              accountName,
              "server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
    }
    AndroidJsonFactory jsonFactory = new AndroidJsonFactory();
    PrivShotApi.Builder builder =
        new PrivShotApi.Builder(new NetHttpTransport(), jsonFactory, credential);

    builder.setApplicationName(getUserAgent(context));

    return builder.build();
  }

  @SuppressWarnings("unused")
  private static void useLocalAppEngine(PrivShotApi.Builder builder) {
    builder.setRootUrl("http://192.168.1.128:8080/_ah/api/");
    builder.setGoogleClientRequestInitializer(new PrivShotApiRequestInitializer() {

      @Override
      protected void initializePrivShotApiRequest(PrivShotApiRequest<?> request) {
        request.setDisableGZipContent(true);
      }
    });
  }

  @SuppressWarnings("unused")
  private static void useDevAppEngine(PrivShotApi.Builder builder) {
    builder.setRootUrl("https://dev.api-backend.example/_ah/api/");
  }

  /** Get a token. */
  public static GoogleAccountCredential getCredential(Context context, String accountName,
      String audience) throws IOException, GoogleAuthException {
    GoogleAccountCredential credential = GoogleAccountCredential.usingAudience(context, audience);
    credential.setSelectedAccountName(accountName);
    credential.getToken();
    return credential;
  }

  /**
   * Each digest byte is masked with 0xFF before hex conversion so negative bytes read as 0..255,
   * e.g. byte -1 becomes ff rather than ffffffff. An empty string is returned if MD5 is
   * unavailable.
   */
  public static String md5(byte[] in) {
    MessageDigest digest;
    String md5 = "";
    try {
      digest = MessageDigest.getInstance("MD5");
      digest.update(in);
      byte[] messageDigest = digest.digest();
      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < messageDigest.length; i++)
        hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
      md5 = hexString.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return md5;
  }

  public static void showLongToast(int stringId) {
    Toast.makeText(mContext, stringId, Toast.LENGTH_LONG).show();
  }

  /**
   * Copies in 1 KB chunks until read returns -1; an empty stream gives an empty array. On an
   * IOException the result is null and the input stream is left open.
   */
  public static byte[] convertInputStreamToByteArray(InputStream inputStream) {
    byte[] bytes = null;
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] data = new byte[1024];
      int count;

      while ((count = inputStream.read(data)) != -1) {
        bos.write(data, 0, count);
      }

      bos.flush();
      bos.close();
      inputStream.close();

      bytes = bos.toByteArray();

    } catch (IOException e) {
      e.printStackTrace();
    }
    return bytes;
  }

  /**
   * The reason travels as an intent extra so the service can tell what triggered the start.
   */
  public static void startUploadService(String reason) {
    Intent intent = new Intent(mContext, UploadService.class);
    intent.putExtra(UploadService.START_REASON, reason);
    mContext.startService(intent);
  }

  /**
   * Writes one row per media item, its id stored in the name column of uploadQueue; an empty list
   * just opens and closes the database. Rows are only queued here, and startUploadService is a
   * separate call.
   */
  public static void addToUploadQueue(List<Media> media) {
    CloudDb db = new CloudDb(mContext);
    SQLiteDatabase sqliteDb = db.getWritableDatabase();

    for (Media m : media) {
      String id = m.getId();
      ContentValues values = new ContentValues();
      values.put("name", id);

      sqliteDb.insert("uploadQueue", null, values);
    }
    sqliteDb.close();
  }

  /**
   * The generic type ties the return value to the request's response type. A 401 becomes
   * UnauthorizedException, a 403 becomes NoSubscriptionException, any other HTTP error is wrapped
   * in a new IOException, and non-HTTP IOExceptions are rethrown unchanged.
   */
  public static <ResponseClass> ResponseClass callApi(PrivShotApi api,
      AbstractGoogleJsonClientRequest<ResponseClass> request) throws NoSubscriptionException,
      UnauthorizedException, IOException {
    ResponseClass response;
    try {
      response = request.execute();
    } catch (IOException e) {
      if (e instanceof GoogleJsonResponseException) {
        GoogleJsonResponseException responseException = (GoogleJsonResponseException) e;
        switch (responseException.getStatusCode()) {
          case HttpStatusCodes.STATUS_CODE_UNAUTHORIZED: {
            throw new UnauthorizedException();
          }
          case HttpStatusCodes.STATUS_CODE_FORBIDDEN: {
            throw new NoSubscriptionException();
          }
          default:
            throw new IOException(e);
        }
      } else {
        throw e;
      }
    }
    return response;
  }

  /**
   * True only when an active network exists and its type is Wi-Fi; unlike isUploadAllowed,
   * connection state is not checked.
   */
  public static boolean isWifiConnected(Context context) {
    final ConnectivityManager conMan =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo netInfo = conMan.getActiveNetworkInfo();
    boolean wifiConnected = false;
    if (netInfo != null) {
      wifiConnected = (netInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }
    return wifiConnected;
  }

  /**
   * The disabled setting always gives false; otherwise an active, connected network is required.
   * Under Wi-Fi only, the network must be Wi-Fi, and any other setting accepts any connected
   * network, e.g. Wi-Fi only while on mobile data gives false.
   */
  public static boolean isUploadAllowed(Context context) {
    boolean isUploadAllowed = false;
    String networkSettings = Preferences.getNetworkSettings();
    if (!Preferences.NETWORK_SETTINGS_DISABLED.equals(networkSettings)) {
      ConnectivityManager conMan =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = conMan.getActiveNetworkInfo();
      if (netInfo != null) {
        if (netInfo.isConnected()) {
          if (Preferences.NETWORK_SETTINGS_WIFI_ONLY.equals(networkSettings)) {
            isUploadAllowed = (netInfo.getType() == ConnectivityManager.TYPE_WIFI);
          } else {
            isUploadAllowed = true;
          }
        }
      }
    }
    return isUploadAllowed;
  }

  public static void showSettings(Context context) {
    Intent intent = new Intent(context, SettingsActivity.class);
    context.startActivity(intent);
  }

  public static void showErrorDialog(Context context, int errorString) {
    new AlertDialog.Builder(context).setMessage(errorString).setTitle(R.string.error)
        .setPositiveButton(android.R.string.ok, null).create().show();
  }

  /**
   * The market scheme is used only when some installed activity can handle it; otherwise the store
   * web page is opened in whatever handles it.
   */
  public static void rateThisApp(Context context) {
    Intent rateAppIntent =
        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    if (context.getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
      context.startActivity(rateAppIntent);
    } else {
      rateAppIntent =
          new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
              + context.getPackageName()));
      context.startActivity(rateAppIntent);
    }
  }

  public static void showMainActivity(Context context) {
    Intent intent = new Intent(context, AlbumListActivity.class);
    context.startActivity(intent);
  }

  /**
   * The true flag makes IOUtils close the input stream; the finally block closes the output stream
   * even when copying fails.
   */
  public static void copyStream(InputStream is, OutputStream os) throws IOException {
    try {
      IOUtils.copy(is, os, true);
    } finally {
      os.close();
    }
  }

  /**
   * Appends the version name when available, e.g. version 2.1 gives PrivShot-Android-2.1; if the
   * package lookup fails the bare prefix is returned.
   */
  public static String getUserAgent(Context context) {
    String userAgent = "PrivShot-Android";
    try {
      String packageName = context.getPackageName();
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      String version = packageInfo.versionName;
      userAgent += "-" + version;
    } catch (NameNotFoundException e) {
    }
    return userAgent;
  }

  /**
   * Picks the PIN or password variant and passes the state through unchanged; callers work only
   * with the LockFragment type.
   */
  public static LockFragment newLockFragment(boolean usePin, int state) {
    LockFragment fragment = null;
    if (usePin) {
      fragment = PinFragment.newInstance(state);
    } else {
      fragment = PasswordFragment.newInstance(state);
    }
    return fragment;
  }

  /**
   * Builds an ad request with two devices registered as test devices.
   */
  public static AdRequest newAdRequest() {
    return new AdRequest.Builder()
        .addTestDevice("F1937EF012B14C0C44914FC81C35A9A1")
        .addTestDevice("F83321E6A912CBA22286FC3EACEEAB5B")
        .build();
  }

  /**
   * Returns the DATA column of the first row, or null when the query yields no rows; the cursor is
   * closed in every case.
   */
  public String getRealPathFromURI(Context context, Uri contentUri) {
    Cursor cursor = null;
    try {
      String[] proj = {MediaStore.Images.Media.DATA};
      cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      return cursor.moveToFirst() ? cursor.getString(column_index) : null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Wrapping in a chooser lets the user pick which email app sends the message with the preset
   * subject.
   */
  public static void sendFeedback(Context context) {
    String uri = "mailto:support@feedback.example?subject=Private%20Gallery";
    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
    sendIntent.setData(Uri.parse(uri));
    context.startActivity(Intent.createChooser(sendIntent, "Send email"));
  }

  /**
   * Children are deleted first because a directory can only be removed once empty; listFiles
   * returns null for a plain file, which ends the recursion. Delete failures are ignored.
   */
  public static void deleteRecursive(File fileOrDirectory) {
    File[] children = fileOrDirectory.listFiles();
    if (children != null) {
      for (File child : children)
        deleteRecursive(child);
    }

    fileOrDirectory.delete();
  }

  /**
   * Returns the builder so callers can add settings before build. RGB_565 uses 2 bytes per pixel
   * instead of 4, halving bitmap memory at the cost of alpha.
   */
  public static DisplayImageOptions.Builder newDisplayImageOptionsBuilder() {
    return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
        .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565);
  }

  /**
   * Integer division centres the bitmap, e.g. a 100x100 canvas and 30x20 bitmap give left 35 and
   * top 40; odd sizes are truncated by one pixel.
   */
  public static void drawCenteredBitmap(Canvas c, Bitmap b) {
    c.drawBitmap(b, c.getWidth() / 2 - b.getWidth() / 2, c.getHeight() / 2 - b.getHeight() / 2,
        null);
  }

  /**
   * Runs synchronously; a failure is only reported as a tracker event and never reaches the
   * caller.
   */
  public static void log(PrivShotApi api, String msg) {
    LogRequest log = new LogRequest();
    log.setMessage(msg);
    try {
      api.log(log).execute();
    } catch (IOException e1) {
      Tracker.trackServiceEvent("Upload Error", "Can't log", e1.toString(), 0L);
    }
  }

  /**
   * The default is passed as a string so a missing key parses back to defaultVal, and an
   * unparsable value such as abc also yields defaultVal.
   */
  public static long getGlobalSettingsLong(String key, long defaultVal) {
    String valueStr = AppBrain.getSettings().get(key, Long.toString(defaultVal));
    long value = defaultVal;
    try {
      value = Long.parseLong(valueStr);
    } catch (NumberFormatException e) {
    }
    return value;
  }
}
