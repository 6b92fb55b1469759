/*
 * Static shared state and helpers used across the app: it remembers an application Context and one
 * UI-thread Realm, caches fonts, keeps the audio route in SharedPreferences, reads assets,
 * schedules alarms and the timer through AlarmManager, unlocks the final illustration, and
 * forwards analytics and crash logs. Many methods accept a null Context and fall back to the
 * Context remembered by rememberContext, so they only work after some earlier call passed a
 * non-null one; otherwise they return defaults. Alarm scheduling flows from setAlarmData or
 * resetAlarmData into scheduleAlarm, which calls getNearestUnixTime and writes onceAlarmTime back
 * through the Realm the setting was read from.
 */
package jp.dranonex.alarmIllya.etc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.Receiver.AlarmReceiver;
import jp.dranonex.alarmIllya.Receiver.TimerReceiver;
import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.MPurchaseObj;
import jp.dranonex.alarmIllya.dataModel.SoinePattern;
import jp.dranonex.alarmIllya.dataModel.SoineSetting;
import jp.dranonex.alarmIllya.dataModel.StampData;
import jp.dranonex.alarmIllya.dataModel.TimerSetting;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.startView.SplashActivity;

/**
 * 共通変数・共通処理クラス
 * (DB、フォント、壁紙、アラーム/タイマーの予約、ファイル読込、翻訳、オーディオフォーカス、ログ送信)
 */
public class VariableClass {

    private static final String TAG = "VariableClass";

    // ##################################################
    // 共通変数
    // ##################################################

    /** Firebase Analytics (allInitilize または LoadSettingAsyncTask で設定) */
    public static FirebaseAnalytics firebaseAnalytics = null;

    /** マウントしたOBBファイルのパス */
    public static String obbFilePath = null;

    /** アラーム停止から起動した時のスタンプ押下フラグ */
    public static boolean alarmCallFlag = false;

    /** 購入しようとしている商品 */
    public static MPurchaseObj prePay = null;

    /** 決済中の注文番号 */
    public static String tradeOutID = null;

    /**
     * 翻訳ファイルの1行
     */
    public static class TransStructure {
        /**
         * First comma-separated column of a translation line, parsed as an int.
         */
        public int voiceNo;
        /**
         * Everything after the first column, with commas inside the text kept intact.
         */
        public String script;
    }

    // ##################################################
    // 内部で使う値
    // ##################################################

    /** フォントファイル(assets内) */
    private static final String FONT_REVENGE_FILE = "fonts/revenge.ttf";
    private static final String FONT_BLACK_FILE = "fonts/black.ttf";

    /** 音声の出力先(SharedPreferencesのキー) 1:アラーム 0:メディア */
    private static final String PREF_VOLUME_ROUTE = "volume_route";
    /**
     * Stored as an int under volume_route; requestAudioFoucs treats only 1 as the alarm stream and
     * anything else as media.
     */
    private static final int VOLUME_ROUTE_MEDIA = 0;
    private static final int VOLUME_ROUTE_ALARM = 1;

    /** タイマーのPendingIntentのリクエストコード */
    private static final int TIMER_REQUEST_CODE = 0;

    /** 最終イラスト(シークレット) */
    private static final int LAST_ILLUST_NO = 1030;

    /**
     * Application Context taken from the latest non-null Context any method received; it is the
     * fallback whenever a caller passes null.
     */
    private static Context appContext = null;
    /**
     * Single shared instance opened on demand by getRealm; Realm instances are confined to the
     * thread that opened them, so this one serves the UI thread only.
     */
    private static Realm realm = null;
    /**
     * Set only by dbg from the app's FLAG_DEBUGGABLE bit and used only to gate dbg's own log line.
     */
    private static boolean debuggable = false;

