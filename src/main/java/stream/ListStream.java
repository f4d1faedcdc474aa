package stream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * A list pipeline over a copy of the given collection: filter keeps the matching items in order,
 * sorted and toList end the pipeline with a new list.
 */
public class ListStream<T> {

    private final List<T> mItems;

    private ListStream(List<T> items) {
        mItems = items;
    }

    public static <T> ListStream<T> of(Collection<T> items) {
        // Copies the input, so later changes to the given collection do not reach the pipeline.
        return new ListStream<>(new ArrayList<>(items));
    }

    /**
     * Returns a new stream and leaves this one as it was.
     */
    public ListStream<T> filter(Predicate<? super T> predicate) {
        List<T> kept = new ArrayList<>();
        for (T item : mItems) {
            if (predicate.test(item)) {
                kept.add(item);
            }
        }
        return new ListStream<>(kept);
    }

    public List<T> sorted(Comparator<? super T> comparator) {
        List<T> sorted = new ArrayList<>(mItems);
        // Collections.sort is stable, so items the comparator ties keep their filtered order.
        Collections.sort(sorted, comparator);
        return sorted;
    }

    public List<T> toList() {
        // A fresh list on each call, which callers may change freely.
        return new ArrayList<>(mItems);
    }
}
