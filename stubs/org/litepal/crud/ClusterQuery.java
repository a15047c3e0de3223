/*
 * Stand-in for LitePal, written for this app: it does the real work on android.database.sqlite.
 * Only the members this app's callers use are here.
 */
package org.litepal.crud;

import android.database.Cursor;

import java.util.List;
import java.util.regex.Pattern;

/** A query built by DataSupport.where / DataSupport.order. */
public class ClusterQuery {

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private final String[] conditions;
    private String orderBy;

    ClusterQuery(String[] conditions, String orderBy) {
        this.conditions = conditions;
        this.orderBy = orderBy;
    }

    /** Sets the order (an ORDER BY list, e.g. "cdate desc, createTime desc"). */
    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    private String orderOrId() {
        return orderBy == null || orderBy.trim().isEmpty() ? "id" : orderBy;
    }

    /** The matching rows as an ArrayList (in id order unless ordered). */
    public <T> List<T> find(Class<T> modelClass) {
        return Mapping.of(modelClass).select(modelClass, conditions, orderOrId(), null);
    }

    /** The first matching row in the order (id order unless ordered), or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = Mapping.of(modelClass).select(modelClass, conditions, orderOrId(), "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The last matching row in the order (id order unless ordered), or null. */
    public <T> T findLast(Class<T> modelClass) {
        return Mapping.of(modelClass).selectLast(modelClass, conditions, orderOrId());
    }

    /**
     * Sum of a column over the matching rows, as columnType (int, long, float or double, boxed or
     * primitive); 0 when nothing matches.
     */
    @SuppressWarnings("unchecked")
    public <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
        if (columnName == null || !IDENTIFIER.matcher(columnName).matches()) {
            throw new IllegalArgumentException("Bad column name: " + columnName);
        }
        Mapping m = Mapping.of(modelClass);
        String clause = Mapping.clause(conditions);
        String sql = "SELECT sum(" + columnName + ") FROM " + m.table
                + (clause == null ? "" : " WHERE " + clause);
        try (Cursor c = m.db().rawQuery(sql, Mapping.args(conditions))) {
            boolean has = c.moveToFirst() && !c.isNull(0);
            Object result;
            if (columnType == int.class || columnType == Integer.class) {
                result = has ? c.getInt(0) : 0;
            } else if (columnType == long.class || columnType == Long.class) {
                result = has ? c.getLong(0) : 0L;
            } else if (columnType == float.class || columnType == Float.class) {
                result = has ? c.getFloat(0) : 0f;
            } else if (columnType == double.class || columnType == Double.class) {
                result = has ? c.getDouble(0) : 0d;
            } else {
                throw new IllegalArgumentException("Unsupported sum type: " + columnType);
            }
            return (T) result;
        }
    }
}
