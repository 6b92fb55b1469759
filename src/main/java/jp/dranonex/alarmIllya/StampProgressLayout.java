/*
 * Custom RelativeLayout that shows a progress row of five stamps joined by four arrows, each stamp
 * with a pressed overlay. The constructor inflates the row and caches the views;
 * onWindowFocusChanged spreads them evenly across the progress_back image once sizes are known;
 * setStamp shows the pressed overlay for the first N stamps. onDetachedFromWindow drops the cached
 * references.
 */
package jp.dranonex.alarmIllya;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.dranonex.alarmIllya.etc.VariableClass;

public class StampProgressLayout extends RelativeLayout {

    //スタンプ
    private ImageView stamp1 = null;
    private ImageView stamp2 = null;
    private ImageView stamp3 = null;
    private ImageView stamp4 = null;
    private ImageView stamp5 = null;

    //スタンププレス
    private ImageView stamp1_press = null;
    private ImageView stamp2_press = null;
    private ImageView stamp3_press = null;
    private ImageView stamp4_press = null;
    private ImageView stamp5_press = null;

    //アロー
    private ImageView arrow1 = null;
    private ImageView arrow2 = null;
    private ImageView arrow3 = null;
    private ImageView arrow4 = null;

    /**
     * Only the two-argument constructor exists, so the view is built from XML.
     */
    public StampProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        //レイアウトのインフレート
        inflate(context, R.layout.stamp_progress_relative_layout, this);

        //スタンプの画像
        VariableClass.dbg(context);

        stamp1 = (ImageView) findViewById(R.id.stamp1);
        stamp2 = (ImageView) findViewById(R.id.stamp2);
        stamp3 = (ImageView) findViewById(R.id.stamp3);
        stamp4 = (ImageView) findViewById(R.id.stamp4);
        stamp5 = (ImageView) findViewById(R.id.stamp5);


        //スタンプ押したあとの画像
        stamp1_press = (ImageView) findViewById(R.id.stamp1_press);
        stamp2_press = (ImageView) findViewById(R.id.stamp2_press);
        stamp3_press = (ImageView) findViewById(R.id.stamp3_press);
        stamp4_press = (ImageView) findViewById(R.id.stamp4_press);
        stamp5_press = (ImageView) findViewById(R.id.stamp5_press);


        //アローの画像
        arrow1 = (ImageView) findViewById(R.id.arrow1);
        arrow2 = (ImageView) findViewById(R.id.arrow2);
        arrow3 = (ImageView) findViewById(R.id.arrow3);
        arrow4 = (ImageView) findViewById(R.id.arrow4);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Runs on every focus gain and loss; widths read before layout are 0, so the positions are
        // right only once the views have been measured.
        ImageView back = (ImageView) findViewById(R.id.progress_back);
        int width = back.getWidth();
        int imageWidth = stamp1.getWidth();
        int arrowwidth = arrow1.getWidth();

        RelativeLayout.LayoutParams progressBackLayout =
                (LayoutParams) ((ImageView) findViewById(R.id.progress_back)).getLayoutParams();

        int marginPx = progressBackLayout.leftMargin;

        int drawWidth = width - marginPx * 2;
        // Nine images leave ten gaps; space shares the rest of the inner width among them, and
        // integer division drops the remainder. Example: width 1000, margin 20, stamp 100, arrow
        // 40 give drawWidth 960 and space (960 - 500 - 160) / 10 = 30.
        int space = (drawWidth - (imageWidth * 5) - (arrowwidth * 4)) / 10;

        int backX = (int) back.getX();

        // Each x is the margin plus backX, the widths of the items before it and one space per gap
        // so far: with the numbers above, stamp1 sits at 50, arrow1 at 180 and stamp2 at 250, all
        // past backX.
        stamp1.setX(imageWidth * 0 + marginPx + arrowwidth * 0 + space * 1 + backX);
        arrow1.setX(imageWidth * 1 + marginPx + arrowwidth * 0 + space * 2 + backX);
        stamp2.setX(imageWidth * 1 + marginPx + arrowwidth * 1 + space * 3 + backX);
        arrow2.setX(imageWidth * 2 + marginPx + arrowwidth * 1 + space * 4 + backX);
        stamp3.setX(imageWidth * 2 + marginPx + arrowwidth * 2 + space * 5 + backX);
        arrow3.setX(imageWidth * 3 + marginPx + arrowwidth * 2 + space * 6 + backX);
        stamp4.setX(imageWidth * 3 + marginPx + arrowwidth * 3 + space * 7 + backX);
        arrow4.setX(imageWidth * 4 + marginPx + arrowwidth * 3 + space * 8 + backX);
        stamp5.setX(imageWidth * 4 + marginPx + arrowwidth * 4 + space * 9 + backX);

        // Pressed overlays reuse the x of their stamps so they sit at the same place.
        stamp1_press.setX(imageWidth * 0 + marginPx + arrowwidth * 0 + space * 1 + backX);
        stamp2_press.setX(imageWidth * 1 + marginPx + arrowwidth * 1 + space * 3 + backX);
        stamp3_press.setX(imageWidth * 2 + marginPx + arrowwidth * 2 + space * 5 + backX);
        stamp4_press.setX(imageWidth * 3 + marginPx + arrowwidth * 3 + space * 7 + backX);
        stamp5_press.setX(imageWidth * 4 + marginPx + arrowwidth * 4 + space * 9 + backX);
    }

    //スタンプを表示する
    public void setStamp(int progress) {
        //スタンプ
        if(1 <= progress){
            // An overlay shows once progress reaches its index: 3 shows stamps 1 to 3 pressed and
            // hides 4 and 5; 0 or less hides all, and 5 or more shows all. The base stamps are
            // never hidden.
            stamp1_press.setVisibility(VISIBLE);
        }else{
            stamp1_press.setVisibility(GONE);
        }

        if(2 <= progress) {
            stamp2_press.setVisibility(VISIBLE);
        }else{
            stamp2_press.setVisibility(GONE);
        }

        if(3 <= progress) {
            stamp3_press.setVisibility(VISIBLE);
        }else{
            stamp3_press.setVisibility(GONE);
        }

        if(4 <= progress) {
            stamp4_press.setVisibility(VISIBLE);
        }else{
            stamp4_press.setVisibility(GONE);
        }

        if(5 <= progress) {
            stamp5_press.setVisibility(VISIBLE);
        }else{
            stamp5_press.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //画像の解除
        //スタンプ
        stamp1 = null;
        stamp2 = null;
        stamp3 = null;
        stamp4 = null;
        stamp5 = null;

        //スタンププレス
        stamp1_press = null;
        stamp2_press = null;
        stamp3_press = null;
        stamp4_press = null;
        stamp5_press = null;

        //アロー
        arrow1 = null;
        arrow2 = null;
        arrow3 = null;
        arrow4 = null;
    }
}
