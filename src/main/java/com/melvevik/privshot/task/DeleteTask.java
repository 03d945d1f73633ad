/*
 * Deletes the selected entries of a media list on a background thread behind a modal progress
 * dialog, through PhotoManager for cloud media or through Library for local media. The selection
 * is a SparseBooleanArray keyed by list position, and the whole list and selection go to the
 * delete call. Afterwards it tracks the count or the error and shows a success or error toast.
 */
package com.melvevik.privshot.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;

import com.melvevik.privshot.R;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Library;
import com.melvevik.privshot.utils.PhotoManager;
import com.melvevik.privshot.utils.Tracker;

import java.util.List;

public class DeleteTask extends AsyncTask<Void, Void, Exception>
{
    /**
     * Maps list positions to whether each is selected; an entry with a false flag is kept in the
     * array but not counted.
     */
    private final SparseBooleanArray mPositions;
    private final List<Media> mMediaList;
    private final boolean mIsCloud;

    private ProgressDialog mProgressDialog;
    private final Context mContext;

    public DeleteTask(Context context,
                      List<Media> mediaList,
                      SparseBooleanArray positions,
                      boolean isCloud)
    {
        mContext = context;
        mPositions = positions;

        mIsCloud = isCloud;
        mMediaList = mediaList;
    }

    @Override
    protected void onPreExecute()
    {
        mProgressDialog = ProgressDialog.show(mContext, mContext.getString(R.string.pleaseWait),
                mContext.getString(R.string.deleting), true);
    }

    @Override
    protected Exception doInBackground(Void... input)
    {
        try
        {
            if (mIsCloud)
            {
                PhotoManager.getInstance().delete(mMediaList, mPositions, mContext);
            }
            else
            {
                Library.deleteMediaList(mMediaList, mPositions);
            }
            return null;
        }
        catch (Exception e)
        {
            // Any exception is returned rather than thrown, so onPostExecute can report it on the
            // UI thread.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception e)
    {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Only entries whose flag is true were deleted.
        int count = 0;
        // Example: selection {2: true, 5: false, 7: true} gives a count of 2; the count is tracked
        // only when no error came back.
        for (int i = 0; i < mPositions.size(); i++)
        {
            if (mPositions.valueAt(i))
            {
                count++;
            }
        }
        if (e == null)
        {
            Tracker.trackFileDeleted(mIsCloud, count);
        }
        else
        {
            Tracker.trackEvent("Photo", "Delete", "Error " + e.toString());
        }
        Utils.showLongToast(e == null ? R.string.successDeletingPhoto
                : R.string.errorDeletingPhoto);
    }
}
