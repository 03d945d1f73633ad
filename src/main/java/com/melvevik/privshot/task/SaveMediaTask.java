/*
 * Saves a captured photo or video file into an album on a background thread, deletes the source
 * file, and reports the result on the UI thread. doInBackground returns any security or I/O
 * exception instead of throwing it, and onPostExecute shows a toast when that value is null or an
 * error dialog otherwise.
 */
package com.melvevik.privshot.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvevik.privshot.R;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Library;
import com.melvevik.privshot.utils.Tracker;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class SaveMediaTask extends AsyncTask<Void, Void, Exception> {
	private final Context mContext;
	private final File mFile;
	private final int mAlbumId;
	private final boolean mIsVideo;

	public SaveMediaTask(Context context, File file, int albumId, boolean isVideo) {
        mContext = context;
        mFile = file;
        mAlbumId = albumId;
        mIsVideo = isVideo;
	}

	protected Exception doInBackground(Void... params) {
		Exception e;
		try {
			Library.saveMedia(mAlbumId, Uri.fromFile(mFile), mIsVideo, true);
			// The file is deleted and the addition tracked only after saveMedia returns without
			// throwing, so on failure the source file stays on disk; the tracker gets 1 and 0 for
			// a video, 0 and 1 for a photo.
			mFile.delete();
			Tracker.trackFileAdded(mIsVideo ? 1 : 0, mIsVideo ? 0 : 1, true);
			e = null;
		} catch (GeneralSecurityException | IOException e1) {
			e = e1;
		}
		return e;
	}

	protected void onPostExecute(Exception error) {
		if (error == null) {
			Toast.makeText(mContext, R.string.photoSaved, Toast.LENGTH_SHORT).show();
		} else {
			Utils.showErrorDialog(mContext, R.string.errorSavingPhoto);
			Tracker.trackEvent("Camera", mIsVideo ? "Record video" : "Take picture", "Error " + error.getMessage());
		}
	}
}
