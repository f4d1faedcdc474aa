package au.com.bravarel.perthairport.universal.chauntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The values of one section of a request, keyed by that section's field enum, and which of those
 * fields the section requires. The taggers read the values back through get.
 */
public class Record<E extends Enum<E>> {

    /**
     * Values are keyed by field in no particular order; output order comes from the taggers'
     * calls.
     */
    private final Map<E, String> mValues = new HashMap<>();
    /**
     * Insertion order is kept, so messages follow the order given to setRequired; a duplicate
     * field counts once.
     */
    private final Set<E> mRequired = new LinkedHashSet<>();

    /**
     * Replaces the required fields with the given ones; no arguments means nothing is required.
     */
    @SafeVarargs
    public final void setRequired(E... fields) {
        mRequired.clear();
        Collections.addAll(mRequired, fields);
    }

    public void set(E field, String value) {
        // Setting null makes the field count as unset again.
        mValues.put(field, value);
    }

    /**
     * Returns null for a field that was never set.
     */
    public String get(E field) {
        return mValues.get(field);
    }

    /**
     * One message per required field that is unset; when strict, a blank value counts as unset
     * too. Messages name the field by its wire name, in the order the fields were required.
     */
    public List<String> checkRequired(boolean strict) {
        List<String> messages = new ArrayList<>();
        for (E field : mRequired) {
            String value = mValues.get(field);
            // A value of "  " fails a strict check but passes a non-strict one; null fails both.
            if (value == null || (strict && value.trim().isEmpty())) {
                messages.add("Missing mandatory field " + field + ".");
            }
        }
        return messages;
    }
}
