// Stand-in for DBFlow's SQLite query entry point: only selectCountOf().from(..).where(..).hasData(db),
// as the app's Message_Table calls it. The table of a model class is named after the class.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public final class SQLite {
    private SQLite() {
    }

    public static CountQuery selectCountOf() {
        return new CountQuery();
    }

    /** SELECT COUNT(*) FROM table [WHERE ...]. */
    public static final class CountQuery {
        private String table;
        private final List<SQLOperator> conditions = new ArrayList<>();

        public CountQuery from(Class<?> modelClass) {
            // The name is taken straight from the class, with no check that it is a registered
            // table. DBFlow looks the name up through the model's adapter and fails for an
            // unregistered class.
            table = QueryBuilder.quoteIfNeeded(modelClass.getSimpleName());
            return this;
        }

        public CountQuery where(SQLOperator... operators) {
            for (SQLOperator operator : operators) conditions.add(operator);
            return this;
        }

        /** True when at least one row matches. */
        public boolean hasData(DatabaseWrapper database) {
            if (table == null) throw new IllegalStateException("from() was not called");
            StringBuilder query = new StringBuilder("SELECT COUNT(*) FROM ").append(table);
            List<String> arguments = new ArrayList<>();
            for (int i = 0; i < conditions.size(); i++) {
                query.append(i == 0 ? " WHERE " : " AND ");
                conditions.get(i).appendConditionToQuery(query, arguments);
            }
            try (Cursor cursor = database.rawQuery(query.toString(), arguments.toArray(new String[0]))) {
                return cursor.moveToFirst() && cursor.getLong(0) > 0;
            }
        }
    }
}
