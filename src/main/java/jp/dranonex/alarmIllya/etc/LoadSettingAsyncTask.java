/*
 * Runs the app's start-up work on a background thread. It sets up crash reporting, analytics and a
 * named Realm database, then fills the database from CSV files in the assets folder on first use,
 * or applies a one-off voice-data update on later runs. Eleven booleans in a SharedPreferences
 * file, read in the constructor, record which tables were already imported, and doInBackground
 * imports only the missing ones. It first reads every needed CSV into lists of string columns,
 * then writes each list into Realm with one transaction per row. A table's flag is stored only
 * when neither its read nor its write failed, so a failed table is tried again on the next run,
 * and progress and lifecycle events go to an optional callback on the UI thread.
 */
package jp.dranonex.alarmIllya.etc;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.MPurchaseObj;
import jp.dranonex.alarmIllya.dataModel.MainSetting;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.SoinePattern;
import jp.dranonex.alarmIllya.dataModel.SoineSetting;
import jp.dranonex.alarmIllya.dataModel.StampData;
import jp.dranonex.alarmIllya.dataModel.TimerSetting;
import jp.dranonex.alarmIllya.dataModel.VoiceCategory;
import jp.dranonex.alarmIllya.dataModel.VoiceData;

/**
 * Takes no input, publishes percentage strings such as "40%" as progress, and returns an empty
 * string once the Realm has been closed.
 */
public class LoadSettingAsyncTask extends AsyncTask<Void, String, String> {

    /**
     * Opened by initialSetting on the background thread and closed at the end of doInBackground.
     * Every reader and writer below uses this one instance, so none of them may run before
     * initialSetting or after the close.
     */
    private Realm realm=null;
    /**
     * Per-table success flags. Each starts true and is cleared by any exception in that table's
     * CSV read or Realm write. The matching set method stores the table's initialized flag only
     * while its success flag is still true, and voiceDataDoneFlag is shared by the first import
     * and the later voice update.
     */
    boolean voiceDataDoneFlag = true;
    boolean illustDataDoneFlag = true;
    boolean voiceCategoryDoneFlag = true;
    boolean alarmSettingDoneFlag = true;
    boolean purchaseHistoryDoneFlag = true;
    boolean soineSettingDoneFlag = true;
    boolean soinePatternDoneFlag = true;
    boolean stampDataDoneFlag = true;
    boolean timerSettingDoneFlag = true;
    boolean mainSettingDoneFlag = true;
    /**
     * Success flag for the purchase-object import in initConfig, cleared only by an exception
     * there.
     */
    boolean checkPurchaseObjDataDoFlag = true;

    /**
     * Parsed CSV rows, one inner list of column strings per data line, with the header excluded.
     * Each list stays null unless loadAllSetting read that table, and setAllSetting checks the
     * same flags, so a null list is never handed to a set method.
     */
    List<List<String>> voiceDataList = null;
    List<List<String>> illustDataList = null;
    List<List<String>> categoryNameList = null;
    List<List<String>> alarmSettingList = null;
    List<List<String>> purchaseHistoryList = null;
    List<List<String>> soineSettingList = null;
    List<List<String>> soinePatternList = null;
    List<List<String>> stampDataList = null;
    List<List<String>> timerSettingList = null;
    List<List<String>> mainSettingList = null;
    private Context context = null;
    private Application application = null;

    /**
     * Optional listener; every lifecycle hook checks it for null, so the task also runs with no
     * listener attached.
     */
    private LoadingSettingAsyncTaskCallback asyncTaskCallback=null;
    /**
     * Initialized flags read from SharedPreferences in the constructor, where true means the table
     * was imported on an earlier run. They are not updated during this run, so the skip decisions
     * are fixed when the task is built.
     */
    boolean checkVoiceData=false;
    boolean checkIllustData=false;
    boolean checkCategoryName=false;
    boolean checkAlarmSetting=false;
    boolean checkPurchaseHistory=false;
    boolean checkSoineSetting=false;
    boolean checkSoinePattern=false;
    boolean checkStampData=false;
    boolean checkTimerSetting=false;
    boolean checkMainSetting=false;
    boolean checkPurchaseObjData = false;
    /**
     * Primary-key counter for alarm rows. setDefaultAlarmSetting increments it before each insert,
     * so starting from 1234567 the first row gets key 1234568 and the second 1234569, whatever the
     * CSV's own id column holds.
     */
    private int alarmSettingNo;
    /**
     * Editor for the flag preferences file, used by every set method and by initConfig to record
     * finished tables. It is created here and created again in setAllSetting from the same file.
     */
    SharedPreferences.Editor editor;


