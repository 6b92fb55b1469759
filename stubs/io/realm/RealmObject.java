// Small in-memory stand-in for the Realm database (io.realm), whose native core can't load on the JVM.
package io.realm;

/**
 * Base class of the stored models. The stand-in stores the objects themselves, so a model's fields
 * are its stored values and a change through a setter is seen by every later read.
 */
public abstract class RealmObject implements RealmModel {

    /**
     * The stand-in keeps no change listeners, so there is nothing to remove.
     */
    public final void removeAllChangeListeners() {
    }
}
