/*
 * Exercises the album library end to end under Robolectric. Each screen test starts the app with a
 * PIN, drives activities through the inherited device helper, and checks two things: what is shown
 * (grid counts, drawn texts, dialogs, intents handed to other apps) and what is stored, read back
 * through Library's static methods. Dialogs are answered through answerDialog, which settles the
 * device afterwards so the next assertion sees the outcome. assertGridsMatchTheirAdapters pauses
 * AsyncTask's executor to check the grids in the gap before a reload's result reaches the main
 * thread. The last test calls Library and Crypto directly, with no activity.
 */
package com.melvevik.privshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;

import com.melvevik.privshot.activity.AlbumListActivity;
import com.melvevik.privshot.activity.MediaPickerActivity;
import com.melvevik.privshot.activity.PhotoActivity;
import com.melvevik.privshot.activity.UnlockActivity;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.utils.AlbumInfo;
import com.melvevik.privshot.utils.Crypto;
import com.melvevik.privshot.utils.Library;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryTest extends AppTest {

    /**
     * Always acts on the newest dialog Robolectric recorded. A non-null text is typed into the
     * dialog's custom view, which is cast to EditText, so only dialogs whose view is a single
     * EditText can take text. Null leaves the view alone, as for a yes/no confirmation. The device
     * is settled after the click so that dialog callbacks and any reload finish before the caller
     * asserts.
     */
    private void answerDialog(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(button).performClick();
        device.settle();
    }

    /** The texts an album cell draws over its cover: the name and the count. */
    private static List<String> drawnTexts(View cell) {
        // The shadow canvas records each drawText call in order, so the list comes out in drawing
        // order: the name first, then the count. Any other text the cell draws would add an entry
        // and break the list equality the tests rely on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        cell.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** After the action, between a reload's background work and its return to the main thread, each grid keeps the list it was told of. */
    private static void assertGridsMatchTheirAdapters(Activity activity, Runnable action) {
        // While this executor is installed, AsyncTasks that the action starts wait in it instead
        // of running. runAll then does their background work, but their results are posted to the
        // main looper and are not run yet, so the loop below checks the grids in that gap.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        action.run();
        background.runAll();
        // Passing null restores the default executor so that later tasks in the test run normally
        // again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.shutdown();
        ViewGroup pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            // AdapterView.getCount returns the count cached at the last data-change notification,
            // while the adapter's count is live. Equal values mean no adapter changed its list
            // without telling its grid.
            assertEquals(grid.getCount(), grid.getAdapter().getCount());
        }
    }

    @Test
    public void albumsShowNameCountAndCover() throws Exception {
        AlbumListActivity albums = startWithPin("1234");
        save(1, jpeg(1), false);
        shadowOf(albums).clickMenuItem(R.id.actionNewAlbum);
        device.settle();
        answerDialog("Holiday", DialogInterface.BUTTON_POSITIVE);

        // Two cells: the default album at position 0 and the new "Holiday" album after it.
        assertEquals(2, grid().getCount());
        ImageView defaultAlbum = (ImageView) grid().getChildAt(0);
        assertEquals(Arrays.asList(albums.getString(R.string.defaultAlbum), "1"), drawnTexts(defaultAlbum));
        assertEquals(Arrays.asList("Holiday", "0"), drawnTexts(grid().getChildAt(1)));
        // The cover loads off the main thread, so the test waits until a drawable appears before
        // checking for it.
        device.settleUntil(() -> defaultAlbum.getDrawable() != null);
        assertTrue(defaultAlbum.getDrawable() != null); // the cover: its newest photo, decrypted
    }

    @Test
    public void importFromGalleryStoresEncryptedAndRemovesFromDevice() throws Exception {
        MediaStoreProvider mediaStore = MediaStoreProvider.register();
        byte[] image1 = jpeg(1);
        // The media store starts with four items; only the last-added image, kept, is left
        // unselected.
        Uri uri1 = mediaStore.add(false, image1);
        Uri uri2 = mediaStore.add(false, jpeg(2));
        Uri video = mediaStore.add(true, new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        Uri kept = mediaStore.add(false, jpeg(3));

        AlbumListActivity albums = startWithPin("1234");
        openAlbum(0);
        shadowOf(albums).clickMenuItem(R.id.importFromGallery);
        Activity picker = device.settle();
        assertTrue(picker instanceof MediaPickerActivity);
        GridView grid = grid();
        assertEquals(4, grid.getCount()); // images newest first, then the video
        // The picker lists newest first, so position 0 is kept, 1 is uri2, 2 is uri1 and 3 is the
        // video. Clicking positions 1 to 3 selects everything except kept.
        for (int position = 1; position <= 3; position++) {
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        find(picker, R.id.buttonDone).performClick();
        device.settle();

        List<Media> media = Library.getMediaList(1);
        assertEquals(3, media.size());
        assertEquals(3, grid().getCount());
        // Each imported item is removed from the media store, and the unselected one stays.
        assertFalse(mediaStore.contains(uri1) || mediaStore.contains(uri2) || mediaStore.contains(video));
        assertTrue(mediaStore.contains(kept));
        // newest first: the video, then uri1, then uri2, as the picker handed them over
        assertEquals("VIDEO", media.get(0).getMediaType());
        assertArrayEquals(image1, decrypt(media.get(1)));

        // cancelling the picker imports nothing
        shadowOf(albums).clickMenuItem(R.id.importFromGallery);
        device.settle();
        // Backing out of the picker returns to the album, and the media count stays at three.
        device.back();
        assertEquals(3, Library.getMediaList(1).size());
        assertTrue(device.top() instanceof AlbumListActivity);
    }

    @Test
    public void albumRenameAndDelete() throws Exception {
        int tripId = Library.newAlbum("Trip");
        AlbumListActivity albums = startWithPin("1234");
        Activity activity = openAlbum(0);
        // The default album, at position 0, offers no delete action.
        assertFalse(optionsMenu(activity).findItem(R.id.actionDeleteAlbum).isVisible());
        device.back();
        assertEquals(albums.getString(R.string.app_name), albums.getTitle());

        save(tripId, jpeg(1), false);
        // Position 1 is "Trip". A null view is enough for performItemClick, and the grids are
        // checked while the album's reload is paused in mid-flight.
        assertGridsMatchTheirAdapters(albums, () -> grid().performItemClick(null, 1, 1));
        device.settle();
        assertEquals("Trip", albums.getTitle());
        assertTrue(optionsMenu(albums).findItem(R.id.actionRenameAlbum).isVisible());
        assertEquals(1, grid().getCount());
        shadowOf(albums).clickMenuItem(R.id.actionRenameAlbum);
        // An empty name is ignored, so the album keeps "Trip".
        answerDialog("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Trip", Library.getAlbumInfoList().get(1).name);
        shadowOf(albums).clickMenuItem(R.id.actionRenameAlbum);
        answerDialog("Road trip", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Road trip", albums.getTitle());
        assertEquals("Road trip", Library.getAlbumInfoList().get(1).name);

        // The stored file's path is kept so the test can check that deleting the album removes it
        // from disk.
        File photo = new File(Library.getMediaList(tripId).get(0).getUrl());
        shadowOf(albums).clickMenuItem(R.id.actionDeleteAlbum);
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        assertFalse(photo.exists());
        // Going back after the delete reloads the list. The grids are checked during that reload,
        // and afterwards only the default album's cell remains.
        assertGridsMatchTheirAdapters(albums, albums::onBackPressed);
        device.settle();
        assertEquals(1, grid().getCount());
    }

    @Test
    public void sharedImagesLandInTheDefaultAlbum() throws Exception {
        MediaStoreProvider mediaStore = MediaStoreProvider.register();
        startWithPin("1234");
        newProcess(); // shared from another app later: only the public key is needed

        // A single shared stream leads to an import-complete dialog. Its negative button, Done,
        // finishes the activity, and the image is now in album 1.
        Activity activity = device.open(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, mediaStore.add(false, jpeg(1))));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.importCompleteTitle), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Done
        device.settle();
        assertTrue(activity.isFinishing());
        assertEquals(1, Library.getMediaList(1).size());

        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(mediaStore.add(false, jpeg(2)), mediaStore.add(true, jpeg(3))));
        // Two streams are shared, the second one flagged as video. The positive button, Go to
        // gallery, leads to the unlock screen rather than straight to the albums.
        device.open(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Go to gallery
        assertTrue(device.settle() instanceof UnlockActivity);
        List<Media> media = Library.getMediaList(1);
        assertEquals(3, media.size());
        // The video was shared last, so it is newest and comes first.
        assertEquals("VIDEO", media.get(0).getMediaType());
    }

    @Test
    public void cameraPicturesAndVideosAreSavedAndTheCameraAskedAgain() throws Exception {
        // Registers receivers for both capture actions so the app's requests resolve. The sent
        // intents collect in device.external in the order they were sent.
        Device.install(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE);
        AlbumListActivity albums = startWithPin("1234");
        openAlbum(0);
        shadowOf(albums).clickMenuItem(R.id.actionCamera);
        device.settle();
        Intent capture = device.external.get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes the picture to the path the intent named in EXTRA_OUTPUT, the same place
        // the app reads from once RESULT_OK comes back.
        File output = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(output.toPath(), jpeg(5));
        // With RESULT_OK the picture is saved encrypted, its output file is deleted, and a fresh
        // capture request is sent at index 1. Cancelling that request ends the loop.
        device.reply(capture, Activity.RESULT_OK, null);
        assertArrayEquals(jpeg(5), decrypt(Library.getMediaList(1).get(0)));
        assertFalse(output.exists());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, device.external.get(1).getAction());
        device.reply(device.external.get(1), Activity.RESULT_CANCELED, null);

        shadowOf(albums).clickMenuItem(R.id.actionRecordVideos);
        device.settle();
        Intent record = device.external.get(2);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        byte[] video = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 1 };
        Files.write(Paths.get(((Uri) record.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), video);
        device.reply(record, Activity.RESULT_OK, null);
        Media saved = Library.getMediaList(1).get(0);
        assertEquals("VIDEO", saved.getMediaType());
        // The video is stored as given: its file at the media's url holds exactly the recorded
        // bytes.
        assertArrayEquals(video, Files.readAllBytes(Paths.get(saved.getUrl())));
        assertEquals(2, grid().getCount());
        Intent again = device.external.get(3);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, again.getAction());

        // Android ends the app while the camera records; the capture still lands in its album
        device.recreate(albums);
        Files.write(Paths.get(((Uri) again.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), video);
        device.reply(again, Activity.RESULT_OK, null);
        assertEquals(3, Library.getMediaList(1).size());
        // Index 4 is the capture request sent after the reply that came in following the recreate.
        // Cancelling it ends the loop.
        device.reply(device.external.get(4), Activity.RESULT_CANCELED, null);
    }

    @Test
    public void photoViewerShowsSwipesExportsAndDeletesThePhotoShown() throws Exception {
        AlbumListActivity albums = startWithPin("1234");
        Media older = save(1, jpeg(1), false);
        Media newer = save(1, jpeg(2), false);
        openAlbum(0);
        // Position 0 is the newer photo, because the grid lists newest first.
        grid().performItemClick(null, 0, 0);
        PhotoActivity photo = (PhotoActivity) device.settle();
        ImageView view = visible(photo.getWindow().getDecorView(), ImageView.class);
        device.settleUntil(() -> view.getDrawable() != null);
        assertTrue(view.getDrawable() != null);

        ((ViewPager) find(photo, R.id.pager)).setCurrentItem(1);
        device.settle();
        shadowOf(photo).clickMenuItem(R.id.action_export);
        device.settle();
        assertArrayEquals(jpeg(1), Files.readAllBytes(exported(older.getId() + ".jpg").toPath()));
        assertFalse(exported(newer.getId() + ".jpg").exists());

        // Delete removes the photo on screen (the older one), closes the viewer and deletes its
        // file.
        shadowOf(photo).clickMenuItem(R.id.actionDelete);
        device.settle();
        assertTrue(photo.isFinishing());
        List<Media> left = Library.getMediaList(1);
        assertEquals(1, left.size());
        assertEquals(newer.getId(), left.get(0).getId());
        assertFalse(new File(older.getUrl()).exists());
    }

    @Test
    public void multiSelectExportsMovesAndDeletes() throws Exception {
        AlbumListActivity albums = startWithPin("1234");
        int otherId = Library.newAlbum("Other");
        Media photo1 = save(1, jpeg(1), false);
        Media photo2 = save(1, jpeg(2), false);
        byte[] videoBytes = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 2 };
        Media video = save(1, videoBytes, true);
        openAlbum(0); // newest first: video, photo2, photo1

        // Positions 0 and 1 are the video and photo2. The video is exported with a .mp4 suffix,
        // and its path is handed to the media scanner.
        select(0, 1).getMenu().performIdentifierAction(R.id.actionExport, 0);
        device.settle();
        assertArrayEquals(jpeg(2), Files.readAllBytes(exported(photo2.getId() + ".jpg").toPath()));
        assertArrayEquals(videoBytes, Files.readAllBytes(exported(video.getId() + ".mp4").toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(exported(video.getId() + ".mp4").getAbsolutePath()));

        // Position 1 is photo2. The choice list puts "New album" at 0 and leaves out the album
        // being viewed, so position 1 is "Other".
        select(1).getMenu().performIdentifierAction(R.id.actionMoveToAlbum, 0);
        device.settle();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // "Other"
        device.settle();
        assertEquals(photo2.getId(), Library.getMediaList(otherId).get(0).getId());

        // With photo2 gone, the album holds the video and photo1, so position 1 is now photo1.
        select(1).getMenu().performIdentifierAction(R.id.actionMoveToAlbum, 0); // photo1
        device.settle();
        // Choosing New album asks for a name. The new album is third in the album list, and photo1
        // moves into it.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // New album
        device.settle();
        answerDialog("Fresh", DialogInterface.BUTTON_POSITIVE);
        AlbumInfo fresh = Library.getAlbumInfoList().get(2);
        assertEquals("Fresh", fresh.name);
        assertEquals(photo1.getId(), Library.getMediaList(fresh.id).get(0).getId());

        // Only the video is left. Deleting it empties the album and removes its file.
        select(0).getMenu().performIdentifierAction(R.id.actionDelete, 0);
        device.settle();
        assertTrue(Library.getMediaList(1).isEmpty());
        assertFalse(new File(video.getUrl()).exists());
        assertEquals(0, grid().getCount());

        // from a named album back to the default one, listed under its shown name
        device.back();
        // Position 1 in the album list is "Other", which holds photo2.
        openAlbum(1); // "Other"
        select(0).getMenu().performIdentifierAction(R.id.actionMoveToAlbum, 0);
        device.settle();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(Arrays.asList(albums.getString(R.string.newAlbum), albums.getString(R.string.defaultAlbum), "Fresh"),
                Arrays.asList(choices.getItemAtPosition(0), choices.getItemAtPosition(1), choices.getItemAtPosition(2)));
        // Position 1 is the default album, listed under its display name because its stored name
        // is null. photo2 moves back, leaving "Other" empty.
        choices.performItemClick(null, 1, 1);
        device.settle();
        assertEquals(photo2.getId(), Library.getMediaList(1).get(0).getId());
        assertEquals(0, grid().getCount());
        device.back();
        // Back on the list, the default album's cell counts one item again.
        assertEquals(Arrays.asList(albums.getString(R.string.defaultAlbum), "1"), drawnTexts(grid().getChildAt(0)));
    }

    @Test
    public void localVideoPlaysInAPlayerApp() throws Exception {
        startWithPin("1234");
        // Media flagged as video is handed to another app. Clicking it sends ACTION_VIEW with type
        // video/mp4 and a file URI for the stored file.
        Media video = save(1, new byte[] { 1, 2, 3 }, true);
        openAlbum(0);
        grid().performItemClick(null, 0, 0);
        device.settle();
        Intent play = device.external.get(0);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(Uri.fromFile(new File(video.getUrl())), play.getData());
    }

    @Test
    public void libraryRules() throws Exception {
        // Keys are generated directly, since no activity runs in this test.
        Crypto.getInstance().generateMasterKeys();
        List<AlbumInfo> albums = Library.getAlbumInfoList();
        assertEquals(1, albums.size());
        assertEquals(1, albums.get(0).id);
        // The default album always exists with id 1 and a null name. The screens show it under the
        // defaultAlbum string instead.
        assertEquals(null, albums.get(0).name);

        int a = Library.newAlbum("A");
        int b = Library.newAlbum("B");
        Media inDefault = save(1, jpeg(1), false);
        Media first = save(a, jpeg(2), false);
        Media second = save(a, new byte[] { 7 }, true);
        assertEquals(3, Library.getMediaList(0).size()); // album 0 is every album
        assertEquals(second.getId(), Library.getMediaList(a, 1).get(0).getId()); // the cover: newest
        // Index 1 of the album list is album a, which holds two files.
        assertEquals(2, Library.getAlbumInfoList().get(1).fileCount);

        // only positions flagged true move
        List<Media> list = Library.getMediaList(a);
        // The list is newest first, [second, first]. Position 0 is set to false explicitly, so
        // only index 1, which is first, moves to album b.
        SparseBooleanArray positions = new SparseBooleanArray();
        positions.put(0, false);
        positions.put(1, true);
        Library.moveMediaList(list, positions, b);
        assertEquals(first.getId(), Library.getMediaList(b).get(0).getId());
        assertEquals(1, Library.getMediaList(a).size());

        // deleting an album deletes its media and files, and nothing else
        Library.deleteAlbum(a);
        assertFalse(new File(second.getUrl()).exists());
        assertTrue(new File(inDefault.getUrl()).exists());
        assertEquals(2, Library.getMediaList(0).size());
        // After album a is deleted, the list holds the default album and then b, in that order.
        assertEquals(Arrays.asList(1, b), Arrays.asList(Library.getAlbumInfoList().get(0).id, Library.getAlbumInfoList().get(1).id));
    }
}
