/*
 * Creates a new album from a name typed in a dialog and, when a media list and selection are
 * given, moves the selected media into it, all on a background thread. The constructor is private,
 * so the task is started only through showNewAlbumDialog, whose OK button runs it with the typed
 * text.
 */
package com.melvevik.privshot.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.widget.EditText;

import com.melvevik.privshot.R;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Library;

import java.io.IOException;
import java.util.List;

public class NewAlbumTask extends AsyncTask<Void, Void, Exception>
{
    String mName;
    private final Runnable mSuccessRunnable;

    private final List<Media> mMediaList;
    private final SparseBooleanArray mPositions;


    private NewAlbumTask(String name, List<Media> mediaList, final SparseBooleanArray positions,
                         Runnable successRunnable)
    {
        mName = name;
        mMediaList = mediaList;
        mPositions = positions;
        mSuccessRunnable = successRunnable;
    }

    @Override
    protected Exception doInBackground(Void... params)
    {
        try
        {
            int id = Library.newAlbum(mName);
            // Passing null for either the list or the selection creates an empty album.
            if (mMediaList != null && mPositions != null)
            {
                Library.moveMediaList(mMediaList, mPositions, id);
            }
            return null;
        }
        catch (IOException e)
        {
            // Only IOException is turned into a result; other exceptions are not caught here.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception e)
    {
        if (e != null)
        {
            Utils.showLongToast(R.string.errorOccurred);
        }
        // The callback runs whether or not creation failed, after any error toast.
        if (mSuccessRunnable != null)
        {
            mSuccessRunnable.run();
        }
    }

    /**
     * Cancel closes the dialog without creating anything; the text is read only when OK is
     * pressed, so an empty field passes an empty name to the task.
     */
    public static void showNewAlbumDialog(Context context, final List<Media> mediaList,
                                          final SparseBooleanArray positions,
                                          final Runnable successRunnable)
    {
        final EditText input = new EditText(context);

        new AlertDialog.Builder(context).setTitle(R.string.newAlbum)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        NewAlbumTask task = new NewAlbumTask(input.getText().toString(), mediaList,
                                positions, successRunnable);
                        task.execute();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
