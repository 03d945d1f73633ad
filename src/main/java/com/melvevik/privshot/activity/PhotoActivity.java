/*
 * Full-screen, swipeable viewer for media that the caller places in the static mMediaList before
 * starting it, with the starting index in POSITION and the cloud flag in IS_CLOUD. Each page is a
 * zoomable TouchImageView filled asynchronously by the shared ImageLoader from the media URL. The
 * page-change listener tracks the current index, so the export and delete menu actions act on the
 * item being shown. Each resume requires the private key, and a non-OK unlock result closes the
 * viewer.
 */
package com.melvevik.privshot.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.melvevik.privshot.R;
import com.melvevik.privshot.privShotApi.model.Media;
import com.melvevik.privshot.task.DeleteTask;
import com.melvevik.privshot.task.ExportTask;
import com.melvevik.privshot.ui.PasswordManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ortiz.touch.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final int UNLOCK_REQUEST = 1000;
    /**
     * getCount and instantiateItem read this list directly, so it must already hold the entries
     * that POSITION indexes before the activity starts.
     */
    public static List<Media> mMediaList = new ArrayList<Media>();
    public static final String POSITION = "position";
    public static final String IS_CLOUD = "isCloud";

    private ViewPager mPager;

    private int mPosition;
    private boolean mIsCloud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent.
        mPosition = getIntent().getIntExtra(POSITION, 0);
        mIsCloud = getIntent().getBooleanExtra(IS_CLOUD, false);
        setContentView(R.layout.activity_photo);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new PhotoPagerAdapter(this));
        // The listener is attached after the initial page is set, so onPageSelected does not
        // report it; mPosition already holds that index from the intent.
        mPager.setCurrentItem(mPosition);
        mPager.setOnPageChangeListener(this);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps mPosition on the page being shown, which the menu actions read.
        mPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!PasswordManager.getInstance().requireMasterPrivateKey(this, UNLOCK_REQUEST)) {
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.picture, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // A one-entry array marks only the current page as selected, in the same form ExportTask
        // and DeleteTask take for the full list. For example, viewing page 3 of 10 gives {3:
        // true}.
        SparseBooleanArray checkedPositions = new SparseBooleanArray(1);
        checkedPositions.put(mPosition, true);
        switch (item.getItemId()) {
            case R.id.action_export:
                new ExportTask(this, mMediaList, checkedPositions, mIsCloud).execute();
                ret = true;
                break;
            case R.id.actionDelete:
                new DeleteTask(this, mMediaList, checkedPositions, mIsCloud) {
                    @Override
                    protected void onPostExecute(Exception e) {
                        super.onPostExecute(e);
                        // The viewer closes only after a successful delete; on an error it stays
                        // open.
                        if (e == null) {
                            finish();
                        }
                    }

                }.execute();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    public class PhotoPagerAdapter extends PagerAdapter {
        private Context mContext;

        public PhotoPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mMediaList.size();
        }

        public TouchImageView mActivePhotoView;
        private Bitmap mActiveThumbnail;

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            final TouchImageView photoView = new TouchImageView(mContext);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            photoView.setMaxWidth(1000);
            photoView.setMaxHeight(1000);

            final Media media = mMediaList.get(position);

            // This goes through the ImageLoader configured in the application class, so it uses
            // MediaDownloader and the disk cache.
            ImageLoader.getInstance().displayImage(media.getUrl(), photoView);

            // The view itself is returned as the page key, which isViewFromObject compares by
            // identity and destroyItem removes.
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case UNLOCK_REQUEST:
                if (resultCode != RESULT_OK) {
                    finish();
                }
                break;
        }
    }

}
