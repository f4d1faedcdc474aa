/*
 * Serialisable base for models ranked against a search term by a score that subclasses supply.
 */
package au.com.bravarel.perthairport.universal;

import java.io.Serializable;
import java.util.Comparator;

public abstract class ModelBase implements Serializable
{
    public static Comparator<ModelBase> getComparator(String searchTerm)
    {
        return (m1, m2) -> m1.compareTo(m2, searchTerm);
    }

    protected int compareTo(ModelBase other, String searchTerm)
    {
        // Subtracts this score from the other's, so higher scores sort first: with this at 5 and
        // other at 2 the result is -3, which is clamped to -1.
        int result = other.getSearchResultScore(searchTerm) - getSearchResultScore(searchTerm);
        return Integer.compare(result, 0);
    }

    protected int getSearchResultScore(String searchTerm)
    {
        return 0;
    }
}
