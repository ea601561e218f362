/*
 * Contract for assembling named entries step by step and then freezing them into an ImmutableData.
 * Every add method returns the builder so calls can be chained, and size and getEntryNames report
 * what has been gathered so far, before build is called.
 */
package cern.cmw.datax;

import java.util.Collection;
import java.util.Set;

public interface DataBuilder {

    /**
     * Adds the entries from the given {@link ImmutableData}.
     * @param data The data from which to add the entries
     */
    DataBuilder add(ImmutableData data);

    /**
     * Adds all the entries.
     * @param entries The entries to add
     */
    DataBuilder addAll(Collection<ImmutableEntry> entries);

    /**
     * Add a new entry to the  data.
     *
     * @param entry The entry to add
     */
    DataBuilder add(ImmutableEntry entry);

    /**
     * Add a new entry to the  data.
     *
     * @param name name of the entry
     * @param value value of the entry
     * @param dims dimensions (if multidimensional array)
     */
    DataBuilder add(String name, Object value, int ... dims);

    /**
     * Adds a new entry with a null value but an indicated type.
     *
     * @param name The name of the entry
     * @param type The entry type
     * @param dims The dimensions (for an array entry value)
     */
    DataBuilder addNull(String name, EntryType<?> type, int ... dims);

    int size();

    Set<String> getEntryNames();

    ImmutableData build();
}
