/*
 * Produces the row operations that persist one item state: the primary insert, collection rows and
 * nested feature rows. It also builds early update rows that demote a predecessor or current
 * state, or that check that an item id is new. Each operation is an IRow handed to an
 * IRowReceiver, either as an insert or as an early update, leaving execution to the receiver. For
 * primary and import rows, this object is passed as the parameter setter, and its setParameters
 * lets each ISaveFeature bind its column. The SQL strings are fixed at construction and read by
 * every row built for this item type.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ISaveItem;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

/**
 * Saves Items. This one object contains all the information and behavior:
 * the primary row, the collection rows and the nested rows of the features.
 */
public class SaveItem implements ISaveItem, ISetParameters {

    /**
     * Labels passed to setUUID alongside each bound UUID.
     */
    final static String PREDECESSOR = "predecessor";
    final static String ITEM_ID = "ITEM_ID";
    /**
     * Localized messages, looked up once when the class loads.
     */
    final static String ITEM_SAME_ID_MSG = Messages.getServerString("SaveItem.itemIdAlreadySaved");
    final static String FAILED_PARM_MSG = Messages.getServerString("SaveItem.failedSettingParm");

    final static EAttribute ITEM_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();

    private final String insertStmt;
    private final String importStmt;
    /**
     * Arrays copied from the constructor lists in the given order; setParameters and
     * saveCollections walk them in that order.
     */
    private final ISaveFeature[] saveFeatures;
    private final ISaveCollection[] saveCollections;
    /**
     * When null, demotePredecessor and demoteCurrent reject the call before any row is built.
     */
    final String updatePredecessorState;
    final EAttribute predecessorState;
    final String updateCurrentState;
    final String detectSameItem;
    /**
     * True roots collection and nested rows on the item id; false roots them on the state id, so
     * each state gets its own child rows.
     */
    final boolean itemIdIsRootUUID;

    public SaveItem(String insertStmt, String importStmt, List saveFeatures, List saveCollections,
            String updatePredecessorState, EAttribute predecessorState, String updateCurrentState,
    		String detectSameItem, boolean itemIdIsRootUUID) {
        this.insertStmt = insertStmt;
        this.importStmt = importStmt;
        // The lists are raw, so an element that is not an ISaveFeature fails here with
        // ArrayStoreException.
        this.saveFeatures = (ISaveFeature[]) saveFeatures.toArray(new ISaveFeature[saveFeatures.size()]);
        this.saveCollections =
                (ISaveCollection[]) saveCollections.toArray(new ISaveCollection[saveCollections.size()]);
        this.updatePredecessorState = updatePredecessorState;
        this.predecessorState = predecessorState;
        this.updateCurrentState = updateCurrentState;
        this.detectSameItem = detectSameItem;
        this.itemIdIsRootUUID = itemIdIsRootUUID;
    }

    public void demotePredecessor(Auditable item, IRowReceiver rr) throws TeamRepositoryException {
        // Checked up front so a missing statement fails before any row is queued.
        if (updatePredecessorState == null) throw new InternalRepositoryException(NLS.bind(
                "Cannot update predecessor state of {0}.", item, new Object[0]));
        IRow row = new DemotePredecessor((EObject) item, this);
        rr.receiveEarlyUpdate(row);
    }
    public void demoteCurrent(Auditable item, IRowReceiver rr) throws TeamRepositoryException {
        if (updatePredecessorState == null) throw new InternalRepositoryException(NLS.bind(
                "Cannot update predecessor state of {0}.", item, new Object[0]));
        // Handed to the receiver as an early update, the same channel the predecessor demotion
        // uses.
        IRow row = new DemoteCurrent((EObject) item, this);
        rr.receiveEarlyUpdate(row);
    }
    public void detectSameItem(Item item, IRowReceiver rr) throws TeamRepositoryException {
    	IRow detector = new DetectSameItem((EObject) item, this);
    	rr.receiveEarlyUpdate(detector);
    }

    public void saveNonCurrentState(Auditable item, IRowReceiver rr) throws TeamRepositoryException {
        // With itemIdIsRootUUID false, two states of one item get different roots (their state
        // ids), so their collection rows carry different ids.
        UUID rootUUID = itemIdIsRootUUID ? item.getItemId() : item.getStateId();
        EObject eObject = (EObject) item.getAdapter(EObject.class);
	    // Non-current states use importStmt instead of insertStmt; both rows bind their values
	    // through this object's setParameters.
	    IRow row = new Row(eObject, this, importStmt);
	    rr.receiveInsert(row);
	    // Collections are generated after the primary row is received, so child rows reach the
	    // receiver after the row they belong to.
	    saveCollections(rr, eObject, rootUUID);
    }
    public void saveState(Item item, IRowReceiver rr) throws TeamRepositoryException {
        UUID rootUUID = itemIdIsRootUUID ? item.getItemId() : item.getStateId();
        EObject eObject = (EObject) item.getAdapter(EObject.class);
        savePrimaryRow(eObject, rr);
        saveCollections(rr, eObject, rootUUID);
    }

