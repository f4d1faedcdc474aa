package au.com.bravarel.perthairport.universal.cards;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manage a set of card definitions and facilitates converting these to a series of edits to apply to the existing set.
 */
public class CardSetModel {

   /**
    * Hold the set of edits for this card set.
    */
   public static class Edits {

      public final List<CardSetEdit> deletions;
      public final List<CardSetEdit> insertions;
      public final List<CardSetEdit> moves;

      public Edits(List<CardSetEdit> deletions, List<CardSetEdit> insertions, List<CardSetEdit> moves) {
         super();
         this.deletions = deletions;
         this.insertions = insertions;
         this.moves = moves;
      }

      public int getSize() {
         return deletions.size() + insertions.size() + moves.size();
      }

      @Override
      public String toString() {
         return "Deletions: " + Joiner.on(", ").join(deletions) + "\n" +
                "Insertions: " + Joiner.on(", ").join(insertions) + "\n" +
                "Moves: " + Joiner.on(", ").join(moves) + "\n";
      }
   }

   /**
    * Hold the row card definitions.
    */
   private List<CardDef> mCardDefs = new ArrayList<>();

   /**
    * Apply edits to the given list.
    *
    * @param edits The edits to apply.
    * @param list The input list onto which the edits should be applied.
    *
    * @return The new list after applying the edits.
    */
   public static List<CardDef> applyEdits(List<CardSetEdit> edits, List<CardDef> list) {
      // Edits are applied in list order to a copy, so each index refers to the list as changed by
      // the earlier edits; the input list is left unchanged.
      final List<CardDef> out = new ArrayList<>(list);
      for (CardSetEdit edit : edits) {
         switch (edit.type) {
            case CardSetEdit.kCardAdded: {
               // An index equal to the size appends; indexes past it are skipped without error.
               if (edit.to <= out.size()) {
                  out.add(edit.to, edit.cardDef);
               }
               break;
            }
            case CardSetEdit.kCardMoved: {
               // The source comes from the list as it was before any edit, so moves read the
               // original positions while writing into the updated copy.
               if ((edit.to < out.size()) && (edit.from < list.size())) {
                  out.set(edit.to, list.get(edit.from));
               }
               break;
            }
            case CardSetEdit.kCardRemoved: {
               if (edit.from < out.size()) {
                  out.remove(edit.from);
               }
               break;
            }
         }
      }
      return out;
   }

   /**
    * Apply the edits to the internal card set.
    *
    * @param edits The edits to apply.
    *
    * @return The new list after applying the edits.
    */
   public List<CardDef> applyEdits(List<CardSetEdit> edits) {
      mCardDefs = applyEdits(edits, mCardDefs);
      return mCardDefs;
   }

   /**
    * Calculate the edits required to change internal card list into new list.
    *
    * @param newDefs The new card definitions.
    * @param autoCommit Whether the edits should be applied to the internal set or not.
    *
    * @return The edits corresponding to the change from the current set to the input set.
    */
   public Edits calculateEdits(List<CardDef> newDefs, boolean autoCommit) {
      List<CardDef> working = new ArrayList<>(mCardDefs);
      // Both maps key on CardDef equality; a duplicate def keeps only its last index, so
      // duplicates in a list are not tracked separately.
      final Map<CardDef, Integer> oldMap = getCardIndexMap(working);
      final Map<CardDef, Integer> newMap = getCardIndexMap(newDefs);
      final List<CardSetEdit> deletions = new ArrayList<>();
      final List<CardSetEdit> insertions = new ArrayList<>();
      final List<CardSetEdit> moves = new ArrayList<>();

      // Identify any deletions (items in old but not in new).
      for (Map.Entry<CardDef, Integer> entry : oldMap.entrySet()) {
         final CardDef keyToDel = entry.getKey();
         final int indexToDel = entry.getValue();
         if (!newMap.containsKey(keyToDel)) {
            deletions.add(new CardSetEdit(keyToDel, CardSetEdit.kCardRemoved, indexToDel, indexToDel));
         }
      }
      // Deletions run from the highest index down, so removing one item never shifts the index of
      // one still to be removed.
      Collections.sort(deletions, (a, b) -> Integer.compare(b.from, a.from));
      working = applyEdits(deletions, working);
      Map<CardDef, Integer> partialMap = getCardIndexMap(working);

      // Identify any insertions (items in new but not in old after deletions).
      for (Map.Entry<CardDef, Integer> entry : newMap.entrySet()) {
         final CardDef keyToAdd = entry.getKey();
         final int indexToAdd = entry.getValue();
         if (!partialMap.containsKey(keyToAdd)) {
            insertions.add(new CardSetEdit(keyToAdd, CardSetEdit.kCardAdded, indexToAdd, indexToAdd));
         }
      }
      // Insertions run from the lowest index up, so each lands at its final position once the
      // earlier ones are in place.
      Collections.sort(insertions, (a, b) -> Integer.compare(a.from, b.from));
      working = applyEdits(insertions, working);

      // Identify any moves (based on new map, compare to map prior to move).
      partialMap = getCardIndexMap(working);
      for (Map.Entry<CardDef, Integer> entry : partialMap.entrySet()) {
         final CardDef keyToMove = entry.getKey();
         final int fromIndex = entry.getValue();
         // Every card left after the earlier steps is expected in the new map; the -1 check only
         // guards the lookup.
         final int toIndex = newMap.containsKey(keyToMove) ? newMap.get(keyToMove) : -1;
         if ((toIndex != -1) && (toIndex != fromIndex)) {
            moves.add(new CardSetEdit(keyToMove, CardSetEdit.kCardMoved, fromIndex, toIndex));
         }
      }

      if (autoCommit) {
         // The model keeps the caller's list itself, so later changes to that list show here.
         mCardDefs = newDefs;
      }

      return new Edits(deletions, insertions, moves);
   }

   /**
    * Clear the model.
    */
   public void clear() {
      mCardDefs.clear();
   }

   /**
    * Get the card count.
    *
    * @return The count of cards in this set.
    */
   public int getCardCount() {
      return mCardDefs.size();
   }

   /**
    * Get the card def at the given index.
    *
    * @param index The index of the card def.
    *
    * @return The card def associated with the given index.
    */
   public CardDef getCardDef(int index) {
      return mCardDefs.get(index);
   }

   /**
    * Get the entire list of card definitions making up this card set.
    *
    * @return The entire list of card definitions making up this card set.
    */
   public List<CardDef> getCardDefs() {
      // The stored list itself is returned, so a caller that changes it also changes the model.
      return mCardDefs;
   }

   /**
    * Get a map of CardDefs to their corresponding index for the given list.
    *
    * @param list The list to map.
    *
    * @return The mapping of the given list.
    */
   Map<CardDef, Integer> getCardIndexMap(List<CardDef> list) {
      final Map<CardDef, Integer> map = new HashMap<>();
      for (int i = 0; i < list.size(); ++i) {
         map.put(list.get(i), i);
      }
      return map;
   }

   /**
    * Update the model with the new list and return the corresponding list of edits to the previous list.
    *
    * @param newDefs The new card definitions.
    *
    * @return The edits corresponding to the change from the current set to the input set.
    */
   public Edits update(List<CardDef> newDefs) {
      // Always commits, so the model then holds newDefs.
      return calculateEdits(newDefs, true);
   }

}
