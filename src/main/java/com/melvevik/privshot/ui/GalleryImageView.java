/*
 * Square grid cell that shows an image loaded through Universal Image Loader and draws overlays on
 * top: a play icon for videos, a bottom bar with album name and file count for albums, an
 * empty-album icon when the count is zero, and a translucent white wash with a checkmark when
 * checked. Shared bitmaps and paints live in static fields, so init must run before any view
 * draws. load resets the video, album and checked flags, so setIsVideo and setAlbum must be called
 * after load each time a cell is bound.
 */
package com.melvevik.privshot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.Checkable;
import android.widget.ImageView;

import com.melvevik.privshot.R;
import com.google.api.client.util.Objects;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GalleryImageView extends ImageView implements Checkable {
    private static final int BACKGROUND_COLOR = Color.parseColor("#dddddd");
    private static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};

    /**
     * Shared by every instance and null until init runs; onDraw dereferences them directly.
     */
    private static Bitmap mVideoOverlay;
    private static Bitmap mCheckedOverlay;
    private static Bitmap mEmptyAlbumIcon;
    private static Paint mCheckOverlayPaint;
    private static Paint mAlbumInfoOverlayPaint;
    private static TextPaint mAlbumNamePaint;
    private static TextPaint mFileCountPaint;
    private static String mDefaultAlbumName;
    private static int mAlbumInfoPadding;


    /**
     * Per-view state; the three flags are reset by every call to load.
     */
    private boolean mIsVideo;
    private boolean mChecked;
    private String mUrl;
    private boolean mIsAlbum;
    private String mFileCount;
    private String mAlbumName;

    public static void init(Context context) {
        mVideoOverlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_play_over_video);
        mCheckedOverlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_checkmark_white_32);
        mEmptyAlbumIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_photo_album_white_24);

        mCheckOverlayPaint = new Paint();
        mCheckOverlayPaint.setARGB(128, 255, 255, 255);

        mAlbumInfoOverlayPaint = new Paint();
        mAlbumInfoOverlayPaint.setARGB(128, 0, 0, 0);

        mAlbumNamePaint = new TextPaint();
        mAlbumNamePaint.setARGB(255, 255, 255, 255);
        mAlbumNamePaint.setTextSize(Utils.dpToPx(16));

        mFileCountPaint = new TextPaint();
        mFileCountPaint.setARGB(255, 255, 255, 255);
        mFileCountPaint.setTextSize(Utils.dpToPx(16));
        mFileCountPaint.setTextAlign(Paint.Align.RIGHT);

        mDefaultAlbumName = context.getString(R.string.defaultAlbum);

        mAlbumInfoPadding = Utils.dpToPx(10);
    }

    public GalleryImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(BACKGROUND_COLOR);
    }

    public void load(String url) {
        mIsVideo = false;
        mChecked = false;
        mIsAlbum = false;
        // An unchanged URL skips reloading, so rebinding a recycled cell to the same item keeps
        // its image; a new URL clears the old drawable first so the stale picture is not shown
        // while the new one loads.
        if (!Objects.equal(url, mUrl)) {
            mUrl = url;
            setImageDrawable(null);
            ImageLoader.getInstance().displayImage(url, this);
        }
    }

    public void setIsVideo(boolean isVideo) {
        mIsVideo = isVideo;
    }

    public void setAlbum(String albumName, int fileCount) {
        mIsAlbum = true;
        // A null name falls back to the default album string loaded in init; the count is kept as
        // text because drawing and the empty check both use it as a string.
        mAlbumName = albumName == null ? mDefaultAlbumName : albumName;
        mFileCount = Integer.toString(fileCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // make height same as width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsVideo) {
            // The play icon sits in the bottom-left corner: x is 0 and its top edge is the canvas
            // height minus the icon height.
            canvas.drawBitmap(mVideoOverlay, 0, canvas.getHeight() - mVideoOverlay.getHeight(), null);
        }
        if (mIsAlbum) {
            drawAlbumInfo(canvas);
            // Comparing with "0" works because mFileCount comes from Integer.toString, and
            // mIsAlbum is only true after setAlbum has set it.
            if (mFileCount.equals("0")) {
                Utils.drawCenteredBitmap(canvas, mEmptyAlbumIcon);
            }
        }
        // Drawn last so the wash and checkmark cover the image and every other overlay.
        if (mChecked) {
            canvas.drawPaint(mCheckOverlayPaint);
            Utils.drawCenteredBitmap(canvas, mCheckedOverlay);
        }
    }

    /**
     * The bar is as tall as the count text plus padding above and below; the name gets the width
     * left after the count and three paddings (left, between, right) and is cut with an ellipsis
     * at the end. For a 300 px canvas, a 20 px count and 10 px padding, the name is limited to 300
     * - 20 - 30 = 250 px. Both texts share a baseline one padding above the bottom, the count
     * right-aligned one padding from the right edge.
     */
    private void drawAlbumInfo(Canvas canvas) {
        Rect fileCountTextBound = new Rect();
        mFileCountPaint.getTextBounds(mFileCount, 0, mFileCount.length(), fileCountTextBound);
        CharSequence albumNameEllipsized = TextUtils.ellipsize(mAlbumName, mAlbumNamePaint,
                canvas.getWidth() - fileCountTextBound.width() - mAlbumInfoPadding * 3,
                TextUtils.TruncateAt.END);
        canvas.drawRect(0, canvas.getHeight() - fileCountTextBound.height() - mAlbumInfoPadding * 2,
                canvas.getWidth(), canvas.getHeight(), mAlbumInfoOverlayPaint);
        canvas.drawText(albumNameEllipsized, 0, albumNameEllipsized.length(), mAlbumInfoPadding,
                canvas.getHeight() - mAlbumInfoPadding, mAlbumNamePaint);
        canvas.drawText(mFileCount, 0, mFileCount.length(), canvas.getWidth() - mAlbumInfoPadding,
                canvas.getHeight() - mAlbumInfoPadding, mFileCountPaint);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        //+1 here for requesting one more space
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        // The extra slot reserved above is what mergeDrawableStates fills with state_checked.
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Invalidating makes onDraw add or remove the checked overlay at once.
        mChecked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
