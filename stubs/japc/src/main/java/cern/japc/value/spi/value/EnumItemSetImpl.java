/*
 * Stand-in for the outside class of the same name, which cannot be had: a set of items of one enum
 * type. Sets compare equal by content.
 */
package cern.japc.value.spi.value;

import cern.japc.value.EnumItem;
import cern.japc.value.EnumItemSet;
import cern.japc.value.EnumType;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class EnumItemSetImpl implements EnumItemSet {

    private final EnumType enumType;
    private final Set<EnumItem> items;

    public EnumItemSetImpl(EnumType enumType, EnumItem[] items) {
        this.enumType = enumType;
        this.items = new LinkedHashSet<>(Arrays.asList(items));
    }

    @Override
    public EnumType getEnumType() {
        return this.enumType;
    }

    @Override
    public int size() {
        return this.items.size();
    }

    @Override
    public Iterator<EnumItem> iterator() {
        return this.items.iterator();
    }

    @Override
    public int hashCode() {
        return this.items.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EnumItemSetImpl && this.enumType == ((EnumItemSetImpl) obj).enumType
                && this.items.equals(((EnumItemSetImpl) obj).items);
    }

    @Override
    public String toString() {
        return this.items.toString();
    }
}
