package com.quatelor.train.app.db.sqlite.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper that creates one table per entity class from its annotations: the table name
 * from {@link Table}, one column per {@link Column} field (the class's own and its superclasses'),
 * and the {@link Id} field as the primary key (auto-incremented when it is an integer).
 * An upgrade drops the tables and creates them again.
 */
public class MyDBHelper extends SQLiteOpenHelper {

    private final Class<?>[] modelClasses;

    public MyDBHelper(Context context, String databaseName, CursorFactory factory,
            int databaseVersion, Class<?>[] modelClasses) {
        super(context, databaseName, factory, databaseVersion);
        this.modelClasses = modelClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> clazz : modelClasses) {
            db.execSQL(createTableSql(clazz));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> clazz : modelClasses) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName(clazz));
        }
        onCreate(db);
    }

    /** The @Table name, or the lower-case simple class name when the class has none. */
    public static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.name() : clazz.getSimpleName().toLowerCase();
    }

    /** All @Column fields, superclass fields first, made accessible. */
    public static List<Field> columnFields(Class<?> clazz) {
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /** SQLite type for a column: the annotation's type when given, else from the field type. */
    public static String columnType(Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null && column.type().length() > 0) {
            return column.type();
        }
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class
                || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    static String createTableSql(Class<?> clazz) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(clazz)).append(" (");
        boolean first = true;
        for (Field f : columnFields(clazz)) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            String type = columnType(f);
            sb.append(f.getAnnotation(Column.class).name()).append(' ');
            if (f.isAnnotationPresent(Id.class)) {
                if ("INTEGER".equalsIgnoreCase(type)) {
                    sb.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    sb.append(type).append(" PRIMARY KEY");
                }
            } else {
                sb.append(type);
            }
        }
        return sb.append(')').toString();
    }
}
