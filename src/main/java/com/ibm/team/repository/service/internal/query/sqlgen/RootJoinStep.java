/*
 * Join step for the root table: it takes the table from the given map, the given alias and the
 * root class name as its path, has no previous step and reports itself as root.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

/*
 * No joins to be built, simple use the alias for the root table
 */
public class RootJoinStep extends AbstractJoinStep implements IJoinStep {

    public RootJoinStep(IMappingService mappingService, TableMap aMap, String alias, String rootClassName) throws InternalRepositoryException {
        super(mappingService);
        table(aMap.getTable());
        alias(alias);
        path(rootClassName);
    }

    /**
     * Always null, which ends any walk back along previous() at the root.
     */
    public IJoinStep previous() {
        return null;
    }

    @Override
    public boolean isRoot() {
        return true;
    }
    
    public void markInclusion(){
        //nop;
    }

    

}
