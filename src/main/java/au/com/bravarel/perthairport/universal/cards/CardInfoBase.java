package au.com.bravarel.perthairport.universal.cards;

import au.com.bravarel.perthairport.universal.FlightModel;

import java.io.Serializable;

/**
 * Provide a base class for card info data.
 */
abstract public class CardInfoBase implements Serializable {

   /**
    * Whether this card should be highlighted.
    */
   public boolean shouldHighlight;

   /**
    * The Firebase key.
    */
   public FlightModel.FirebaseKey firebaseKey;

   abstract public int getType();

   /**
    * Get the unique ID for this Info.
    *
    * @return The unique ID.
    */
   public int getId() {
      // Builds the ID from the type digits followed by the key, e.g. type 13 and key "ab" hash
      // "13ab"; unequal cards can still share a hash.
      String id = String.valueOf(getType());
      if (firebaseKey != null) {
         id += firebaseKey;
      }
      return id.hashCode();
   }

}
