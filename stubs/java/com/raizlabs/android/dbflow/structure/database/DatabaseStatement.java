// Stand-in for DBFlow's DatabaseStatement: a compiled statement whose placeholders a model adapter
// binds; only the bind calls the app's Message_Table makes.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseStatement {
    void bindLong(int index, long value);

    /** Binds the text, or SQL NULL when it is null. */
    void bindStringOrNull(int index, String value);
}
