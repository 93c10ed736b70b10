/*
 * Stand-in for the array client's immutable list.
 */
package com.tpd.inform.datastore.immutable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class IList<T> implements Iterable<T> {

    private final List<T> items;

    public IList(List<T> items) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
