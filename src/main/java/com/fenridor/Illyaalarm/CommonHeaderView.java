/*
 * Builds a header bar with a back button, a title, and a date and a time, each shown twice: an
 * outlined copy under a copy filled with a gradient. The constructor starts an AsyncTask that
 * sleeps briefly in the background. Its onPostExecute runs on the UI thread, where it applies
 * fonts, strokes and shaders, fills in the date and time once, and starts a Timer. The Timer posts
 * a refresh to the main looper every 5 seconds after a 1-second delay. Back-button clicks go to
 * the listener given to setBackButtonListener. deleteAll cancels the task, the pending refresh and
 * the timer and drops the view references; it runs when the view is detached and in finalize.
 */
package com.fenridor.Illyaalarm;

import android.content.Context;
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

import com.fenridor.Illyaalarm.etc.MagicTextView;
import com.fenridor.Illyaalarm.etc.VariableClass;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CommonHeaderView extends RelativeLayout{

    /**
     * Callback through which the header reports a back-button press to the screen hosting it.
     */
    public interface CommonHeaderViewListener {
        void headerBack();
    }
    /**
     * Stays null until setBackButtonListener receives a non-null listener, so clicks before then
     * do nothing.
     */
    private CommonHeaderViewListener commonHeaderViewListener = null;

    /**
     * Delay task whose completion finishes the header setup; its reference is cleared once it has
     * run or been cancelled.
     */
    private AsyncTask commonHeaderAsyncTask = null;
    /**
     * Each piece of date or time text uses a stroked outline view and a plain TextView with a
     * gradient shader, and both always get the same string.
     */
    private MagicTextView rightDateOutline;
    private TextView rightDate;
    private MagicTextView rightTimeOutline;
    private TextView rightTime;
    private MagicTextView commonHeaderTitle;

    /**
     * Runs its ticks on its own background thread, so it posts to the main looper instead of
     * touching views directly.
     */
    private Timer updateTimer;
    /**
     * Holds the refresh that was posted most recently, so deleteAll can remove it if it is still
     * pending.
     */
    private Runnable runnable;
    /**
     * Recreated on every timer tick; only the latest instance is kept.
     */
    public Handler updateHandler;

    private Typeface fontRevenge;
    private Typeface fontHeavy;
    private Typeface fontBlack;

    public CommonHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout as children of this view, so the findViewById calls below search
        // inside the header.
        inflate(context , R.layout.fragment_common_header, this);

        fontRevenge = VariableClass.getFontRevengeTypeface(context);
        fontHeavy = VariableClass.getFontHeavyTypeface(context);
        fontBlack = VariableClass.getFontBlackTypeface(context);

        ImageView backImageView = (ImageView) findViewById(R.id.commonHeaderLayoutBack);
        backImageView.setImageDrawable(VariableClass.getCommonHeaderWallpaperDrawable(getContext()));

        rightDateOutline = (MagicTextView) findViewById(R.id.rightDateOutline);
        rightDate = (TextView) findViewById(R.id.rightDate);
        commonHeaderTitle = (MagicTextView) findViewById(R.id.common_header_title);
        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(commonHeaderViewListener != null){
                    commonHeaderViewListener.headerBack();
                }
            }
        });

        rightTimeOutline = (MagicTextView) findViewById(R.id.rightTimeOutlie);
        rightTime = (TextView) findViewById(R.id.rightTime);

        // The background step only sleeps 10 ms. The real work is in onPostExecute, which runs on
        // the UI thread after the constructor has returned, so styling is deferred until after
        // construction.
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

                int topColor = ContextCompat.getColor(getContext(), R.color.homeDateTimeTop);
                int bottomColor = ContextCompat.getColor(getContext(), R.color.homeDateTimeBottom);

                if(rightDateOutline != null){
                    rightDateOutline.setTypeface(fontRevenge);
                    // A white stroke 10 units wide forms the outline drawn behind the gradient
                    // text.
                    rightDateOutline.setStroke(10,0xFFFFFFFF);
                }
                if(rightDate !=  null){
                    rightDate.setTypeface(fontRevenge);
                    // Vertical gradient from y 0 to one text size, clamped outside that band. For
                    // example, with a text size of 40 px the top colour sits at 0 and the bottom
                    // colour at 40.
                    Shader dateShader = new LinearGradient(0,0,0,rightDate.getTextSize(),topColor,bottomColor, Shader.TileMode.CLAMP);
                    rightDate.getPaint().setShader(dateShader);
                }

                if(commonHeaderTitle != null){
                    commonHeaderTitle.setTypeface(fontBlack);
                }

                // Fills the date right away so the text does not wait for the timer's first tick
                // one second later.
                updateDateUI();

                if(rightTimeOutline != null){
                    rightTimeOutline.setTypeface(fontRevenge);
                    rightTimeOutline.setStroke(10,0xFFFFFFFF);
                }
                if(rightTime !=  null){
                    rightTime.setTypeface(fontRevenge);
                    Shader dateShader = new LinearGradient(0,0,0,rightTime.getTextSize(),topColor,bottomColor,Shader.TileMode.CLAMP);
                    rightTime.getPaint().setShader(dateShader);
                }
                updateTimeUI();
                if(updateTimer != null){
                    updateTimer = null;
                }
                updateTimer = new Timer();
                // The first tick comes after 1000 ms and then every 5000 ms at a fixed rate. Each
                // tick only creates a main-looper Handler and posts, because views may only be
                // changed on the UI thread.
                updateTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        updateHandler = new Handler(Looper.getMainLooper());
                        // Assigning runnable inline records this post so deleteAll can remove it.
                        updateHandler.post( runnable = new Runnable(){
                            public void run(){
                                updateDateUI();
                                updateTimeUI();
                            }
                        });
                    }
                },1000,5000);
                // Once it has finished, the task clears its own reference, so deleteAll later has
                // no task to cancel.
                if(commonHeaderAsyncTask != null){
                    commonHeaderAsyncTask.cancel(true);
                    commonHeaderAsyncTask = null;
                }
            }

            @Override
            protected void onCancelled(Object o) {
                super.onCancelled(o);
                if(commonHeaderAsyncTask != null){
                    commonHeaderAsyncTask.cancel(true);
                    commonHeaderAsyncTask = null;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if(commonHeaderAsyncTask != null){
                    commonHeaderAsyncTask.cancel(true);
                    commonHeaderAsyncTask = null;
                }
            }
        };
        commonHeaderAsyncTask.execute();
    }

    /**
     * Formats the current time with the dateFormat string resource, using the JAPANESE locale when
     * the default language is "ja" and the default locale otherwise.
     */
    private void updateDateUI(){
        if(Locale.getDefault().getLanguage().equals("ja")){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.dateFormat), Locale.JAPANESE);
            String s = simpleDateFormat.format(Calendar.getInstance().getTime());
            if(rightDateOutline != null){
                //アウトラインをつける
                rightDateOutline.setText(s);

            }
            if(rightDate != null){
                rightDate.setText(s);
            }
        }else{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.dateFormat), Locale.getDefault());
            String s = simpleDateFormat.format(Calendar.getInstance().getTime());

            if(rightDateOutline != null){
                //アウトラインをつける
                rightDateOutline.setText(s);

            }
            if(rightDate != null){
                rightDate.setText(s);
            }
        }
    }

    private void updateTimeUI(){
        // Uses the timeFormat resource with the default locale; both time views get the same
        // string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.timeFormat));
        String s = simpleDateFormat.format(Calendar.getInstance().getTime());

        if(rightTimeOutline != null){
            //アウトラインをつける
            rightTimeOutline.setText(s);

        }
        if(rightTime != null){
            rightTime.setText(s);
        }
    }
    /**
     * Has no effect once deleteAll has cleared the title view.
     */
    public void setHeaderTitle(String title){
        if(commonHeaderTitle != null){
            commonHeaderTitle.setText(title);
        }
    }

    /**
     * A null argument leaves the earlier listener in place.
     */
    public void setBackButtonListener(CommonHeaderViewListener listener){
        if(listener != null){
            commonHeaderViewListener = listener;
        }
    }

    public void setBackButtonDisable(boolean is_dialog){
        ImageButton backButton =  (ImageButton) findViewById(R.id.backButton);
        if(backButton != null){
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        deleteAll();
    }
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        deleteAll();
    }

    /**
     * The task is cancelled first so a pending onPostExecute cannot start a timer after cleanup.
     * The views are nulled last, so a refresh that still runs finds null fields and writes
     * nothing.
     */
    public void deleteAll(){
        if(commonHeaderAsyncTask != null){
            commonHeaderAsyncTask.cancel(true);
            commonHeaderAsyncTask = null;
        }

        // Only the most recently posted refresh is tracked, so only that one can be removed here.
        if(updateHandler != null){
            if(runnable!= null){
                updateHandler.removeCallbacks(runnable);
                runnable = null;
            }
            updateHandler = null;
        }

        // Cancelling the Timer stops further ticks from being scheduled.
        if(updateTimer != null){
            updateTimer.cancel();
            updateTimer = null;
        }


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
        if(commonHeaderTitle!= null){
            commonHeaderTitle = null;
        }
        fontRevenge = null;
        fontHeavy = null;
    }

}
