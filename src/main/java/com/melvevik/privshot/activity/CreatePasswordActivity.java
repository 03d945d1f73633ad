/*
 * First-run setup of the lock code, which closes at once if the master public key is already
 * loaded. The pages are: enter the code, confirm it, and a subscribe page. Matching codes are
 * passed to CreatePasswordTask. On success the user goes to the subscribe page when the free plan
 * is available, a flag set by device registration in the application class, and otherwise to the
 * main activity. Back on page 0 switches between PIN and text entry, as in the change-password
 * flow.
 */
package com.melvevik.privshot.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melvevik.privshot.R;
import com.melvevik.privshot.fragment.LockFragment;
import com.melvevik.privshot.fragment.SubscribeFragment;
import com.melvevik.privshot.task.CreatePasswordTask;
import com.melvevik.privshot.ui.Utils;
import com.melvevik.privshot.utils.Crypto;
import com.melvevik.privshot.utils.Preferences;

public class CreatePasswordActivity extends Activity {
	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;

	private boolean mIsPin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In this branch no layout is set, so mViewPager and mPagerAdapter stay null.
		if (Crypto.getInstance().isMasterPublicKeyLoaded()) {
			finish();
		}
		else {
			setContentView(R.layout.activity_create_password);

			mViewPager = (ViewPager)findViewById(R.id.pager);
			mPagerAdapter = new PagerAdapter(getFragmentManager());

			mViewPager.setAdapter(mPagerAdapter);

		}
	}

	public void onLockNext(View v) {
		if (mViewPager.getCurrentItem() == 0) {
			mViewPager.setCurrentItem(1);
			mPagerAdapter.mConfirmLockFragment.reset();
		}
		else {
			String newLockCode = mPagerAdapter.mNewLockFragment.getCode();
			String confirmLockCode = mPagerAdapter.mConfirmLockFragment.getCode();
			if (!confirmLockCode.equals(newLockCode)) {
				mPagerAdapter.mConfirmLockFragment.setError();
			}
			else {
				// The anonymous subclass adds navigation after the base task's own result handling
				// in super.onPostExecute.
				new CreatePasswordTask(this, newLockCode, mIsPin) {

					@Override
					protected void onPostExecute(Exception e) {
						super.onPostExecute(e);
						// On failure the task shows its error and the confirm page stays.
						if (e != null) {
							return;
						}
						// The subscribe page at index 2 is reached from here after a successful
						// creation.
						if (Preferences.getBoolean(Preferences.FREE_PLAN_AVAILABLE)) {
							mViewPager.setCurrentItem(2);
						}
						else {
							finish();
							Utils.showMainActivity(CreatePasswordActivity.this);
						}
					}

				}.execute();
			}
		}
	}

	public void onLockBack(View v) {
		if (mViewPager.getCurrentItem() == 0) {
			mIsPin = !mIsPin;
			Utils.showKeyboard(this, !mIsPin);
			// The adapter is rebuilt because its lock fragments take mIsPin only at construction.
			// Switching modes therefore discards any digits already entered.
			mPagerAdapter = new PagerAdapter(getFragmentManager());
			mViewPager.setAdapter(mPagerAdapter);
		}
		else {
			mViewPager.setCurrentItem(0);
			mPagerAdapter.mNewLockFragment.reset();
		}
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {
		public final LockFragment mNewLockFragment = Utils.newLockFragment(mIsPin, LockFragment.MODE_NEW);
		public final LockFragment mConfirmLockFragment = Utils.newLockFragment(mIsPin, LockFragment.MODE_CONFIRM);
		/**
		 * Created with true at every adapter rebuild, alongside the two lock fragments.
		 */
		public final SubscribeFragment mSubscribeFragment = SubscribeFragment.newInstance(true);

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
			case 0:
				return mNewLockFragment;
			case 1:
				return mConfirmLockFragment;
			case 2:
				return mSubscribeFragment;
			}
			return null;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

}
