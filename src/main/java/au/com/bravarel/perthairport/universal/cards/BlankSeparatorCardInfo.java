package au.com.bravarel.perthairport.universal.cards;

/**
 * Info for blank separator cards.
 */
public class BlankSeparatorCardInfo extends CardInfoBase {

   /**
    * The type code must differ from every other card type, since getId hashes it.
    */
   @Override
   public int getType() {
      return Cards.kBlankSeparator;
   }

}
