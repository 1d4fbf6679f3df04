package com.ibm.team.repository.migration.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.team.repository.consolidation.internal.registry.RepoConsolidationHandlerRegistry;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;

/**
 * How the migration handler registry, as the start fills it from plugin.xml, picks the handler
 * for the model version of an export: a handler declared for that version wins, else the one
 * declared for all versions ("*"). The links handlers need no other service, so they come up
 * without the database.
 */
public class ItemMigrationHandlerRegistryTest {

    /**
     * Both tests rely on exactly two handlers being declared for this namespace: one for version
     * "4" and one for "*".
     */
    private static final String LINKS = "com.ibm.team.links"; //$NON-NLS-1$

    /**
     * Starts the server, whose activator starts the registries.
     */
    @BeforeClass
    public static void start() throws Exception {
        // Only the start of the registries matters here; the returned server is not used.
        TestServer.get();
    }

    @Test
    public void exactVersionWinsOverAllVersions() {
        // The registry is a shared instance filled once at start, so every test sees the same
        // declarations.
        ItemMigrationHandlerRegistry registry = ItemMigrationHandlerRegistry.INSTANCE;
        // Version "4" has its own declaration, so it must not fall back to the all-versions
        // handler.
        IMigrationHandler fromM1 = registry.getMigrationHandler(LINKS, "4"); //$NON-NLS-1$
        assertEquals("4", fromM1.getMigrateFromVersion()); //$NON-NLS-1$
        assertEquals("Links (from M1)", fromM1.getName()); //$NON-NLS-1$
        assertEquals(LINKS, fromM1.getNamespaceURI());
        // "*" in the declaration is read as ALL_VERSIONS; it takes every other version
        IMigrationHandler other = registry.getMigrationHandler(LINKS, "5"); //$NON-NLS-1$
        assertEquals("ALL_VERSIONS", other.getMigrateFromVersion()); //$NON-NLS-1$
        assertEquals("Links", other.getName()); //$NON-NLS-1$
        assertEquals("ALL_VERSIONS", registry.getDefaultMigrationHandler(LINKS).getMigrateFromVersion()); //$NON-NLS-1$
        // The exact and the all-versions handler together; another declaration for the namespace
        // would change this count.
        List<IMigrationHandler> all = registry.getMigrationHandlers(LINKS);
        assertEquals(2, all.size());
        // the current version an export of this server writes is the declared model version
        assertEquals("5", registry.getCurrentModelVersion(LINKS)); //$NON-NLS-1$
    }

    @Test
    public void unknownNamespacesAndMissingArguments() {
        ItemMigrationHandlerRegistry registry = ItemMigrationHandlerRegistry.INSTANCE;
        // An undeclared namespace gives null, not an exception, in each of the three lookups.
        assertNull(registry.getMigrationHandler("unknown.model", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        assertNull(registry.getMigrationHandlers("unknown.model")); //$NON-NLS-1$
        assertNull(registry.getCurrentModelVersion("unknown.model")); //$NON-NLS-1$
        try {
            registry.getMigrationHandler(LINKS, null);
            fail();
        } catch (IllegalArgumentException e) {
            // a version is needed to choose
        }
        try {
            registry.getMigrationHandler(null, "4"); //$NON-NLS-1$
            fail();
        } catch (IllegalArgumentException e) {
            // so is a namespace
        }
    }

    @Test
    public void consolidationRegistryReadsTheCollisionTypes() {
        // the consolidation of an import looks for duplicates only among these types
        assertEquals("[Contributor]", String.valueOf(RepoConsolidationHandlerRegistry.INSTANCE //$NON-NLS-1$
                .getPotentialDuplicateItemTypes("com.ibm.team.repository"))); //$NON-NLS-1$
        // A namespace that declares no collision types gives null, not an empty list.
        assertNull(RepoConsolidationHandlerRegistry.INSTANCE.getPotentialDuplicateItemTypes(LINKS));
    }
}
