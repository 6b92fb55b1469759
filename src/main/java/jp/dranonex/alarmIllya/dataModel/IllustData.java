/*
 * Describes one illustration as a Realm object keyed by its number. It records its name and
 * category code, and whether it is unlocked, in the album and downloaded. It also holds the file
 * paths of its thumbnail and full image, and counts how many alarms, album entries and top images
 * use it. The constructor sets every field to zero, false or an empty string. Plain getters and
 * setters cover every field except the key, which has only a getter.
 */
package jp.dranonex.alarmIllya.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class IllustData extends RealmObject {
	/**
	 * There is no setter for the key, so an object built with the constructor keeps illustNo 0.
	 */
	@PrimaryKey
	private int		illustNo;

	private String	name;

	/**
	 * Meant to hold one of the category codes below; the constructor's 0 matches none of them, so
	 * an unset illustration belongs to no listed category.
	 */
	private int category;

	public static int ILLUST_CATEGORY_DEFAULT = 1001;
	public static int ILLUST_CATEGORY_SOINE = 1002;
	public static int ILLUST_CATEGORY_SECRET = 1005;
	/**
	 * The pack codes are 1100 plus the pack number, so pack 3 is 1103; the non-pack codes DEFAULT,
	 * SOINE and SECRET are 1001, 1002 and 1005.
	 */
	public static int ILLUST_CATEGORY_IFPACK1 = 1101;
	public static int ILLUST_CATEGORY_IFPACK2 = 1102;
	public static int ILLUST_CATEGORY_IFPACK3 = 1103;
	public static int ILLUST_CATEGORY_IFPACK4 = 1104;
	public static int ILLUST_CATEGORY_IFPACK5 = 1105;
	public static int ILLUST_CATEGORY_IFPACK6 = 1106;
	public static int ILLUST_CATEGORY_IFPACK7 = 1107;

	private boolean unlockFlag;			//ロック解除状態
	private boolean albumFlag;			//アルバム登録状態
	private boolean assetFlag;			//イラスト実態のダウンロード状態

	private String thumbnailPath;		//サムネイルファイルパス
	private String illustPath;			//イラスト実態のファイルパス

	/**
	 * The three counters are plain ints with no bounds check, and their setters store any value,
	 * including negatives.
	 */
	private int alarmCount;				//アラームで使用されている回数
	private int albumCount;				//アルバムで使用されている回数
	private int topWallpeperCount;		//トップ画像で使用されている回数

	public IllustData() {
		this.illustNo = 0;
		this.name = "";
		this.category = 0;
		this.unlockFlag = false;
		this.albumFlag = false;
		this.assetFlag = false;
		// Both paths start as empty strings rather than null, so their getters return "" on a
		// fresh object.
		this.thumbnailPath = "";
		this.illustPath = "";
		this.alarmCount = 0;
		this.albumCount = 0;
		this.topWallpeperCount = 0;
	}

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

	public int getIllustNo() {
		return illustNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public boolean isUnlockFlag() {
		return unlockFlag;
	}

	public void setUnlockFlag(boolean unlockFlag) {
		this.unlockFlag = unlockFlag;
	}

	public boolean isAlbumFlag() {
		return albumFlag;
	}

	public void setAlbumFlag(boolean albumFlag) {
		this.albumFlag = albumFlag;
	}

	public boolean isAssetFlag() {
		return assetFlag;
	}

	public void setAssetFlag(boolean assetFlag) {
		this.assetFlag = assetFlag;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getIllustPath() {
		return illustPath;
	}

	public void setIllustPath(String illustPath) {
		this.illustPath = illustPath;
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

	public int getTopWallpeperCount() {
		return topWallpeperCount;
	}

	public void setTopWallpeperCount(int topWallpeperCount) {
		this.topWallpeperCount = topWallpeperCount;
	}
}
