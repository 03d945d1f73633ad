/*
 * Supplies image streams to the Universal Image Loader for media it cannot read directly. Local
 * ".mp4" files and ".psv" files become in-memory JPEG video thumbnails, ".psph" files are
 * decrypted through Crypto with the master private key, and every other URI is handed to the base
 * downloader.
 */
package com.melvevik.privshot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

public class MediaDownloader extends BaseImageDownloader {

    public MediaDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
        // Save video thumbnail as in memory stream
        if (imageUri.endsWith(".mp4")) {
            return getStreamFromVideo(imageUri) ;
        } else {
            return super.getStreamFromFile(imageUri, extra);
        }
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra)
            throws IOException {
        String[] splitted = imageUri.split("://");
        String uri = splitted[splitted.length-1];

        // Decrypting image
        if (uri.endsWith(".psph")) {
            try {
                byte[] bytes = Crypto.getInstance().
                        loadPhoto(new File(uri), Crypto.getInstance().mMasterPrivateKey);
                return new ByteArrayInputStream(bytes);
            } catch (GeneralSecurityException gse) {
                // The override may only throw IOException, so a decryption failure is rethrown as
                // one.
                throw new IOException("Can't load image.");
            }
        } else if (uri.endsWith(".psv")) {
            return getStreamFromVideo(uri);
        }
        return super.getStreamFromOtherSource(imageUri, extra);
    }

    private InputStream getStreamFromVideo(String imageUri) throws IOException {
        // Both file URIs and bare paths resolve to a filesystem path here.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(Uri.parse(imageUri).getPath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        // A null bitmap means the video could not be decoded.
        if (bitmap == null) {
            throw new IOException("Can't create video thumbnail.");
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        os.close();
        return new ByteArrayInputStream(os.toByteArray());
    }
}
