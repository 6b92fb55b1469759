/*
 * A ViewPager whose swiping can be switched off. While canFlickFlag is false, both touch handlers
 * return false, so dragging between pages is blocked but setCurrentItem still changes pages.
 * setPagingEnabled and setCanFlickFlag set the same flag.
 */
package com.fenridor.Illyaalarm;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean canFlickFlag = true;
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        canFlickFlag = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while paging is disabled ViewPager's own handler never
        // receives the event.
        return this.canFlickFlag && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.canFlickFlag && super.onInterceptTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        this.canFlickFlag = enabled;
    }

    public void setCanFlickFlag(boolean canFlickFlag) {
        this.canFlickFlag = canFlickFlag;
    }
}
