/*
 * Builds the about screen, which shows the build number and hosts a panel where the user types a
 * key to restore alarm-reward progress stored in the local Realm database. Tapping the key button
 * shows the panel, reads two CSV assets (a key table and a stamp table) into lists of string rows,
 * and attaches the OK and cancel handlers. OK scans the key table for the typed key and branches
 * on the row's third column. A value of -1 rebuilds every voice unlock from the saved stamp count
 * and purchase flags, -2 only shows a warning, and any other value restores stamp progress and
 * illustration unlocks. All database changes for one key happen inside a single Realm transaction,
 * and the panel hides after every OK or cancel.
 */
package jp.dranonex.alarmIllya;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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

import com.google.firebase.crash.FirebaseCrash;

import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.StampData;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;

/**
 * Registers itself as the header's back listener, so the header's back button calls headerBack on
 * this activity.
 */
public class AboutActivity extends AppCompatActivity implements CommonHeaderView.CommonHeaderViewListener {

    /**
     * Lets the anonymous click listeners below pass this activity to AlertDialog.Builder, because
     * inside those listeners `this` is the listener and not the activity.
     */
    Activity selfActivity;
    /**
     * Stays null until the restore button is first tapped; the OK handler checks it before reading
     * the typed key.
     */
    EditText keyEditText;
    /**
     * Rows of four strings from the key asset: id, key, a code, and an illustration count. Index 1
     * is matched against the input, index 2 selects the branch (-1, -2 or a progress value), and
     * index 3 is the number of stamp illustrations to unlock.
     */
    List<List<String>> restoreStampKeyList;
    /**
     * Rows of nine strings from the stamp asset: id, progress, achievement count and six reward
     * columns. The restore branch reads only the first data row's reward columns, indexes 3 to 8,
     * and uses them as illustNo values.
     */
    List<List<String>> stampCSVList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfActivity = this;
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_about);
        RelativeLayout albumBackground = (RelativeLayout)findViewById(R.id.aboutBackground);
        albumBackground.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));
//        dbg
        VariableClass.dbg(getApplicationContext());
//        dbg

//        ヘッダーView設定
        CommonHeaderView commonHeader = (CommonHeaderView)findViewById(R.id.commonHeader);
        // The header is configured only when the layout contains it, so a layout without a header
        // does not crash here.
        if(commonHeader!=null){
            commonHeader.setHeaderTitle("");
            commonHeader.setBackButtonListener(this);
        }
