// Stand-in for DBFlow's SQLOperator: a WHERE condition that writes itself with "?" placeholders.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    /**
     * DBFlow's SQLOperator writes into a QueryBuilder with the values in the text, while this one
     * also collects the values as bind arguments.
     */
    void appendConditionToQuery(StringBuilder query, List<String> arguments);
}
