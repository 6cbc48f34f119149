package com.callator.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.callator.mobile.sdk.exception.DbOpenException;
import com.callator.mobile.sdk.model.DataObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores records of one type in one table of {@link CallatorDbHelper}: the record as JSON in the
 * json column, and the columns that the subclass fills in {@link #columns} for its queries.
 */
public abstract class BaseDao<T extends DataObject> {

    protected static final Gson GSON = new Gson();

    protected final Context context;
    private final String table;
    private final Class<T> type;

    protected BaseDao(Context context, String table, Class<T> type) {
        this.context = context;
        this.table = table;
        this.type = type;
    }

    /** The query columns of a record. */
    protected abstract void columns(T item, ContentValues values);

    protected SQLiteDatabase db() {
        try {
            // Opening may create the tables. Any open failure is rethrown as DbOpenException
            // carrying only the message.
            return CallatorDbHelper.get(context).getWritableDatabase();
        } catch (SQLiteException e) {
            throw new DbOpenException(e.getMessage());
        }
    }

    public T findById(long id) {
        List<T> found = query("id = ?", String.valueOf(id));
        return found.isEmpty() ? null : found.get(0);
    }

    protected List<T> query(String selection, String... args) {
        List<T> result = new ArrayList<T>();
        // Rows come in ascending ID order. Only id and json are read; the other columns serve only
        // for selecting.
        Cursor c = db().query(table, new String[]{"id", "json"}, selection, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                T item = GSON.fromJson(c.getString(1), type);
                // The ID comes from the row, so the row wins over any ID in the JSON.
                item.setId(c.getLong(0));
                result.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    private ContentValues values(T item) {
        ContentValues values = new ContentValues();
        columns(item, values);
        values.put("json", GSON.toJson(item));
        return values;
    }

    /** Inserts a new record or updates the one with its id. */
    protected void save(T item) {
        if (item.getId() == null) {
            long id = db().insert(table, null, values(item));
            // insert returns -1 on failure; the ID then stays null, so the item still counts as
            // unsaved.
            item.setId(id == -1 ? null : id);
        } else {
            // If the row is gone, nothing is updated and no error is raised.
            db().update(table, values(item), "id = ?", new String[]{String.valueOf(item.getId())});
        }
    }

    protected void delete(T item) {
        // An item with no ID was never stored, so there is nothing to delete.
        if (item.getId() != null) {
            db().delete(table, "id = ?", new String[]{String.valueOf(item.getId())});
        }
    }

    /** "?, ?, ?" for n parameters. */
    protected static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // n = 0 gives an empty string; n = 2 gives "?, ?".
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    protected static String[] strings(List<?> values) {
        String[] result = new String[values.size()];
        for (int i = 0; i < result.length; i++) {
            // A null element becomes the string "null".
            result[i] = String.valueOf(values.get(i));
        }
        return result;
    }
}
