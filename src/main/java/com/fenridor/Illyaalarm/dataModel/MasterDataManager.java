/*
 * A singleton whose lookups each get the Realm from VariableClass.getRealm() and query it, mostly
 * for MPurchaseObj rows by id, pack index, shop code or voice category. A findFirst call returns
 * null when no row matches. The class also holds the pack number constants and a language setting
 * shared by all callers.
 */
package com.fenridor.Illyaalarm.dataModel;

import com.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

public class MasterDataManager {

    private static MasterDataManager _inst = new MasterDataManager();

    public static MasterDataManager GetInst() { return _inst; }

    public final static int PackStart = 1;
    public final static int PackEndOldAll = 8;
    /**
     * GetPackCount returns PackEnd, so the pack count is 9.
     */
    public final static int PackEnd = 9;

    /**
     * This static field is shared by all code and starts as scn until it is reassigned.
     */
    public static ELangType curLang = ELangType.scn;


    /**
     * Returns the first object of the given type whose named string field equals fieldValue, or
     * null if none matches.
     */
    public <T extends RealmObject> T GetData(Class<T> type, String fieldName, String fieldValue) {
        Realm m_realm = VariableClass.getRealm();
        T result = m_realm.where(type).equalTo(fieldName, fieldValue).findFirst();
        return result;
    }

    /**
     * Returns an unexecuted query over every object of the type, for the caller to filter and run.
     */
    public <T extends RealmObject> RealmQuery<T> GetDataList(Class<T> type) {
        Realm m_realm = VariableClass.getRealm();
        RealmQuery<T> result = m_realm.where(type);
        return result;
    }



    /**
     * Looks up the row by the enum's name; for example, ECategory.pack03 searches for id "pack03".
     */
    public static MPurchaseObj GetCategory(ECategory pack){
        Realm m_realm = VariableClass.getRealm();
        MPurchaseObj cat = m_realm.where(MPurchaseObj.class).equalTo("id",pack.toString()).findFirst();
        return cat;
    }

    public static MPurchaseObj GetCategoryByID(String pack){
        Realm m_realm = VariableClass.getRealm();
        MPurchaseObj cat = m_realm.where(MPurchaseObj.class).equalTo("id",pack).findFirst();
        return cat;
    }

    public static MPurchaseObj GetCategoryByCode(String pack){
        Realm m_realm = VariableClass.getRealm();
        MPurchaseObj cat = m_realm.where(MPurchaseObj.class).equalTo("shopCodeKaleIDBack",pack).findFirst();
        return cat;
    }

    /**
     * Builds the id from the index; for example, 7 gives "pack07".
     */
    public static MPurchaseObj GetPackCategory(int packIndex){
        Realm m_realm = VariableClass.getRealm();
        MPurchaseObj cat = m_realm.where(MPurchaseObj.class).equalTo("id","pack0"+String.valueOf(packIndex)).findFirst();
        return cat;
    }

    /**
     * If no row has this voiceCategoryID, cat is null and reading packIndex throws
     * NullPointerException.
     */
    public static int VoiceCategoryIDToPackIndex(int id)
    {
        Realm m_realm = VariableClass.getRealm();
        MPurchaseObj cat = m_realm.where(MPurchaseObj.class).equalTo("voiceCategoryID",id).findFirst();
        return cat.packIndex;
    }

    public static int GetPackCount(){
        return PackEnd;
    }

    /**
     * Returns the pack index unchanged.
     */
    public static int GetVoicePackCategory(int packIndex)
    {
        return packIndex;
    }



    /**
     * Always returns false.
     */
    public static boolean isPayCn()
    {
        return false;
    }

}
