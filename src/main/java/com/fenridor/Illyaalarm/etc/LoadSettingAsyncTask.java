/*
 * Seeds and refreshes the app's local Realm database from CSV files in the assets, and records in
 * SharedPreferences which tables have been imported so that each table is imported only until it
 * succeeds once. Construction runs on the calling thread and does real work there: it picks the
 * current language, may clear the voice and illustration flags, may upsert the purchase-object
 * table, and only then reads the eleven initialized flags. doInBackground opens the Realm and,
 * only when some flag is still false, first parses every pending CSV into string rows while
 * publishing percentage progress, then writes those rows into Realm with one transaction per new
 * row. A table is marked initialized only if its done flag survived both its reader and its
 * writer, and the callback is told of start, progress, end and cancellation through the AsyncTask
 * hooks on the UI thread.
 */
package com.fenridor.Illyaalarm.etc;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.dataModel.AlarmSetting;
import com.fenridor.Illyaalarm.dataModel.ELangType;
import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.dataModel.MPurchaseObj;
import com.fenridor.Illyaalarm.dataModel.MainSetting;
import com.fenridor.Illyaalarm.dataModel.MasterDataManager;
import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.dataModel.SoinePattern;
import com.fenridor.Illyaalarm.dataModel.SoineSetting;
import com.fenridor.Illyaalarm.dataModel.StampData;
import com.fenridor.Illyaalarm.dataModel.TimerSetting;
import com.fenridor.Illyaalarm.dataModel.VoiceCategory;
import com.fenridor.Illyaalarm.dataModel.VoiceData;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The progress type carries percentage labels such as "40%", and doInBackground returns the empty
 * string whenever it completes normally.
 */
public class LoadSettingAsyncTask extends AsyncTask<Void, String, String> {

    /**
     * Editor on the initialization-flag preferences, created in the constructor and used by the
     * language check, the update step and the purchase-object upsert; setAllSetting replaces it
     * with a fresh editor on the same file before the per-table writes.
     */
    SharedPreferences.Editor editor;
    /**
     * Opened by initialSetting on the background thread and closed at the end of doInBackground,
     * so it is null until then and no setDefault method may run before initialSetting. It is a
     * different variable from the local Realm that initArenaConfig obtains through
     * VariableClass.getRealm.
     */
    private Realm realm = null;

    /**
     * Per-table success flags: each starts true and is cleared by any caught exception in that
     * table's CSV reader or Realm writer, and the writer records the table as initialized only
     * while its flag is still true. A reader failure therefore also blocks the initialized flag,
     * even though the rows parsed before the failure are still written.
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
     * Cleared when the purchase-object upsert throws; then neither its initialized flag nor its
     * update marker is written, so checkArena runs the upsert again on the next construction
     * because the marker is still not 1.
     */
    boolean checkPurchaseObjDataDoFlag = true;

    /**
     * Parsed CSV rows, one inner list of column strings per data row. loadAllSetting fills a list
     * only when that table's check flag is false, and setAllSetting reads it under the same
     * condition, so a skipped table leaves its list null and never touches it.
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
    private LoadingSettingAsyncTaskCallback asyncTaskCallback = null;
    /**
     * Source of generated alarm ids: it is pre-incremented once per alarm CSV row, so with the
     * starting value set in the constructor the first row gets 1234568 and the second 1234569.
     */
    private int alarmSettingNo;

    /**
     * Snapshot of the persisted initialized flags, taken in the constructor after checkCsv; true
     * means the table was fully imported on an earlier run and is skipped. The snapshot is not
     * refreshed when a table finishes during this run.
     */
    boolean checkVoiceData = false;
    boolean checkIllustData = false;
    boolean checkCategoryName = false;
    boolean checkAlarmSetting = false;
    boolean checkPurchaseHistory = false;
    boolean checkSoineSetting = false;
    boolean checkSoinePattern = false;
    boolean checkStampData = false;
    boolean checkTimerSetting = false;
    boolean checkMainSetting = false;
    boolean checkPurchaseObjData = false;

