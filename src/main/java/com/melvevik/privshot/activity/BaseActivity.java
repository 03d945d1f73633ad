package com.melvevik.privshot.activity;

import android.app.Activity;

/**
 * Common base of the app's main screens.
 */
public class BaseActivity extends Activity {
}
