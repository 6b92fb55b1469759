/*
 * Lookup helpers over Realm-stored master data, all reading through VariableClass.getRealm(). Two
 * generic methods filter any RealmObject type. Static methods find MPurchaseObj rows by category,
 * id, code or pack number, map a voice category to its pack number, and report how many packs
 * exist.
 */
package eng.fenridor.Illyaalarm.dataModel;

import eng.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.RealmObject;
import io.realm.RealmQuery;

public class MasterDataManager{

    public static ELangType curLang = ELangType.en;//デバイスの言語

    /**
     * Created eagerly when the class loads; only the two generic DAO methods need this instance,
     * since the rest are static.
     */
    private static MasterDataManager _inst = new MasterDataManager();
    public static MasterDataManager GetInst(){return _inst;}


    /**
     * Packs are numbered from PackStart to PackEnd, that is 1 to 3; PurchaseHistory.isAllBuyedOld
     * stops its check at PackEndOldAll.
     */
    public  static final int PackStart  = 1;//基本パッケージ
    public  static final int PackEndOldAll = 2;
    public  static final int PackEnd = 3;//後のパッケージ


    /*
    Realm DAO
     */
    public <T extends RealmObject> T GetData(Class<T> type, String idName, String id)
    {
        // findFirst gives null when no row of that type has the field equal to id.
        T item = VariableClass.getRealm().where(type).equalTo(idName, id).findFirst();
        return item;
    }
    public  <T extends RealmObject> RealmQuery<T> GetDataList(Class<T> type)
    {
        // Returns the query without running it, so callers can add conditions before fetching
        // results.
        RealmQuery query = VariableClass.getRealm().where(type);
        return query;
    }

    /*
    PurchaseObj
     */
    public static MPurchaseObj GetCategory(ECategory category)
    {
        // Matches on category.toString(), so that string must equal the stored id.
        return VariableClass.getRealm().where(MPurchaseObj.class).equalTo("id", category.toString()).findFirst();
    }
    public static MPurchaseObj GetCategoryByID(String categoryID)
    {
        return VariableClass.getRealm().where(MPurchaseObj.class).equalTo("id", categoryID).findFirst();
    }
    public static MPurchaseObj GetCategoryByCode(String codeID)
    {
        return VariableClass.getRealm().where(MPurchaseObj.class).equalTo("shopCodeKaleIDBack", codeID).findFirst();
    }
    public static MPurchaseObj GetPackCategory(int packIndex)
    {
        // Builds the id from the number, for example 3 → "pack03"; a two-digit number such as 10
        // would give "pack010".
        return VariableClass.getRealm().where(MPurchaseObj.class).equalTo("id", "pack0" + String.valueOf(packIndex)).findFirst();
    }

    public static int VoiceCategoryIDToPackIndex(int soineCategoryID)
    {
        MPurchaseObj mObj = VariableClass.getRealm().where(MPurchaseObj.class).equalTo("voiceCategoryID", soineCategoryID).findFirst();
        // A row with that voiceCategoryID must exist: findFirst yields null otherwise, and reading
        // packIndex would then throw.
        return mObj.packIndex;
    }

    public static int GetPackCount()
    {
        // Always 3, the value of PackEnd; loops in PurchaseHistory run from 1 up to this value.
        return PackEnd;
    }



    //------------------アクティベーション系
    //ボイスパック系の有効
    public static int GetVoicePackCategory(int defaultNo)
    {

            // Returns the argument unchanged.
            return defaultNo;

    }
    public static boolean isPayCn()
    {
            // Always returns false.
            return false;

    }

}
