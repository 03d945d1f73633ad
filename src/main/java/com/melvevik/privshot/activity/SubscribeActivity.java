package com.melvevik.privshot.activity;

import android.app.Activity;
import android.os.Bundle;

import com.melvevik.privshot.fragment.SubscribeFragment;

/**
 * Hosts SubscribeFragment. The extra SHOW_CHECK_BOX (false when absent) shows the sign-up check
 * box, as on the promotion shown at start.
 */
public class SubscribeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            boolean showCheckBox = getIntent().getBooleanExtra("SHOW_CHECK_BOX", false);
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SubscribeFragment.newInstance(showCheckBox)).commit();
        }
    }
}
