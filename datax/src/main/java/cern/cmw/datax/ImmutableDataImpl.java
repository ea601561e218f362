/*
 * HashMap-based ImmutableData produced by DataBuilderImpl.build. It keeps a private copy of the
 * builder's entries and offers lookups by name and a read-only view of the values. Equality and
 * hashing are defined over the entries, so two data objects with the same named entries compare
 * equal.
 */
package cern.cmw.datax;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

class ImmutableDataImpl implements ImmutableData {

    private final Map<String, ImmutableEntry> entries;

    ImmutableDataImpl(final Map<String, ImmutableEntry> entries) {
        // Copy the map so that later changes to the given one don't affect this data
        this.entries = new HashMap<>(entries);
    }

    @Override
    public Collection<ImmutableEntry> getEntries() {
        // A live read-only view over this map's values, in HashMap order rather than by name.
        return Collections.unmodifiableCollection(this.entries.values());
    }

    @Override
    public ImmutableEntry getEntry(final String entryName) {
        return this.entries.get(entryName);
    }

    @Override
    public int size() {
        return this.entries.size();
    }

    @Override
    @Deprecated
    public int getEntryCount() {
        return size();
    }

    @Override
    public boolean exists(final String entryName) {
        return this.entries.containsKey(entryName);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.entries == null) ? 0 : this.entries.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ImmutableDataImpl other = (ImmutableDataImpl) obj;
        // With equal sizes, finding an equal entry in the other map for every name in this one
        // proves that both hold the same entries.
        if (this.entries.size() != other.entries.size()) {
            return false;
        }
        for (final ImmutableEntry e : this.entries.values()) {
            final ImmutableEntry o = other.entries.get(e.getName());
            if (o == null || !e.equals(o)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return toString(Long.MAX_VALUE);
    }

    @Override
    public String toString(long maxEntries) {
        // Sorted by entry name so the output is stable; maxEntries caps how many entries appear,
        // each printed in full by its own toString and separated by a blank line.
        Map<String, ImmutableEntry> sortedMap = new TreeMap<>(this.entries);
        return sortedMap.values().stream().limit(maxEntries).map(Object::toString).collect(Collectors.joining("\n\n"));
    }
}
