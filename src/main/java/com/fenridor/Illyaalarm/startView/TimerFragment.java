/*
 * Runs a countdown timer screen whose state lives in the first Realm TimerSetting record: onOff,
 * endUnixTime (the wall-clock end in ms, set only while running) and leftTime (the remaining ms,
 * set only while paused). Each button handler writes that record inside a transaction, switches
 * between the picker and the countdown text, and replaces the CountDown object. The start button's
 * tag holds a START_BUTTON_STATE ordinal that picks the start, pause or resume handler.
 * loadCountdown rebuilds the screen from the stored record when the view is created and on every
 * resume, and onPause cancels the CountDown. The list opens SettingVoiceSetActivity for one of
 * three voice slots and stores the returned voice number in that slot.
 */
package com.fenridor.Illyaalarm.startView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenridor.Illyaalarm.CommonHeaderView;
import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.SettingVoiceSetActivity;
import com.fenridor.Illyaalarm.TimerAdapter;
import com.fenridor.Illyaalarm.dataModel.TimerSetting;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.CountDown;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

import io.realm.RealmResults;

public class TimerFragment extends Fragment {

    /**
     * List row positions that open voice selection for slots 1 to 3; a click on any other position
     * does nothing.
     */
    final int CELL_VOICE1 = 1;
    final int CELL_VOICE2 = 2;
    final int CELL_VOICE3 = 3;

    private TimerAdapter timerAdapter = null;
    private ListView listView = null;
    private Handler handler = null;
    private Runnable runnable = null;
    /**
     * Voice slot (0, 1 or 2) chosen by the last row click, read back in onActivityResult to decide
     * which TimerSetting field receives the returned voice number.
     */
    private int selectedVoiceIndex = 0;
    private TimePicker timePicker = null;
    private TextView timeTextView = null;
    private View rootView = null;
    private CountDown countDown = null;
    /**
     * Realm record cached by updateTimerSetting; every handler mutates it only between
     * beginTransaction and commitTransaction.
     */
    private TimerSetting timerSetting = null;
    private TextView startButtonText = null;
    private TextView cancelButtonText = null;
    private ImageButton startPauseButton = null;
    private VoicePlayer voicePlayer = null;
    private Typeface fontHeavy = null;

