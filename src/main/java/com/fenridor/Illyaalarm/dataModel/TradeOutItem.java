/*
 * Plain, non-Realm holder of a trade-out ID and retry count, printed as "id,count", for example
 * "abc,2".
 */
package com.fenridor.Illyaalarm.dataModel;

/**
 * @description: トレードアウトデータオブジェクト
 */

public class TradeOutItem
{
    public String trade_out_id;
    public int    reTryCount;

    @Override
    public String toString()
    {
        return this.trade_out_id +
                "," +
                String.valueOf(this.reTryCount);
    }
}
