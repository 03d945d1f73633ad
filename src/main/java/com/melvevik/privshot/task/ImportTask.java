/*
 * Moves media picked from the device gallery into an album on a background thread: for each
 * reference it saves the media into the album through Library, then deletes the original row from
 * the device media store. Progress advances per item. At the end a toast appears if fewer items
 * were imported than requested, and counts of videos and images are tracked.
 */
package com.melvevik.privshot.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.melvevik.privshot.R;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Library;
import com.melvevik.privshot.utils.MediaRef;
import com.melvevik.privshot.utils.Tracker;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

public class ImportTask extends AsyncTask<Void, Void, Exception>
{
    private List<MediaRef> mMediaRefList;
    private final Context mContext;
    private final int mAlbumId;
    private ProgressDialog mProgressDialog;
    private int mVideoImported = 0;
    private int mImageImported = 0;

    public ImportTask(Context context, List<MediaRef> mediaRefList, int albumId)
    {
        mContext = context;
        mMediaRefList = mediaRefList;
        mAlbumId = albumId;
    }

    @Override
    protected void onPreExecute()
    {
        int count = mMediaRefList.size();
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(R.string.pleaseWait);
        mProgressDialog.setMessage(mContext.getString(R.string.importing));
        // A single item shows a spinner; two or more show a horizontal bar with one step per item.
        mProgressDialog.setIndeterminate(count == 1);
        if (count != 1)
        {
            mProgressDialog.setMax(mMediaRefList.size());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        mProgressDialog.show();
    }

    @Override
    protected Exception doInBackground(Void... input)
    {
        for (MediaRef mediaRef : mMediaRefList)
        {
            try
            {
                // A failure on one item is dropped and the loop goes on, so the result is read
                // from the counters, not from the returned value, which is always null.
                importMedia(mediaRef);
            }
            catch (Exception e)
            {

            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
        mProgressDialog.incrementProgressBy(1);
    }

    private void importMedia(MediaRef mediaRef) throws IOException, GeneralSecurityException
    {
        // Saving comes first; if it throws, nothing is counted and the original stays in the media
        // store.
        Library.saveMedia(mAlbumId, mediaRef.uri, mediaRef.isVideo, false);
        // Remove the original from the device's media store.
        if (mediaRef.isVideo)
        {
            // The counter rises before the delete, so an item whose media-store delete throws is
            // still counted but publishes no progress step.
            mVideoImported++;
            mContext.getContentResolver().delete(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media._ID + "=" + mediaRef.id, null);
        }
        else
        {
            mImageImported++;
            mContext.getContentResolver().delete(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=" + mediaRef.id, null);
        }
        publishProgress();
    }

    @Override
    protected void onPostExecute(Exception e)
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
        // Example: five references with one failed save give 4 against 5, so the error toast is
        // shown.
        if ((mImageImported + mVideoImported) != mMediaRefList.size())
        {
            Utils.showLongToast(R.string.importFromGalleryError);
        }
        Tracker.trackEvent("Gallery", "Import from activity_media_picker", "Error " + e);
        Tracker.trackFileAdded(mVideoImported, mImageImported, false);
    }
}
