/*
 * HashMap-backed builder in which every add path ends in a put keyed by entry name, so a later
 * entry with an existing name replaces the earlier one. build hands the map to ImmutableDataImpl,
 * which copies it, so the builder can keep being used afterwards.
 */
package cern.cmw.datax;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class DataBuilderImpl implements DataBuilder {

    /**
     * Keyed by ImmutableEntry.getName; names are never null here because ImmutableEntryImpl
     * requires a non-null name.
     */
    private final Map<String, ImmutableEntry> entries = new HashMap<>();

    @Override
    public DataBuilder add(ImmutableData data) {
        addAll(data.getEntries());
        return this;
    }

    @Override
    public DataBuilder addAll(Collection<ImmutableEntry> newEntries) {
        newEntries.forEach(newEntry -> entries.put(newEntry.getName(), newEntry));
        return this;
    }

    @Override
    public DataBuilder add(ImmutableEntry entry) {
        entries.put(entry.getName(), entry);
        return this;
    }

    @Override
    public DataBuilder add(final String name, final Object value, final int... dims) {
        // A null value fails in ImmutableEntry.of with a DataException before anything is stored.
        return add(ImmutableEntry.of(name, value, dims));
    }

    @Override
    public DataBuilder addNull(final String entryName, final EntryType<?> entryType, final int... dims) {
        return add(ImmutableEntry.ofNull(entryName, entryType, dims));
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public Set<String> getEntryNames() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    @Override
    public ImmutableData build() {
        return new ImmutableDataImpl(entries);
    }
}
