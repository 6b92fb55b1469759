/*
 * Runs a countdown timer screen. The user picks hours and minutes on a 24-hour TimePicker, one
 * button moves through start, pause and resume, and a cancel button returns to the picker. The
 * timer state is kept in the first TimerSetting row in Realm as an on flag, an end time in epoch
 * milliseconds while running, and the remaining milliseconds while paused. Each button handler
 * rewrites all three values in one transaction, so loadCountdown can rebuild the screen from them
 * whenever the view is created or the fragment resumes. A CountDown object is started for the
 * remaining time, updateCountDownTextView renders HH:MM:SS and speaks the final-seconds voices,
 * and VariableClass is told to set or cancel its timer data with each change.
 */
package jp.dranonex.alarmIllya.startView;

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

import com.google.firebase.crash.FirebaseCrash;

import io.realm.RealmResults;

import jp.dranonex.alarmIllya.CommonHeaderView;
import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.SettingVoiceSetActivity;
import jp.dranonex.alarmIllya.TimerAdapter;
import jp.dranonex.alarmIllya.dataModel.TimerSetting;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.CountDown;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

/**
 * Beyond its own fields, the fragment depends on one Realm TimerSetting row existing, because
 * several paths read it without a null check.
 */
public class TimerFragment extends Fragment {
    private TimerAdapter timerAdapter = null;
    private ListView listView = null;

    /**
     * Created in onCreateView; the display update and the voice-list refresh both post their work
     * through it.
     */
    private Handler handler = null;
    /**
     * Holds the last voice-refresh runnable posted from onActivityResult, so onDestroy can remove
     * it if it is still pending.
     */
    private Runnable runnable = null;
    /**
     * Slot 0, 1 or 2 chosen in the list; onActivityResult reads it to decide which of the three
     * timer voices receives the returned number.
     */
    private int selectedVoiceIndex = (0);
    /**
     * List positions of the three voice rows; taps on position 0 or on any other row are ignored.
     */
    final int CELL_VOICE1 = 1;
    final int CELL_VOICE2 = 2;
    final int CELL_VOICE3 = 3;
    private  TimePicker timePicker = null;
    private TextView timeTextView = null;
    private View rootView = null;
    /**
     * At most one CountDown runs at a time: every path that starts one first cancels and nulls the
     * previous instance.
     */
    private CountDown countDown = null;
    /**
     * Cached TimerSetting row, refreshed by updateTimerSetting; the button handlers refresh it
     * before acting so they write to the current row.
     */
    private TimerSetting timerSetting = null;

    private TextView startButtonText = null;
    private TextView cancelButtonText = null;
    private ImageButton startPauseButton = null;

    private VoicePlayer voicePlayer = null;

    private Typeface fontHeavy = null;

    /**
     * Clears the static cache, so newInstance hands out the cached instance only if something has
     * set it after this constructor ran.
     */
    public TimerFragment() {
        timerFragment = null;
    }

    /**
     * Reuses the static timerFragment when one is set, otherwise builds a new fragment.
     */
    public static TimerFragment newInstance() {
        TimerFragment fragment = timerFragment;
        if (fragment == null) {
            fragment = new TimerFragment();
        }
        return fragment;
    }

