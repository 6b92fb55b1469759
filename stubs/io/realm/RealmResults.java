// Small in-memory stand-in for the Realm database (io.realm), whose native core can't load on the JVM.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The matches of a query, kept live like Realm's: every read runs the query again, so objects added,
 * deleted or changed later show. Iteration walks the matches as they were when the iterator was made,
 * so a loop may change or delete the objects it visits.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final RealmStore store;
    private final RealmQuery<E> query;

    RealmResults(RealmStore store, RealmQuery<E> query) {
        this.store = store;
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.evaluate().get(location);
    }

    @Override
    public int size() {
        return query.evaluate().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.evaluate()).iterator();
    }

    /** Deletes every current match from the store; needs an open write transaction. */
    public boolean deleteAllFromRealm() {
        store.checkInTransaction();
        List<E> matches = query.evaluate();
        for (E object : matches) {
            store.remove(object);
        }
        return !matches.isEmpty();
    }
}
