/*
 * Checks that EnumFactory builds a definition whose values are looked up by name and carry their
 * label, code and owning definition, that an enum value set holds exactly the given values, and
 * that values and sets compare by content rather than by identity.
 */
package cern.cmw.datax.enumeration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cern.cmw.datax.DataException;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class EnumFactoryTest {

    @Test
    void definitionGivesItsValuesByNameAndValueSets() {
        final EnumDefinition definition = EnumFactory.createDefinition("MODE", Map.of("ON", 1L, "OFF", 0L));
        final EnumValue on = definition.valueOf("ON");
        assertEquals("MODE", definition.getLabel());
        assertEquals("ON", on.getName());
        assertEquals(1L, on.getCode());
        assertSame(definition, on.getDefinition());
        // values() is compared as a set, so its order is not relied on.
        assertEquals(Set.of(on, definition.valueOf("OFF")), Set.copyOf(definition.values()));

        final EnumValueSet set = EnumFactory.createEnumSet(definition, Set.of(on));
        assertSame(definition, set.getDefinition());
        assertEquals(1, set.toArray().length);
        assertSame(on, set.toArray()[0]);

        // values and sets compare by content, across equal definitions
        final EnumDefinition same = EnumFactory.createDefinition("MODE", Map.of("OFF", 0L, "ON", 1L));
        assertEquals(on, same.valueOf("ON"));
        assertEquals(set, EnumFactory.createEnumSet(same, Set.of(same.valueOf("ON"))));
        assertNotEquals(set, EnumFactory.createEnumSet(same, Set.of(same.valueOf("OFF"))));
        // Same label and name but another code is not equal, so the code takes part in value
        // equality.
        assertNotEquals(on, EnumFactory.createDefinition("MODE", Map.of("ON", 2L)).valueOf("ON"));
    }

    @Test
    void unknownNameIsRefused() {
        final EnumDefinition definition = EnumFactory.createDefinition("MODE", Map.of("ON", 1L));
        // A name missing from the definition throws rather than returning null.
        assertThrows(DataException.class, () -> definition.valueOf("STANDBY"));
    }
}
