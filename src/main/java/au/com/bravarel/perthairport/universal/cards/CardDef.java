package au.com.bravarel.perthairport.universal.cards;

import au.com.bravarel.perthairport.universal.FlightModel;

import app.util.CalendarUtil;

/**
 * Defines a logical card - both data type and record key.
 */
public class CardDef {

   /**
    * The firebase key corresponding to this card (if applicable).
    */
   public FlightModel.FirebaseKey firebaseKey;

   /**
    * The extra info.
    */
   public String extraInfo;

   /**
    * The card type.
    */
   public final int cardType;

   /**
    * Construct instance for empty keys.
    *
    * @param cardType The card type.
    */
   public CardDef(int cardType) {
      this.cardType = cardType;
   }

   /**
    * Construct instance for valid Firebase key.
    *
    * @param cardType The card type.
    * @param firebaseKey The Firebase key.
    */
   public CardDef(int cardType, FlightModel.FirebaseKey firebaseKey) {
      this(cardType);
      this.firebaseKey = firebaseKey;
   }

   /**
    * Construct instance with extra info for non-Firebase key stuff.
    *
    * @param cardType The card type.
    * @param extraInfo The extra info.
    */
   public CardDef(int cardType, String extraInfo) {
      this(cardType);
      this.extraInfo = extraInfo;
   }

   @Override
   public boolean equals(Object object) {
      boolean result = false;
      // A null argument throws here rather than returning false.
      if (getClass().equals(object.getClass())) {
         final CardDef other = (CardDef)object;
         result = cardType == other.cardType &&
               (firebaseKey == null ? other.firebaseKey == null : firebaseKey.equals(other.firebaseKey)) &&
               (extraInfo == null ? other.extraInfo == null : extraInfo.equals(other.extraInfo));
      }
      return result;
   }

   @Override
   public int hashCode() {
      // Mixes the key into the hash; since null key and null extra info both add 0, cards that
      // differ only in which field is null can collide.
      int prime = 104729;
      int result = cardType;
      // Multiplication is applied before XOR, so this is (result * prime) ^ keyHash; overflow
      // simply wraps.
      result = result * prime ^ (firebaseKey == null ? 0 : firebaseKey.hashCode());
      result = result ^ (extraInfo == null ? 0 : extraInfo.hashCode());
      return result;
   }

   @Override
   public String toString() {
      // The extra info is left out of the text, so two unequal defs can print alike.
      return String.format(CalendarUtil.getLocale(), "Type = %d; Key = %s", cardType, firebaseKey);
   }

}
