package com.melvevik.privshot;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's MediaStore (a host part): images and videos that other apps saved, with their
 * bytes, queried, opened and deleted by _ID.
 */
public class MediaStoreProvider extends ContentProvider {
    private final Map<Uri, byte[]> mData = new LinkedHashMap<>();
    private long mNextId = 100;

    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    public Uri add(boolean isVideo, byte[] bytes) {
        Uri base = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = ContentUris.withAppendedId(base, mNextId++);
        mData.put(uri, bytes);
        return uri;
    }

    public boolean contains(Uri uri) {
        return mData.containsKey(uri);
    }

    private List<Uri> in(Uri collection, String selection) {
        List<Uri> uris = new ArrayList<>();
        String id = selection == null ? null : selection.substring(selection.indexOf('=') + 1).trim();
        for (Uri uri : mData.keySet()) {
            if (uri.toString().startsWith(collection + "/") && (id == null || id.equals(uri.getLastPathSegment()))) {
                uris.add(0, uri);
            }
        }
        return uris;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID });
        for (Uri item : in(uri, selection)) {
            cursor.addRow(new Object[] { ContentUris.parseId(item) });
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Uri> uris = in(uri, selection);
        mData.keySet().removeAll(uris);
        return uris.size();
    }

    @Override
    public String getType(Uri uri) {
        return uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()) ? "video/mp4" : "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        try {
            File file = File.createTempFile("media", null);
            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(mData.get(uri));
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new java.io.FileNotFoundException(e.toString());
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
