/*
 * Builds a header bar from a layout, with a back button, a title and an outlined, gradient-filled
 * date and time display that refreshes itself. The constructor finds the child views, then starts
 * an AsyncTask that only sleeps 10 ms in the background; its onPostExecute runs on the main thread
 * to apply fonts, strokes and shaders, write the current date and time, and start a Timer. Each
 * timer tick posts a Runnable to the main looper that rewrites date and time. Back-button clicks
 * go to the listener given to setBackButtonListener. deleteAll, run on detach and on finalize,
 * cancels the task, the posted Runnable and the timer, then drops the view and font references.
 */
package jp.dranonex.alarmIllya;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.dranonex.alarmIllya.etc.MagicTextView;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class CommonHeaderView extends RelativeLayout {

    public CommonHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById calls below find them.
        inflate(context,R.layout.fragment_common_header,this);

        fontRevenge = VariableClass.getFontRevengeTypeface(context);
        fontHeavy = VariableClass.getFontHeavyTypeface(context);

        //背景壁紙設定
        ImageView imgH = (ImageView) findViewById(R.id.commonHeaderLayoutBack);
        imgH.setImageDrawable(VariableClass.getCommonHeaderWallpaperDrawable(getContext()));

        rightDateOutline = (MagicTextView)findViewById(R.id.rightDateOutline);
        rightDate = (TextView)findViewById(R.id.rightDate);

        commonHeaderTitle = (MagicTextView)findViewById(R.id.common_header_title);

        /**
         * OnBackAction
         */
        ImageButton btnBack = (ImageButton) findViewById(R.id.backButton);
        // A click before any listener is set does nothing, because of the null check.
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(commonHeaderViewListener != null){
                    commonHeaderViewListener.headerBack();
                }
            }
        });


        rightTimeOutline = (MagicTextView)findViewById(R.id.rightTimeOutlie);

        rightTime = (TextView)findViewById(R.id.rightTime);

        // The background step does no real work; the point is that onPostExecute runs on the main
        // thread after the constructor has returned, where styling views and starting the timer
        // are allowed.
        commonHeaderAsyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);


                int topColor = ContextCompat.getColor(getContext(),R.color.homeDateTimeTop);
                int bottomColor = ContextCompat.getColor(getContext(),R.color.homeDateTimeBottom);

                if(rightDateOutline != null){
                    rightDateOutline.setTypeface(fontRevenge);
                    rightDateOutline.setStroke(10, Color.WHITE);
                }
                if(rightDate != null){
                    rightDate.setTypeface(fontRevenge);
                    // The gradient runs vertically from y=0 to the text size in pixels, for
                    // example 0 to 40 for 40px text: top color at the top and bottom color at the
                    // bottom. CLAMP keeps the bottom color for any pixels below that height.
                    Shader textShader=new LinearGradient(0, 0, 0, rightDate.getTextSize(), topColor, bottomColor, Shader.TileMode.CLAMP);
                    rightDate.getPaint().setShader(textShader);
                }
                if(commonHeaderTitle != null){
                    commonHeaderTitle.setTypeface(fontHeavy);
                }

                // The date is written once here, so it shows at once instead of after the timer's
                // first 1000 ms delay.
                updateDateUI();

                if(rightDateOutline != null){
                    rightTimeOutline.setTypeface(fontRevenge);
                    rightTimeOutline.setStroke(10, Color.WHITE);
                }
                if(rightTime != null){
                    rightTime.setTypeface(fontRevenge);
                    Shader textShader=new LinearGradient(0, 0, 0, rightTime.getTextSize(), topColor, bottomColor, Shader.TileMode.CLAMP);
                    rightTime.getPaint().setShader(textShader);
                }

                updateTimeUI();

                //タイマー設定
                if (updateTimer != null) {
                    updateTimer = null;
                }
                updateTimer = new Timer();
                // The first run comes 1000 ms after scheduling and the rest every 5000 ms, on the
                // Timer's own background thread.
                updateTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        //TimerではUIスレッドで処理が出来ないのでHandlerを使う
                        updateHandler = new Handler(Looper.getMainLooper());
                        // The Runnable is kept in a field so deleteAll can remove it from the
                        // handler. Each tick makes a new Handler and Runnable, so the fields hold
                        // only the latest pair.
                        updateHandler.post(runnable = new Runnable() {
                            public void run() {
                                updateDateUI();
                                updateTimeUI();
                            }
                        });
                    }
                }, 1000, 5000);


                // The task has already finished here, so cancel has no effect; nulling the field
                // drops the reference and makes deleteAll skip it.
                if (commonHeaderAsyncTask != null) {
                    commonHeaderAsyncTask.cancel(true);
                    commonHeaderAsyncTask = null;
                }
            }

            @Override
            protected void onCancelled(Object o) {
                super.onCancelled(o);
                if (commonHeaderAsyncTask != null) {
                    commonHeaderAsyncTask.cancel(true);
                    commonHeaderAsyncTask = null;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (commonHeaderAsyncTask != null) {
                    commonHeaderAsyncTask.cancel(true);
                    commonHeaderAsyncTask = null;
                }
            }
        };
        commonHeaderAsyncTask.execute();

    }

    /**
     * The pattern comes from the dateFormat string resource. With a Japanese device language it is
     * formatted with Locale.JAPANESE, otherwise with the default locale. Both branches write the
     * same text to the outline view and the gradient view.
     */
    private void updateDateUI(){
        if(Locale.getDefault().getLanguage().equals("ja")){
            SimpleDateFormat format_date = new SimpleDateFormat(getResources().getString(R.string.dateFormat), Locale.JAPANESE);
            String tempDate = format_date.format(Calendar.getInstance().getTime());
            if(rightDateOutline != null){
                rightDateOutline.setText(tempDate);
            }
            if(rightDate != null){
                rightDate.setText(tempDate);
            }
        }else{
            SimpleDateFormat format_date = new SimpleDateFormat(getResources().getString(R.string.dateFormat),Locale.getDefault());
            String tempDate = format_date.format(Calendar.getInstance().getTime());
            if(rightDateOutline != null){
                rightDateOutline.setText(tempDate);
            }
            if(rightDate != null){
                rightDate.setText(tempDate);
            }
        }
    }

    private void updateTimeUI(){
        // This constructor formats with the default locale, and the pattern comes from the
        // timeFormat string resource.
        SimpleDateFormat format_time = new SimpleDateFormat(getResources().getString(R.string.timeFormat));
        String tempTime = format_time.format(Calendar.getInstance().getTime());
        if(rightTimeOutline != null){
            rightTimeOutline.setText(tempTime);
        }
        if(rightTime != null){
            rightTime.setText(tempTime);
        }
    }

    /**
     * After deleteAll has nulled the title view, this call does nothing.
     */
    public void setHeaderTitle(String title){
        if(commonHeaderTitle != null){
            commonHeaderTitle.setText(title);
        }
    }

    /**
     * A null argument is ignored and leaves the earlier listener in place.
     */
    public void setBackButtonListener(CommonHeaderViewListener mListener){
        if(mListener != null){
            commonHeaderViewListener = mListener;
        }
    }

    public void setBackButtonDisable(boolean flag){
        ImageButton btnBack = (ImageButton) findViewById(R.id.backButton);
        if(btnBack != null){
            // GONE hides the button and also frees its space in the layout.
            btnBack.setVisibility(GONE);
        }
    }


    //以下メモリやマネージメント処理

    private CommonHeaderViewListener commonHeaderViewListener = null;

    public interface CommonHeaderViewListener{
        void headerBack();
    }

    /**
     * The task, handler, runnable and timer are the shared state that deleteAll tears down.
     */
    private AsyncTask commonHeaderAsyncTask = null;
    public Handler updateHandler;
    private Runnable runnable;
    private Timer updateTimer;

    //フィールドをnullにする
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The update task is only created in the constructor, so a view that is detached and
        // attached again does not restart the clock updates.
        deleteAll();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        deleteAll();
    }

    public void deleteAll(){
        // Cancelling first means onPostExecute is not run for an unfinished task, so no timer is
        // started after teardown.
        if (commonHeaderAsyncTask != null) {
            commonHeaderAsyncTask.cancel(true);
            commonHeaderAsyncTask = null;
        }

        //アップデートハンドラを削除
        if(updateHandler != null){
            if(runnable != null){
                updateHandler.removeCallbacks(runnable);
                runnable = null;
            }
            updateHandler = null;
        }

        //タイマーを停止
        if (updateTimer != null) {
            // Cancelling the Timer stops any future ticks from posting new Runnables.
            updateTimer.cancel();
            updateTimer = null;
        }

        // With these references nulled, any update that still arrives passes through the null
        // checks in updateDateUI and updateTimeUI and writes nothing.
        if(rightDateOutline != null){
            rightDateOutline = null;
        }
        if(rightDate != null){
            rightDate = null;
        }
        if(rightTimeOutline != null){
            rightTimeOutline = null;
        }
        if(rightTimeOutline != null){
            rightTimeOutline = null;
        }
        if(commonHeaderTitle != null){
            commonHeaderTitle = null;
        }
        fontRevenge = null;
        fontHeavy = null;
    }

    /**
     * フォント
     */
    private Typeface fontRevenge;
    private Typeface fontHeavy;

    /**
     * 日時の表示をsetするView
     */
    private MagicTextView rightDateOutline;
    private TextView rightDate;
    private MagicTextView rightTimeOutline;
    private TextView rightTime;

    /**
     * CommonHeaderのTitleView
     */
    private MagicTextView commonHeaderTitle;

}
