/*
 * Maps one entity class to one SQLite table through reflection and implements the BaseDao
 * operations on it. The constructor reads the subclass's type argument, takes the table name and
 * @Column fields from MyDBHelper, and indexes those fields by lower-cased column name while
 * remembering the @Id field. Writes turn an entity into ContentValues field by field; reads step a
 * Cursor and fill one new instance per row. Each operation gets its database from the helper, and
 * each cursor opened here is closed before returning.
 */
package com.quatelor.train.app.db.sqlite.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quatelor.train.app.db.sqlite.dao.BaseDao;
import com.quatelor.train.app.db.sqlite.table.Column;
import com.quatelor.train.app.db.sqlite.table.Id;
import com.quatelor.train.app.db.sqlite.table.MyDBHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic DAO over one annotated entity class (the type argument of the subclass): table name
 * from @Table, columns from the @Column fields, row key from the @Id field. Rows are mapped to
 * entities by column name; columns without a matching field are skipped.
 */
public class BaseDaoImpl<T> implements BaseDao<T> {

    private static final String TAG = "BaseDaoImpl";

    private final SQLiteOpenHelper dbHelper;
    private final Class<T> clazz;
    private final String tableName;
    private final List<Field> fields;
    /**
     * Keys are lower-cased so toList matches cursor column names regardless of case; two columns
     * differing only in case collide, and the later field wins.
     */
    private final Map<String, Field> fieldsByColumn = new HashMap<String, Field>();
    private Field idField;
    private String idColumn;

