// A stand-in for ActiveAndroid, which the registry does not serve: only the members this app calls.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * The table part of a Select or Delete. Several where() calls are joined with AND; boolean
 * arguments bind as 1/0.
 */
public final class From {

    private final Class<? extends Model> type;
    private final boolean isDelete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> arguments = new ArrayList<>();
    private String orderBy;
    private int limit = -1;

    From(Class<? extends Model> type, boolean isDelete) {
        this.type = type;
        this.isDelete = isDelete;
    }

    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append("(").append(clause).append(")");
        for (Object arg : args) {
            if (arg instanceof Boolean) {
                arguments.add((Boolean) arg ? "1" : "0");
            } else {
                arguments.add(String.valueOf(arg));
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Select: the matching rows as a mutable list. Delete: deletes the matching rows and returns an
     * empty list.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = type.getAnnotation(Table.class).name();
        String[] args = arguments.toArray(new String[0]);
        ArrayList<T> result = new ArrayList<>();
        if (isDelete) {
            db.delete(table, where.length() > 0 ? where.toString() : null, args);
            return result;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table);
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        try (Cursor cursor = db.rawQuery(sql.toString(), args)) {
            while (cursor.moveToNext()) {
                T model = (T) type.getConstructor().newInstance();
                model.loadFromCursor(cursor);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type, e);
        }
        return result;
    }

    /**
     * Select only: the first matching row, or null when none matches.
     */
    public <T extends Model> T executeSingle() {
        if (isDelete) {
            throw new IllegalStateException("executeSingle is for a Select");
        }
        limit(1);
        List<T> result = execute();
        return result.isEmpty() ? null : result.get(0);
    }
}
