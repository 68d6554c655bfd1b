// Stand-in for DBFlow's DatabaseDefinition: the SQLite database of one database class. Its file name
// and version come from the class's static NAME / VERSION constants (else its simple name and 1).
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

public final class DatabaseDefinition {
    private final SQLiteOpenHelper helper;

    DatabaseDefinition(Context context, Class<?> databaseClass) {
        Object name = constant(databaseClass, "NAME");
        Object version = constant(databaseClass, "VERSION");
        String fileName = (name instanceof String ? (String) name : databaseClass.getSimpleName()) + ".db";
        int schemaVersion = version instanceof Integer ? (Integer) version : 1;
        helper = new SQLiteOpenHelper(context, fileName, null, schemaVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created by the model adapters' creation queries, not here.
            }

            // A version change does nothing here, with no new tables and no migrations, while
            // DBFlow's helper creates missing tables and runs the database's migrations on
            // upgrade.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    void open() {
        helper.getWritableDatabase();
    }

    private static Object constant(Class<?> type, String fieldName) {
        try {
            Field field = type.getField(fieldName);
            return java.lang.reflect.Modifier.isStatic(field.getModifiers()) ? field.get(null) : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
