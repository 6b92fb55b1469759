/*
 * Runs the home screen. It shows a date and a clock that a Timer refreshes every second, a
 * wallpaper loaded from the Realm database on a background task, and the time of the nearest
 * enabled alarm. Its buttons open the sleep, shop, album and setting screens, and tapping the
 * background plays a voice. onCreateView binds the views and reads MainSetting. Each onResume
 * restarts the timer and reloads the wallpaper, alarm text and purchase state. onPause stops the
 * timer and the voices, and onDestroy cancels the tasks and drops the view references.
 * doubleTapFlag blocks further button taps from the first tap until the screen resumes.
 */
package jp.dranonex.alarmIllya.startView;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.dranonex.alarmIllya.AlbumActivity;
import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.SettingActivity;
import jp.dranonex.alarmIllya.ShopActivity;
import jp.dranonex.alarmIllya.SoineActivity;
import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.MainSetting;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.CommonDialogFragment;
import jp.dranonex.alarmIllya.etc.MagicTextView;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

public class MainFragment extends Fragment {

    /**
     * Created in onCreateView and created again in onResume if it is null; onPause stops
     * everything it is playing.
     */
    private VoicePlayer voicePlayer;
    /**
     * First MainSetting row, read once in onCreateView; the tutorial button writes through it and
     * playHomeTapVoice reads the home illustration number from it, while setBackground runs its
     * own fresh query instead.
     */
    private MainSetting mainSetting;
    /**
     * Replaced by startTimer on every onResume and cancelled in onPause, so ticks run only while
     * the fragment is resumed.
     */
    private Timer updateTimer;
    /**
     * The handler and runnable from the latest timer tick are kept so allClear can remove a post
     * that is still pending.
     */
    public Handler updateHandler;
    public Runnable runnable;
    private MagicTextView dateTextViewOutline;
    private TextView dateTextView;
    private MagicTextView timeTextViewOutline;
    private TextView timeTextView;
    private View rootView;
    private RelativeLayout tutorialRelativeLayout;
    /**
     * Refreshed from PurchaseHistory by updatePurchaseHistory on every resume; it chooses whether
     * the sleep button fades into SoineActivity or shows the locked popup.
     */
    private boolean isSoine;
    /**
     * Set by the first tap on any of the four buttons, so later taps are ignored until onResume, a
     * popup button or a new view clears it; onStop also sets it so that taps made while stopped do
     * nothing.
     */
    private boolean doubleTapFlag = false;
    private MainFragment mainFragment;
    private ImageView blackView;
    /**
     * The three task references let a new run cancel the previous one, so only the latest bitmap
     * is applied, and let allClear cancel all of them on destroy.
     */
    private AsyncTask fixedWallpaperAsyncTask;
    private AsyncTask changeRandomWallpaperAsyncTask;
    private AsyncTask checkNextAlarmAsyncTask;

