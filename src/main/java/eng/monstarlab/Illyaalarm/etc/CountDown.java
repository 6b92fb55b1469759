/*
 * Drives a TimerFragment's countdown display. Each tick and the finish refresh the fragment's
 * text. On finish, the fragment's timer-end handling runs only when its host MainActivity reports
 * page number 2. Ticks do nothing until setTimerFragment has attached a fragment.
 */
package eng.monstarlab.Illyaalarm.etc;

import android.os.CountDownTimer;
import android.util.Log;

import eng.monstarlab.Illyaalarm.startView.MainActivity;
import eng.monstarlab.Illyaalarm.startView.TimerFragment;

public class CountDown extends CountDownTimer {

    TimerFragment timerFragment = null;

    public CountDown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * The fragment must be non-null, because its context is read immediately.
     */
    public void setTimerFragment(TimerFragment timerFragment) {
        this.timerFragment = timerFragment;
        VariableClass.dbg(timerFragment.getContext());
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (timerFragment != null) {
            this.timerFragment.updateCountDownTextView();
        }
    }

    @Override
    public void onFinish() {
        if (timerFragment != null) {
            this.timerFragment.updateCountDownTextView();
        }

        // getActivity gives null once the fragment is detached, which skips the page check; the
        // cast expects the host to be MainActivity.
        MainActivity mainActivity = timerFragment != null ? (MainActivity) timerFragment.getActivity() : null;
        if( mainActivity != null ) {
            int nowPageNo = mainActivity.getNowPageNo();
            Log.d("abc nowP las", String.valueOf(nowPageNo) );
            if( nowPageNo == 2 ) {
                this.timerFragment.finishTimerOnTimerView();
            }
        }
        cancel();
    }
}
