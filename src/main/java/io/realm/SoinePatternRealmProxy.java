/*
 * Maps the SoinePattern model onto a Realm table with five columns: an int primary key patternID,
 * a nullable string patternName, and three required ints, voice1No, voice2No and useCount. A
 * nested ColumnInfo resolves each column's index from the schema. The instance getters and setters
 * read and write the current row through ProxyState, and they handle writes differently while the
 * object is still being constructed. Static helpers declare the expected schema, create or update
 * rows from JSONObject or JsonReader input, copy plain objects into a Realm, write rows directly
 * through native table calls, and build detached copies. Each copy and insert path takes a cache
 * keyed by source object, so an object met twice maps to a single row or copy.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.fenridor.Illyaalarm.dataModel.SoinePattern;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class SoinePatternRealmProxy extends com.fenridor.Illyaalarm.dataModel.SoinePattern
    implements RealmObjectProxy, SoinePatternRealmProxyInterface {

    /**
     * Holds the column index of each of the five fields. The indexes are resolved once per schema,
     * so accessors can address row cells by index instead of looking them up by name.
     */
    static final class SoinePatternColumnInfo extends ColumnInfo {
        long patternIDIndex;
        long patternNameIndex;
        long voice1NoIndex;
        long voice2NoIndex;
        long useCountIndex;

        SoinePatternColumnInfo(OsSchemaInfo schemaInfo) {
            // The 5 is the number of columns registered below. Adding a field means changing this
            // count, the addColumnDetails calls, createExpectedObjectSchemaInfo and FIELD_NAMES
            // together.
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("SoinePattern");
            this.patternIDIndex = addColumnDetails("patternID", objectSchemaInfo);
            this.patternNameIndex = addColumnDetails("patternName", objectSchemaInfo);
            this.voice1NoIndex = addColumnDetails("voice1No", objectSchemaInfo);
            this.voice2NoIndex = addColumnDetails("voice2No", objectSchemaInfo);
            this.useCountIndex = addColumnDetails("useCount", objectSchemaInfo);
        }

        /**
         * Copy constructor reached through copy(boolean). The superclass handles the mutable flag,
         * and copy(src, this) then transfers the five indexes.
         */
        SoinePatternColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new SoinePatternColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both arguments must be SoinePatternColumnInfo instances. Any other ColumnInfo
            // subclass fails here with a ClassCastException.
            final SoinePatternColumnInfo src = (SoinePatternColumnInfo) rawSrc;
            final SoinePatternColumnInfo dst = (SoinePatternColumnInfo) rawDst;
            dst.patternIDIndex = src.patternIDIndex;
            dst.patternNameIndex = src.patternNameIndex;
            dst.voice1NoIndex = src.voice1NoIndex;
            dst.voice2NoIndex = src.voice2NoIndex;
            dst.useCountIndex = src.useCountIndex;
        }
    }

    /**
     * Stays null until realm$injectObjectContext runs. Every instance accessor dereferences it to
     * find a column.
     */
    private SoinePatternColumnInfo columnInfo;
    /**
     * Holds the realm, the row, the default-value flag and the construction state. Like
     * columnInfo, it is null until injection runs.
     */
    private ProxyState<com.fenridor.Illyaalarm.dataModel.SoinePattern> proxyState;
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * The body dereferences proxyState, so the thread-local object context must already be filled
     * when a proxy is built. The static helpers below do this in order: they set the context,
     * construct the proxy, then clear the context in a finally block. setConstructionFinished
     * closes the window in which setters apply the default-value rule.
     */
    SoinePatternRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Injection happens at most once. A later call keeps the realm and row from the first
        // call.
        if (this.proxyState != null) {
            return;
        }
        // Reads the per-thread context that objectContext.set(...) filled in. It takes the realm,
        // row, column indexes, default-value flag and excluded fields from there.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (SoinePatternColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.fenridor.Illyaalarm.dataModel.SoinePattern>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public int realmGet$patternID() {
        // The owning realm is validated before the row is touched. The stored long is narrowed to
        // int by the cast.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.patternIDIndex);
    }

    /**
     * Primary key setter. While the object is under construction the call does nothing, because
     * the key is passed to createObjectInternal when the row is made. After construction, any call
     * throws a RealmException, so a managed row's key is fixed.
     */
    @Override
    public void realmSet$patternID(int value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key field must not be used here.
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'patternID' cannot be changed after object was created.");
    }

    @Override
    public String realmGet$patternName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.patternNameIndex);
    }

    @Override
    public void realmSet$patternName(String value) {
        // During construction, the value is written only if the context accepts default values.
        // That write goes through the Table with true as the last argument. After construction,
        // the value is written straight to the row.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // A null value clears the nullable patternName column instead of storing a string.
            if (value == null) {
                row.getTable().setNull(columnInfo.patternNameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.patternNameIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        // A null value is stored as a column null. Any other string replaces the current value.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.patternNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.patternNameIndex, value);
    }

    @Override
    public int realmGet$voice1No() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.voice1NoIndex);
    }

    @Override
    public void realmSet$voice1No(int value) {
        // Follows the same construction rule as patternName. The int is widened to long because
        // the column is written with setLong.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.voice1NoIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.voice1NoIndex, (long) value);
    }

    @Override
    public int realmGet$voice2No() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.voice2NoIndex);
    }

    @Override
    public void realmSet$voice2No(int value) {
        // Identical in shape to the voice1No setter. Only the column index differs.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.voice2NoIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.voice2NoIndex, (long) value);
    }

    @Override
    public int realmGet$useCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.useCountIndex);
    }

    @Override
    public void realmSet$useCount(int value) {
        // Identical in shape to the voice1No setter. Only the column index differs.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.useCountIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.useCountIndex, (long) value);
    }

    /**
     * Declares the table this class expects: "SoinePattern" with 5 persisted properties and no
     * computed ones. patternID is the only property with all three flags true. patternName is the
     * only one with all three false, which makes it the nullable column. The integer fields set
     * only the last flag.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("SoinePattern", 5, 0);
        builder.addPersistedProperty("patternID", RealmFieldType.INTEGER, true, true, true);
        builder.addPersistedProperty("patternName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("voice1No", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("voice2No", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("useCount", RealmFieldType.INTEGER, false, false, true);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a fresh index map against the given schema. The indexes come from the live schema,
     * not from the declaration above.
     */
    public static SoinePatternColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new SoinePatternColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        return "SoinePattern";
    }

    /**
     * Unmodifiable list of field names in column order. It is built once and shared by every
     * caller.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("patternID");
        fieldNames.add("patternName");
        fieldNames.add("voice1No");
        fieldNames.add("voice2No");
        fieldNames.add("useCount");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static com.fenridor.Illyaalarm.dataModel.SoinePattern createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.<String> emptyList();
        com.fenridor.Illyaalarm.dataModel.SoinePattern obj = null;
        if (update) {
            Table table = realm.getTable(com.fenridor.Illyaalarm.dataModel.SoinePattern.class);
            SoinePatternColumnInfo columnInfo = (SoinePatternColumnInfo) realm.getSchema().getColumnInfo(com.fenridor.Illyaalarm.dataModel.SoinePattern.class);
            long pkColumnIndex = columnInfo.patternIDIndex;
            // If patternID is JSON null, rowIndex stays NO_MATCH. The update path then falls
            // through to creating a row.
            long rowIndex = Table.NO_MATCH;
            if (!json.isNull("patternID")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("patternID"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The context is set, the proxy is constructed, and the context is cleared in
                    // finally. This keeps a failed construction from leaving this row in the
                    // thread-local for the next proxy.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(com.fenridor.Illyaalarm.dataModel.SoinePattern.class), false, Collections.<String> emptyList());
                    obj = new io.realm.SoinePatternRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // A missing key is rejected even when update was requested and no matching row was
            // found.
            if (!json.has("patternID")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'patternID'.");
            }
            if (json.isNull("patternID")) {
                obj = (io.realm.SoinePatternRealmProxy) realm.createObjectInternal(com.fenridor.Illyaalarm.dataModel.SoinePattern.class, null, true, excludeFields);
            } else {
                // createObjectInternal receives true here, unlike copy below, so the new proxy
                // accepts default values during its construction.
                obj = (io.realm.SoinePatternRealmProxy) realm.createObjectInternal(com.fenridor.Illyaalarm.dataModel.SoinePattern.class, json.getInt("patternID"), true, excludeFields);
            }
        }

        // All later writes go through the interface, so they land on the managed row.
        SoinePatternRealmProxyInterface objProxy = (SoinePatternRealmProxyInterface) obj;
        // Only patternName accepts a JSON null. It clears the column instead of throwing.
        if (json.has("patternName")) {
            if (json.isNull("patternName")) {
                objProxy.realmSet$patternName(null);
            } else {
                objProxy.realmSet$patternName((String) json.getString("patternName"));
            }
        }
        if (json.has("voice1No")) {
            if (json.isNull("voice1No")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'voice1No' to null.");
            } else {
                objProxy.realmSet$voice1No((int) json.getInt("voice1No"));
            }
        }
        if (json.has("voice2No")) {
            if (json.isNull("voice2No")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'voice2No' to null.");
            } else {
                objProxy.realmSet$voice2No((int) json.getInt("voice2No"));
            }
        }
        if (json.has("useCount")) {
            if (json.isNull("useCount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'useCount' to null.");
            } else {
                objProxy.realmSet$useCount((int) json.getInt("useCount"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    @TargetApi(11)
    public static com.fenridor.Illyaalarm.dataModel.SoinePattern createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Fills a plain, unmanaged SoinePattern first and copies it into the realm only after the
        // whole object has been read. A parse error or null check that throws midway therefore
        // writes nothing to the realm.
        com.fenridor.Illyaalarm.dataModel.SoinePattern obj = new com.fenridor.Illyaalarm.dataModel.SoinePattern();
        SoinePatternRealmProxyInterface objProxy = (SoinePatternRealmProxyInterface) obj;
        boolean jsonHasPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("patternID")) {
                if (reader.peek() == JsonToken.NULL) {
                    // skipValue consumes the null token before the exception is raised.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'patternID' to null.");
                } else {
                    objProxy.realmSet$patternID((int) reader.nextInt());
                    // The flag is set only after a non-null key has been read. If the key appears
                    // twice, the last value wins.
                    jsonHasPrimaryKey = true;
                }
            } else if (name.equals("patternName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$patternName(null);
                } else {
                    objProxy.realmSet$patternName((String) reader.nextString());
                }
            } else if (name.equals("voice1No")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'voice1No' to null.");
                } else {
                    objProxy.realmSet$voice1No((int) reader.nextInt());
                }
            } else if (name.equals("voice2No")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'voice2No' to null.");
                } else {
                    objProxy.realmSet$voice2No((int) reader.nextInt());
                }
            } else if (name.equals("useCount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'useCount' to null.");
                } else {
                    objProxy.realmSet$useCount((int) reader.nextInt());
                }
            } else {
                // Unknown keys are skipped, so extra JSON fields are tolerated.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The key check runs only after the whole object is consumed. A document without patternID
        // is rejected at the end, after its other fields have already been parsed.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'patternID'.");
        }
        // copyToRealm returns the managed instance, which replaces the unmanaged one as the
        // result.
        obj = realm.copyToRealm(obj);
        return obj;
    }

    /**
     * An object already managed by a realm with the same path is returned unchanged. One owned by
     * a realm on a different thread is rejected. Otherwise the cache is consulted first. With
     * update true, an existing row with the same patternID is wrapped and overwritten by update.
     * When there is no match, or update is false, copy creates a new row.
     */
    public static com.fenridor.Illyaalarm.dataModel.SoinePattern copyOrUpdate(Realm realm, com.fenridor.Illyaalarm.dataModel.SoinePattern object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // Unmanaged proxies and plain SoinePattern instances have no realm here, so they skip
            // both checks.
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                if (proxy.realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                        " threads cannot be copied into this Realm instance.");
                }
                if (proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A hit returns the managed object produced earlier in the same operation for this very
        // source object.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.fenridor.Illyaalarm.dataModel.SoinePattern) cachedRealmObject;
        }

        com.fenridor.Illyaalarm.dataModel.SoinePattern realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(com.fenridor.Illyaalarm.dataModel.SoinePattern.class);
            SoinePatternColumnInfo columnInfo = (SoinePatternColumnInfo) realm.getSchema().getColumnInfo(com.fenridor.Illyaalarm.dataModel.SoinePattern.class);
            long pkColumnIndex = columnInfo.patternIDIndex;
            long rowIndex = table.findFirstLong(pkColumnIndex, ((SoinePatternRealmProxyInterface) object).realmGet$patternID());
            if (rowIndex != Table.NO_MATCH) {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(com.fenridor.Illyaalarm.dataModel.SoinePattern.class), false, Collections.<String> emptyList());
                    realmObject = new io.realm.SoinePatternRealmProxy();
                    // The proxy is cached before update copies the fields, so the mapping already
                    // exists during the copy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                // No row has this key, so the method falls back to creating one. The original
                // update flag is still passed on to copy.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static com.fenridor.Illyaalarm.dataModel.SoinePattern copy(Realm realm, com.fenridor.Illyaalarm.dataModel.SoinePattern newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // A source object copied earlier in this operation yields the same managed object instead
        // of a second row.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.fenridor.Illyaalarm.dataModel.SoinePattern) cachedRealmObject;
        }

        // rejecting default values
        com.fenridor.Illyaalarm.dataModel.SoinePattern realmObject = realm.createObjectInternal(com.fenridor.Illyaalarm.dataModel.SoinePattern.class, ((SoinePatternRealmProxyInterface) newObject).realmGet$patternID(), false, Collections.<String>emptyList());
        // The new object is cached before any field is set, so a repeat lookup during the copy
        // finds it.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        SoinePatternRealmProxyInterface realmObjectSource = (SoinePatternRealmProxyInterface) newObject;
        SoinePatternRealmProxyInterface realmObjectCopy = (SoinePatternRealmProxyInterface) realmObject;

        // patternID is not copied here; it was already fixed as the key when the row was created.
        // The remaining four values are read from the source through its getters.
        realmObjectCopy.realmSet$patternName(realmObjectSource.realmGet$patternName());
        realmObjectCopy.realmSet$voice1No(realmObjectSource.realmGet$voice1No());
        realmObjectCopy.realmSet$voice2No(realmObjectSource.realmGet$voice2No());
        realmObjectCopy.realmSet$useCount(realmObjectSource.realmGet$useCount());
        return realmObject;
    }

    /**
     * Writes the object straight into the table with native calls, without building a managed
     * proxy, and returns the row index. An object already managed under this realm's path returns
     * its own row index. Otherwise a new row is created with patternID as its key. If a row with
     * that key already exists, throwDuplicatePrimaryKeyException is called instead. A null
     * patternName is simply not written to the new row.
     */
    public static long insert(Realm realm, com.fenridor.Illyaalarm.dataModel.SoinePattern object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(com.fenridor.Illyaalarm.dataModel.SoinePattern.class);
        long tableNativePtr = table.getNativePtr();
        SoinePatternColumnInfo columnInfo = (SoinePatternColumnInfo) realm.getSchema().getColumnInfo(com.fenridor.Illyaalarm.dataModel.SoinePattern.class);
        long pkColumnIndex = columnInfo.patternIDIndex;
        long rowIndex = Table.NO_MATCH;
        Integer primaryKeyValue = ((SoinePatternRealmProxyInterface) object).realmGet$patternID();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((SoinePatternRealmProxyInterface) object).realmGet$patternID());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((SoinePatternRealmProxyInterface) object).realmGet$patternID());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Each inserted object is recorded with its row index. The bulk form uses this map to skip
        // objects it has already handled.
        cache.put(object, rowIndex);
        String realmGet$patternName = ((SoinePatternRealmProxyInterface)object).realmGet$patternName();
        if (realmGet$patternName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.patternNameIndex, rowIndex, realmGet$patternName, false);
        }
        // The three int columns are always written. The final false argument is used for every
        // native write in these insert helpers.
        Table.nativeSetLong(tableNativePtr, columnInfo.voice1NoIndex, rowIndex, ((SoinePatternRealmProxyInterface)object).realmGet$voice1No(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.voice2NoIndex, rowIndex, ((SoinePatternRealmProxyInterface)object).realmGet$voice2No(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.useCountIndex, rowIndex, ((SoinePatternRealmProxyInterface)object).realmGet$useCount(), false);
        return rowIndex;
    }

    /**
     * Objects already in the cache are skipped, so an object repeated in the iterator is written
     * only once. Objects managed under this realm's path are recorded with their existing row
     * index and not rewritten. All others are inserted as in the single-object insert, reusing one
     * table pointer and one column map for the whole loop. Example: an iterator [a, b, a] of fresh
     * unmanaged objects with different keys yields two new rows, and the second a is skipped.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.fenridor.Illyaalarm.dataModel.SoinePattern.class);
        long tableNativePtr = table.getNativePtr();
        SoinePatternColumnInfo columnInfo = (SoinePatternColumnInfo) realm.getSchema().getColumnInfo(com.fenridor.Illyaalarm.dataModel.SoinePattern.class);
        long pkColumnIndex = columnInfo.patternIDIndex;
        com.fenridor.Illyaalarm.dataModel.SoinePattern object = null;
        while (objects.hasNext()) {
            object = (com.fenridor.Illyaalarm.dataModel.SoinePattern) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                long rowIndex = Table.NO_MATCH;
                Integer primaryKeyValue = ((SoinePatternRealmProxyInterface) object).realmGet$patternID();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((SoinePatternRealmProxyInterface) object).realmGet$patternID());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((SoinePatternRealmProxyInterface) object).realmGet$patternID());
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$patternName = ((SoinePatternRealmProxyInterface)object).realmGet$patternName();
                if (realmGet$patternName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.patternNameIndex, rowIndex, realmGet$patternName, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.voice1NoIndex, rowIndex, ((SoinePatternRealmProxyInterface)object).realmGet$voice1No(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.voice2NoIndex, rowIndex, ((SoinePatternRealmProxyInterface)object).realmGet$voice2No(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.useCountIndex, rowIndex, ((SoinePatternRealmProxyInterface)object).realmGet$useCount(), false);
            }
        }
    }

    /**
     * Works like insert, except that an existing row with the same patternID is reused and
     * overwritten instead of reported as a duplicate. Every column is written, so the stored row
     * ends up matching the object field for field.
     */
    public static long insertOrUpdate(Realm realm, com.fenridor.Illyaalarm.dataModel.SoinePattern object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(com.fenridor.Illyaalarm.dataModel.SoinePattern.class);
        long tableNativePtr = table.getNativePtr();
        SoinePatternColumnInfo columnInfo = (SoinePatternColumnInfo) realm.getSchema().getColumnInfo(com.fenridor.Illyaalarm.dataModel.SoinePattern.class);
        long pkColumnIndex = columnInfo.patternIDIndex;
        long rowIndex = Table.NO_MATCH;
        Integer primaryKeyValue = ((SoinePatternRealmProxyInterface) object).realmGet$patternID();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((SoinePatternRealmProxyInterface) object).realmGet$patternID());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((SoinePatternRealmProxyInterface) object).realmGet$patternID());
        }
        cache.put(object, rowIndex);
        String realmGet$patternName = ((SoinePatternRealmProxyInterface)object).realmGet$patternName();
        if (realmGet$patternName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.patternNameIndex, rowIndex, realmGet$patternName, false);
        } else {
            // An existing row may already hold a name, so null must be written explicitly to clear
            // it. insert never needs this because its rows are always new.
            Table.nativeSetNull(tableNativePtr, columnInfo.patternNameIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.voice1NoIndex, rowIndex, ((SoinePatternRealmProxyInterface)object).realmGet$voice1No(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.voice2NoIndex, rowIndex, ((SoinePatternRealmProxyInterface)object).realmGet$voice2No(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.useCountIndex, rowIndex, ((SoinePatternRealmProxyInterface)object).realmGet$useCount(), false);
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate. It skips cached objects and records already-managed ones the
     * same way the bulk insert does, but overwrites rows whose key already exists.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.fenridor.Illyaalarm.dataModel.SoinePattern.class);
        long tableNativePtr = table.getNativePtr();
        SoinePatternColumnInfo columnInfo = (SoinePatternColumnInfo) realm.getSchema().getColumnInfo(com.fenridor.Illyaalarm.dataModel.SoinePattern.class);
        long pkColumnIndex = columnInfo.patternIDIndex;
        com.fenridor.Illyaalarm.dataModel.SoinePattern object = null;
        while (objects.hasNext()) {
            object = (com.fenridor.Illyaalarm.dataModel.SoinePattern) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                long rowIndex = Table.NO_MATCH;
                Integer primaryKeyValue = ((SoinePatternRealmProxyInterface) object).realmGet$patternID();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((SoinePatternRealmProxyInterface) object).realmGet$patternID());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((SoinePatternRealmProxyInterface) object).realmGet$patternID());
                }
                cache.put(object, rowIndex);
                String realmGet$patternName = ((SoinePatternRealmProxyInterface)object).realmGet$patternName();
                if (realmGet$patternName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.patternNameIndex, rowIndex, realmGet$patternName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.patternNameIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.voice1NoIndex, rowIndex, ((SoinePatternRealmProxyInterface)object).realmGet$voice1No(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.voice2NoIndex, rowIndex, ((SoinePatternRealmProxyInterface)object).realmGet$voice2No(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.useCountIndex, rowIndex, ((SoinePatternRealmProxyInterface)object).realmGet$useCount(), false);
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object. It returns null when realmObject is null or
     * when currentDepth is past maxDepth. The cache maps each source to its copy and the
     * shallowest depth it was seen at. A revisit at the same or a deeper level returns the cached
     * copy. A revisit at a shallower level refills that same copy and lowers minDepth. Example:
     * seen first at depth 2 and again at depth 1, the fields are rewritten and minDepth becomes 1.
     */
    public static com.fenridor.Illyaalarm.dataModel.SoinePattern createDetachedCopy(com.fenridor.Illyaalarm.dataModel.SoinePattern realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.fenridor.Illyaalarm.dataModel.SoinePattern unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new com.fenridor.Illyaalarm.dataModel.SoinePattern();
            // The copy is cached before its fields are filled, recording the depth at which it was
            // first reached.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.fenridor.Illyaalarm.dataModel.SoinePattern) cachedObject.object;
            }
            unmanagedObject = (com.fenridor.Illyaalarm.dataModel.SoinePattern) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        SoinePatternRealmProxyInterface unmanagedCopy = (SoinePatternRealmProxyInterface) unmanagedObject;
        SoinePatternRealmProxyInterface realmSource = (SoinePatternRealmProxyInterface) realmObject;
        // The key is copied as well, since the target is an unmanaged instance rather than a
        // managed proxy.
        unmanagedCopy.realmSet$patternID(realmSource.realmGet$patternID());
        unmanagedCopy.realmSet$patternName(realmSource.realmGet$patternName());
        unmanagedCopy.realmSet$voice1No(realmSource.realmGet$voice1No());
        unmanagedCopy.realmSet$voice2No(realmSource.realmGet$voice2No());
        unmanagedCopy.realmSet$useCount(realmSource.realmGet$useCount());

        return unmanagedObject;
    }

    /**
     * Overwrites every non-key field of the managed realmObject with the values from newObject,
     * then returns realmObject. patternID is left alone, because the managed key setter throws
     * after construction.
     */
    static com.fenridor.Illyaalarm.dataModel.SoinePattern update(Realm realm, com.fenridor.Illyaalarm.dataModel.SoinePattern realmObject, com.fenridor.Illyaalarm.dataModel.SoinePattern newObject, Map<RealmModel, RealmObjectProxy> cache) {
        SoinePatternRealmProxyInterface realmObjectTarget = (SoinePatternRealmProxyInterface) realmObject;
        SoinePatternRealmProxyInterface realmObjectSource = (SoinePatternRealmProxyInterface) newObject;
        realmObjectTarget.realmSet$patternName(realmObjectSource.realmGet$patternName());
        realmObjectTarget.realmSet$voice1No(realmObjectSource.realmGet$voice1No());
        realmObjectTarget.realmSet$voice2No(realmObjectSource.realmGet$voice2No());
        realmObjectTarget.realmSet$useCount(realmObjectSource.realmGet$useCount());
        return realmObject;
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the realm path, the table name and the row index, the same three values that equals
     * compares. Proxies for the same row therefore hash alike. The long index is folded into an
     * int by XOR-ing its high half into its low half; for example, index 5 contributes 5.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows the stored row, not the field values. Two proxies are equal when they
        // share the class, the realm path, the table name and the row index.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SoinePatternRealmProxy aSoinePattern = (SoinePatternRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aSoinePattern.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aSoinePattern.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aSoinePattern.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
