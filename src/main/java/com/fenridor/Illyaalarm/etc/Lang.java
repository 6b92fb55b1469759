package com.fenridor.Illyaalarm.etc;

import android.content.Context;

import com.fenridor.Illyaalarm.dataModel.LangItem;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.ZUtils;

import io.realm.Realm;

import java.util.Dictionary;
import java.util.Hashtable;

public class Lang {
    public enum ELangType{
        def,
        jp,
        cn_s,
        cd_t,
        en,
    }

    Dictionary<String,String> dic = new Hashtable<>();
    ELangType type;


    /**
     * Lazily created on first GetInst; not thread-safe.
     */
    private static Lang _inst;
    public static Lang GetInst(){
        if(_inst == null){
            _inst = new Lang();
        }
        return _inst;
    }

    public static String Get(String key){
        // dic is never filled in the code here, so this returns null until entries are
        // added.
        return GetInst().dic.get(key);
    }

    Realm realm;
    public void  SetLang( ELangType type , Context context ){
        this.type = type;

        // This local variable hides the field, so the field stays null.
        Realm realm = VariableClass.getRealm(context);

        realm.where(LangItem.class).findAll();

    }

    public void PerseLang(String csv){

        try {
            // Parse failures are rethrown unchecked, so the caller can tell that the parse failed.
            ZUtils.ParseCsv(LangItem.class,csv);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }



}