    /**
     * Saves the primary row only, without collection or nested rows; the item is first unwrapped
     * to its EObject adapter.
     */
    public void savePrimaryRow(Item item, IRowReceiver rr) throws TeamRepositoryException {
        EObject eObject = (EObject) item.getAdapter(EObject.class);
        savePrimaryRow(eObject, rr);
    }

    private void savePrimaryRow(EObject eObject, IRowReceiver rr) throws TeamRepositoryException {
        IRow row = new Row(eObject, this, insertStmt);
        rr.receiveInsert(row);
    }

    private void saveCollections(IRowReceiver rr, EObject eObject, UUID id)
            throws TeamRepositoryException {
        for(int i = 0; i < saveCollections.length; i++) {
            ISaveCollection element = saveCollections[i];
            // The same root id is passed for both id arguments the collection saver takes.
            element.generateSaveRows(eObject, id, id, rr);
        }
        // The nested rows of each feature follow all collection rows.
        for(ISaveFeature saveFeature : this.saveFeatures) {
			saveFeature.saveNestedRows(eObject, id, rr);
		}
    }

    /**
     * This object binds parameters for rows but has no statement of its own; each Row carries its
     * SQL.
     */
    public String getSQL() {
        throw new UnsupportedOperationException();
    }

    /**
     * Each saver binds at its own parameter index, so the loop order only sets the sequence of
     * calls. The first saver that throws leaves the later parameters unbound.
     */
    public void setParameters(EObject eObject, PreparedStatement ps)
            throws InternalRepositoryException {
        for(int i = 0; i < saveFeatures.length; i++) {
            ISaveFeature element = saveFeatures[i];
            element.save(ps, eObject);
        }
    }

    /**
     * Early update row that runs updatePredecessorState with the predecessor state id as parameter
     * 1.
     */
    private static class DemotePredecessor extends AbstractRow {
        final EObject item;
        final SaveItem saver;

        public DemotePredecessor(EObject item, SaveItem saver) throws TeamRepositoryException {
            super(item);
            this.item = item;
            this.saver = saver;
            // Checked at construction, so an auditable without a predecessor is rejected before
            // the row is queued.
            UUID pred = getPredecessor();
            if (pred == null) throw new TeamRepositoryException(NLS.bind(
                    "Auditable must have a predecessor state; item: {0}", item.toString(), new Object[0]));
        }

        public String getSQL() {
            return saver.updatePredecessorState;
        }

        private UUID getPredecessor() {
            return (UUID) item.eGet(saver.predecessorState);
        }

        public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
            // handle predecessor
            UUID predecessor = getPredecessor();
            setUUID(ps, PREDECESSOR, 1, predecessor);
        }

		@Override
		public void validateResult(int result) throws TeamRepositoryException {
			// The affected-row count is judged by oneOrStaleData, the same rule DemoteCurrent
			// uses.
			oneOrStaleData(result);
		}
    }

    /**
     * Knows how to update the current version of an Item on an update of a new version
     */
    private static class DemoteCurrent extends AbstractRow {
        final EObject item;
        final SaveItem saver;

        public DemoteCurrent(EObject item, SaveItem saver) {
            super(item);
            this.item = item;
            this.saver = saver;
        }

        public String getSQL() {
            return saver.updateCurrentState;
        }

        public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        	// Binds the item id rather than a state id as parameter 1.
        	UUID itemId = (UUID) item.eGet(ITEM_ID_ATTR);
            setUUID(ps, ITEM_ID, 1, itemId);
        }

		@Override
		public void validateResult(int result) throws TeamRepositoryException {
			oneOrStaleData(result);
		}
    }

    /**
     * Used when we are about to store a new item but want to guarantee that it has a unique itemId
     * at the same instant at which we store it rather than doing a detect at the caller and then an
     * insert later, during commit.
     */
    private static class DetectSameItem extends AbstractRow {
        final EObject item;
        final SaveItem saver;

        public DetectSameItem(EObject item, SaveItem saver) {
            super(item);
            this.item = item;
            this.saver = saver;
        }

        public String getSQL() {
            return saver.detectSameItem;
        }

        public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        	UUID newItemId = (UUID) item.eGet(ITEM_ID_ATTR);
        	try {
				// Bound directly as the UUID's string value instead of through setUUID, so a
				// failure is wrapped here with the class and attribute names.
				ps.setString(1, newItemId.getUuidValue());
			}
			catch (SQLException e) {
                InternalRepositoryException ex = new InternalRepositoryException(NLS.bind(
                        FAILED_PARM_MSG, item.eClass().getName(), new Object[] { ITEM_ID_ATTR.getName()
                     }), e);
                // The row's handle is attached to the exception as data.
                ex.setData(getHandle());
                throw ex;
			}
        }

		@Override
		public void validateResult(int result) throws TeamRepositoryException {
	        // Zero is the only accepted count; a single matching row, for example, makes the save
	        // fail, and the StaleDataException carries the item being saved as its data.
	        if (result != 0) {
	            StaleDataException ex = new StaleDataException(NLS.bind(ITEM_SAME_ID_MSG, item, new Object[0]));
	            ex.setData(item);
				// Signals the caller that the state being saved has the same itemId as the item as another in the repository.
				// Therefore the item state being saved is stale data and should be discarded.
	            throw ex;
	        }
		}
    }
}
