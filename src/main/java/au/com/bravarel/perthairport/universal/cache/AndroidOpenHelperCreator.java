/*
 * Builds SquiDb open helpers for Android by pairing the Context given at construction with the
 * name, delegate and version that each createOpenHelper call passes in.
 */
package au.com.bravarel.perthairport.universal.cache;

import android.content.Context;

import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

import com.yahoo.squidb.android.AndroidOpenHelper;

public class AndroidOpenHelperCreator extends OpenHelperCreator {

   /**
    * Held for every later helper creation.
    */
   private Context mContext;

   public AndroidOpenHelperCreator(Context context) {
      super();
      mContext = context;
   }

   @Override
   ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate config, int version) {
      return new AndroidOpenHelper(mContext, name, config, version);
   }

}
