package com.ibm.team.repository.service.async;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IPostOutermostTransactionTask;

import org.eclipse.emf.ecore.EObject;

/**
 * Abstract base class for describing a task to be executed post-complete of an outermost transaction.
 */
public abstract class AbstractPostOutermostTransactionTask extends AbstractService implements IPostOutermostTransactionTask {

    /**
     * Constructor.
     */
    protected AbstractPostOutermostTransactionTask() {
        super();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.AbstractService#activate()
     */
    protected final void activate() {
        // activate and deactivate are final, so subclasses cannot change the service lifecycle.
        super.activate();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.AbstractService#deactivate()
     */
    protected final void deactivate() {
        super.deactivate();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.IPostOutermostTransactionTask#executeTask()
     */
    public final void executeTask() throws TeamRepositoryException {
        // Throw an exception indicating that the IPostOutermostTransactionTask class
        // should not use the executeTask method.
        throw new TeamRepositoryException(
                        NLS.bind(
                            "IPostOutermostTransactionTask ''{0}'' contributed by component ''{1}'', should never have executeTask() called.", //$NON-NLS-1$
                            getTaskId(),
                            getComponentId()));
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.IPostOutermostTransactionTask#getComponentId()
     */
    public final String getComponentId() {
        // Final so every task reports the component id of the service that contributes it.
        return super.getComponentId();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.IPostOutermostTransactionTask#transactionFailed(EObject[])
     */
    public abstract void transactionFailed(EObject[] objectsModified);
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.IPostOutermostTransactionTask#transactionSucceeded(EObject[], boolean)
     */
    public abstract void transactionSucceeded(EObject[] objectsSaved, boolean wereObjectsSaved);
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.IPostOutermostTransactionTask#getTaskId()
     */
    public abstract String getTaskId();
    
}
