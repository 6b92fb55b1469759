/*
 * Realm record of what the user owns. Packs 1 and 2 and soine are stored fields, while pack 3
 * ownership goes through VariableClass's recheck flag in slot 0 and isDaydayup is fixed to true.
 * isIfPack and setIfPack dispatch on pack numbers 1 to 3. isIfAllPack and isAllBuyed loop from 1
 * up to MasterDataManager.GetPackCount(), and isAllBuyedOld loops only up to PackEndOldAll.
 */
package eng.fenridor.Illyaalarm.dataModel;

import android.content.Context;

import eng.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PurchaseHistory extends RealmObject {
    @PrimaryKey
    private int id;
    private boolean isIfPack01;
    private boolean isIfPack02;
    /**
     * Set to false by the constructor but never read; pack 3 reads go through isPack03 instead.
     */
    private boolean isIfPack03;
    private boolean isSoine;
    /**
     * Written by setisDaydayup, but the isDaydayup() getter ignores it.
     */
    private boolean isDaydayup;


    public enum PackType{
        p1,
        p2,
    }


    public PurchaseHistory()
    {
        id = 0;
        isIfPack01 = false;
        isIfPack02 = false;
        isIfPack03 = false;
        isSoine = false;
        isDaydayup = false;
    }

    @Override
    public String toString() {
        // Leaves out pack 3 and daydayup.
        return "PurchaseHistory{" +
                "id=" + id +
                ", isIfPack01=" + isIfPack01 +
                ", isIfPack02=" + isIfPack02 +
                ", isSoine=" + isSoine +
                '}';
    }

    //全部買った
    public boolean isIfAllPack()
    {
        boolean isAll = true;
        // With GetPackCount() at 3, this checks packs 1, 2 and 3 and stops at the first one not
        // owned.
        for(int i = 1;i <= MasterDataManager.GetPackCount();i++)
        {
            if(!isIfPack(i)) {
                isAll = false;
                break;
            }
        }
        return  isAll;
    }
    //指定のパックを買ったか
    public boolean isIfPack(int index)
    {
        // Numbers outside 1 to 3 give false, so if the pack count grew past 3, isIfAllPack and
        // isAllBuyed would return false until a case is added here.
        switch (index)
        {
            case 1: return isIfPack01();
            case 2: return isIfPack02();
            case 3: return isPack03();
            default: return false;
        }
    }
    public void setIfPack(Context context,int index, boolean flag)
    {
        switch (index)
        {
            case 1: setIfPack01(flag);
                break;
            case 2: setIfPack02(flag);
                break;
            // Pack 3 is stored through VariableClass in recheck slot 0, which is why a Context is
            // passed; the other cases don't use it, and unknown numbers do nothing.
            case 3: VariableClass.setRecheckFlag(context,flag,0);
                break;
        }
    }
    public boolean isAllBuyed(){
        for(int i = 1;i <= MasterDataManager.GetPackCount();i++)
        {
            if(!isIfPack(i)) {
                return  false;
            }
        }
        // Since isDaydayup() always returns true, this comes down to all packs owned plus
        // isSoine().
        return isSoine() && isDaydayup();
    }
    public boolean isAllBuyedOld(){
        // Checks only packs 1 and 2 (PackEndOldAll), ignoring pack 3.
        for(int i = 1;i <= MasterDataManager.PackEndOldAll;i++)
        {
            if(!isIfPack(i)) {
                return  false;
            }
        }
        return isSoine() && isDaydayup();
    }


    public boolean isIfPack01() {
        return isIfPack01;
    }

    public void setIfPack01(boolean ifPack01) {
        isIfPack01 = ifPack01;
    }

    public boolean isIfPack02() {
        return isIfPack02;
    }

    public void setIfPack02(boolean ifPack02) {
        isIfPack02 = ifPack02;
    }

    public boolean isSoine() {
        return isSoine;
    }

    public void setSoine(boolean soine) {
        isSoine = soine;
    }
    public void setisDaydayup(boolean daydayup) {
        isDaydayup = daydayup;
    }



    /**
     * Reads the same slot 0 that setIfPack(…, 3, …) writes.
     */
    public boolean isPack03(){ return VariableClass.getRecheckFlag(0);}

    //一時無料解放
    public boolean isDaydayup(){ return true;}
}
