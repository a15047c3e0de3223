/*
 * Stand-in for LitePal, written for this app: it does the real work on android.database.sqlite.
 * Only the members this app's callers use are here.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;
import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How one model class maps to its table: the table is the class's simple name in lower case,
 * with an "id INTEGER PRIMARY KEY AUTOINCREMENT" column and one column per field of a simple type
 * (String, int, long, double, float, boolean and their boxes), named exactly like the field.
 * Fields marked {@code @Column(ignore = true)}, static/transient fields and fields of other types
 * (lists) stay out. A field named "id" is not a column of its own: it mirrors the row id.
 */
public final class Mapping {

    private static final Map<Class<?>, Mapping> CACHE = new ConcurrentHashMap<>();

    final String table;
    private final Class<?> type;
    private final Field[] columns;
    private final Field idField;
    private final String[] projection;
    private final String createSql;
    private volatile SQLiteDatabase createdIn;

    private Mapping(Class<?> type) {
        this.type = type;
        this.table = type.getSimpleName().toLowerCase(Locale.ROOT);
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != DataSupport.class && c != Object.class;
                c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> cols = new ArrayList<>();
        Field id = null;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || sqlType(f.getType()) == null) {
                    continue;
                }
                Column column = f.getAnnotation(Column.class);
                if (column != null && column.ignore()) {
                    continue;
                }
                f.setAccessible(true);
                if (f.getName().equalsIgnoreCase("id")) {
                    Class<?> t = f.getType();
                    if (t == int.class || t == Integer.class || t == long.class || t == Long.class) {
                        id = f;
                    }
                    continue;
                }
                cols.add(f);
                sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
                if (column != null) {
                    if (column.unique()) {
                        sql.append(" UNIQUE");
                    }
                    if (!column.nullable()) {
                        sql.append(" NOT NULL");
                    }
                    if (!column.defaultValue().isEmpty()) {
                        sql.append(" DEFAULT '").append(column.defaultValue().replace("'", "''")).append('\'');
                    }
                }
            }
        }
        sql.append(')');
        this.columns = cols.toArray(new Field[0]);
        this.idField = id;
        this.createSql = sql.toString();
        this.projection = new String[columns.length + 1];
        projection[0] = "id";
        for (int i = 0; i < columns.length; i++) {
            projection[i + 1] = columns[i].getName();
        }
    }

    /**
     * Only these types get a column. A field of type java.util.Date, short or char returns null
     * here, so it is left out of the table silently, while LitePal stores such fields.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return null;
    }

    static Mapping of(Class<?> type) {
        if (type == null || !DataSupport.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type + " does not extend DataSupport");
        }
        return CACHE.computeIfAbsent(type, Mapping::new);
    }

    /** Creates the table of a model class in db unless it exists. */
    public static void createTable(SQLiteDatabase db, Class<?> type) {
        of(type).ensure(db);
    }

    /**
     * The table is created only when missing and is never altered afterwards, so a field added to
     * a model later gets no column in an existing database. LitePal instead upgrades its tables
     * when the database version in litepal.xml rises.
     */
    private void ensure(SQLiteDatabase db) {
        if (createdIn != db) {
            synchronized (this) {
                if (createdIn != db) {
                    db.execSQL(createSql);
                    createdIn = db;
                }
            }
        }
    }

    /** The open database with this table in it. */
    SQLiteDatabase db() {
        SQLiteDatabase db = Connector.getDatabase();
        ensure(db);
        return db;
    }

    Object newInstance() {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    /** Records the row id in the object (internally, and in its own id field if it has one). */
    void setRowId(DataSupport obj, long rowId) {
        obj.rowId = rowId;
        if (idField != null) {
            try {
                Class<?> t = idField.getType();
                if (t == int.class || t == Integer.class) {
                    idField.set(obj, (int) rowId);
                } else {
                    idField.set(obj, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The columns of obj as ContentValues. With fresh non-null, only the fields whose value differs
     * from fresh's are included.
     */
    ContentValues values(Object obj, Object fresh) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : columns) {
                Object v = f.get(obj);
                if (fresh != null && Objects.equals(v, f.get(fresh))) {
                    continue;
                }
                String name = f.getName();
                if (v == null) {
                    cv.putNull(name);
                } else if (v instanceof String) {
                    cv.put(name, (String) v);
                } else if (v instanceof Integer) {
                    cv.put(name, (Integer) v);
                } else if (v instanceof Long) {
                    cv.put(name, (Long) v);
                } else if (v instanceof Double) {
                    cv.put(name, (Double) v);
                } else if (v instanceof Float) {
                    cv.put(name, (Float) v);
                } else if (v instanceof Boolean) {
                    cv.put(name, ((Boolean) v) ? 1 : 0);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    /** Rows matching the conditions (clause with ? placeholders, then its arguments). */
    <T> ArrayList<T> select(Class<T> cls, String[] conditions, String orderBy, String limit) {
        ArrayList<T> result = new ArrayList<>();
        try (Cursor c = db().query(table, projection, clause(conditions), args(conditions),
                null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                result.add(cls.cast(read(c)));
            }
        }
        return result;
    }

    /** The last row of the ordered result, or null. */
    <T> T selectLast(Class<T> cls, String[] conditions, String orderBy) {
        try (Cursor c = db().query(table, projection, clause(conditions), args(conditions),
                null, null, orderBy, null)) {
            return c.moveToLast() ? cls.cast(read(c)) : null;
        }
    }

    private Object read(Cursor c) {
        DataSupport obj = (DataSupport) newInstance();
        setRowId(obj, c.getLong(0));
        try {
            for (int i = 0; i < columns.length; i++) {
                Field f = columns[i];
                int idx = i + 1;
                Class<?> t = f.getType();
                if (c.isNull(idx)) {
                    if (!t.isPrimitive()) {
                        f.set(obj, null);
                    }
                } else if (t == String.class) {
                    f.set(obj, c.getString(idx));
                } else if (t == int.class || t == Integer.class) {
                    f.set(obj, c.getInt(idx));
                } else if (t == long.class || t == Long.class) {
                    f.set(obj, c.getLong(idx));
                } else if (t == double.class || t == Double.class) {
                    f.set(obj, c.getDouble(idx));
                } else if (t == float.class || t == Float.class) {
                    f.set(obj, c.getFloat(idx));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(obj, c.getInt(idx) != 0);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    static String clause(String[] conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null
                || conditions[0].trim().isEmpty()) {
            return null;
        }
        return conditions[0];
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
