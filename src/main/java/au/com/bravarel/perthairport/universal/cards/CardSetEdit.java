package au.com.bravarel.perthairport.universal.cards;

/**
 * Defines a specific card set edit.
 */
public class CardSetEdit {

   /**
    * Card type not changed.
    */
   public final static int kCardNoChange = 0;

   /**
    * Card deleted.
    */
   public final static int kCardRemoved = 1;

   /**
    * Card added.
    */
   public final static int kCardAdded = 2;

   /**
    * Card moved.
    */
   public final static int kCardMoved = 3;

   /**
    * The card def associated with the edit.
    */
   public final CardDef cardDef;

   /**
    * Type, as defined by kCardNoChange, kCardAdded, etc.
    */
   public final int type;

   /**
    * The from index (used with moves/deletes).
    */
   public final int from;

   /**
    * The to index (used with moves/additions).
    */
   public final int to;

   /**
    * Hold the edit.
    *
    * @param cardDef The card def for the edit.
    * @param type The type of edit.
    * @param from The 'from' index.
    * @param to The 'to' index.
    */
   public CardSetEdit(CardDef cardDef, int type, int from, int to) {
      super();
      this.cardDef = cardDef;
      this.type = type;
      this.from = from;
      this.to = to;
   }

   @Override
   public String toString() {
      // kCardNoChange and any unknown value fall to the default text.
      switch (type) {
         case kCardRemoved:
            return String.valueOf(from);
         case kCardAdded:
            return String.valueOf(to);
         case kCardMoved:
            return from + "->" + to;
         default:
            return "Unknown type: " + type;
      }
   }

}
