package com.ibm.team.repository.service.db.provider;

import java.util.List;

/**
 * A named schema holding tables and views; a virtual schema only carries information about a
 * schema that already exists separately.
 */
public interface ISchema extends INamedElement {
    /**
     * Is this schema a virtual schema - that is, purely used to transport information which is 
     * already a separate schema in the database
     * 
     * @return true if this is a virtual schema
     */
    boolean isVirtual();
    List<? extends ITable> getTables();
    List<? extends IView> getViews();
}