    /**
     * Runs on the thread that creates the task. The order matters: checkCsv may clear the voice
     * and illust flags with a synchronous commit and may write the purchase-object flag, so the
     * flags are read only afterwards to see those changes. getBoolean defaults to false, so on a
     * fresh install every table is pending.
     */
    public LoadSettingAsyncTask(Context context, Application application, LoadingSettingAsyncTaskCallback asyncTaskCallback) {
        this.context = context;
        this.application = application;
        this.asyncTaskCallback = asyncTaskCallback;

        alarmSettingNo = 1234567;

        // All flags, update markers and the last language live in this one private preferences
        // file, named by a resource string.
        SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferences_initilizedFlag), Context.MODE_PRIVATE);
        editor = pref.edit();

        checkCsv();

        checkVoiceData = pref.getBoolean(context.getResources().getString(R.string.flag_voiceDataInitilized), false);
        checkIllustData = pref.getBoolean(context.getResources().getString(R.string.flag_illustDataInitilized), false);
        checkCategoryName = pref.getBoolean(context.getResources().getString(R.string.flag_categoryNameInitilized), false);
        checkAlarmSetting = pref.getBoolean(context.getResources().getString(R.string.flag_alarmSettingInitilized), false);
        checkPurchaseHistory = pref.getBoolean(context.getResources().getString(R.string.flag_purchaseHistoryInitilized), false);
        checkSoineSetting = pref.getBoolean(context.getResources().getString(R.string.flag_soineSettingInitilized), false);
        checkSoinePattern = pref.getBoolean(context.getResources().getString(R.string.flag_soinePatternInitilized), false);
        checkStampData = pref.getBoolean(context.getResources().getString(R.string.flag_stampDataInitilized), false);
        checkTimerSetting = pref.getBoolean(context.getResources().getString(R.string.flag_timerSettingInitilized), false);
        checkMainSetting = pref.getBoolean(context.getResources().getString(R.string.flag_mainSettingInitilized), false);
        checkPurchaseObjData = pref.getBoolean(context.getResources().getString(R.string.flag_purchaseObjInitilized), false);
    }

    /**
     * True only when all eleven tables were marked initialized at construction time, in which case
     * doInBackground skips parsing and writing entirely. Because the snapshot is not refreshed, a
     * call after the task has run still reflects the state from before it.
     */
    public boolean checkAllInitilized() {
        return checkVoiceData && checkIllustData && checkCategoryName && checkAlarmSetting && checkPurchaseHistory && checkSoineSetting &&
                checkSoinePattern && checkStampData && checkTimerSetting && checkMainSetting && checkPurchaseObjData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Invoked before doInBackground starts; a null callback turns every notification off
        // without affecting the import.
        if (null != asyncTaskCallback) {
            asyncTaskCallback.preExecute();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The result string is not passed on; the callback only learns that the task finished.
        if (null != asyncTaskCallback) {
            asyncTaskCallback.postExecute();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (null != asyncTaskCallback) {
            // Receives the labels published by loadAllSetting, in ten-point steps from "0%" to
            // "100%".
            asyncTaskCallback.progressUpdate(values);
        }

    }

    @Override
    protected void onCancelled(String o) {
        super.onCancelled();
        // The cancel result is forwarded as is; the no-argument variant below passes the empty
        // string, so the callback receives a string either way.
        if (null != asyncTaskCallback) {
            asyncTaskCallback.cancelled(o);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (null != asyncTaskCallback) {
            asyncTaskCallback.cancelled("");
        }
    }

    /**
     * initialSetting has to come first because it opens the Realm that every writer uses. The
     * close at the end happens on this same background thread, since a Realm instance belongs to
     * the thread that opened it. When every table is already initialized, a run only does the
     * setup and then closes the Realm.
     */
    @Override
    protected String doInBackground(Void... voids) {
        Log.d("qwe initialSetting", "initialSetting");
        initialSetting();
        if (!checkAllInitilized()) {
            // All pending tables are parsed before any is written, so a reader failure has already
            // cleared its done flag by the time the matching writer decides whether to mark the
            // table as initialized.
            loadAllSetting();
            setAllSetting();
            initConfig();
        }
        realm.close();
        return "";
    }

    /**
     * Contract for the host: preExecute and postExecute bracket the run, progressUpdate gets the
     * percentage labels, and cancelled gets either the cancel result or the empty string.
     */
    public interface LoadingSettingAsyncTaskCallback {
        void preExecute();

        void postExecute();

        void progressUpdate(String[] values);

        void cancelled(String o);
    }

    /**
     * Called from the constructor before the flags are read. Both steps write through the
     * constructor's editor, and any flags they change are already visible when the constructor
     * reads them.
     */
    public void checkCsv() {
        Log.d("qwe checkCsv", context.getString(R.string.translate) + " " + context.getString(R.string.translate_jp));

        //check language
        checkArena();

        //update
        update20181213();
    }

    /**
     * One-time migration keyed by an int marker in the initialization preferences: while the
     * marker is not 1, it sets the marker to 1 and clears the voice and illust initialized flags,
     * which forces those two tables to be imported again in this run. commit is synchronous, so
     * the constructor's later getBoolean calls read false. Since both writers skip ids that are
     * already stored, the re-import only adds rows that are missing from Realm.
     */
    private void update20181213() {
        SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferences_initilizedFlag), Context.MODE_PRIVATE);
        int update_20180213_150_voiceDataInt = pref.getInt(context.getString(R.string.shared_preferences_db_update_201801213_150_VoiceData), 0);
        if (update_20180213_150_voiceDataInt != 1) {
            editor.putInt(context.getResources().getString(R.string.shared_preferences_db_update_201801213_150_VoiceData), 1);
            editor.putBoolean(context.getResources().getString(R.string.flag_voiceDataInitilized), false);
            editor.putBoolean(context.getResources().getString(R.string.flag_illustDataInitilized), false);
            editor.commit();
        }
    }

    /**
     * Picks MasterDataManager.curLang by comparing the translate resource with each language's
     * marker resource in turn; the first match wins, and if none matches curLang keeps whatever
     * value it already had.
     */
    private void checkArena() {
        //言語判定//
        if (context.getString(R.string.translate).equals(context.getString(R.string.translate_jp))) {
            // curLang is a static field on MasterDataManager, so the choice made here is what
            // every other reader of that field sees.
            MasterDataManager.curLang = ELangType.jp;
        } else if (context.getString(R.string.translate).equals(context.getString(R.string.translate_scn))) {
            MasterDataManager.curLang = ELangType.scn;
        } else if (context.getString(R.string.translate).equals(context.getString(R.string.translate_twcn))) {
            MasterDataManager.curLang = ELangType.twcn;
        } else if (context.getString(R.string.translate).equals(context.getString(R.string.translate_hkcn))) {
            MasterDataManager.curLang = ELangType.hkcn;
        } else if (context.getString(R.string.translate).equals(context.getString(R.string.translate_en))) {
            MasterDataManager.curLang = ELangType.en;
        }

        SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferences_initilizedFlag), Context.MODE_PRIVATE);
        int update_20180213_150_shopIndex = pref.getInt(context.getString(R.string.shared_preferences_db_update_201801213_150_MPurchaseObj), 0);
        String last_lang = pref.getString(context.getResources().getString(R.string.last_Lang), "");
        // The purchase-object table is synchronised again when no language is stored yet, when the
        // stored string differs from curLang.toString(), or when the purchase-object update marker
        // is not yet 1. The marker is written only when the upsert succeeds, so a failed upsert is
        // retried on the next construction even if the language is unchanged.
        if (last_lang.isEmpty() || !last_lang.equals(MasterDataManager.curLang.toString()) || update_20180213_150_shopIndex != 1) {
            //              更新
            editor.putString(context.getString(R.string.last_Lang), MasterDataManager.curLang.toString());
            // apply is asynchronous, but it updates the in-memory preferences at once, so the
            // language is recorded before the upsert starts, whether or not the upsert succeeds.
            editor.apply();
            initArenaConfig();
        }
    }

    /**
     * Upserts the purchase-object master rows from the CSV in a single transaction on the
     * constructing thread. Rows are matched by id: a stored match has its descriptive fields
     * overwritten from the CSV but keeps its isOpen value, and an id not yet stored is created
     * with every field, isOpen included, taken from the CSV. It returns true, and records both the
     * initialized flag and the update marker, only when no exception occurred.
     */
    private boolean initArenaConfig() {
        //Arena配置//
        Realm realm = VariableClass.getRealm(context);

        // Any exception inside the try is caught, and the finally still commits, so rows created
        // or updated before the failure stay in Realm even though success is not recorded.
        realm.beginTransaction();
        try {

            // The CSV text comes from ReadStr, which reports its own read failures and returns a
            // string instead of throwing.
            List<MPurchaseObj> mPurchaseObjList = ZUtils.ParseCsv(MPurchaseObj.class, ReadStr(context.getResources().getString(R.string.m_purchaseObj)));
            // findAll returns the stored rows as live Realm objects, so calling their setters
            // inside the open transaction updates the database directly.
            List<MPurchaseObj> mPurchaseObjList_DB = realm.where(MPurchaseObj.class).findAll();

            // When the table is empty, the else branch inserts every CSV row without comparing.
            // Otherwise every CSV row is checked against every stored row, which is n times m
            // comparisons.
            if (realm.where(MPurchaseObj.class).findFirst() != null) {
                for (int i = 0; i < mPurchaseObjList.size(); i++) {

                    MPurchaseObj m_mPurchaseObj = mPurchaseObjList.get(i);

                    boolean isNew = true;
                    for (int j = 0; j < mPurchaseObjList_DB.size(); j++) {
                        MPurchaseObj m_mPurchaseObj_DB = mPurchaseObjList_DB.get(j);
                        // id is the primary key passed to createObject, so at most one stored row
                        // can match a given CSV row.
                        if (m_mPurchaseObj.realmGet$id().equals(m_mPurchaseObj_DB.realmGet$id())) {
                            // isOpen is not copied in this branch, so a stored row keeps its
                            // current isOpen value across language changes and re-imports.
                            m_mPurchaseObj_DB.realmSet$illustCategoryID(m_mPurchaseObj.realmGet$illustCategoryID());
                            m_mPurchaseObj_DB.realmSet$voiceCategoryID(m_mPurchaseObj.realmGet$voiceCategoryID());
                            m_mPurchaseObj_DB.realmSet$voiceCategoryIDPlus(m_mPurchaseObj.realmGet$voiceCategoryIDPlus());
                            m_mPurchaseObj_DB.realmSet$name(m_mPurchaseObj.realmGet$name());
                            m_mPurchaseObj_DB.realmSet$shopName(m_mPurchaseObj.realmGet$shopName());
                            m_mPurchaseObj_DB.realmSet$shopDes(m_mPurchaseObj.realmGet$shopDes());
                            m_mPurchaseObj_DB.realmSet$shopImg(m_mPurchaseObj.realmGet$shopImg());
                            m_mPurchaseObj_DB.realmSet$price(m_mPurchaseObj.realmGet$price());
                            m_mPurchaseObj_DB.realmSet$shopCodeKaleIDBack(m_mPurchaseObj.realmGet$shopCodeKaleIDBack());
                            m_mPurchaseObj_DB.realmSet$shopSampleVoice(m_mPurchaseObj.realmGet$shopSampleVoice());
                            m_mPurchaseObj_DB.realmSet$tabName(m_mPurchaseObj.realmGet$tabName());
                            m_mPurchaseObj_DB.realmSet$packIndex(m_mPurchaseObj.realmGet$packIndex());
                            isNew = false;
                        }
                    }
                    // An unmatched id is new, so it is created here with the CSV's isOpen value,
                    // exactly as in the empty-table branch.
                    if (isNew) {
                        MPurchaseObj mPurchaseObj = realm.createObject(MPurchaseObj.class, mPurchaseObjList.get(i).realmGet$id());

                        mPurchaseObj.realmSet$illustCategoryID(mPurchaseObjList.get(i).realmGet$illustCategoryID());
                        mPurchaseObj.realmSet$voiceCategoryID(mPurchaseObjList.get(i).realmGet$voiceCategoryID());
                        mPurchaseObj.realmSet$voiceCategoryIDPlus(mPurchaseObjList.get(i).realmGet$voiceCategoryIDPlus());
                        mPurchaseObj.realmSet$isOpen(mPurchaseObjList.get(i).realmGet$isOpen());
                        mPurchaseObj.realmSet$name(mPurchaseObjList.get(i).realmGet$name());
                        mPurchaseObj.realmSet$shopName(mPurchaseObjList.get(i).realmGet$shopName());
                        mPurchaseObj.realmSet$shopDes(mPurchaseObjList.get(i).realmGet$shopDes());
                        mPurchaseObj.realmSet$shopImg(mPurchaseObjList.get(i).realmGet$shopImg());
                        mPurchaseObj.realmSet$price(mPurchaseObjList.get(i).realmGet$price());
                        mPurchaseObj.realmSet$shopCodeKaleIDBack(mPurchaseObjList.get(i).realmGet$shopCodeKaleIDBack());
                        mPurchaseObj.realmSet$shopSampleVoice(mPurchaseObjList.get(i).realmGet$shopSampleVoice());
                        mPurchaseObj.realmSet$tabName(mPurchaseObjList.get(i).realmGet$tabName());
                        mPurchaseObj.realmSet$packIndex(mPurchaseObjList.get(i).realmGet$packIndex());

                        Log.d("qwe add MPurchaseObj", mPurchaseObj.realmGet$id());
                    }
                }
            } else {
                for (int i = 0; i < mPurchaseObjList.size(); i++) {
                    MPurchaseObj mPurchaseObj = realm.createObject(MPurchaseObj.class, mPurchaseObjList.get(i).realmGet$id());

                    mPurchaseObj.realmSet$illustCategoryID(mPurchaseObjList.get(i).realmGet$illustCategoryID());
                    mPurchaseObj.realmSet$voiceCategoryID(mPurchaseObjList.get(i).realmGet$voiceCategoryID());
                    mPurchaseObj.realmSet$voiceCategoryIDPlus(mPurchaseObjList.get(i).realmGet$voiceCategoryIDPlus());
                    mPurchaseObj.realmSet$isOpen(mPurchaseObjList.get(i).realmGet$isOpen());
                    mPurchaseObj.realmSet$name(mPurchaseObjList.get(i).realmGet$name());
                    mPurchaseObj.realmSet$shopName(mPurchaseObjList.get(i).realmGet$shopName());
                    mPurchaseObj.realmSet$shopDes(mPurchaseObjList.get(i).realmGet$shopDes());
                    mPurchaseObj.realmSet$shopImg(mPurchaseObjList.get(i).realmGet$shopImg());
                    mPurchaseObj.realmSet$price(mPurchaseObjList.get(i).realmGet$price());
                    mPurchaseObj.realmSet$shopCodeKaleIDBack(mPurchaseObjList.get(i).realmGet$shopCodeKaleIDBack());
                    mPurchaseObj.realmSet$shopSampleVoice(mPurchaseObjList.get(i).realmGet$shopSampleVoice());
                    mPurchaseObj.realmSet$tabName(mPurchaseObjList.get(i).realmGet$tabName());
                    mPurchaseObj.realmSet$packIndex(mPurchaseObjList.get(i).realmGet$packIndex());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            checkPurchaseObjDataDoFlag = false;
        } finally {
            realm.commitTransaction();
        }
        if (checkPurchaseObjDataDoFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_purchaseObjInitilized), true);
            editor.putInt(context.getResources().getString(R.string.shared_preferences_db_update_201801213_150_MPurchaseObj), 1);
            // commit is synchronous, so the constructor's read of the purchase-object flag right
            // after checkCsv already sees true.
            editor.commit();
        }

        return checkPurchaseObjDataDoFlag;
    }

    private void initConfig() {
    }

    /**
     * Loads the asset whose name is the given resource string with "s" appended, decodes it as
     * UTF-8 one char at a time into a buffer, and passes the whole text through ZUtils.fomart. It
     * never throws: on failure it sends an NG event and a crash report, then returns the empty
     * string, or the unformatted text if only the formatting step failed. When a parser splits an
     * empty string it gets a single empty element, which its header check skips, so it returns an
     * empty list without clearing its done flag.
     */
    private String ReadStr(String file_dir) {

        //各アプリのファイルの場所
        String filename = file_dir + "s";

        List<String> list = new ArrayList<>();

        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuffer stringBuffer = new StringBuffer();
        String lineString = "";
        try {
            // AssetManager.open throws when no asset has that name, and that exception lands in
            // the catch below.
            inputStream = assetManager.open(filename);
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            int i;
            // read returns -1 at the end of the stream; every other value is one UTF-16 unit, so
            // casting it to char and appending it rebuilds the text unchanged.
            while ((i = bufferedReader.read()) > -1) {
                stringBuffer.append((char) i);
            }
            bufferedReader.close();

            lineString = stringBuffer.toString();

            lineString = ZUtils.fomart(lineString);

        } catch (Exception e) {

            // The event key joins the read-error resource with the asset name, so failures are
            // reported separately for each file.
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_readCsvErr) + "_" + filename, context.getResources().getString(R.string.firebase_NG));
            VariableClass.crashLog("readFromCSV_" + filename);
            VariableClass.crashReport(e);

            e.printStackTrace();
        }

        return lineString;
    }

    /**
     * Runs at the start of doInBackground on the background thread. Analytics are started and an
     * app_open event is logged with the start time. Realm.init must come before Realm.getInstance,
     * and the instance opened here under the realmName resource is the one every setDefault method
     * writes to. VariableClass.startAppSet runs last.
     */
    private void initialSetting() {
        //set analytics
        VariableClass.analyticsInit(context);
        Bundle bundle = new Bundle();
        bundle.putString("app_started", VariableClass.calendarToString(Calendar.getInstance(), context));
        VariableClass.logEvent("app_open", bundle);

        //set realm
        Realm.init(context);
        String realmName = context.getResources().getString(R.string.realmName);
        realm = Realm.getInstance(new RealmConfiguration.Builder().name(realmName).build());

        //set VariableClass
        VariableClass.startAppSet(context);
    }

    /**
     * Parses the pending tables in a fixed order. It publishes "0%" before the first table and ten
     * more points after each of the ten tables, whether that table was parsed or skipped, so a run
     * where only voice and illust are pending still reports every step up to "100%". The
     * purchase-object table is not part of this sequence; it is handled during construction.
     */
    private void loadAllSetting() {

        publishProgress("0%");
        if (!checkVoiceData) {
            voiceDataList = readFromCSV_voiceData();
        }
        publishProgress("10%");

        if (!checkIllustData) {
            illustDataList = readFromCSV_illustData();
        }
        publishProgress("20%");

        if (!checkCategoryName) {
            categoryNameList = readFromCSV_categoryName();
        }
        publishProgress("30%");

        if (!checkAlarmSetting) {
            alarmSettingList = readFromCSV_alarmSetting();
        }
        publishProgress("40%");

        if (!checkPurchaseHistory) {
            purchaseHistoryList = readFromCSV_purchaseHistory();
        }
        publishProgress("50%");

        if (!checkSoineSetting) {
            soineSettingList = readFromCSV_soineSetting();
        }
        publishProgress("60%");

        if (!checkSoinePattern) {
            soinePatternList = readFromCSV_soinePattern();
        }
        publishProgress("70%");

        if (!checkStampData) {
            stampDataList = readFromCSV_stampData();
        }
        publishProgress("80%");

        if (!checkTimerSetting) {
            timerSettingList = readFromCSV_timerSetting();
        }
        publishProgress("90%");

        if (!checkMainSetting) {
            mainSettingList = readFromCSV_mainSetting();
        }
        publishProgress("100%");
    }

    /**
     * Writes each pending table's rows into Realm in the same table order that loadAllSetting
     * used. Each setDefault method writes its initialized flag through the fresh editor only if
     * that table's done flag survived both reading and writing.
     */
    private void setAllSetting() {
        SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferences_initilizedFlag), Context.MODE_PRIVATE);
        editor = pref.edit();

        if (!checkVoiceData) {
            setDefaultVoiceData(voiceDataList);
        }
        if (!checkIllustData) {
            setDefaultIllustData(illustDataList);
        }
        if (!checkCategoryName) {
            setDefaultCategoryName(categoryNameList);
        }
        if (!checkAlarmSetting) {
            setDefaultAlarmSetting(alarmSettingList);
        }
        if (!checkPurchaseHistory) {
            setDefaultPurchaseHistory(purchaseHistoryList);
        }
        if (!checkSoineSetting) {
            setDefaultSoineSetting(soineSettingList);
        }
        if (!checkSoinePattern) {
            setDefaultSoinePattern(soinePatternList);
        }
        if (!checkStampData) {
            setDefaultStampData(stampDataList);
        }
        if (!checkTimerSetting) {
            setDefaultTimerSetting(timerSettingList);
        }
        if (!checkMainSetting) {
            setDefaultMainSetting(mainSettingList);
        }
    }


    //csvファイルを読み込んでListにして出力//
    //各項目単位で配列にする//
    private List<List<String>> readFromCSV_voiceData() {
        //戻り値用//
        List<List<String>> list = new ArrayList<>();

        AssetManager assetManager = context.getResources().getAssets();
        try {
            // Expected layout: one header row, then 18 comma-separated columns per row in the
            // order collected below. StringTokenizer skips empty fields, so a row with an empty
            // column or fewer than 18 values throws NoSuchElementException. That ends parsing,
            // keeps the rows already added, drops all later rows, clears voiceDataDoneFlag and
            // reports the error.
            String lineString = ReadStr(context.getResources().getString(R.string.voiceDataCSV_name));

            loop:
            {
                //for
                String ConvertN = "\n";
                // The -1 limit keeps trailing empty strings, so "h\na\n" splits into "h", "a" and
                // "", and the empty last element is then dropped by the length check.
                String lines[] = lineString.split(ConvertN, -1);
                // row goes up for every split element, empty ones included, so only element 0 is
                // ever skipped as the header, even when it is blank.
                int row = 0;
                for (int loop = 0; loop < lines.length; loop++) {
                    String line = lines[loop];

                    //先頭行はヘッダーなので読み飛ばす//
                    if (row != 0 && line.length() > 0) {
                        //一行分の情報を格納
                        List<String> oneColumnList = new ArrayList<>();

                        StringTokenizer tokenizer = new StringTokenizer(line, ",");
                        String voiceNo_s = tokenizer.nextToken();
                        String homeTapFlag_s = tokenizer.nextToken();
                        String wakeupFlag_s = tokenizer.nextToken();
                        String soineFlag_s = tokenizer.nextToken();
                        String soineTalkFlag_s = tokenizer.nextToken();
                        String soineBreathFlag_s = tokenizer.nextToken();
                        String systemFlag_s = tokenizer.nextToken();
                        String timerFlag_s = tokenizer.nextToken();
                        String assetFlag_s = tokenizer.nextToken();
                        String categoryNo_s = tokenizer.nextToken();
                        String unLockFLag_s = tokenizer.nextToken();
                        String name_s = tokenizer.nextToken();
                        String script_s = tokenizer.nextToken();
                        String scn_s = tokenizer.nextToken();
                        String tcn_s = tokenizer.nextToken();
                        String time_s = tokenizer.nextToken();
                        String fileName_s = tokenizer.nextToken();
                        // Tokens after the eighteenth are ignored, so extra trailing columns do
                        // not cause an error.
                        String wakeupRandom_s = tokenizer.nextToken();

                        oneColumnList.add(voiceNo_s);
                        oneColumnList.add(homeTapFlag_s);
                        oneColumnList.add(wakeupFlag_s);
                        oneColumnList.add(soineFlag_s);
                        oneColumnList.add(soineTalkFlag_s);
                        oneColumnList.add(soineBreathFlag_s);
                        oneColumnList.add(systemFlag_s);
                        oneColumnList.add(timerFlag_s);
                        oneColumnList.add(assetFlag_s);
                        oneColumnList.add(categoryNo_s);
                        oneColumnList.add(unLockFLag_s);
                        oneColumnList.add(name_s);
                        oneColumnList.add(script_s);
                        oneColumnList.add(scn_s);
                        oneColumnList.add(tcn_s);
                        oneColumnList.add(time_s);
                        oneColumnList.add(fileName_s);
                        oneColumnList.add(wakeupRandom_s);

                        // Only complete rows reach the list; a row that throws part-way through is
                        // never added.
                        list.add(oneColumnList);
                    }
                    row++;
                }
            }
        } catch (Exception e) {
            voiceDataDoneFlag = false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), context.getResources().getString(R.string.firebase_NG));
            VariableClass.crashLog("readFromCSV_voiceData");
            VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), "readFromCSV_voiceData");
            VariableClass.crashReport(e);
            e.printStackTrace();
            Log.e("エラー", e.toString());
        }

        // The list can be partial: rows before a parse failure are returned and later written,
        // while the cleared flag keeps the table marked as not initialized, so it is imported
        // again on the next launch.
        return list;
    }//End readFromCSV_voiceData()//

    //Listの内容をもとにrealmに記録//
    //Listは2次元配列//
    private void setDefaultVoiceData(List<List<String>> list) {
        // Inserts only voice ids that are not yet in Realm and leaves existing rows untouched, so
        // a re-run after the flag was cleared adds new ids without overwriting stored values such
        // as the unlock state. Each new row gets its own transaction.
        for (int row = 0; row < list.size(); row++) {
            //1行分のデータをcolumnListにまとめる//
            List<String> oneColumnList = list.get(row);

            // The id is parsed outside any try block, so a non-numeric first column throws out of
            // this method and out of doInBackground.
            VoiceData voiceData_now = realm.where(VoiceData.class).equalTo("id", Integer.parseInt(oneColumnList.get(0))).findFirst();

            //データが記録されているか確認//
            if (voiceData_now == null) {
                //データがないので新しく作成//
                realm.beginTransaction();
                // createObject runs before the try, so the row already exists with its primary key
                // if a later column fails to parse, and the finally commits it with the fields set
                // up to that point. Boolean columns are 0/1 integers: only 1 gives true, so a
                // value such as 2 becomes false. The last column is trimmed so that trailing
                // whitespace, such as a carriage return, does not break parseInt.
                VoiceData voiceData = realm.createObject(VoiceData.class, Integer.parseInt(oneColumnList.get(0)));
                AssetManager assetManager = context.getResources().getAssets();
                try {
                    //csvの内容を読み込み記録//
                    //homeTapFlag//
                    voiceData.setHomeTapFlag(Integer.parseInt(oneColumnList.get(1)) == 1);
                    //wakeupFlag//
                    voiceData.setWakeupFlag(Integer.parseInt(oneColumnList.get(2)) == 1);
                    //Soine Flag//
                    voiceData.setSoineFlag(Integer.parseInt(oneColumnList.get(3)) == 1);
                    //soineTalkFlag//
                    voiceData.setSoineTalkFlag(Integer.parseInt(oneColumnList.get(4)) == 1);
                    //SoineBreath Flag//
                    voiceData.setSoineBreath(Integer.parseInt(oneColumnList.get(5)) == 1);
                    //SystemFlag//
                    voiceData.setSystemFlag(Integer.parseInt(oneColumnList.get(6)) == 1);
                    //TimerFlag//
                    voiceData.setTimerFlag(Integer.parseInt(oneColumnList.get(7)) == 1);
                    //AssetFlag//
                    voiceData.setAssetFlag(Integer.parseInt(oneColumnList.get(8)) == 1);
                    //CategoryId
                    voiceData.setCategoryID(Integer.parseInt(oneColumnList.get(9)));
                    //unLocked//
                    voiceData.setUnlocked(Integer.parseInt(oneColumnList.get(10)) == 1);
                    //name//
                    voiceData.setName(oneColumnList.get(11));
                    //Japanese//
                    voiceData.setScript(oneColumnList.get(12));
                    //Cn//
                    voiceData.setSCn(oneColumnList.get(13));
                    //tcn//
                    voiceData.setTCn(oneColumnList.get(14));
                    //time//
                    voiceData.setTime(Integer.parseInt(oneColumnList.get(15)));
                    //MP3firstPathFileName//
                    voiceData.setFileName(oneColumnList.get(16));
                    //wakeupRandomVoice
                    voiceData.setWakeupRandomFlag(Integer.parseInt(oneColumnList.get(17).trim()) == 1);
                } catch (Exception e) {
                    //どこかでエラー発生
                    //エラー処理をする//
                    voiceDataDoneFlag = false;
                    // A single failed row clears voiceDataDoneFlag for the whole table, so the
                    // initialized flag is not written and the table is tried again on the next
                    // launch. That retry skips this id, because the row was already committed.
                    sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), context.getResources().getString(R.string.firebase_NG));
                    VariableClass.crashLog("setDefaultVoiceData");
                    VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), "setDefaultVoiceData");
                    VariableClass.crashReport(e);
                    e.printStackTrace();
                    Log.e("エラー", e.toString());
                } finally {
                    // Committing in finally ends the transaction on both paths, so the next row's
                    // beginTransaction never finds a transaction already open.
                    realm.commitTransaction();
                }
            }//Endif データが入っているか確認//
        }//Endfor for loop//

        // apply writes to disk asynchronously, unlike the commit used by the other tables, but the
        // new value is visible at once to later reads of the same preferences.
        if (voiceDataDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_voiceDataInitilized), true);
            editor.apply();
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), context.getResources().getString(R.string.firebase_OK));
        }
    }//End setDefaultVoiceData()//


    //illustDateのcsvfileを読み込んでStringListを作成//
    private List<List<String>> readFromCSV_illustData() {
        //戻り値用//
        List<List<String>> list = new ArrayList<>();

        AssetManager assetManager = context.getApplicationContext().getResources().getAssets();
        try {
            // This reader splits with split(",", -1), which keeps empty fields, so an empty column
            // stays in its position as "". A row with fewer than nine fields throws
            // ArrayIndexOutOfBoundsException, which stops parsing the same way it does in the
            // voice reader.
            String lineString = ReadStr(context.getResources().getString(R.string.illustDataCSV_name));

            loop:
            {
                //for
                String ConvertN = "\n";
                String lines[] = lineString.split(ConvertN, -1);
                int loop, row = 0;
                for (loop = 0; loop < lines.length; loop++) {

                    String line = lines[loop];

                    // The same header and empty-line rule applies as in the voice reader.
                    if (row != 0 && line.length() > 0) {
                        List<String> oneColumnList = new ArrayList<>();
                        //カンマで分割//
                        String[] token = line.split(",", -1);

                        String illustId = token[0];
                        String name = token[1];
                        String category = token[2];
                        String lockFlag = token[3];
                        String albumFlag = token[4];
                        String assetFlag = token[5];
                        String thumbnailPath = token[6];
                        String pagePath = token[7];//imageNo//
                        String homeTapVoice = token[8];

                        oneColumnList.add(illustId);
                        oneColumnList.add(name);
                        oneColumnList.add(category);
                        oneColumnList.add(lockFlag);
                        oneColumnList.add(albumFlag);
                        oneColumnList.add(assetFlag);
                        oneColumnList.add(thumbnailPath);
                        oneColumnList.add(pagePath);
                        oneColumnList.add(homeTapVoice);

                        list.add(oneColumnList);
                    }//EndIf読み込んだ行分格納//

                    row++;
                }//EndFor Loop//
            }
        } catch (Exception e) {
            //例外処理を書く//
            e.printStackTrace();
            illustDataDoneFlag = false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setIllustData), context.getResources().getString(R.string.firebase_NG));
            VariableClass.crashLog("readFromCSV_illustData");
            VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setIllustData), "readFromCSV_illustData");
            VariableClass.crashReport(e);
            Log.e("エラー", e.toString());
        }

        //イラストコードでソートする//
        Collections.sort(list, new Comparator<List<String>>() {
            @Override
            public int compare(List<String> o1, List<String> o2) {
                // The sort key is the number left after removing "thumb", "image_no", "_t" and
                // ".cry" from the thumbnail column. For example, "thumb12_t.cry" gives 12 and
                // sorts before "thumb101_t.cry" at 101, whereas a plain string sort would reverse
                // them. The sort runs outside the try, so a remainder that is not an integer
                // throws NumberFormatException out of this method.
                int s1 = Integer.parseInt(o1.get(6).replace("thumb", "").replace("image_no", "").replace("_t", "").replace(".cry", ""));
                int s2 = Integer.parseInt(o2.get(6).replace("thumb", "").replace("image_no", "").replace("_t", "").replace(".cry", ""));
                return Integer.compare(s1, s2);
            }
        });

        // The returned list is sorted even when parsing stopped early, so the rows that were
        // parsed are still written in thumbnail order.
        return list;
    }

    /**
     * Uses the same insert-if-missing scheme as setDefaultVoiceData, keyed on illustNo, so stored
     * illustrations keep their current unlock and album state. Because the list is sorted, new
     * rows are created in thumbnail-number order.
     */
    private void setDefaultIllustData(List<List<String>> list) {
        for (int row = 0; row < list.size(); row++) {
            //1行分のデータをcolumnListにまとめる//
            List<String> oneColumnList = list.get(row);
            // illustNo is the primary key given to createObject below, so at most one stored row
            // can match.
            IllustData illustData_now = realm.where(IllustData.class).equalTo("illustNo", Integer.parseInt(oneColumnList.get(0))).findFirst();

            //データがrealm内に記録されているかチェック//
            if (illustData_now == null) {
                //データがないので新しく描き込み//
                realm.beginTransaction();
                // The object is created before the try, so a bad column leaves the row committed
                // with the fields set before the failure, and the later flag check treats the
                // whole table as failed.
                IllustData IllustData = realm.createObject(IllustData.class, Integer.parseInt(oneColumnList.get(0)));
                AssetManager assetManager = context.getResources().getAssets();
                try {
                    //csvの内容を読み込み記録//
                    //name//
                    IllustData.setName(oneColumnList.get(1));
                    //category//
                    IllustData.setCategory(Integer.parseInt(oneColumnList.get(2)));
                    //unlockFlag//
                    IllustData.setUnlockFlag(Integer.parseInt(oneColumnList.get(3)) == 1);
                    //albumFlag//
                    IllustData.setAlbumFlag(Integer.parseInt(oneColumnList.get(4)) == 1);
                    //assetFlag//
                    IllustData.setAssetFlag(Integer.parseInt(oneColumnList.get(5)) == 1);
                    //thumbnailPath//
                    IllustData.setThumbnailPath(oneColumnList.get(6));
                    //pagePath//
                    IllustData.setIllustPath(oneColumnList.get(7));
                    //homeTapVoice//
                    IllustData.setHomeTapVoice(oneColumnList.get(8));
                } catch (Exception e) {
                    //エラー処理//
                    illustDataDoneFlag = false;
                    sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setIllustData), context.getResources().getString(R.string.firebase_NG));
                    VariableClass.crashLog("setDefaultIllustData");
                    VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setIllustData), "setDefaultIllustData");
                    VariableClass.crashReport(e);
                    Log.e("エラー", e.toString());
                    e.printStackTrace();
                } finally {
                    realm.commitTransaction();
                }
            }//EndIf データがないので情報記録//
        }//EndFor Loop//

        // commit is synchronous, so the illust flag is on disk before the next table starts.
        if (illustDataDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_illustDataInitilized), true);
            editor.commit();
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setIllustData), context.getResources().getString(R.string.firebase_OK));
        }
    }//End setDefaultIllustData()//

    //categoryNameのcsvを読み込んでListを作成//
    private List<List<String>> readFromCSV_categoryName() {
        List<List<String>> list = new ArrayList<>();

        AssetManager assetManager = context.getApplicationContext().getResources().getAssets();

        try {
            // Two columns per row, category number then name. With StringTokenizer a missing name
            // throws, which ends parsing but keeps the rows parsed before it.
            String lineString = ReadStr(context.getResources().getString(R.string.categoryNameCSV_name));

            loop:
            {
                //for
                String ConvertN = "\n";
                String lines[] = lineString.split(ConvertN, -1);
                int row = 0;
                for (int loop = 0; loop < lines.length; loop++) {
                    String line = lines[loop];

                    if (row != 0 && line.length() > 0) {
                        //一行分の情報を格納
                        List<String> oneColumnList = new ArrayList<>();
                        //カンマ分けのためのtokenizerを呼び出し
                        StringTokenizer tokenizer = new StringTokenizer(line, ",");
                        //一行分の情報を格納
                        String categoryNo = tokenizer.nextToken();
                        String categoryName = tokenizer.nextToken();

                        oneColumnList.add(categoryNo);
                        oneColumnList.add(categoryName);

                        list.add(oneColumnList);
                    }//EndIf 1行分のDataを格納//
                    row++;
                }//EndFor
            }
        } catch (Exception e) {
            // Clears the same flag that setDefaultCategoryName checks, so a read failure stops the
            // table from being marked initialized, even though the rows parsed before it are still
            // written.
            voiceCategoryDoneFlag = false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setCategoryName), context.getResources().getString(R.string.firebase_NG));
            VariableClass.crashLog("readFromCSV_categoryName");
            VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setCategoryName), "readFromCSV_categoryName");
            VariableClass.crashReport(e);
            Log.e("エラー", e.toString());
        }
        return list;
    }

    private void setDefaultCategoryName(List<List<String>> list) {

        // Rows are processed in CSV order. If a category number appears twice in the CSV, the
        // first occurrence creates it and the second is skipped, because the lookup sees the first
        // row once it is committed.
        for (int row = 0; row < list.size(); row++) {
            //1行分のデータをcolumnListにまとめる
            List<String> oneColumnList = list.get(row);

            //新しく描き込み//
            // Category numbers that are already stored are skipped, so rows kept from an earlier
            // partial import are not created again. createObject runs outside the try block.
            if (realm.where(VoiceCategory.class).equalTo("categoryNo", Integer.parseInt(oneColumnList.get(0))).findFirst() != null) {
                // The continue comes before beginTransaction, so a skipped row never opens a
                // transaction.
                continue;
            }
            realm.beginTransaction();
            VoiceCategory VoiceCategory = realm.createObject(VoiceCategory.class, Integer.parseInt(oneColumnList.get(0)));
            AssetManager assetManager = context.getResources().getAssets();
            try {
                //csvの内容を読み込み記録//
                //categoryName//
                VoiceCategory.setCategoryName(oneColumnList.get(1));
            } catch (Exception e) {
                //エラー処理//
                voiceCategoryDoneFlag = false;
                sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setCategoryName), context.getResources().getString(R.string.firebase_NG));
                VariableClass.crashLog("setDefaultCategoryName");
                VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setCategoryName), "setDefaultCategoryName");
                VariableClass.crashReport(e);
                Log.e("エラー", e.toString());
            } finally {
                realm.commitTransaction();
            }
        }//EndFor Loop

        // Success also requires that the reader did not fail, because reader and writer share
        // voiceCategoryDoneFlag.
        if (voiceCategoryDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_categoryNameInitilized), true);
            editor.commit();
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setCategoryName), context.getResources().getString(R.string.firebase_OK));
        }
    }//End setDefaultCategoryName();

    //alarmSettingRealmのList作成//
    private List<List<String>> readFromCSV_alarmSetting() {
        //戻り値用//
        List<List<String>> list = new ArrayList<>();

        AssetManager assetManager = context.getResources().getAssets();

        try {
            // Twenty columns per row, in the order collected below. StringTokenizer rules apply
            // here as well: an empty field shifts the remaining values, and a short row throws and
            // ends parsing.
            String lineString = ReadStr(context.getResources().getString(R.string.alarmSettingCSV_name));

            loop:
            {
                //for
                String ConvertN = "\n";
                String lines[] = lineString.split(ConvertN, -1);
                int loop, row = 0;
                for (loop = 0; loop < lines.length; loop++) {
                    String line = lines[loop];

                    if (row != 0 && line.length() > 0) {
                        //一行分の情報を格納
                        List<String> oneColumnList = new ArrayList<>();
                        //カンマ分けのためのtokenizerを呼び出し
                        StringTokenizer tokenizer = new StringTokenizer(line, ",");
                        //一行分の情報を格納

                        String name = tokenizer.nextToken();
                        String manageFlag = tokenizer.nextToken();
                        String hour = tokenizer.nextToken();
                        String minute = tokenizer.nextToken();
                        String snooze = tokenizer.nextToken();
                        String monday = tokenizer.nextToken();
                        String tuesday = tokenizer.nextToken();
                        String wednesday = tokenizer.nextToken();
                        String thursday = tokenizer.nextToken();
                        String friday = tokenizer.nextToken();
                        String saturday = tokenizer.nextToken();
                        String sunday = tokenizer.nextToken();
                        String voice1No = tokenizer.nextToken();
                        String voice2No = tokenizer.nextToken();
                        String voice3No = tokenizer.nextToken();
                        String voiceRandom = tokenizer.nextToken();
                        String volume = tokenizer.nextToken();
                        String vibration = tokenizer.nextToken();
                        String illustNo = tokenizer.nextToken();
                        String alarmOn = tokenizer.nextToken();


                        oneColumnList.add(name);
                        oneColumnList.add(manageFlag);
                        oneColumnList.add(hour);
                        oneColumnList.add(minute);
                        oneColumnList.add(snooze);
                        oneColumnList.add(monday);
                        oneColumnList.add(tuesday);
                        oneColumnList.add(wednesday);
                        oneColumnList.add(thursday);
                        oneColumnList.add(friday);
                        oneColumnList.add(saturday);
                        oneColumnList.add(sunday);
                        oneColumnList.add(voice1No);
                        oneColumnList.add(voice2No);
                        oneColumnList.add(voice3No);
                        oneColumnList.add(voiceRandom);
                        oneColumnList.add(volume);
                        oneColumnList.add(vibration);
                        oneColumnList.add(illustNo);
                        oneColumnList.add(alarmOn);

                        list.add(oneColumnList);
                    }//EndIf 1行分のDataを格納//
                    row++;
                }//EndFor
            }
        } catch (Exception e) {
            alarmSettingDoneFlag = false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setAlarmSetting), context.getResources().getString(R.string.firebase_NG));
            VariableClass.crashLog("readFromCSV_alarmSetting");
            VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setAlarmSetting), "readFromCSV_alarmSetting");
            VariableClass.crashReport(e);
            Log.e("エラー", e.toString());
        }
        return list;
    }

    /**
     * Alarm ids do not come from the CSV. Each row takes the next value of alarmSettingNo, so row
     * positions map to fixed ids: row 1 gets 1234568 and row 2 gets 1234569. An id that is already
     * in Realm cancels that row's transaction and is skipped, but the counter has still advanced,
     * so later rows keep their own ids and a re-import neither duplicates nor shifts alarms.
     */
    private void setDefaultAlarmSetting(List<List<String>> list) {
        for (int row = 0; row < list.size(); row++) {
            //1行分のデータをcolumnListにまとめる//
            List<String> oneColumnList = list.get(row);
            //新しく描き込み//
            realm.beginTransaction();
            //一覧画面に敢えてみやすいように連番//
            alarmSettingNo++;
            long alarmSettingID = alarmSettingNo;
            // The lookup happens after beginTransaction, so cancelTransaction has to close the
            // transaction before continue; Realm does not allow a transaction to begin while one
            // is already open.
            if (realm.where(AlarmSetting.class).equalTo("id", (int) alarmSettingID).findFirst() != null) {
                realm.cancelTransaction();
                continue;
            }
            // The stored name is the header_title_alarm string followed by the first CSV column.
            // Hour, minute, snooze and voice numbers are stored as parsed, with no range check,
            // and volume is parsed as a float, so a value such as 0.5 is accepted.
            AlarmSetting alarmSetting = realm.createObject(AlarmSetting.class, (int) alarmSettingID);
            AssetManager assetManager = context.getResources().getAssets();
            try {
                //csvの内容を読み込み記録//
                //name//
                alarmSetting.setName(context.getString(R.string.header_title_alarm) + oneColumnList.get(0));
                //hour//
                alarmSetting.setHour(Integer.parseInt(oneColumnList.get(2)));
                //minute//
                alarmSetting.setMinute(Integer.parseInt(oneColumnList.get(3)));
                //snooze//
                alarmSetting.setSnooze(Integer.parseInt(oneColumnList.get(4)));
                //monday//
                alarmSetting.setMonday(Integer.parseInt(oneColumnList.get(5)) == 1);
                //tuesday//
                alarmSetting.setTuesday(Integer.parseInt(oneColumnList.get(6)) == 1);
                //wednesday//
                alarmSetting.setWednesday(Integer.parseInt(oneColumnList.get(7)) == 1);
                //thursday//
                alarmSetting.setThursday(Integer.parseInt(oneColumnList.get(8)) == 1);
                //friday//
                alarmSetting.setFriday(Integer.parseInt(oneColumnList.get(9)) == 1);
                //saturday//
                alarmSetting.setSaturday(Integer.parseInt(oneColumnList.get(10)) == 1);
                //sunday//
                alarmSetting.setSunday(Integer.parseInt(oneColumnList.get(11)) == 1);
                //voice1No//
                alarmSetting.setVoice1No(Integer.parseInt(oneColumnList.get(12)));
                //voice2No//
                alarmSetting.setVoice2No(Integer.parseInt(oneColumnList.get(13)));
                //voice3No//
                alarmSetting.setVoice3No(Integer.parseInt(oneColumnList.get(14)));
                //voiceRandom//
                alarmSetting.setVoiceRandom(Integer.parseInt(oneColumnList.get(15)) == 1);
                //alarmVolume//
                alarmSetting.setVolume(Float.parseFloat(oneColumnList.get(16)));
                //alarmVibration//
                alarmSetting.setVibration(Integer.parseInt(oneColumnList.get(17)) == 1);
                //illustNo//
                alarmSetting.setIllustNo(Integer.parseInt(oneColumnList.get(18)));
                //AlarmON//
                alarmSetting.setAlarmON(Integer.parseInt(oneColumnList.get(19)) == 1);
            } catch (Exception e) {
                //エラー処理//
                alarmSettingDoneFlag = false;
                sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setAlarmSetting), context.getResources().getString(R.string.firebase_NG));
                VariableClass.crashLog("setDefaultAlarmSetting");
                VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setAlarmSetting), "setDefaultAlarmSetting");
                VariableClass.crashReport(e);
                Log.e("エラー", e.toString());

            } finally {
                realm.commitTransaction();
            }
        }//EndFor Loop//

        if (alarmSettingDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_alarmSettingInitilized), true);
            editor.commit();
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setAlarmSetting), context.getResources().getString(R.string.firebase_OK));
        }
    }

    private List<List<String>> readFromCSV_purchaseHistory() {
        //戻り値用//
        List<List<String>> list = new ArrayList<>();

        AssetManager assetManager = context.getApplicationContext().getResources().getAssets();
        try {
            // Unlike most readers, this one keeps every comma-separated field, empty ones
            // included, so the row width follows the CSV and a column's index in the row matches
            // its position in the file.
            String lineString = ReadStr(context.getResources().getString(R.string.purchaseHistoryCSV_name));

            loop:
            {
                String ConvertN = "\n";
                String lines[] = lineString.split(ConvertN, -1);
                int loop, row = 0;
                for (loop = 0; loop < lines.length; loop++) {
                    String line = lines[loop];

                    if (row != 0 && line.length() > 0) {
                        //一行分の情報を格納//
                        List<String> oneColumnList = new ArrayList<>();
                        //カンマで分割した全項目を格納//
                        String[] token = line.split(",", -1);
                        // Each field is copied unchanged, which keeps the writer's column indexes
                        // identical to the CSV positions.
                        for (int i = 0; i < token.length; i++) {
                            String zii = token[i];
                            oneColumnList.add(zii);
                        }

                        list.add(oneColumnList);
                    }//EndIf1行分のDataを格納//
                    row++;
                }//EndFor //
            }
        } catch (Exception e) {
            purchaseHistoryDoneFlag = false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setPurchaseHistory), context.getResources().getString(R.string.firebase_NG));
            VariableClass.crashLog("readFromCSV_purchaseHistory");
            VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setPurchaseHistory), "readFromCSV_purchaseHistory");
            VariableClass.crashReport(e);
            Log.e("エラー", e.toString());
        }
        return list;
    }

    /**
     * Precondition: no stored row has the CSV id, since there is no lookup before createObject and
     * Realm rejects a second object with the same primary key. Column mapping: 0 is the id, 1 to 8
     * hold the purchase state of packs 1 to 8, 9 is soine and 10 is daydayup. A row shorter than
     * 11 fields throws inside the try, leaving the row committed with the packs set so far.
     */
    private void setDefaultPurchaseHistory(List<List<String>> list) {

        for (int row = 0; row < list.size(); row++) {
            //1行分のデータをcolumnListにまとめる//
            List<String> oneColumnList = list.get(row);
            //新しく描き込み//
            realm.beginTransaction();
            PurchaseHistory purchaseHistory = realm.createObject(PurchaseHistory.class, Integer.parseInt(oneColumnList.get(0)));
            AssetManager assetManager = context.getResources().getAssets();
            int int_count = 0;
            try {
                //csvの内容を読み込み記録//
                //pack1〜8の購入状態//
                for (int i = 1; i <= 8; i++) {
                    // int_count is incremented before each read, so pack i reads column i: i=1
                    // reads index 1 and i=8 reads index 8. The two increments after the loop then
                    // select index 9 for soine and index 10 for daydayup.
                    int_count++;
                    boolean ifPurchase = Integer.parseInt(oneColumnList.get(int_count)) == 1;
                    purchaseHistory.setIfPack(context, i, ifPurchase);
                }
                //soine//
                int_count++;
                purchaseHistory.setSoine(Integer.parseInt(oneColumnList.get(int_count)) == 1);
                int_count++;
                purchaseHistory.setisDaydayup(Integer.parseInt(oneColumnList.get(int_count)) == 1);

            } catch (Exception e) {
                //エラー処理//
                purchaseHistoryDoneFlag = false;
                sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setPurchaseHistory), context.getResources().getString(R.string.firebase_NG));
                VariableClass.crashLog("setDefaultPurchaseHistory");
                VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setPurchaseHistory), "setDefaultPurchaseHistory");
                VariableClass.crashReport(e);
                Log.e("エラー", e.toString());
                e.printStackTrace();
            } finally {
                realm.commitTransaction();
            }
        }//EndFor loop //

        if (purchaseHistoryDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_purchaseHistoryInitilized), true);
            editor.commit();
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setPurchaseHistory), context.getResources().getString(R.string.firebase_OK));
        }
    }

    private List<List<String>> readFromCSV_soineSetting() {
        //戻り値用//
        List<List<String>> list = new ArrayList<>();

        AssetManager assetManager = context.getApplicationContext().getResources().getAssets();
        try {
            // Three columns per row: id, voice pattern number and illustration number.
            String lineString = ReadStr(context.getResources().getString(R.string.soineSettingCSV_name));

            loop:
            {
                String ConvertN = "\n";
                String lines[] = lineString.split(ConvertN, -1);
                int loop, row = 0;
                for (loop = 0; loop < lines.length; loop++) {
                    String line = lines[loop];

                    if (row != 0 && line.length() > 0) {
                        //一行分の情報を格納
                        List<String> oneColumnList = new ArrayList<>();
                        //カンマ分けのためのtokenizerを呼び出し
                        StringTokenizer tokenizer = new StringTokenizer(line, ",");
                        //一行分の情報を格納

                        String voice_p = tokenizer.nextToken();
                        String illust = tokenizer.nextToken();
                        String wake_timing = tokenizer.nextToken();

                        oneColumnList.add(voice_p);
                        oneColumnList.add(illust);
                        oneColumnList.add(wake_timing);

                        list.add(oneColumnList);
                    }//EndIf1行分のDataを格納//
                    row++;
                }//EndFor //
            }
        } catch (Exception e) {
            soineSettingDoneFlag = false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setSoineSetting), context.getResources().getString(R.string.firebase_NG));
            VariableClass.crashLog("readFromCSV_soineSetting");
            VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setSoineSetting), "readFromCSV_soineSetting");
            VariableClass.crashReport(e);
            Log.e("エラー", e.toString());
        }
        return list;
    }

    private void setDefaultSoineSetting(List<List<String>> list) {
        for (int row = 0; row < list.size(); row++) {
            //1行分のデータをcolumnListにまとめる//
            List<String> oneColumnList = list.get(row);
            //新しく描き込み//
            realm.beginTransaction();
            // Like the purchase history writer, this one has no existence check before
            // createObject, so it relies on the CSV ids not being stored yet.
            SoineSetting soineSetting = realm.createObject(SoineSetting.class, Integer.parseInt(oneColumnList.get(0)));
            AssetManager assetManager = context.getResources().getAssets();
            try {
                //csvの内容を読み込み記録//
                soineSetting.setVoicePattern(Integer.parseInt(oneColumnList.get(1)));
                soineSetting.setIllustNo(Integer.parseInt(oneColumnList.get(2)));

            } catch (Exception e) {
                //エラー処理//
                soineSettingDoneFlag = false;
                // A write failure here only logs and clears the flag. No analytics event or crash
                // report is sent, and no OK event follows when the table succeeds.
                Log.e("エラー", e.toString());
            } finally {
                realm.commitTransaction();
            }
        }//EndFor loop //

        if (soineSettingDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_soineSettingInitilized), true);
            editor.commit();
        }
    }

    private List<List<String>> readFromCSV_soinePattern() {
        //戻り値用//
        List<List<String>> list = new ArrayList<>();

        AssetManager assetManager = context.getApplicationContext().getResources().getAssets();
        try {
            // Four columns per row: id, pattern name and two voice numbers.
            String lineString = ReadStr(context.getResources().getString(R.string.soinePatternCSV_name));

            loop:
            {
                String ConvertN = "\n";
                String lines[] = lineString.split(ConvertN, -1);
                int loop, row = 0;
                for (loop = 0; loop < lines.length; loop++) {
                    String line = lines[loop];

                    if (row != 0 && line.length() > 0) {
                        //一行分の情報を格納
                        List<String> oneColumnList = new ArrayList<>();
                        //カンマ分けのためのtokenizerを呼び出し
                        StringTokenizer tokenizer = new StringTokenizer(line, ",");
                        //一行分の情報を格納

                        String soinePattern_id = tokenizer.nextToken();
                        String patternName = tokenizer.nextToken();
                        String voicePattern1 = tokenizer.nextToken();
                        String voicePattern2 = tokenizer.nextToken();

                        oneColumnList.add(soinePattern_id);
                        oneColumnList.add(patternName);
                        oneColumnList.add(voicePattern1);
                        oneColumnList.add(voicePattern2);

                        list.add(oneColumnList);
                    }//EndIf1行分のDataを格納//
                    row++;
                }//EndFor //
            }
        } catch (Exception e) {
            // A read failure only clears the flag and logs; no analytics event is sent for this
            // table.
            soinePatternDoneFlag = false;
            Log.e("エラー", e.toString());
        }
        return list;
    }

    private void setDefaultSoinePattern(List<List<String>> list) {
        for (int row = 0; row < list.size(); row++) {
            //1行分のデータをcolumnListにまとめる//
            List<String> oneColumnList = list.get(row);
            //新しく描き込み//
            realm.beginTransaction();
            // The pattern name is stored as text and the two voice numbers as ints. Like the other
            // plain inserts, this assumes the id is not stored yet.
            SoinePattern soinePattern = realm.createObject(SoinePattern.class, Integer.parseInt(oneColumnList.get(0)));
            AssetManager assetManager = context.getResources().getAssets();
            try {
                //csvの内容を読み込み記録//
                soinePattern.setPatternName(oneColumnList.get(1));
                soinePattern.setVoice1No(Integer.parseInt(oneColumnList.get(2)));
                soinePattern.setVoice2No(Integer.parseInt(oneColumnList.get(3)));

            } catch (Exception e) {
                //エラー処理//
                soinePatternDoneFlag = false;
                Log.e("エラー", e.toString());

            } finally {
                realm.commitTransaction();
            }
        }//EndFor loop //

        if (soinePatternDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_soinePatternInitilized), true);
            editor.commit();
        }
    }

    private List<List<String>> readFromCSV_stampData() {
        //戻り値用//
        List<List<String>> list = new ArrayList<>();

        AssetManager assetManager = context.getApplicationContext().getResources().getAssets();
        try {
            // Nine columns per row: id, progress, achievement count and six rewards, all parsed as
            // ints by the writer.
            String lineString = ReadStr(context.getResources().getString(R.string.stampDataCSV_name));

            loop:
            {
                String ConvertN = "\n";
                String lines[] = lineString.split(ConvertN, -1);
                int loop, row = 0;
                for (loop = 0; loop < lines.length; loop++) {
                    String line = lines[loop];
                    if (row != 0 && line.length() > 0) {
                        //一行分の情報を格納
                        List<String> oneColumnList = new ArrayList<>();
                        //カンマ分けのためのtokenizerを呼び出し
                        StringTokenizer tokenizer = new StringTokenizer(line, ",");
                        //一行分の情報を格納

                        String id_s = tokenizer.nextToken();
                        String progress_s = tokenizer.nextToken();
                        String archivementCount_s = tokenizer.nextToken();
                        String reward1_s = tokenizer.nextToken();
                        String reward2_s = tokenizer.nextToken();
                        String reward3_s = tokenizer.nextToken();
                        String reward4_s = tokenizer.nextToken();
                        String reward5_s = tokenizer.nextToken();
                        String reward6_s = tokenizer.nextToken();

                        oneColumnList.add(id_s);
                        oneColumnList.add(progress_s);
                        oneColumnList.add(archivementCount_s);
                        oneColumnList.add(reward1_s);
                        oneColumnList.add(reward2_s);
                        oneColumnList.add(reward3_s);
                        oneColumnList.add(reward4_s);
                        oneColumnList.add(reward5_s);
                        oneColumnList.add(reward6_s);

                        list.add(oneColumnList);
                    }//EndIf1行分のDataを格納//
                    row++;
                }//EndFor //
            }
        } catch (Exception e) {
            stampDataDoneFlag = false;
            Log.e("エラー", e.toString());
        }
        return list;
    }

    private void setDefaultStampData(List<List<String>> list) {
        for (int row = 0; row < list.size(); row++) {
            //1行分のデータをcolumnListにまとめる//
            List<String> oneColumnList = list.get(row);
            //新しく描き込み//
            realm.beginTransaction();
            // Each of the eight values after the id is parsed as an int. A failure at the fourth
            // reward, for example, leaves progress, count and the first three rewards committed.
            StampData stampData = realm.createObject(StampData.class, Integer.parseInt(oneColumnList.get(0)));
            AssetManager assetManager = context.getResources().getAssets();
            try {
                //csvの内容を読み込み記録//
                stampData.setProgress(Integer.parseInt(oneColumnList.get(1)));
                stampData.setArchivementCount(Integer.parseInt(oneColumnList.get(2)));
                stampData.setReward1(Integer.parseInt(oneColumnList.get(3)));
                stampData.setReward2(Integer.parseInt(oneColumnList.get(4)));
                stampData.setReward3(Integer.parseInt(oneColumnList.get(5)));
                stampData.setReward4(Integer.parseInt(oneColumnList.get(6)));
                stampData.setReward5(Integer.parseInt(oneColumnList.get(7)));
                stampData.setReward6(Integer.parseInt(oneColumnList.get(8)));

            } catch (Exception e) {
                //エラー処理//
                stampDataDoneFlag = false;
                Log.e("エラー", e.toString());
            } finally {
                realm.commitTransaction();
            }
        }//EndFor loop //

        if (stampDataDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_stampDataInitilized), true);
            editor.commit();
        }
    }

    private List<List<String>> readFromCSV_timerSetting() {
        //戻り値用//
        List<List<String>> list = new ArrayList<>();

        AssetManager assetManager = context.getResources().getAssets();
        try {
            // Seven columns per row. The writer parses the second with Long.parseLong, so that
            // value may exceed the int range the other columns are limited to.
            String lineString = ReadStr(context.getResources().getString(R.string.timerSettingCSV_name));

            loop:
            {
                String ConvertN = "\n";
                String lines[] = lineString.split(ConvertN, -1);
                int loop, row = 0;
                for (loop = 0; loop < lines.length; loop++) {
                    String line = lines[loop];
                    if (row != 0 && line.length() > 0) {
                        //一行分の情報を格納
                        List<String> oneColumnList = new ArrayList<>();
                        //カンマ分けのためのtokenizerを呼び出し
                        StringTokenizer tokenizer = new StringTokenizer(line, ",");
                        //一行分の情報を格納

                        String id_s = tokenizer.nextToken();
                        String unix_s = tokenizer.nextToken();
                        String leftTime_s = tokenizer.nextToken();
                        String voice1No_s = tokenizer.nextToken();
                        String voice2No_s = tokenizer.nextToken();
                        String voice3No_s = tokenizer.nextToken();
                        String randomVoice_s = tokenizer.nextToken();

                        oneColumnList.add(id_s);
                        oneColumnList.add(unix_s);
                        oneColumnList.add(leftTime_s);
                        oneColumnList.add(voice1No_s);
                        oneColumnList.add(voice2No_s);
                        oneColumnList.add(voice3No_s);
                        oneColumnList.add(randomVoice_s);


                        list.add(oneColumnList);
                    }//EndIf1行分のDataを格納//
                    row++;
                }//EndFor //
            }
        } catch (Exception e) {
            timerSettingDoneFlag = false;
            Log.e("エラー", e.toString());
        }
        return list;
    }

    private void setDefaultTimerSetting(List<List<String>> list) {
        for (int row = 0; row < list.size(); row++) {
            //1行分のデータをcolumnListにまとめる//
            List<String> oneColumnList = list.get(row);
            //新しく描き込み//
            realm.beginTransaction();
            // Only 1 in the random-voice column gives true; any other integer gives false, and a
            // non-integer fails the row.
            TimerSetting timerSetting = realm.createObject(TimerSetting.class, Integer.parseInt(oneColumnList.get(0)));
            AssetManager assetManager = context.getResources().getAssets();
            try {
                //csvの内容を読み込み記録//
                timerSetting.setEndUnixTime(Long.parseLong(oneColumnList.get(1)));
                timerSetting.setLeftTime(Integer.parseInt(oneColumnList.get(2)));
                timerSetting.setTimerVoice1No(Integer.parseInt(oneColumnList.get(3)));
                timerSetting.setTimerVoice2No(Integer.parseInt(oneColumnList.get(4)));
                timerSetting.setTimerVoice3No(Integer.parseInt(oneColumnList.get(5)));
                timerSetting.setRandomVoice(Integer.parseInt(oneColumnList.get(6)) == 1);

            } catch (Exception e) {
                //エラー処理//
                timerSettingDoneFlag = false;
                Log.e("エラー", e.toString());
            } finally {
                realm.commitTransaction();
            }
        }//EndFor loop //

        if (timerSettingDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_timerSettingInitilized), true);
            editor.commit();
        }
    }

    private List<List<String>> readFromCSV_mainSetting() {
        //戻り値用//
        List<List<String>> list = new ArrayList<>();

        AssetManager assetManager = context.getApplicationContext().getResources().getAssets();
        try {
            // Two columns per row: id and home illustration number.
            String lineString = ReadStr(context.getResources().getString(R.string.mainSettingCSV_name));

            loop:
            {
                String ConvertN = "\n";
                String lines[] = lineString.split(ConvertN, -1);
                int loop, row = 0;
                for (loop = 0; loop < lines.length; loop++) {
                    String line = lines[loop];
                    if (row != 0 && line.length() > 0) {
                        //一行分の情報を格納
                        List<String> oneColumnList = new ArrayList<>();
                        //カンマ分けのためのtokenizerを呼び出し
                        StringTokenizer tokenizer = new StringTokenizer(line, ",");
                        //一行分の情報を格納

                        String id_s = tokenizer.nextToken();
                        String homeIllustNo = tokenizer.nextToken();

                        oneColumnList.add(id_s);
                        oneColumnList.add(homeIllustNo);

                        list.add(oneColumnList);
                    }//EndIf1行分のDataを格納//
                    row++;
                }//EndFor //
            }
        } catch (Exception e) {
            mainSettingDoneFlag = false;
            Log.e("エラー", e.toString());
        }
        return list;
    }

    private void setDefaultMainSetting(List<List<String>> list) {
        for (int row = 0; row < list.size(); row++) {
            //1行分のデータをcolumnListにまとめる//
            List<String> oneColumnList = list.get(row);
            //新しく描き込み//
            realm.beginTransaction();
            // Only the home illustration comes from the CSV. The other fields get fixed starting
            // values: random wallpaper off, system voice on, tutorial not done, and the install
            // date set to the moment this row is written.
            MainSetting mainSetting = realm.createObject(MainSetting.class, Integer.parseInt(oneColumnList.get(0)));
            AssetManager assetManager = context.getResources().getAssets();
            try {
                //csvの内容を読み込み記録//
                mainSetting.setHomeIllustNo(Integer.parseInt(oneColumnList.get(1)));
                mainSetting.setRandomTopWallpaper(false);
                mainSetting.setSystemVoice(true);
                mainSetting.setDoneTutorial(false);
                mainSetting.setInstallDate(new Date(System.currentTimeMillis()));
            } catch (Exception e) {
                //エラー処理//
                mainSettingDoneFlag = false;
                Log.e("エラー", e.toString());
            } finally {
                realm.commitTransaction();
            }
        }//EndFor loop //

        if (mainSettingDoneFlag) {
            editor.putBoolean(context.getResources().getString(R.string.flag_mainSettingInitilized), true);
            editor.commit();
        }
    }


    /**
     * Logs a single analytics event named MainApplication whose bundle holds one entry: the step's
     * resource key mapped to the OK or NG resource string. Every per-step success or failure event
     * in this class is sent through here.
     */
    private void sendFirebaseEvent(String type, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(type, value);
        VariableClass.logEvent("MainApplication", bundle);
    }

    //旧voiceDataのcsvファイルを読み込むメソッド//
    //csvに記録された情報を読み取るだけ//
    private List<List<String>> readFromCSV20170907_voiceData() {
        //戻り値用//
        List<List<String>> list = new ArrayList<>();

        AssetManager assetManager = context.getResources().getAssets();

        try {
            String lineString = ReadStr(context.getResources().getString(R.string.voiceDataCSV20170907_name));

            loop:
            {
                String ConvertN = "\n";
                String lines[] = lineString.split(ConvertN, -1);
                int loop, row = 0;
                for (loop = 0; loop < lines.length; loop++) {
                    String line = lines[loop];

                    if (row != 0 && line.length() > 0) {
                        //一行分の情報を格納
                        List<String> oneColumnList = new ArrayList<>();

                        //一行分の情報を格納//
                        String[] token = line.split(",", -1);

                        String voiceNo = token[0];
                        String homeTap_f = token[1];
                        String mp3File_s = token[17];
                        oneColumnList.add(voiceNo);
                        oneColumnList.add(homeTap_f);
                        oneColumnList.add(mp3File_s);

                        list.add(oneColumnList);
                    }//EndIf 最初ではないので格納//
                    row++;
                }//EndFor//
            }
        } catch (Exception e) {
            voiceDataDoneFlag = false;
            sendFirebaseEvent(context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), context.getResources().getString(R.string.firebase_NG));
            VariableClass.crashLog("readFromCSV20170907_voiceData");
            VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setVoiceData), "readFromCSV20170907_voiceData");
            VariableClass.crashReport(e);

            e.printStackTrace();
            Log.e("エラー", e.toString());
        }
        return list;
    }


} // end class
