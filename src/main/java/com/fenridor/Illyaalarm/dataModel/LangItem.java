/*
 * A Realm record holding one text entry: an id plus its text in five language fields.
 */
package com.fenridor.Illyaalarm.dataModel;

import io.realm.RealmObject;

public class LangItem extends RealmObject {

    public String id;
    public String jp;
    public String en;
    public String cn_t;
    public String cn_s;


    public LangItem() {}

}