    /**
     * Reloads the typeface on each start; onCreateView also loads it, because the button labels
     * are styled there before onStart runs.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        fontHeavy = VariableClass.getFontHeavyTypeface(getContext());
    }

    /**
     * Because onPause cancels the CountDown, this rebuilds it from the stored end time through
     * loadCountdown, so the time spent in the background is still counted.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        updateTimerSetting();
        loadCountdown();

        // タイマーを終了して開始された場合は再生中表示にする
        SharedPreferences data = getContext().getSharedPreferences(getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        boolean fromTimer = data.getBoolean(getString(R.string.shared_preferences_from_timer), false);
        // The flag is cleared right after the popup and voice are started, so the time-up display
        // happens once per flag set and not on every later resume.
        if (fromTimer) {
            timeUpTimer();      // タイマー再生中開始
            // タイマーを終了して開始されたというフラグを戻す
            SharedPreferences.Editor editor = data.edit();
            editor.putBoolean(getString(R.string.shared_preferences_from_timer), false);
            editor.apply();
        }
    }

    /**
     * Stops only the ticking object; the Realm values stay as they were, so the stored end time
     * keeps the timer running for loadCountdown to pick up.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (countDown != null) {
            countDown.cancel();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        VariableClass.dbg(getContext());

        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        rootView = inflater.inflate(R.layout.fragment_timer, container, false);

        RelativeLayout timerBackground = (RelativeLayout) rootView.findViewById(R.id.timerBackground);
        if (null != timerBackground ) {
            // 壁紙を背景に設定する
            timerBackground.setBackground(VariableClass.getCommonWallpaperDrawable(getContext()));
        }
        voicePlayer = VoicePlayer.newInstance(getContext());

        // ハンドラ初期化
        handler = new Handler();

        // 操作対象のオブジェクトを取得
        timePicker = (TimePicker) rootView.findViewById(R.id.timer_timePicker);
        if (timePicker != null) {
            // With both save flags off, the picker does not restore its previous value when the
            // view is recreated, so it always starts at the 0:01 set below.
            timePicker.setSaveFromParentEnabled(false);
            timePicker.setSaveEnabled(false);

            // The hour/minute setters were replaced in API 23 (M); older devices use the
            // deprecated setCurrentHour/setCurrentMinute pair.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                timePicker.setCurrentHour(0);
                timePicker.setCurrentMinute(1);
            } else {
                timePicker.setHour(0);
                timePicker.setMinute(1);
            }

            // 0:00を選択できないようにする
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // A 0:00 timer is never allowed: reaching it jumps to 0:59, e.g. rolling the
                    // minutes down from 0:01 lands on 0:59. The second call this triggers sees
                    // 0:59 and does nothing, so there is no loop.
                    if (hourOfDay == 0 && minute == 0)
                    {
                        TimePicker localTimePicker= view;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            localTimePicker.setCurrentHour(0);
                            localTimePicker.setCurrentMinute(59);
                        } else {
                            localTimePicker.setHour(0);
                            localTimePicker.setMinute(59);
                        }
                    }
                }
            });

            // 24時間表示にする
            timePicker.setIs24HourView(true);
        }

        timeTextView = (TextView) rootView.findViewById(R.id.timer_mainTimeTextview);

        startButtonText = (TextView) rootView.findViewById(R.id.timer_startText);
        cancelButtonText = (TextView) rootView.findViewById(R.id.timer_cancelText);
        fontHeavy = VariableClass.getFontHeavyTypeface(getContext());
        startButtonText.setTypeface(fontHeavy);
        cancelButtonText.setTypeface(fontHeavy);

        CommonHeaderView commonHeaderView = (CommonHeaderView) rootView.findViewById(R.id.commonHeader);
        if (commonHeaderView != null) {
            commonHeaderView.setHeaderTitle(getString(R.string.header_title_timer));
            commonHeaderView.setBackButtonDisable(true);
        }

        // タイマーのスタートボタン
        startPauseButton = (ImageButton) rootView.findViewById(R.id.timer_startButton);
        if (startPauseButton != null) {
            // The button tag holds the ordinal of START_BUTTON_STATE (0 start, 1 pause, 2 resume)
            // and is the only record of what the next tap does.
            startPauseButton.setTag(START_BUTTON_STATE.START.ordinal());
            startPauseButton.setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 最新のタイマー設定を読み込む
                    updateTimerSetting();

                    // The tag is compared as text turned into an Integer; any tag other than the
                    // three ordinals falls through to a full reset.
                    if (Integer.valueOf(startPauseButton.getTag().toString()) == START_BUTTON_STATE.START.ordinal()){
                        tapStartButton_start(startPauseButton);
                    }else if( Integer.valueOf(startPauseButton.getTag().toString()) == START_BUTTON_STATE.PAUSE.ordinal()){
                        tapStartButton_pause(startPauseButton);
                    }else if( Integer.valueOf(startPauseButton.getTag().toString()) == START_BUTTON_STATE.RESUME.ordinal()){
                        tapStartButton_resume(startPauseButton);
                    }else{
                        tapCancelButton(startPauseButton);          // 念のため
                    }
                }
            });
        }

        // cancel ボタン
        final ImageButton cancelButton = (ImageButton) rootView.findViewById(R.id.timer_cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapCancelButton(startPauseButton);
                }
            });
        }


        // リストビューの作成
        timerAdapter = new TimerAdapter(getContext(), getActivity());
        listView = (ListView) rootView.findViewById(R.id.timer_listview);
        if (listView != null) {
            listView.setAdapter(timerAdapter);

            // リスト要素にボタンなどwidgetがある場合こちらの設定が必要
            listView.setItemsCanFocus(true);

            // リスト要素にクリックリスナの登録
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Fetched fresh on each tap so the random-voice check and the voice numbers
                    // passed on reflect the latest stored values.
                    TimerSetting timerSetting = VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();

                    // While random voice is on, the voice rows cannot be tapped to open the
                    // chooser.
                    if (timerSetting.isRandomVoice() == false)
                    {
                        if (position == CELL_VOICE1 ) {
                            selectedVoiceIndex = 0;
                            Intent selectedVoiceSetIntent = new Intent(getContext(), SettingVoiceSetActivity.class);
                            selectedVoiceSetIntent.putExtra(getString(R.string.intent_selected_voiceNo), timerSetting.getTimerVoice1No());
                            // The request code is ignored on return; onActivityResult instead
                            // checks that the result code equals this same resource integer, so
                            // the chooser must finish with that value.
                            startActivityForResult(selectedVoiceSetIntent, getResources().getInteger(R.integer.result_code_alarm_setting));
                        } else if (position == CELL_VOICE2) {
                            selectedVoiceIndex = 1;
                            Intent selectedVoiceSetIntent = new Intent(getContext(), SettingVoiceSetActivity.class);
                            selectedVoiceSetIntent.putExtra(getString(R.string.intent_selected_voiceNo), timerSetting.getTimerVoice2No());
                            startActivityForResult(selectedVoiceSetIntent, getResources().getInteger(R.integer.result_code_alarm_setting));
                        } else if (position == CELL_VOICE3) {
                            selectedVoiceIndex = 2;
                            Intent selectedVoiceSetIntent = new Intent(getContext(), SettingVoiceSetActivity.class);
                            selectedVoiceSetIntent.putExtra(getString(R.string.intent_selected_voiceNo), timerSetting.getTimerVoice3No());
                            startActivityForResult(selectedVoiceSetIntent, getResources().getInteger(R.integer.result_code_alarm_setting));
                        }
                    }
                }
            });
        }

        timeTextView = (TextView) rootView.findViewById(R.id.timer_mainTimeTextview);
        
        // Builds the display from the stored timer state as soon as the views exist, before the
        // first onResume.
        loadCountdown();
        return rootView;
    }

    /**
     * Starts a new countdown from the picker value. It persists the running state, swaps the
     * picker for the time text, replaces the CountDown, passes the duration to VariableClass and
     * plays the start voice.
     */
    private void tapStartButton_start(ImageButton startPauseButton)
    {
        // 状態を新しく、次の状態にする
        startPauseButton.setTag(START_BUTTON_STATE.PAUSE.ordinal());

        // 選択された時間
        long hour;
        long minute;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        } else {
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        }

