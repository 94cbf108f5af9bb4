/*
 * Caches lists of shows keyed by listing id and keeps them in insertion order: putShows stores a
 * list, getShows reads it, takeShows reads it and removes it, and findShowById scans all cached
 * lists.
 */
package com.garlenex.database;

import com.garlenex.model.rest.bean.Show;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShowManager {

    @NotNull
    private final Map<Integer, List<Show>> pendingShows = new LinkedHashMap<>();

    @Nullable
    public final List<Show> takeShows(int listingId) {
        // Returns null if nothing is cached for the id; afterwards neither getShows nor
        // findShowById sees these shows.
        return this.pendingShows.remove(Integer.valueOf(listingId));
    }

    @Nullable
    public final Show findShowById(int showId) {
        Show fromShows;
        // Walks the lists in insertion order and each list in its own order, so with duplicate ids
        // the first match wins; an empty map or no match yields null.
        Iterator<List<Show>> listIterator = this.pendingShows.values().iterator();
        while (true) {
            if (!listIterator.hasNext()) {
                fromShows = null;
                break;
            }
            List<Show> showList = listIterator.next();
            Iterator<Show> showIterator = showList.iterator();
            while (true) {
                if (!showIterator.hasNext()) {
                    fromShows = null;
                    break;
                }
                Show show = showIterator.next();
                if (show.getId() == showId) {
                    fromShows = show;
                    break;
                }
            }
            if (fromShows != null) {
                break;
            }
        }
        return fromShows;
    }

    @Nullable
    public final List<Show> getShows(int listingId) {
        return this.pendingShows.get(Integer.valueOf(listingId));
    }

    public final void putShows(int listingId, @Nullable List<Show> shows) {
        // A null list is ignored and any earlier entry stays in place; a non-null list replaces
        // the entry.
        if (shows == null) {
            return;
        }
        this.pendingShows.put(Integer.valueOf(listingId), shows);
    }
}
