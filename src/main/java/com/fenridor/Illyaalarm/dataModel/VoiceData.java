/*
 * Realm-persisted record for one voice clip, holding its category, usage flags, play counts, file
 * name and script text in Japanese plus Chinese variants. getScriptAuto picks the script text for
 * the language in MasterDataManager.curLang. getScriptSB builds on that to produce styled display
 * text, adding the Japanese original when a preference asks for it. Every other member is a plain
 * accessor over the stored fields.
 */
package com.fenridor.Illyaalarm.dataModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.fenridor.Illyaalarm.R;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * ボイスのModel.
 */
public class VoiceData extends RealmObject {
    /**
     * Realm identifies each stored voice by this key; the constructor leaves it at 0, and no
     * setter is shown for it.
     */
    @PrimaryKey
    private int id;

    /**
     * These booleans mark which features the voice belongs to; the constructor starts all of them
     * as false.
     */
    private boolean homeTapFlag;
    private boolean wakeupFlag;
    private boolean soineFlag;
    private boolean soineTalkFlag;
    private boolean soineBreath;
    private boolean systemFlag;
    private boolean timerFlag;
    private boolean assetFlag;
    private boolean wakeupRandomFlag;

    /**
     * Category codes for categoryID in three numbered bands: 1001-1003 for base categories,
     * 1101-1107 for IFPACK packs and 1201-1208 for DEFAULT_ADD sets.
     */
    public static int VOICE_CATEGORY_DEFAULT = 1001;
    public static int VOICE_CATEGORY_SOINE = 1002;
    public static int VOICE_CATEGORY_SYSTEM = 1003;
    public static int VOICE_CATEGORY_IFPACK1 = 1101;
    public static int VOICE_CATEGORY_IFPACK2 = 1102;
    public static int VOICE_CATEGORY_IFPACK3 = 1103;
    public static int VOICE_CATEGORY_IFPACK4 = 1104;
    public static int VOICE_CATEGORY_IFPACK5 = 1105;
    public static int VOICE_CATEGORY_IFPACK6 = 1106;
    public static int VOICE_CATEGORY_IFPACK7 = 1107;

    public static int VOICE_CATEGORY_DEFAULT_ADD1 = 1201;
    public static int VOICE_CATEGORY_DEFAULT_ADD2 = 1202;
    public static int VOICE_CATEGORY_DEFAULT_ADD3 = 1203;
    public static int VOICE_CATEGORY_DEFAULT_ADD4 = 1204;
    public static int VOICE_CATEGORY_DEFAULT_ADD5 = 1205;
    public static int VOICE_CATEGORY_DEFAULT_ADD6 = 1206;
    public static int VOICE_CATEGORY_DEFAULT_ADD7 = 1207;
    public static int VOICE_CATEGORY_DEFAULT_ADD8 = 1208;

    /**
     * Holds one of the VOICE_CATEGORY_* codes, or 0 as set by the constructor.
     */
    private int categoryID;
    private boolean unlocked;
    private String name;
    private String script;
    private String sCn;
    private String tCn;
    private String en;
    private int time;
    private int alarmCount;
    private int albumCount;
    private int timerCount;
    private String fileName;

    /**
     * Starts every field at a neutral value: false flags, zero numbers and empty strings, so none
     * of the String fields begins as null.
     */
    public VoiceData() {
        this.id = 0;
        setHomeTapFlag(false);
        setWakeupFlag(false);
        setSoineFlag(false);
        setSoineTalkFlag(false);
        setSoineBreath(false);
        setSystemFlag(false);
        setTimerFlag(false);
        setAssetFlag(false);
        setCategoryID(0);
        setUnlocked(false);
        setName("");
        setScript("");
        setSCn("");
        setTCn("");
        // Assigned directly because the class has no setter for en.
        this.en = "";
        setTime(0);
        setAlarmCount(0);
        setAlbumCount(0);
        setTimerCount(0);
        setFileName("");
        setWakeupRandomFlag(false);
    }

