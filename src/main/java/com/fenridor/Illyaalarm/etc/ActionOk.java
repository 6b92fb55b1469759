/*
 * Declares a package-private callback that receives a single boolean outcome flag.
 */
package com.fenridor.Illyaalarm.etc;

interface ActionOk {
    void ok(boolean good);
}
