/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (an ImageView that can be pinch-zoomed).
 * A plain ImageView for layouts: the zoom range it is given is not used; the zoom gesture itself
 * is not part of this stand-in.
 * Only the members the built code calls.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinimumScale(float minimumScale) {
    }

    public void setMaximumScale(float maximumScale) {
    }
}
