/*
 * Builds one list of MediaRef from two MediaStore queries and shows it in a grid whose adapter
 * reads that same list by position. The grid's checked positions are therefore indexes into the
 * list, and the done button maps them back to entries. The list is filled in onCreate before the
 * adapter is attached and is not changed afterwards, which keeps positions and entries aligned.
 */
package com.melvevik.privshot.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.melvevik.privshot.R;
import com.melvevik.privshot.ui.GalleryImageView;
import com.melvevik.privshot.utils.MediaRef;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user check images and videos of the device's MediaStore. The import button returns
 * RESULT_OK with the checked items as an ArrayList of MediaRef under "all_path"; Back returns
 * RESULT_CANCELED.
 */
public class MediaPickerActivity extends Activity {
    /**
     * Shared by the adapter and the done handler; an item's index here is its grid position.
     */
    private final List<MediaRef> mMediaRefList = new ArrayList<>();
    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);

        // Images are added before videos, each query newest first. For example, with 3 images and
        // 2 videos, positions 0 to 2 are images and position 4 is the older video.
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);

        mGridView = (GridView) findViewById(R.id.grid);
        mGridView.setAdapter(new MediaAdapter());
        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<MediaRef> checked = new ArrayList<>();
                // The array can hold entries whose value is false (items checked and then
                // unchecked), so only true values are taken below.
                SparseBooleanArray positions = mGridView.getCheckedItemPositions();
                for (int i = 0; i < positions.size(); i++) {
                    if (positions.valueAt(i)) {
                        checked.add(mMediaRefList.get(positions.keyAt(i)));
                    }
                }
                // The extra is set even when nothing is checked, so the caller gets RESULT_OK with
                // an empty list.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("all_path", checked));
                finish();
            }
        });
    }

    private void addMedia(Uri contentUri, boolean isVideo) {
        // Only _ID is projected, so column 0 of each row is the id.
        Cursor cursor = getContentResolver().query(contentUri, new String[] { MediaStore.MediaColumns._ID }, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor skips this media type; items already in the list stay.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            MediaRef mediaRef = new MediaRef();
            mediaRef.id = cursor.getInt(0);
            // Appends the row id to the table's content Uri, so id 42 gives the item Uri ending in
            // /42.
            mediaRef.uri = ContentUris.withAppendedId(contentUri, mediaRef.id);
            mediaRef.isVideo = isVideo;
            mMediaRefList.add(mediaRef);
        }
        cursor.close();
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMediaRefList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMediaRefList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, matching the checked-position lookup.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused; the cast holds because this adapter only ever creates
            // GalleryImageView.
            GalleryImageView view = convertView == null ? new GalleryImageView(MediaPickerActivity.this)
                    : (GalleryImageView) convertView;
            MediaRef mediaRef = mMediaRefList.get(position);
            // Load and the video flag are set on every call, because a recycled view may still
            // show another item.
            view.load(mediaRef.uri.toString());
            view.setIsVideo(mediaRef.isVideo);
            return view;
        }
    }
}
