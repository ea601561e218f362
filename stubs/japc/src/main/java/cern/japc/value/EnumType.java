/*
 * Stand-in for the outside class of the same name, which cannot be had: a named enum type with its
 * items, kept in code order.
 */
package cern.japc.value;

import cern.japc.value.spi.value.EnumItemData;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EnumType {

    private final String name;
    private final Map<String, EnumItem> itemsBySymbol = new LinkedHashMap<>();

    public EnumType(String name, Set<EnumItemData> items) {
        this.name = name;
        items.stream().sorted(Comparator.comparingLong(EnumItemData::getCode))
                .forEach(i -> this.itemsBySymbol.put(i.getSymbol(), new EnumItem(this, i.getCode(), i.getSymbol())));
    }

    public String getName() {
        return this.name;
    }

    public Collection<EnumItem> values() {
        return Collections.unmodifiableCollection(this.itemsBySymbol.values());
    }

    /**
     * @throws IllegalArgumentException if the type has no such symbol
     */
    public EnumItem valueOf(String symbol) {
        EnumItem item = this.itemsBySymbol.get(symbol);
        if (item == null) {
            throw new IllegalArgumentException("Enum type " + this.name + " has no symbol " + symbol);
        }
        return item;
    }

    @Override
    public String toString() {
        return this.name + this.itemsBySymbol.values();
    }
}
