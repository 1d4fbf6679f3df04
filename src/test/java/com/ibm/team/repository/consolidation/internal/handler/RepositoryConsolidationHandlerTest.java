package com.ibm.team.repository.consolidation.internal.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.Test;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.consolidation.internal.registry.RepoConsolidationDescriptor;

/**
 * Consolidating two states of one contributor, one from the archive and one local: an active state
 * wins over an archived one, and otherwise the local state is kept.
 */
public class RepositoryConsolidationHandlerTest {

    private static final UUID ITEM_ID = UUID.generate();

    @Test
    public void activeStateWinsOverArchivedAndLocalIsKeptOtherwise() throws Exception {
        RepositoryConsolidationHandler handler = new RepositoryConsolidationHandler();
        IContributor archive = contributor(ITEM_ID, false);
        // archived locally: the archive's state is taken
        assertSame(archive, handler.resolve(archive, contributor(ITEM_ID, true)));
        // archived in the archive, or archived on neither side: the local state stays
        assertNull(handler.resolve(contributor(ITEM_ID, true), contributor(ITEM_ID, false)));
        assertNull(handler.resolve(archive, contributor(ITEM_ID, false)));
        try {
            handler.resolve(archive, contributor(UUID.generate(), false));
            fail();
        } catch (IllegalArgumentException e) {
            // two different items
        }
    }

    // a consolidationHandler element without collisionItemTypes declares no duplicate types
    @Test
    public void noCollisionItemTypesElementGivesNoTypes() {
        IConfigurationElement element = (IConfigurationElement) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IConfigurationElement.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getName": return RepoConsolidationDescriptor.ELEMENT; //$NON-NLS-1$
                    case "getAttribute": return "componentId".equals(args[0]) ? "com.example.component" : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    case "getChildren": return new IConfigurationElement[0]; //$NON-NLS-1$
                    default: throw new UnsupportedOperationException(method.getName());
                    }
                });
        RepoConsolidationDescriptor descriptor = new RepoConsolidationDescriptor(element);
        assertEquals("com.example.component", descriptor.getComponentIdAttribute()); //$NON-NLS-1$
        assertNull(descriptor.getCollisionItemTypes());
    }

    private static IContributor contributor(UUID itemId, boolean archived) {
        Contributor contributor = (Contributor) IContributor.ITEM_TYPE.createItem();
        contributor.setItemId(itemId);
        contributor.setStateId(UUID.generate());
        contributor.setArchived(archived);
        return (IContributor) contributor;
    }
}
