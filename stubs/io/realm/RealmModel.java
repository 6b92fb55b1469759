// Small in-memory stand-in for the Realm database (io.realm), whose native core can't load on the JVM.
package io.realm;

/**
 * Marks a class whose objects can be stored in a Realm. Every model here extends {@link RealmObject}.
 */
public interface RealmModel {
}
