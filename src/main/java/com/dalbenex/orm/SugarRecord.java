package com.dalbenex.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dalbenex.orm.annotation.Ignore;
import com.dalbenex.orm.annotation.Unique;
import com.orm.util.NamingHelper;
import com.orm.util.QueryBuilder;
import com.orm.util.ReflectionUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A record stored in its own table, one column a field (fields marked @Ignore, static or transient
 * get none), with the row id in ID. Names, column types and the conversion of field values are
 * Sugar 1.5's (com.orm.util); the tables, the reflection over the fields and the queries are done
 * here, as Sugar 1.5 only knows its own annotations.
 * <p>
 * Holds no field but the id, since the models hash all the fields of their class chain.
 */
public class SugarRecord {

    private static final String TAG = "Sugar";

    private Long id = null;

    public long save() {
        return save(this);
    }

    public Long getId() {
        return id;
    }

    //region Saving

    /**
     * Inserts the record; a row with the same id or the same @Unique value is replaced.
     *
     * @return the row id, or -1
     */
    public static long save(Object object) {
        return save(object, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inserts the record with the given SQLiteDatabase conflict algorithm. With CONFLICT_ABORT a
     * row with the same id or the same @Unique value throws SQLiteConstraintException.
     *
     * @return the row id, or -1
     */
    public static long save(Object object, int conflictAlgorithm) {
        return insert(database(object.getClass()), object, conflictAlgorithm);
    }

    /**
     * Updates the row that has the record's @Unique values, or else its id; a record with neither
     * updates every row of its table. When no row is updated, the record is saved.
     *
     * @return the number of rows updated, or the id of the saved row, or -1
     */
    public static long update(Object object) {
        return update(database(object.getClass()), object);
    }

    /**
     * @return the number of records saved, 0 when the transaction failed
     */
    public static <T> int saveInTx(Collection<T> objects) {
        if (objects.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = databaseFor(objects);
        int saved = 0;
        db.beginTransaction();
        try {
            for (T object : objects) {
                if (insert(db, object, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    saved++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i(TAG, "Error in saving in transaction " + e.getMessage());
            saved = 0;
        } finally {
            db.endTransaction();
        }
        return saved;
    }

    /**
     * @return the number of records updated or saved, 0 when the transaction failed
     */
    public static <T> int updateInTx(Collection<T> objects) {
        if (objects.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = databaseFor(objects);
        int updated = 0;
        db.beginTransaction();
        try {
            for (T object : objects) {
                if (update(db, object) != -1) {
                    updated++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i(TAG, "Error in updating in transaction " + e.getMessage());
            updated = 0;
        } finally {
            db.endTransaction();
        }
        return updated;
    }

    //endregion

    //region Deleting

    /**
     * @return whether the record's row was deleted; a record never saved has none
     */
    public static boolean delete(Object object) {
        Long rowId = ((SugarRecord) object).id;
        if (rowId == null || rowId <= 0) {
            Log.i(TAG, "Cannot delete object: " + object.getClass().getSimpleName() + " - object has not been saved");
            return false;
        }
        return delete(database(object.getClass()), object);
    }

    /**
     * @return the number of records deleted, 0 when the transaction failed
     */
    public static <T> int deleteInTx(Collection<T> objects) {
        if (objects.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = databaseFor(objects);
        int deleted = 0;
        db.beginTransaction();
        try {
            for (T object : objects) {
                if (delete(db, object)) {
                    deleted++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i(TAG, "Error in deleting in transaction " + e.getMessage());
            deleted = 0;
        } finally {
            db.endTransaction();
        }
        return deleted;
    }

    public static <T> int deleteAll(Class<T> type) {
        return deleteAll(type, null);
    }

    public static <T> int deleteAll(Class<T> type, String whereClause, String... whereArgs) {
        return database(type).delete(tableName(type), whereClause, whereArgs);
    }

    //endregion

    //region Finding

    public static <T> List<T> listAll(Class<T> type) {
        return find(type, null, null, null, null, null);
    }

    /**
     * All records, in the given order (may be null), at most limit of them (null for no limit).
     */
    public static <T> List<T> listAll(Class<T> type, String orderBy, String limit) {
        return find(type, null, null, null, orderBy, limit);
    }

    public static <T> Iterator<T> findAll(Class<T> type) {
        return listAll(type).iterator();
    }

    public static <T> T findById(Class<T> type, Long id) {
        List<T> list = find(type, "ID = ?", new String[]{String.valueOf(id)}, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
        return find(type, whereClause, whereArgs, null, null, null);
    }

    public static <T> List<T> find(Class<T> type, String whereClause, String[] whereArgs,
                                   String groupBy, String orderBy, String limit) {
        Cursor cursor = database(type).query(tableName(type), null, whereClause, whereArgs,
                groupBy, null, orderBy, limit);
        return getEntitiesFromCursor(cursor, type);
    }

    /**
     * The records whose relation field (a field name, such as "productId") holds the given id.
     * The relation object is not set on them: the models keep only its id.
     */
    public static <T> List<T> findOneToMany(Class<T> type, String relationFieldName,
                                            Object relationObject, Long relationObjectId) {
        return find(type, NamingHelper.toSQLNameDefault(relationFieldName) + " = ?",
                String.valueOf(relationObjectId));
    }

    public static long count(Class<?> type) {
        return count(type, null);
    }

    public static long count(Class<?> type, String whereClause, String... whereArgs) {
        return DatabaseUtils.queryNumEntries(database(type), tableName(type), whereClause, whereArgs);
    }

    //endregion

    //region Rows and tables

    private static SQLiteDatabase database(Class<?> type) {
        return SugarContext.getSugarContext().getDatabase(type);
    }

    /**
     * Creates the tables before a transaction starts, so that no transaction waits on the
     * context's lock.
     */
    private static SQLiteDatabase databaseFor(Collection<?> objects) {
        SQLiteDatabase db = null;
        for (Object object : objects) {
            db = database(object.getClass());
        }
        return db;
    }

    private static String tableName(Class<?> type) {
        return NamingHelper.toSQLName(type);
    }

    private static long insert(SQLiteDatabase db, Object object, int conflictAlgorithm) {
        List<Field> fields = getTableFields(object.getClass());
        ContentValues values = new ContentValues(fields.size());
        for (Field field : fields) {
            addFieldValueToColumn(values, field, object);
        }
        long rowId = db.insertWithOnConflict(tableName(object.getClass()), null, values, conflictAlgorithm);
        if (rowId != -1) {
            ((SugarRecord) object).id = rowId;
        }
        return rowId;
    }

    private static long update(SQLiteDatabase db, Object object) {
        List<Field> fields = getTableFields(object.getClass());
        ContentValues values = new ContentValues(fields.size());
        List<String> uniqueColumns = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Unique.class)) {
                uniqueColumns.add(NamingHelper.toSQLName(field) + " = ?");
                whereArgs.add(String.valueOf(valueOf(field, object)));
            } else if (!isIdField(field)) {
                addFieldValueToColumn(values, field, object);
            }
        }

        String whereClause = null;
        Long rowId = ((SugarRecord) object).id;
        if (!uniqueColumns.isEmpty()) {
            whereClause = TextUtils.join(" AND ", uniqueColumns);
        } else if (rowId != null) {
            whereClause = "ID = ?";
            whereArgs.add(String.valueOf(rowId));
        }

        int rows = db.update(tableName(object.getClass()), values, whereClause,
                whereArgs.toArray(new String[whereArgs.size()]));
        return rows == 0 ? insert(db, object, SQLiteDatabase.CONFLICT_REPLACE) : rows;
    }

    private static boolean delete(SQLiteDatabase db, Object object) {
        Long rowId = ((SugarRecord) object).id;
        return rowId != null
                && db.delete(tableName(object.getClass()), "ID = ?", new String[]{String.valueOf(rowId)}) == 1;
    }

    private static <T> List<T> getEntitiesFromCursor(Cursor cursor, Class<T> type) {
        List<T> result = new ArrayList<>();
        List<Field> fields = getTableFields(type);
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    if (SugarRecord.class.isAssignableFrom(field.getType())) {
                        // A relation to another record is stored as that record's id.
                        int column = cursor.getColumnIndex(NamingHelper.toSQLName(field));
                        field.setAccessible(true);
                        field.set(entity, column == -1 || cursor.isNull(column) ? null
                                : findById(field.getType(), cursor.getLong(column)));
                    } else {
                        ReflectionUtil.setFieldValueFromCursor(cursor, field, entity);
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * SQL creating the table of a record class, with a UNIQUE column for each @Unique field.
     */
    static String createTableSql(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(type))
                .append(" ( ID INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getTableFields(type)) {
            if (isIdField(field)) {
                continue;
            }
            sql.append(", ").append(NamingHelper.toSQLName(field))
                    .append(' ').append(QueryBuilder.getColumnType(field.getType()));
            if (field.isAnnotationPresent(Unique.class)) {
                sql.append(" UNIQUE");
            }
        }
        return sql.append(" )").toString();
    }

    /**
     * The stored fields of a class and its superclasses: all but @Ignore, static, transient and
     * synthetic ones.
     */
    private static List<Field> getTableFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!field.isAnnotationPresent(Ignore.class) && !field.isSynthetic()
                        && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Sugar's column value of the field, except that a relation to another record (such as a
     * team's league) is stored as that record's id, as Sugar does for its own records.
     */
    private static void addFieldValueToColumn(ContentValues values, Field field, Object object) {
        if (SugarRecord.class.isAssignableFrom(field.getType())) {
            SugarRecord relation = (SugarRecord) valueOf(field, object);
            values.put(NamingHelper.toSQLName(field), relation == null ? "0" : String.valueOf(relation.getId()));
        } else {
            ReflectionUtil.addFieldValueToColumn(values, field, object, noEntities());
        }
    }

    private static boolean isIdField(Field field) {
        return field.getDeclaringClass() == SugarRecord.class && field.getName().equals("id");
    }

    private static Object valueOf(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<Object, Long> noEntities() {
        return Collections.emptyMap();
    }

    //endregion
}
