/*
 * Stand-in for the outside registry of the same name, which cannot be had: enum types by name.
 */
package cern.japc.value.spi.value;

import cern.japc.value.EnumType;
import cern.japc.value.EnumTypeBitSize;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class EnumerationRegistry {

    private static final Map<String, EnumType> TYPES = new ConcurrentHashMap<>();

    private EnumerationRegistry() {
    }

    /**
     * @param bitSize The width of the codes on the wire, which this stand-in does not model
     * @return The type already registered under the name, or else a new type of the given items,
     *         now registered
     */
    public static EnumType registerEnumTypeIfUnknown(String name, EnumTypeBitSize bitSize, Set<EnumItemData> items) {
        return TYPES.computeIfAbsent(name, n -> new EnumType(n, items));
    }
}
