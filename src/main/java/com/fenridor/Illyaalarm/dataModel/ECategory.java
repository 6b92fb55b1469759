/*
 * Names content categories in declaration order, grouped by comments; ordinals run from pack01 at
 * 0 to all2 at 15.
 */
package com.fenridor.Illyaalarm.dataModel;

public enum ECategory {

    pack01,  //1st category
    pack02,
    pack03,
    pack04,
    pack05,
    pack06,
    pack07,
    pack08,
    pack09,
    _default,

    soine,     //2nd category
    _system,
    daydayup,

    secret,

    all,   //総合category

    all2,
}
