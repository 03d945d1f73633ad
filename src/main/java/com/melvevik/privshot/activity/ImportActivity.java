/*
 * Receives images and videos shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE
 * and imports them. onCreate asks PasswordManager for the master public key, converts the intent's
 * stream URIs into MediaRef items and runs ImportTask. On an error the activity closes; on success
 * a dialog offers to open the main screen or simply close.
 */
package com.melvevik.privshot.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melvevik.privshot.R;
import com.melvevik.privshot.task.ImportTask;
import com.melvevik.privshot.ui.PasswordManager;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.MediaRef;

import java.util.ArrayList;

public class ImportActivity extends Activity {

    /**
     * Any other action, or a missing stream extra, gives an empty list, which is still passed to
     * ImportTask. A multiple share adds one item per URI, in the intent's order.
     */
    private ArrayList<MediaRef> getMediaRefList() {
        ArrayList<MediaRef> mediaRefList = new ArrayList<MediaRef>();
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            Bundle extras = intent.getExtras();
            // A missing extras bundle or a missing stream adds nothing.
            Uri uri = extras == null ? null : (Uri) extras.get(Intent.EXTRA_STREAM);
            if (uri != null) {
                mediaRefList.add(uriToMediaRef(uri));
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uriList != null) {
                for (Uri uri : uriList) {
                    mediaRefList.add(uriToMediaRef(uri));
                }
            }
        }
        return mediaRefList;
    }

    private MediaRef uriToMediaRef(Uri uri) {
        // The MIME type comes from the ContentResolver. For example, "video/mp4" sets isVideo to
        // true, while "image/jpeg" or a null type leaves it false.
        String type = getContentResolver().getType(uri);
        MediaRef mediaRef = new MediaRef();
        mediaRef.uri = uri;
        mediaRef.isVideo = type != null && type.startsWith("video");
        return mediaRef;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PasswordManager passwordManager = PasswordManager.getInstance();

        // The return value is not checked, so the import task is started right after this call.
        passwordManager.requireMasterPublicKey(this);

        new ImportTask(ImportActivity.this, getMediaRefList(), 1) {
            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                if (e != null) {
                    finish();
                } else {
                    new AlertDialog.Builder(ImportActivity.this)
                            .setTitle(R.string.importCompleteTitle)
                            .setMessage(R.string.importFromGallerySuccess)
                            .setPositiveButton(R.string.goToGallery, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The main activity is started before this one finishes, so
                                    // the user lands in the gallery.
                                    Utils.showMainActivity(ImportActivity.this);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.done, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
            }
        }.execute();
    }

}
