/*
 * Holds a lazily created language singleton with a string lookup table and a chosen language type.
 * SetLang records the type and queries all LangItem rows from the app's Realm. PerseLang passes
 * CSV text with LangItem.class to ZUtils.ParseCsv and prints any exception instead of rethrowing
 * it.
 */
package eng.monstarlab.Illyaalarm.etc;

import android.content.Context;

import eng.monstarlab.Illyaalarm.dataModel.LangItem;

import io.realm.Realm;

import java.util.Dictionary;

public class Lang{

    private static Lang _inst;

    /**
     * Get reads from this table; it must be assigned before the first lookup.
     */
    Dictionary<String, String> dic;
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

        // A parse failure is only printed, so the caller cannot tell whether parsing succeeded.
        try {
            ZUtils.ParseCsv(LangItem.class, text);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
