// Stand-in for DBFlow's Operator: "`column` = ?" with its value, as built by Property.eq.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {
    private final String quotedColumn;
    private final T value;

    public Operator(String quotedColumn, T value) {
        this.quotedColumn = quotedColumn;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> arguments) {
        if (value == null) {
            query.append(quotedColumn).append(" IS NULL");
        } else {
            query.append(quotedColumn).append("=?");
            arguments.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
    }
}
