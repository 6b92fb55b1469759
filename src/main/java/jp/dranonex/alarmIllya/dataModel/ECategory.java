package jp.dranonex.alarmIllya.dataModel;

/**
 * Category names used as product ids. MPurchaseObj.id stores the constant's name and is resolved
 * with valueOf, so renaming a constant breaks records that were already saved.
 */
public enum ECategory {
	//商品データのカテゴリー名
	//色イラストパック
	pack01, pack02, pack03, pack04 , pack05 , pack06 , pack07,
	//デフォルトバックに入っているイラスト
	_default,
	//そいね
	soine,
	//システムイラスト
	_system,
	//今日も一日元気にがんばるぞい
	daydayup,
	//秘密
	secret,
	//全てのイラスト
	all,

	all2,
}
