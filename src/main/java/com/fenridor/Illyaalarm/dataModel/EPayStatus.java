package com.fenridor.Illyaalarm.dataModel;

/**
 * Ordinal 0 is waiting, 1 success, 2 failure, as the comment on this line states.
 */
public enum EPayStatus {            //0:待機中 1:成功 2:失敗

    nothing,            //待機中
    ok,              //成功
    fail,             //失敗

}
