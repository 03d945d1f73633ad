/*
 * Shows the media of one local album, or of the cloud, in a grid, and runs the album's actions:
 * viewing, importing, camera capture, export, delete, move and rename. load() sets the mode and
 * album, then starts a RefreshTask, which swaps in a new mMediaList on the main thread.
 * ImageAdapter reads mMediaList on every call, so that swap plus notifyDataSetChanged redraws the
 * grid. Actions on a selection pass mMediaList (or a copy) and a cloned set of checked positions
 * to background tasks, and each task calls refresh() when it succeeds. In local mode the menu and
 * the album actions read mAlbumInfo, so load() or a restored state must have set it first.
 */
package com.melvevik.privshot.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.melvevik.privshot.R;
import com.melvevik.privshot.activity.MediaPickerActivity;
import com.melvevik.privshot.activity.PhotoActivity;
import com.melvevik.privshot.privShotApi.PrivShotApi;
import com.melvevik.privshot.privShotApi.model.GetVideoResponse;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.privShotApi.model.UserInfo;
import com.melvevik.privshot.task.DeleteTask;
import com.melvevik.privshot.task.ExportTask;
import com.melvevik.privshot.task.ImportTask;
import com.melvevik.privshot.task.NewAlbumTask;
import com.melvevik.privshot.task.SaveMediaTask;
import com.melvevik.privshot.ui.GalleryImageView;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.AlbumInfo;
import com.melvevik.privshot.utils.Library;
import com.melvevik.privshot.utils.MediaRef;
import com.melvevik.privshot.utils.PhotoManager;
import com.melvevik.privshot.utils.Preferences;
import com.melvevik.privshot.utils.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Request codes that let onActivityResult tell a picker result from a photo capture or a video
     * capture.
     */
    private static final int IMPORT_FROM_GALLERY = 1000;
    private static final int TAKE_PICTURE = 1001;
    private static final int RECORD_VIDEO = 1002;
    private GridView mGridView;
    private BaseAdapter mAdapter;
    /**
     * The file the running capture writes into. It is set before the camera starts, kept in the
     * saved state, then taken and cleared in onActivityResult.
     */
    private File mCurrentTempFile;
    /**
     * The album on screen, or null until load() or a restore sets it; its id is the target for
     * imports, captures, moves, deletes and renames.
     */
    private AlbumInfo mAlbumInfo;
    /**
     * The list the adapter and the click handler index by position. RefreshTask replaces the
     * reference rather than filling it in place, and load() clears it.
     */
    private List<Media> mMediaList = new ArrayList<Media>();
    /**
     * Chooses the cloud list over the device library; it also hides the device-only actions and
     * changes how videos open.
     */
    private boolean mIsCloud;

    public boolean isCloud() {
        return mIsCloud;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        mAdapter = new ImageAdapter();
        mGridView = (GridView) inflater.inflate(R.layout.view_gallery_grid, container, false);
        mGridView.setAdapter(mAdapter);
        // A long press starts a selection action mode that MultiChoice handles, while a plain tap
        // still goes to onItemClick.
        mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        mGridView.setMultiChoiceModeListener(new MultiChoice());
        mGridView.setOnItemClickListener(this);
        // Pauses image loading while the grid scrolls and while it flings.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // A capture that outlived this process comes back with its file and album.
        if (savedInstanceState != null && savedInstanceState.containsKey("currentTempFile")) {
            mCurrentTempFile = (File) savedInstanceState.getSerializable("currentTempFile");
            // Only the album id is kept in the saved state, so this AlbumInfo is built from the id
            // alone.
            mAlbumInfo = new AlbumInfo(savedInstanceState.getInt("albumId"));
        }
        return mGridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Local videos open in an external player straight from their file. Local photos, and
        // cloud items not handled below, fall through to PhotoActivity.
        if (!mIsCloud) {
            Media media = mMediaList.get(position);
            if (media.getMediaType().equals("VIDEO")) {
                // For local media, getUrl() holds a file path, so it is wrapped as a file Uri.
                Uri uri = Uri.fromFile(new File(media.getUrl()));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri,"video/mp4");
                startActivity(intent);
                Tracker.trackEvent("Gallery", "Play local video");
                return;
            }
        } else {
            final Media media = mMediaList.get(position);
            if (media.getMediaType().equals("VIDEO")) {
                // A cloud video streams only for a user with a plan. Without one, the tap falls
                // through and opens PhotoActivity at this position.
                final UserInfo userInfo = Preferences.getUserInfo();
                if (userInfo != null && userInfo.getPlan() != null) {
                    Tracker.trackEvent("Gallery", "Play cloud video", "Start");
                    // Runs the API call off the main thread; the server answers the media id with
                    // a playback URL.
                    new AsyncTask<Void, Void, Uri>() {
                        @Override
                        protected Uri doInBackground(Void... params) {
                            Uri uri = null;
                            try {
                                PrivShotApi privShotApi = Utils.getApi(getActivity(), userInfo.getEmail());
                                GetVideoResponse response = Utils.callApi(privShotApi, privShotApi.video().get(media.getId()));
                                uri = Uri.parse(response.getUrl());
                            } catch (Exception e) {
                                Tracker.trackEvent("Gallery", "Play cloud video", "Error " + e.getMessage());
                            }
                            return uri;
                        }

                        @Override
                        protected void onPostExecute(Uri uri) {
                            if (uri != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setDataAndType(uri,"video/mp4");
                                startActivity(intent);
                                Tracker.trackEvent("Gallery", "Play cloud video", "Success");
                            }
                        }
                    }.execute();
                    return;
                }
            }
        }

        Intent intent = new Intent(getActivity(), PhotoActivity.class);
        intent.putExtra(PhotoActivity.POSITION, position);
        intent.putExtra(PhotoActivity.IS_CLOUD, mIsCloud);
        // The list goes through a static field, not the intent, so the position in the extras
        // indexes this same list.
        PhotoActivity.mMediaList = mMediaList;
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the saved state non-empty as a workaround for Android issue 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        if (mCurrentTempFile != null) {
            outState.putSerializable("currentTempFile", mCurrentTempFile);
            // The album id is saved with the file so that a capture restored after process death
            // is saved into the same album.
            outState.putInt("albumId", mAlbumInfo.id);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_gallery, menu);
        // Import and both camera actions work only on the device library, so they are hidden in
        // cloud mode.
        menu.findItem(R.id.importFromGallery).setVisible(!mIsCloud);
        menu.findItem(R.id.actionCamera).setVisible(!mIsCloud);
        menu.findItem(R.id.actionRecordVideos).setVisible(!mIsCloud);
        // Because && short-circuits, mAlbumInfo is not read in cloud mode. In local mode, delete
        // and rename are hidden for the album whose id is 1.
        menu.findItem(R.id.actionDeleteAlbum).setVisible(!mIsCloud && mAlbumInfo.id != 1);
        menu.findItem(R.id.actionRenameAlbum).setVisible(!mIsCloud && mAlbumInfo.id != 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_settings:
                Utils.showSettings(getActivity());
                break;
            case R.id.importFromGallery:
                addMedia(null);
                break;
            case R.id.actionCamera:
                takePicture(null);
                break;
            case R.id.actionRecordVideos:
                recordVideo(null);
                break;
            case R.id.actionDeleteAlbum:
                deleteAlbum();
                break;
            case R.id.actionRenameAlbum:
                renameAlbum();
                break;
            default:
                // Menu items not listed here, including those of the host activity, get the
                // default handling.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void renameAlbum() {
        final EditText input = new EditText(getActivity());
        input.setText(mAlbumInfo.name);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.renameAlbum)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = input.getText().toString();
                        // An empty name closes the dialog without renaming anything.
                        if (!name.isEmpty()) {
                            new RenameTask(name).execute();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The album is deleted only after the user confirms; DeleteAlbumTask itself reports only
     * failures.
     */
    private void deleteAlbum() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.deleteAlbumTitle)
                .setMessage(R.string.deleteAlbumMessage)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.deleteAlbum, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteAlbumTask().execute();
                    }
                })
                .show();
    }

    /**
     * The View parameter fits a click-handler signature and is unused; the menu passes null.
     */
    public void addMedia(View view) {
        Tracker.trackEvent("Gallery", "Add photos or videos", "Start");
        Intent intent = new Intent(getActivity(), MediaPickerActivity.class);
        startActivityForResult(intent, IMPORT_FROM_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IMPORT_FROM_GALLERY:
                if (resultCode == Activity.RESULT_CANCELED) {
                    Tracker.trackEvent("Gallery", "Add photos or videos", "Canceled");
                } else {
                    Tracker.trackEvent("Gallery", "Add photos or videos", "Selected", 1L);
                    // The picker returns the chosen items as MediaRef parcelables under
                    // "all_path", and they are imported into the current album.
                    ArrayList<MediaRef> mediaList = data.getParcelableArrayListExtra("all_path");
                    // The base onPostExecute runs first; the success toast and the refresh follow
                    // only when no exception came back.
                    new ImportTask(getActivity(), mediaList, mAlbumInfo.id) {
                        @Override
                        protected void onPostExecute(Exception e) {
                            super.onPostExecute(e);
                            if (e == null) {
                                Utils.showLongToast(R.string.importFromGallerySuccess);
                                refresh();
                            }
                        }
                    }.execute();
                }
                break;
            case RECORD_VIDEO:
            case TAKE_PICTURE:
                // The field is read and cleared before anything else, so a finished capture no
                // longer goes into the saved state.
                File tempFile = mCurrentTempFile;
                mCurrentTempFile = null;
                if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled capture leaves an unused file, which is removed here.
                    tempFile.delete();
                } else {
                    boolean isVideo = requestCode == RECORD_VIDEO;
                    // Start the next capture right away while the last one is being saved
                    if (isVideo) {
                        recordVideo(null);
                    } else {
                        takePicture(null);
                    }
                    // The local tempFile is passed, not the field, because the relaunch above has
                    // already pointed mCurrentTempFile at the next capture's file.
                    new SaveMediaTask(getActivity(), tempFile, mAlbumInfo.id, isVideo) {
                        @Override
                        protected void onPostExecute(Exception e) {
                            super.onPostExecute(e);
                            if (e == null) {
                                refresh();
                            }
                        }
                    }.execute();
                }
                break;
            default:
                break;
        }
    }

    public void takePicture(View view) {
        Tracker.trackEvent("Camera", "Take picture", "Start");
        try {
            // Each capture gets a fresh temp file, and the camera app writes into it through
            // EXTRA_OUTPUT. If the file cannot be created, the IOException is swallowed and
            // nothing is launched.
            mCurrentTempFile = Utils.getTempFile();
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentTempFile));
            // The camera starts only if some app handles the intent. Otherwise mCurrentTempFile
            // stays set, with no result coming back.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, TAKE_PICTURE);
            }
        } catch (IOException e) {
        }
    }

    public void recordVideo(View view) {
        Tracker.trackEvent("Camera", "Record video", "Start");
        try {
            mCurrentTempFile = Utils.getVideoTempFile();
            Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentTempFile));
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, RECORD_VIDEO);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Builds two parallel lists that the dialog's "which" index addresses. Index 0 is the "new
     * album" entry, with id 0 as a placeholder, and the current album is left out. For example,
     * with albums 1, 3 and 5 while viewing 3, the ids are [0, 1, 5]; picking which = 2 moves the
     * selection to album 5.
     */
    private void moveToAlbum(final SparseBooleanArray positions) {
        try {
            final List<Integer> albumIdList = new ArrayList<Integer>();
            final List<String> albumNameList = new ArrayList<String>();

            albumIdList.add(0);
            albumNameList.add(getString(R.string.newAlbum));

            List<AlbumInfo> albumInfoList = Library.getAlbumInfoList();
            for (AlbumInfo albumInfo : albumInfoList) {
                if (albumInfo.id == mAlbumInfo.id) {
                    continue;
                }
                albumIdList.add(albumInfo.id);
                // An album without a name is listed under the default album label.
                albumNameList.add(albumInfo.name == null ? getString(R.string.defaultAlbum) : albumInfo.name);
            }

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.moveToAlbum)
                    .setItems(albumNameList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // The new-album dialog gets the list and the positions and does
                                // the move itself; the Runnable reloads the grid once it is done.
                                NewAlbumTask.showNewAlbumDialog(getActivity(), mMediaList, positions, new Runnable() {
                                    @Override
                                    public void run() {
                                        new RefreshTask().execute();
                                    }
                                });
                            } else {
                                new MoveMediaTask(positions, albumIdList.get(which)).execute();
                            }
                        }
                    })
                    .show();
        } catch (IOException e) {
            e.printStackTrace();
            Utils.showLongToast(R.string.errorMovingMedia);
        }
    }

    /**
     * The entry point for switching mode or album. The list is cleared and the adapter told at
     * once, so the old album's items are gone before the new load finishes.
     */
    public void load(boolean isCloud, AlbumInfo albumInfo) {
        mIsCloud = isCloud;
        mAlbumInfo = albumInfo;
        mMediaList.clear();
        mAdapter.notifyDataSetChanged();
        updateTitle();
        refresh();
    }

    /**
     * Each call starts a separate RefreshTask, and the one that finishes last sets the list.
     */
    public void refresh() {
        new RefreshTask().execute();
    }

    private void updateTitle() {
        if (!mIsCloud) {
            // In local mode the title is set only once an album is known; cloud mode always uses a
            // fixed title.
            if (mAlbumInfo != null) {
                getActivity().setTitle(mAlbumInfo.name);
                Log.d("GALLERY", mAlbumInfo.name);
            }
        } else {
            getActivity().setTitle(R.string.cloudGallery);
        }
    }

    /**
     * Holds no data of its own; every method reads the outer mMediaList, so replacing that field
     * and notifying is enough to redraw.
     */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMediaList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions, and the grid hands them to onItemClick as the id
            // argument.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            Media media = mMediaList.get(position);
            GalleryImageView imageView;
            // A new cell is capped at the grid's current size; a recycled cell keeps its caps and
            // only gets a new image.
            if (convertView == null) {
                imageView = new GalleryImageView(getActivity());
                imageView.setMaxWidth(container.getWidth());
                imageView.setMaxHeight(container.getHeight());
            } else {
                imageView = (GalleryImageView) convertView;
            }
            imageView.load(media.getUrl());
            if (media.getMediaType().equals("VIDEO")) {
                imageView.setIsVideo(true);
            }
            return imageView;
        }
    }

    /**
     * Loads the list for the current mode, then replaces mMediaList and tells the adapter in
     * onPostExecute, on the main thread. If loading fails the previous list stays and a toast
     * shows. Only cloud loads show a progress dialog.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Exception> {
        /**
         * Set only in cloud mode, so a null check guards the dismiss call.
         */
        private ProgressDialog mProgressDialog;
        /**
         * Filled in doInBackground and published to mMediaList only in onPostExecute, so the
         * adapter never sees a half-loaded list.
         */
        private List<Media> mList;

        @Override
        protected void onPreExecute() {
            if (mIsCloud) {
                Context context = getActivity();
                mProgressDialog = ProgressDialog.show(context, context.getString(R.string.pleaseWait),
                        context.getString(R.string.loading), true);
            }
        }

        @Override
        protected Exception doInBackground(Void... params) {
            if (!mIsCloud) {
                try {
                    mList = Library.getMediaList(mAlbumInfo.id);
                    // Records how many items the album held.
                    Tracker.trackEvent("Gallery", "Photo loaded", "On Device", mList.size());
                } catch (IOException e) {
                    return e;
                }
            } else {
                try {
                    // PhotoManager loads the cloud list. Any exception, not just IOException,
                    // becomes the failure result.
                    mList = PhotoManager.getInstance().loadCloud(getActivity());
                } catch (Exception e) {
                    return e;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (e != null) {
                Utils.showLongToast(R.string.errorLoadingPhotos);
                Tracker.trackEvent("Gallery", "Error loading fragment_gallery " + (mIsCloud ? "cloud" : "local"), e.toString());
            } else {
                mMediaList = mList;
            }
            // Runs on both paths, so after a failure the grid redraws the list it already had.
            mAdapter.notifyDataSetChanged();
        }
    }

    private class MultiChoice implements AbsListView.MultiChoiceModeListener {
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The title counts checked items against all items; for example, 3 checked out of 20
            // reads "3/20".
            mode.setTitle(mGridView.getCheckedItemCount() + "/" + mGridView.getCount());
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.gallery_context, menu);
            // Moving between albums applies only to the device library.
            menu.findItem(R.id.actionMoveToAlbum).setVisible(!mIsCloud);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = true;
            switch (item.getItemId()) {
                case R.id.actionExport:
                    // The checked positions are cloned because mode.finish() right after clears
                    // the grid's selection, while the task runs later.
                    new ExportTask(getActivity(), mMediaList, mGridView.getCheckedItemPositions().clone(), mIsCloud) {
                        @Override
                        protected void onPostExecute(Exception e) {
                            super.onPostExecute(e);
                            if (e == null) {
                                refresh();
                            }
                        }
                    }.execute();
                    mode.finish();
                    break;
                case R.id.actionDelete:
                    // A copy: a cloud delete removes the items from the list in the background,
                    // and the grid shows mMediaList until refresh() replaces it.
                    new DeleteTask(getActivity(), new ArrayList<Media>(mMediaList), mGridView.getCheckedItemPositions().clone(), mIsCloud) {
                        @Override
                        protected void onPostExecute(Exception e) {
                            super.onPostExecute(e);
                            if (e == null) {
                                refresh();
                            }
                        }
                    }.execute();
                    mode.finish();
                    break;
                case R.id.actionMoveToAlbum:
                    moveToAlbum(mGridView.getCheckedItemPositions().clone());
                    mode.finish();
                    break;
                default:
                    handled = false;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    /**
     * Deletes the current album by id in the background; on success nothing changes here.
     */
    private class DeleteAlbumTask extends AsyncTask<Void, Void, Exception> {
        @Override
        protected Exception doInBackground(Void... params) {
            try {
                Library.deleteAlbum(mAlbumInfo.id);
            } catch (IOException e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (e != null) {
                Utils.showLongToast(R.string.errorDeletingAlbum);
            }
        }
    }

    /**
     * Moves the checked items to another album, then reloads the grid on success.
     */
    private class MoveMediaTask extends AsyncTask<Void, Void, Exception> {

        private final SparseBooleanArray mPositions;
        private final int mAlbumId;

        public MoveMediaTask(SparseBooleanArray positions, int albumId) {
            mPositions = positions;
            mAlbumId = albumId;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // The positions are matched against mMediaList as it is when this runs in the
                // background.
                Library.moveMediaList(mMediaList, mPositions, mAlbumId);
            } catch (IOException e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (e != null) {
                Utils.showLongToast(R.string.errorMovingMedia);
            } else {
                refresh();
            }
        }
    }

    /**
     * Renames the current album in the library. The name held in memory and the title change only
     * after that succeeds.
     */
    private class RenameTask extends AsyncTask<Void, Void, Exception> {
        private final String mName;

        private RenameTask(String name) {
            mName = name;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try{
                Library.renameAlbum(mAlbumInfo.id, mName);
            }catch(IOException e){
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            if(e != null){
                Utils.showLongToast(R.string.errorRenameAlbum);
            }else{
                // Updates mAlbumInfo in place, so the title and later dialogs such as
                // renameAlbum's pre-filled text show the new name.
                mAlbumInfo.name = mName;
                getActivity().setTitle(mAlbumInfo.name);
            }
        }
    }
}