    private static MainFragment mainFragmentFragment = null;
    /**
     * Returns the static instance when one is stored and a new fragment otherwise; onDestroy
     * resets the static field to null.
     */
    public static MainFragment newInstance(){
        MainFragment fragment = mainFragmentFragment;
        if(fragment == null){
            fragment = new MainFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view, setting and task reference is reset so the instance starts empty before
        // onCreateView fills the fields again.
        voicePlayer = null;
        mainSetting = null;
        updateTimer = null;
        updateHandler = null;
        runnable = null;

        dateTextViewOutline = null;
        dateTextView = null;
        timeTextViewOutline = null;
        timeTextView = null;
        rootView = null;
        tutorialRelativeLayout = null;
        isSoine = false;

        mainFragment = null;
        blackView = null;

        fixedWallpaperAsyncTask = null;
        changeRandomWallpaperAsyncTask = null;
        checkNextAlarmAsyncTask = null;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        VariableClass.dbg(getContext());

        mainFragment = this;

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        voicePlayer = VoicePlayer.newInstance(getContext());

        blackView = (ImageView) rootView.findViewById(R.id.blackView);

        // findFirst yields null when no MainSetting row exists; the branches below then hide the
        // tutorial so the screen can still be used.
        mainSetting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();
        tutorialRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.tutorialRelativeLayout);
        ImageButton tutorialStartButton = (ImageButton) rootView.findViewById(R.id.tutorialStartButton);

        if(tutorialStartButton != null){
            // Hides and empties the tutorial overlay, drops the reference to it, and stores the
            // done flag inside a Realm transaction so later views hide the overlay at once. The
            // overlay is removed up front when mainSetting is null, so this listener can only run
            // while a setting is loaded.
            tutorialStartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialRelativeLayout.setVisibility(View.GONE);
                    tutorialRelativeLayout.removeAllViews();
                    tutorialRelativeLayout = null;
                    //チュートリアル終了フラグ
                    VariableClass.getRealm(getContext()).beginTransaction();
                    mainSetting.setDoneTutorial(true);
                    VariableClass.getRealm(getContext()).commitTransaction();
                }
            });
        }

        // The tutorial stays visible only when a setting exists and its tutorial flag is false; a
        // finished tutorial and a missing setting both remove the overlay.
        if(mainSetting != null){
            if(mainSetting.isDoneTutorial() == true){
                //チュートリアル終了してるので最初から非表示に
                if(tutorialRelativeLayout != null){
                    tutorialRelativeLayout.setVisibility(View.GONE);
                    tutorialRelativeLayout.removeAllViews();
                    tutorialRelativeLayout = null;
                }
            }
        }else{
            // Reports the missing setting through toFabricMessage before hiding the overlay.
            VariableClass.toFabricMessage("MainFragment\u3067mainSetting\u304cnull\u3084\u3067(isDoneTutorial)");
            if(tutorialRelativeLayout != null){
                tutorialRelativeLayout.setVisibility(View.GONE);
                tutorialRelativeLayout.removeAllViews();
                tutorialRelativeLayout = null;
            }
        }

        //システム情報削除
        SharedPreferences data ;
        // Every time the view is created, all entries of the db_migrate_fabric preferences file
        // are removed; commit writes the change synchronously.
        data = getContext().getSharedPreferences("db_migrate_fabric", Context.MODE_PRIVATE);
        data.edit().clear().commit();

        // The same two colors feed both the date gradient and the time gradient.
        int topColor = ContextCompat.getColor(rootView.getContext(),R.color.homeDateTimeTop);//上部グラデーション色上
        int bottomColor = ContextCompat.getColor(rootView.getContext(),R.color.homeDateTimeBottom);//下部グラデーション色下

        dateTextViewOutline = (MagicTextView) rootView.findViewById(R.id.home_date_outline);
        if(dateTextViewOutline != null){
            dateTextViewOutline.setTypeface(VariableClass.getFontRevengeTypeface(getContext()));
            // The outline view draws a 10-unit white stroke. Both the outline view and the
            // gradient view receive the same string on every update, so they stay in step.
            dateTextViewOutline.setStroke(10,Color.WHITE);//縁取り
        }
        dateTextView = (TextView) rootView.findViewById(R.id.home_date);
        if(dateTextView != null){
            dateTextView.setTypeface(VariableClass.getFontRevengeTypeface(getContext()));
            // Builds a vertical gradient from y = 0 to y = text size, so a 96 px text size gets
            // the top color at y 0 and the bottom color at y 96; CLAMP holds the end colors beyond
            // that range.
            Shader shader = new LinearGradient(0, 0, 0, dateTextView.getTextSize(), topColor, bottomColor, Shader.TileMode.CLAMP);
            dateTextView.getPaint().setShader(shader);
        }
        // Fills the date at once, because the timer's first tick comes only after a 1000 ms delay.
        updateDateUI();


        timeTextViewOutline = (MagicTextView) rootView.findViewById(R.id.home_time_outline);
        if(timeTextViewOutline != null) {
            timeTextViewOutline.setTypeface(VariableClass.getFontRevengeTypeface(getContext()));
            timeTextViewOutline.setStroke(10, Color.WHITE);//縁取り
        }
        timeTextView = (TextView) rootView.findViewById(R.id.home_time);
        if(timeTextView != null){
            timeTextView.setTypeface(VariableClass.getFontRevengeTypeface(getContext()));
            Shader shader2 = new LinearGradient(0,0,0,timeTextView.getTextSize(), topColor, bottomColor, Shader.TileMode.CLAMP );
            timeTextView.getPaint().setShader(shader2);
        }
        updateTimeUI();


        ImageButton settingButton = (ImageButton) rootView.findViewById(R.id.settingButton);
        final ImageButton sleepButton = (ImageButton) rootView.findViewById(R.id.sleepButton);
        final ImageButton shopButton = (ImageButton) rootView.findViewById(R.id.shopButton);
        final ImageButton albumButton = (ImageButton) rootView.findViewById(R.id.albumButton);

        if(sleepButton != null){
            sleepButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the first tap goes through, and later taps fall through until
                    // doubleTapFlag is cleared.
                    if(!doubleTapFlag){
                        doubleTapFlag = true;

                        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.icon_tapped);
                        animator.setTarget(sleepButton);
                        animator.start();

                        // With isSoine set, blackView fades in and SoineActivity starts only when
                        // the animation ends; onResume sets blackView's alpha back to 0, so the
                        // home screen shows again on return.
                        if(isSoine){
                            AnimatorSet blackAnimatorSet = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(),R.animator.activity_fadeout);
                            blackAnimatorSet.setTarget(blackView);
                            blackAnimatorSet.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    Intent intent = new Intent(rootView.getContext(),SoineActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            blackAnimatorSet.start();
                        }else{

                            // Without isSoine, a locked popup is shown instead. OK opens
                            // ShopActivity and Cancel hides the popup, and both clear
                            // doubleTapFlag, because Cancel never leaves the screen and so
                            // onResume would not clear it.
                            final RelativeLayout popup_relative =(RelativeLayout) rootView.findViewById(R.id.popup_relative);
                            if(popup_relative != null){
                                popup_relative.setVisibility(View.VISIBLE);
                            }

                            TextView popup_message = (TextView) popup_relative.findViewById(R.id.popup_message);
                            if(popup_message != null){
                                popup_message.setText(getString(R.string.dialog_locked_content));
                            }
                            TextView dialog_ok_buttonOK_title = (TextView)popup_relative.findViewById(R.id.dialog_ok_buttonOK_title);
                            if(dialog_ok_buttonOK_title != null){
                                dialog_ok_buttonOK_title.setText(getString(R.string.dialog_ok_button_text));
                            }
                            TextView dialog_cancel_buttonCancel_title = (TextView) popup_relative.findViewById(R.id.dialog_cancel_buttonCancel_title);
                            if(dialog_cancel_buttonCancel_title != null){
                                dialog_cancel_buttonCancel_title.setText(getString(R.string.dialog_cancel_button_text));
                            }

                            ImageButton dialog_ok_buttonOK = (ImageButton)popup_relative.findViewById(R.id.dialog_ok_buttonOK);
                            if(dialog_ok_buttonOK != null){
                                dialog_ok_buttonOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(rootView.getContext(),ShopActivity.class);
                                        startActivity(intent);
                                        popup_relative.setVisibility(View.INVISIBLE);
                                        doubleTapFlag = false;
                                    }
                                });
                            }

                            ImageButton dialog_cancel_buttonCancel = (ImageButton) popup_relative.findViewById(R.id.dialog_cancel_buttonCancel);
                            if(dialog_cancel_buttonCancel != null){
                                dialog_cancel_buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popup_relative.setVisibility(View.INVISIBLE);
                                        doubleTapFlag = false;
                                    }
                                });
                            }


                            // Looks up the voice whose id is the to_shop_voice integer resource
                            // and plays it as a system voice along with the popup.
                            VoiceData voiceData = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", getResources().getInteger(R.integer.to_shop_voice)).findFirst();
                            voicePlayer.systemVoicePlay(voiceData);

                        }

                    }

                }
            });

        }

        if(shopButton != null){
            shopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Like the album and setting buttons, the shop button leaves the flag set
                    // while its activity is open; onResume clears it when the user comes back.
                    if(!doubleTapFlag) {
                        doubleTapFlag = true;

                        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.icon_tapped);
                        animator.setTarget(shopButton);
                        animator.start();

                        Intent intent = new Intent(rootView.getContext(),ShopActivity.class);
                        startActivity(intent);
                    }


                }
            });
        }

        if(albumButton != null){
            albumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(doubleTapFlag != true){
                        doubleTapFlag = true;
                        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.icon_tapped);
                        animator.setTarget(albumButton);
                        animator.start();

                        Intent intent = new Intent(rootView.getContext(),AlbumActivity.class);
                        startActivity(intent);
                    }

                }
            });
        }

        if(settingButton != null){
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!doubleTapFlag){
                        doubleTapFlag = true;
                        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.icon_tapped);
                        animator.setTarget(settingButton);
                        animator.start();

                        Intent intent = new Intent(rootView.getContext(),SettingActivity.class);
                        startActivity(intent);

                    }

                }
            });
        }



        // Taps on the root that no child button consumes play a home voice; setClickable makes the
        // root receive those taps.
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playHomeTapVoice();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Button taps are allowed again each time the screen comes back to the front.
        doubleTapFlag = false;

        //デバッグモードか
        if(VariableClass.isDebugMode(rootView.getContext())) {
            CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(getString(R.string.message_usb_debugging), CommonDialogFragment.DialogType.no_button);
            commonDialogFragment.show(getActivity().getSupportFragmentManager(), "");
        }else{
            //voicePlayerインスタンス
            if(voicePlayer == null){
                voicePlayer = VoicePlayer.newInstance(getContext());
            }

            //処理
            startTimer();//タイマー
            setBackground();//背景
            updateNextTimer();//次のアラームまで
            updatePurchaseHistory();//購入記録

            //ブラック背景の透過を透過にする。
            if(blackView != null){
                // Makes blackView transparent again after the fade played before SoineActivity.
                blackView.setAlpha(0.0f);
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();

        //タイマー停止
        if(updateTimer != null){
            // A cancelled Timer cannot be reused, so startTimer builds a new one on the next
            // resume.
            updateTimer.cancel();
        }

        //再生停止
        if(voicePlayer != null){
            // Stops every play mode so no voice keeps playing while the screen is not in front.
            voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
        }

    }


    public void updatePurchaseHistory(){

        // Reads the first PurchaseHistory row and sets the sleep button to the sleep icon or the
        // lock icon from its flag.
        PurchaseHistory purchaseHistory = VariableClass.getRealm(getContext()).where(PurchaseHistory.class).findFirst();
        isSoine = purchaseHistory.isSoine();

        ImageButton sleepButton = (ImageButton) rootView.findViewById(R.id.sleepButton);
        if(sleepButton != null){
            if(isSoine == true){
                sleepButton.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.btn_01_sleep));
            }else{
                sleepButton.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.btn_00_lock));
            }
        }

    }

    /**
     * Builds a new Timer that first runs 1000 ms from now and then every 1000 ms. The Timer thread
     * cannot touch views, so each tick posts the date and time update to the main looper.
     */
    private void startTimer(){
        //タイマー

        if(updateTimer != null){
            // The old reference is dropped without being cancelled here, because onPause has
            // already cancelled it in the usual pause-then-resume order.
            updateTimer = null;
        }
        updateTimer = new Timer();
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateHandler = new Handler(Looper.getMainLooper());
                // The latest handler and runnable are stored in the fields so allClear can remove
                // a post that has not run yet.
                updateHandler.post(runnable = new Runnable() {
                    @Override
                    public void run() {
                        updateDateUI();
                        updateTimeUI();
                    }
                });
            }
        },1000,1000);//スレッドの実行を処理
    }

    private void updateDateUI(){

        //日付
        Locale.getDefault().getLanguage();
        // The pattern comes from the dateFormatHome resource and is formatted with the default
        // locale; the same string goes to both the outline view and the gradient view.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.dateFormatHome), Locale.getDefault());
        final String dateString = dateFormat.format(Calendar.getInstance().getTime());

        if(dateTextViewOutline != null){
            dateTextViewOutline.setText(dateString);
        }
        if(dateTextView != null){
            dateTextView.setText(dateString);
        }

    }

    private void updateTimeUI(){
        //時間
        SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.timeFormat));
        final String timeString = timeFormat.format(Calendar.getInstance().getTime());

        if(timeTextViewOutline != null){
            timeTextViewOutline.setText(timeString);
        }

        if(timeTextView != null){
            timeTextView.setText(timeString);
        }
    }

    private void updateNextTimer(){

        checkNearestAlarm();

    }

    /**
     * Reads a fresh MainSetting: the random flag hands off to changeRandomWallpaper, and otherwise
     * the chosen home illustration is decoded on a background task.
     */
    public void setBackground(){

        MainSetting mainSetting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();

        if(mainSetting.isRandomTopWallpaper()){
            changeRandomWallpaper();
        }else{

            // Cancels a run still in flight so a slow earlier load cannot overwrite the newer
            // result.
            if(fixedWallpaperAsyncTask != null){
                fixedWallpaperAsyncTask.cancel(true);
            }

            fixedWallpaperAsyncTask = new AsyncTask<Object, Object, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Object... params) {

                    // A Realm instance is bound to the thread that opened it, so doInBackground
                    // opens its own from the configuration named by the realmName resource and
                    // closes it in finally.
                    Realm realm = null;
                    Bitmap bmp = null;

                    try {

                        final String realmName = getContext().getResources().getString(R.string.realmName);
                        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().name(realmName).build();
                        realm = Realm.getInstance(realmConfiguration);

                        MainSetting mainSetting =  realm.where(MainSetting.class).findFirst();
                        mainSetting.getHomeIllustNo();
                        // Finds the IllustData whose illustNo matches the setting's home
                        // illustration number and decodes its bytes; null bytes leave the bitmap
                        // null.
                        IllustData illustData = realm.where(IllustData.class).equalTo("illustNo", mainSetting.getHomeIllustNo()).findFirst();
                        byte[] bytes =  VariableClass.readBytesFromIllustFile(illustData,false,getContext());
                        if(bytes != null){
                            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrash.report(new Exception("changeRandomWallpaper realm load failed."+ e.toString()));
                    }finally {
                        if(realm != null){
                            realm.close();
                        }
                    }
                    return bmp;
                }
                @Override
                protected void onPostExecute(Bitmap bmp) {
                    // Only a decoded bitmap replaces the background image; with a null result the
                    // previous wallpaper stays on screen.
                    if(bmp != null){
                        super.onPostExecute(bmp);
                        ImageView backView = (ImageView) rootView.findViewById(R.id.fragment_home_background);
                        if(backView != null){
                            backView.setImageBitmap(bmp);
                        }

                        if(fixedWallpaperAsyncTask != null){
                            fixedWallpaperAsyncTask.cancel(true);
                        }

                    }
                }
                @Override
                protected void onCancelled(Bitmap bitmap) {
                    if(bitmap != null){
                        super.onCancelled(bitmap);
                        if(fixedWallpaperAsyncTask != null){
                            fixedWallpaperAsyncTask.cancel(true);
                        }
                    }
                }
                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    if(fixedWallpaperAsyncTask != null){
                        fixedWallpaperAsyncTask.cancel(true);
                    }
                }
            };

            fixedWallpaperAsyncTask.execute();

        }

    }

    /**
     * Picks one unlocked illustration at random and decodes it on a background task; like
     * setBackground, it cancels any previous run first.
     */
    public void changeRandomWallpaper(){

        if(changeRandomWallpaperAsyncTask != null){
            changeRandomWallpaperAsyncTask.cancel(true);
        }

        changeRandomWallpaperAsyncTask = new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                Realm realm = null;
                Bitmap bmp = null;
                try {

                    final String realmName = getContext().getResources().getString(R.string.realmName);
                    RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().name(realmName).build();
                    // This runs on a worker thread, so it opens its own Realm rather than using
                    // the shared instance from VariableClass.
                    realm = Realm.getInstance(realmConfiguration);

                    // 解禁されている全部のイラストを取得
                    RealmResults<IllustData> illustDatas = realm.where(IllustData.class).equalTo("unlockFlag", true).findAll();
                    Random random = new Random();
                    // nextInt(size) yields 0 to size − 1; with 12 unlocked illustrations the index
                    // is 0 to 11. With none unlocked, nextInt throws IllegalArgumentException,
                    // which the catch reports, and the background stays as it was.
                    int randomIndex = random.nextInt(illustDatas.size());
                    Log.d("\u30e9\u30f3\u30c0\u30e0 = ",String.valueOf(randomIndex));
                    IllustData illustData = illustDatas.get(randomIndex);
                    //ここからBitmapを読み込む
                    byte[] bytes =  VariableClass.readBytesFromIllustFile(illustData,false,getContext());
                    if(bytes != null){
                        bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrash.report(new Exception("changeRandomWallpaper realm load failed."+ e.toString()));
                }finally {
                    if(realm != null){
                        realm.close();
                    }
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {
                if(bmp != null){
                    super.onPostExecute(bmp);
                    ImageView backView = (ImageView) rootView.findViewById(R.id.fragment_home_background);
                    if(backView != null){
                        backView.setImageBitmap(bmp);

                        if(changeRandomWallpaperAsyncTask != null){
                            changeRandomWallpaperAsyncTask.cancel(true);
                        }

                    }else{
                        // Reports the missing background view instead of setting the image.
                        VariableClass.toFabricMessage("MainFragment\u3067backView\u304cnull\u306a\u3093\u3067\u3059\u3051\u3069\u3002\u3002\u3002");
                    }
                }
            }

            @Override
            protected void onCancelled(Bitmap bitmap) {
                if(bitmap != null){
                    super.onCancelled(bitmap);
                    if(changeRandomWallpaperAsyncTask != null){
                        changeRandomWallpaperAsyncTask.cancel(true);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if(changeRandomWallpaperAsyncTask != null){
                    changeRandomWallpaperAsyncTask.cancel(true);
                }
            }
        };

        changeRandomWallpaperAsyncTask.execute();





    }



    @Override
    public void onStop() {
        super.onStop();
        // Blocks button taps while the fragment is stopped, until onResume clears the flag.
        doubleTapFlag = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // allClear cancels the tasks and the timer first, then the remaining references are
        // dropped and the static instance is cleared so newInstance builds a fresh fragment.
        allClear();
        mainSetting = null;
        tutorialRelativeLayout = null;
        blackView = null;

        mainFragmentFragment = null;

    }

    /**
     * Finds the earliest trigger time among enabled alarms using VariableClass.getNearestUnixTime
     * and writes its text into the next-alarm view; it runs synchronously on the main thread.
     */
    public void checkNearestAlarm(){

        String nextAlarmMessage = "";

        //全アラーム詐索
        RealmResults<AlarmSetting> alarmSettings = VariableClass.getRealm(getContext()).where(AlarmSetting.class).equalTo("isAlarmON",true).findAll();
        if(alarmSettings.size() > 0){

            System.currentTimeMillis();
            long nearestEndUnixTime = 0;
            for(int index = 0 ; index < alarmSettings.size(); index++){
                AlarmSetting alarmSetting = alarmSettings.get(index);
                long endUnitTIme = VariableClass.getNearestUnixTime(alarmSetting);
                // A non-positive running value is replaced by the next result, and after that only
                // a smaller positive result replaces it. For results 0, 5000 and 3000, the running
                // value goes 0, then 5000, then 3000.
                if(nearestEndUnixTime <= 0){
                    nearestEndUnixTime = endUnitTIme;
                }else{
                    if(endUnitTIme > 0 && endUnitTIme < nearestEndUnixTime){
                        nearestEndUnixTime = endUnitTIme;
                    }
                }
            }

            // If no positive time was found, the message falls back to the same "no alarm set"
            // text used when no alarm is enabled.
            if(nearestEndUnixTime > 0){
                Calendar nearAlarmCalendar = Calendar.getInstance();
                nearAlarmCalendar.setTimeInMillis(nearestEndUnixTime);
                // The chosen millisecond time goes through a Calendar so
                // VariableClass.calendarToString can format it.
                nextAlarmMessage = VariableClass.calendarToString(nearAlarmCalendar,getContext());
            }else{
                Log.d("\u6700\u77ed\u30a2\u30e9\u30fc\u30e0\u306e\u8a08\u7b97\u304c\u304a\u304b\u3057\u3044\u3002",String.valueOf(nearestEndUnixTime));
                //アラームはないようです。
                nextAlarmMessage = getString(R.string.home_next_alarm_no_set_text);
            }

        }else{
            //アラームはないようです。
            nextAlarmMessage = getString(R.string.home_next_alarm_no_set_text);
        }

        TextView nextAlarmTextView = (TextView) rootView.findViewById(R.id.fragment_home_next_text);
        if(nextAlarmTextView != null){
            nextAlarmTextView.setText(String.valueOf(nextAlarmMessage));
            nextAlarmTextView.setTypeface(VariableClass.getFontRevengeTypeface(getContext()));
        }

    }


    /**
     * Cancels all three background tasks and the timer, removes any pending tick, and drops the
     * view references so a destroyed fragment holds no views.
     */
    private void allClear(){

        if(fixedWallpaperAsyncTask != null){
            fixedWallpaperAsyncTask.cancel(true);//非同期スレッド削除
        }
        if(changeRandomWallpaperAsyncTask != null){
            changeRandomWallpaperAsyncTask.cancel(true);//非同期スレッド削除
        }
        if(checkNextAlarmAsyncTask != null){
            checkNextAlarmAsyncTask.cancel(true);//非同期スレッド削除
            checkNextAlarmAsyncTask = null;
        }

        if(updateTimer != null){
            updateTimer.cancel();
            updateTimer = null;
        }
        if(updateHandler != null){
            if(runnable != null){
                // Removing the runnable stops a tick that was posted but not yet run from touching
                // views after the fragment is destroyed.
                updateHandler.removeCallbacks(runnable);
                runnable = null;
            }
            updateHandler = null;
        }
        if(dateTextViewOutline != null){
            dateTextViewOutline = null;
        }
        if(dateTextView != null){
            dateTextView = null;
        }
        if(timeTextViewOutline != null){
            timeTextViewOutline = null;
        }
        if(timeTextView != null){
            timeTextView = null;
        }
        if(rootView != null){
            rootView = null;
        }

    }

    /**
     * Plays a voice when the background is tapped: about a quarter of taps play a random general
     * tap voice, and the rest play one of five voices tied to the current home illustration
     * number, or a general tap voice if that number has no list.
     */
    private void playHomeTapVoice(){

        //通常ボイス確率か
        Random random = new Random();
        // nextInt(100) % 4 is 0 for 25 of the 100 values (0, 4, …, 96), so this branch has a 25%
        // chance.
        int randomResult = random.nextInt(100) % 4;

        if(randomResult == 0){
            //通常ボイス
            RealmResults<VoiceData> tapVoices = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("homeTapFlag", true).equalTo("unlocked", true).findAll();
            // Chooses among voices that have both homeTapFlag and unlocked set; when none match,
            // nextInt(0) throws IllegalArgumentException, which nothing here catches.
            int index = random.nextInt(tapVoices.size());
            if(voicePlayer != null){
                voicePlayer.trialHomeTapPlay(tapVoices.get(index));
            }
            return;
        }

        //新衣装ボイス
        if(mainSetting.getHomeIllustNo() == 1013){
            //鹿目まどか・クリスマスver.
            int[] voiceNo = {1146, 1147, 1148, 1149, 1150};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1014){
            //美樹さやか・クリスマスver.
            int[] voiceNo = {1151, 1152, 1153, 1154, 1155};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1014){
            //美樹さやか・クリスマスver.
            int[] voiceNo = {1151, 1152, 1153, 1154, 1155};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1015){
            //巴マミ・クリスマスver.
            int[] voiceNo = {1156, 1157, 1158, 1159, 1160};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1016){
            //暁美ほむら・クリスマスver.
            int[] voiceNo = {1161, 1162, 1163, 1164, 1165};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1017){
            //杏子・クリスマスver.
            int[] voiceNo = {1141, 1142, 1143, 1144, 1145};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1018){
            //百江なぎさ・クリスマスver.
            int[] voiceNo = {1131, 1132, 1133, 1134, 1135};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1019){
            //冬村かえで・クリスマスver.
            int[] voiceNo = {1126, 1127, 1128, 1129, 1130};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1020){
            //佐倉杏子・ヨガver.
            int[] voiceNo = {1136, 1137, 1138, 1139, 1140};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1021){
            //百江なぎさ・ヨガver.
            int[] voiceNo = {1121, 1122, 1123, 1124, 1125};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1022){
            //美樹さやか・蒼野ミライver.
            int[] voiceNo = {1216, 1217, 1218, 1219, 1220};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1023){
            //まどか・テレビ番組
            int[] voiceNo = {1191, 1192, 1193, 1194, 1195};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1024){
            //百江なぎさ・テレビ番組
            int[] voiceNo = {1206, 1207, 1208, 1209, 1210};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1025){
            //巴マミ・警察
            int[] voiceNo = {1221, 1222, 1223, 1224, 1225};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1026){
            //鹿目詢子・テレビ番組
            int[] voiceNo = {1201, 1202, 1203, 1204, 1205};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1027){
            //鹿目まどか・バレンタイン
            int[] voiceNo = {1226, 1227, 1228, 1229, 1230};
            playHomeTapVoice_play(voiceNo);
        }else if(mainSetting.getHomeIllustNo() == 1028){
            //美樹さやか・テレビ番組
            int[] voiceNo = {1196, 1197, 1198, 1199, 1200};
            playHomeTapVoice_play(voiceNo);
        }else{
            //その他は今までの通り
            RealmResults<VoiceData> tapVoices = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("homeTapFlag", true).equalTo("unlocked", true).findAll();
            int index = random.nextInt(tapVoices.size());
            if(voicePlayer != null){
                voicePlayer.trialHomeTapPlay(tapVoices.get(index));
            }
        }




    }

    /**
     * Plays one of the given voice ids, chosen by an index from 0 to 4, so the array needs at
     * least five entries.
     */
    private void playHomeTapVoice_play(int[] voiceNo){

        //5つ乱数生成
        Random random = new Random();
        int rand = random.nextInt(5);
        // Looks up the VoiceData row with the chosen id; findFirst yields null when no row has
        // that id, and that value is passed to trialPlay as it is.
        VoiceData voiceData = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", voiceNo[rand]).findFirst();
        if(voicePlayer != null){
            voicePlayer.trialPlay(voiceData);
        }
    }


}
