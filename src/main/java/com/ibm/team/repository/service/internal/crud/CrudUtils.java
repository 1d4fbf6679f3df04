/*
 * Chooses the CRUD service for a location, trying in order: the virtual path, the virtual relative
 * URI, and then the location's type namespace. The caller's default service is used where no match
 * is found, and an UnsupportedOperationException is thrown when there is neither a match nor a
 * default.
 */
package com.ibm.team.repository.service.internal.crud;

import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.internal.nls.Messages;

public class CrudUtils {
    public static ICrudService getCrudService(Location loc, 
    								ICrudService defaultService) throws UnsupportedOperationException {
        if (loc == null)
            throw new IllegalArgumentException("location must not be null");
        
        ICrudService crudService;
        // Either URI lookup may throw IllegalArgumentException when the string starts with '/',
        // because getCrudServiceByUri rejects leading slashes.
        if (loc.isVirtualPath()) {
	        crudService=CrudServiceRegistry.INSTANCE.getCrudServiceByUri(loc.getVirtualPath());
	        if (crudService != null)
	        	return crudService;
        }
        if (loc.isVirtual()) {
	        crudService=CrudServiceRegistry.INSTANCE.getCrudServiceByUri(loc.toRelativeUri().toString());
	        if (crudService != null)
	        	return crudService;
        }
        
        IType type = loc.getType();
        // An untyped location with no URI match falls back to the default. Without a default there
        // is nothing left to try, so it fails below.
        if (type == null && defaultService != null) {
        	return defaultService;
        }
        
        if (type == null) {
            String msg = NLS.bind(
                Messages.getServerString("CrudUtils.ErrorMissingServiceForLocation"), //$NON-NLS-1$
                "CRUD service", //$NON-NLS-1$
                new Object[] { loc.toString() }
                );              
            throw new UnsupportedOperationException(msg);
        }
            
        // Looks up the service by the type's namespace URI used as the componentId. For example,
        // with no registration for that namespace and a null default, this throws. With a default
        // given, the default is returned instead.
        crudService = CrudServiceRegistry.INSTANCE.getCrudServiceByComponent(type.getNamespaceURI());
        if (crudService == null && defaultService == null) {
            String msg = NLS.bind(
                    Messages.getServerString("CrudUtils.ErrorMissingServiceForType"), //$NON-NLS-1$
                    "CRUD service", //$NON-NLS-1$
                    new Object[] { ItemUtil.typeToName(type) }
                    );              
                throw new UnsupportedOperationException(msg);
        }
        if (crudService == null) {
        	crudService = defaultService;
        }
        return crudService;
    }    
}
