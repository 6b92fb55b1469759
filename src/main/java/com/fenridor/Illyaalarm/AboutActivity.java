/*
 * Shows an about screen with the build number and a hidden panel that restores stamp progress from
 * a typed key. Pressing the key button reveals the panel and reloads two asset tables into the
 * list fields: the key table and the stamp CSV. The confirm button then looks up the typed key in
 * the key table and rewrites Realm records inside one write transaction. A progress value of -1
 * rebuilds voice unlock flags from stamp achievements and purchase history, -2 only shows a
 * caution, and any other value restores stamp progress, illustration unlocks and the achievement
 * count.
 */
package com.fenridor.Illyaalarm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.dataModel.StampData;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.ZUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Implements the header listener so that the shared header's back button ends up in headerBack.
 */
public class AboutActivity extends AppCompatActivity implements CommonHeaderView.CommonHeaderViewListener{
    /**
     * Holds the activity itself so the dialogs built inside the anonymous click listeners can use
     * it as their context, because there "this" is the listener and not the activity.
     */
    Activity selfActivity;
    /**
     * Rows of the key table, each always holding exactly four strings; column 1 is the key, column
     * 2 the progress value or the -1/-2 marker, and column 3 the achievement count. It is empty
     * until the key button is pressed, so a confirm before that would match nothing.
     */
    List<List<String>> restoreStampKeyList;
    /**
     * Rows of the stamp CSV, each with nine strings; the restore code reads only the first data
     * row, columns 3 to 8, as illustration numbers.
     */
    List<List<String>> stampCSVList;
    /**
     * Stays null until the key button has been pressed once; the confirm handler checks for null
     * before it reads the text.
     */
    EditText keyEditText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutActivity.this.selfActivity = this;
        // The window feature has to be requested before setContentView adds content, or the
        // platform rejects the request, so the order of these calls must stay as it is.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_about);
        //背景壁紙
        RelativeLayout l1 = (RelativeLayout)findViewById(R.id.aboutBackground);
        l1.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));
        VariableClass.dbg(getApplicationContext());
        TextView t = (TextView)findViewById(R.id.titleText);
        t.setText(getString(R.string.setting_etc_about));
        final CommonHeaderView commonHeader = (CommonHeaderView) findViewById(R.id.commonHeader);
        if (commonHeader != null) {
            commonHeader.setHeaderTitle("");
            commonHeader.setBackButtonListener(this);
        }
        // The integer version code is shown with a "build:" prefix, so version 12 reads as
        // "build:12".
        String verText = String.valueOf(VariableClass.getVersionCode(getApplicationContext()));
        t = (TextView)findViewById(R.id.verText);
        t.setText("build:" + verText);
        restoreStampKeyList = new ArrayList<List<String>>();
        stampCSVList = new ArrayList<List<String>>();
        keyEditText = null;
        RelativeLayout restoreLayout = (RelativeLayout)findViewById(R.id.restoreStampLayout);
        final ImageButton keyBtn = (ImageButton)findViewById(R.id.keyBtn);
        if(keyBtn != null){
            keyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is hidden again at the end of every confirm, whatever the outcome,
                    // and by the cancel button.
                    restoreLayout.setVisibility(View.VISIBLE);
                    // Both tables are read again on every press, so changes to the asset files
                    // take effect without restarting the activity, at the cost of reparsing each
                    // time.
                    restoreStampKeyList = readFromRestoreStampKey();
                    stampCSVList = readFromCSV_stampData();
                    keyEditText = (EditText)findViewById(R.id.keyEditText);
                    keyEditText.setHint(getString(R.string.restoreStamp_hint));
                    // Hides the soft keyboard once the field loses focus, for example when the
                    // user taps elsewhere on the panel.
                    keyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        //フォーカスが外れたらキーボードを閉じる。
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    });
                    Button keyEditBtn = (Button)findViewById(R.id.keyEditBtn);
                    if(keyEditBtn != null){
                        // setOnClickListener replaces any earlier listener, so pressing the key
                        // button several times still leaves only one confirm handler attached.
                        keyEditBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //キーの確認
                                String key;
                                if(keyEditText != null){
                                    key = keyEditText.getText().toString();
                                    // An empty entry never matches, because StringTokenizer never
                                    // returns empty tokens, so no stored key can be the empty
                                    // string and the user gets the invalid-key dialog.
                                    if(key != null){
                                        boolean matchKey = false;
                                        //文字列型のkeyからStringのリストのリストの中を検索。
                                        //主キーなのでマッチするキーは一つ。
                                        for(int i = 0; i < restoreStampKeyList.size(); i++){
                                            Log.d("check:",key +"/"+restoreStampKeyList.get(i).get(1));
                                            //StringのリストからIndex=1に要素があるものが入力のkeyとマッチするものが存在するかを検索。
                                            if(key.equals(restoreStampKeyList.get(i).get(1))){
                                                matchKey = true;
                                                //keyが一致。処理を実行開始。
                                                if(Integer.parseInt(restoreStampKeyList.get(i).get(2)) == -1){
                                                    //progressが-1：ボイスの解放状態を復元する。
                                                    VariableClass.getRealm(getApplicationContext()).beginTransaction();
                                                    RealmResults<IllustData> illustData = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).findAll();
                                                    RealmResults<VoiceData> voiceData = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).findAll();
                                                    StampData stampData = VariableClass.getRealm(getApplicationContext()).where(StampData.class).findFirst();
                                                    PurchaseHistory ph = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
                                                    //リストをまず初期化。
                                                    for(int j = 0; j < voiceData.size(); j++){
                                                        voiceData.get(j).setUnlocked(false);
                                                    }
                                                    int id = 0;
                                                    // Voices 1001 to 1006 are unlocked unconditionally
                                                    // and form the base set.
                                                    for(int j = 0; j < voiceData.size(); j++){
                                                        id = voiceData.get(j).getId();
                                                        switch (id){
                                                            case 1001:
                                                            case 1002:
                                                            case 1003:
                                                            case 1004:
                                                            case 1005:
                                                            case 1006:
                                                                voiceData.get(j).setUnlocked(true);
                                                                break;
                                                            default: break;
                                                        }
                                                    }
                                                    for(int j = 0; j < voiceData.size(); j++){
                                                        id = voiceData.get(j).getId();
                                                        //スタンプ獲得で得られる要素。
                                                        //アーカイブ1～6の達成数に応じて実行
                                                        if(1 <= stampData.getArchivementCount()){
                                                            if (id == 1007){
                                                                voiceData.get(j).setUnlocked(true);
                                                            }
                                                            if(2 <= stampData.getArchivementCount()){
                                                                if (id == 1008){
                                                                    voiceData.get(j).setUnlocked(true);
                                                                }
                                                                if(3 <= stampData.getArchivementCount()){
                                                                    if (id == 1009){
                                                                        voiceData.get(j).setUnlocked(true);
                                                                    }
                                                                    if(4 <= stampData.getArchivementCount()){
                                                                        if (id == 1010){
                                                                            voiceData.get(j).setUnlocked(true);
                                                                        }
                                                                        if(5 <= stampData.getArchivementCount()){
                                                                            if (id == 1011){
                                                                                voiceData.get(j).setUnlocked(true);
                                                                            }
                                                                            if(6 <= stampData.getArchivementCount()){
                                                                                if (id == 1012){
                                                                                    voiceData.get(j).setUnlocked(true);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    //パック１－２とソインから得られるもの。
                                                    for(int j = 0; j < voiceData.size(); j++){
                                                        // The three purchase flags are read from the same
                                                        // PurchaseHistory record on every pass; isIfPack01
                                                        // unlocks 1013 to 1020, isIfPack02 unlocks 1021 to
                                                        // 1028 and isSoine unlocks 1029, and they stack when
                                                        // more than one is set.
                                                        id = voiceData.get(j).getId();
                                                        boolean flg1 = ph.isIfPack01();
                                                        boolean flg2 = ph.isIfPack02();
                                                        boolean flg3 = ph.isSoine();
                                                        if(flg1){
                                                            switch (id) {
                                                                case 1013:
                                                                case 1014:
                                                                case 1015:
                                                                case 1016:
                                                                case 1017:
                                                                case 1018:
                                                                case 1019:
                                                                case 1020:
                                                                    voiceData.get(j).setUnlocked(true);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        if(flg2){
                                                            switch (id) {
                                                                case 1021:
                                                                case 1022:
                                                                case 1023:
                                                                case 1024:
                                                                case 1025:
                                                                case 1026:
                                                                case 1027:
                                                                case 1028:
                                                                    voiceData.get(j).setUnlocked(true);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        if(flg3){
                                                            switch (id) {
                                                                case 1029:
                                                                    voiceData.get(j).setUnlocked(true);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                    //アーカイブ6達成かつパック1及び２、ソインを購入済みなら解放。
                                                    if(6 <= stampData.getArchivementCount()) {
                                                        if (ph.isIfPack01() && ph.isIfPack02() && ph.isSoine()) {
                                                            for(int j = 0; j < voiceData.size(); j++){
                                                                if (voiceData.get(j).getId() == 1030){
                                                                    voiceData.get(j).setUnlocked(true);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The commit writes the reset and all the unlocks
                                                    // together, so other readers of the Realm never see
                                                    // the fully locked state from the first loop.
                                                    VariableClass.getRealm(getApplicationContext()).commitTransaction();
                                                    // selfActivity is used because a dialog needs an
                                                    // activity context, and "this" here refers to the
                                                    // click listener.
                                                    new AlertDialog.Builder(selfActivity)
                                                            .setTitle("OK")
                                                            .setMessage(getString(R.string.restoreStamp_done))
                                                            .setPositiveButton("OK", null)
                                                            .show();
                                                }
                                                else if(Integer.parseInt(restoreStampKeyList.get(i).get(2)) == -2) {
                                                    // A -2 row is recognised as a match, so the
                                                    // invalid-key dialog does not appear, but nothing is
                                                    // read or written; only this caution is shown.
                                                    new AlertDialog.Builder(selfActivity)
                                                            .setTitle("注意！")
                                                            .setMessage("keyが違うよ？")
                                                            .setPositiveButton("OK", null)
                                                            .show();
                                                }
                                                else{
                                                    //通常のスタンプ回収
                                                    VariableClass.getRealm(getApplicationContext()).beginTransaction();
                                                    // The illustration list is fetched here so that the
                                                    // final-illustration check below can count unlocked
                                                    // entries after the flags have changed.
                                                    RealmResults<IllustData> illustData = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).findAll();
                                                    StampData stampData = VariableClass.getRealm(getApplicationContext()).where(StampData.class).findFirst();
                                                    // Column 2 of the matched row is stored directly as
                                                    // the stamp progress, before the achievement count
                                                    // is checked, so a count that falls through to
                                                    // default still changes the progress.
                                                    stampData.setProgress(Integer.parseInt(restoreStampKeyList.get(i).get(2)));
                                                    //スタンプcsvの先頭行に並ぶイラスト番号6種
                                                    IllustData i2 = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                                                            .equalTo("illustNo",Integer.parseInt(stampCSVList.get(0).get(8))).findFirst();
                                                    IllustData i3 = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                                                            .equalTo("illustNo",Integer.parseInt(stampCSVList.get(0).get(7))).findFirst();
                                                    IllustData i4 = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                                                            .equalTo("illustNo",Integer.parseInt(stampCSVList.get(0).get(6))).findFirst();
                                                    IllustData i5 = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                                                            .equalTo("illustNo",Integer.parseInt(stampCSVList.get(0).get(5))).findFirst();
                                                    IllustData i6 = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                                                            .equalTo("illustNo",Integer.parseInt(stampCSVList.get(0).get(4))).findFirst();
                                                    IllustData i7 = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                                                            .equalTo("illustNo",Integer.parseInt(stampCSVList.get(0).get(3))).findFirst();
                                                    //一旦すべてロックする。
                                                    if(i2 != null)i2.setUnlockFlag(false);
                                                    if(i3 != null)i3.setUnlockFlag(false);
                                                    if(i4 != null)i4.setUnlockFlag(false);
                                                    if(i5 != null)i5.setUnlockFlag(false);
                                                    if(i6 != null)i6.setUnlockFlag(false);
                                                    if(i7 != null)i7.setUnlockFlag(false);
                                                    //スタンプの達成数に応じた解放。
                                                    switch(Integer.parseInt(restoreStampKeyList.get(i).get(3))){
                                                        case 6:
                                                            if(i2 != null)i2.setUnlockFlag(true);
                                                        case 5:
                                                            if(i3 != null)i3.setUnlockFlag(true);
                                                        case 4:
                                                            if(i4 != null)i4.setUnlockFlag(true);
                                                        case 3:
                                                            if(i5 != null)i5.setUnlockFlag(true);
                                                        case 2:
                                                            if(i6 != null)i6.setUnlockFlag(true);
                                                        case 1:
                                                            if(i7 != null)i7.setUnlockFlag(true);
                                                        case 0:
                                                            // Only the case 0 path stores the achievement count,
                                                            // and every case from 6 down reaches it, so counts 0
                                                            // to 6 are saved while other values leave the stored
                                                            // count unchanged.
                                                            if(stampData != null)stampData.setArchivementCount(Integer.parseInt(restoreStampKeyList.get(i).get(3)));
                                                            //復元完了ダイアログ表示
                                                            new AlertDialog.Builder(selfActivity)
                                                                    .setTitle("OK")
                                                                    .setMessage(getString(R.string.restoreStamp_done))
                                                                    .setPositiveButton("OK", null)
                                                                    .show();
                                                            break;
                                                        // Counts below 0 or above 6 land here. The
                                                        // illustrations stay locked, the achievement count
                                                        // is left as it was, and the transaction is still
                                                        // committed below.
                                                        default:
                                                            //例外処理。
                                                            VariableClass.sendLog("スタンプ復元しようとしたらdefault処理が呼ばれた");
                                                            new AlertDialog.Builder(selfActivity)
                                                                    .setTitle("Caution")
                                                                    .setMessage(getString(R.string.restoreStamp_error))
                                                                    .setPositiveButton("OK", null)
                                                                    .show();
                                                            break;
                                                    }
                                                    //最終イラスト(1030)の解放判定
                                                    IllustData iData = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                                                            .equalTo("illustNo",1030).findFirst();
                                                    Log.d("check value = ",
                                                            String.valueOf(getResources().getInteger(R.integer.stamp_illust_max)) +
                                                                    " <= " + String.valueOf(stampData.getArchivementCount()));
                                                    // When the stored count is below the
                                                    // stamp_illust_max resource, the final illustration
                                                    // is locked. Otherwise its unlock depends on the
                                                    // count from the key and on how many illustrations
                                                    // are unlocked.
                                                    if(getResources().getInteger(R.integer.stamp_illust_max) <= stampData.getArchivementCount()){
                                                        //解放済みイラスト数を数える。
                                                        int l = 0;
                                                        for(int k = 0; k < illustData.size(); k++){
                                                            if(illustData.get(k).isUnlockFlag()){
                                                                l++;
                                                            }
                                                        }
                                                        // All but one illustration must be unlocked, the one
                                                        // left out being 1030 itself. With 31 records and 30
                                                        // unlocked, 31-1 <= 30 holds and 1030 is unlocked;
                                                        // with 29 unlocked it is locked.
                                                        if(6 <= Integer.parseInt(restoreStampKeyList.get(i).get(3)) && illustData.size()-1 <= l){
                                                            iData.setUnlockFlag(true);
                                                        }
                                                        else{
                                                            iData.setUnlockFlag(false);
                                                        }
                                                    }
                                                    else{
                                                        iData.setUnlockFlag(false);
                                                    }

                                                    // The one commit covers progress, illustration flags
                                                    // and the achievement count, including the default
                                                    // path where only progress changed.
                                                    VariableClass.getRealm(getApplicationContext()).commitTransaction();
                                                }
                                                // Keys are unique in the table, so the search stops
                                                // at the first match and later rows are never
                                                // checked.
                                                break;
                                            }
                                        }
                                        // Reached when no row's column 1 equals the text,
                                        // including when the key table failed to load and is
                                        // empty.
                                        if(!matchKey){
                                            new AlertDialog.Builder(selfActivity)
                                                    .setTitle("Caution")
                                                    .setMessage("Key is invalid.")
                                                    .setPositiveButton("OK", null)
                                                    .show();
                                        }
                                    }
                                }
                                else{
                                    // Shown only when the field reference is still null, which
                                    // cannot happen once the key button has set it before
                                    // attaching this handler.
                                    new AlertDialog.Builder(selfActivity)
                                            .setTitle("Caution")
                                            .setMessage("Key Error.")
                                            .setPositiveButton("OK", null)
                                            .show();
                                }
                                restoreLayout.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                    Button keyCancelBtn = (Button)findViewById(R.id.keyCancelBtn);
                    if (keyCancelBtn != null){
                        keyCancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only hides the panel; the loaded tables and the typed
                                // text are kept for the next time it opens.
                                restoreLayout.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            });
        }
    }
    @Override
    public void headerBack() {
        // finishAndRemoveTask exists only from API 21, so older devices fall back to finish, which
        // closes the activity but leaves its task in the recent-apps list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        }
        else {
            finishAndRemoveTask();
        }
    }
    /**
     * Parses the restore key table, whose file name comes from a string resource, into rows of
     * four strings, skipping the header line and blank lines.
     */
    private List<List<String>> readFromRestoreStampKey(){
        List<List<String>> restoreStampKeyList = new ArrayList<>();
        getApplicationContext().getResources().getAssets();
        try {
            String fName1 = getBaseContext().getResources().getString(R.string.restoreStampKey);
            // The text returned by ZUtils.ReadStr is split on "\n" only, so each line's last field
            // may still end with a carriage return if the file uses CRLF line endings.
            String data = ZUtils.ReadStr(fName1, getBaseContext());
            // A limit of -1 keeps trailing empty strings, for example after a final newline; the
            // length check below drops them.
            String[] line = data.split("\n", -1);
            // s counts lines read, so it is 0 only for the first line, which is always skipped as
            // a header.
            int s = 0;
            // ここから読み込むときの処理
            for(int i=0; i<line.length;i++){
                // 1行分の処理
                String str = line[i];
                // 簡略化のために一行分を表すString型listの変数を生成。
                if(s != 0){
                    if(str.length() > 0){
                        List<String> tempList = new ArrayList<String>();
                        // 区切り文字などで分割
                        StringTokenizer tokenizer = new StringTokenizer(str, ",");
                        // 分割した内容をリストに格納
                        String a = tokenizer.nextToken();
                        // Exactly four tokens are taken and any extras are ignored. A line with
                        // fewer throws NoSuchElementException, which ends parsing and keeps only
                        // the rows added so far; consecutive commas count as one separator, which
                        // shifts the later columns left.
                        String b = tokenizer.nextToken();
                        String c = tokenizer.nextToken();
                        String d = tokenizer.nextToken();
                        tempList.add(a);
                        tempList.add(b);
                        tempList.add(c);
                        tempList.add(d);
                        restoreStampKeyList.add(tempList);
                    }
                }
                s++;
            }
        }catch (Exception e) {
            // Any failure while reading or tokenizing is reported through the VariableClass crash
            // helpers and logged, and the method still returns whatever rows it collected,
            // possibly none.
            VariableClass.crashLog("readFromRestoreStampKey");
            VariableClass.crashLogcat(Log.ERROR,getApplicationContext().getResources().getString(R.string.firebase_mainApplication_setVoiceData),"readFromRestoreStampKey");
            VariableClass.crashReport(e);
            Log.e("エラー", e.toString());
        }
        return restoreStampKeyList;
    }
    /**
     * Same parsing as the key reader but with nine columns per row. Its failures are only logged,
     * and a short row drops itself and every row after it.
     */
    private List<List<String>> readFromCSV_stampData(){
        List<List<String>> stampCSVList = new ArrayList<>();
        getApplicationContext().getApplicationContext().getResources().getAssets();
        try {
            String fName1 = getBaseContext().getResources().getString(R.string.stampDataCSV_name);
            String data = ZUtils.ReadStr(fName1, getBaseContext());
            String[] line = data.split("\n", -1);
            int s = 0;
            // ここから読み込むときの処理
            for(int i=0; i<line.length;i++){
                // 1行分の処理
                String str = line[i];
                // 簡略化のために一行分を表すString型listの変数を生成。
                if(s != 0){
                    if(str.length() > 0){
                        List<String> tempList = new ArrayList<String>();
                        // 区切り文字などで分割
                        StringTokenizer tokenizer = new StringTokenizer(str, ",");
                        // 分割した内容をリストに格納
                        String a = tokenizer.nextToken();
                        String b = tokenizer.nextToken();
                        String c = tokenizer.nextToken();
                        String d = tokenizer.nextToken();
                        String e = tokenizer.nextToken();
                        String f = tokenizer.nextToken();
                        String g = tokenizer.nextToken();
                        String h = tokenizer.nextToken();
                        // A row with nine or more tokens yields exactly nine strings; the restore
                        // code uses only indices 3 to 8 of the first row kept.
                        String j = tokenizer.nextToken();
                        tempList.add(a);
                        tempList.add(b);
                        tempList.add(c);
                        tempList.add(d);
                        tempList.add(e);
                        tempList.add(f);
                        tempList.add(g);
                        tempList.add(h);
                        tempList.add(j);
                        stampCSVList.add(tempList);
                    }
                }
                s++;
            }
        }catch (Exception e) {
            // Unlike the key reader, this reports nothing to the crash helpers. With an empty
            // result, the stampCSVList.get(0) calls in a normal restore would throw.
            Log.e("エラー", e.toString());
        }
        return stampCSVList;
    }
}
