package com.dalrilor.fusion;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps a record to a database row: the values to write, filling from a cursor, and the columns to
 * query.
 */
public interface DbRecord {
    ContentValues toContentValues();
    void readCursor(final Cursor cursor);
    String[] getColumns();
}
