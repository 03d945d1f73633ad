/*
 * Stand-in for the TouchImageView library (served only outside the registries reached here): an
 * ImageView with the constructor the app calls; pinch zoom is left out.
 */
package com.ortiz.touch;

import android.content.Context;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    public TouchImageView(Context context) {
        super(context);
    }
}
