/*
 * A Realm-persisted record for one illustration, keyed by illustNo. It holds a category code,
 * unlock, album and asset flags, image and thumbnail paths, a tap voice and three usage counters.
 * Every field except the key has a getter and setter. illustNo has only a getter, so the shown API
 * cannot change the key after the constructor sets it to 0.
 */
package com.fenridor.Illyaalarm.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class IllustData extends RealmObject {

    /**
     * Codes meant for the category field: 1001, 1002 and 1005 for the base sets, and 1101 to 1107
     * for the seven numbered packs.
     */
    public static int ILLUST_CATEGORY_DEFAULT = 1001;
    public static int ILLUST_CATEGORY_SOINE = 1002;
    public static int ILLUST_CATEGORY_SECRET = 1005;

    public static int ILLUST_CATEGORY_IFPACK1 = 1101;
    public static int ILLUST_CATEGORY_IFPACK2 = 1102;
    public static int ILLUST_CATEGORY_IFPACK3 = 1103;
    public static int ILLUST_CATEGORY_IFPACK4 = 1104;
    public static int ILLUST_CATEGORY_IFPACK5 = 1105;
    public static int ILLUST_CATEGORY_IFPACK6 = 1106;
    public static int ILLUST_CATEGORY_IFPACK7 = 1107;

    /**
     * Realm treats illustNo as the unique key, so two stored illustrations cannot share a number.
     */
    @PrimaryKey
    private int illustNo;
    private String name;
    private int category;

    /**
     * All three flags start false on a new object, so an illustration counts as locked and outside
     * the album until these are set.
     */
    private boolean unlockFlag;
    private boolean albumFlag;
    private boolean assetFlag;

    private String thumbnailPath;
    private String illustPath;
    /**
     * The constructor does not set homeTapVoice, so it stays null until setHomeTapVoice is called,
     * unlike the two path strings, which start empty.
     */
    private String homeTapVoice;

    /**
     * The three counters all start at 0 and change only through their setters; nothing in this
     * class increments them.
     */
    private int alarmCount;
    private int albumCount;
    private int topWallpeperCount;


    /**
     * Realm needs this public no-argument constructor. Strings start empty rather than null, and
     * category 0 matches none of the category constants.
     */
    public IllustData() {
        illustNo = 0;
        name = "";
        category = 0;
        unlockFlag = false;
        albumFlag = false;
        assetFlag = false;
        thumbnailPath = "";
        illustPath = "";

        alarmCount = 0;
        albumCount = 0;
        topWallpeperCount = 0;
    }

    /**
     * The text leaves out homeTapVoice, so it does not show up when a record is logged.
     */
    @Override
    public String toString() {
        return "IllustData{" +
                "illustNo=" + illustNo +
                ", name='" + name + '\'' +
                ", category=" + category +
                ", unlockFlag=" + unlockFlag +
                ", albumFlag=" + albumFlag +
                ", assetFlag=" + assetFlag +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", illustPath='" + illustPath + '\'' +
                ", alarmCount=" + alarmCount +
                ", albumCount=" + albumCount +
                ", topWallpeperCount=" + topWallpeperCount +
                '}';
    }


    public int getIllustNo() { return illustNo; }

    public String getName() { return name; } public void setName(String v) { name = v; }

    public int getCategory() { return category; } public void setCategory(int v) { category = v; }

    public boolean isUnlockFlag() { return unlockFlag; } public void setUnlockFlag(boolean v) { unlockFlag = v; }

    public boolean isAlbumFlag() { return albumFlag; } public void setAlbumFlag(boolean v) { albumFlag = v; }

    public boolean isAssetFlag() { return assetFlag; } public void setAssetFlag(boolean v) { assetFlag = v; }

    public String getThumbnailPath() { return thumbnailPath; } public void setThumbnailPath(String v) { thumbnailPath = v; }

    public String getIllustPath() { return illustPath; } public void setIllustPath(String v) { illustPath = v; }

    public int getAlarmCount() { return alarmCount; } public void setAlarmCount(int v) { alarmCount = v; }

    public int getAlbumCount() { return albumCount; } public void setAlbumCount(int v) { albumCount = v; }

    public int getTopWallpeperCount() { return topWallpeperCount; } public void setTopWallpeperCount(int v) { topWallpeperCount = v; }

    public void setHomeTapVoice(String homeTapVoice) {
        this.homeTapVoice = homeTapVoice;
    }

    public String getHomeTapVoice() {
        return homeTapVoice;
    }
}
