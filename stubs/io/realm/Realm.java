// Small in-memory stand-in for the Realm database (io.realm), whose native core can't load on the JVM.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * One opened handle on a named in-memory store. Every instance of the same configuration name in the
 * process, on any thread, sees the same objects; each instance is closed on its own.
 * <p>
 * Writes need an open write transaction on the calling thread. A transaction takes the store's write
 * lock, so a writer on another thread waits until the commit; a second beginTransaction on the same
 * thread fails, as with Realm, where all instances on one thread are the same one.
 */
public class Realm {

    private static Context applicationContext;

    private final RealmStore store;
    private boolean closed;

    /** Work run inside {@link #executeTransaction(Transaction)}. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(RealmStore.forName(configuration.getName()));
    }

    /** Deletes all data of the named Realm; instances still open keep the data they had. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        RealmStore.delete(configuration.getName());
        return true;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        store.saveForCancel();
    }

    public void commitTransaction() {
        checkOpen();
        store.checkInTransaction();
        store.dropSaved();
        store.writeLock.unlock();
    }

    /** Drops objects created and brings back objects deleted in the transaction; field changes stay. */
    public void cancelTransaction() {
        checkOpen();
        store.checkInTransaction();
        store.restoreSaved();
        store.writeLock.unlock();
    }

    public boolean isInTransaction() {
        checkOpen();
        return store.writeLock.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    /** Creates and stores a new object whose {@code @PrimaryKey} field holds the given value. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        store.checkInTransaction();
        Field key = RealmStore.primaryKey(clazz);
        if (key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key defined");
        }
        E object = RealmStore.newInstance(clazz);
        RealmStore.set(object, key, primaryKeyValue);
        store.insert(object);
        return object;
    }

    /** Stores copies of objects not yet in this store; objects already stored are returned as they are. */
    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        checkOpen();
        store.checkInTransaction();
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            if (store.contains(object)) {
                stored.add(object);
            } else {
                E copy = RealmStore.copy(object);
                store.insert(copy);
                stored.add(copy);
            }
        }
        return stored;
    }

    /** Detached copies: changing them changes nothing in the store. */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(RealmStore.copy(object));
        }
        return copies;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
