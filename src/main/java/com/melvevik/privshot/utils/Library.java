/*
 * Keeps the app's local albums and media: SQLite rows describe albums and items, and each item's
 * bytes sit in a file named by its id. Every method reads the helper that init sets, so init has
 * to run first. saveMedia writes the file before inserting its row and only then queues the item
 * for upload. deleteAlbum reuses getMediaList and deleteMediaList to remove an album's items,
 * files included, before removing the album row. Lists come back as Media objects built by
 * toMedia, whose url is the local file's absolute path.
 */
package com.melvevik.privshot.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.SparseBooleanArray;

import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.ui.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The local albums and their media. Rows live in SQLite; each media file lives in the PrivShot
 * dir under its id: a photo encrypted as *.psph, a video as it is as *.psv. Album 1, the default
 * album, always exists and has no name; album 0 in getMediaList means every album.
 */
public class Library {
    /**
     * Set only by init; each query or update reads it, so a call before init fails on a null
     * helper.
     */
    private static LibraryDb sDb;
    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept, so the static field outlives any single activity.
        sContext = context.getApplicationContext();
        sDb = new LibraryDb(sContext);
    }

    public static List<AlbumInfo> getAlbumInfoList() throws IOException {
        List<AlbumInfo> albums = new ArrayList<>();
        // The LEFT JOIN keeps albums with no media: COUNT(media.id) skips the null ids and gives 0
        // for them. ORDER BY id puts the default album 1 first.
        try (Cursor cursor = sDb.getReadableDatabase().rawQuery("SELECT album.id, album.name, COUNT(media.id) FROM album"
                + " LEFT JOIN media ON media.albumId = album.id GROUP BY album.id ORDER BY album.id", null)) {
            while (cursor.moveToNext()) {
                AlbumInfo albumInfo = new AlbumInfo(cursor.getInt(0));
                albumInfo.name = cursor.getString(1);
                albumInfo.fileCount = cursor.getInt(2);
                albums.add(albumInfo);
            }
        }
        return albums;
    }

    public static List<Media> getMediaList(int albumId) throws IOException {
        return getMediaList(albumId, -1);
    }

    /**
     * Newest first; a negative limit gives them all.
     */
    public static List<Media> getMediaList(int albumId, int limit) throws IOException {
        // With album 0 the WHERE clause and its argument are left out, so the limit is the only
        // bound argument.
        String where = albumId == 0 ? "" : " WHERE albumId = ?";
        String[] args = albumId == 0 ? new String[] { Integer.toString(limit) }
                : new String[] { Integer.toString(albumId), Integer.toString(limit) };
        List<Media> mediaList = new ArrayList<>();
        try (Cursor cursor = sDb.getReadableDatabase().rawQuery("SELECT id, isVideo FROM media" + where
                + " ORDER BY created DESC, rowid DESC LIMIT ?", args)) {
            while (cursor.moveToNext()) {
                mediaList.add(toMedia(cursor.getString(0), cursor.getInt(1) != 0));
            }
        }
        return mediaList;
    }

    public static int newAlbum(String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // insert returns -1 when the row can't be written, which becomes an IOException; otherwise
        // the new row id is narrowed to int.
        long id = sDb.getWritableDatabase().insert("album", null, values);
        if (id == -1) {
            throw new IOException("Can't create album " + name);
        }
        return (int) id;
    }

    public static void renameAlbum(int albumId, String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put("name", name);
        sDb.getWritableDatabase().update("album", values, "id = ?", new String[] { Integer.toString(albumId) });
    }

    /**
     * Deletes the album together with its media and their files.
     */
    public static void deleteAlbum(int albumId) throws IOException {
        // Media rows and files go before the album row. An IOException from deleteMediaList stops
        // the method, so the album row then stays.
        List<Media> mediaList = getMediaList(albumId);
        deleteMediaList(mediaList, allPositions(mediaList));
        sDb.getWritableDatabase().delete("album", "id = ?", new String[] { Integer.toString(albumId) });
    }

    public static void moveMediaList(List<Media> mediaList, SparseBooleanArray positions, int albumId) throws IOException {
        SQLiteDatabase db = sDb.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("albumId", albumId);
        // One update per selected item, each matched by its id; items not in the selection keep
        // their album.
        for (Media media : selected(mediaList, positions)) {
            db.update("media", values, "id = ?", new String[] { media.getId() });
        }
    }

    public static void deleteMediaList(List<Media> mediaList, SparseBooleanArray positions) throws IOException {
        SQLiteDatabase db = sDb.getWritableDatabase();
        for (Media media : selected(mediaList, positions)) {
            // A file that is already gone is passed over and only its row is removed; a file that
            // won't delete throws and keeps its row and every row after it.
            File file = Utils.getExternalFile(media.getId());
            if (file.exists() && !file.delete()) {
                throw new IOException("Can't delete " + file);
            }
            db.delete("media", "id = ?", new String[] { media.getId() });
        }
    }

    /**
     * Stores the media at uri in the album: a photo encrypted with the master public key, a video
     * as it is. The new item is queued for upload; startUpload also starts the upload service.
     */
    public static void saveMedia(int albumId, Uri uri, boolean isVideo, boolean startUpload)
            throws IOException, GeneralSecurityException {
        Utils.createExternalDir();
        // The extension becomes part of the id, so the id is both the row key and the file name
        // under the PrivShot dir.
        String id = UUID.randomUUID().toString() + (isVideo ? ".psv" : ".psph");
        File file = Utils.getExternalFile(id);
        InputStream is = sContext.getContentResolver().openInputStream(uri);
        // openInputStream can return null; without this check the copy would fail on a null
        // stream.
        if (is == null) {
            throw new IOException("Can't open " + uri);
        }
        if (isVideo) {
            Utils.copyStream(is, new FileOutputStream(file));
        } else {
            Crypto.getInstance().savePhoto(Utils.convertInputStreamToByteArray(is), file);
        }

        // The row is inserted only after the file has been written, so a failed write or
        // encryption leaves no row for a missing file.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("albumId", albumId);
        values.put("isVideo", isVideo ? 1 : 0);
        values.put("created", System.currentTimeMillis());
        sDb.getWritableDatabase().insert("media", null, values);

        // The queued Media comes from toMedia, so it carries the same id, path and type as a later
        // getMediaList call would give.
        Utils.addToUploadQueue(Collections.singletonList(toMedia(id, isVideo)));
        if (startUpload) {
            Utils.startUploadService("New media");
        }
    }

    private static Media toMedia(String id, boolean isVideo) {
        return new Media().setId(id).setUrl(Utils.getExternalFile(id).getAbsolutePath())
                .setMediaType(isVideo ? "VIDEO" : "PHOTO");
    }

    /**
     * Keys of positions index into mediaList; entries whose value is false are skipped. For
     * example {0: true, 2: false, 3: true} selects items 0 and 3. A key past the end of the list
     * makes List.get throw.
     */
    private static List<Media> selected(List<Media> mediaList, SparseBooleanArray positions) {
        List<Media> selected = new ArrayList<>();
        for (int i = 0; i < positions.size(); i++) {
            if (positions.valueAt(i)) {
                selected.add(mediaList.get(positions.keyAt(i)));
            }
        }
        return selected;
    }

    /**
     * Marks every index true, so selected returns the whole list; deleteAlbum uses it to delete
     * every item of an album.
     */
    private static SparseBooleanArray allPositions(List<Media> mediaList) {
        SparseBooleanArray positions = new SparseBooleanArray(mediaList.size());
        for (int i = 0; i < mediaList.size(); i++) {
            positions.put(i, true);
        }
        return positions;
    }

    /**
     * The schema: albums, and media rows that name their album.
     */
    private static class LibraryDb extends SQLiteOpenHelper {
        LibraryDb(Context context) {
            super(context, "library.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE album (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
            db.execSQL("CREATE TABLE media (id TEXT PRIMARY KEY, albumId INTEGER NOT NULL, isVideo INTEGER NOT NULL,"
                    + " created INTEGER NOT NULL)");
            // Album 1 is inserted with an explicit id; albums added later by newAlbum get ids
            // after it.
            db.execSQL("INSERT INTO album (id, name) VALUES (1, NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
