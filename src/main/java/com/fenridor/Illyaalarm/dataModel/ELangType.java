/*
 * Five language codes; ordinals follow declaration order, from jp at 0 to en at 4.
 */
package com.fenridor.Illyaalarm.dataModel;

public enum ELangType {

    jp,
    scn,
    twcn,
    hkcn,
    en,
}
