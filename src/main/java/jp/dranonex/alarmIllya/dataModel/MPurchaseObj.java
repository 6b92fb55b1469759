/*
 * Describes one purchasable catalog entry as a Realm object keyed by the name of an ECategory
 * constant. It holds shop text and image names, a price label, a visibility flag, a pack index, an
 * illustration category, a voice number range and a background code. The fields are public and can
 * also be reached through realmGet$/realmSet$ accessor pairs. GetShopImg turns the key back into
 * an ECategory and maps it to a drawable resource.
 */
package jp.dranonex.alarmIllya.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import jp.dranonex.alarmIllya.R;

public class MPurchaseObj extends RealmObject {
	/**
	 * The key must spell an ECategory constant exactly, leading underscore included (for example
	 * _default), because GetShopImg passes it to ECategory.valueOf.
	 */
	@PrimaryKey
	public	String id;						//ECategoryの名前
	public String name;						//カテゴリ名とかの名前
	public String tabName;					//タブ上部に表示させるネーミング
	public String shopName;					//ショップ上部に表示させるネーミング
	public String shopImg;					//ショップイラスト画像
	public String price;					//値段画像表示
	public boolean isOpen;					//購入可視状態
	public int packIndex;

	//--------------------------------------------------------------------
	//キャラの設定

	public int illustCategoryID;			//illustDataに入っているキャラに対してカテゴリIDを渡す
	public String shopDes;					//キャラの性格とか説明
	public String shopSampleVoice;			//サンプルボイス

	//--------------------------------------------------------------------
	//ボイスnoリソース名の設定

	public int voiceCategoryID;

	// ↑がボイスリソースの番号の全体で始まりの数値
	// ↓がボイスリソースの番号の全体で終わりの数値
	public int voiceCategoryIDPlus;

	//--------------------------------------------------------------------
	//商品ケール関連

	public String shopCodeKaleIDBack;		// 購入時に使うケールの背景コード


	/**
	 * Leaves every field at its Java default: strings null, ints 0 and flags false. Unlike the
	 * other models, it sets nothing to an empty string.
	 */
	public MPurchaseObj() {
	}

	//--------------------------------------------------------------------
	//フィールドのアクセサ

	public String realmGet$id() {
		// The id has only a getter, so changing the key takes a direct write to the public field.
		return id;
	}

	public String realmGet$name() {
		return name;
	}

	public void realmSet$name(String name) {
		this.name = name;
	}

	public String realmGet$tabName() {
		return tabName;
	}

	public void realmSet$tabName(String tabName) {
		this.tabName = tabName;
	}

	public String realmGet$shopName() {
		return shopName;
	}

	public void realmSet$shopName(String shopName) {
		this.shopName = shopName;
	}

	public String realmGet$shopImg() {
		return shopImg;
	}

	public void realmSet$shopImg(String shopImg) {
		this.shopImg = shopImg;
	}

	public String realmGet$price() {
		return price;
	}

	public void realmSet$price(String price) {
		this.price = price;
	}

	public boolean realmGet$isOpen() {
		return isOpen;
	}

	public void realmSet$isOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public int realmGet$packIndex() {
		return packIndex;
	}

	public void realmSet$packIndex(int packIndex) {
		this.packIndex = packIndex;
	}

	public int realmGet$illustCategoryID() {
		return illustCategoryID;
	}

	public void realmSet$illustCategoryID(int illustCategoryID) {
		this.illustCategoryID = illustCategoryID;
	}

	public String realmGet$shopDes() {
		return shopDes;
	}

	public void realmSet$shopDes(String shopDes) {
		this.shopDes = shopDes;
	}

	public String realmGet$shopSampleVoice() {
		return shopSampleVoice;
	}

	public void realmSet$shopSampleVoice(String shopSampleVoice) {
		this.shopSampleVoice = shopSampleVoice;
	}

	public int realmGet$voiceCategoryID() {
		return voiceCategoryID;
	}

	public void realmSet$voiceCategoryID(int voiceCategoryID) {
		this.voiceCategoryID = voiceCategoryID;
	}

	public int realmGet$voiceCategoryIDPlus() {
		return voiceCategoryIDPlus;
	}

	public void realmSet$voiceCategoryIDPlus(int voiceCategoryIDPlus) {
		this.voiceCategoryIDPlus = voiceCategoryIDPlus;
	}

	public String realmGet$shopCodeKaleIDBack() {
		return shopCodeKaleIDBack;
	}

	public void realmSet$shopCodeKaleIDBack(String shopCodeKaleIDBack) {
		this.shopCodeKaleIDBack = shopCodeKaleIDBack;
	}

	/**
	 * Returns the same field as realmGet$packIndex.
	 */
	public int getPackIndex() {
		return packIndex;
	}

	//idのカテゴリーに対応するショップ画像のリソースIDを返す（該当なしは0）
	public int GetShopImg()
	{
		// Stays 0 for any category that has no case assigning it.
		int i = 0;
		// Enum.valueOf throws IllegalArgumentException when id is not an exact constant name. It
		// throws NullPointerException when id is null, which is what an object from the empty
		// constructor holds.
		switch (ECategory.valueOf( this.id)) {
			// Only pack01 gets img_item3; pack02 through pack07 all share img_item4.
			case pack01:
				i = R.drawable.img_item3;
				break;
			case pack02:
				i = R.drawable.img_item4;
				break;
			case pack03:
				i = R.drawable.img_item4;
				break;
			case pack04:
				i = R.drawable.img_item4;
				break;
			case pack05:
				i = R.drawable.img_item4;
				break;
			case pack06:
				i = R.drawable.img_item4;
				break;
			case pack07:
				i = R.drawable.img_item4;
				break;
			// The cases _default, _system and secret break with i still 0. all2 has no case, so it
			// also returns 0; for example, id "all2" gives 0 while "all" gives img_item1.
			case _default:
				break;
			// soine and daydayup map to the same drawable, img_item2.
			case soine:
				i = R.drawable.img_item2;
				break;
			case _system:
				break;
			case daydayup:
				i = R.drawable.img_item2;
				break;
			case secret:
				break;
			case all:
				i = R.drawable.img_item1;
				break;
		}

		return i;
	}
}
