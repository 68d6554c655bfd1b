// Stand-in for DBFlow's DatabaseWrapper: an open SQLite database that queries run against; only
// what the app's Message_Table (exists -> hasData) needs.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * This is a class wrapping SQLiteDatabase, while in DBFlow DatabaseWrapper is an interface whose
 * rawQuery returns a FlowCursor.
 */
public class DatabaseWrapper {
    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public Cursor rawQuery(String query, String[] selectionArgs) {
        return database.rawQuery(query, selectionArgs);
    }
}
