// Small in-memory stand-in for the Realm database (io.realm), whose native core can't load on the JVM.
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

/**
 * The data of one named Realm: one table (a list of live objects, in insertion order) per model
 * class, keyed by the class's full name. A write transaction holds {@link #writeLock}, so writers on
 * other threads wait for the commit; reads only take this object's monitor for a moment.
 */
final class RealmStore {

    private static final Map<String, RealmStore> stores = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> fieldCache = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<String, List<RealmModel>> tables = new HashMap<>();
    // Table contents when the open transaction began, put back by a cancel.
    private Map<String, List<RealmModel>> savedTables;

    static synchronized RealmStore forName(String name) {
        RealmStore store = stores.get(name);
        if (store == null) {
            store = new RealmStore();
            stores.put(name, store);
        }
        return store;
    }

    /** Forgets the named store; instances opened later start from an empty one. */
    static synchronized void delete(String name) {
        stores.remove(name);
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** A copy of the table's current rows; later changes to the table don't touch it. */
    synchronized List<RealmModel> rows(Class<?> clazz) {
        List<RealmModel> table = tables.get(clazz.getName());
        return table == null ? new ArrayList<RealmModel>() : new ArrayList<>(table);
    }

    synchronized boolean contains(RealmModel object) {
        List<RealmModel> table = tables.get(object.getClass().getName());
        if (table != null) {
            for (RealmModel row : table) {
                if (row == object) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds a new object, refusing a primary key value the table already holds. */
    synchronized void insert(RealmModel object) {
        checkInTransaction();
        String name = object.getClass().getName();
        List<RealmModel> table = tables.get(name);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(name, table);
        }
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object value = get(object, key);
            for (RealmModel row : table) {
                if (sameValue(get(row, key), value)) {
                    throw new IllegalArgumentException("Primary key value already exists: " + value
                            + " (" + object.getClass().getSimpleName() + "." + key.getName() + ")");
                }
            }
        }
        table.add(object);
    }

    synchronized void remove(RealmModel object) {
        checkInTransaction();
        List<RealmModel> table = tables.get(object.getClass().getName());
        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    return;
                }
            }
        }
    }

    /** Called right after the write lock is taken. */
    synchronized void saveForCancel() {
        savedTables = new HashMap<>();
        for (Map.Entry<String, List<RealmModel>> entry : tables.entrySet()) {
            savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
    }

    /** Puts back the objects the table held at the start of the transaction (field values stay as changed). */
    synchronized void restoreSaved() {
        tables.clear();
        tables.putAll(savedTables);
        savedTables = null;
    }

    synchronized void dropSaved() {
        savedTables = null;
    }

    // ---- reflection on the models' declared fields ----

    /** The stored fields of a model class by name: its non-static fields up to RealmObject. */
    static Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> fields = fieldCache.get(clazz);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !fields.containsKey(field.getName())) {
                        field.setAccessible(true);
                        fields.put(field.getName(), field);
                    }
                }
            }
            fieldCache.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        Field field = fields(clazz).get(name);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
        }
        return field;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field, narrowing or widening a number to the field's type (an int field takes a Long). */
    static void set(Object object, Field field, Object value) {
        Class<?> type = field.getType();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) {
                value = n.intValue();
            } else if (type == long.class || type == Long.class) {
                value = n.longValue();
            } else if (type == short.class || type == Short.class) {
                value = n.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                value = n.byteValue();
            } else if (type == double.class || type == Double.class) {
                value = n.doubleValue();
            } else if (type == float.class || type == Float.class) {
                value = n.floatValue();
            }
        }
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Equality by value; numbers compare numerically whatever their boxed type. */
    static boolean sameValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a.equals(b);
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
    }

    /** A detached object of the same class with the same field values (shallow). */
    static <E> E copy(E object) {
        @SuppressWarnings("unchecked")
        E copy = (E) newInstance(object.getClass());
        for (Field field : fields(object.getClass()).values()) {
            set(copy, field, get(object, field));
        }
        return copy;
    }
}
