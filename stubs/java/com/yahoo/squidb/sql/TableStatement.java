// Stand-in for SquiDB 3 (com.yahoo.squidb.sql.TableStatement): its conflict algorithms.
package com.yahoo.squidb.sql;

public abstract class TableStatement {

    public enum ConflictAlgorithm {
        /**
         * Only REPLACE exists here; SquiDB's ConflictAlgorithm also defines NONE, ROLLBACK, ABORT,
         * FAIL and IGNORE.
         */
        REPLACE
    }
}
