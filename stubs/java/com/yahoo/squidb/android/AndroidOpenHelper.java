// Stand-in for SquiDB 3 (com.yahoo.squidb.android.AndroidOpenHelper): the Android open helper that
// hands creation and upgrades to the SquidDatabase's delegate.
package com.yahoo.squidb.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yahoo.squidb.data.ISQLiteDatabase;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

/**
 * No onDowngrade, onConfigure or onOpen here, so a lower version makes SQLiteOpenHelper throw;
 * SquiDB's helper passes these to the delegate.
 */
public class AndroidOpenHelper extends SQLiteOpenHelper implements ISQLiteOpenHelper {

    private final SquidDatabase.OpenHelperDelegate delegate;

    public AndroidOpenHelper(Context context, String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
        super(context, name, null, version);
        this.delegate = delegate;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        delegate.onCreate(new SQLiteDatabaseAdapter(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        delegate.onUpgrade(new SQLiteDatabaseAdapter(db), oldVersion, newVersion);
    }

    @Override
    public ISQLiteDatabase openForWriting() {
        return new SQLiteDatabaseAdapter(getWritableDatabase());
    }
}
