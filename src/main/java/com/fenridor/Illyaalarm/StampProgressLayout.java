/*
 * Custom RelativeLayout that draws a five-step stamp progress bar: five stamps, five pressed
 * images placed over them, and four arrows between them. The constructor inflates the child layout
 * and looks up each view once. onWindowFocusChanged, which runs after layout has given the views
 * their widths, spreads them evenly across the background image. setStamp shows the first n
 * pressed images. onDetachedFromWindow nulls every reference, so setStamp must not be called after
 * the view is detached.
 */
package com.fenridor.Illyaalarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenridor.Illyaalarm.etc.VariableClass;

public class StampProgressLayout extends RelativeLayout {

    private ImageView stamp1 = null;
    private ImageView stamp2 = null;
    private ImageView stamp3 = null;
    private ImageView stamp4 = null;
    private ImageView stamp5 = null;

    private ImageView stamp1_press = null;
    private ImageView stamp2_press = null;
    private ImageView stamp3_press = null;
    private ImageView stamp4_press = null;
    private ImageView stamp5_press = null;

    private ImageView arrow1 = null;
    private ImageView arrow2 = null;
    private ImageView arrow3 = null;
    private ImageView arrow4 = null;

    /**
     * Two-argument constructor used when this view is inflated from XML; it inflates the stamp
     * layout as its own children.
     */
    public StampProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.stamp_progress_relative_layout, this);

        VariableClass.dbg(context);

        // 各ビューを取得
        stamp1 = (ImageView) findViewById(R.id.stamp1);
        stamp2 = (ImageView) findViewById(R.id.stamp2);
        stamp3 = (ImageView) findViewById(R.id.stamp3);
        stamp4 = (ImageView) findViewById(R.id.stamp4);
        stamp5 = (ImageView) findViewById(R.id.stamp5);

        stamp1_press = (ImageView) findViewById(R.id.stamp1_press);
        stamp2_press = (ImageView) findViewById(R.id.stamp2_press);
        stamp3_press = (ImageView) findViewById(R.id.stamp3_press);
        stamp4_press = (ImageView) findViewById(R.id.stamp4_press);
        stamp5_press = (ImageView) findViewById(R.id.stamp5_press);

        arrow1 = (ImageView) findViewById(R.id.arrow1);
        arrow2 = (ImageView) findViewById(R.id.arrow2);
        arrow3 = (ImageView) findViewById(R.id.arrow3);
        arrow4 = (ImageView) findViewById(R.id.arrow4);
    }

    /**
     * Positions are set here rather than in the constructor because widths are 0 before layout;
     * every focus change recomputes them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ImageView baseView = (ImageView) findViewById(R.id.progress_back);

        int baseWidth = baseView.getWidth();
        int stamp = stamp1.getWidth();
        int arrow = arrow1.getWidth();
        RelativeLayout.LayoutParams baseParams = (RelativeLayout.LayoutParams)baseView.getLayoutParams();
        int margin = baseParams.leftMargin;
        int loop = 5;
        // Space left after both margins, five stamps and four arrows is split into 10 equal gaps,
        // with integer division dropping the remainder. Example: base 1000, margin 20, stamp 100,
        // arrow 40 gives (1000-40-500-160)/10 = 30.
        int interval = (baseWidth - margin * 2 - stamp * loop - arrow * 4) / (loop * 2);

        // 起点となるviewの座標を整数に切り捨てて基準にする
        int startPosition = (int) baseView.getX();

        // Each x is margin + start + k gaps + the stamps and arrows before it. With the example
        // numbers, stamp2 sits at 20+90+40+100 = 250 from the start, and stamp5 ends at 950,
        // leaving margin + one gap on the right.
        stamp1.setX(margin + interval * 1 + arrow * 0 + stamp * 0 + startPosition);
        arrow1.setX(margin + interval * 2 + arrow * 0 + stamp * 1 + startPosition);
        stamp2.setX(margin + interval * 3 + arrow * 1 + stamp * 1 + startPosition);
        arrow2.setX(margin + interval * 4 + arrow * 1 + stamp * 2 + startPosition);

        stamp3.setX(margin + interval * 5 + arrow * 2 + stamp * 2 + startPosition);
        arrow3.setX(margin + interval * 6 + arrow * 2 + stamp * 3 + startPosition);
        stamp4.setX(margin + interval * 7 + arrow * 3 + stamp * 3 + startPosition);
        arrow4.setX(margin + interval * 8 + arrow * 3 + stamp * 4 + startPosition);

        stamp5.setX(margin + interval * 9 + arrow * 4 + stamp * 4 + startPosition);

        //ストラム押下時の画像も同様にセットする
        stamp1_press.setX(margin + interval * 1 + arrow * 0 + stamp * 0 + startPosition);
        stamp2_press.setX(margin + interval * 3 + arrow * 1 + stamp * 1 + startPosition);
        stamp3_press.setX(margin + interval * 5 + arrow * 2 + stamp * 2 + startPosition);
        stamp4_press.setX(margin + interval * 7 + arrow * 3 + stamp * 3 + startPosition);
        stamp5_press.setX(margin + interval * 9 + arrow * 4 + stamp * 4 + startPosition);
    }

    // プルグレスのスタンプのセット
    public void setStamp(int stampNum) {
        // stampNum n shows pressed images 1 to n and hides the rest with GONE. A value of 0 or
        // below hides all of them; a value above 5 shows all five.
        if (1 <= stampNum) {
            stamp1_press.setVisibility(View.VISIBLE);
        } else {
            stamp1_press.setVisibility(View.GONE);
        }
        if (2 <= stampNum) {
            stamp2_press.setVisibility(View.VISIBLE);
        } else {
            stamp2_press.setVisibility(View.GONE);
        }
        if (3 <= stampNum) {
            stamp3_press.setVisibility(View.VISIBLE);
        } else {
            stamp3_press.setVisibility(View.GONE);
        }
        if (4 <= stampNum) {
            stamp4_press.setVisibility(View.VISIBLE);
        } else {
            stamp4_press.setVisibility(View.GONE);
        }
        if (5 <= stampNum) {
            stamp5_press.setVisibility(View.VISIBLE);
        } else {
            stamp5_press.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every child reference when the view leaves the window.
        super.onDetachedFromWindow();

        stamp1 = null;
        stamp2 = null;
        stamp3 = null;
        stamp4 = null;
        stamp5 = null;

        stamp1_press = null;
        stamp2_press = null;
        stamp3_press = null;
        stamp4_press = null;
        stamp5_press = null;

        arrow1 = null;
        arrow2 = null;
        arrow3 = null;
        arrow4 = null;
    }
}
