/*
 * A Realm record for one shop item, keyed by its id string. It carries the price, the shop's
 * display text and sample voice, a code, a tab name, the voice and illustration category numbers
 * it is linked to, and an open flag. GetShopImg turns the id into a drawable resource for display.
 */
package com.fenridor.Illyaalarm.dataModel;

import com.fenridor.Illyaalarm.R;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MPurchaseObj extends RealmObject {
     /**
      * Realm needs this public no-argument constructor.
      */
     public MPurchaseObj() {}

     /**
      * The id doubles as an ECategory constant name; for example, "pack03" makes GetShopImg return
      * img_item_c.
      */
     @PrimaryKey public String id;
     public int packIndex;
     public String name;
     public String price;
     public String shopName;
     public String shopImg;
     public String shopDes;
     public String shopSampleVoice;
     public String shopCodeKaleIDBack;
     public String   tabName;

     public int     voiceCategoryID;
     public int     voiceCategoryIDPlus;
     public boolean isOpen;
     public int illustCategoryID;

     /**
      * Resolves id to an ECategory constant by name and returns its drawable; all and all2 share
      * one image. Any constant without a case falls to default and returns 0. The id must exactly
      * match a constant name: Enum.valueOf throws IllegalArgumentException for an unknown name and
      * NullPointerException when id is null.
      */
     public int GetShopImg()
     {
          switch(Enum.valueOf(ECategory.class, id))
          {
               default:break;
               case all:
                    return R.drawable.img_item1_b;
               case all2:
                     return R.drawable.img_item1_b;
               case soine:
                    return R.drawable.img_item2;
               case daydayup:
                    return R.drawable.img_item_stamp;
               case pack01:
                    return R.drawable.img_item_a;
               case pack02:
                    return R.drawable.img_item_b;
               case pack03:
                    return R.drawable.img_item_c;
               case pack04:
                    return R.drawable.img_item_d;
               case pack05:
                    return R.drawable.img_item_e;
               case pack06:
                    return R.drawable.img_item_f;
               case pack07:
                    return R.drawable.img_item_g;
               case pack08:
                    return R.drawable.img_item_voice;
                case pack09:
                    return R.drawable.img_item_kaleido_c;
          }
          return 0;
     }
}
