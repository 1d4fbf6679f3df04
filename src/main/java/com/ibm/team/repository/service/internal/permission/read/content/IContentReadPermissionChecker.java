package com.ibm.team.repository.service.internal.permission.read.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

/**
 * The responsibility of IContentReadPermissionChecker is to assert permission for reading
 * content based on the rules of one of the file content service APIs.
 * <p>
 * An instance of IContentReadPermissionChecker select a stored content based on the file content service API
 * it implements and check if it is permitted to read the content of that item.
 * </p>
 */
public interface IContentReadPermissionChecker {

    /**
     * Inject the IRepositoryDataMediator for the checkers that need it. Implementers may then call
     * methods of the IRepositoryDataMediator where appropriate. The IRepositoryDataMediator is expected
     * to be associated with the current request.
     * @param mediator can be null.
     */
	public void setRepositoryDataMediator(IRepositoryDataMediator mediator);
	
	/**
	 * Perform the read permission check. 
	 * 
	 * <p>If permission is denied either an IllegalArgumentException (for illegal
	 * usages of the content API, e.g. if this API is not supposed to access the content type)
	 * or SecurityException or more specific exception depending on the checker implementation. 
	 * If permission is granted no exception 
	 * will be thrown.</p>
	 * @param storedContent guaranteed to be non-null
	 */
	public void assertPermission(StoredContent storedContent)throws TeamRepositoryException;
	
}
