/*
 * Drives a TimerFragment's countdown display from a CountDownTimer: each tick and the finish
 * refresh the fragment's text. On finish, the timer view is told the run ended only if the host
 * MainActivity is on page 2.
 */
package com.fenridor.Illyaalarm.etc;

import android.os.CountDownTimer;
import android.util.Log;

import com.fenridor.Illyaalarm.startView.MainActivity;
import com.fenridor.Illyaalarm.startView.TimerFragment;

public class CountDown extends CountDownTimer {
    TimerFragment timerFragment = null;

    public CountDown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * timerFragment must be non-null, since its context is read on the next line.
     */
    public void setTimerFragment(TimerFragment timerFragment) {
        this.timerFragment = timerFragment;
        VariableClass.dbg(timerFragment.getContext());
    }

    @Override
    public void onTick(long millisUntilFinished) {

        if (timerFragment != null) {
            timerFragment.updateCountDownTextView();
        }
    }

    @Override
    public void onFinish() {
        if (timerFragment != null) {
            timerFragment.updateCountDownTextView();
        }
        // The host activity is cast to MainActivity, so an attached fragment must belong to one. A
        // detached fragment gives null here and skips the page check.
        MainActivity activity = timerFragment != null ? (MainActivity) timerFragment.getActivity() : null;
        if (activity != null) {
            int nowPageNo = activity.getNowPageNo();
            Log.d("abc nowP las", String.valueOf(nowPageNo));
            if (nowPageNo == 2) {
                timerFragment.finishTimerOnTimerView();
            }
        }
        cancel();
    }
}
