/*
 * Drives the timer screen's countdown. Each tick and the finish ask the attached TimerFragment to
 * redraw its remaining time. On finish, the fragment's end-of-timer handling runs only when the
 * host MainActivity reports page 2. setTimerFragment must be called before start(); without it,
 * ticks do nothing.
 */
package jp.dranonex.alarmIllya.etc;

import android.os.CountDownTimer;
import android.util.Log;

import jp.dranonex.alarmIllya.startView.MainActivity;
import jp.dranonex.alarmIllya.startView.TimerFragment;

public class CountDown extends CountDownTimer
{
    /**
     * Stays null until setTimerFragment is called, and every use checks it first.
     */
    TimerFragment timerFragment = null;

//---------------------------------------------------------------------
//  コンストラクタ＆デストラクタ
//---------------------------------------------------------------------

    public CountDown(long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
    }

//---------------------------------------------------------------------
//  インスタンスセットアップ
//---------------------------------------------------------------------

    public void setTimerFragment (TimerFragment _timerFragment)
    {
        timerFragment = _timerFragment;

        // Dereferences the argument, so passing null throws here.
        VariableClass.dbg(_timerFragment.getContext());
    }

//---------------------------------------------------------------------
//  カウントダウン中
//---------------------------------------------------------------------

    @Override
    public void onTick (long millisUntilFinished)
    {
        // The remaining milliseconds are ignored; the fragment works out its own text.
        if(timerFragment != null) {
            timerFragment.updateCountDownTextView();
        }
    }

//---------------------------------------------------------------------
//  カウントダウン完了
//---------------------------------------------------------------------

    @Override
    public void onFinish()
    {
        if(timerFragment != null)
        {
            timerFragment.updateCountDownTextView();
        }

        MainActivity mainActivity = (timerFragment != null) ? (MainActivity)timerFragment.getActivity() : null;
        if(mainActivity != null)
        {
            int nowPageIndex = mainActivity.getNowPageNo();
            Log.d("abc nowP las", String.valueOf(nowPageIndex));
            // タイマー画面のページ
            if(nowPageIndex == 2)
            {
                // A timer that ends while another page is shown only refreshes the text.
                timerFragment.finishTimerOnTimerView();
            }
        }

        // cancel() stops the timer after it finishes. A later start() runs it again from the full
        // duration.
        cancel();
    }

}
