/*
 * Records which purchasable items the user owns as one persisted Realm record, with a boolean flag
 * per item. The seven numbered pack flags are reached either through their own getters and setters
 * or through isIfPack and setIfPack, which map a pack number from 1 to 7 to the matching field.
 * isAllBuyed combines those seven with the two other flags to report whether every item has been
 * bought.
 */
package jp.dranonex.alarmIllya.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PurchaseHistory extends RealmObject {

    /**
     * Has seven constants, the same count as the pack range 1 to 7 in MasterDataManager.
     */
    public enum PackType{
        p1,p2,p3,p4,p5,p6,p7
    }

    @PrimaryKey
    private int id;

    private boolean isIfPack01;
    private boolean isIfPack02;
    private boolean isIfPack03;
    private boolean isIfPack04;
    private boolean isIfPack05;
    private boolean isIfPack06;
    private boolean isIfPack07;
    private boolean isSoine;
    private boolean isDaydayup;

    /**
     * A new record starts with id 0 and every flag false.
     */
    public PurchaseHistory(){
        id = 0;
        isIfPack01 = isIfPack02 = isIfPack03 =
        isIfPack04 = isIfPack05 = isIfPack06 = isIfPack07 = false;
        isSoine = false;
        isDaydayup = false;
    }

    @Override
    public String toString() {
        return "PurchaseHistory{" +
                "id=" + id +
                ", isIfPack01=" + isIfPack01 +
                ", isIfPack02=" + isIfPack02 +
                ", isSoine=" + isSoine +
                '}';
    }

    /**
     * Pack numbers outside 1 to 7 hit no case and return false, so an unknown pack reads the same
     * as an unowned one.
     */
    public boolean isIfPack(int pack)
    {
        boolean isIf = false;
        switch (pack){
            case 1: isIf = isIfPack01; break;
            case 2: isIf = isIfPack02; break;
            case 3: isIf = isIfPack03; break;
            case 4: isIf = isIfPack04; break;
            case 5: isIf = isIfPack05; break;
            case 6: isIf = isIfPack06; break;
            case 7: isIf = isIfPack07; break;
        }
        return isIf;
    }

    /**
     * Numbers outside 1 to 7 match no case, so nothing changes and no error is raised.
     */
    public void setIfPack(int pack,boolean isIf){
        switch (pack){
            case 1: isIfPack01 = isIf; break;
            case 2: isIfPack02 = isIf; break;
            case 3: isIfPack03 = isIf; break;
            case 4: isIfPack04 = isIf; break;
            case 5: isIfPack05 = isIf; break;
            case 6: isIfPack06 = isIf; break;
            case 7: isIfPack07 = isIf; break;
        }
    }

    /**
     * Walks pack numbers PackStart to PackEnd through isIfPack, then also requires isSoine and
     * isDaydayup; any single false flag returns false. Because isIfPack only knows 1 to 7, raising
     * PackEnd without adding a new field and case would make this always return false.
     */
    public boolean isAllBuyed(){
        for(int i = MasterDataManager.PackStart; i <= MasterDataManager.PackEnd; i++){
            if(!isIfPack(i))
                return false;
        }
        if(!isSoine || !isDaydayup)
            return false;
        return true;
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

    public boolean isIfPack03() {
        return isIfPack03;
    }

    public void setIfPack03(boolean ifPack03) {
        isIfPack03 = ifPack03;
    }

    public boolean isIfPack04() {
        return isIfPack04;
    }

    public void setIfPack04(boolean ifPack04) {
        isIfPack04 = ifPack04;
    }

    public boolean isIfPack05() {
        return isIfPack05;
    }

    public void setIfPack05(boolean ifPack05) {
        isIfPack05 = ifPack05;
    }

    public boolean isIfPack06() {
        return isIfPack06;
    }

    public void setIfPack06(boolean ifPack06) {
        isIfPack06 = ifPack06;
    }

    public boolean isIfPack07() {
        return isIfPack07;
    }

    public void setIfPack07(boolean ifPack07) {
        isIfPack07 = ifPack07;
    }

    public boolean isSoine() {
        return isSoine;
    }

    public void setSoine(boolean soine) {
        isSoine = soine;
    }

    public boolean isDaydayup() {
        return isDaydayup;
    }

    public void setisDaydayup(boolean daydayup) {
        isDaydayup = daydayup;
    }
}
