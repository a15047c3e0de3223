/*
 * Stand-in for LitePal, written for this app: it does the real work on android.database.sqlite.
 * Only the members this app's callers use are here.
 */
package org.litepal.crud;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.tablemanager.Connector;

import java.util.List;

/**
 * Base class of the model classes. Each subclass is one table (see {@link Mapping} for the
 * naming); an instance is one row. Conditions are a where clause with ? placeholders followed by
 * its arguments, which are always bound as parameters.
 */
public class DataSupport {

    /** Row id of the row this object was loaded from or saved to; 0 when it has none. */
    long rowId;

    /**
     * Inserts this object as a new row, or, if it was loaded from or saved to a row, writes all
     * its fields to that row. Returns false when the database refuses (e.g. a unique clash).
     */
    public boolean save() {
        Mapping m = Mapping.of(getClass());
        SQLiteDatabase db = m.db();
        try {
            if (rowId > 0) {
                return db.update(m.table, m.values(this, null), "id = ?",
                        new String[] {String.valueOf(rowId)}) > 0;
            }
            long id = db.insertOrThrow(m.table, null, m.values(this, null));
            if (id == -1) {
                return false;
            }
            m.setRowId(this, id);
            return true;
        } catch (SQLException e) {
            Log.e("LitePal", "save failed for " + m.table, e);
            return false;
        }
    }

    /**
     * Updates the rows matching the conditions (none: every row) with the fields of this object
     * whose value differs from that of a freshly constructed instance. Returns the rows changed.
     */
    public int updateAll(String... conditions) {
        Mapping m = Mapping.of(getClass());
        android.content.ContentValues cv = m.values(this, m.newInstance());
        if (cv.size() == 0) {
            return 0;
        }
        return m.db().update(m.table, cv, Mapping.clause(conditions), Mapping.args(conditions));
    }

    /** A query over the rows matching the conditions. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions, null);
    }

    /** A query over all rows, in the given order (an ORDER BY list). */
    public static ClusterQuery order(String column) {
        return new ClusterQuery(null, column);
    }

    /** All rows, in id order, as an ArrayList. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return Mapping.of(modelClass).select(modelClass, null, "id", null);
    }

    /** The row with the lowest id, or null. */
    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = Mapping.of(modelClass).select(modelClass, null, "id", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Deletes the rows matching the conditions (none: every row); returns how many went. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        Mapping m = Mapping.of(modelClass);
        String clause = Mapping.clause(conditions);
        return m.db().delete(m.table, clause == null ? "1" : clause, Mapping.args(conditions));
    }

    /** Runs raw SQL (first element) with its bound arguments (the rest); returns the Cursor. */
    public static Cursor findBySQL(String... sql) {
        if (sql == null || sql.length == 0 || sql[0] == null) {
            return null;
        }
        return Connector.getDatabase().rawQuery(sql[0], Mapping.args(sql));
    }
}