        //　終了目標unixタイム
        long endUnixTime = System.currentTimeMillis() + (hour * 60 * 60 * 1000 + minute * 60 * 1000);

        if (!(hour == 0  && minute == 0)) {             // 0:00 ではないか?
            // Any open transaction is committed first so that beginTransaction below never runs
            // inside another transaction.
            if ( VariableClass.getRealm(getContext()).isInTransaction() ){
                // Realmのクローズ
                VariableClass.getRealm(getContext()).commitTransaction();
            }

            // RLMRealmを開く
            VariableClass.getRealm(getContext()).beginTransaction();
            // Running state: on flag true, no stored remainder, end time set. loadCountdown
            // depends on exactly this combination.
            if (timerSetting != null) {
                timerSetting.setOnOff(true);
                timerSetting.setLeftTime(0);
                timerSetting.setEndUnixTime(endUnixTime);
            }
            // Realmのクローズ
            VariableClass.getRealm(getContext()).commitTransaction();

            if (null != startButtonText) {
                startButtonText.setText(getString(R.string.timer_pause));
            }
            if (null != cancelButtonText) {
                cancelButtonText.setText(getString(R.string.timer_cancel));
            }

            if (timePicker != null) {
                timePicker.setVisibility(View.INVISIBLE);
            }

            if (timeTextView != null) {
                timeTextView.setVisibility(View.VISIBLE);
            }

            if (countDown != null) {
                countDown.cancel();
                countDown = null;
            }
            // START ボタン
            countDown = new CountDown((hour*60*60 + minute*60) * 1000, 1000 );
            if (countDown != null){
                countDown.setTimerFragment(this);
                countDown.start();
            }

            // 通知開始指示
            VariableClass.setTimerData(getContext(), (int)(hour*60*60 + minute*60));

            // スタート音再生
            PlaySystemVoice(TimerSystemVoice.TIMER_START);
        }
    }

    /**
     * Freezes the timer by saving the milliseconds remaining until the stored end time. It clears
     * that end time, stops the CountDown and withdraws the timer data, leaving the time text
     * shown.
     */
    private void tapStartButton_pause(ImageButton startPauseButton)
    {
        if (null != startPauseButton) {
            startPauseButton.setTag(START_BUTTON_STATE.RESUME.ordinal());
        }

        final long nowUnixTime = System.currentTimeMillis();
        final long endUnixTime = timerSetting.getEndUnixTime();
        // With an end time 95,400 ms after now, 95,400 is stored; resume later adds it back onto
        // the new current time.
        final long leftTime = endUnixTime - nowUnixTime;

        if ( VariableClass.getRealm(getContext()).isInTransaction() ){
            // Realmのクローズ
            VariableClass.getRealm(getContext()).commitTransaction();
        }

        // RLMRealmを開く
        VariableClass.getRealm(getContext()).beginTransaction();
        // Paused state: on flag false, remainder set, end time 0. updateCountDownTextView shows
        // the remainder but plays no voices in this state.
        if (timerSetting != null) {
            timerSetting.setOnOff(false);
            timerSetting.setLeftTime(leftTime);
            timerSetting.setEndUnixTime(0);
        }

        // Realmのクローズ
        VariableClass.getRealm(getContext()).commitTransaction();
        if (null != startButtonText) {
            startButtonText.setText(getString(R.string.timer_resume));
        }

        if ( null != cancelButtonText) {
            cancelButtonText.setText(getString(R.string.timer_cancel));
        }
        if (timePicker != null) {
            timePicker.setVisibility(View.INVISIBLE);
        }

        if (timeTextView != null) {
            timeTextView.setVisibility(View.VISIBLE);
        }

        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }

        // 開始指示を取下げる
        VariableClass.cancelTimerData(getActivity());
    }

    /**
     * Restarts from a pause by turning the stored remainder into a new end time, saving the
     * running state and starting a CountDown for the remainder. Unlike the other handlers, it does
     * not check startPauseButton for null.
     */
    public void tapStartButton_resume(ImageButton startPauseButton)
    {
        startPauseButton.setTag(START_BUTTON_STATE.PAUSE.ordinal());

        long nowUnixTime = System.currentTimeMillis();
        // The remainder was stored by tapStartButton_pause or by the pause step in loadCountdown.
        final long endUnixTime = nowUnixTime + timerSetting.getLeftTime();    // 終了目標unixタイム

        // realmデータベースの操作
        // 保存データをstartにする
        if ( VariableClass.getRealm(getContext()).isInTransaction() ){
            // Realmのクローズ
            VariableClass.getRealm(getContext()).commitTransaction();
        }

        // RLMRealmを開く
        VariableClass.getRealm(getContext()).beginTransaction();
        if (timerSetting != null) {
            timerSetting.setOnOff(true);
            timerSetting.setLeftTime(0);
            timerSetting.setEndUnixTime(endUnixTime);       // RESUmeボタンの場合のみ不定では無い
        }

        // Realmのクローズ
        VariableClass.getRealm(getContext()).commitTransaction();

        // ビューの表示を変える
        if (null != startButtonText) {
            startButtonText.setText(getString(R.string.timer_pause));
        }
        if (null != cancelButtonText) {
            cancelButtonText.setText(getString(R.string.timer_cancel));
        }

        if (timePicker != null) {
            timePicker.setVisibility(View.INVISIBLE);
        }

        if (timeTextView != null) {
            timeTextView.setVisibility(View.VISIBLE);
        }

        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }

        // 残り時間を起算する
        long hour;
        long minute;
        long second;

        // 終了目標登録を検出しているはずだが、念のため固定を行う
        long leftTimeSecond = (endUnixTime - nowUnixTime) / 1000;
        hour = (leftTimeSecond / 60 / 60);
        minute = (leftTimeSecond - hour*60*60) / 60;
        second = leftTimeSecond - hour*60*60 - minute*60;

        // 0:00 に変更させる場合がある
        if (leftTimeSecond <= 0 ){
            hour = 0;
            minute = 0;
            second = 0;
        }

        // CountDownを作成
        countDown = new CountDown((hour*60*60 + minute*60 + second) * 1000, 1000);
        if (countDown != null){
            countDown.setTimerFragment(this);
            countDown.start();
        }

        // 新しい時間を設定
        VariableClass.setTimerData(getContext(), (int)(hour*60*60 + minute*60 + second)) ;
    }

    /**
     * Resets to idle: tag back to START, all three stored values cleared, picker shown, time text
     * hidden, CountDown stopped and the timer data withdrawn.
     */
    private void tapCancelButton(ImageButton startPauseButton)
    {
        if (null != startPauseButton) {
            startPauseButton.setTag(START_BUTTON_STATE.START.ordinal());
        }

        if (VariableClass.getRealm(getContext()).isInTransaction()) {
            // Realmのクローズ
            VariableClass.getRealm(getContext()).commitTransaction();
        }
        // RLMRealmを開く
        VariableClass.getRealm(getContext()).beginTransaction();
        // Idle state: off, no remainder, no end time. In this state loadCountdown lands on its
        // reset branch and calls this method again.
        if (timerSetting != null) {
            timerSetting.setOnOff(false);
            timerSetting.setLeftTime(0);
            timerSetting.setEndUnixTime(0);
        }

        // Realmのクローズ
        VariableClass.getRealm(getContext()).commitTransaction();

        if ( null != startButtonText) {
            startButtonText.setText(getString(R.string.timer_start));
        }

        if ( null != cancelButtonText) {
            cancelButtonText.setText(getString(R.string.timer_cancel));
        }

        if (timePicker != null) {
            timePicker.setVisibility(View.VISIBLE);
        }

        if (timeTextView != null) {
            timeTextView.setVisibility(View.INVISIBLE);
        }

        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
        // 開始指示を取下げる
        VariableClass.cancelTimerData(getActivity());
    }


    /**
     * Puts the screen in the paused layout without touching Realm, for a timer found paused when
     * the view is rebuilt, then renders the stored remainder once.
     */
    private void displayLeftTime()
    {
        if (null != startPauseButton) {
            startPauseButton.setTag(START_BUTTON_STATE.RESUME.ordinal());
        }

        final long nowUnixTime = System.currentTimeMillis();
        final long endUnixTime = nowUnixTime + timerSetting.getLeftTime();    // 終了目標unixタイム

        if (null != startButtonText) {
            startButtonText.setText(getString(R.string.timer_resume));
        }
        if ( null != cancelButtonText) {
            cancelButtonText.setText(getString(R.string.timer_cancel));
        }

        if (timePicker != null) {
            timePicker.setVisibility(View.INVISIBLE);
        }

        if (timeTextView != null) {
            timeTextView.setVisibility(View.VISIBLE);
        }

        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }

        // 開始指示を取下げる
        VariableClass.cancelTimerData(getActivity());
        // With the end time at 0 and a positive remainder, the render shows that remainder and
        // plays no voice.
        updateCountDownTextView();
    }

    /**
     * Stores the voice number returned by the chooser into the slot picked in the list, reports it
     * to Flurry, and, for a nonzero number, refreshes the list once that VoiceData is found.
     */
    @Override
    public void  onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getResources().getInteger(R.integer.result_code_alarm_setting)) {
            // intentから情報の取得
            int selectedVoiceNo = data.getIntExtra(getString(R.string.intent_setting_alarm), 0);

            VariableClass.getRealm(getContext()).beginTransaction();
            TimerSetting timerSetting = VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();

            if (null != timerSetting)
            {
                // selectedVoiceIndex was set by the list tap that opened the chooser; a value
                // outside 0 to 2 leaves every slot unchanged.
                if ( selectedVoiceIndex == 0 )
                {
                    timerSetting.setTimerVoice1No(selectedVoiceNo);
                } else if (selectedVoiceIndex == 1 ){
                    timerSetting.setTimerVoice2No(selectedVoiceNo);
                } else if (selectedVoiceIndex == 2 ){
                    timerSetting.setTimerVoice3No(selectedVoiceNo);
                }
            }
            VariableClass.getRealm(getContext()).commitTransaction();

            // Flurryへ設定されたボイスを送信
            VariableClass.toFlurrySetTimer(selectedVoiceNo, getContext());

            if (0 != selectedVoiceNo) {
                // 反映されていない可能性があるためリアルインとしてデータを更新
                final int settingVoiceNo = selectedVoiceNo;
                // Posted rather than run inline. The runnable is stored in the field so onDestroy
                // can cancel it, and the adapter is notified only when a VoiceData with that id
                // exists.
                handler.post(runnable = new Runnable() {
                    @Override
                    public void run() {
                        RealmResults<VoiceData> voiceDatas = VariableClass.getRealm(getContext()).where(VoiceData.class)
                                .equalTo("id", settingVoiceNo)
                                .findAll();
                        if (voiceDatas.size() > 0) {
                            timerAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }


    /**
     * Renders the remaining time on the UI thread through the handler and speaks the countdown
     * voices. It takes its input from the cached TimerSetting, not from the CountDown.
     */
    public void updateCountDownTextView() {
        // ハンドラ（UIスレッド上でTextViewの表示を更新）
        handler.post(new Runnable() {
            public void run() {
                // 残り設定時間を起算する
                long hour;
                long minute;
                long second;
                long nowUnixTime = System.currentTimeMillis();                  // Unix Timestamp nMilliSeconds部分も含む
                long endUnixTime = timerSetting.getEndUnixTime();
                long leftTime = timerSetting.getLeftTime();

                // While running, the remainder is derived from the end time; while paused, the
                // stored remainder is used as is; otherwise it is treated as 0.
                if (0 < endUnixTime) {
                    leftTime = endUnixTime - nowUnixTime;
                } else if (0 < leftTime) {
                    long tempEndUnixTime = System.currentTimeMillis() + leftTime;
                }
                else{
                    leftTime = 0;
                    long tempEndUnixTime = System.currentTimeMillis() + leftTime;
                }

                // Integer division truncates, so 29,999 ms shows as 29 s; each voice below sounds
                // only if a render falls within its exact whole second.
                long leftTimeSecond = leftTime / 1000;                          // ミリ秒->秒単位

                // 効果音再生
                if( endUnixTime <= 0 ){
                    // A paused or idle timer plays no countdown voice.
                }else if( leftTimeSecond == 30 ){
                    // Voices exist for 30, 10 and 5 down to 1 seconds left; other values,
                    // including 0, play nothing.
                    PlaySystemVoice(TimerSystemVoice.LEFT_30);
                }else if( leftTimeSecond == 10 ){
                    PlaySystemVoice(TimerSystemVoice.LEFT_10);
                }else if( leftTimeSecond == 5 ){
                    PlaySystemVoice(TimerSystemVoice.LEFT_5);
                }else if( leftTimeSecond == 4 ){
                    PlaySystemVoice(TimerSystemVoice.LEFT_4);
                }else if( leftTimeSecond == 3 ){
                    PlaySystemVoice(TimerSystemVoice.LEFT_3);
                }else if( leftTimeSecond == 2 ){
                    PlaySystemVoice(TimerSystemVoice.LEFT_2);
                }else if( leftTimeSecond == 1 ){
                    PlaySystemVoice(TimerSystemVoice.LEFT_1);
                }else{
                    // その他の時間になる場合は何もしない
                }

                // For 3,725 s: hour 3725/3600 = 1, minute (3725 - 3600)/60 = 2, second 3725 - 3600
                // - 120 = 5, shown as 01:02:05.
                hour = (leftTimeSecond / 60 / 60);
                minute = (leftTimeSecond - hour*60*60) / 60;
                second = (leftTimeSecond - hour*60*60 - minute*60);

                // 特殊ケース マイナスになる端数の処理
                if (leftTimeSecond <= 0) {
                    hour = 0;
                    minute = 0;
                    second = 0;

                }

                if (timeTextView != null) {
                    timeTextView.setText(String.format("%1$02d:%2$02d:%3$02d", hour,minute, second));
                }
            }
        });
    };

    public void finishTimerOnTimerView() {
    }

    // 画面初期化が行われたときに、数字の表示管理を行う
    public void loadCountdown(){
        // タイマーが動作しているか?
        updateTimerSetting();
        // Chooses the screen state from the stored values. A running timer whose end is still
        // ahead is restarted, an expired or empty one is reset, and a paused one is shown frozen.
        // The two inconsistent combinations are only logged to Firebase and leave the display as
        // it was.
        if(timerSetting.isOnOff() ) {
            long nowTime = System.currentTimeMillis();
            if(0 < timerSetting.getEndUnixTime() )  // 終了時不定ではないか
            {
                if( nowTime < timerSetting.getEndUnixTime() )   //　タイマー時間内か?
                {
                    // Pausing stores end minus now as the remainder, and resuming turns it
                    // straight back into an end time. The net effect keeps the end time (minus
                    // dropped milliseconds) while building a fresh CountDown and reissuing the
                    // timer data.
                    tapStartButton_pause(startPauseButton);
                    tapStartButton_resume(startPauseButton);
                }else
                {
                    // タイマータイムアップを処理
                    tapCancelButton(startPauseButton);
                }
            }
            else if(0 < timerSetting.getLeftTime() )
            {
                // Running with a remainder but no end time should not occur; it is only logged, so
                // the screen stays as the layout left it.
                FirebaseCrash.log("タイマーの設定復元時に、timerOn && 0<leftTimeを検知しました。");
            }
            else
            {
                tapCancelButton(startPauseButton);
            }
        }else{                                     // タイマーが動作中でない場合
            if( 0 < timerSetting.getLeftTime() )
            {
                // Off with a remainder is the normal paused state written by tapStartButton_pause.
                displayLeftTime();
            }else if( 0 < timerSetting.getEndUnixTime())
            {
                // 何もアクションは不要
                FirebaseCrash.log("タイマーの設定復元時に、timerOff && 0<EndUnixTimeを検知しました。");
            }else{
                // 例外処理
                tapCancelButton(startPauseButton);
            }
        }
    }

    // TimerSetting　timerSetting(DB)を最新のもので更新する
    private void updateTimerSetting()
    {
        // Takes the first TimerSetting row; the handlers assume this query returns a row.
        timerSetting =  VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();
    }


    // TIME UPでのDialog表示 (OK ボタン) を表示する
    public void timeUpTimer(){
        // アラーム再生開始
        displayPopup();
        // Plays after the popup is shown, so the voice starts with the time-up message already
        // visible.
        playTimerVoice();
    }

    /**
     * Shows the in-layout time-up overlay with its message and OK label; OK only hides the overlay
     * and does not change the stored timer state.
     */
    public void displayPopup()
    {
        // ダイアログ呼び出し
        final RelativeLayout popup_relative = (RelativeLayout) rootView.findViewById(R.id.popup_relative);
        if ( popup_relative != null ) {
            popup_relative.setVisibility(View.VISIBLE);
        }

        TextView popup_message = (TextView) popup_relative.findViewById(R.id.popup_message);
        if ( popup_message != null ) {
            popup_message.setText(getString(R.string.dialog_timer_end));
        }

        TextView dialog_ok_buttonOK_title = (TextView) popup_relative.findViewById(R.id.dialog_ok_buttonOK_title);
        if ( dialog_ok_buttonOK_title != null ) {
            dialog_ok_buttonOK_title.setText(getString(R.string.dialog_ok_button_text));
        }

        ImageButton dialog_ok_buttonOK = (ImageButton) popup_relative.findViewById(R.id.dialog_ok_buttonOK);

        if ( dialog_ok_buttonOK != null ) {
            dialog_ok_buttonOK.setOnClickListener(new ImageButton.OnClickListener() {
                // OKボタン
                @Override
                public void onClick(View v) {
                    // ダイアログを閉じる
                    popup_relative.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    // システム音を流す
    enum TimerSystemVoice {
        /**
         * Eight cues: the start sound and the 30, 10, 5, 4, 3, 2 and 1 second marks checked in
         * updateCountDownTextView.
         */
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
     * Maps each cue to a voice id from integer resources, loads that VoiceData from Realm by its
     * id field, and passes it to the shared player. The error-report branch is reached only for a
     * null cue, since all eight values are matched.
     */
    private void PlaySystemVoice( TimerSystemVoice timerSystemVoice ){
        // タイマーボイス
        int voiceNo = 0;
        if( timerSystemVoice == TimerSystemVoice.TIMER_START){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_start);
        }else if( timerSystemVoice == TimerSystemVoice.LEFT_30){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left30);
        }else if( timerSystemVoice == TimerSystemVoice.LEFT_10){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left10);
        }else if( timerSystemVoice == TimerSystemVoice.LEFT_5){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left5);
        }else if( timerSystemVoice == TimerSystemVoice.LEFT_4){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left4);
        }else if( timerSystemVoice == TimerSystemVoice.LEFT_3){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left3);
        }else if( timerSystemVoice == TimerSystemVoice.LEFT_2){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left2);
        }else if( timerSystemVoice == TimerSystemVoice.LEFT_1){
            voiceNo = getResources().getInteger(R.integer.system_voice_timer_left1);
        }else{
            // 例外種類のTimerSystemVoiceが指定される
            FirebaseCrash.report(new Exception("timer:不正なTimerSystemVoiceが指定された。"));
        }
        VoiceData voiceData = VariableClass.getRealm(getContext()).where(VoiceData.class)
                .equalTo("id", voiceNo)
                .findFirst();
        voicePlayer.systemVoicePlay(voiceData);
    }


    /**
     * Starts the timer voice through the shared VoicePlayer, then reports the current TimerSetting
     * row to Flurry.
     */
    public void playTimerVoice() {

            // タイマーボイスの再生
        if ( null != voicePlayer)
        {
            voicePlayer = VoicePlayer.newInstance(getContext());
        }
        if (null != voicePlayer)
        {
            voicePlayer.timerVoicePlay();
        }

        // Queried fresh rather than taken from the field so the report reflects the row as stored
        // at play time.
        TimerSetting timerSetting = VariableClass.getRealm(getContext())
                .where(TimerSetting.class)
                .findFirst();

        // Flurryへタイマー再生を送信
        VariableClass.toFlurryTimerPlay(timerSetting, getContext());
    }


    /**
     * Stops the CountDown and any pending voice-refresh runnable before dropping the view and
     * Realm references, so neither can reach this fragment after it is destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        // 解放
        if (countDown != null){
            countDown.cancel();
            countDown = null;
        }

        if (null != timerAdapter) {
            timerAdapter = null;
        }
        if (null != listView) {
            listView = null;
        }
        // Only the voice-refresh runnable is removed here; display updates posted by
        // updateCountDownTextView are not tracked.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        if (null != timePicker) {
            timePicker = null;
        }
        if (null != timeTextView) {
            timeTextView = null;
        }
        if (null != rootView) {
            rootView = null;
        }
        if (null != timerSetting) {
            timerSetting = null;
        }


        if ( null != startButtonText) {
            startButtonText = null;
        }

        if ( null != cancelButtonText) {
            cancelButtonText = null;
        }

        if ( null != startPauseButton) {
            startPauseButton = null;
        }

        fontHeavy = null;
    }

    /**
     * Static cache read by newInstance and cleared by the constructor.
     */
    private static TimerFragment timerFragment = null;

    /**
     * Next action of the start button, stored in its tag by ordinal; the order START, PAUSE,
     * RESUME fixes those ordinals at 0, 1 and 2 for the click dispatch.
     */
    private enum START_BUTTON_STATE{
        START,
        PAUSE,
        RESUME,
    }

    /**
     * Redraws the voice-list rows from the adapter; it does nothing before onCreateView or after
     * onDestroy has dropped the adapter.
     */
    public void updateTranslate(){
        if (null != timerAdapter) {
            timerAdapter.notifyDataSetChanged();
        }
    }
}
