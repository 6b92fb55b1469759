/*
 * Realm-stored record for one purchasable shop item, keyed by id, with its shop text, media paths,
 * category numbers and pack number. GetShopImg turns the id into an ECategory constant and picks a
 * drawable resource for it.
 */
package eng.fenridor.Illyaalarm.dataModel;

import eng.fenridor.Illyaalarm.R;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MPurchaseObj extends RealmObject {
    /**
     * Holds an ECategory constant name; MasterDataManager looks rows up by this field, including
     * ids built as "pack0" plus a pack number.
     */
    @PrimaryKey
    public String id;
    public String shopName;
    public String name;
    public String price;
    public String shopImg;
    public String shopSampleVoice;
    public String shopDes;
    public boolean isOpen;
    public String tabName;

    public String shopCodeKaleIDBack;

    public int illustCategoryID;
    public int voiceCategoryID;
    public int voiceCategoryIDPlus;
    public int packIndex;



    //そのイラストパックの画像取得
    public int GetShopImg()
    {
        // valueOf needs the exact constant name: any other id throws IllegalArgumentException, and
        // a null id throws NullPointerException.
        ECategory category = ECategory.valueOf(id);
        switch (category)
        {
            case all:
            case all2:
                return R.drawable.img_item_new_matome_all;
            case soine:
                return R.drawable.img_item2;
            case pack01:
                return R.drawable.img_item_a;
            case pack02:
                return R.drawable.img_item_b;
            case pack03:
                return R.drawable.img_item_kaleido_c;
        };
        // Any category not listed above falls through to 0 instead of a drawable ID.
        return 0;
    }


}
