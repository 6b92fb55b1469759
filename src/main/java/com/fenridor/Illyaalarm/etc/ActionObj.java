/*
 * Callback type whose single method receives one untyped Object argument.
 */
package com.fenridor.Illyaalarm.etc;

interface ActionObj {
    void call(Object obj);
}
