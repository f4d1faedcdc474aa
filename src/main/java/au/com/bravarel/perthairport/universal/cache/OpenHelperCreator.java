package au.com.bravarel.perthairport.universal.cache;

import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

/**
 * Provide a base class for platform specific creators of the {@link ISQLiteOpenHelper} required by SquiDb.
 */
public abstract class OpenHelperCreator {

   /**
    * Create the open helper with the given name, delegate and version.
    *
    * @param name The name of the database.
    * @param config The open helper delegate.
    * @param version The version of the database.
    *
    * @return The {@link ISQLiteOpenHelper} instance.
    */
   abstract ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate config, int version);

}
