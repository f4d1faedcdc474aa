package app.sqlite;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public final class SqliteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        // Passes every configuration field straight through; no defaults are applied here.
        // FrameworkSQLiteOpenHelper's constructor is package-private, so its own factory builds it.
        return new FrameworkSQLiteOpenHelperFactory().create(configuration);
    }
}
