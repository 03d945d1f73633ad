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
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.melvevik.privshot.activity.AlbumListActivity;
import com.melvevik.privshot.activity.MediaPickerActivity;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.utils.AlbumInfo;
import com.melvevik.privshot.utils.Crypto;
import com.melvevik.privshot.utils.Library;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

public class LibraryTest extends AppTest {

    private GridView grid() {
        return visible(device.top().getWindow().getDecorView(), GridView.class);
    }

    private Activity openAlbum(int position) {
        grid().performItemClick(null, position, position);
        return device.settle();
    }

    private void answerDialog(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(button).performClick();
        device.settle();
    }

    @Test
    public void albumsShowDefaultAndNewAlbumsWithCounts() throws Exception {
        AlbumListActivity albums = startWithPin("1234");
        assertEquals(1, grid().getCount());
        shadowOf(albums).clickMenuItem(R.id.actionNewAlbum);
        device.settle();
        answerDialog("Holiday", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, grid().getCount());
        List<AlbumInfo> list = Library.getAlbumInfoList();
        assertEquals("Holiday", list.get(1).name);
    }

    @Test
    public void importFromGalleryStoresEncryptedAndRemovesFromDevice() throws Exception {
        MediaStoreProvider mediaStore = MediaStoreProvider.register();
        byte[] image1 = jpeg(1);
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
        for (int position = 1; position <= 3; position++) {
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        find(picker, R.id.buttonDone).performClick();
        device.settle();

        List<Media> media = Library.getMediaList(1);
        assertEquals(3, media.size());
        assertEquals(3, grid().getCount());
        assertFalse(mediaStore.contains(uri1) || mediaStore.contains(uri2) || mediaStore.contains(video));
        assertTrue(mediaStore.contains(kept));
        // newest first: the video, then uri1, then uri2, as the picker handed them over
        assertEquals("VIDEO", media.get(0).getMediaType());
        assertArrayEquals(image1, Crypto.getInstance().loadPhoto(new File(media.get(1).getUrl()), null));

        // cancelling the picker imports nothing
        shadowOf(albums).clickMenuItem(R.id.importFromGallery);
        device.settle();
        device.back();
        assertEquals(3, Library.getMediaList(1).size());
        assertTrue(device.top() instanceof AlbumListActivity);
    }
}
