/*
 * Two-step change of the lock code: page 0 takes the new code and page 1 asks for it again. Next
 * on page 0 moves to the confirm page with its entry cleared. Next on page 1 passes the code to
 * PasswordManager only when both entries match, and otherwise marks an error on the confirm page.
 * Back on page 0 switches between PIN and text entry by building a new adapter, whose fragments
 * are created with the current mIsPin.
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
import com.melvevik.privshot.ui.PasswordManager;
import com.melvevik.privshot.ui.Utils;

public class ChangePasswordActivity extends Activity {
	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;

	/**
	 * Starts in PIN mode; each press of Back on page 0 toggles it.
	 */
	private boolean mIsPin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		mViewPager = (ViewPager)findViewById(R.id.pager);
		mPagerAdapter = new PagerAdapter(getFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onLockNext(View v) {
		if (mViewPager.getCurrentItem() == 0) {
			mViewPager.setCurrentItem(1);
			mPagerAdapter.mConfirmLockFragment.reset();
		}
		else {
			String newLockCode = mPagerAdapter.mNewLockFragment.getCode();
			String confirmLockCode = mPagerAdapter.mConfirmLockFragment.getCode();
			// A mismatch keeps the user on the confirm page with the error shown; nothing is
			// saved.
			if (!confirmLockCode.equals(newLockCode)) {
				mPagerAdapter.mConfirmLockFragment.setError();
			}
			else {
				PasswordManager.getInstance().changePassword(this, newLockCode, mIsPin);
			}
		}
	}

	public void onLockBack(View v) {
		if (mViewPager.getCurrentItem() == 0) {
			mIsPin = !mIsPin;
			// The keyboard flag is true exactly when the new mode is not PIN.
			Utils.showKeyboard(this, !mIsPin);
			// A new adapter is required because the fragment fields are final and read mIsPin only
			// when the adapter is constructed.
			mPagerAdapter = new PagerAdapter(getFragmentManager());
			mViewPager.setAdapter(mPagerAdapter);
		}
		else {
			mViewPager.setCurrentItem(0);
			// Going back clears the first entry, so both codes must be typed again.
			mPagerAdapter.mNewLockFragment.reset();
		}
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {
		public final LockFragment mNewLockFragment = Utils.newLockFragment(mIsPin, LockFragment.MODE_CHANGE);
		public final LockFragment mConfirmLockFragment = Utils.newLockFragment(mIsPin, LockFragment.MODE_CONFIRM);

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
			}
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}
}