    /**
     * Only reads preferences and stores the arguments. Nothing is written and no database is
     * opened until the task runs.
     */
    public LoadSettingAsyncTask(Context context, Application application, LoadingSettingAsyncTaskCallback asyncTaskCallback_) {
        this.context = context;
        this.application = application;
        asyncTaskCallback = asyncTaskCallback_;
        alarmSettingNo = 1234567;

        // Every flag defaults to false when its key is absent, so on a fresh install every table
        // is imported.
        SharedPreferences dataStore = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferences_initilizedFlag), Context.MODE_PRIVATE);
        editor= dataStore.edit();
        checkVoiceData = dataStore.getBoolean(context.getResources().getString(R.string.flag_voiceDataInitilized), false);
        checkIllustData = dataStore.getBoolean(context.getResources().getString(R.string.flag_illustDataInitilized), false);
        checkCategoryName = dataStore.getBoolean(context.getResources().getString(R.string.flag_categoryNameInitilized), false);
        checkAlarmSetting = dataStore.getBoolean(context.getResources().getString(R.string.flag_alarmSettingInitilized), false);
        checkPurchaseHistory = dataStore.getBoolean(context.getResources().getString(R.string.flag_purchaseHistoryInitilized), false);
        checkSoineSetting = dataStore.getBoolean(context.getResources().getString(R.string.flag_soineSettingInitilized), false);
        checkSoinePattern = dataStore.getBoolean(context.getResources().getString(R.string.flag_soinePatternInitilized), false);
        checkStampData = dataStore.getBoolean(context.getResources().getString(R.string.flag_stampDataInitilized), false);
        checkTimerSetting = dataStore.getBoolean(context.getResources().getString(R.string.flag_timerSettingInitilized), false);
        checkMainSetting = dataStore.getBoolean(context.getResources().getString(R.string.flag_mainSettingInitilized), false);
        checkPurchaseObjData = dataStore.getBoolean(context.getResources().getString(R.string.flag_purchaseObjInitilized), false);
    }

    /**
     * True only when all eleven flags are set. A single missing table sends doInBackground down
     * the full import path, which still skips each table already marked.
     */
    public boolean checkAllInitilized(){
        return checkVoiceData && checkIllustData && checkCategoryName && checkAlarmSetting && checkPurchaseHistory && checkSoineSetting
                && checkSoinePattern && checkStampData && checkTimerSetting && checkMainSetting && checkPurchaseObjData;
    }

    /**
     * Mirror of the AsyncTask hooks, so each method is called on the UI thread. progressUpdate
     * receives the percentage strings from loadAllSetting, and cancelled receives an empty string
     * when no result is available.
     */
    public static interface LoadingSettingAsyncTaskCallback{
        public abstract void preExecute();
        public abstract void postExecute();
        public abstract void progressUpdate(String... values);
        public abstract void cancelled(String string);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts, so the listener can prepare its
        // display first.
        if(asyncTaskCallback!=null)asyncTaskCallback.preExecute();

    }

    @Override
    protected void onPostExecute(String string) {

        super.onPostExecute(string);
        // The result string is not passed on; postExecute only signals that the start-up work has
        // finished and the Realm is closed.
        if(asyncTaskCallback!=null)asyncTaskCallback.postExecute();
    }

    @Override
    protected void onProgressUpdate(String ... values) {
        super.onProgressUpdate(values);
        // Forwards each batch from publishProgress, which here always carries one percentage
        // string.
        if(asyncTaskCallback!=null)asyncTaskCallback.progressUpdate(values);
    }

    @Override
    protected void onCancelled(String string) {
        super.onCancelled();
        if(asyncTaskCallback!=null){
            // Reached instead of onPostExecute when the task was cancelled, with the result
            // doInBackground returned.
            asyncTaskCallback.cancelled(string);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(asyncTaskCallback!=null){
            // Overload without a result; it reports an empty string so the listener always
            // receives a string.
            asyncTaskCallback.cancelled("");
        }
    }

    /**
     * Worker-thread entry point. initialSetting must come first because it opens the Realm and
     * sets the analytics instance that every later step uses. The CSV reads must come before
     * setAllSetting because the set methods consume the lists they fill. The Realm is closed on
     * the same thread that opened it, since a Realm instance is bound to its thread.
     */
    @Override
    protected String doInBackground(Void... params){

        initialSetting();

        // 初期データをインストールするか
        if(!this.checkAllInitilized()) {
            // 設定値のロード
            loadAllSetting();

            //　デフォルトデータの設定
            setAllSetting();

            // config 設定
            initConfig();
        }
        else {
            //voiceデータのみ書き換え
            SharedPreferences dataStore = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferences_initilizedFlag), Context.MODE_PRIVATE);
            // Update branch. The key reads 0 when absent and is set to 1 after a voice update
            // finishes without an exception, so the update runs on each start until one pass is
            // clean. It runs only when every table is already marked as imported, so the VoiceData
            // table was filled by an earlier run.
            if(dataStore.getInt(context.getString(R.string.shared_preferences_db_update_20170907),0) != 1 ) {
                List<List<String>> voiceDataList20170907_ = readFromCSV20170907_voiceData();
                setDefaultVoiceData20170907(voiceDataList20170907_);
            }
        }
        // Closes the instance opened in initialSetting on this worker thread before the task
        // reports completion.
        realm.close();
        return "";
    }

    /**
     * Imports the purchase-object table in one transaction, unlike the per-row transactions of the
     * other tables. The CSV text comes from ReadStr and is turned into objects by ZUtils.ParseCsv.
     * Those objects are not written themselves; a new Realm object keyed by each parsed id
     * receives their field values.
     */
    private void initConfig(){

        if(!checkPurchaseObjData){
            // The single transaction covers every row, so it is begun before the try and committed
            // in finally whether the loop finishes or stops part-way.
            realm.beginTransaction();

            try {
                List<MPurchaseObj> listMPurchaseObj = ZUtils.ParseCsv(MPurchaseObj.class, ReadStr(context.getResources().getString(R.string.m_purchaseObj)));

                for (int i = 0; i < listMPurchaseObj.size(); i++){

                    // createObject takes the primary key at creation time, so each parsed id must
                    // be unique and not already in the table.
                    MPurchaseObj model = realm.createObject(MPurchaseObj.class, listMPurchaseObj.get(i).realmGet$id());


                    // Every remaining field is copied one at a time from the parsed object. A
                    // field added to MPurchaseObj needs its own copy line here before it is
                    // stored.
                    model.realmSet$illustCategoryID(listMPurchaseObj.get(i).realmGet$illustCategoryID());
                    model.realmSet$voiceCategoryID(listMPurchaseObj.get(i).realmGet$voiceCategoryID());
                    model.realmSet$voiceCategoryIDPlus(listMPurchaseObj.get(i).realmGet$voiceCategoryIDPlus());

                    model.realmSet$isOpen(listMPurchaseObj.get(i).realmGet$isOpen());
                    model.realmSet$name(listMPurchaseObj.get(i).realmGet$name());
                    model.realmSet$shopName(listMPurchaseObj.get(i).realmGet$shopName());
                    model.realmSet$shopDes(listMPurchaseObj.get(i).realmGet$shopDes());
                    model.realmSet$shopImg(listMPurchaseObj.get(i).realmGet$shopImg());
                    model.realmSet$price(listMPurchaseObj.get(i).realmGet$price());

                    model.realmSet$shopCodeKaleIDBack(listMPurchaseObj.get(i).realmGet$shopCodeKaleIDBack());

                    model.realmSet$shopSampleVoice(listMPurchaseObj.get(i).realmGet$shopSampleVoice());

                    model.realmSet$tabName(listMPurchaseObj.get(i).realmGet$tabName());

                    model.realmSet$packIndex(listMPurchaseObj.get(i).realmGet$packIndex());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Clearing this keeps the initialized flag below from being written, so the import
                // is attempted again on the next start.
                checkPurchaseObjDataDoFlag = false;
            }
            finally {
                realm.commitTransaction();
            }

            if(checkPurchaseObjDataDoFlag){
                // commit writes synchronously, so the flag is on disk before the task ends.
                editor.putBoolean(context.getResources().getString(R.string.flag_purchaseObjInitilized), true);
                editor.commit();
            }
        }
    }

    /**
     * Returns a whole asset file as one string, with lines joined by a newline and no trailing
     * newline; lines a and b give "a\nb". An empty file or a read failure returns the empty
     * string. A failure is also reported to analytics and the crash log with the file path
     * attached.
     */
    private String ReadStr(String filePath){
        new ArrayList<>();
        AssetManager as = context.getResources().getAssets();
        InputStream is = null;

        String fileString = "";

        try {
            is = as.open(filePath);
            InputStreamReader isr = new InputStreamReader(is);

            BufferedReader br = new BufferedReader(isr);
            String str;
            // The first line is stored without a leading newline, and every later line is appended
            // after one, which is how the result avoids a trailing newline.
            Boolean firstFlag = true;
            while ((str = br.readLine()) != null) {
                if(firstFlag){
                    fileString = str;
                    firstFlag = false;
                }
                else{
                    fileString = fileString + "\n" + str;
                }
            }

        }
        catch (Exception e) {
            // sendFirebaseEvent needs the analytics instance set in initialSetting, which always
            // runs before initConfig.
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_readCsvErr) + "_" + filePath, context.getResources().getString(R.string.firebase_NG));
            FirebaseCrash.log("readFromCSV_" + filePath);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return fileString;
    }

    /* 初期設定 */
    private void initialSetting(){
        //Fabric　初期化
        Fabric.with(context, new Crashlytics());

        //firebase analytics 初期化
        VariableClass.firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // The analytics instance was assigned just above, so this event and every later
        // sendFirebaseEvent call can use VariableClass.firebaseAnalytics.
        Bundle bundle = new Bundle();
        Calendar c = Calendar.getInstance();
        // The app_started value is the current time, formatted by VariableClass.calendarToString.
        bundle.putString("app_started", VariableClass.calendarToString(c, context));
        // After this event, Realm is initialized and opened under the name held in resources. The
        // instance is kept in the realm field for the rest of doInBackground, and
        // VariableClass.startAppSet runs last with the same context.
        VariableClass.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);

        //Realm 初期化
        Realm.init(context);
        //realmName 設定
        String realmName = context.getResources().getString(R.string.realmName);

        //データ保存先設定
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name(realmName)
                .build();

        // Get a Realm instance for this thread
        realm = Realm.getInstance(realmConfig);

        // 初期設定
        VariableClass.startAppSet(context);
    }


    /**
     * Reads the CSV for each table not yet imported into its list field, publishing progress in
     * 10% steps from "0%" to "100%". A skipped table still advances the count, so eleven progress
     * updates are always sent. A read failure does not stop the sequence; it clears that table's
     * done flag and leaves the rows read so far in the list.
     */
    private void loadAllSetting(){
        // 進捗100%中の0%
        publishProgress("0%");

        // Each guard matches the one in setAllSetting, so a list is filled here exactly when it
        // will be consumed there.
        if(!checkVoiceData) {
            //voiceデータのデータリスト
            voiceDataList = readFromCSV_voiceData();
        }

        // 進捗100%中の10%
        publishProgress("10%");

        if(!checkIllustData) {
            // Illustデータのデータリスト
            illustDataList = readFromCSV_illustData();
        }

        // 進捗100%中の20%
        publishProgress("20%");

        if(!checkCategoryName) {
            categoryNameList = readFromCSV_categoryName();
        }

        // 進捗100%中の30%
        publishProgress("30%");

        if(!checkAlarmSetting) {
            alarmSettingList = readFromCSV_alarmSetting();
        }

        // 進捗100%中の40%
        publishProgress("40%");

        if(!checkPurchaseHistory) {
            purchaseHistoryList = readFromCSV_purchaseHistory();
        }

        // 進捗100%中の50%
        publishProgress("50%");

        if(!checkSoineSetting) {
            soineSettingList = readFromCSV_soineSetting();
        }

        // 進捗100%中の60%
        publishProgress("60%");

        if(!checkSoinePattern) {
            soinePatternList = readFromCSV_soinePattern();
        }

        // 進捗100%中の70%
        publishProgress("70%");

        if(!checkStampData) {
            stampDataList = readFromCSV_stampData();
        }

        // 進捗100%中の80%
        publishProgress("80%");

        if(!checkTimerSetting) {
            timerSettingList = readFromCSV_timerSetting();
        }

        // 進捗100%中の90%
        publishProgress("90%");

        if(!checkMainSetting) {
            mainSettingList = readFromCSV_mainSetting();
        }

        // 進捗100%中の100%
        publishProgress("100%");
    }


    /**
     * Writes each parsed list into Realm in a fixed order, one table per set method, and each
     * method stores its own initialized flag on success. The editor is recreated from the flags
     * file before the writes begin.
     */
    private void setAllSetting(){
        SharedPreferences dataStore = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferences_initilizedFlag), Context.MODE_PRIVATE);
        editor= dataStore.edit();

        // These guards repeat those in loadAllSetting, so the null lists of tables already
        // imported are never passed in.
        if(!checkVoiceData) setDefaultVoiceData(voiceDataList);
        if(!checkIllustData) setDefaultIllustData(illustDataList);
        if(!checkCategoryName) setDefaultCategoryName(categoryNameList);
        if(!checkAlarmSetting) setDefaultAlarmSetting(alarmSettingList);
        if(!checkPurchaseHistory) setDefaultPurchaseHistory(purchaseHistoryList);
        if(!checkSoineSetting) setDefaultSoineSetting(soineSettingList);
        if(!checkSoinePattern) setDefaultSoinePattern(soinePatternList);
        if(!checkStampData) setDefaultStampData(stampDataList);
        if(!checkTimerSetting) setDefaultTimerSetting(timerSettingList);
        if(!checkMainSetting) setDefaultMainSetting(mainSettingList);

    }


    /*voiceDataの設定用ファイル*/
    /*全情報をreturn*/
    private List<List<String>> readFromCSV_voiceData() {
        // Skips the header row at counter 0. Each later line must have at least sixteen
        // comma-separated fields, kept in file order as strings. StringTokenizer merges adjacent
        // commas, so an empty field shifts the rest left. Too few fields throw
        // NoSuchElementException, which the catch turns into a cleared done flag while the rows
        // read before it are still returned.
        List<List<String>> voiceListString = new ArrayList<>();
        //オブジェクトを生成
        AssetManager as = context.getResources().getAssets();
        InputStream is = null;
        try {
            is = as.open(context.getResources().getString(R.string.voiceDataCSV_name));

            //InputStreamオブジェクトをセット。
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String str;
            int counter = 0;
            // counter counts physical lines, so only the very first line is treated as a header,
            // even if it is blank.
            while ((str = br.readLine()) != null) {
                //1行目を無視す
                if(counter!=0){
                    List<String> dataLine = new ArrayList<>();
                    StringTokenizer token = new StringTokenizer(str, ",");
                    // Fields beyond the sixteenth are ignored, because only sixteen tokens are
                    // taken from each line.
                    String index = token.nextToken();

                    String homeTapFlag_string = token.nextToken();
                    String achieveRandomFlag_string = token.nextToken();
                    String soineFlag_string = token.nextToken();
                    String soineTalkFlag_string = token.nextToken();
                    String soineBreath_string = token.nextToken();
                    String systemFlag_string = token.nextToken();
                    String timerFlag_string = token.nextToken();
                    String assetFlag_string = token.nextToken();
                    String categoryID_string = token.nextToken();
                    String unlocked_string = token.nextToken();
                    String name_string = token.nextToken();
                    String script_string = token.nextToken();
                    String time_string = token.nextToken();
                    String fileName_string = token.nextToken();
                    //アラーム時にランダムで使われるか
                    String  alarmRandomFlag_string = token.nextToken();

                    // The order here fixes the indexes setDefaultVoiceData reads: 0 is the id, 1
                    // to 8 are flags, 9 is the category, 10 is unlocked, 11 the name, 12 the
                    // script, 13 the time, 14 the file name and 15 the alarm-random flag.
                    dataLine.add(index);
                    dataLine.add(homeTapFlag_string);
                    dataLine.add(achieveRandomFlag_string);
                    dataLine.add(soineFlag_string);
                    dataLine.add(soineTalkFlag_string);
                    dataLine.add(soineBreath_string);
                    dataLine.add(systemFlag_string);
                    dataLine.add(timerFlag_string);
                    dataLine.add(assetFlag_string);
                    dataLine.add(categoryID_string);
                    dataLine.add(unlocked_string);
                    dataLine.add(name_string);
                    dataLine.add(script_string);
                    dataLine.add(time_string);
                    dataLine.add(fileName_string);
                    dataLine.add(alarmRandomFlag_string);

                    voiceListString.add(dataLine);

                }
                counter++;
            }
        } catch (Exception e) {
            // A read failure keeps voice data marked as not imported, even when part of the file
            // was returned.
            voiceDataDoneFlag=false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), context.getResources().getString(R.string.firebase_NG));
            FirebaseCrash.log("readFromCSV_voiceData");
            FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), "readFromCSV_voiceData");
            FirebaseCrash.report(e);
            Log.e("エラー",e.toString());
        }

        return voiceListString;
    }


    /*全voice情報のセット*/
    private void setDefaultVoiceData(List<List<String>> voiceDataList){

        // Inserts one VoiceData per row, each in its own transaction keyed by column 0. When a row
        // fails, voiceDataDoneFlag is cleared but the loop goes on with the next row.
        for(int n = 0; n< voiceDataList.size();n++) {
            List<String> voiceLine = voiceDataList.get(n);
            realm.beginTransaction();
            // Column 0 becomes the primary key, so ids must be unique across the file and absent
            // from the table.
            VoiceData vData = realm.createObject(VoiceData.class, Integer.parseInt(voiceLine.get(0)));
            context.getResources().getAssets();

            try {
                //setHomeTapFlag
                boolean homeTapFlag;
                // A flag column is true only for the integer 1, so "0", "2" and "-1" all give
                // false. A non-integer such as "yes" throws and marks the table as failed.
                if (Integer.parseInt(voiceLine.get(1)) == 1) homeTapFlag = true;
                else homeTapFlag = false;
                vData.setHomeTapFlag(homeTapFlag);

                //setWakeupFlag
                boolean achieveRandomFlag;
                if (Integer.parseInt(voiceLine.get(2)) == 1) achieveRandomFlag = true;
                else achieveRandomFlag = false;
                // Column 2 goes to the wakeup flag here, while the later voice update writes its
                // own column 2 to the wakeup random flag.
                vData.setWakeupFlag(achieveRandomFlag);

                //setSoineFlag
                boolean soineFlag;
                if (Integer.parseInt(voiceLine.get(3)) == 1) soineFlag = true;
                else soineFlag = false;
                vData.setSoineFlag(soineFlag);

                //setSoineTalkFlag
                boolean soineTalkFlag;
                if (Integer.parseInt(voiceLine.get(4)) == 1) soineTalkFlag = true;
                else soineTalkFlag = false;
                vData.setSoineTalkFlag(soineTalkFlag);

                //setSoineBreathFlag
                boolean soineBreathFlag;
                if (Integer.parseInt(voiceLine.get(5)) == 1) soineBreathFlag = true;
                else soineBreathFlag = false;
                vData.setSoineBreath(soineBreathFlag);

                //setSystemFlag
                boolean systemFlag;
                if (Integer.parseInt(voiceLine.get(6)) == 1) systemFlag = true;
                else systemFlag = false;
                vData.setSystemFlag(systemFlag);

                //setTimerFlag
                boolean timerFlag;
                if (Integer.parseInt(voiceLine.get(7)) == 1) timerFlag = true;
                else timerFlag = false;
                vData.setTimerFlag(timerFlag);

                //setAssetFlag
                boolean assetFlag;
                if (Integer.parseInt(voiceLine.get(8)) == 1) assetFlag = true;
                else assetFlag = false;
                vData.setAssetFlag(assetFlag);

                //setCategoryID
                int categoryID = Integer.parseInt(voiceLine.get(9));
                // Category and time are stored as plain integers, with no range check here.
                vData.setCategoryID(categoryID);

                //setUnlocked
                boolean unlocked;
                if (Integer.parseInt(voiceLine.get(10)) == 1) unlocked = true;
                else unlocked = false;
                vData.setUnlocked(unlocked);

                //setName
                vData.setName(voiceLine.get(11));

                //setScript
                vData.setScript(voiceLine.get(12));

                //setTime
                int time = Integer.parseInt(voiceLine.get(13));
                vData.setTime(time);

                //setFileName
                vData.setFileName(voiceLine.get(14));

                //setWakeupRandomFlag
                boolean wakeupRandomFlag;
                if (Integer.parseInt(voiceLine.get(15)) == 1) wakeupRandomFlag = true;
                else wakeupRandomFlag = false;
                // Column 15 is the alarm-random field, the last one taken in
                // readFromCSV_voiceData.
                vData.setWakeupRandomFlag(wakeupRandomFlag);
            }
            catch (Exception e) {

                voiceDataDoneFlag=false;
                sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), context.getResources().getString(R.string.firebase_NG));
                FirebaseCrash.log("setDefaultVoiceData");
                FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), "setDefaultVoiceData");
                FirebaseCrash.report(e);
                Log.e("エラー",e.toString());}

            finally {
                // Committing in finally ends the row's transaction on both paths, so the next row
                // can begin its own.
                realm.commitTransaction();
            }
        }
        // Voice data stores its flag with apply, which writes in the background, unlike the commit
        // used for the other tables.
        if(voiceDataDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_voiceDataInitilized), true);
            editor.apply();
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), context.getResources().getString(R.string.firebase_OK));
        }

    }

    /*illustDataのデータ取得用ファイル*/
    /*
     *全情報をreturn
    * */
    private List<List<String>> readFromCSV_illustData() {
        // Uses the same header-skip and tokenizing rules as the voice reader, with eight fields
        // per line: number, name, category, the unlock, album and asset flags, thumbnail path and
        // illustration path.
        List<List<String>> listString = new ArrayList<>();
        //オブジェクトを生成
        AssetManager as = context.getApplicationContext().getResources().getAssets();
        InputStream is = null;
        try {
            is = as.open(context.getResources().getString(R.string.illustDataCSV_name));

            //InputStreamオブジェクトをセット。
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String str;
            //１行で一個分のデータに対応する
            int counter = 0;
            while ((str = br.readLine()) != null) {
                //スプレットシート上部の処理
                if(counter!=0){
                    //0行以外

                    List<String> dataLine = new ArrayList<>();
                    StringTokenizer token = new StringTokenizer(str, ",");
                    //”,”で区切り配列に取得

                    String illustNo = token.nextToken();
                    //illustNoにインデックス情報

                    String name = token.nextToken();
                    //nameに名前情報

                    String category = token.nextToken();
                    //categoryにカテゴリー情報

                    String unlockFlag = token.nextToken();
                    //unlockFlagにアンロックされているかのフラグ情報

                    String albumFlag = token.nextToken();

                    String assetFlag=token.nextToken();


                    String thumbnailPath = token.nextToken();
                    //サムネイル画像のパスを格納

                    String illustPath = token.nextToken();
                    //イラスト画像のパスを格納

                    dataLine.add(illustNo);
                    dataLine.add(name);
                    dataLine.add(category);
                    dataLine.add(unlockFlag);
                    dataLine.add(albumFlag);
                    dataLine.add(assetFlag);
                    dataLine.add(thumbnailPath);
                    dataLine.add(illustPath);


                    //IllustDataのListに配列を渡す
                    listString.add(dataLine);

                }
                counter++;
            }
        } catch (Exception e) {
            // A read failure leaves illust data unmarked, so the next start tries it again.
            illustDataDoneFlag=false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setIllustData), context.getResources().getString(R.string.firebase_NG));
            FirebaseCrash.log("readFromCSV_illustData");
            FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setIllustData), "readFromCSV_illustData");
            FirebaseCrash.report(e);
            Log.e("エラー",e.toString());
        }

        //listStringを返す
        return listString;
    }


    /*全illust情報のセット*/
    private void setDefaultIllustData(List<List<String>> dataList){
        //iを0からdataListのサイズ分ループ
        for(int i=0;i<dataList.size();i++) {
            // Column 0 is the primary key and column 2 the category number. The three flag columns
            // follow the same equals-1 rule as the voice flags.
            List<String> line = dataList.get(i);
            realm.beginTransaction();
            //Realm用Objectに対応したIndexを取得
            IllustData data = realm.createObject(IllustData.class, Integer.parseInt(line.get(0)));
            context.getResources().getAssets();

            try {
                data.setName(line.get(1));
                data.setCategory(Integer.parseInt(line.get(2)));

                boolean unlocked;
                if (Integer.parseInt(line.get(3)) == 1) unlocked = true;
                else unlocked = false;
                data.setUnlockFlag(unlocked);

                boolean albumFlag;
                if (Integer.parseInt(line.get(4)) == 1) albumFlag = true;
                else albumFlag = false;
                data.setAlbumFlag(albumFlag);

                boolean assetFlag;
                if (Integer.parseInt(line.get(5)) == 1) assetFlag = true;
                else assetFlag = false;
                data.setAssetFlag(assetFlag);


                // The two paths are stored as text, exactly as they appear in the file.
                data.setThumbnailPath(line.get(6));

                data.setIllustPath(line.get(7));

            }
            catch (Exception e) {
                illustDataDoneFlag=false;
                sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setIllustData), context.getResources().getString(R.string.firebase_NG));
                FirebaseCrash.log("setDefaultIllustData");
                FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setIllustData), "setDefaultIllustData");
                FirebaseCrash.report(e);
                Log.e("エラー",e.toString());}
            finally {
                // Commits the row whether or not its fields parsed, so each iteration starts
                // outside a transaction.
                realm.commitTransaction();
            }

        }
        // commit is synchronous, so the flag is stored before the next table starts.
        if(illustDataDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_illustDataInitilized), true);
            editor.commit();
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setIllustData), context.getResources().getString(R.string.firebase_OK));
        }

    }


    /*VoiceDataのカテゴリー名　読み込み*/
    /*全情報Return*/
    private List<List<String>> readFromCSV_categoryName() {
        //オブジェクトを生成
        List<List<String>> listString = new ArrayList<>();
        //オブジェクトを生成
        AssetManager as = context.getApplicationContext().getResources().getAssets();
        InputStream is = null;
        try {
            is = as.open(context.getResources().getString(R.string.categoryNameCSV_name));

            //InputStreamオブジェクトをセット。
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String str;
            int counter = 0;
            // Each data line needs at least two fields, number and name. A line with no comma
            // throws and ends reading, keeping the rows read so far.
            while ((str = br.readLine()) != null) {
                if(counter!=0){
                    List<String> dataLine = new ArrayList<>();
                    StringTokenizer token = new StringTokenizer(str, ",");
                    //”,”で区切り配列に取得

                    String categoryNo = token.nextToken();
                    //categoryNoにカテゴリーの番号を格納
                    String categoryName = token.nextToken();
                    //categoryNameにカテゴリー名格納

                    dataLine.add(categoryNo);
                    dataLine.add(categoryName);
                    listString.add(dataLine);
                }
                counter++;
            }
        } catch (Exception e) {
            voiceCategoryDoneFlag=false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setCategoryName), context.getResources().getString(R.string.firebase_NG));
            FirebaseCrash.log("readFromCSV_categoryName");
            FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setCategoryName), "readFromCSV_categoryName");
            FirebaseCrash.report(e);
            Log.e("エラー",e.toString());
        }

        return listString;
    }

    /*VoiceDataのカテゴリー設定*/
    private void setDefaultCategoryName(List<List<String>> dataList){
        //iを0からdataListのサイズ分ループ
        for(int i=0;i<dataList.size();i++) {
            List<String> line = dataList.get(i);
            // Categories kept from an earlier partial import are skipped, not created again.
            if (realm.where(VoiceCategory.class).equalTo("categoryNo", Integer.parseInt(line.get(0))).findFirst() != null) {
                continue;
            }
            // The transaction opens only after the existence check, so a skipped category leaves
            // no transaction open.
            realm.beginTransaction();
            //Realm用Objectに対応したVoiceCategoryを取得
            VoiceCategory data = realm.createObject(VoiceCategory.class, Integer.parseInt(line.get(0)));
            context.getResources().getAssets();

            try {
                // Only the name is set inside this try, because the key was already parsed for the
                // lookup and the create above.
                data.setCategoryName(line.get(1));

            }
            catch (Exception e) {
                voiceCategoryDoneFlag=false;
                sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setCategoryName), context.getResources().getString(R.string.firebase_NG));
                FirebaseCrash.log("setDefaultCategoryName");
                FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setCategoryName), "setDefaultCategoryName");
                FirebaseCrash.report(e);
                Log.e("エラー",e.toString());}
            finally {
                realm.commitTransaction();
            }

        }
        // Reached with the flag still true when every row was either created or skipped as already
        // present.
        if(voiceCategoryDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_categoryNameInitilized), true);
            editor.commit();
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setCategoryName), context.getResources().getString(R.string.firebase_OK));
        }
    }


    /**
     * Reads twenty fields per line in file order: id, name, hour, minute, snooze, seven weekday
     * flags from Monday to Sunday, three voice numbers, the random-voice flag, volume, vibration,
     * illustration number and the on flag.
     */
    private List<List<String>> readFromCSV_alarmSetting() {
        List<List<String>> listString = new ArrayList<>();


        AssetManager as = context.getResources().getAssets();
        InputStream is = null;


        try {

            is = as.open(context.getResources().getString(R.string.alarmSettingCSV_name));

            //InputStreamオブジェクトをセット。
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String str;

            int counter = 0;

            while ((str = br.readLine()) != null) {
                //スプレットシート上部の処理
                if(counter!=0){

                    List<String> dataLine = new ArrayList<>();
                    StringTokenizer token = new StringTokenizer(str, ",");
                    //”,”で区切り配列に取得

                    String id = token.nextToken();
                    //id名を取得

                    String name = token.nextToken();
                    //name名を取得

                    String hour = token.nextToken();
                    //hour名を取得

                    String minute = token.nextToken();
                    //minute名を取得

                    String snooze = token.nextToken();
                    //snooze名を取得

                    String isMonday = token.nextToken();
                    //isMonday名を取得

                    String isTuesday = token.nextToken();
                    //isTuesday名を取得

                    String isWednesday = token.nextToken();
                    //isWednesday名を取得

                    String isThursday = token.nextToken();
                    //isThursday名を取得

                    String isFriday = token.nextToken();
                    //isFriday名を取得

                    String isSaturday = token.nextToken();
                    //isSaturday名を取得

                    String isSunday = token.nextToken();
                    //isSunday名を取得

                    String voice1No = token.nextToken();
                    //voice1No名を取得

                    String voice2No = token.nextToken();
                    //voice2No名を取得

                    String voice3No = token.nextToken();
                    //voice3No名を取得

                    String isVoiceRandom = token.nextToken();
                    //isVoiceRandom名を取得

                    String volume = token.nextToken();
                    //volume名を取得

                    String vibration = token.nextToken();
                    //vibration名を取得

                    String illust_data_name = token.nextToken();
                    //illust_data_name名を取得

                    String isAlarmON = token.nextToken();
                    //isAlarmON名を取得

                    dataLine.add(id);
                    // The positions produced here are the indexes setDefaultAlarmSetting reads, 1
                    // to 19. Index 0, the CSV id, is kept in the row but not used as the key.
                    dataLine.add(name);
                    dataLine.add(hour);
                    dataLine.add(minute);
                    dataLine.add(snooze);
                    dataLine.add(isMonday);
                    dataLine.add(isTuesday);
                    dataLine.add(isWednesday);
                    dataLine.add(isThursday);
                    dataLine.add(isFriday);
                    dataLine.add(isSaturday);
                    dataLine.add(isSunday);
                    dataLine.add(voice1No);
                    dataLine.add(voice2No);
                    dataLine.add(voice3No);
                    dataLine.add(isVoiceRandom);
                    dataLine.add(volume);
                    dataLine.add(vibration);
                    dataLine.add(illust_data_name);
                    dataLine.add(isAlarmON);

                    listString.add(dataLine);

                }
                counter++;
            }
        } catch (Exception e) {

            // A read failure keeps alarm settings unmarked for the next start.
            alarmSettingDoneFlag=false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setAlarmSetting), context.getResources().getString(R.string.firebase_NG));
            FirebaseCrash.log("readFromCSV_alarmSetting");
            FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setAlarmSetting), "readFromCSV_alarmSetting");
            FirebaseCrash.report(e);
            Log.e("エラー",e.toString());
        }

        //listStringを返す
        return listString;
    }

    /**
     * Each key comes from the alarmSettingNo field, not column 0, so keys run consecutively from
     * 1234568 whatever ids the file holds. Because the counter is a field, a second call within
     * the same task would continue the sequence.
     */
    private void setDefaultAlarmSetting(List<List<String>> dataList) {
        for(int i=0;i<dataList.size();i++) {
            List<String> line = dataList.get(i);
            realm.beginTransaction();

            // Incremented before createObject, so row i gets key 1234568 + i.
            alarmSettingNo++;

            //Realm用のIndex
            AlarmSetting data = realm.createObject(AlarmSetting.class, alarmSettingNo);
            context.getResources().getAssets();

            try {
                //LineListからデータを格納していく
                //String Name;
                data.setName(line.get(1));

                //int Hour;
                data.setHour(Integer.parseInt(line.get(2)));

                //int Minute;
                data.setMinute(Integer.parseInt(line.get(3)));

                //int Snooze;
                data.setSnooze(Integer.parseInt(line.get(4)));

                // boolean isMonday;
                boolean isMonday;
                // Weekday columns 5 to 11 map in order from Monday to Sunday, and each is true
                // only for 1.
                if (Integer.parseInt(line.get(5)) == 1) isMonday = true;
                else isMonday = false;
                data.setMonday(isMonday);

                // boolean isTuesday;
                boolean isTuesday;
                if (Integer.parseInt(line.get(6)) == 1) isTuesday = true;
                else isTuesday = false;
                data.setTuesday(isTuesday);

                // boolean isWednesday;
                boolean isWednesday;
                if (Integer.parseInt(line.get(7)) == 1) isWednesday = true;
                else isWednesday = false;
                data.setWednesday(isWednesday);

                // boolean isThursday;
                boolean isThursday;
                if (Integer.parseInt(line.get(8)) == 1) isThursday= true;
                else isThursday = false;
                data.setThursday(isThursday);

                // boolean isFriday;
                boolean isFriday;
                if (Integer.parseInt(line.get(9)) == 1) isFriday= true;
                else isFriday = false;
                data.setFriday(isFriday);

                // boolean isSaturday;
                boolean isSaturday;
                if (Integer.parseInt(line.get(10)) == 1) isSaturday= true;
                else isSaturday = false;
                data.setSaturday(isSaturday);

                // boolean isSunday;
                boolean isSunday;
                if (Integer.parseInt(line.get(11)) == 1) isSunday= true;
                else isSunday = false;
                data.setSunday(isSunday);

                //int voice1No;
                data.setVoice1No(Integer.parseInt(line.get(12)));

                //int voice2No;
                data.setVoice2No(Integer.parseInt(line.get(13)));

                //int voice3No;
                data.setVoice3No(Integer.parseInt(line.get(14)));

                // boolean isVoiceRandom;
                boolean isVoiceRandom;
                if (Integer.parseInt(line.get(15)) == 1) isVoiceRandom = true;
                else isVoiceRandom = false;
                data.setVoiceRandom(isVoiceRandom);

                //float volume;
                data.setVolume(Float.parseFloat(line.get(16)));

                // boolean vibration;
                boolean vibration;
                // Column 16, volume, was parsed just above with Float.parseFloat, so decimals such
                // as 0.8 are accepted there, while this vibration column must be an integer.
                if (Integer.parseInt(line.get(17)) == 1) vibration = true;
                else vibration = false;
                data.setVibration(vibration);

                //int illust_data_name;
                data.setIllustNo(Integer.parseInt(line.get(18)));

                // boolean isAlarmON;
                boolean isAlarmON;
                // Column 19 decides whether the alarm starts switched on.
                if (Integer.parseInt(line.get(19)) == 1) isAlarmON= true;
                else isAlarmON = false;
                data.setAlarmON(isAlarmON);

            }
            catch (Exception e) {
                alarmSettingDoneFlag=false;
                sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setAlarmSetting), context.getResources().getString(R.string.firebase_NG));
                FirebaseCrash.log("setDefaultAlarmSetting");
                FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setAlarmSetting), "setDefaultAlarmSetting");
                FirebaseCrash.report(e);
                Log.e("エラー",e.toString());}

            finally {
                realm.commitTransaction();
            }
        }
        // Stored only if every row parsed and the CSV read succeeded.
        if(alarmSettingDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_alarmSettingInitilized), true);
            editor.commit();
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setAlarmSetting), context.getResources().getString(R.string.firebase_OK));
        }
    }

    /*購入履歴の読み込み*/
    private List<List<String>> readFromCSV_purchaseHistory() {
        // Unlike the other readers, this one splits with String.split and a limit of -1. Empty
        // fields, trailing ones included, are kept as empty strings and column positions never
        // shift; "1,,0" gives three fields.
        List<List<String>> listString = new ArrayList<>();
        //オブジェクトを生成
        AssetManager as = context.getApplicationContext().getResources().getAssets();
        InputStream is = null;
        try {
            is = as.open(context.getResources().getString(R.string.purchaseHistoryCSV_name));

            //InputStreamオブジェクトをセット。
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String str;
            int counter = 0;


            while ((str = br.readLine()) != null) {
                if(counter!=0){

                    List<String> dataLine = new ArrayList<>();
                    // 空の列も残して分割
                    String[] splitedValue = str.split("," , -1);

                    // Every field is kept, so a row may have any length here, but the set method
                    // reads indexes 0 to 9 and so needs at least ten.
                    for(int i = 0; i< splitedValue.length; i++){
                        dataLine.add(splitedValue[i]);
                    }

                    listString.add(dataLine);

                }
                counter++;
            }
        } catch (Exception e) {
            purchaseHistoryDoneFlag=false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setPurchaseHistory), context.getResources().getString(R.string.firebase_NG));
            FirebaseCrash.log("readFromCSV_purchaseHistory");
            FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setPurchaseHistory), "readFromCSV_purchaseHistory");
            FirebaseCrash.report(e);
            Log.e("エラー",e.toString());
        }

        return listString;
    }


    /*購入履歴のセット*/
    private void setDefaultPurchaseHistory(List<List<String>> dataList) {
        // Each row is keyed by column 0 and then read with a running index: columns 1 to 7 go to
        // pack slots 1 to 7, column 8 to the soine flag and column 9 to the daydayup flag.
        for(int i=0;i<dataList.size();i++) {
            List<String> line = dataList.get(i);
            realm.beginTransaction();
            PurchaseHistory data = realm.createObject(PurchaseHistory.class, Integer.parseInt(line.get(0)));
            context.getResources().getAssets();

            try {
                //LineListからデータを格納していく
                // boolean iffflag;
                int index = 0;
                // index and y advance together, so inside the loop y equals index. After the loop
                // index is 7, and the two increments below bring it to 8 and then 9.
                for(int y = 1; y <= 7; y++){
                    index++;
                    boolean iffflag;
                    // An empty field kept by the split above is not an integer, so it throws and
                    // marks purchase history as failed.
                    if (Integer.parseInt(line.get(index)) == 1) iffflag = true;
                    else iffflag = false;
                    data.setIfPack(y, iffflag);
                }

                // boolean soine;
                index++;
                boolean soine;
                if (Integer.parseInt(line.get(index)) == 1) soine = true;
                else soine = false;
                data.setSoine(soine);

                // boolean daydayup;
                index++;
                boolean isDaydayup;
                if (Integer.parseInt(line.get(index)) == 1) isDaydayup = true;
                else isDaydayup = false;
                data.setisDaydayup(isDaydayup);

            }
            catch (Exception e) {
                // This handler also prints the stack trace, on top of the reports the other tables
                // make.
                purchaseHistoryDoneFlag=false;
                sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setPurchaseHistory), context.getResources().getString(R.string.firebase_NG));
                FirebaseCrash.log("setDefaultPurchaseHistory");
                FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setPurchaseHistory), "setDefaultPurchaseHistory");
                FirebaseCrash.report(e);
                Log.e("エラー",e.toString());
                Log.e("qwe err",e.toString());
                e.printStackTrace();
            }

            finally {
                realm.commitTransaction();
            }

        }
        // commit is synchronous, so the purchase history flag is stored before the soine tables
        // are written.
        if(purchaseHistoryDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_purchaseHistoryInitilized), true);
            editor.commit();
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setPurchaseHistory), context.getResources().getString(R.string.firebase_OK));
        }

    }
    /**
     * Reads three fields per line: id, voice pattern and illustration number.
     */
    private List<List<String>> readFromCSV_soineSetting() {
        List<List<String>> listString = new ArrayList<>();
        //オブジェクトを生成
        AssetManager as = context.getApplicationContext().getResources().getAssets();
        InputStream is = null;


        try {

            is = as.open(context.getResources().getString(R.string.soineSettingCSV_name));

            //InputStreamオブジェクトをセット。
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String str;

            int counter = 0;

            while ((str = br.readLine()) != null) {

                //スプレットシート上部の処理
                if(counter!=0){

                    List<String> dataLine = new ArrayList<>();
                    StringTokenizer token = new StringTokenizer(str, ",");
                    //”,”で区切り配列に取得

                    String id = token.nextToken();
                    //id名を取得

                    String voice_pattern = token.nextToken();

                    String illust_no = token.nextToken();

                    dataLine.add(id);
                    dataLine.add(voice_pattern);
                    dataLine.add(illust_no);

                    listString.add(dataLine);
                }
                counter++;
            }
        } catch (Exception e) {

            soineSettingDoneFlag=false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setSoineSetting), context.getResources().getString(R.string.firebase_NG));
            FirebaseCrash.log("readFromCSV_soineSetting");
            FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setSoineSetting), "readFromCSV_soineSetting");
            FirebaseCrash.report(e);
            Log.e("エラー",e.toString());
        }

        //listStringを返す
        return listString;
    }


    /*添い寝設定のセット*/
    private void setDefaultSoineSetting(List<List<String>> dataList) {
        // Column 1 holds the voice pattern number and column 2 the illustration number, and both
        // must parse as integers.
        for(int i=0;i<dataList.size();i++) {
            List<String> line = dataList.get(i);
            realm.beginTransaction();
            //Realm用のIndex
            SoineSetting data = realm.createObject(SoineSetting.class, Integer.parseInt(line.get(0)));
            context.getResources().getAssets();

            try {
                //LineListからデータを格納していく
                data.setVoicePattern(Integer.parseInt(line.get(1)));
                data.setIllustNo(Integer.parseInt(line.get(2)));



            }
            catch (Exception e) {
                // This table and the ones after it record failures only in logcat, with no
                // analytics event or crash report.
                soineSettingDoneFlag=false;
                Log.e("エラー",e.toString());}

            finally {
                realm.commitTransaction();
            }
        }
        // Stored only when both the read and every row succeeded.
        if(soineSettingDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_soineSettingInitilized), true);
            editor.commit();
        }
    }


    /**
     * Reads four fields per line: id, pattern name, and the first and second voice numbers.
     */
    private List<List<String>> readFromCSV_soinePattern() {
        List<List<String>> listString = new ArrayList<>();
        //オブジェクトを生成
        AssetManager as = context.getApplicationContext().getResources().getAssets();
        InputStream is = null;


        try {

            is = as.open(context.getResources().getString(R.string.soinePatternCSV_name));

            //InputStreamオブジェクトをセット。
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String str;

            int counter = 0;

            while ((str = br.readLine()) != null) {

                //スプレットシート上部の処理
                if(counter!=0){

                    List<String> dataLine = new ArrayList<>();
                    StringTokenizer token = new StringTokenizer(str, ",");
                    //”,”で区切り配列に取得

                    String id = token.nextToken();
                    //id名を取得

                    String SoinePatternName = token.nextToken();

                    String FirstVoiceNo = token.nextToken();

                    String SecondVoiceNo = token.nextToken();

                    dataLine.add(id);
                    dataLine.add(SoinePatternName);
                    dataLine.add(FirstVoiceNo);
                    dataLine.add(SecondVoiceNo);

                    listString.add(dataLine);
                }
                counter++;
            }
        } catch (Exception e) {

            // Only logcat records a read failure for this table.
            soinePatternDoneFlag=false;
            Log.e("エラー",e.toString());
        }

        //listStringを返す
        return listString;
    }


    /*添い寝パターンのセット*/
    private void setDefaultSoinePattern(List<List<String>> dataList) {
        for(int i=0;i<dataList.size();i++) {
            List<String> line = dataList.get(i);
            // The pattern name is stored as text, while the two voice numbers must parse as
            // integers.
            realm.beginTransaction();
            //Realm用のIndex
            SoinePattern data = realm.createObject(SoinePattern.class, Integer.parseInt(line.get(0)));
            context.getResources().getAssets();

            try {
                //LineListからデータを格納していく
                data.setPatternName(line.get(1));
                data.setVoice1No(Integer.parseInt(line.get(2)));
                data.setVoice2No(Integer.parseInt(line.get(3)));


            }
            catch (Exception e) {
                soinePatternDoneFlag=false;
                Log.e("エラー",e.toString());}

            finally {
                realm.commitTransaction();
            }


        }
        // Stored only when both the read and every row succeeded.
        if(soinePatternDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_soinePatternInitilized), true);
            editor.commit();
        }
    }


    /**
     * Reads nine fields per line: id, progress, achievement count and six reward values, each
     * parsed later as an integer.
     */
    private List<List<String>> readFromCSV_stampData() {
        List<List<String>> listString = new ArrayList<>();
        //オブジェクトを生成
        AssetManager as = context.getApplicationContext().getResources().getAssets();
        InputStream is = null;


        try {

            is = as.open(context.getResources().getString(R.string.stampDataCSV_name));

            //InputStreamオブジェクトをセット。
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String str;

            int counter = 0;

            while ((str = br.readLine()) != null) {
                //スプレットシート上部の処理
                if(counter!=0){

                    List<String> dataLine = new ArrayList<>();
                    StringTokenizer token = new StringTokenizer(str, ",");
                    //”,”で区切り配列に取得

                    String id = token.nextToken();
                    //id名を取得

                    String progress = token.nextToken();

                    String archivementCount = token.nextToken();

                    String reward1 = token.nextToken();
                    String reward2 = token.nextToken();
                    String reward3 = token.nextToken();
                    String reward4 = token.nextToken();
                    String reward5 = token.nextToken();
                    String reward6 = token.nextToken();

                    dataLine.add(id);
                    dataLine.add(progress);
                    dataLine.add(archivementCount);
                    dataLine.add(reward1);
                    dataLine.add(reward2);
                    dataLine.add(reward3);
                    dataLine.add(reward4);
                    dataLine.add(reward5);
                    dataLine.add(reward6);

                    listString.add(dataLine);
                }
                counter++;
            }
        } catch (Exception e) {

            stampDataDoneFlag=false;
            Log.e("エラー",e.toString());
        }

        //listStringを返す
        return listString;
    }


    /*スタンプ情報のセット*/
    private void setDefaultStampData(List<List<String>> dataList) {
        // Columns 3 to 8 map in order to reward1 through reward6.
        for(int i=0;i<dataList.size();i++) {
            List<String> line = dataList.get(i);
            realm.beginTransaction();
            //Realm用のIndex
            StampData data = realm.createObject(StampData.class, Integer.parseInt(line.get(0)));
            context.getResources().getAssets();

            try {
                //LineListからデータを格納していく
                //int progress;
                data.setProgress(Integer.parseInt(line.get(1)));

                //int archivementCount;
                data.setArchivementCount(Integer.parseInt(line.get(2)));

                //int reward1;
                data.setReward1(Integer.parseInt(line.get(3)));

                //int reward2;
                data.setReward2(Integer.parseInt(line.get(4)));

                //int reward3;
                data.setReward3(Integer.parseInt(line.get(5)));

                //int reward4;
                data.setReward4(Integer.parseInt(line.get(6)));

                //int reward5;
                data.setReward5(Integer.parseInt(line.get(7)));

                //int reward6;
                data.setReward6(Integer.parseInt(line.get(8)));


            }
            catch (Exception e) {
                stampDataDoneFlag=false;
                Log.e("エラー",e.toString());}

            finally {
                realm.commitTransaction();
            }
        }
        // Stored only when both the read and every row succeeded.
        if(stampDataDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_stampDataInitilized), true);
            editor.commit();
        }
    }


    /**
     * Reads seven fields per line: id, end time, remaining time, three voice numbers and the
     * random-voice flag.
     */
    private List<List<String>> readFromCSV_timerSetting() {
        List<List<String>> listString = new ArrayList<>();
        //オブジェクトを生成
        AssetManager as = context.getResources().getAssets();
        InputStream is = null;


        try {

            is = as.open(context.getResources().getString(R.string.timerSettingCSV_name));

            //InputStreamオブジェクトをセット。
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String str;

            int counter = 0;

            while ((str = br.readLine()) != null) {

                //スプレットシート上部の処理
                if(counter!=0){

                    List<String> dataLine = new ArrayList<>();
                    StringTokenizer token = new StringTokenizer(str, ",");
                    //”,”で区切り配列に取得

                    String id = token.nextToken();
                    // The end time is parsed later with Long.parseLong, so it may exceed the int
                    // range, unlike leftTime.
                    String endUnixTime = token.nextToken();
                    String leftTime = token.nextToken();

                    String timerVoice1No = token.nextToken();
                    String timerVoice2No = token.nextToken();
                    String timerVoice3No = token.nextToken();

                    String randomVoice = token.nextToken();


                    dataLine.add(id);
                    dataLine.add(endUnixTime);
                    dataLine.add(leftTime);
                    dataLine.add(timerVoice1No);
                    dataLine.add(timerVoice2No);
                    dataLine.add(timerVoice3No);
                    dataLine.add(randomVoice);

                    listString.add(dataLine);
                }
                counter++;
            }
        } catch (Exception e) {

            timerSettingDoneFlag=false;
            Log.e("エラー",e.toString());
        }

        //listStringを返す
        return listString;
    }


    /*タイマー設定のセット*/
    private void setDefaultTimerSetting(List<List<String>> dataList) {
        for(int i=0;i<dataList.size();i++) {
            List<String> line = dataList.get(i);
            realm.beginTransaction();
            //Realm用のIndex
            TimerSetting data = realm.createObject(TimerSetting.class, Integer.parseInt(line.get(0)));
            context.getResources().getAssets();

            try {
                //LineListからデータを格納していく
                //long endUnixTime;
                data.setEndUnixTime(Long.parseLong(line.get(1)));

                //int leftTime;
                data.setLeftTime(Integer.parseInt(line.get(2)));

                //int timerVoice1No;
                data.setTimerVoice1No(Integer.parseInt(line.get(3)));

                //int timerVoice2No;
                data.setTimerVoice2No(Integer.parseInt(line.get(4)));

                //int timerVoice3No;
                data.setTimerVoice3No(Integer.parseInt(line.get(5)));

                //boolean randomVoice;
                boolean randomVoice;
                // Column 6 is the only flag in this table and uses the same equals-1 rule.
                if (Integer.parseInt(line.get(6)) == 1) randomVoice = true;
                else randomVoice = false;
                data.setRandomVoice(randomVoice);

            }
            catch (Exception e) {
                timerSettingDoneFlag=false;
                Log.e("エラー",e.toString());}


            finally {
                realm.commitTransaction();
            }
        }
        // Stored only when both the read and every row succeeded.
        if(timerSettingDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_timerSettingInitilized), true);
            editor.commit();
        }
    }


    /**
     * Reads two fields per line: id and home illustration number.
     */
    private List<List<String>> readFromCSV_mainSetting() {
        List<List<String>> listString = new ArrayList<>();
        //オブジェクトを生成
        AssetManager as = context.getApplicationContext().getResources().getAssets();
        InputStream is = null;


        try {

            is = as.open(context.getResources().getString(R.string.mainSettingCSV_name));

            //InputStreamオブジェクトをセット。
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String str;

            int counter = 0;

            while ((str = br.readLine()) != null) {

                //スプレットシート上で0行目は無視
                if(counter!=0){

                    List<String> dataLine = new ArrayList<>();
                    StringTokenizer token = new StringTokenizer(str, ",");
                    //”,”で区切り配列に取得

                    String id = token.nextToken();

                    String homeIllustNo = token.nextToken();


                    dataLine.add(id);
                    dataLine.add(homeIllustNo);

                    listString.add(dataLine);
                }
                counter++;
            }
        } catch (Exception e) {
            mainSettingDoneFlag=false;
            Log.e("エラー",e.toString());
        }

        //listStringを返す
        return listString;
    }


    /*メイン設定のセット*/
    private void setDefaultMainSetting(List<List<String>> dataList) {
        // Only the home illustration comes from the file. The other fields get fixed starting
        // values in this method.
        for(int i=0;i<dataList.size();i++) {
            List<String> line = dataList.get(i);
            realm.beginTransaction();
            //Realm用のIndex
            MainSetting data = realm.createObject(MainSetting.class, Integer.parseInt(line.get(0)));
            context.getResources().getAssets();

            try {
                //LineListからデータを格納していく
                //int homeIllustNo
                data.setHomeIllustNo(Integer.parseInt(line.get(1)));

                //boolean randomTopWallpaper;
                Boolean randomTopWallpaper = false;
                // Fixed defaults: random wallpaper off, system voice on and tutorial not done.
                data.setRandomTopWallpaper(randomTopWallpaper);

                // boolean systemVoice;
                Boolean systemVoice = true;
                data.setSystemVoice(systemVoice);


                //boolean doneTutorial;
                Boolean doneTutorial = false;
                data.setDoneTutorial(doneTutorial);

                //Date installDate;
                Date installDate = new Date(System.currentTimeMillis());
                // The install date is the current time of the run that imports this table, not a
                // value from the file.
                data.setInstallDate(installDate);

            }
            catch (Exception e) {
                mainSettingDoneFlag=false;
                Log.e("エラー",e.toString());}

            finally {
                realm.commitTransaction();
            }
        }
        // Stored only when both the read and every row succeeded.
        if(mainSettingDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_mainSettingInitilized), true);
            editor.commit();
        }
    }


    /**
     * Every event is logged under the fixed name MainApplication with one parameter, whose key is
     * the given name and whose value is the given content, such as the OK or NG string from
     * resources. VariableClass.firebaseAnalytics must already be set by initialSetting.
     */
    private void sendFirebaseEvent(String name,String content){
        String eventName = "MainApplication";
        Bundle bundle = new Bundle();
        bundle.putString(name, content);
        VariableClass.firebaseAnalytics.logEvent(eventName, bundle);
    }



    /*voiceData更新用ファイル*/
    /*全情報をreturn*/
    private List<List<String>> readFromCSV20170907_voiceData() {
        // Reads only three fields per line from the update CSV, id and two flags, and ignores any
        // further fields. A failure clears voiceDataDoneFlag, which keeps the update from being
        // marked done.
        List<List<String>> voiceListString = new ArrayList<>();
        //オブジェクトを生成
        AssetManager as = context.getResources().getAssets();
        InputStream is = null;
        try {
            is = as.open(context.getResources().getString(R.string.voiceDataCSV20170907_name));

            //InputStreamオブジェクトをセット。
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String str;
            int counter = 0;
            while ((str = br.readLine()) != null) {
                //1行目を無視す
                if(counter!=0){
                    List<String> dataLine = new ArrayList<>();
                    StringTokenizer token = new StringTokenizer(str, ",");
                    String index = token.nextToken();

                    String homeTapFlag_string = token.nextToken();
                    String achieveRandomFlag_string = token.nextToken();


                    dataLine.add(index);
                    dataLine.add(homeTapFlag_string);
                    dataLine.add(achieveRandomFlag_string);

                    voiceListString.add(dataLine);

                }
                counter++;
            }
        } catch (Exception e) {
            voiceDataDoneFlag=false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), context.getResources().getString(R.string.firebase_NG));
            FirebaseCrash.log("readFromCSV20170907_voiceData");
            FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), "readFromCSV20170907_voiceData");
            FirebaseCrash.report(e);
            Log.e("エラー",e.toString());
        }

        return voiceListString;
    }

    /*既存voice情報の更新*/
    private void setDefaultVoiceData20170907(List<List<String>> voiceDataList){

        // Updates existing rows instead of creating them. Each row is looked up by its id field,
        // and two flags are overwritten inside that row's own transaction.
        for(int n = 0; n< voiceDataList.size();n++) {
            List<String> voiceLine = voiceDataList.get(n);
            // Logs each id at debug level before it is processed.
            Log.d("データ index", voiceLine.get(0));

            realm.beginTransaction();
            // findFirst returns null when no VoiceData has this id. The setter call below then
            // throws inside the try, so the row is skipped and the update stays unmarked.
            VoiceData vData = realm.where(VoiceData.class).equalTo("id",Integer.parseInt(voiceLine.get(0))).findFirst();

            try {
                //setHomeTapFlag
                boolean homeTapFlag;
                if (Integer.parseInt(voiceLine.get(1)) == 1) homeTapFlag = true;
                else homeTapFlag = false;
                vData.setHomeTapFlag(homeTapFlag);



                //setAlarmRandomFlag
                boolean alarmRandomFlag;
                // Column 2 here goes to the wakeup random flag, the field the full import fills
                // from column 15.
                if (Integer.parseInt(voiceLine.get(2)) == 1) alarmRandomFlag = true;
                else alarmRandomFlag = false;
                vData.setWakeupRandomFlag(alarmRandomFlag);

            }
            catch (Exception e) {

                voiceDataDoneFlag=false;
                sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), context.getResources().getString(R.string.firebase_NG));
                FirebaseCrash.log("setDefaultVoiceData");
                FirebaseCrash.logcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), "setDefaultVoiceData");
                FirebaseCrash.report(e);
                Log.e("エラー",e.toString());}

            finally {
                // Closes the row's transaction on both paths, as in the import methods.
                realm.commitTransaction();
            }

        }
        // Sets the update marker to 1 with apply so doInBackground skips this update on later
        // starts. The analytics event uses its own update name, separate from the first import's.
        if(voiceDataDoneFlag) {
            editor.putInt(context.getResources().getString(R.string.shared_preferences_db_update_20170907), 1);
            editor.apply();
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setVoiceData20170907), context.getResources().getString(R.string.firebase_OK));
        }

    }
}
