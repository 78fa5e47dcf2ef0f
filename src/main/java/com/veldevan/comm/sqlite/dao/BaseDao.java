/*
 * Maps a class onto a SQLite table by reflection. The constructor collects the instance fields
 * once and creates the table. insert and update turn an object into ContentValues from its
 * non-null fields, and a where object becomes an AND of equality tests. query rebuilds objects row
 * by row through the no-arg constructor. No primary key is declared, so rows differ only by their
 * implicit rowid.
 */
package com.veldevan.comm.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldevan.comm.sqlite.annotation.DBTable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps objects of one class in the table its DBTable names; each instance field is a column
 * of the same name (text for strings, integer for numbers and booleans).
 */
class BaseDao<T> implements BaseDaoInterface<T> {
    private final SQLiteDatabase mDatabase;
    private final Class<T> mClass;
    private final String mTable;
    /**
     * Column name to field, in the order getDeclaredFields returned; this covers only fields
     * declared on T itself, not on its superclasses.
     */
    private final Map<String, Field> mColumns = new LinkedHashMap<>();

    BaseDao(SQLiteDatabase database, Class<T> clazz) {
        mDatabase = database;
        mClass = clazz;
        DBTable table = clazz.getAnnotation(DBTable.class);
        mTable = table != null ? table.value() : clazz.getSimpleName();
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            // Only per-object state is stored, so marking a field transient keeps it out of the
            // table.
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            mColumns.put(field.getName(), field);
        }
        // Runs in the constructor so the table exists before the first call; IF NOT EXISTS leaves
        // a table from an earlier run with its columns as they were.
        createTable();
    }

    private void createTable() {
        // For HomeMsgBean this gives "CREATE TABLE IF NOT EXISTS tb_home_msg (id TEXT, did TEXT,
        // ..., isWant INTEGER, isShare INTEGER, ...)". With no stored fields the statement ends in
        // "()", which SQLite rejects, so T needs at least one.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTable).append(" (");
        boolean first = true;
        for (Map.Entry<String, Field> column : mColumns.entrySet()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(column.getKey()).append(' ').append(isText(column.getValue().getType()) ? "TEXT" : "INTEGER");
        }
        mDatabase.execSQL(sql.append(')').toString());
    }

    private static boolean isText(Class<?> type) {
        return type == String.class || type == char.class || type == Character.class;
    }

    /** The non-null fields of the object as column values. */
    private ContentValues values(T entity) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> column : mColumns.entrySet()) {
            Object value;
            try {
                value = column.getValue().get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // Skipping nulls means insert leaves the column NULL and update leaves it unchanged.
            if (value == null) {
                continue;
            }
            String key = column.getKey();
            if (value instanceof Boolean) {
                values.put(key, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(key, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).longValue());
            } else {
                values.put(key, String.valueOf(value));
            }
        }
        return values;
    }

    /** "a = ? AND b = ?" for the non-null fields of where, with their values in args. */
    private String whereClause(T where, List<String> args) {
        if (where == null) {
            return null;
        }
        // For example, new HomeMsgBean("d1") gives "did = ?" with args ["d1"], and booleans go in
        // as "1" or "0". Clause and args come from the same loop, so they line up whatever order
        // the keys come in.
        ContentValues values = values(where);
        StringBuilder clause = new StringBuilder();
        for (String key : values.keySet()) {
            if (clause.length() > 0) {
                clause.append(" AND ");
            }
            clause.append(key).append(" = ?");
            args.add(values.getAsString(key));
        }
        // A null where, or one with every field null, gives a null clause, so update, delete and
        // query then apply to every row.
        return clause.length() == 0 ? null : clause.toString();
    }

    @Override
    public long insert(T entity) {
        return mDatabase.insert(mTable, null, values(entity));
    }

    @Override
    public int update(T entity, T where) {
        List<String> args = new ArrayList<>();
        String clause = whereClause(where, args);
        // An entity with every field null gives empty values, which SQLiteDatabase.update rejects
        // by throwing.
        return mDatabase.update(mTable, values(entity), clause, args.toArray(new String[0]));
    }

    @Override
    public int delete(T where) {
        List<String> args = new ArrayList<>();
        String clause = whereClause(where, args);
        return mDatabase.delete(mTable, clause, args.toArray(new String[0]));
    }

    @Override
    public List<T> query(T where) {
        List<String> args = new ArrayList<>();
        String clause = whereClause(where, args);
        List<T> result = new ArrayList<>();
        // Reads all columns ordered by rowid, which follows the order rows were added;
        // try-with-resources closes the cursor even if read throws.
        try (Cursor cursor = mDatabase.query(mTable, null, clause, args.toArray(new String[0]), null, null, "rowid")) {
            while (cursor.moveToNext()) {
                result.add(read(cursor));
            }
        }
        return result;
    }

    private T read(Cursor cursor) {
        try {
            // Needs a constructor with no parameters, of any access, and looks it up again for
            // each row.
            java.lang.reflect.Constructor<T> constructor = mClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T item = constructor.newInstance();
            for (Map.Entry<String, Field> column : mColumns.entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                // A missing column or a NULL value leaves the field at its default, which is null
                // for boxed types such as HomeMsgBean's isWant.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Field field = column.getValue();
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(item, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(item, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(item, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    // A stored 1 or 0 reads back as true or false, and any non-zero number counts
                    // as true.
                    field.set(item, cursor.getInt(index) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(item, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(item, cursor.getFloat(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(item, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    // Read as an int and cut to its low 8 bits, so 300 reads back as 44.
                    field.set(item, (byte) cursor.getInt(index));
                } else if (type == char.class || type == Character.class) {
                    String text = cursor.getString(index);
                    // An empty string leaves the char at its default instead of failing on
                    // charAt(0).
                    if (!text.isEmpty()) {
                        field.set(item, text.charAt(0));
                    }
                }
            }
            return item;
        } catch (ReflectiveOperationException e) {
            // For example, a T without a no-arg constructor fails here, wrapped as an unchecked
            // exception that names the table.
            throw new IllegalStateException("Cannot read a row of " + mTable, e);
        }
    }
}
