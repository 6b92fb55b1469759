package jp.dranonex.alarmIllya.etc;

import java.util.Dictionary;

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
	 * _inst is an instance field rather than a static one, so GetInst builds a new object per
	 * owner, not a single shared one.
	 */
	private LanguageManager _inst;
	Dictionary<String,String> dic;
	public LanguageManager GetInst(){
		if(_inst==null){
			_inst = new LanguageManager();
		}
		return _inst;
	}
	
	// キーに対応したセリフの取得
	public String Get(String key){
		// dic is never assigned here, so this call throws until dic is set.
		return dic.get(key);
	}
	
}
