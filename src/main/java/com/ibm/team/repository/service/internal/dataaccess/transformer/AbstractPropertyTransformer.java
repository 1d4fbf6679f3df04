package com.ibm.team.repository.service.internal.dataaccess.transformer;

/**
 * Base class for transformers that read a property from a database column.
 */
public abstract class AbstractPropertyTransformer implements IPropertyTransformer {
    
    /**
     * EMF feature path of the property; used only to name the property in error messages here.
     */
    protected String featurePath;
    /**
     * One-based JDBC column index read by the single-argument transformToObject.
     */
    protected int columnNumber;
        
    public AbstractPropertyTransformer(String featurePath,  int columnNumber) {
        this.featurePath = featurePath;
        this.columnNumber = columnNumber;
    }
    
}