//        ヘッダーView設定終わり

        int ver = VariableClass.getVersionCode(getApplicationContext());
        TextView verText = (TextView)findViewById(R.id.verText);
        verText.setText("build:"+String.valueOf(ver));
        // Starts both lists empty so they are never null. The OK handler that reads them is
        // attached only after a tap refills them.
        restoreStampKeyList = new ArrayList<>();
        stampCSVList = new ArrayList<>();
        keyEditText = null;
        final RelativeLayout restoreLayout = (RelativeLayout)findViewById(R.id.restoreStampLayout);
        ImageButton restoreBtn = (ImageButton)findViewById(R.id.keyBtn);
        if(restoreBtn!=null){
            // Every tap shows the panel, reloads both assets, and attaches the OK and cancel
            // listeners again; each set call replaces the listener from the previous tap.
            restoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restoreLayout.setVisibility(View.VISIBLE);

                    // Both tables are re-read on every tap. If an asset fails to load, its list is
                    // empty or partly filled, and no key in the missing rows can match.
                    restoreStampKeyList = readFromRestoreStampKey();
                    stampCSVList = readFromCSV_stampData();

                    keyEditText = (EditText)findViewById(R.id.keyEditText);
                    keyEditText.setHint(getString(R.string.restoreStamp_hint));

                    // Closes the soft keyboard when the key field loses focus, so the keyboard
                    // does not stay over the panel's buttons.
                    keyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(!hasFocus){
                                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    });

                    Button restoreOKButton = (Button)findViewById(R.id.keyEditBtn);
                    if(restoreOKButton!=null){
                        // Checks the typed key against the key table, changes the database
                        // according to the matched row, shows a result dialog, and then hides the
                        // panel.
                        restoreOKButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(keyEditText!=null){
                                    String inputKey = keyEditText.getText().toString();
                                    if(inputKey!=null){
                                        boolean matchFlag = false;
                                        // Scans the rows in file order with an exact,
                                        // case-sensitive comparison. The break after the first
                                        // match means only the first row with a given key is ever
                                        // used.
                                        for(int idNo=0;idNo<restoreStampKeyList.size();idNo++){
                                            Log.d("check:",inputKey+"/"+restoreStampKeyList.get(idNo).get(1));
                                            if(inputKey.equals(restoreStampKeyList.get(idNo).get(1))){
//                                            キー一致時
                                                matchFlag = true;
                                                // Column 2 selects the action: -1 rebuilds voice
                                                // unlocks, -2 is a dummy key that changes nothing,
                                                // and any other number is a stamp progress value to
                                                // restore.
                                                if(Integer.parseInt(restoreStampKeyList.get(idNo).get(2))==-1){
//                                                ボイス解放状態の再設定キー
                                                    VariableClass.getRealm(getApplicationContext()).beginTransaction();
                                                    RealmResults<IllustData> illustDatas = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).findAll();
                                                    RealmResults<VoiceData> voiceDatas = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).findAll();
                                                    StampData stampData = VariableClass.getRealm(getApplicationContext()).where(StampData.class).findFirst();
                                                    PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
//                                                スタンプレイリセット
                                                    int j = 0;
                                                    // Locks the voice entries first, so the loops below
                                                    // decide each flag from scratch. A voice is unlocked
                                                    // only if one of the following rules grants it.
                                                    for(j=0;j<illustDatas.size();j++){voiceDatas.get(j).setUnlocked(false);}
//                                                おまけボイスリセット
                                                    for(j=0;j<illustDatas.size();j++){
                                                        int illustID = voiceDatas.get(j).getId();
                                                        switch (illustID){
                                                            case 1001:
                                                            case 1002:
                                                            case 1003:
                                                            case 1004:
                                                            case 1005:
                                                            case 1006:
                                                                voiceDatas.get(j).setUnlocked(true);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
//                                                恒常スタンプセリフ
                                                    for(j=0;j<illustDatas.size();j++){
                                                        voiceDatas.get(j).getId();
                                                        if(1<=stampData.getArchivementCount()){
                                                            if(voiceDatas.get(j).getId()==1007){voiceDatas.get(j).setUnlocked(true);}
                                                            if(2<=stampData.getArchivementCount()){
                                                                if(voiceDatas.get(j).getId()==1008){voiceDatas.get(j).setUnlocked(true);}
                                                                if(3<=stampData.getArchivementCount()){
                                                                    if(voiceDatas.get(j).getId()==1009){voiceDatas.get(j).setUnlocked(true);}
                                                                    if(4<=stampData.getArchivementCount()){
                                                                        if(voiceDatas.get(j).getId()==1010){voiceDatas.get(j).setUnlocked(true);}
                                                                        if(5<=stampData.getArchivementCount()){
                                                                            if(voiceDatas.get(j).getId()==1011){voiceDatas.get(j).setUnlocked(true);}
                                                                            if(6<=stampData.getArchivementCount()){
                                                                                if(voiceDatas.get(j).getId()==1012){voiceDatas.get(j).setUnlocked(true);}
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
//                                                    DLC01セリフ
                                                    for(j=0;j<illustDatas.size();j++){
                                                        int illustID = voiceDatas.get(j).getId();
                                                        if(purchaseHistory.isIfPack01()){
                                                            switch (illustID){
                                                                case 1013:
                                                                case 1014:
                                                                case 1015:
                                                                case 1016:
                                                                case 1017:
                                                                case 1018:
                                                                case 1019:
                                                                case 1020:
                                                                voiceDatas.get(j).setUnlocked(true);
                                                                break;
                                                                default:
                                                                    break;
                                                            }
                                                        }

//                                                        DLC02セリフ
                                                        if(purchaseHistory.isIfPack02()){
                                                            switch (illustID){
                                                                case 1021:
                                                                case 1022:
                                                                case 1023:
                                                                case 1024:
                                                                case 1025:
                                                                case 1026:
                                                                case 1027:
                                                                case 1028:
                                                                    voiceDatas.get(j).setUnlocked(true);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
//                                                        ソインイルリヤセリフ
                                                        if(purchaseHistory.isSoine()){
                                                            switch (illustID){
                                                                case 1029:
                                                                    voiceDatas.get(j).setUnlocked(true);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    }
//                                                全解放時セリフ
                                                    if(6<=stampData.getArchivementCount()){
                                                        if(purchaseHistory.isIfPack01()&&purchaseHistory.isIfPack02()&&purchaseHistory.isSoine()){
                                                            for(j=0;j<illustDatas.size();j++){
                                                                int illustID = voiceDatas.get(j).getId();
                                                                switch (illustID){
                                                                    case 1030:
                                                                        voiceDatas.get(j).setUnlocked(true);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Saves all the voice changes at once before the
                                                    // confirmation dialog is shown.
                                                    VariableClass.getRealm(getApplicationContext()).commitTransaction();
                                                    new AlertDialog.Builder(selfActivity)
                                                            .setTitle("OK")
                                                            .setMessage(getString(R.string.restoreStamp_done))
                                                            .setPositiveButton("OK",null)
                                                            .show();
                                                }else if(Integer.parseInt(restoreStampKeyList.get(idNo).get(2))==-2){
//                                                ダミーキー
                                                    new AlertDialog.Builder(selfActivity)
                                                            .setTitle("注意！")
                                                            .setMessage("keyが違うよ？")
                                                            .setPositiveButton("OK",null)
                                                            .show();
                                                }else{
//                                                復旧キー
                                                    VariableClass.getRealm(getApplicationContext()).beginTransaction();
                                                    RealmResults<IllustData> illustDatas = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).findAll();
                                                    StampData stampData = VariableClass.getRealm(getApplicationContext()).where(StampData.class).findFirst();
                                                    // The whole of column 2 becomes the stored progress
                                                    // value. A non-numeric entry makes parseInt throw,
                                                    // and nothing in this handler catches it.
                                                    int progress = Integer.parseInt(restoreStampKeyList.get(idNo).get(2));//対象現在スタンプ回数
//                                                    スタンプ回数復活
                                                    stampData.setProgress(progress);
                                                    // Finds the six reward illustrations by the illustNo
                                                    // values in the stamp table's first data row.
                                                    // illustData_1 uses column 3 and illustData_6 uses
                                                    // column 8. Any lookup that finds nothing gives
                                                    // null, which the following lines check.
                                                    IllustData illustData_6 = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo",Integer.parseInt(stampCSVList.get(0).get(8))).findFirst();
                                                    IllustData illustData_5 = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo",Integer.parseInt(stampCSVList.get(0).get(7))).findFirst();
                                                    IllustData illustData_4 = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo",Integer.parseInt(stampCSVList.get(0).get(6))).findFirst();
                                                    IllustData illustData_3 = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo",Integer.parseInt(stampCSVList.get(0).get(5))).findFirst();
                                                    IllustData illustData_2 = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo",Integer.parseInt(stampCSVList.get(0).get(4))).findFirst();
                                                    IllustData illustData_1 = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo",Integer.parseInt(stampCSVList.get(0).get(3))).findFirst();
//                                                    スタンプイラストのunlockフラグを一旦falseに変更
                                                    if(illustData_6!=null){illustData_6.setUnlockFlag(false);}
                                                    if(illustData_5!=null){illustData_5.setUnlockFlag(false);}
                                                    if(illustData_4!=null){illustData_4.setUnlockFlag(false);}
                                                    if(illustData_3!=null){illustData_3.setUnlockFlag(false);}
                                                    if(illustData_2!=null){illustData_2.setUnlockFlag(false);}
                                                    if(illustData_1!=null){illustData_1.setUnlockFlag(false);}
//                                                    スタンプ回数に対応したイラストのunlockフラグのみtrueに
                                                    switch (Integer.parseInt(restoreStampKeyList.get(idNo).get(3))){//対象スタンプカウント数
                                                        case 6:
                                                            if(illustData_6!=null){illustData_6.setUnlockFlag(true);}
                                                        case 5:
                                                            if(illustData_5!=null){illustData_5.setUnlockFlag(true);}
                                                        case 4:
                                                            if(illustData_4!=null){illustData_4.setUnlockFlag(true);}
                                                        case 3:
                                                            if(illustData_3!=null){illustData_3.setUnlockFlag(true);}
                                                        case 2:
                                                            if(illustData_2!=null){illustData_2.setUnlockFlag(true);}
                                                        case 1:
                                                            if(illustData_1!=null){illustData_1.setUnlockFlag(true);}
                                                        case 0:
                                                            if(stampData!=null){
                                                                stampData.setArchivementCount(Integer.parseInt(restoreStampKeyList.get(idNo).get(3)));
                                                            }
                                                            new AlertDialog.Builder(selfActivity)
                                                                    .setTitle("OK")
                                                                    .setMessage(getString(R.string.restoreStamp_done))
                                                                    .setPositiveButton("OK",null)
                                                                    .show();
                                                            break;
                                                        default:
                                                            VariableClass.sendLog("スタンプ復元しようとしたらdefault処理が呼ばれた");
                                                            new AlertDialog.Builder(selfActivity)
                                                                    .setTitle("Caution")
                                                                    .setMessage(getString(R.string.restoreStamp_error))
                                                                    .setPositiveButton("OK",null)
                                                                    .show();
                                                            break;
                                                    };
//                                                     イラストが6枚以上 & スタンプ達成回数がイラスト数(最終イラスト除く)以上の場合に最終イラストをアンロック解放
                                                    int count = 0;
                                                    IllustData illustData = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo",1030).findFirst();
                                                    Log.d("check value = ",String.valueOf(getResources().getInteger(R.integer.stamp_illust_max)) +" <= "+String.valueOf(stampData.getArchivementCount()));
                                                    if(getResources().getInteger(R.integer.stamp_illust_max) <= stampData.getArchivementCount()){
                                                        // Counts every illustration that is now unlocked,
                                                        // not only the six stamp rewards. That total is
                                                        // compared against all rows but one.
                                                        for(int j=0;j<illustDatas.size();j++){
                                                            if(illustDatas.get(j).isUnlockFlag()){
                                                                count++;
                                                            }
                                                        }//unlockフラグが立ってるイラストの枚数を計算
                                                        if(6<=Integer.parseInt(restoreStampKeyList.get(idNo).get(3)) && (illustDatas.size()-1)<=count){
//                                                           最終イラスト以外のイラストが最大数あった場合に最終イラストを解放
                                                            illustData.setUnlockFlag(true);
                                                        }else{
                                                            illustData.setUnlockFlag(false);
                                                        }
                                                    }else{
                                                        illustData.setUnlockFlag(false);
                                                    }
                                                    // Commits the progress, the stamp illustration
                                                    // flags, the achievement count and the final
                                                    // illustration flag together.
                                                    VariableClass.getRealm(getApplicationContext()).commitTransaction();
                                                }
                                                // Stops at the first matching row, so later rows
                                                // with the same key are never used.
                                                break;
                                            }
                                        }
                                        // Reached when no row's key matched; the database is left
                                        // unchanged.
                                        if(!matchFlag){
//                                            キーが一致しない場合
                                            new AlertDialog.Builder(selfActivity)
                                                    .setTitle("Caution")
                                                    .setMessage("Key is invalid.")
                                                    .setPositiveButton("OK",null)
                                                    .show();
                                        }
                                    }
                                }else{
//                                    入力エラー
                                    new AlertDialog.Builder(selfActivity)
                                            .setTitle("Caution")
                                            .setMessage("Key Error.")
                                            .setPositiveButton("OK",null)
                                            .show();
                                }
                                // Hides the panel after every outcome. The result dialogs were
                                // shown before this line and stay on screen after it.
                                restoreLayout.setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                    Button restoreCancelButton = (Button)findViewById(R.id.keyCancelBtn);
                    if(restoreCancelButton!=null){
                        // Cancel only hides the panel. The loaded lists and the typed text remain
                        // and are reused or reloaded on the next tap.
                        restoreCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
        if (Build.VERSION.SDK_INT < 21) {
            this.finish();
        } else {
            this.finishAndRemoveTask();
        }
    }

    /**
     * Loads the key table from the asset named by the restoreStampKey string resource and returns
     * one four-string row per line after the header. Errors are reported to Firebase Crash and
     * logcat, and the rows read so far are returned, which can be an empty list.
     */
    private List<List<String>> readFromRestoreStampKey(){
        List<List<String>> keyListString = new ArrayList<>();
        AssetManager assetManager = getApplicationContext().getResources().getAssets();

        try{
            InputStream inputStream = assetManager.open(getApplicationContext().getResources().getString(R.string.restoreStampKey));
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String str;
            int counter = 0;

            // 先頭行はヘッダーとして読み飛ばす
            while((str=bufferedReader.readLine())!=null){
                if(counter!=0){
                    List<String> dataLine = new ArrayList<>();
                    // StringTokenizer treats consecutive commas as a single separator, so an empty
                    // field moves the later columns one place left. A line with fewer than four
                    // tokens throws NoSuchElementException, which ends the read at the catch
                    // below.
                    StringTokenizer st = new StringTokenizer(str,",");
                    String idText = st.nextToken();
                    String restoreKey = st.nextToken();
                    String restoreProgress = st.nextToken();
                    String unlockIllust = st.nextToken();
                    dataLine.add(idText);
                    dataLine.add(restoreKey);
                    dataLine.add(restoreProgress);
                    dataLine.add(unlockIllust);
                    // Only the first four tokens are kept. Any extra columns on the line are
                    // ignored.
                    keyListString.add(dataLine);
                }
                counter++;
            }
        }catch (Exception e){
            FirebaseCrash.log("readFromRestoreStampKey");
            FirebaseCrash.logcat(Log.ERROR,getApplicationContext().getResources().getString(R.string.firebase_mainApplication_setVoiceData),"readFromRestoreStampKey");
            FirebaseCrash.report(e);
            Log.e("エラー",e.toString());
        }
        return keyListString;
    }

    /**
     * Loads the stamp table named by the stampDataCSV_name string resource as nine-string rows
     * after the header, parsed the same way as the key table. The restore branch uses only the
     * first row, so that row's reward columns must hold illustNo values.
     */
    private List<List<String>> readFromCSV_stampData(){
        List<List<String>> listString = new ArrayList<>();
        AssetManager assetManager = getApplicationContext().getApplicationContext().getResources().getAssets();

        try{
            InputStream inputStream = assetManager.open(getApplicationContext().getResources().getString(R.string.stampDataCSV_name));
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String str;
            int counter = 0;

            // 先頭行はヘッダーとして読み飛ばす
            while((str=bufferedReader.readLine())!=null){
                if(counter!=0){
                    List<String> dataLine = new ArrayList<>();
                    // A line with fewer than nine comma-separated tokens throws and ends the read.
                    // Empty fields collapse, as in the key table.
                    StringTokenizer st = new StringTokenizer(str,",");
                    String id = st.nextToken();
                    String progress = st.nextToken();
                    String archivementCount = st.nextToken();
                    String reward1 = st.nextToken();
                    String reward2 = st.nextToken();
                    String reward3 = st.nextToken();
                    String reward4 = st.nextToken();
                    String reward5 = st.nextToken();
                    String reward6 = st.nextToken();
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
        }catch (Exception e){
            // Errors here only go to logcat, not to Firebase. The caller then gets an empty or
            // partial list.
            Log.e("エラー",e.toString());
        }
        return listString;
    }

}
