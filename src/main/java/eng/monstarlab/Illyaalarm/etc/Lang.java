/*
 * Holds a lazily created language singleton with a string lookup table and a chosen language type.
 * SetLang records the type and queries all LangItem rows from the app's Realm. PerseLang passes
 * CSV text with LangItem.class to ZUtils.ParseCsv and rethrows any exception as an unchecked
 * one.
 */
package eng.monstarlab.Illyaalarm.etc;

import android.content.Context;

import eng.monstarlab.Illyaalarm.dataModel.LangItem;

import io.realm.Realm;

import java.util.Dictionary;
import java.util.Hashtable;

public class Lang{

    private static Lang _inst;

    /**
     * Get reads from this table; it starts empty, so a lookup returns null until entries are added.
     */
    Dictionary<String, String> dic = new Hashtable<>();
    Realm realm;
    ELangType type;

    public enum ELangType {
        def,
        jp,
        cn_s,
        cd_t,
        en
    }

    public static Lang GetInst() {

        if (_inst == null) {
            _inst = new Lang();
        }

        return _inst;
    }

    public static String Get(String text) {

        // Dictionary.get returns null for a key with no entry.
        return GetInst().dic.get(text);
    }

    public void SetLang(ELangType type, Context context) {
        this.type = type;
        VariableClass.getRealm(context).where(LangItem.class).findAll();
    }

    public void PerseLang(String text) {

        // A parse failure is rethrown unchecked, so the caller can tell that parsing did not succeed.
        try {
            ZUtils.ParseCsv(LangItem.class, text);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
