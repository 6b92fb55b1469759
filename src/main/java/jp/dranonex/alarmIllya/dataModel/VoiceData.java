/*
 * Saves one voice entry for Realm: boolean flags that mark where the voice may be used, a category
 * number, lock state, a display name and text, a play time, three usage counters and a file name.
 * The class-wide category constants group numbers by range: 1001 to 1003 for the default, soine
 * and system categories, 1101 to 1107 for IFPACK volumes and 1201 to 1208 for additional default
 * categories. Getters and setters are plain field access with no checks, and id can be read but
 * has no setter.
 */
package jp.dranonex.alarmIllya.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

//DB保存用のボイスデータ
public class VoiceData extends RealmObject {
    /**
     * Realm primary key; getId exposes it, but nothing in this class assigns it beyond the
     * constructor's 0.
     */
    @PrimaryKey
    private int id;
    //変数フラグ
    private boolean homeTapFlag;
    private boolean wakeupFlag;
    private boolean wakeupRandomFlag;
    private boolean soineFlag;
    private boolean soineTalkFlag;
    private boolean soineBreath;
    private boolean systemFlag;
    private boolean timerFlag;
    private boolean assetFlag;

    //カテゴリーID
    private int categoryID;
    /**
     * The category numbers are public static ints, so they belong to the class rather than to each
     * stored record and do not appear in the toString output.
     */
    public static int VOICE_CATEGORY_DEFAULT = 1001;      //デフォルトボイス
    public static int VOICE_CATEGORY_SOINE = 1002;        //ソイネ
    public static int VOICE_CATEGORY_SYSTEM = 1003;       //システム用の音
    //IFPACK Proを追加する際に、UIに表示されるリストのソート順で追番してください
    public static int VOICE_CATEGORY_IFPACK1 = 1101;      //IFPACK VOL1
    public static int VOICE_CATEGORY_IFPACK2 = 1102;      //IFPACK VOL2
    public static int VOICE_CATEGORY_IFPACK3 = 1103;      //IFPACK VOL3
    public static int VOICE_CATEGORY_IFPACK4 = 1104;      //IFPACK VOL4
    public static int VOICE_CATEGORY_IFPACK5 = 1105;      //IFPACK VOL5
    public static int VOICE_CATEGORY_IFPACK6 = 1106;      //IFPACK VOL6
    public static int VOICE_CATEGORY_IFPACK7 = 1107;      //IFPACK VOL7
    //デフォルト追加ボイスカテゴリ
    public static int VOICE_CATEGORY_DEFAULT_ADD1 = 1201;
    /**
     * The additional default categories run one after another from 1201 to 1208, one step per
     * entry, in a 12xx block kept apart from the 11xx IFPACK numbers.
     */
    public static int VOICE_CATEGORY_DEFAULT_ADD2 = 1202;
    public static int VOICE_CATEGORY_DEFAULT_ADD3 = 1203;
    public static int VOICE_CATEGORY_DEFAULT_ADD4 = 1204;
    public static int VOICE_CATEGORY_DEFAULT_ADD5 = 1205;
    public static int VOICE_CATEGORY_DEFAULT_ADD6 = 1206;
    public static int VOICE_CATEGORY_DEFAULT_ADD7 = 1207;
    public static int VOICE_CATEGORY_DEFAULT_ADD8 = 1208;

    //アンロックされているかどうか
    private boolean unlocked;
    //ボイス名と説明文
    private String name;
    /**
     * The constructor sets name and script to empty text, so a new record holds no null here
     * unless a setter is later passed null.
     */
    private String script;
    //再生時間
    private int time;
    //Alarmを作成した個数、Albumで家に戻った回数、Timerを作成した個数
    private int alarmCount;
    /**
     * albumCount and timerCount sit beside alarmCount as separate tallies; this class never links
     * or increments them, so a caller must read the value, add to it and set it back.
     */
    private int albumCount;
    private int timerCount;
    //ファイルパス
    private String fileName;

    /**
     * Realm needs a public no-argument constructor; all flags start false, numbers at 0 and
     * strings empty, so a new entry is locked, has categoryID 0, which matches none of the
     * constants, and has no file name.
     */
    public VoiceData(){
        id = 0;
        homeTapFlag = false;
        wakeupFlag = false;
        soineFlag = false;
        soineTalkFlag = false;
        soineBreath = false;
        systemFlag = false;
        timerFlag = false;
        assetFlag = false;
        categoryID = 0;
        unlocked = false;
        name = "";
        script = "";
        time = 0;
        alarmCount = 0;
        albumCount = 0;
        timerCount = 0;
        fileName = "";
        wakeupRandomFlag = false;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string in which text fields are wrapped in single quotes and
        // numbers and flags print bare, so a name of A appears as name='A'.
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

    public void setHomeTapFlag(boolean homeTapFlag) {
        this.homeTapFlag = homeTapFlag;
    }

    public boolean isWakeupFlag() {
        return wakeupFlag;
    }

    public void setWakeupFlag(boolean wakeupFlag) {
        this.wakeupFlag = wakeupFlag;
    }

    public boolean isSoineFlag() {
        return soineFlag;
    }

    public void setSoineFlag(boolean soineFlag) {
        this.soineFlag = soineFlag;
    }

    public boolean isSoineTalkFlag() {
        return soineTalkFlag;
    }

    public void setSoineTalkFlag(boolean soineTalkFlag) {
        this.soineTalkFlag = soineTalkFlag;
    }

    public boolean isSoineBreath() {
        return soineBreath;
    }

    public void setSoineBreath(boolean soineBreath) {
        this.soineBreath = soineBreath;
    }

    public boolean isSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(boolean systemFlag) {
        this.systemFlag = systemFlag;
    }

    public boolean isTimerFlag() {
        return timerFlag;
    }

    public void setTimerFlag(boolean timerFlag) {
        this.timerFlag = timerFlag;
    }

    public boolean isAssetFlag() {
        return assetFlag;
    }

    public void setAssetFlag(boolean assetFlag) {
        this.assetFlag = assetFlag;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    /**
     * Returns the play time exactly as setTime stored it; this class sets no unit or range for it.
     */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public int getTimerCount() {
        return timerCount;
    }

    public void setTimerCount(int timerCount) {
        this.timerCount = timerCount;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Accessors for wakeupRandomFlag, which is stored and changed apart from wakeupFlag; setting
     * one leaves the other as it was.
     */
    public boolean isWakeupRandomFlag() {
        return wakeupRandomFlag;
    }

    public void setWakeupRandomFlag(boolean wakeupRandomFlag) {
        this.wakeupRandomFlag = wakeupRandomFlag;
    }
}
