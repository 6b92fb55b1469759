/*
 * Looks up master data rows in the Realm returned by VariableClass.getRealm(). A shared instance
 * serves generic queries, and static helpers fetch MPurchaseObj category rows. Each single-row
 * lookup ends in findFirst, which yields null when no row matches.
 */
package jp.dranonex.alarmIllya.dataModel;

import io.realm.RealmObject;
import io.realm.RealmQuery;

import jp.dranonex.alarmIllya.etc.VariableClass;

public class MasterDataManager {

    /**
     * Packs are numbered PackStart through PackEnd inclusive; GetPackCount and
     * PurchaseHistory.isAllBuyed both rely on this range.
     */
    public static final int PackStart = 1;
    public static final int PackEnd = 7;

    private static MasterDataManager _inst = new MasterDataManager();
    public static MasterDataManager GetInst(){
        return _inst;
    }

    public <T extends RealmObject>T GetData(Class<T> obj,String keyName,String keyVal){
        T dat = VariableClass.getRealm()
                .where(obj).equalTo(keyName, keyVal).findFirst();
        return dat;
    }
    /**
     * Returns the query unexecuted so callers can add conditions before fetching.
     */
    public <T extends RealmObject>RealmQuery<T> GetDataList(Class<T> obj){
        return VariableClass.getRealm().where(obj);
    }

    // IDからカテゴリ情報を引く
    public static MPurchaseObj GetCategory(ECategory type){
        return VariableClass.getRealm().where(MPurchaseObj.class).equalTo("id",type.toString()).findFirst();
    }

    public static MPurchaseObj GetCategoryByID(String id){
        return VariableClass.getRealm().where(MPurchaseObj.class).equalTo("id",id).findFirst();
    }

    // パックNoからカテゴリを引く
    public static MPurchaseObj GetPackCategory(int packNo){
        // Builds the id by prefixing "pack0", so packNo 3 gives "pack03"; this two-digit form
        // holds only for 1 to 9.
        return VariableClass.getRealm().where(MPurchaseObj.class).equalTo("id",  "pack0" + String.valueOf(packNo)).findFirst();
    }

    // ボイスカテゴリIDをそのまま返す
    public static int GetVoicePackCategory(int categoryID){
        return categoryID;
    }

    // ボイスカテゴリからパックの種類を引く
    public static int VoiceCategoryIDToPackIndex(int categoryID){
        // A voiceCategoryID with no matching row makes findFirst return null, and the chained
        // getPackIndex call then throws.
        return VariableClass.getRealm().where(MPurchaseObj.class).equalTo("voiceCategoryID",categoryID).findFirst().getPackIndex();
    }

    // パックの総数を返す
    public static int GetPackCount(){
        // With PackStart 1 and PackEnd 7 this gives 7 - 1 + 1 = 7.
        return MasterDataManager.PackEnd - MasterDataManager.PackStart + 1;
    }

}
