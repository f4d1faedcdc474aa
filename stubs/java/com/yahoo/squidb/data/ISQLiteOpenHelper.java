// Stand-in for SquiDB 3 (com.yahoo.squidb.data.ISQLiteOpenHelper): opens the database file.
package com.yahoo.squidb.data;

public interface ISQLiteOpenHelper {

    ISQLiteDatabase openForWriting();
}