    @SuppressWarnings("unchecked")
    public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
        // Works only on a subclass that fixes T, e.g. class UserDao extends BaseDaoImpl<User>; a
        // direct new BaseDaoImpl<User>(...) has Object as its generic superclass, so the cast to
        // ParameterizedType throws ClassCastException.
        Type type = getClass().getGenericSuperclass();
        this.clazz = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
        this.tableName = MyDBHelper.tableName(clazz);
        this.fields = MyDBHelper.columnFields(clazz);
        for (Field f : fields) {
            // Every listed field must carry @Column, as getAnnotation returns null otherwise and
            // name() throws.
            String name = f.getAnnotation(Column.class).name();
            fieldsByColumn.put(name.toLowerCase(), f);
            // If several fields carry @Id, the last one in list order becomes the key.
            if (f.isAnnotationPresent(Id.class)) {
                idField = f;
                idColumn = name;
            }
        }
    }

    @Override
    public SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Inserts the entity. An unset (0 or null) id is left to the database, and the id it gives is
     * written back into the entity.
     *
     * @return the new row id, or -1 on failure
     */
    @Override
    public long insert(T entity) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = toContentValues(entity, true);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, which the check below
        // relies on.
        long row = db.insert(tableName, null, cv);
        // Writes the generated rowid back only while the entity still has no id: an entity with id
        // 0 inserted as row 12 ends with id 12, one inserted with id 7 keeps 7.
        if (row != -1 && idField != null && isUnset(get(idField, entity))) {
            try {
                Class<?> t = idField.getType();
                if (t == int.class || t == Integer.class) {
                    // A rowid above Integer.MAX_VALUE would wrap in this narrowing cast.
                    idField.set(entity, (int) row);
                } else if (t == long.class || t == Long.class) {
                    // Id fields of any other type are left as they are, even though the row
                    // exists.
                    idField.set(entity, row);
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "set id", e);
            }
        }
        return row;
    }

    /** Updates the row whose id is the entity's id. */
    @Override
    public void update(T entity) {
        if (idField == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Passing false keeps the id in the values; the next line drops it so the SET clause never
        // rewrites the key.
        ContentValues cv = toContentValues(entity, false);
        cv.remove(idColumn);
        Object id = get(idField, entity);
        // Matches by the id's string form, e.g. id 5 binds "5"; the count of changed rows is
        // discarded, so a missing row goes unnoticed.
        db.update(tableName, cv, idColumn + " = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public void delete(Integer... ids) {
        // Empty input returns before the database is touched.
        if (ids == null || ids.length == 0 || idColumn == null) {
            return;
        }
        StringBuilder in = new StringBuilder();
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // One placeholder per id, e.g. ids 3, 8, 9 give "in (?,?,?)" bound to "3", "8", "9"; a
            // null element binds the text "null".
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        dbHelper.getWritableDatabase().delete(tableName, idColumn + " in (" + in + ")", args);
    }

    @Override
    public void delete(int id) {
        // Boxes the single id and reuses the varargs path.
        delete(new Integer[]{id});
    }

    /** @return the row with this id, or null */
    @Override
    public T get(int id) {
        if (idColumn == null) {
            return null;
        }
        List<T> list = find(null, idColumn + " = ?", new String[]{String.valueOf(id)}, null, null,
                null, null);
        // If several rows share the id, only the first returned is used.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<T> find() {
        // All-null arguments select every column of every row, in no set order.
        return find(null, null, null, null, null, null, null);
    }

    @Override
    public List<T> find(String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        // Any argument may be null; when columns limits the result, fields without a returned
        // column keep their constructor defaults.
        Cursor cursor = dbHelper.getReadableDatabase().query(tableName, columns, selection,
                selectionArgs, groupBy, having, orderBy, limit);
        return toList(cursor);
    }

    /**
     * Runs any SQL through rawQuery and maps the rows. Statements without rows (the "delete from"
     * that some callers send this way) run when the cursor is stepped, which this does.
     */
    @Override
    public List<T> rawQuery(String sql, String[] selectionArgs) {
        // Opens the writable database because modifying statements are sent here as well.
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
        return toList(cursor);
    }

    @Override
    public List<Map<String, String>> query2MapList(String sql, String[] selectionArgs) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every value is read as a string, so numbers come back as text and SQL NULL
                    // as a null map value; a repeated column name keeps the last value.
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(map);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    public void execSql(String sql, Object[] bindArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With null, the one-argument execSQL runs; otherwise the array is bound to the "?"
        // placeholders in order.
        if (bindArgs == null) {
            db.execSQL(sql);
        } else {
            db.execSQL(sql, bindArgs);
        }
    }

    /** @return whether the query returns at least one row */
    @Override
    public boolean isExist(String sql, String[] selectionArgs) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        try {
            // moveToFirst is false on an empty result, so no row gives false.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private List<T> toList(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                // A failed reflective construction is rethrown as IllegalStateException, after the
                // finally block closes the cursor.
                T entity = clazz.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Lower-cases to match the constructor's keys, e.g. a column "UserName" finds
                    // the field of @Column(name = "username").
                    Field f = fieldsByColumn.get(cursor.getColumnName(i).toLowerCase());
                    if (f != null) {
                        setFromCursor(entity, f, cursor, i);
                    }
                }
                list.add(entity);
            }
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void setFromCursor(Object entity, Field f, Cursor c, int i)
            throws IllegalAccessException {
        Class<?> t = f.getType();
        // SQL NULL leaves a primitive field at its default, 0 or false, but sets boxed and
        // reference fields to null.
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(entity, null);
            }
            return;
        }
        if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(entity, c.getShort(i));
        } else if (t == boolean.class || t == Boolean.class) {
            // Booleans are stored as integers; any nonzero value reads as true, e.g. 2 gives true.
            f.set(entity, c.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(entity, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(entity, c.getDouble(i));
        } else if (t == byte[].class) {
            f.set(entity, c.getBlob(i));
        }
    }

    private ContentValues toContentValues(T entity, boolean forInsert) {
        ContentValues cv = new ContentValues();
        for (Field f : fields) {
            String column = f.getAnnotation(Column.class).name();
            Object value = get(f, entity);
            // Only on insert is an unset id left out, so SQLite assigns one; on update the id
            // stays in and update removes it itself.
            if (f == idField && forInsert && isUnset(value)) {
                continue;
            }
            if (value == null) {
                cv.putNull(column);
            } else if (value instanceof Boolean) {
                // Mirrors setFromCursor: true is written as 1, false as 0.
                cv.put(column, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Integer) {
                cv.put(column, (Integer) value);
            } else if (value instanceof Long) {
                cv.put(column, (Long) value);
            } else if (value instanceof Short) {
                cv.put(column, (Short) value);
            } else if (value instanceof Float) {
                cv.put(column, (Float) value);
            } else if (value instanceof Double) {
                cv.put(column, (Double) value);
            } else if (value instanceof byte[]) {
                cv.put(column, (byte[]) value);
            } else {
                // Any other type is stored as its toString text, which setFromCursor reads back
                // only into a String field.
                cv.put(column, value.toString());
            }
        }
        return cv;
    }

    private static boolean isUnset(Object id) {
        // Null and any numeric zero count as unset, e.g. 0 or 0L; an id of another type counts as
        // unset only when null.
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            // Rethrows access failure unchecked, so callers can use get inside expressions without
            // a try block.
            throw new IllegalStateException(e);
        }
    }
}
