/*
 * Singleton over Crypto that lists cloud media through PrivShotApi, exports cloud or local media
 * into the export directory, and deletes selected items both on the server and from a caller's
 * list. Server calls in loadCloud and delete happen only when a stored UserInfo has a plan.
 * Without one, loadCloud returns an empty list and delete only prunes the local list.
 */
package com.melvevik.privshot.utils;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.melvevik.privshot.exception.NoSubscriptionException;
import com.melvevik.privshot.exception.UnauthorizedException;
import com.melvevik.privshot.privShotApi.PrivShotApi;
import com.melvevik.privshot.privShotApi.model.DeleteMediaRequest;
import com.melvevik.privshot.privShotApi.model.GetVideoResponse;
import com.melvevik.privshot.privShotApi.model.ListMediaResponse;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.privShotApi.model.UserInfo;
import com.melvevik.privshot.ui.Utils;
import com.google.android.gms.auth.GoogleAuthException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class PhotoManager {
    private final Crypto mCrypto;
    private static PhotoManager instance = null;

    protected PhotoManager(){
        mCrypto = Crypto.getInstance();
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static PhotoManager getInstance() {
        if (instance == null) {
            instance = new PhotoManager();
        }
        return instance;
    }

    public List<Media> loadCloud(Context context) throws IOException, GoogleAuthException,
            NoSubscriptionException, UnauthorizedException {
        UserInfo userInfo = Preferences.getUserInfo();
        List<Media> mediaList = null;
        // Without a stored user or plan, no request is made. A null list from the server also
        // becomes an empty list, so callers never receive null.
        if (userInfo != null && userInfo.getPlan() != null) {
            PrivShotApi privShotApi = Utils.getApi(context, userInfo.getEmail());
            ListMediaResponse response = Utils.callApi(privShotApi,
                    privShotApi.media().list());
            if (response.getMediaList() == null) {
                mediaList = new ArrayList<>();
            } else {
                mediaList = response.getMediaList();
            }
        } else {
            mediaList = new ArrayList<>();
        }
        return mediaList;
    }

    public File exportPhoto(Context context, Media media, boolean isCloud)
            throws IOException, GeneralSecurityException, GoogleAuthException,
            NoSubscriptionException, UnauthorizedException {
        File file;
        if (isCloud) {
            // Cloud videos need a video().get call that returns a download URL. Cloud photos
            // download straight from media.getUrl(). Both are copied byte for byte into "<id>.mp4"
            // or "<id>.jpg".
            if (media.getMediaType().equals("VIDEO")) {
                file = new File(Utils.getExportDir(), media.getId() + ".mp4");
                DataOutputStream os = new DataOutputStream(new FileOutputStream(file));
                UserInfo userInfo = Preferences.getUserInfo();
                PrivShotApi privShotApi = Utils.getApi(context, userInfo.getEmail());
                GetVideoResponse response = Utils.callApi(privShotApi,
                        privShotApi.video().get(media.getId()));
                URL url = new URL(response.getUrl());
                URLConnection connection = url.openConnection();
                InputStream is = connection.getInputStream();
                Utils.copyStream(is, os);
            } else {
                file = new File(Utils.getExportDir(), media.getId() + ".jpg");
                DataOutputStream os = new DataOutputStream(new FileOutputStream(file));
                URL url = new URL(media.getUrl());
                URLConnection connection = url.openConnection();
                InputStream is = connection.getInputStream();
                Utils.copyStream(is, os);
            }
        } else {
            // For local media the id is the file name in the external directory. A ".psv" file is
            // copied unchanged with ".mp4" appended, so "abc.psv" becomes "abc.psv.mp4". Any other
            // file is decrypted and saved as "<name>.jpg".
            String filename = media.getId();
            if (filename.endsWith(".psv")) {
                file = new File(Utils.getExportDir(), filename + ".mp4");
                File inputFile = new File(Utils.getExternalFile(), filename);
                FileInputStream fileInputStream = new FileInputStream(inputFile);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                Utils.copyStream(fileInputStream, fileOutputStream);
            } else {
                file = new File(Utils.getExportDir(), filename + ".jpg");
                File inputFile = new File(Utils.getExternalFile(), filename);
                // Passes a null key, while MediaDownloader passes mMasterPrivateKey for the same
                // loadPhoto call. Decrypted first, so a failure leaves no open output stream.
                byte[] data = mCrypto.loadPhoto(inputFile, null);
                DataOutputStream os = new DataOutputStream(new FileOutputStream(file));
                os.write(data);
                os.close();
            }
        }
        return file;
    }

    /**
     * selectedIds maps list positions to selection flags, and only entries set to true count. The
     * server request runs before any local removal, so if the API call throws, mediaList is left
     * unchanged.
     */
    public void delete(List<Media> mediaList, SparseBooleanArray selectedIds, Context context)
            throws IOException, GoogleAuthException, NoSubscriptionException, UnauthorizedException {
        UserInfo userInfo = Preferences.getUserInfo();
        if (userInfo != null && userInfo.getPlan() != null) {
            PrivShotApi privShotApi = Utils.getApi(context, userInfo.getEmail());
            List<String> idList = new ArrayList<>();
            // All selected ids are gathered so a single request deletes them together.
            for (int i = 0; i < selectedIds.size(); i++) {
                if (selectedIds.valueAt(i)) {
                    Media media = mediaList.get(selectedIds.keyAt(i));
                    idList.add(media.getId());
                }
            }
            DeleteMediaRequest removeMediaRequest = new DeleteMediaRequest();
            removeMediaRequest.setIdList(idList);
            privShotApi.media().delete(removeMediaRequest).execute();
        }

        // Remove from the end so earlier positions stay valid
        for (int i = selectedIds.size() - 1; i >= 0; i--) {
            if (selectedIds.valueAt(i)) {
                // keyAt gives an int, so this is remove(int index). Keys are ascending, so with
                // [a,b,c,d] and positions 1 and 3 selected, index 3 goes first and then index 1,
                // leaving [a,c].
                mediaList.remove(selectedIds.keyAt(i));
            }
        }
    }
}