    /**
     * The button tag stores ordinal(), so the click listener compares integers; reordering these
     * constants changes which handler each stored tag selects.
     */
    private enum START_BUTTON_STATE{
        START,
        PAUSE,
        RESUME
    }
    private static TimerFragment timerFragment = null;
    /**
     * Returns the instance held in timerFragment when that field is set, otherwise a new fragment.
     */
    public static TimerFragment newInstance(){
        if (timerFragment != null) {
            return timerFragment;
        }else {
            return new TimerFragment();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        fontHeavy = VariableClass.getFontHeavyTypeface(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The record is re-read before loadCountdown so the decision uses the values written while
        // the fragment was in the background.
        updateTimerSetting();
        loadCountdown();
        SharedPreferences prefs = getContext().getSharedPreferences(getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // The flag marks a return from a finished timer: loadCountdown has already reset the
        // screen, then the popup and voice run, and the flag is cleared so a later resume does not
        // repeat them.
        if(prefs.getBoolean(getString(R.string.shared_preferences_from_timer), false)) {
            timeUpTimer();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.shared_preferences_from_timer), false);
            editor.apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 対象ActivityがBGになったのでカウントダウンは停止。再開時はDBに設定されているタイマの状態から再判断させる
        if(countDown != null){
            // Only the in-memory countdown stops; endUnixTime stays in the record, so onResume
            // works out the remaining time again from the wall clock.
            countDown.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VariableClass.dbg(getContext());
        rootView = inflater.inflate(R.layout.fragment_timer, container, false);

        // 背景画像の変更
        RelativeLayout timerBackground = (RelativeLayout) rootView.findViewById(R.id.timerBackground);
        if(timerBackground != null){
            timerBackground.setBackground(VariableClass.getCommonWallpaperDrawable(getContext()));
        }

        voicePlayer = voicePlayer.newInstance(getContext());

        handler = new Handler();

        // timePickerの作成と初期設定
        timePicker = (TimePicker) rootView.findViewById(R.id.timer_timePicker);
        if(timePicker != null){
            // With state saving off, a recreated picker does not restore an old value over the
            // 00:01 default set below.
            timePicker.setSaveFromParentEnabled(false);
            timePicker.setSaveEnabled(false);

            // setHour and setMinute only exist from API 23, so older devices use the deprecated
            // setCurrentHour and setCurrentMinute.
            if(android.os.Build.VERSION.SDK_INT < 23) {
                timePicker.setCurrentHour(0);
                timePicker.setCurrentMinute(1);
            }else{
                timePicker.setHour(0);
                timePicker.setMinute(1);
            }

            // 00:00が選ばれたら00:59に戻す
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hour, int minute) {
                    // With hour 0, moving the minute from 01 to 00 jumps straight to 00:59, so the
                    // picker never shows a zero duration.
                    if(hour == 0 && minute == 0){
                        if(android.os.Build.VERSION.SDK_INT < 23) {
                            view.setCurrentHour(0);
                            view.setCurrentMinute(59);
                        }else{
                            view.setHour(0);
                            view.setMinute(59);
                        }
                    }
                }
            });

            // The 24-hour view lets the hour column run from 0 to 23, which caps a timer at 23:59.
            timePicker.setIs24HourView(true);
        }

        timeTextView = (TextView) rootView.findViewById(R.id.timer_mainTimeTextview);

        // 開始ボタン、中止ボタンのテキスト設定
        startButtonText = (TextView) rootView.findViewById(R.id.timer_startText);
        cancelButtonText = (TextView) rootView.findViewById(R.id.timer_cancelText);

        // fontHeavy is loaded in onStart, which runs after onCreateView on first creation, so it
        // is loaded here as well before use.
        fontHeavy = VariableClass.getFontHeavyTypeface(getContext());
        startButtonText.setTypeface(fontHeavy);
        cancelButtonText.setTypeface(fontHeavy);

        // ヘッダービューの設定
        CommonHeaderView headerView = (CommonHeaderView) rootView.findViewById(R.id.commonHeader);
        if(headerView != null){
            headerView.setHeaderTitle(getString(R.string.header_title_timer));
            headerView.setBackButtonDisable(true);
        }

        // 開始ボタンの設定
        startPauseButton = (ImageButton) rootView.findViewById(R.id.timer_startButton);
        if(startPauseButton != null) {
            // A new view always starts in START; loadCountdown at the end of this method may
            // change the tag to match the stored record.
            startPauseButton.setTag(START_BUTTON_STATE.START.ordinal());

            startPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is refreshed before dispatch because the handlers read and write
                    // the cached timerSetting.
                    updateTimerSetting();
                    // 開始ボタン押下時の処理

                    if(Integer.valueOf(startPauseButton.getTag().toString()) == START_BUTTON_STATE.START.ordinal()) {
                        tapStartButton_start(startPauseButton);
                    }else if(Integer.valueOf(startPauseButton.getTag().toString()) == START_BUTTON_STATE.PAUSE.ordinal()){
                        tapStartButton_pause(startPauseButton);
                    }else if(Integer.valueOf(startPauseButton.getTag().toString()) == START_BUTTON_STATE.RESUME.ordinal()){
                        tapStartButton_resume(startPauseButton);
                    }else{
                        // Any tag that matches none of the three ordinals is treated as a cancel.
                        tapCancelButton(startPauseButton);
                    }
                }
            });
        }

        // 中止ボタンの設定
        ImageButton cancelButton = (ImageButton) rootView.findViewById(R.id.timer_cancelButton);
        if(cancelButton != null){
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapCancelButton(startPauseButton);
                }
            });
        }

        // リストビューの設定
        timerAdapter = new TimerAdapter(getContext(), getActivity());

        listView = (ListView) rootView.findViewById(R.id.timer_listview);
        if (listView != null){
            listView.setAdapter(timerAdapter);
            listView.setItemsCanFocus(true);

            //リストビュークリック時
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //タイマー設定の取得
                    TimerSetting timerSetting = VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();
                    if(!timerSetting.isRandomVoice()) {
                        // 選択した行に応じた処理
                        if (position == CELL_VOICE1) {
                            selectedVoiceIndex = 0;

                            Intent intent = new Intent(getContext(), SettingVoiceSetActivity.class);
                            intent.putExtra(getString(R.string.intent_selected_voiceNo), timerSetting.getTimerVoice1No());
                            // The voice number of the chosen slot is sent as the current
                            // selection, and the same integer resource serves as both request code
                            // and expected result code.
                            startActivityForResult(intent, getResources().getInteger(R.integer.result_code_alarm_setting));
                        } else if (position == CELL_VOICE2) {
                            selectedVoiceIndex = 1;

                            Intent intent = new Intent(getContext(), SettingVoiceSetActivity.class);
                            intent.putExtra(getString(R.string.intent_selected_voiceNo), timerSetting.getTimerVoice2No());
                            startActivityForResult(intent, getResources().getInteger(R.integer.result_code_alarm_setting));
                        } else if (position == CELL_VOICE3) {
                            selectedVoiceIndex = 2;

                            Intent intent = new Intent(getContext(), SettingVoiceSetActivity.class);
                            intent.putExtra(getString(R.string.intent_selected_voiceNo), timerSetting.getTimerVoice3No());
                            startActivityForResult(intent, getResources().getInteger(R.integer.result_code_alarm_setting));
                        }
                    }
                }
            });
        }

        timeTextView = (TextView) rootView.findViewById(R.id.timer_mainTimeTextview);

        // Called last so every view field it touches has already been looked up.
        loadCountdown();

        return rootView;
    }

    // 開始ボタン押下、開始状態の場合の処理
    private void tapStartButton_start(ImageButton startButton){
        // The tag changes before the zero check, so a 00:00 picker still leaves the button in
        // PAUSE.
        startButton.setTag(START_BUTTON_STATE.PAUSE.ordinal()); //一時停止にするとタグを変える
        long hour = 0;
        long minute = 0;
        if(android.os.Build.VERSION.SDK_INT < 23) {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        }else{
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        }
        long second = 0;
        // Example: picker 01:30 gives 3600 + 1800 = 5400 s, totalTime 5,400,000 ms, and
        // endSystemTime = now + 5,400,000.
        long totalSecond = hour * 60 * 60 + minute * 60 + second;
        long totalTime = totalSecond * 1000;
        long startSystemTime = System.currentTimeMillis();
        long endSystemTime = startSystemTime + totalTime;
        // Returns without writing the record or starting a countdown when the picker reads 00:00.
        if (hour == 0 && minute == 0 && second == 0) {
            return; //timerがsetされてなければ始まらない
        }

        // タイマーの設定をONに
        if (VariableClass.getRealm(getContext()).isInTransaction()) {
            VariableClass.getRealm(getContext()).commitTransaction();
        }
        VariableClass.getRealm(getContext()).beginTransaction();
        if(timerSetting != null) {
            timerSetting.setOnOff(true);
            // A running timer keeps leftTime at 0 and endUnixTime non-zero; loadCountdown relies
            // on exactly one of the two being set.
            timerSetting.setLeftTime(0);
            timerSetting.setEndUnixTime(endSystemTime);
        }
        VariableClass.getRealm(getContext()).commitTransaction();

        if(startButtonText != null){
            startButtonText.setText(getString(R.string.timer_pause));
        }
        if (cancelButtonText != null){
            cancelButtonText.setText(getString(R.string.timer_cancel));
        }
        if(timePicker != null){
            timePicker.setVisibility(View.INVISIBLE);
        }
        if(timeTextView != null){
            timeTextView.setVisibility(View.VISIBLE);
        }

        // Drops any earlier countdown so two instances never tick into the same fragment.
        if(countDown != null) {
            countDown.cancel();
            countDown = null;
        }

        // タイマーをスタートさせる
        countDown = new CountDown(totalTime, 1000);
        if(countDown != null) {
            countDown.setTimerFragment(this);
            countDown.start();
        }

        // ステータスバー切り替え
        VariableClass.setTimerData(getContext(), (int) totalSecond);
        // The start announcement plays only from this handler, not from resume.
        PlaySystemVoice(TimerSystemVoice.TIMER_START);
    }

    // 開始ボタン押下、一時停止状態の場合の処理
    private void tapStartButton_pause(ImageButton startButton){
        if(startButton != null) {
            startButton.setTag(START_BUTTON_STATE.RESUME.ordinal());  // 一時停止にするとタグを変える
        }

        // 終了時刻との差から残り時間を求める
        long nowSystemTime = System.currentTimeMillis();
        // Remaining time comes from the stored end time, not from the CountDown. Example: end
        // 90,500 ms after now stores leftTime 90,500.
        long leftTime = timerSetting.getEndUnixTime() - nowSystemTime;

        // タイマーの設定をOFFにし、残り時間を記録
        if (VariableClass.getRealm(getContext()).isInTransaction()) {
            VariableClass.getRealm(getContext()).commitTransaction();
        }
        VariableClass.getRealm(getContext()).beginTransaction();
        if(timerSetting != null) {
            timerSetting.setOnOff(false);
            timerSetting.setLeftTime(leftTime);
            // A paused timer keeps endUnixTime at 0, so updateCountDownTextView shows leftTime and
            // plays no countdown voices.
            timerSetting.setEndUnixTime(0);
        }
        VariableClass.getRealm(getContext()).commitTransaction();

        if(startButtonText != null){
            startButtonText.setText(getString(R.string.timer_resume));
        }
        if (cancelButtonText != null){
            cancelButtonText.setText(getString(R.string.timer_cancel));
        }
        if(timePicker != null){
            timePicker.setVisibility(View.INVISIBLE);
        }
        if(timeTextView != null){
            timeTextView.setVisibility(View.VISIBLE);
        }

        if(countDown != null) {
            countDown.cancel();
            countDown = null;
        }

        // ステータスバー切り替え
        VariableClass.cancelTimerData(getActivity());
    }

    // 開始ボタン押下、再開状態の場合の処理
    public void tapStartButton_resume(ImageButton startButton){
        // Public because loadCountdown calls it right after tapStartButton_pause to rebuild a
        // running timer.
        startButton.setTag(START_BUTTON_STATE.PAUSE.ordinal()); //一時停止にするとタグを変える
        long startSystemTime = System.currentTimeMillis();
        // The new end time is the current time plus the leftTime saved by the pause handler, so
        // time spent paused is not counted.
        long endSystemTime = startSystemTime + timerSetting.getLeftTime();

        // タイマーの設定をONに
        if (VariableClass.getRealm(getContext()).isInTransaction()) {
            VariableClass.getRealm(getContext()).commitTransaction();
        }
        VariableClass.getRealm(getContext()).beginTransaction();
        if(timerSetting != null) {
            timerSetting.setOnOff(true);
            timerSetting.setLeftTime(0);
            timerSetting.setEndUnixTime(endSystemTime);
        }
        VariableClass.getRealm(getContext()).commitTransaction();

        if(startButtonText != null){
            startButtonText.setText(getString(R.string.timer_pause));
        }
        if (cancelButtonText != null){
            cancelButtonText.setText(getString(R.string.timer_cancel));
        }
        if(timePicker != null){
            timePicker.setVisibility(View.INVISIBLE);
        }
        if(timeTextView != null){
            timeTextView.setVisibility(View.VISIBLE);
        }
        if(countDown != null) {
            countDown.cancel();
            countDown = null;
        }

        // タイマーをスタートさせる
        long allSecond = (endSystemTime - startSystemTime) / 1000;
        long leftSecond = allSecond;
        long leftHour = leftSecond / 60 / 60;
        leftSecond -= leftHour * 60 * 60;
        long leftMinute = leftSecond / 60;
        leftSecond -= leftMinute * 60;
        if(allSecond <= 0) {
            leftSecond = 0;
            leftMinute = 0;
            leftHour = 0;
        }
        long totalSecond = leftHour * 60 * 60 + leftMinute * 60 + leftSecond;
        long totalTime = totalSecond * 1000;
        countDown = new CountDown(totalTime, 1000);
        if(countDown != null) {
            countDown.setTimerFragment(this);
            countDown.start();
        }

        // ステータスバー切り替え
        VariableClass.setTimerData(getContext(), (int) totalSecond);
    }

    // 中止ボタン押下の処理
    private void tapCancelButton(ImageButton startButton){
        if(startButton != null) {
            // Resets the state so the next tap starts a fresh timer from the picker.
            startButton.setTag(START_BUTTON_STATE.START.ordinal());  //開始にするとタグを変える
        }


        if (VariableClass.getRealm(getContext()).isInTransaction()) {
            VariableClass.getRealm(getContext()).commitTransaction();
        }
        VariableClass.getRealm(getContext()).beginTransaction();
        if(timerSetting != null) {
            timerSetting.setOnOff(false);
            timerSetting.setLeftTime(0);
            // Both times set to 0 with onOff false is the idle state, which loadCountdown sends
            // back to this method.
            timerSetting.setEndUnixTime(0);
        }
        VariableClass.getRealm(getContext()).commitTransaction();

        if(startButtonText != null){
            startButtonText.setText(getString(R.string.timer_start));
        }
        if (cancelButtonText != null){
            cancelButtonText.setText(getString(R.string.timer_cancel));
        }
        if(timePicker != null){
            timePicker.setVisibility(View.VISIBLE);
        }
        if(timeTextView != null){
            timeTextView.setVisibility(View.INVISIBLE);
        }

        if(countDown != null) {
            countDown.cancel();
            countDown = null;
        }

        // ステータスバー切り替え
        VariableClass.cancelTimerData(getActivity());
    }

    /**
     * Shows a paused timer restored from the record: the tag is RESUME, no countdown runs, and the
     * text shows the stored leftTime.
     */
    private void displayLeftTime(){
        // 開始ボタンの設定
        if(startPauseButton != null) {
            startPauseButton.setTag(START_BUTTON_STATE.RESUME.ordinal());
        }
        long nowSystemTime = System.currentTimeMillis();
        long leftTime = timerSetting.getLeftTime();

        if(startButtonText != null){
            startButtonText.setText(getString(R.string.timer_resume));
        }
        if (cancelButtonText != null){
            cancelButtonText.setText(getString(R.string.timer_cancel));
        }
        if(timePicker != null){
            timePicker.setVisibility(View.INVISIBLE);
        }
        if(timeTextView != null){
            timeTextView.setVisibility(View.VISIBLE);
        }

        if(countDown != null) {
            countDown.cancel();
            countDown = null;
        }

        // ステータスバー切り替え
        VariableClass.cancelTimerData(getActivity());

        // With endUnixTime 0 and leftTime above 0, the refresh takes the paused branch and shows
        // leftTime without voice cues.
        updateCountDownTextView();
    }

    // ボイス設定画面から戻ってきたときの処理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is compared, not the request code; the voice number defaults to 0 when
        // the extra is missing.
        if (resultCode == getResources().getInteger(R.integer.result_code_alarm_setting)) {
            final int settingVoiceNo = data.getIntExtra(getString(R.string.intent_setting_alarm), 0);

            // The transaction begins before the query, and the slot is chosen by
            // selectedVoiceIndex from the earlier row click.
            VariableClass.getRealm(getContext()).beginTransaction();
            TimerSetting timerSetting = VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();
            if (timerSetting != null) {
                if (selectedVoiceIndex == 0) {
                    timerSetting.setTimerVoice1No(settingVoiceNo);
                } else if (selectedVoiceIndex == 1) {
                    timerSetting.setTimerVoice2No(settingVoiceNo);
                } else if (selectedVoiceIndex == 2) {
                    timerSetting.setTimerVoice3No(settingVoiceNo);
                }
            }
            VariableClass.getRealm(getContext()).commitTransaction();

            VariableClass.toFlurrySetTimer(settingVoiceNo,getContext());

            // Voice number 0 skips the list refresh.
            if (settingVoiceNo != 0) {
                // The runnable is kept in a field so onDestroy can remove it if it has not run
                // yet.
                handler.post(runnable = new Runnable() {
                    @Override
                    public void run() {
                        RealmResults<VoiceData> voiceDataList = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", settingVoiceNo).findAll();
                        // The rows are redrawn only when a VoiceData with the chosen id exists.
                        if (voiceDataList.size() > 0) {
                            timerAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    // カウントダウンのコールバックメソッド
    public void updateCountDownTextView(){
        // UIスレッドで表示を更新する
        handler.post(new Runnable() {
            @Override
            public void run() {
                long nowSystemTime = System.currentTimeMillis();
                long endSystemTime = timerSetting.getEndUnixTime();
                long leftTime = timerSetting.getLeftTime();
                // Picks the source of the remaining time: a running timer uses endUnixTime minus
                // now, a paused one uses the stored leftTime, and anything else shows zero.
                if ( 0 < endSystemTime) {
                    leftTime = endSystemTime - nowSystemTime;
                } else if( 0 < leftTime){
                    nowSystemTime = System.currentTimeMillis();
                }else{
                    leftTime = 0;
                    nowSystemTime = System.currentTimeMillis();
                }

                // Integer division truncates, so 30,999 ms counts as 30 s and triggers LEFT_30; a
                // cue plays only when a refresh lands on that exact second.
                long allSecond = (leftTime)/1000;
                long leftSecond = allSecond;
                if(0 < endSystemTime) {
                    if(leftSecond == 30) PlaySystemVoice(TimerSystemVoice.LEFT_30);
                    else if(leftSecond == 10) PlaySystemVoice(TimerSystemVoice.LEFT_10);
                    else if(leftSecond == 5) PlaySystemVoice(TimerSystemVoice.LEFT_5);
                    else if(leftSecond == 4) PlaySystemVoice(TimerSystemVoice.LEFT_4);
                    else if(leftSecond == 3) PlaySystemVoice(TimerSystemVoice.LEFT_3);
                    else if(leftSecond == 2) PlaySystemVoice(TimerSystemVoice.LEFT_2);
                    else if(leftSecond == 1) PlaySystemVoice(TimerSystemVoice.LEFT_1);
                }

                // Example: 3725 s gives 1 h, leaves 125 s, gives 2 min, leaves 5 s, and shows
                // 01:02:05.
                long leftHour = leftSecond / 60 / 60;
                leftSecond -= leftHour * 60 * 60;
                long leftMinute = leftSecond / 60;
                leftSecond -= leftMinute * 60;

                // Once the end time has passed, leftTime is negative; clamping keeps the display
                // at 00:00:00 instead of showing negative fields.
                if(allSecond <= 0) {
                    leftHour = 0;
                    leftMinute = 0;
                    leftSecond = 0;
                }

                if(timeTextView != null){
                    // Two-digit zero-padded HH:MM:SS; the empty string pieces do not change the
                    // pattern.
                    String text = String.format("%1$02d:%2$02d:" +
                            "" +
                            "" +
                            "" +
                            "%3$02d",leftHour, leftMinute, leftSecond);
                    timeTextView.setText(text);
                }
            }
        });
    }

    /**
     * Rebuilds the screen from the stored record. Running with a future end restarts the
     * countdown. Running with a past end, or the idle state, resets through tapCancelButton.
     * Paused shows the stored remaining time. A record with both flags contradicting is only
     * logged.
     */
    public void loadCountdown(){
        updateTimerSetting();

        if(timerSetting.isOnOff() == true){
            long nowSystemTime = System.currentTimeMillis();

            if(0 < timerSetting.getEndUnixTime()) {
                if (nowSystemTime < timerSetting.getEndUnixTime()) {
                    // 一度一時停止してから再開し、カウントダウンを張り直す
                    tapStartButton_pause(startPauseButton);
                    tapStartButton_resume(startPauseButton);
                } else {
                    tapCancelButton(startPauseButton); // DBデータ、カウントダウン、ボタン表示など、前回保存されたタイマ状態に関わらず全て終了済みの状態にする
                }
            }else if(0 < timerSetting.getLeftTime()){
                // LeftTimeはタイマOFF時にしか設定されない
                VariableClass.crashLog("タイマーの設定復元時に、timerOn && 0<leftTimeを検知しました。");
            }else{
                tapCancelButton(startPauseButton); // DBデータ、カウントダウン、ボタン表示など、前回保存されたタイマ状態に関わらず全て終了済みの状態にする
            }
        }else{ // timerSetting.isOnOff() == false
            if(0 < timerSetting.getLeftTime()){
                // 一時停止中のタイマは残り時間を表示する
                displayLeftTime();
            }else if(0 < timerSetting.getEndUnixTime()){
                // EndUnixTimeはタイマON時にしか設定されない
                VariableClass.crashLog("タイマーの設定復元時に、timerOff && 0<EndUnixTimeを検知しました。");
            }else{
                tapCancelButton(startPauseButton); // DBデータ、カウントダウン、ボタン表示など、前回保存されたタイマ状態に関わらず全て終了済みの状態にする
            }
        }
    }

    /**
     * Must run before any handler that reads timerSetting, because that field can be nulled in
     * onDestroy.
     */
    private void updateTimerSetting() {
        timerSetting = VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();
    }

    /**
     * Called from onResume when the finished-timer flag is set; it shows the popup first, then
     * plays the voice.
     */
    public void timeUpTimer(){
        displayPopup(); //タイマー終了のポップアップ
        playTimerVoice();    // タイマーボイスの再生
    }

    public void finishTimerOnTimerView(){
    }

    /**
     * The popup is an overlay inside rootView rather than a dialog; the OK button only hides it
     * again, and it stays visible across taps until then.
     */
    public void displayPopup(){
        final RelativeLayout popup_relative = (RelativeLayout) rootView.findViewById(R.id.popup_relative);
        if(popup_relative != null) popup_relative.setVisibility(View.VISIBLE);

        TextView message = (TextView) popup_relative.findViewById(R.id.popup_message);
        if(message != null) message.setText(getString(R.string.dialog_timer_end));

        TextView body_text_2 = (TextView) popup_relative.findViewById(R.id.dialog_ok_buttonOK_title);
        if(body_text_2 != null) body_text_2.setText(getString(R.string.dialog_ok_button_text));

        final ImageButton okButton = (ImageButton) popup_relative.findViewById(R.id.dialog_ok_buttonOK);
        //OKボタンでポップアップを閉じる
        if(okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup_relative.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    enum TimerSystemVoice{
        TIMER_START,
        LEFT_30,
        LEFT_10,
        LEFT_5,
        LEFT_4,
        LEFT_3,
        LEFT_2,
        LEFT_1,
    }
    /**
     * Maps each cue to a voice id from integer resources and plays the VoiceData row with that id.
     * An unknown value is reported and leaves the id at 0.
     */
    private void PlaySystemVoice(TimerSystemVoice timerSystemVoice){
        int voiceNo = 0;
        if(timerSystemVoice == TimerSystemVoice.TIMER_START){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_start);
        }else if(timerSystemVoice == TimerSystemVoice.LEFT_30){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left30);
        }else if(timerSystemVoice == TimerSystemVoice.LEFT_10){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left10);
        }else if(timerSystemVoice == TimerSystemVoice.LEFT_5){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left5);
        }else if(timerSystemVoice == TimerSystemVoice.LEFT_4){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left4);
        }else if(timerSystemVoice == TimerSystemVoice.LEFT_3){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left3);
        }else if(timerSystemVoice == TimerSystemVoice.LEFT_2){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left2);
        }else if(timerSystemVoice == TimerSystemVoice.LEFT_1){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left1);
        }else {
            Exception e = new Exception("timer:不正なTimerSystemVoiceが指定された。");
            VariableClass.crashReport(e);
        }
        VoiceData voice = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", voiceNo).findFirst();
        voicePlayer.systemVoicePlay(voice);
    }

    //タイマー終了のタイマーボイスを鳴らす
    public void playTimerVoice(){
        // When a player already exists, it is replaced with a new instance before the timer voice
        // plays.
        if(voicePlayer!=null) {
            voicePlayer = voicePlayer.newInstance(getContext());
        }
        if(voicePlayer!=null){
            voicePlayer.timerVoicePlay();
        }
        // Queries the record again and passes it to VariableClass.toFlurryTimerPlay after the
        // voice starts.
        TimerSetting timerSetting = VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();
        VariableClass.toFlurryTimerPlay(timerSetting,getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep calling back into a destroyed fragment.
        if(countDown != null) {
            countDown.cancel();
            countDown = null;
        }
        if(timerAdapter != null){
            timerAdapter = null;
        }

        if(listView != null){
            listView = null;
        }

        // Removes the pending list refresh posted by onActivityResult; tick refreshes posted by
        // updateCountDownTextView are not tracked here.
        if(handler != null && runnable != null){
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        if(timePicker != null){
            timePicker = null;
        }

        if(timeTextView != null){
            timeTextView = null;
        }

        if(rootView != null){
            rootView = null;
        }

        if(timerSetting != null){
            timerSetting = null;
        }

        if(startButtonText != null){
            startButtonText = null;
        }

        if(cancelButtonText != null){
            cancelButtonText = null;
        }

        if(startPauseButton != null){
            startPauseButton = null;
        }

        if(fontHeavy != null){
            fontHeavy = null;
        }
    }

    /**
     * Redraws the voice rows through the adapter, for example after a display-language change; it
     * does nothing once onDestroy has cleared the adapter.
     */
    public void updateTranslate(){
        if(timerAdapter != null){
            timerAdapter.notifyDataSetChanged();
        }
    }
}
