/*
 * Runs a background upload of queued local media to the server. Each start command launches one
 * worker thread unless one is still alive. The thread checks that uploading is allowed and that a
 * user with a plan is stored, gets the API client, fills the uploadQueue table once per queue
 * version, reads the queued names, loads the master public key and then uploads each file in turn.
 * An entry leaves the table only when its file is missing, the server reports it already existed,
 * or its upload got status 200; anything else stays queued for a later start. Every exit path of
 * the thread stops the service.
 */
package com.melvevik.privshot.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Base64;

import com.melvevik.privshot.exception.NoSubscriptionException;
import com.melvevik.privshot.exception.UnauthorizedException;
import com.melvevik.privshot.privShotApi.PrivShotApi;
import com.melvevik.privshot.privShotApi.model.AddMediaResponse;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.privShotApi.model.UserInfo;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.CloudDb;
import com.melvevik.privshot.utils.Crypto;
import com.melvevik.privshot.utils.Library;
import com.melvevik.privshot.utils.Preferences;
import com.melvevik.privshot.utils.Tracker;
import com.google.android.gms.auth.GoogleAuthException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadService extends Service
{
    /** A string extra of why this service was started, for analytics purpose. */
    public static final String START_REASON = "START_REASON";

    private static final String TAG = "UploadService";

    /**
     * The worker thread; a new one is made only after the previous one has finished, so a second
     * start cannot begin a parallel pass.
     */
    private Thread mUploadThread;

    /**
     * Reason taken from the latest start intent and sent to analytics when the pass begins; a
     * start with no intent keeps the previous value.
     */
    private String mStartReason;

    /**
     * The steps run in this order because uploadPhotos computes the client id from the master
     * public key, which is loaded just before it; an empty queue ends the pass before the key file
     * is even read.
     */
    private Runnable mUploadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (!Utils.isUploadAllowed(UploadService.this))
            {
                stopSelf();
                return;
            }
            // getUserInfo and check plan != null
            UserInfo userInfo = Preferences.getUserInfo();
            if (userInfo == null || userInfo.getPlan() == null)
            {
                stopSelf();
                return;
            }
            PrivShotApi api;
            try
            {
                api = Utils.getApi(UploadService.this, userInfo.getEmail());
            }
            catch (Exception e)
            {
                Tracker.trackServiceEvent("Upload Error", "Can't get api", e.getMessage(),
                        0L);
                stopSelf();
                return;
            }

            try
            {
                // A failure here is only logged, since names queued by earlier runs can still be
                // uploaded.
                maybePopulateUploadQueue();
            }
            catch (IOException e)
            {
                // Do not stop the service here. Still want to process existing queue
                Utils.log(api, "Can't populate upload queue " + e.toString());
            }

            List<String> uploadQueue = getUploadQueue();
            // nothing in the queue
            if (uploadQueue.isEmpty())
            {
                stopSelf();
                return;
            }

            try
            {
                // The public key is read from master.key in the external directory; on failure the
                // pass ends here, before any upload is tried.
                Crypto.getInstance().loadMasterPublicKey(
                        new File(Utils.getExternalFile(), "master.key"), false);
            }
            catch (GeneralSecurityException | IOException e)
            {
                Utils.log(api, "Can't load master key " + e.toString());
                stopSelf();
                return;
            }

            Tracker.trackServiceEvent("Upload", "Start uploading", mStartReason,
                    uploadQueue.size());
            try
            {
                // Any exception out of the whole pass is logged and tracked, and the service still
                // stops below.
                uploadPhotos(userInfo.getEmail(), uploadQueue);
            }
            catch (Exception e)
            {
                Utils.log(api, "uploadPhotos failed " + e.toString());
                Tracker.trackServiceEvent("Upload", "Error", e.getMessage(), 0L);
            }
            stopSelf();
        }
    };

    /**
     * Walks the queue in order with one writable database handle and one API client, counting
     * successes for the final result event. Network settings are checked again before every name,
     * so a change mid-pass stops it. The id sent with each add request is the MD5 of the encoded
     * master public key, so that key must already be loaded.
     */
    private void uploadPhotos(String email, List<String> uploadQueue)
            throws IOException, GoogleAuthException
    {
        int success = 0;
        SQLiteDatabase db = new CloudDb(this).getWritableDatabase();
        PrivShotApi api = Utils.getApi(this, email);

        String clientId = Utils.md5(Crypto.getInstance().mMasterPublicKey.getEncoded());
        for (String name : uploadQueue)
        {
            if (!Utils.isUploadAllowed(this))
            {
                Tracker.trackServiceEvent("Upload", "Stopped due to network settings", name, 0L);
                Utils.log(api, name + " / Stopped due to network settings");
                break;
            }
            String uploadFilename = makeUploadFilename(email, name);
            try
            {
                File localFile = new File(Utils.getExternalFile(), name);
                // A vanished local file is dropped from the queue, and the loop moves on without
                // the pause below.
                if (!localFile.exists())
                {
                    db.delete("uploadQueue", "name=?", new String[] { name });
                    Tracker.trackServiceEvent("Upload", "File not existed", name, 0L);
                    Utils.log(api, name + " / File not existed");
                    continue;
                }
                AddMediaResponse addMediaResponse = Utils.callApi(api, api.media().add(uploadFilename)
                        .setClientId(clientId)
                        .setSize(localFile.length()));

                // A null response leaves the entry queued for a later pass and also skips the
                // pause.
                if (addMediaResponse == null)
                {
                    Tracker.trackServiceEvent("Upload", "Got error response", name, 0L);
                    Utils.log(api, name + " / null response");
                    continue;
                }

                // UNKNOWN_CLIENT ends the whole pass, leaving this name and all later names
                // queued.
                if ("UNKNOWN_CLIENT".equals(addMediaResponse.getResponseCode()))
                {
                    Tracker.trackServiceEvent("Upload", "Unknown client", name, 0L);
                    break;
                }

                // EXISTED means the server already has the file, so the entry is removed with no
                // transfer.
                if ("EXISTED".equals(addMediaResponse.getResponseCode()))
                {
                    db.delete("uploadQueue", "name=?", new String[] { name });
                    Tracker.trackServiceEvent("Upload", "Existed", name, 0L);
                }
                else
                {
                    // The response carries an RSA private key in Base64 PKCS#8 form; it is decoded
                    // here and handed to upload, which passes it to Crypto.loadPhoto for non-video
                    // files.
                    byte[] clientPrivateKey = Base64.decode(
                            addMediaResponse.getClientInfo().getClientPrivateKeyBase64(), Base64.DEFAULT);
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    PrivateKey privateKey =
                            keyFactory.generatePrivate(new PKCS8EncodedKeySpec(clientPrivateKey));
                    boolean uploadSuccess =
                            upload(email, localFile, addMediaResponse.getUploadUrl(), privateKey,
                                    api);
                    // A non-200 reply keeps the entry queued; upload has already logged it.
                    if (uploadSuccess)
                    {
                        db.delete("uploadQueue", "name=?",
                                new String[] { name });
                        Tracker.trackServiceEvent("Upload", "Success", name, 0L);
                        success++;
                    }
                }

                // Five-second pause after each handled entry, reached on the EXISTED, success and
                // failed-upload paths.
                Thread.sleep(5000);
            }
            catch (Exception e)
            {
                Utils.log(api, name + " / exception " + e.toString());
                // Key errors and the subscription and authorization exceptions end the pass; any
                // other exception only skips this name, which stays queued.
                if (e instanceof GeneralSecurityException || e instanceof NoSubscriptionException
                        || e instanceof UnauthorizedException)
                {
                    Tracker.trackServiceEvent("Subscription", "Cleared userInfo", e.getMessage(),
                            0L);
                    break;
                }
                Tracker.trackServiceEvent("Upload", "Error", name + " " + e.toString(), 0L);
            }
        }
        db.close();
        Tracker.trackServiceEvent("Upload", "Result",
                "Total " + uploadQueue.size() + " Success " + success, 0L);
    }

    /**
     * Reads every row of uploadQueue and takes its first column as the file name; with no rows it
     * returns an empty list, which ends the pass.
     */
    private List<String> getUploadQueue()
    {
        List<String> name = new ArrayList<String>();
        // get existing upload queue
        SQLiteDatabase db = new CloudDb(this).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM uploadQueue", null);
        while (cursor.moveToNext())
        {
            name.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return name;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // With START_STICKY the system can restart the service with a null intent, so the extra is
        // read only when an intent is present.
        if (intent != null)
        {
            mStartReason = intent.getStringExtra(START_REASON);
        }
        // A start that arrives while a pass is running only updates the reason and lets that pass
        // go on.
        if (mUploadThread == null || !mUploadThread.isAlive())
        {
            mUploadThread = new Thread(mUploadRunnable);
            mUploadThread.start();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Posts one multipart request to the upload URL, which is also sent as a text field, and
     * reports success only for HTTP status 200, so 201 or 500 alike count as failures. The part
     * names are rebuilt from the email and the local file name.
     */
    private boolean upload(String email, File localFile, String uploadUrl, PrivateKey privateKey,
                           PrivShotApi api)
            throws IOException, GeneralSecurityException, GoogleAuthException
    {
        String uploadFilename = makeUploadFilename(email, localFile.getName());
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        // A .psv file is streamed as-is as video/mp4, together with a JPEG mini thumbnail made
        // from it when the device can make one. Any other file is loaded through Crypto.loadPhoto
        // with the client key and sent as image/jpeg.
        if (localFile.getAbsolutePath().endsWith(".psv"))
        {
            Bitmap videoThumb =
                    ThumbnailUtils.createVideoThumbnail(localFile.getAbsolutePath(),
                            MediaStore.Images.Thumbnails.MINI_KIND);
            // When no thumbnail can be made, no thumb part is sent, but the video is still
            // uploaded.
            if (videoThumb != null)
            {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Compressed as JPEG at quality 100.
                videoThumb.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.close();

                byte[] thumbData = os.toByteArray();
                multipartEntityBuilder.addBinaryBody("thumb", new ByteArrayInputStream(thumbData),
                        ContentType.create("image/jpeg"), uploadFilename + ".thumb");
            }
            InputStream is = new FileInputStream(localFile);
            multipartEntityBuilder.addBinaryBody("media", is, ContentType.create("video/mp4"),
                    uploadFilename);
        }
        else
        {
            byte[] photoData = Crypto.getInstance().loadPhoto(localFile, privateKey);
            multipartEntityBuilder.addBinaryBody("media", photoData, ContentType.create(
                    "image/jpeg"), uploadFilename);
        }
        multipartEntityBuilder.addTextBody("uploadUrl", uploadUrl);

        HttpPost httpPost = new HttpPost(uploadUrl);
        httpPost.setEntity(multipartEntityBuilder.build());
        httpPost.addHeader("User-Agent", Utils.getUserAgent(this));
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(httpPost);
        boolean success = response.getStatusLine().getStatusCode() == 200;

        if (!success)
        {
            Tracker.trackServiceEvent("Upload", "Error", response.getStatusLine().toString(), 0L);
            Utils.log(api, localFile.getName() + " failed to upload " + response.getStatusLine().toString());
        }
        return success;
    }

    /**
     * Queues the whole library once for each version. A stored version of 11 or below
     * re-queues everything and then records 12. The version is saved only after queueing, so if
     * addToUploadQueue throws, the next start tries again.
     */
    private void maybePopulateUploadQueue() throws IOException
    {
        int version = 12;
        if (Preferences.getInt(Preferences.UPLOAD_QUEUE_POPULATED_VERSION) < version)
        {
            List<Media> mediaList = Library.getMediaList(0);
            Utils.addToUploadQueue(mediaList);
            Tracker.trackServiceEvent("Upload", "Queue", "Populated for version " + version, mediaList.size());
            Preferences.setInt(Preferences.UPLOAD_QUEUE_POPULATED_VERSION, version);
        }
    }

    private String makeUploadFilename(String email, String localName) {
        return email + '-' + localName;
    }
}
