/*
 * Diffs ordered collections position by position. It walks both lists up to the shorter length,
 * and entries whose ids match at the same index are updated in place. Each run of consecutive
 * mismatched indices is deleted from the old rows, and the new entries at those indices are saved
 * again. Leftover old entries are then deleted as one block, and leftover new entries are saved
 * with their index. Each block delete also clears the nested collections of the removed old
 * entries through the entry updater.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class UpdateSortedCollection extends UpdateCollection {

    public UpdateSortedCollection(MultivaluedFeatureMap mvFeature, EStructuralFeature parentIdFeature) throws InternalRepositoryException {
        super(mvFeature, parentIdFeature);
    }

    /**
     * Example: old ids [A,B,C,D] and new ids [A,X,Y,D,E]. Index 0 matches and A is updated.
     * Indices 1 and 2 mismatch, so a block starts at 1. Index 3 matches, so block [1,3) is
     * deleted, X and Y are saved at 1 and 2, and D is updated. E is then saved at index 4. An
     * entry that only moved counts as a mismatch.
     */
    @Override
    protected void mergeLists(List<EObject> oldList, List<EObject> newList, UUID oldParent, UUID newParent, UUID newRootUUID, IRowReceiver rr) throws TeamRepositoryException {
        EStructuralFeature idFeature = getEntryIdFeature();
        boolean buildingBlock = false;
        int blockStart = 0;
        int numToCompare = Math.min(oldList.size(), newList.size());

        for (int i = 0; i < numToCompare; i++) {
            EObject oldObj = oldList.get(i);
            EObject newObj = newList.get(i);

            // Every compared entry on either side must carry an id, or IllegalArgumentException is
            // thrown.
            UUID oldId = (UUID) oldObj.eGet(idFeature);
            if (oldId == null)
                throw new IllegalArgumentException("The old list contained an element with a null id."); //$NON-NLS-1$

            UUID newId = (UUID) newObj.eGet(idFeature);
            if (newId == null)
                throw new IllegalArgumentException("The new list contained an element with a null id."); //$NON-NLS-1$

            //Entries with the same id at the same position are updated in place;
            //a run of mismatched entries is deleted and re-inserted as a block.
            if (oldId.equals(newId)) {
                //a pending block of mismatches ends here, so delete and re-add its entries.
                if (buildingBlock) {
                    // The block end is exclusive: i is the first matching index after the run.
                    generateBlockDeleteAndInsert(newList, oldList, blockStart, i, oldParent, newParent, newRootUUID, rr);
                    buildingBlock = false;
                }
                updateListEntry(newRootUUID, oldObj, oldId, newObj, rr);
            } else if (buildingBlock == false) {
                buildingBlock = true;
                blockStart = i;
            }
        }

        if (buildingBlock) {
            // A run still open after the loop ends at numToCompare, one past the last compared
            // index.
            generateBlockDeleteAndInsert(newList, oldList, blockStart, numToCompare, oldParent, newParent, newRootUUID, rr);
        }

        //remove old entries beyond the end of the new list.
        if (oldList.size() > numToCompare) {
            // Old entries from numToCompare up to the old size have no counterpart, so they are
            // removed as one block.
            deleteBlock(numToCompare, oldList.size(), oldList, oldParent, rr);
        }

        //save new entries beyond the end of the old list.
        if (newList.size() > numToCompare) {
            for(int i = numToCompare; i < newList.size(); i++) {
                EObject newObj = newList.get(i);
                UUID oldId = (UUID) newObj.eGet(idFeature);
                if (oldId == null)
                    throw new IllegalArgumentException("The new list contained an element with a null id."); //$NON-NLS-1$
                // Each extra new entry is saved with its list index as its position.
                getRowGenerator().generateSaveRows(newObj, newParent, newRootUUID, i, rr);
            }
        }

    }

    private void generateBlockDeleteAndInsert(List<EObject> newList, List<EObject> oldList, int blockStart, int blockEnd, UUID oldParent, UUID newParent, UUID newRootUUID, IRowReceiver rr) throws TeamRepositoryException {
        // The old rows of the range are deleted before the new entries are saved at the same
        // positions.
        deleteBlock(blockStart, blockEnd, oldList, oldParent, rr);
        IRowGenerator generator = getRowGenerator();
        for (int i = blockStart; i < blockEnd; i++) {
            generator.generateSaveRows(newList.get(i), newParent, newRootUUID, i, rr);
        }

    }

    private void deleteBlock(int blockStart, int blockEnd, List<EObject> oldList, UUID oldParent, IRowReceiver rr) throws TeamRepositoryException {
        // The delete covers positions [blockStart, blockEnd) under oldParent, sent at the depth of
        // the collection's table.
        rr.receiveDelete(new DeleteBlockEntry(getFeatureMap(), blockStart, blockEnd, oldParent), getFeatureMap().getTableMap().getDepth(), true);
        UpdateReference entryUpdater = getEntryUpdater();
        for (int i = blockStart; i < blockEnd; i++) {
            entryUpdater.deleteCollections(oldList.get(i), rr);
        }
    }
}