    @Override
    public String toString() {
        // Leaves out sCn, tCn, en and wakeupRandomFlag, so the translated texts do not appear in
        // this output.
        return "VoiceData{" +
                "id=" + id +
                ", homeTapFlag=" + homeTapFlag +
                ", wakeupFlag=" + wakeupFlag +
                ", soineFlag=" + soineFlag +
                ", soineTalkFlag=" + soineTalkFlag +
                ", soineBreath=" + soineBreath +
                ", systemFlag=" + systemFlag +
                ", timerFlag=" + timerFlag +
                ", assetFlag=" + assetFlag +
                ", categoryID=" + categoryID +
                ", unlocked=" + unlocked +
                ", name='" + name + '\'' +
                ", script='" + script + '\'' +
                ", time=" + time +
                ", alarmCount=" + alarmCount +
                ", albumCount=" + albumCount +
                ", timerCount=" + timerCount +
                ", fileName='" + fileName + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public boolean isHomeTapFlag() {
        return homeTapFlag;
    }

    public void setHomeTapFlag(boolean home_tap_flag) {
        this.homeTapFlag = home_tap_flag;
    }


    public boolean isWakeupFlag() {
        return wakeupFlag;
    }

    public void setWakeupFlag(boolean wakeup_flag) {
        this.wakeupFlag = wakeup_flag;
    }

    public boolean isSoineFlag() {
        return soineFlag;
    }

    public void setSoineFlag(boolean soine_flag) {
        this.soineFlag = soine_flag;
    }

    public boolean isSoineTalkFlag() {
        return soineTalkFlag;
    }

    public void setSoineTalkFlag(boolean soine_talk_flag) {
        this.soineTalkFlag = soine_talk_flag;
    }

    public boolean isSoineBreath() {
        return soineBreath;
    }

    public void setSoineBreath(boolean soine_breath) {
        this.soineBreath = soine_breath;
    }

    public boolean isSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(boolean system_flag) {
        this.systemFlag = system_flag;
    }

    public boolean isTimerFlag() {
        return timerFlag;
    }

    public void setTimerFlag(boolean timer_flag) {
        this.timerFlag = timer_flag;
    }

    public boolean isAssetFlag() {
        return assetFlag;
    }

    public void setAssetFlag(boolean asset_flag) {
        this.assetFlag = asset_flag;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int voice_category) {
        this.categoryID = voice_category;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocated) {
        this.unlocked = unlocated;
    }

    public String getName() {
        return name;
    }

    public void setName(String voice_name) {
        this.name = voice_name;
    }

    /**
     * Returns the text for the current language, not the raw Japanese field; use getJp for that.
     */
    public String getScript() {
        return getScriptAuto();
    }

    /**
     * Always returns the Japanese script field, whatever the current language.
     */
    public String getJp() {
        return script;
    }

    /**
     * Starts from an empty string, so a language value that matches no case below yields "".
     */
    public String getScriptAuto() {
        String ret = "";

        switch (MasterDataManager.curLang) {
            case jp:
                ret = script;
                break;
            case scn:
                ret = sCn;
                break;
            // Traditional Chinese text serves both the Taiwan and Hong Kong cases.
            case twcn:
                ret = tCn;
                break;
            case hkcn:
                ret = tCn;
                break;
            // In English mode this returns the simplified Chinese text; the en field is not read
            // here.
            case en:
                ret = sCn;
                break;
        }

        return ret;
    }

    /**
     * Returns the script for the current language, and in non-Japanese modes may add the Japanese
     * original in a smaller grey style.
     */
    public SpannableStringBuilder getScriptSB(Context context) {
        SpannableStringBuilder voiceName = new SpannableStringBuilder();

        String autoScript = this.getScriptAuto();

        SharedPreferences pref_main = context.getSharedPreferences(context.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // Reads the translate preference, defaulting to 0 when it was never saved; only the value
        // 1 turns the extra Japanese text on.
        int flag = pref_main.getInt(context.getResources().getString(R.string.shared_preferences_translate_flag), 0);

        // Japanese mode never appends the original, since the auto text would already be Japanese.
        if ((MasterDataManager.curLang != ELangType.jp) && (flag == 1)) {
            SpannableStringBuilder originalName = new SpannableStringBuilder();
            originalName.append(this.getJp());

            // 現状のテキストに対して様々なスパンを指定する
            voiceName.append(autoScript + "(" + this.getJp() + ")");
            // Example: with auto text "Good morning" (length 12) and Japanese "おはよう", the full
            // text is "Good morning(おはよう)" (length 18), so this span covers 0-12 at normal size.
            voiceName.setSpan(new RelativeSizeSpan((float) 1.0), 0, autoScript.length(), 0); // サイズ
            // Covers 12-18 in the example, so the parentheses and the Japanese text are drawn at
            // 90% size.
            voiceName.setSpan(new RelativeSizeSpan((float) 0.9), autoScript.length(), voiceName.length(), 0); // サイズ
            // Colours that same tail range with the cancel_gray resource colour, resolved through
            // the given context.
            voiceName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.cancel_gray)), autoScript.length(), voiceName.length(), 0); // 文字色
        } else {
            // Plain text with no spans when the language is Japanese or the translate flag is not
            // 1.
            voiceName.append(autoScript);
        }

        return voiceName;
    }

    /**
     * Stores the Japanese text that getJp returns and that getScriptAuto uses in Japanese mode.
     */
    public void setScript(String voice_script) {
        this.script = voice_script;
    }

    /**
     * Simplified Chinese text, used in both simplified Chinese and English modes.
     */
    public void setSCn(String sCn) {
        this.sCn = sCn;
    }

    public void setTCn(String tCn) {
        this.tCn = tCn;
    }

    /**
     * Stored as an int; the unit is not fixed by anything in this class.
     */
    public int getTime() {
        return time;
    }

    public void setTime(int voice_time) {
        this.time = voice_time;
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    public void setAlarmCount(int alarm_count) {
        this.alarmCount = alarm_count;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int album_count) {
        this.albumCount = album_count;
    }

    public int getTimerCount() {
        return timerCount;
    }

    public void setTimerCount(int timer_count) {
        this.timerCount = timer_count;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Stores the given value as the voice's file name.
     */
    public void setFileName(String file_dir) {
        this.fileName = file_dir;
    }

    /**
     * Initialised to false in the constructor, like the other flags.
     */
    public boolean isWakeupRandomFlag() {
        return wakeupRandomFlag;
    }

    public void setWakeupRandomFlag(boolean wakeup_random_flag) {
        this.wakeupRandomFlag = wakeup_random_flag;
    }

}
