/*
 * Exports each selected media entry to a file through PhotoManager on a background thread, then
 * asks the media scanner to index each exported file. The selection is a SparseBooleanArray that
 * maps list positions to flags. A failed entry does not stop the loop; when it ends, one tracking
 * event and one toast report the result.
 */
package com.melvevik.privshot.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;

import com.melvevik.privshot.R;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.PhotoManager;
import com.melvevik.privshot.utils.Tracker;

import java.io.File;
import java.util.List;

public class ExportTask extends AsyncTask<Void, Void, Exception>
{
    private final SparseBooleanArray mPositions;
    private final List<Media> mMediaList;
    private final boolean mIsCloud;
    /** Entries whose flag is true, counted as the export goes through them. */
    private int mSelectedCount;

    private ProgressDialog mProgressDialog;
    private final Context mContext;

    public ExportTask(Context context,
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
                mContext.getString(R.string.exporting), true);
    }

    @Override
    protected Exception doInBackground(Void... input)
    {
        Exception exception = null;
        for (int i = 0; i < mPositions.size(); i++)
        {
            if (mPositions.valueAt(i))
            {
                mSelectedCount++;
                try
                {
                    // keyAt gives the list position: with selection {3: true}, mMediaList.get(3)
                    // is exported.
                    Media media = mMediaList.get(mPositions.keyAt(i));
                    File exportedFile =
                            PhotoManager.getInstance().exportPhoto(mContext, media, mIsCloud);
                    // Scanning runs asynchronously and no callback is given, so the task does not
                    // wait for it to finish.
                    MediaScannerConnection.scanFile(mContext,
                            new String[] { exportedFile.getAbsolutePath() }, null, null);
                }
                catch (Exception e)
                {
                    // Only the last failure is kept, so three failures out of five report one
                    // error, while mSelectedCount still counts the failed entries.
                    exception = e;
                }
            }
        }
        return exception;
    }

    @Override
    protected void onPostExecute(Exception e)
    {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (e == null)
        {
            Tracker.trackFileExported(mSelectedCount);
        }
        else
        {
            // On failure the count of attempted entries is sent along with the error.
            Tracker.trackEvent("Photo", "Export", "Error " + e, mSelectedCount);
        }
        Utils.showLongToast(e == null ? R.string.successExportingPhoto :
                R.string.errorExportingPhoto);
    }
}
