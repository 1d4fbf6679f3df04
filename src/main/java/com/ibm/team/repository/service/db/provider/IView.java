/*
 * Describes a named view by its select text and the schema holding it.
 */
package com.ibm.team.repository.service.db.provider;

public interface IView extends INamedElement {
    public String getSelect();
    public ISchema getSchema();
    
}
