package jp.dranonex.alarmIllya.etc;

import java.util.Dictionary;
import java.util.Hashtable;

//-----------------------------------------------
// 言語対応用 のはず
//-----------------------------------------------
public class LanguageManager  {
	public enum ELangType
	{
		def,
		jp,
		cn_s,
		cd_t,
		en,
	};
	
	/**
	 * _inst is a static field, so GetInst returns a single shared object to every owner.
	 */
	private static LanguageManager _inst;
	Dictionary<String,String> dic = new Hashtable<>();
	public LanguageManager GetInst(){
		if(_inst==null){
			_inst = new LanguageManager();
		}
		return _inst;
	}
	
	// キーに対応したセリフの取得
	public String Get(String key){
		// dic is never filled here, so this returns null until entries are added.
		return dic.get(key);
	}
	
}
