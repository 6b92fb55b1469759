/*
 * A ViewPager whose swiping can be switched off: while the flag is false, both touch handling and
 * touch interception return false. The pager then ignores swipes and leaves touches to its
 * children. The two setters do the same thing.
 */
package jp.dranonex.alarmIllya;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        canFlickFlag = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports the event as unhandled, so no drag paging starts.
        return canFlickFlag ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canFlickFlag ? super.onInterceptTouchEvent(event) : false;
    }

    private boolean canFlickFlag = true;

    //swipeを無効にする処理
    public void setPagingEnabled(boolean canFlickFlag){
        this.canFlickFlag = canFlickFlag;
    }

    public void setCanFlickFlag(boolean canFlickFlag){
        this.canFlickFlag = canFlickFlag;
    }
}
