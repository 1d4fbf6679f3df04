package com.ibm.team.repository.consolidation.internal.handler;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;

/**
 * Consolidating two states of one contributor, one from the archive and one local: an active state
 * wins over an archived one, and otherwise the local state is kept.
 */
public class RepositoryConsolidationHandlerTest {

    /**
     * All states share one item id, because resolve rejects two states of different items.
     */
    private static final UUID ITEM_ID = UUID.generate();

    @Test
    public void activeStateWinsOverArchivedAndLocalIsKeptOtherwise() throws Exception {
        RepositoryConsolidationHandler handler = new RepositoryConsolidationHandler();
        // The archive side is not archived, and the same instance is reused so that assertSame can
        // tell the archive's state from a copy.
        IContributor archive = contributor(ITEM_ID, false);
        // archived locally: the archive's state is taken
        assertSame(archive, handler.resolve(archive, contributor(ITEM_ID, true)));
        // archived in the archive, or archived on neither side: the local state stays
        assertNull(handler.resolve(contributor(ITEM_ID, true), contributor(ITEM_ID, false)));
        assertNull(handler.resolve(archive, contributor(ITEM_ID, false)));
        try {
            // The two states belong to different items, so resolve must throw instead of picking
            // one.
            handler.resolve(archive, contributor(UUID.generate(), false));
            fail();
        } catch (IllegalArgumentException e) {
            // two different items
        }
    }

    private static IContributor contributor(UUID itemId, boolean archived) {
        Contributor contributor = (Contributor) IContributor.ITEM_TYPE.createItem();
        contributor.setItemId(itemId);
        // Each state gets a fresh state id, so no two states of the same item are equal.
        contributor.setStateId(UUID.generate());
        contributor.setArchived(archived);
        return (IContributor) contributor;
    }
}
