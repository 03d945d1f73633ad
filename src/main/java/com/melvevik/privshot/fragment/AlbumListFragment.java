/*
 * Shows albums as a grid of image cells, reloading the album list in a background task whenever
 * the view is created or a new album is made. A successful load replaces the whole list and
 * notifies the adapter, which binds each cell to one entry by position and loads the first media
 * item's URL as its picture. Grid clicks and the cloud backup action report an AlbumInfo to the
 * host activity, which must implement OnAlbumSelectedListener because onAttach casts it.
 */
package com.melvevik.privshot.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.melvevik.privshot.R;
import com.melvevik.privshot.activity.SubscribeActivity;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.task.NewAlbumTask;
import com.melvevik.privshot.ui.GalleryImageView;
import com.melvevik.privshot.utils.AlbumInfo;
import com.melvevik.privshot.utils.Library;
import com.melvevik.privshot.utils.Preferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GridView mGridView;
    private AlbumAdapter mAdapter;
    private OnAlbumSelectedListener mListener;
    /**
     * Starts empty, so the grid shows zero cells until the first refresh succeeds; refreshes
     * replace the reference instead of changing the list.
     */
    private List<AlbumInfo> mAlbumList = new ArrayList<>();

    public interface OnAlbumSelectedListener {
        void onAlbumSelected(AlbumInfo album);
    }

    public AlbumListFragment() {
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mAlbumList directly, matching getItemId, which returns the
        // position.
        final AlbumInfo albumInfo = mAlbumList.get(position);
        mListener.onAlbumSelected(albumInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        mAdapter = new AlbumAdapter();

        View view = inflater.inflate(R.layout.fragment_album_list, container, false);
        mGridView = (GridView) view.findViewById(R.id.grid);
        mGridView.setAdapter(mAdapter);
        // With both flags true, image loading pauses while the grid is scrolled or flung and
        // resumes when it stops.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mGridView.setOnItemClickListener(this);
        // Called on every onCreateView, so a recreated view always reloads the album list.
        refresh();

        return view;
    }

    public void refresh() {
        // Each call starts its own task; overlapping tasks each replace the list when they finish,
        // so the last to complete wins.
        new RefreshTask().execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Store a dummy entry so the saved state is never empty
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_album_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.actionNewAlbum:
                // The Runnable reloads the grid when NewAlbumTask invokes it.
                NewAlbumTask.showNewAlbumDialog(getActivity(), null, null, new Runnable() {
                    @Override
                    public void run() {
                       new RefreshTask().execute();
                    }
                });
                result = true;
                break;

            case R.id.actionCloudBackup:
                // With no stored user info the user is sent to SubscribeActivity; otherwise an
                // AlbumInfo with id 0 goes to the listener just like a grid selection.
                if (Preferences.getUserInfo() == null) {
                    startActivity(new Intent(getActivity(), SubscribeActivity.class));
                } else {
                    AlbumInfo albumInfo = new AlbumInfo(0);
                    mListener.onAlbumSelected(albumInfo);
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement
        // OnAlbumSelectedListener; both onItemClick and the cloud backup action rely on mListener
        // being set here.
        mListener = (OnAlbumSelectedListener) activity;
    }

    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAlbumList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;    //  Position is a valid ID
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GalleryImageView view;
            AlbumInfo albumInfo = mAlbumList.get(position);

            // New cells take their maximum size from the grid's current size; recycled cells keep
            // theirs.
            if (convertView == null) {
                view = new GalleryImageView(getActivity());
                view.setMaxWidth(parent.getWidth());
                view.setMaxHeight(parent.getHeight());
            } else {
                view = (GalleryImageView) convertView;
            }

            try {
                // Runs every time a cell is bound. An empty list or an IOException loads null.
                List<Media> mediaList = Library.getMediaList(albumInfo.id, 1);
                // Only the first media item's URL is shown in the cell.
                view.load(mediaList.isEmpty() ? null : mediaList.get(0).getUrl());
            } catch (IOException e) {
                view.load(null);
            }

            // The name and count are set even when the picture load fails.
            view.setAlbum(albumInfo.name, albumInfo.fileCount);
            return view;
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Exception> {
        private List<AlbumInfo> mList;

        @Override
        protected Exception doInBackground(Void... args) {
            try {
                // Runs on a worker thread; mList is written here and read only in onPostExecute.
                mList = Library.getAlbumInfoList();
            } catch (IOException ex) {
                return ex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception ex) {
            // On failure the exception is dropped and the previous list stays on screen.
            if (ex == null) {
                mAlbumList = mList;
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
