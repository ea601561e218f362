/*
 * Read-only view of named entries. Data is created only through the builder returned by builder;
 * callers then look entries up by name, test for them, count them, list them all, and render them
 * as text with an optional cap on how many are shown.
 */
package cern.cmw.datax;

import java.util.Collection;

/**
 * A map of named entries. This guarantees the data is immutable.
 */
public interface ImmutableData {

    /**
     * Create a new data builder.
     * @return The builder
     */
    static DataBuilder builder() {
        // Each call returns a fresh, empty builder; separate builders share no state.
        return new DataBuilderImpl();
    }

    /**
     * @return The read-only collection of entries
     */
    Collection<ImmutableEntry> getEntries();

    /**
     * Get the entry with the indicated name.
     *
     * @param name The entry name
     * @return The corresponding entry, or null if no such entry exists
     */
    ImmutableEntry getEntry(String name);

    /**
     * The number of entries contained in this data.
     */
    int size();

    /**
     * The number of entries contained in this data.
     * @deprecated Use size() instead
     */
    @Deprecated
    int getEntryCount();
    
    /**
     * @param entryName Entry name to check
     * @return true if the data object contains the indicated entry, false otherwise
     */
    boolean exists(String entryName);

    /**
     * @param maxEntries The max number of entries to print
     * @return A dumped version of this data, for debugging purpose for example
     */
    String toString(long maxEntries);
}
