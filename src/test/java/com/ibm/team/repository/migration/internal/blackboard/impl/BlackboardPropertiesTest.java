package com.ibm.team.repository.migration.internal.blackboard.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.PropertyNotFoundException;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;

/**
 * The blackboard keeps items of unknown types and arbitrary data across a migration as string
 * properties: typed values and references to dynamic items (marshalled reference collections).
 */
public class BlackboardPropertiesTest {

    @Test
    public void typedValuesAreKeptAsStrings() {
        IArbitraryProperties properties = IArbitraryProperties.FACTORY.createArtitraryProperties();
        UUID uuid = UUID.generate();
        // The timestamp keeps a millisecond part (123), so the round trip shows that milliseconds
        // survive.
        Timestamp time = new Timestamp(1234567890123L);
        properties.setInt("count", 42); //$NON-NLS-1$
        // 1L << 40 is 1099511627776, which is beyond the int range, so a long that was stored as
        // an int would not read back equal.
        properties.setLong("size", 1L << 40); //$NON-NLS-1$
        // 0.25 is exact in binary, so a delta of 0 is safe.
        properties.setDouble("ratio", 0.25); //$NON-NLS-1$
        properties.setBoolean("done", true); //$NON-NLS-1$
        properties.setUUID("id", uuid); //$NON-NLS-1$
        properties.setTimestamp("at", time); //$NON-NLS-1$
        // Numbers are stored as their decimal string.
        assertEquals("42", properties.getString("count")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(42, properties.getInt("count")); //$NON-NLS-1$
        assertEquals(1L << 40, properties.getLong("size")); //$NON-NLS-1$
        assertEquals(0.25, properties.getDouble("ratio"), 0); //$NON-NLS-1$
        assertTrue(properties.getBoolean("done")); //$NON-NLS-1$
        assertEquals(uuid, properties.getUUID("id")); //$NON-NLS-1$
        assertEquals(time, properties.getTimestamp("at")); //$NON-NLS-1$
        // A UUID is stored as its getUuidValue string.
        assertEquals(uuid.getUuidValue(), properties.getString("id")); //$NON-NLS-1$
    }

    @Test
    public void missingAndNullValues() {
        IArbitraryProperties properties = IArbitraryProperties.FACTORY.createArtitraryProperties();
        try {
            properties.getString("absent"); //$NON-NLS-1$
            fail();
        } catch (PropertyNotFoundException e) {
            // The exception message names the missing property.
            assertTrue(e.getMessage(), e.getMessage().contains("absent")); //$NON-NLS-1$
        }
        try {
            // An empty name is a different error from a missing property: IllegalStateException,
            // not PropertyNotFoundException.
            properties.getString(""); //$NON-NLS-1$
            fail();
        } catch (IllegalStateException e) {
            // a property needs a name
        }
        // null is a value: objects read back as null, numbers cannot
        properties.setUUID("id", null); //$NON-NLS-1$
        properties.setTimestamp("at", null); //$NON-NLS-1$
        properties.setDynamicReferencedItem("ref", null); //$NON-NLS-1$
        assertNull(properties.getUUID("id")); //$NON-NLS-1$
        assertNull(properties.getTimestamp("at")); //$NON-NLS-1$
        assertNull(properties.getDynamicReferencedItem("ref")); //$NON-NLS-1$
        try {
            // The property exists but holds null, so reading it as an int fails with an error
            // other than "not found".
            properties.getInt("id"); //$NON-NLS-1$
            fail();
        } catch (RuntimeException e) {
            assertFalse(e instanceof PropertyNotFoundException);
        }
    }

    @Test
    public void referencesAreMarshalledCollections() {
        IArbitraryProperties properties = IArbitraryProperties.FACTORY.createArtitraryProperties();
        UUID stateId = UUID.generate();
        // The first handle carries a state id. The second has none, to show that a null state id
        // also round-trips.
        IDynamicItemHandle first = BlackboardFactory.eINSTANCE.createDynamicItemHandle("old.ns", "Widget", //$NON-NLS-1$ //$NON-NLS-2$
                UUID.generate().getUuidValue(), stateId.getUuidValue());
        IDynamicItemHandle second = BlackboardFactory.eINSTANCE.createDynamicItemHandle("old.ns", "Gadget", //$NON-NLS-1$ //$NON-NLS-2$
                UUID.generate().getUuidValue(), null);
        properties.setDynamicReferencedItem("owner", first); //$NON-NLS-1$
        // The list order is kept: "Widget" reads back first.
        properties.setDynamicReferencedItems("parts", Arrays.asList(first, second)); //$NON-NLS-1$
        // An empty list is stored and reads back as an empty list, not as null.
        properties.setDynamicReferencedItems("none", Collections.<IDynamicItemHandle>emptyList()); //$NON-NLS-1$

        // the value is the document of a reference collection holding the references
        assertTrue(properties.getString("owner"), properties.getString("owner").contains("ReferenceCollection")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        IDynamicItemHandle owner = properties.getDynamicReferencedItem("owner"); //$NON-NLS-1$
        assertEquals(first.getItemId(), owner.getItemId());
        assertEquals(stateId, owner.getStateId());
        List<IDynamicItemHandle> parts = properties.getDynamicReferencedItems("parts"); //$NON-NLS-1$
        assertEquals(2, parts.size());
        assertEquals("Widget", parts.get(0).getTypeName()); //$NON-NLS-1$
        assertEquals(second.getItemId(), parts.get(1).getItemId());
        assertTrue(properties.getDynamicReferencedItems("none").isEmpty()); //$NON-NLS-1$
        try {
            // setString accepts any text, but reading it as a reference fails when it is not a
            // reference collection.
            properties.setString("plain", "<x/>"); //$NON-NLS-1$ //$NON-NLS-2$
            properties.getDynamicReferencedItem("plain"); //$NON-NLS-1$
            fail();
        } catch (RuntimeException e) {
            // a value that is not a reference collection
        }
    }
}
