// Stand-in for DBFlow's QueryBuilder: only the quoting helper the app's Message_Table calls.
package com.raizlabs.android.dbflow.sql;

public final class QueryBuilder {
    private QueryBuilder() {
    }

    /** Wraps a name in backticks unless it already is; "color" and "`color`" both give "`color`". */
    public static String quoteIfNeeded(String name) {
        if (name == null) return null;
        if (name.length() >= 2 && name.startsWith("`") && name.endsWith("`")) return name;
        // Here inner backticks are doubled, while DBFlow's quote instead splits a dotted name into
        // separately quoted parts.
        return "`" + name.replace("`", "``") + "`";
    }
}
