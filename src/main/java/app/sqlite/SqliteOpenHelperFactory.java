package app.sqlite;

import db.OpenHelper;

public final class SqliteOpenHelperFactory implements OpenHelper.Factory {

    @Override
    public OpenHelper create(OpenHelper.Configuration configuration) {
        // Passes every configuration field straight through; no defaults are applied here.
        return new SqliteOpenHelper(configuration.context, configuration.name, configuration.callback, configuration.useNoBackupDirectory);
    }
}
