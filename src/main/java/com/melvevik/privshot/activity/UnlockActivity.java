package com.melvevik.privshot.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melvevik.privshot.R;
import com.melvevik.privshot.fragment.LockFragment;
import com.melvevik.privshot.ui.PasswordManager;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Crypto;
import com.melvevik.privshot.utils.Tracker;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class UnlockActivity extends Activity {
    private LockFragment mLockFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);

        // Load the master public key so the lock type is known
        try {
            // If loading fails, the exception is dropped and mLockType keeps whatever value it
            // already had, so the fragment below is still created.
            Crypto.getInstance().loadMasterPublicKey(PasswordManager.getInstance().getMasterKeyFile(), true);
        } catch (GeneralSecurityException | IOException e) {
        }

        // Only LOCK_TYPE_PIN yields true; any other value, including one left over from
        // a failed load, yields false.
        mLockFragment = Utils.newLockFragment(Crypto.getInstance().mLockType == Crypto.LOCK_TYPE_PIN,
                LockFragment.MODE_UNLOCK);
        getFragmentManager().beginTransaction().replace(R.id.frameUnlock, mLockFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.unlock, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The result is set to RESULT_OK only when unlock succeeds; a failure keeps the activity open
     * and marks the fragment with an error.
     */
    public void onLockNext(View v) {
        String password = mLockFragment.getCode();

        try {
            PasswordManager.getInstance().unlock(password);
            setResult(RESULT_OK);
            finish();
            // This still runs after finish(), because finish() does not stop the current method.
            Tracker.trackEvent("Password", "Unlock", "Success");
        } catch (GeneralSecurityException | IOException e) {
            mLockFragment.setError();
            Tracker.trackEvent("Password", "Unlock", "Error");
        }
    }
}