    /** 読み込んだフォント(assets内のファイル名ごと) */
    private static final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * Kept from requestAudioFoucs so that abandonAudioFocus can release focus later without
     * needing a Context.
     */
    private static AudioManager audioManager = null;
    /**
     * One listener instance is shared by request and abandon because AudioManager identifies a
     * focus request by its listener; it only logs focus changes and does not pause or resume
     * anything.
     */
    private static AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange " + focusChange);
        }
    };

    // ##################################################
    // 初期化・DB
    // ##################################################

    /**
     * 共通変数の初期化(プロセスが新しく起動した時にも呼ばれる)
     */
    public static void allInitilize(Context context) {
        rememberContext(context);
        // Still null only when no non-null Context has ever been passed in, in which case neither
        // the database nor analytics can be set up.
        if (appContext == null) {
            return;
        }
        // DBを開く
        getRealm(appContext);
        // Firebase Analytics
        if (firebaseAnalytics == null) {
            // Created once; later calls keep the existing instance.
            firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        }
    }

    /**
     * 初期設定(初回起動時、バックグラウンドスレッドから呼ばれる)
     */
    public static void startAppSet(Context context) {
        rememberContext(context);
        if (appContext == null) {
            return;
        }
        // 音声の出力先の初期値はメディア
        SharedPreferences preferences = getMainPreferences(appContext);
        // Writes only when the key is absent, so a route the user already chose survives repeated
        // calls.
        if (!preferences.contains(PREF_VOLUME_ROUTE)) {
            preferences.edit().putInt(PREF_VOLUME_ROUTE, VOLUME_ROUTE_MEDIA).apply();
        }
    }

    /**
     * デバッグ用(debuggableの確認)
     */
    public static void dbg(Context context) {
        rememberContext(context);
        if (appContext != null) {
            // Recomputed on every call from the remembered application's manifest flags, not from
            // the passed Context.
            debuggable = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        // Logs the caller's class name only in debuggable builds and only when a Context was
        // actually passed.
        if (debuggable && context != null) {
            Log.d(TAG, "dbg " + context.getClass().getSimpleName());
        }
    }

    /**
     * USBデバッグがonならtrue
     */
    public static boolean isDebugMode(Context context) {
        if (context == null) {
            return false;
        }
        int adb;
        // ADB_ENABLED lives in Settings.Global from API 17 and in Settings.Secure before that; a
        // missing setting reads as 0, giving false.
        if (Build.VERSION.SDK_INT >= 17) {
            adb = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        } else {
            adb = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        }
        return adb == 1;
    }

    /**
     * UIスレッドで共通に使うRealm(一度だけ開き、閉じられていたら開き直す)
     */
    public static synchronized Realm getRealm(Context context) {
        rememberContext(context);
        // Opens when never opened or when closed elsewhere, so callers always receive an open
        // instance; synchronized keeps two concurrent calls from both opening one.
        if (realm == null || realm.isClosed()) {
            if (appContext == null) {
                // Throws instead of returning null when no Context has ever been remembered, so
                // callers fail here rather than later on a null Realm.
                throw new IllegalStateException("VariableClass: no context to open the database");
            }
            realm = openRealm(appContext);
        }
        return realm;
    }

    /**
     * UIスレッドで共通に使うRealm(記憶しているContextで開く)
     */
    public static synchronized Realm getRealm() {
        // Relies entirely on the remembered Context and throws IllegalStateException if none has
        // been seen yet.
        return getRealm(null);
    }

    // ##################################################
    // フォント・壁紙・画面
    // ##################################################

    public static Typeface getFontHeavyTypeface(Context context) {
        Context c = contextOf(context);
        // The heavy font's asset path comes from the font_heavy string resource, while the other
        // two use fixed paths; without any Context the system default typeface is returned.
        return (c == null) ? Typeface.DEFAULT : createFont(c, c.getString(R.string.font_heavy));
    }

    public static Typeface getFontRevengeTypeface(Context context) {
        Context c = contextOf(context);
        return (c == null) ? Typeface.DEFAULT : createFont(c, FONT_REVENGE_FILE);
    }

    public static Typeface getFontBlackTypeface(Context context) {
        Context c = contextOf(context);
        return (c == null) ? Typeface.DEFAULT : createFont(c, FONT_BLACK_FILE);
    }

    /**
     * 各画面の背景壁紙
     */
    public static Drawable getCommonWallpaperDrawable(Context context) {
        Context c = contextOf(context);
        if (c == null) {
            return null;
        }
        return ContextCompat.getDrawable(c, R.drawable.common_wallpaper);
    }

    /**
     * ヘッダーの背景
     */
    public static Drawable getCommonHeaderWallpaperDrawable(Context context) {
        Context c = contextOf(context);
        if (c == null) {
            return null;
        }
        return ContextCompat.getDrawable(c, R.drawable.common_header_wallpaper);
    }

    public static Display getDisplaySize(Context context) {
        // Unlike most helpers here, this has no null fallback, so a Context must be passed or
        // already remembered.
        WindowManager windowManager = (WindowManager) contextOf(context).getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }

    // ##################################################
    // 音声
    // ##################################################

    /**
     * 音声の出力先 1:アラーム それ以外:メディア
     */
    public static int getVolumeRoute(Context context) {
        // Media is the answer both when there is no Context and when the key was never written.
        Context c = contextOf(context);
        if (c == null) {
            return VOLUME_ROUTE_MEDIA;
        }
        return getMainPreferences(c).getInt(PREF_VOLUME_ROUTE, VOLUME_ROUTE_MEDIA);
    }

    /**
     * 音声の出力先を保存(routeは表示文字列 volume_route_media / volume_route_alarm)
     */
    public static void setVolumeRoute(String route, Context context) {
        Context c = contextOf(context);
        if (c == null) {
            return;
        }
        // Compares the displayed label with the localized volume_route_alarm text; any other
        // value, including null, stores media. For example, passing the alarm label stores 1, and
        // passing the media label stores 0.
        int value = c.getString(R.string.volume_route_alarm).equals(route) ? VOLUME_ROUTE_ALARM : VOLUME_ROUTE_MEDIA;
        getMainPreferences(c).edit().putInt(PREF_VOLUME_ROUTE, value).apply();
    }

    public static void requestAudioFoucs(Context context) {
        Context c = contextOf(context);
        if (c == null) {
            return;
        }
        // Saved in the static field so abandonAudioFocus can later use the same manager.
        audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        // Focus is requested on the stream the voice plays on: STREAM_ALARM when the route is 1,
        // otherwise STREAM_MUSIC.
        int stream = getVolumeRoute(c) == VOLUME_ROUTE_ALARM ? AudioManager.STREAM_ALARM : AudioManager.STREAM_MUSIC;
        // Transient gain asks other apps to yield only for a short while rather than give up focus
        // permanently.
        audioManager.requestAudioFocus(audioFocusChangeListener, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static void abandonAudioFocus() {
        // Does nothing if focus was never requested in this process.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        }
    }

    // ##################################################
    // ファイル読込 (assets)
    // ##################################################

    /**
     * 音声ファイルの中身(読めなければnull)
     */
    public static byte[] readBytesFromSoundFile(VoiceData voiceData, Context context) {
        if (voiceData == null) {
            return null;
        }
        // Null data gives null; the asset name comes from the voice's file name, and any read
        // failure also gives null.
        return readBytesFromAsset(voiceData.getFileName(), context);
    }

    /**
     * イラストファイルの中身(読めなければnull)
     */
    public static byte[] readBytesFromIllustFile(IllustData illustData, boolean thumbnail, Context context) {
        if (illustData == null) {
            return null;
        }
        // The thumbnail flag picks which stored asset path is read.
        String path = thumbnail ? illustData.getThumbnailPath() : illustData.getIllustPath();
        return readBytesFromAsset(path, context);
    }

    // ##################################################
    // 翻訳
    // ##################################################

    /**
     * 翻訳表示フラグの保存(int 1:on 0:off)
     */
    public static void setTranslateFlag(Context context, boolean flag) {
        Context c = contextOf(context);
        if (c == null) {
            return;
        }
        // Stored as int 1 or 0 rather than a boolean, so whoever reads this key must use getInt.
        getMainPreferences(c).edit().putInt(c.getString(R.string.shared_preferences_translate_flag), flag ? 1 : 0).apply();
    }

    /**
     * 翻訳ファイルの読込(翻訳ファイルが無い言語では空のリスト)
     */
    public static List<TransStructure> getTranslateScript(Context context) {
        List<TransStructure> transList = new ArrayList<>();
        Context c = contextOf(context);
        if (c == null) {
            return transList;
        }
        // The translate string resource decides the file: a match with translate_en or
        // translate_cn picks the matching file name resource, and any other value leaves the name
        // empty.
        String translate = c.getString(R.string.translate);
        String fileName = "";
        if (translate.equals(c.getString(R.string.translate_en))) {
            fileName = c.getString(R.string.translateFileName_en);
        } else if (translate.equals(c.getString(R.string.translate_cn))) {
            fileName = c.getString(R.string.translateFileName_cn);
        }
        // An empty name means no translation for this language, so the empty list is returned
        // without opening any asset.
        if (fileName.length() == 0) {
            return transList;
        }
        BufferedReader bufferedReader = null;
        try {
            // Read as UTF-8 so non-ASCII script text decodes correctly.
            bufferedReader = new BufferedReader(new InputStreamReader(c.getAssets().open(fileName), "UTF-8"));
            String line;
            int lineCount = 0;
            while ((line = bufferedReader.readLine()) != null) {
                // 一行目は項目行
                if (lineCount != 0) {
                    // StringTokenizer skips empty tokens, so a line needs two non-empty fields or
                    // it is silently dropped.
                    StringTokenizer stToken = new StringTokenizer(line, ",");
                    if (stToken.countTokens() >= 2) {
                        TransStructure data = new TransStructure();
                        // A non-numeric first field throws NumberFormatException, which the catch
                        // below handles by stopping the loop and returning the lines already
                        // parsed.
                        data.voiceNo = Integer.parseInt(stToken.nextToken().trim());
                        data.script = stToken.nextToken("").replaceFirst("^,+", "");
                        transList.add(data);
                    }
                }
                lineCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the reader on both success and failure; a null reader is ignored.
            closeQuietly(bufferedReader);
        }
        return transList;
    }

    // ##################################################
    // アラーム・タイマー
    // ##################################################

    /**
     * アラームの予約
     */
    public static void setAlarmData(AlarmSetting alarmSetting, Context context) {
        Context c = contextOf(context);
        if (alarmSetting == null || c == null) {
            return;
        }
        // Uses the shared UI-thread Realm, because scheduleAlarm may write onceAlarmTime through
        // the Realm the setting belongs to.
        scheduleAlarm(alarmSetting, c, getRealm(c));
    }

    /**
     * アラームの予約解除
     */
    public static void cancelAlarmData(AlarmSetting alarmSetting, Context context) {
        Context c = contextOf(context);
        if (alarmSetting == null || c == null) {
            return;
        }
        // Rebuilds a matching PendingIntent (same receiver and request code equal to the alarm id;
        // extras do not affect matching) so that AlarmManager can find and remove the reservation.
        PendingIntent pendingIntent = getAlarmPendingIntent(alarmSetting, c);
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        // Also cancels the PendingIntent itself, so any copy still held elsewhere stops working.
        pendingIntent.cancel();
    }

    /**
     * ONになっている全アラームを予約し直す
     * (鳴り終わった一回限りのアラームはOFFにする)
     */
    public static void resetAlarmData(Context context) {
        Context c = contextOf(context);
        if (c == null) {
            return;
        }
        // UIスレッド以外ではそのスレッド用のRealmを開く
        boolean uiThread = Looper.myLooper() == Looper.getMainLooper();
        Realm myRealm = uiThread ? getRealm(c) : openRealm(c);
        try {
            RealmResults<AlarmSetting> results = myRealm.where(AlarmSetting.class).equalTo("isAlarmON", true).findAll();
            // The results are copied into a fixed list, so changing isAlarmON during the loop
            // cannot alter which settings are visited.
            List<AlarmSetting> alarmSettings = new ArrayList<>(results);
            long now = System.currentTimeMillis();
            for (AlarmSetting alarmSetting : alarmSettings) {
                // Every enabled alarm is cancelled first, so each one ends up either scheduled
                // exactly once or switched off.
                cancelAlarmData(alarmSetting, c);
                // A one-time alarm (no weekday set) whose stored trigger time has passed has
                // already rang. For example, onceAlarmTime 1000 with now 2000 turns it off, while
                // 0 means it was never scheduled and falls through to be rescheduled.
                if (!hasWeekday(alarmSetting) && 0 < alarmSetting.getOnceAlarmTime() && alarmSetting.getOnceAlarmTime() <= now) {
                    // 一回限りのアラームは鳴った後にOFF
                    boolean began = beginIfNeeded(myRealm);
                    alarmSetting.setAlarmON(false);
                    alarmSetting.setOnceAlarmTime(0);
                    if (began) {
                        myRealm.commitTransaction();
                    }
                } else {
                    scheduleAlarm(alarmSetting, c, myRealm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and sent to FirebaseCrash rather than thrown, so callers such
            // as the service never see it.
            crashReport(e);
        } finally {
            // Only the private Realm opened above is closed.
            if (!uiThread) {
                myRealm.close();
            }
        }
    }

    /**
     * 次にアラームが鳴る時刻(ミリ秒)。求まらない場合は0
     * 曜日の指定があれば指定した曜日の中で一番近い時刻、無ければ次にその時刻になる時
     */
    public static long getNearestUnixTime(AlarmSetting alarmSetting) {
        if (alarmSetting == null) {
            return 0;
        }
        long now = System.currentTimeMillis();
        // Starts from today at the alarm's hour and minute with seconds cleared, in the default
        // time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, alarmSetting.getHour());
        calendar.set(Calendar.MINUTE, alarmSetting.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        boolean weekday = hasWeekday(alarmSetting);
        // 今日から一週間後の同じ曜日まで
        for (int i = 0; i <= 7; i++) {
            // Days are tried from today through seven days ahead, so an alarm for today's weekday
            // whose time has passed lands one week later. Example: Monday-only 07:00 checked on
            // Monday at 08:00 skips today and the next six days, then returns the following Monday
            // at 07:00.
            if (now < calendar.getTimeInMillis()
                    && (!weekday || isWeekdayOn(alarmSetting, calendar.get(Calendar.DAY_OF_WEEK)))) {
                return calendar.getTimeInMillis();
            }
            // Without weekdays the first future match wins, so a time already past today gives the
            // same time tomorrow.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Callers treat 0 as nothing to schedule.
        return 0;
    }

    /**
     * タイマーの予約(seconds秒後にTimerReceiver)
     */
    public static void setTimerData(Context context, int seconds) {
        Context c = contextOf(context);
        if (c == null) {
            return;
        }
        // Multiplying by 1000L keeps the arithmetic in long; 90 seconds gives now plus 90000 ms.
        long triggerAt = System.currentTimeMillis() + seconds * 1000L;
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getTimerPendingIntent(c);
        // API 23 and later uses the idle-allowed exact call so the timer still fires in Doze; 19
        // to 22 need setExact because plain set may be deferred there.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    /**
     * タイマーの予約解除
     */
    public static void cancelTimerData(Context context) {
        Context c = contextOf(context);
        if (c == null) {
            return;
        }
        // Request code 0 and FLAG_UPDATE_CURRENT mean there is only ever one timer reservation,
        // and cancel matches whatever setTimerData registered.
        PendingIntent pendingIntent = getTimerPendingIntent(c);
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        pendingIntent.cancel();
    }

    /**
     * 日時の表示用文字列
     */
    public static String calendarToString(Calendar calendar, Context context) {
        if (calendar == null) {
            return "";
        }
        Context c = contextOf(context);
        // The pattern is the dateFormatHome and timeFormat resources joined by a space, or a fixed
        // pattern when no Context exists; a new formatter per call means none is shared between
        // threads.
        String pattern = (c != null)
                ? c.getString(R.string.dateFormatHome) + " " + c.getString(R.string.timeFormat)
                : "yyyy/MM/dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    // ##################################################
    // 解禁
    // ##################################################

    /**
     * スタンプを集め終わり、他のイラストが全て解禁されていれば最終イラストを解禁する
     */
    public static void unlockLastIllust() {
        // A remembered Context is needed both for the Realm and for the stamp_illust_max resource.
        if (appContext == null) {
            return;
        }
        // Uses the shared UI-thread Realm, so this must run on the UI thread.
        Realm uiRealm = getRealm();
        StampData stampData = uiRealm.where(StampData.class).findFirst();
        IllustData lastIllust = uiRealm.where(IllustData.class).equalTo("illustNo", LAST_ILLUST_NO).findFirst();
        // Stops if either row is missing or the last illustration is already unlocked, so repeated
        // calls change nothing.
        if (stampData == null || lastIllust == null || lastIllust.isUnlockFlag()) {
            return;
        }
        // The stamp count must reach the stamp_illust_max resource value.
        if (stampData.getArchivementCount() < appContext.getResources().getInteger(R.integer.stamp_illust_max)) {
            return;
        }
        RealmResults<IllustData> illustDatas = uiRealm.where(IllustData.class).findAll();
        int count = 0;
        for (int i = 0; i < illustDatas.size(); i++) {
            if (illustDatas.get(i).isUnlockFlag()) {
                count++;
            }
        }
        // 最終イラスト以外が全て解禁済み
        if (illustDatas.size() - 1 <= count) {
            boolean began = beginIfNeeded(uiRealm);
            lastIllust.setUnlockFlag(true);
            if (began) {
                uiRealm.commitTransaction();
            }
        }
    }

    // ##################################################
    // 端末情報・ログ
    // ##################################################

    public static int getVersionCode(Context context) {
        // Returns 0 when there is no Context or the package lookup fails.
        Context c = contextOf(context);
        if (c == null) {
            return 0;
        }
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getModelOS() {
        // Gives the device model followed by / Android and the release string.
        return Build.MODEL + " / Android " + Build.VERSION.RELEASE;
    }

    public static String convertExceptionToString(Exception e) {
        if (e == null) {
            return "";
        }
        // Captures the full printStackTrace output, including causes, as text.
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    public static void sendLog(String message) {
        // String.valueOf turns a null message into the text null; sendLog also writes to logcat at
        // error level, whereas crashLog writes only to FirebaseCrash.
        Log.e(TAG, String.valueOf(message));
        FirebaseCrash.log(String.valueOf(message));
    }

    public static void crashLog(String message) {
        FirebaseCrash.log(String.valueOf(message));
    }

    public static void crashReport(Exception e) {
        if (e == null) {
            // A null exception is ignored rather than reported.
            return;
        }
        FirebaseCrash.report(e);
    }

    // ##################################################
    // Fabric (Answers)
    // ##################################################

    public static void toFabricMessage(String message) {
        // The Answers event names are fixed Japanese strings that the reporting side groups by.
        toAnswers("メッセージ", "message", String.valueOf(message));
    }

    /**
     * Null data logs nothing; the voice attribute is id:name from voiceString.
     */
    public static void toFabricVoiceAlarm(VoiceData voiceData, boolean random) {
        if (voiceData == null) {
            return;
        }
        toAnswers("アラームボイス", "voice", voiceString(voiceData), "random", String.valueOf(random));
    }

    public static void toFabricVoiceSystem(VoiceData voiceData, boolean played) {
        if (voiceData == null) {
            return;
        }
        toAnswers("システムボイス", "voice", voiceString(voiceData), "played", String.valueOf(played));
    }

    public static void toFabricVoiceTimer(VoiceData voiceData, boolean random) {
        if (voiceData == null) {
            return;
        }
        toAnswers("タイマーボイス", "voice", voiceString(voiceData), "random", String.valueOf(random));
    }

    public static void toFabricVoiceALBUM(VoiceData voiceData) {
        if (voiceData == null) {
            return;
        }
        toAnswers("アルバムボイス", "voice", voiceString(voiceData));
    }

    /**
     * Unlike the other events, null arguments are still logged, with the text null as the
     * attribute value.
     */
    public static void toFabricSoinePlay(SoineSetting soineSetting, SoinePattern soinePattern) {
        String pattern = soinePattern != null ? soinePattern.getPatternID() + ":" + soinePattern.getPatternName() : "null";
        String illust = soineSetting != null ? String.valueOf(soineSetting.getIllustNo()) : "null";
        // The pattern attribute is patternID:patternName and the illust attribute is the
        // illustration number.
        toAnswers("添い寝開始", "pattern", pattern, "illust", illust);
    }

    public static void toFabricSoineEnd() {
        toAnswers("添い寝終了");
    }

    /**
     * Null data logs nothing; the illust attribute is illustNo:name from illustString.
     */
    public static void toFabricIllustAlarm(IllustData illustData) {
        if (illustData == null) {
            return;
        }
        toAnswers("アラームイラスト", "illust", illustString(illustData));
    }

    public static void toFabricIllustALBUM(IllustData illustData) {
        if (illustData == null) {
            return;
        }
        toAnswers("アルバムイラスト", "illust", illustString(illustData));
    }

    public static void toFabricIllustTopWallpaper(IllustData illustData, boolean random) {
        if (illustData == null) {
            return;
        }
        toAnswers("ホーム壁紙", "illust", illustString(illustData), "random", String.valueOf(random));
    }

    public static void toFabricPushGet() {
        toAnswers("プッシュ通知受信");
    }

    // ##################################################
    // Flurry
    // ##################################################

    public static void toFlurryPlayVoice(String script, int voiceId, boolean loop) {
        // The voice parameter is voiceId:script.
        toFlurry("ボイス再生", "voice", voiceId + ":" + script, "loop", String.valueOf(loop));
    }

    public static void toFlurryTrialPlay(String script, int voiceId) {
        toFlurry("ボイス試聴", "voice", voiceId + ":" + script);
    }

    public static void toFlurryTrialSoinePlay(String script, int voiceId) {
        toFlurry("添い寝ボイス試聴", "voice", voiceId + ":" + script);
    }

    public static void toFlurrySetIllust(int illustNo) {
        toFlurry("イラスト設定", "illust", String.valueOf(illustNo));
    }

    public static void toFlurryPreviewIllust(int illustNo) {
        toFlurry("イラスト表示", "illust", String.valueOf(illustNo));
    }

    public static void toFlurrySetAlarm(AlarmSetting alarmSetting, Context context) {
        if (alarmSetting == null) {
            return;
        }
        // The time is zero-padded with Locale.US so the digits stay ASCII; hour 7 and minute 5
        // give 07:05, and the three voice numbers are joined with commas.
        toFlurry("アラーム設定",
                "time", String.format(Locale.US, "%02d:%02d", alarmSetting.getHour(), alarmSetting.getMinute()),
                "voice", alarmSetting.getVoice1No() + "," + alarmSetting.getVoice2No() + "," + alarmSetting.getVoice3No(),
                "illust", String.valueOf(alarmSetting.getIllustNo()),
                "snooze", String.valueOf(alarmSetting.getSnooze()));
    }

    public static void toFlurrySetTimer(int voiceNo, Context context) {
        toFlurry("タイマーボイス設定", "voice", String.valueOf(voiceNo));
    }

    public static void toFlurryTimerPlay(TimerSetting timerSetting, Context context) {
        if (timerSetting == null) {
            return;
        }
        // The three timer voice numbers are sent as one comma-joined parameter alongside the
        // random flag.
        toFlurry("タイマー開始",
                "voice", timerSetting.getTimerVoice1No() + "," + timerSetting.getTimerVoice2No() + "," + timerSetting.getTimerVoice3No(),
                "random", String.valueOf(timerSetting.isRandomVoice()));
    }

    public static void toFlurrySetSoineVoice(SoineSetting soineSetting, Context context) {
        if (soineSetting == null) {
            return;
        }
        toFlurry("添い寝ボイス設定",
                "pattern", String.valueOf(soineSetting.getVoicePattern()),
                "illust", String.valueOf(soineSetting.getIllustNo()));
    }

    public static void toFlurryAlarmTime() {
        // The hour parameter is the current hour of day, 0 to 23, in the default time zone.
        toFlurry("アラーム起動", "hour", currentHour());
    }

    public static void toFlurryBootTime() {
        toFlurry("端末起動", "hour", currentHour());
    }

    public static void toFlurryTimerTime() {
        toFlurry("タイマー終了", "hour", currentHour());
    }

    public static void toFlurryUpdateTime() {
        toFlurry("アプリ更新", "hour", currentHour());
    }

    public static void toFlurryPushTime(String body) {
        // A null body is sent as the text null.
        toFlurry("プッシュ通知受信", "body", String.valueOf(body), "hour", currentHour());
    }

    // ##################################################
    // 内部処理
    // ##################################################

    private static void rememberContext(Context context) {
        if (context == null) {
            return;
        }
        // Stores the application Context so that the static field does not keep an Activity alive,
        // falling back to the given Context if that is null.
        Context app = context.getApplicationContext();
        appContext = (app != null) ? app : context;
    }

    /**
     * 渡されたContext(無ければ記憶しているContext)
     */
    private static Context contextOf(Context context) {
        rememberContext(context);
        // Returns the caller's own Context when one is given, not the application one; returns
        // null only if none was ever remembered.
        return (context != null) ? context : appContext;
    }

    private static Realm openRealm(Context context) {
        // Realm.init runs before every open, so getInstance works even when this is the first
        // database access in a new process.
        Realm.init(context);
        // The database file name comes from the realmName resource; this configuration sets no
        // schema version or migration.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name(context.getString(R.string.realmName))
                .build();
        return Realm.getInstance(realmConfig);
    }

    /**
     * トランザクション中でなければ開始する(開始したらtrue)
     */
    private static boolean beginIfNeeded(Realm targetRealm) {
        // Returning false tells the caller not to commit, leaving the commit to whoever opened the
        // transaction.
        if (targetRealm.isInTransaction()) {
            return false;
        }
        targetRealm.beginTransaction();
        return true;
    }

    private static SharedPreferences getMainPreferences(Context context) {
        // All preference keys here share the private file named by the shared_preferences_main_key
        // resource.
        return context.getSharedPreferences(context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
    }

    /**
     * assets内のフォント(一度読んだものは使い回す)
     */
    private static synchronized Typeface createFont(Context context, String fileName) {
        // synchronized because the HashMap cache is not thread-safe.
        Typeface typeface = fonts.get(fileName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fileName);
            } catch (RuntimeException e) {
                Log.e(TAG, "font not found: " + fileName);
                // A font that fails to load is cached as the default typeface, so the error is
                // logged once and not retried.
                typeface = Typeface.DEFAULT;
            }
            fonts.put(fileName, typeface);
        }
        return typeface;
    }

    /**
     * assetsから読む(どのデータ行もassetsのファイル。OBBは使わない)
     */
    private static byte[] readBytesFromAsset(String fileName, Context context) {
        // Unlike contextOf, this does not remember the passed Context.
        Context c = (context != null) ? context : appContext;
        if (fileName == null || fileName.length() == 0 || c == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            AssetManager assetManager = c.getAssets();
            inputStream = assetManager.open(fileName);
            return readAll(inputStream);
        } catch (Exception e) {
            // Any failure, including a missing asset, gives null without logging; finally closes
            // the stream either way.
            return null;
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * ストリームの残りを全て読む(閉じるのは呼び出し側)
     */
    public static byte[] readAll(InputStream inputStream) throws java.io.IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        // Copies in 8 KB chunks until read returns -1; an empty stream gives a zero-length array,
        // not null. Util.httpPost also uses this.
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        return outputStream.toByteArray();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean hasWeekday(AlarmSetting alarmSetting) {
        // True if any of the seven day flags is set; none set marks a one-time alarm.
        return alarmSetting.isSunday() || alarmSetting.isMonday() || alarmSetting.isTuesday()
                || alarmSetting.isWednesday() || alarmSetting.isThursday() || alarmSetting.isFriday()
                || alarmSetting.isSaturday();
    }

    private static boolean isWeekdayOn(AlarmSetting alarmSetting, int dayOfWeek) {
        // Maps Calendar.DAY_OF_WEEK values (SUNDAY 1 through SATURDAY 7) to the matching flag; any
        // other value gives false.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return alarmSetting.isSunday();
            case Calendar.MONDAY:
                return alarmSetting.isMonday();
            case Calendar.TUESDAY:
                return alarmSetting.isTuesday();
            case Calendar.WEDNESDAY:
                return alarmSetting.isWednesday();
            case Calendar.THURSDAY:
                return alarmSetting.isThursday();
            case Calendar.FRIDAY:
                return alarmSetting.isFriday();
            case Calendar.SATURDAY:
                return alarmSetting.isSaturday();
            default:
                return false;
        }
    }

    /**
     * AlarmManagerに予約し、一回限りのアラームは鳴る時刻をonceAlarmTimeに残す
     * (realmはalarmSettingを読んだRealm)
     */
    private static void scheduleAlarm(AlarmSetting alarmSetting, Context context, Realm ownerRealm) {
        long triggerAt = getNearestUnixTime(alarmSetting);
        // Zero means no time was found, so nothing is written or scheduled.
        if (triggerAt <= 0) {
            return;
        }
        // Weekday alarms store 0, and one-time alarms store the trigger time so that
        // resetAlarmData can later tell they have rung.
        long onceAlarmTime = hasWeekday(alarmSetting) ? 0 : triggerAt;
        // Writes only when the value changes, so rescheduling an unchanged alarm opens no
        // transaction.
        if (alarmSetting.getOnceAlarmTime() != onceAlarmTime) {
            boolean began = beginIfNeeded(ownerRealm);
            alarmSetting.setOnceAlarmTime(onceAlarmTime);
            if (began) {
                ownerRealm.commitTransaction();
            }
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getAlarmPendingIntent(alarmSetting, context);
        // API 21 and later uses setAlarmClock, which is exact, fires in idle and is shown by the
        // system as the next alarm; tapping that entry opens SplashActivity through a
        // PendingIntent whose request code is the alarm id.
        if (Build.VERSION.SDK_INT >= 21) {
            Intent showIntent = new Intent(context, SplashActivity.class);
            PendingIntent showPendingIntent = PendingIntent.getActivity(context, alarmSetting.getId(), showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAt, showPendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // Exact timing on API 19 and 20; before 19, plain set is used.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    /**
     * AlarmReceiverへのPendingIntent(extraにアラームID)
     */
    private static PendingIntent getAlarmPendingIntent(AlarmSetting alarmSetting, Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The alarm id goes both into the extra under the alarm_setting_no key and into the
        // request code, so each alarm has its own PendingIntent and AlarmReceiver can tell which
        // setting fired.
        intent.putExtra(context.getString(R.string.alarm_setting_no), alarmSetting.getId());
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes its extras.
        return PendingIntent.getBroadcast(context, alarmSetting.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * TimerReceiverへのPendingIntent
     */
    private static PendingIntent getTimerPendingIntent(Context context) {
        Intent intent = new Intent(context, TimerReceiver.class);
        // A fixed request code of 0 makes set and cancel refer to the same single timer.
        return PendingIntent.getBroadcast(context, TIMER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static String voiceString(VoiceData voiceData) {
        return voiceData.getId() + ":" + voiceData.getName();
    }

    private static String illustString(IllustData illustData) {
        return illustData.getIllustNo() + ":" + illustData.getName();
    }

    private static String currentHour() {
        return String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Answersのカスタムイベント(名前, 属性キー, 値, 属性キー, 値...)
     */
    private static void toAnswers(String eventName, String... keyValues) {
        try {
            CustomEvent customEvent = new CustomEvent(eventName);
            // Values are read as key and value pairs; a trailing key with no value is ignored. For
            // example, voice, 3:a, random adds only voice.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                customEvent.putCustomAttribute(keyValues[i], keyValues[i + 1]);
            }
            Answers.getInstance().logCustom(customEvent);
        } catch (Exception e) {
            // Analytics failures are logged and swallowed so the caller is never interrupted.
            Log.e(TAG, "Answers: " + e);
        }
    }

    /**
     * Flurryのイベント(名前, パラメータキー, 値, パラメータキー, 値...)
     */
    private static void toFlurry(String eventName, String... keyValues) {
        try {
            Map<String, String> params = new HashMap<>();
            // Same pairing as for Answers; a repeated key keeps its last value in the map.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
            FlurryAgent.logEvent(eventName, params);
        } catch (Exception e) {
            Log.e(TAG, "Flurry: " + e);
        }
    }
}
