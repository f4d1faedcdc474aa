// Stand-in for SquiDB 3 (com.yahoo.squidb.sql.Criterion): a WHERE clause with its bound arguments.
package com.yahoo.squidb.sql;

import java.util.Collections;
import java.util.List;

public class Criterion {

    private final String expression;
    private final List<Object> arguments;

    Criterion(String expression, Object argument) {
        this.expression = expression;
        this.arguments = Collections.singletonList(argument);
    }

    /** Appends the clause with "?" placeholders to sql and its values to args. */
    void appendToSqlBuilder(StringBuilder sql, List<Object> args) {
        sql.append(expression);
        args.addAll(arguments);
    }
}
