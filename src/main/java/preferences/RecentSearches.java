/*
 * Keeps up to five recent searches, newest first, in memory and in shared preferences as JSON
 * under keys recentSearch0 to recentSearch4. The single instance loads the stored entries when the
 * class initializes. addSearch either moves a matching entry to the front or pushes the others
 * back one place and writes the new one at index 0. shiftSearches, moveToFront and addSearch
 * update the list and the stored keys side by side.
 */
package preferences;

import android.content.SharedPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import support.PreferenceHelper;
import com.google.gson.reflect.TypeToken;
import app.util.CalendarUtil;

public class RecentSearches {

  private static final RecentSearches INSTANCE = new RecentSearches();

  private final List<Map<String, Object>> recentSearchList = new ArrayList<>();

  private final Gson gson = new Gson();

  private final Type mapType = new TypeToken<Map<String, Object>>() {
  }.getType();

  private RecentSearches() {

    // Populate the list of recent searches
    SharedPreferences sharedPrefs = PreferenceHelper.getPreferences();
    // Reads slots 0 to 4 in order and skips any slot with nothing stored.
    for (int i = 0; i < 5; i++) {
      String json = sharedPrefs.getString(keyFor(i), null);
      if (json != null) {
        recentSearchList.add(i, gson.fromJson(json, mapType));
      }
    }
  }

  /**
   * Walks from startingIndex down to 0 so each entry is copied to the next slot before that slot
   * is overwritten. With three entries and startingIndex 2, entry 2 is appended as slot 3, then 1
   * moves to 2 and 0 to 1. Slot 0 is left as a duplicate for the caller to replace. The stored
   * JSON is copied key by key in the same order.
   */
  private void shiftSearches(int startingIndex) {

    SharedPreferences sharedPrefs = PreferenceHelper.getPreferences();
    int indexToMoveTo;
    Map<String, Object> search;

    for (int i = startingIndex; i >= 0; i--) {

      search = recentSearchList.get(i);
      if (search == null) {
        continue;
      }

      indexToMoveTo = i + 1;
      if (recentSearchList.size() > indexToMoveTo) {
        recentSearchList.set(indexToMoveTo, search);
      } else {
        recentSearchList.add(indexToMoveTo, search);
      }

      String searchJson = sharedPrefs.getString(keyFor(i), null);
      sharedPrefs.edit().putString(keyFor(indexToMoveTo), searchJson).apply();
    }
  }

  public static RecentSearches getInstance() {
    return INSTANCE;
  }

  /**
   * Two searches match when their type strings are equal and, for airport searches, the airports
   * are equal. For flight-code searches, carrier and flightNumber must both be equal. Any other
   * type never matches.
   */
  private boolean isSameSearch(Map<String, Object> search1, Map<String, Object> search2) {
    String type1 = (String) search1.get("type");

    if (!type1.equals(search2.get("type"))) {
      return false;
    }

    switch (type1) {
      case "type_airport":
        return search1.get("airport").equals(search2.get("airport"));
      case "type_flight_code":
        if (search1.get("carrier").equals(search2.get("carrier")) &&
            search1.get("flightNumber").equals(search2.get("flightNumber"))) {
          return true;
        }
        return false;
      default:
        return false;
    }
  }

  /**
   * The entry and its stored JSON are read before shifting, because shiftSearches(i - 1)
   * overwrites slot i with entry i - 1. Moving index 2 shifts 1 to 2 and 0 to 1, then writes the
   * saved entry into slot 0. For index 0 the shift does nothing.
   */
  private void moveToFront(int i) {

    SharedPreferences sharedPrefs = PreferenceHelper.getPreferences();
    String storedJson = sharedPrefs.getString(keyFor(i), null);
    Map<String, Object> search = recentSearchList.get(i);
    Map<String, Object> storedSearch = gson.fromJson(storedJson, mapType);

    // Move everything else down one
    shiftSearches(i - 1);
    recentSearchList.set(0, search);
    sharedPrefs.edit().putString(keyFor(0), gson.toJson(storedSearch, mapType)).apply();
  }

  private String keyFor(int i) {
    return String.format(CalendarUtil.getLocale(), "recentSearch%d", i);
  }

  public void addSearch(Map<String, Object> searchDetails) {

    for (int i = 0; i < recentSearchList.size(); i++) {
      if (isSameSearch(recentSearchList.get(i), searchDetails)) {
        moveToFront(i);
        return;
      }
    }
    // Shifting starts at index 3 or lower, so entries move into slots up to 4 and the list stays
    // at five. With an empty list the start is -1, nothing moves, and the new search is appended.
    shiftSearches(Math.min(3, recentSearchList.size() - 1));
    if (recentSearchList.size() > 0) {
      recentSearchList.set(0, searchDetails);
    } else {
      recentSearchList.add(0, searchDetails);
    }

    SharedPreferences sharedPrefs = PreferenceHelper.getPreferences();
    // Only the persisted copy drops the tag entry; the in-memory entry keeps it.
    Map<String, Object> searchToSave = new HashMap<>(searchDetails);
    searchToSave.remove("tag");
    sharedPrefs.edit().putString(keyFor(0), gson.toJson(searchToSave, mapType)).apply();
  }

  public int size() {
    return recentSearchList.size();
  }

  public Map<String, Object> get(int index) {
    return recentSearchList.get(index);
  }
}
