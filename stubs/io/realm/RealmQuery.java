// Small in-memory stand-in for the Realm database (io.realm), whose native core can't load on the JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A query on one model class. Conditions are joined by AND; {@link #or()} starts another group of
 * AND-joined conditions, so {@code a.b.or().c} matches (a AND b) OR c. Values compare by value,
 * numbers numerically (an int field equals a Long of the same value). Each call changes this query
 * and returns it.
 */
public class RealmQuery<E extends RealmModel> {

    private final RealmStore store;
    private final Class<E> clazz;
    // OR of groups; each group is an AND of conditions (field, value).
    private final List<List<Object[]>> groups = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.add(new ArrayList<Object[]>());
    }

    /** A copy that later changes to {@code query} don't affect. */
    RealmQuery(RealmQuery<E> query) {
        this.store = query.store;
        this.clazz = query.clazz;
        for (List<Object[]> group : query.groups) {
            groups.add(new ArrayList<>(group));
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEqual(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEqual(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addEqual(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEqual(fieldName, value);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Object[]>());
        return this;
    }

    /** Live results: they run this query again (as it is now) on each read. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(store, new RealmQuery<>(this));
    }

    /** The first match in insertion order, or null. */
    public E findFirst() {
        List<E> matches = evaluate();
        return matches.isEmpty() ? null : matches.get(0);
    }

    private RealmQuery<E> addEqual(String fieldName, Object value) {
        Field field = RealmStore.field(clazz, fieldName);
        groups.get(groups.size() - 1).add(new Object[] {field, value});
        return this;
    }

    /** The stored objects that match now, in insertion order. */
    List<E> evaluate() {
        List<E> matches = new ArrayList<>();
        for (RealmModel row : store.rows(clazz)) {
            if (matches(row)) {
                matches.add(clazz.cast(row));
            }
        }
        return matches;
    }

    private boolean matches(RealmModel row) {
        for (List<Object[]> group : groups) {
            boolean all = true;
            for (Object[] condition : group) {
                if (!RealmStore.sameValue(RealmStore.get(row, (Field) condition[0]), condition[1])) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
