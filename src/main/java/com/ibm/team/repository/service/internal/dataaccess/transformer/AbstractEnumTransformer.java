package com.ibm.team.repository.service.internal.dataaccess.transformer;

import org.eclipse.emf.ecore.EEnum;

/**
 * Abstract class for database column items that translate to enum types via an
 * Impl class.
 */
public abstract class AbstractEnumTransformer extends AbstractPropertyTransformer {
    
    /**
     * Enum type whose literals the subclasses look up when turning a column value into an enum
     * instance.
     */
    protected EEnum eEnum;
        
    public AbstractEnumTransformer(String featurePath,  int columnNumber, EEnum eEnum) {
        super(featurePath, columnNumber);
        this.eEnum = eEnum;
    }
    
}
