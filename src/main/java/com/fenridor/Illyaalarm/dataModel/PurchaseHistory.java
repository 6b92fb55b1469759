/*
 * Realm record of which paid packs the user owns: numbered packs 1 to 8 plus two voice packs are
 * stored as boolean fields on this object. Pack 9 is not a field here; it is read from and written
 * to the static VariableClass recheck flag at index 0. Callers go through isIfPack and setIfPack
 * with a pack number rather than the per-pack accessors. isAllBuyed and isAllBuyedOld build on
 * isIfPack to decide whether everything (with or without pack 9) has been bought.
 */
package com.fenridor.Illyaalarm.dataModel;

import android.content.Context;

import com.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * @description: 購入情報保持用クラス
 */

public class PurchaseHistory
                extends RealmObject
{
    /**
     * Primary key; the constructor sets it to 0 and this class has no setter for it.
     */
    @PrimaryKey
    private              int     id;         //ID

    /**
     * Flags for packs 1 to 8, addressed by number through isIfPack and setIfPack; pack 8 has no
     * accessor and is reached only through those two methods and the constructor.
     */
    private              boolean isIfPack01;
    private              boolean isIfPack02;
    private              boolean isIfPack03;
    private              boolean isIfPack04;
    private              boolean isIfPack05;
    private              boolean isIfPack06;
    private              boolean isIfPack07;
    private              boolean isIfPack08;
    /**
     * Voice pack flags have no pack number, so they can only be checked through their own
     * accessors and the two all-bought checks.
     */
    private              boolean isSoine;
    private              boolean isDaydayup;

    /**
     * Every stored flag starts false, so a new record reports nothing bought; pack 9 is not reset
     * here because its state is held in VariableClass.
     */
    public PurchaseHistory()
    {
        this.id = 0;

        this.setIfPack01(false);
        this.setIfPack02(false);
        this.setIfPack03(false);
        this.setIfPack04(false);
        this.setIfPack05(false);
        this.setIfPack06(false);
        this.setIfPack07(false);
        this.isIfPack08 = false;
        this.setSoine(false);
        this.setisDaydayup(false);
    }

    @Override
    public String toString()
    {
        return "PurchaseHistory{" +
                "id=" + this.id +
                ", isIfPack01=" + this.isIfPack01() +
                ", isIfPack02=" + this.isIfPack02() +
                ", isSoine=" + this.isSoine() +
                        '}';
    }

    /**
     * 各種必要情報を取得する
     */

    public boolean isIfPack(int packNumber)
    {
        boolean result = false;

        // The pack number is 1-based, so isIfPack(3) returns isIfPack03; any number outside 1 to
        // 9, such as 0 or 10, falls to the default and reads as not bought.
        switch(packNumber)
        {
            case 1:
                result = this.isIfPack01();
                break;
            case 2:
                result = this.isIfPack02();
                break;
            case 3:
                result = this.isIfPack03();
                break;
            case 4:
                result = this.isIfPack04();
                break;
            case 5:
                result = this.isIfPack05();
                break;
            case 6:
                result = this.isIfPack06();
                break;
            case 7:
                result = this.isIfPack07();
                break;
            case 8:
                result = this.isIfPack08;
                break;
            case 9:  //パック9はVariableClassのフラグで管理
                // Reads VariableClass.getRecheckFlag(0) through isPack03_p, so the answer for pack
                // 9 does not come from this object's fields.
                result = this.isPack03_p();
                break;

            default:
                result = false;
        }

        return result;
    }

    //各種課金を設定する
    public void setIfPack(Context context, int packNumber, boolean value)
    {
        // Numbers outside 1 to 9 match no case, so the call changes nothing and reports no error.
        switch(packNumber)
        {
            case 1:
                this.setIfPack01(value);
                break;
            case 2:
                this.setIfPack02(value);
                break;
            case 3:
                this.setIfPack03(value);
                break;
            case 4:
                this.setIfPack04(value);
                break;
            case 5:
                this.setIfPack05(value);
                break;
            case 6:
                this.setIfPack06(value);
                break;
            case 7:
                this.setIfPack07(value);
                break;
            case 8:
                this.isIfPack08 = value;
                break;
            case 9: //パック9はVariableClassのフラグで管理
                // Writes flag index 0, the same index isPack03_p reads; the context is needed only
                // for this case and is unused for packs 1 to 8.
                VariableClass.setRecheckFlag(context, value, 0);
                break;
        }
    }

    //全部の購入履歴をチェックして全部が購入済みか調べる
    public boolean isAllBuyed()
    {
        // Includes pack 9, so the result also depends on the VariableClass flag. With packs 1 to 8
        // and both voice packs bought but that flag false, this returns false.
        for(int i = 1; i <= 9; i++)
        {
            if(!this.isIfPack(i))
            {
                return false;
            }
        }

        //ボイスパックも確認しておく
        if(!this.isSoine() || !this.isDaydayup())
        {
            return false;
        }

        return true;
    }

    //パック8までの購入履歴をチェックして全部が購入済みか調べる
    public boolean isAllBuyedOld()
    {
        // Stops at pack 8, so the VariableClass flag is ignored. In the same example as isAllBuyed
        // (flag false, everything else bought) this returns true.
        for(int i = 1; i <= 8; i++)
        {
            if(!this.isIfPack(i))
            {
                return false;
            }
        }

        //ボイスパックも確認しておく
        if(!this.isSoine() || !this.isDaydayup())
        {
            return false;
        }

        return true;
    }

    /**
     * Getters & Setters
     */

    public boolean isIfPack01()
    {
        return isIfPack01;
    }
    public void setIfPack01(boolean wanpack)
    {
        this.isIfPack01 = wanpack;
    }

    public boolean isIfPack02()
    {
        return isIfPack02;
    }
    public void setIfPack02(boolean tuvapack)
    {
        this.isIfPack02 = tuvapack;
    }

    public boolean isIfPack03()
    {
        return this.isIfPack03;
    }
    public void setIfPack03(boolean challengePack)
    {
        this.isIfPack03 = challengePack;
    }

    public boolean isIfPack04()
    {
        return isIfPack04;
    }
    public void setIfPack04(boolean IfPack04)
    {
        this.isIfPack04 = IfPack04;
    }

    public boolean isIfPack05()
    {
        return isIfPack05;
    }
    public void setIfPack05(boolean IfPack05)
    {
        this.isIfPack05 = IfPack05;
    }
    public boolean isIfPack06()
    {
        return isIfPack06;
    }
    public void setIfPack06(boolean IfPack05)
    {
        this.isIfPack06 = IfPack05;
    }

    public boolean isIfPack07()
    {
        return isIfPack07;
    }
    public void setIfPack07(boolean IfPack05)
    {
        this.isIfPack07 = IfPack05;
    }

    public boolean isSoine()
    {
        return this.isSoine;
    }
    public void setSoine(boolean shePack)
    {
        this.isSoine = shePack;
    }

    public boolean isDaydayup()
    {
        return this.isDaydayup;
    }
    public void setisDaydayup(boolean DayPack)
    {
        this.isDaydayup = DayPack;
    }

    //VariableClassのフラグから取得
    public boolean isPack03_p()
    {
        // Static read with no context, which lets isIfPack(9) work without one; it backs pack 9 in
        // isIfPack and isAllBuyed.
        return VariableClass.getRecheckFlag(0);
    }
}
