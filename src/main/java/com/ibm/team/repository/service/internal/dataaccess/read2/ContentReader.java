/*
 * Reads an embedded Content object from a result set, serving both as an EObject reader and as a
 * single-valued feature reader, so the owning item's reader can treat it as one feature. Each read
 * creates a fresh object through the class factory and sets every single-valued feature in turn.
 * It skips any feature whose reader throws InvalidPropertyException. When the assembled content
 * has no content id, the read returns null. Content has no many-valued features, so result
 * processing and many-valued fetching do nothing.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.service.internal.dataaccess.transformer.InvalidPropertyException;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class ContentReader extends EObjectReader implements ISingleValuedFeatureReader {

	/**
	 * Keeps the map of the owning feature, so getFeature reports that feature and not one of the
	 * content's own features.
	 */
	private FeatureMap contentFeatureMap;		/* the map for the feature representing the content */
	
	public ContentReader(FeatureMap featureMap, List<ColumnMap> columnsToSelect, List singleValuedFeatureReaders, Map singleValuedFeatureReaderMap, Map manyValuedFeatureReaderMap)
	{
		// The object type comes from the feature's reference type and the table from the feature's
		// table map, so the content is read from the owner's table.
		super(featureMap.getEReferenceType(), featureMap.getTableMap(), singleValuedFeatureReaders,singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, columnsToSelect);

		contentFeatureMap = featureMap;
	}

	/**
	 * @see com.ibm.team.repository.service.internal.dataaccess.read2.ISingleValuedFeatureReader#getColumns()
	 */
	public List<ColumnMap> getColumns() {
		// The columns are the inherited allColumns list, one entry per column this reader takes
		// from the row.
		return allColumns;
	}

	/**
	 * @see com.ibm.team.repository.service.internal.dataaccess.read2.ISingleValuedFeatureReader#getNumberOfColumns()
	 */
	public int getNumberOfColumns() {
		return allColumns.size();
	}

	/**
     * @see com.ibm.team.repository.service.internal.dataaccess.read2.ISingleValuedFeatureReader#getFeature()
	 */
	public EStructuralFeature getFeature() {
		return contentFeatureMap.getFeature();
	}

	/**
	 * @see com.ibm.team.repository.service.internal.dataaccess.read2.IObjectReader#getType()
	 */
	public int getType() {
		return 2;
	}

    /**
     * @see com.ibm.team.repository.service.internal.dataaccess.read2.IObjectReader#transformToObject(java.sql.ResultSet)
     */
    public Object transformToObject(ResultSet resultSet) throws SQLException {
    	// A full-row read goes through the same null check as a partial read, so both paths give
    	// the same answer for content that has no id.
    	Content content = (Content) transformResultSetToObject(resultSet);
    	return processContent(content);
    }

    /**
     * Creates the content object from the result set; features that cannot be read
     * are left unset.
     */
    @Override
    protected Object transformResultSetToObject(ResultSet resultSet)
        throws SQLException 
	{
        EObject eObject = classFactory.create(clazz);
        Iterator featureReaderIterator = singleValuedFeatureReaders.iterator();
        while (featureReaderIterator.hasNext())
        {
            ISingleValuedFeatureReader featureReader = (ISingleValuedFeatureReader)featureReaderIterator.next();
            try {
                Object value = featureReader.transformToObject(resultSet);
                eObject.eSet(featureReader.getFeature(), value);
            } catch (InvalidPropertyException ipe) {
                // If we got a null value for a feature, just don't set a value
                // which is effectively setting it to null.
            }
        }
        return eObject;
    }
    
    private Object processContent(Content content) {
    	// A row whose content-id column reads as invalid leaves contentId unset, so an empty
    	// embedded content comes back as null rather than as a blank object; a null content stays
    	// null.
    	if(content != null && content.getContentId() == null)
    		return null;
   	
    	return content;
    }
    
	/**
     * @see com.ibm.team.repository.service.internal.dataaccess.read2.ISingleValuedFeatureReader#transformToObject(java.sql.ResultSet, int)
     */
    public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException {
    	// Reads starting at the given column, so the caller picks where the content's columns
    	// begin within the owner's row.
    	Content content = (Content) transformResultSetToObjectPartial(resultSet, singleValuedFeatureReaders, columnNumber);
    	return processContent(content);
    }
	

    @Override
    protected Object transformResultSetToObjectPartial(ResultSet resultSet, List featureReaders, int columnNumber)
        throws SQLException 
	{
        EObject eObject = classFactory.create(clazz);
        Iterator featureReaderIterator = featureReaders.iterator();
        while (featureReaderIterator.hasNext())
        {
            ISingleValuedFeatureReader featureReader = (ISingleValuedFeatureReader)featureReaderIterator.next();
            try {
                // Each reader gets the current offset, because the content's columns sit at the
                // caller's position and not at column 1.
                Object value = featureReader.transformToObject(resultSet, columnNumber);
                eObject.eSet(featureReader.getFeature(), value);
            } catch (InvalidPropertyException ipe) {
                // If we got a null value for a feature, just don't set a value
                // which is effectively setting it to null.
            }
            // The offset moves on by each reader's column count even after an
            // InvalidPropertyException, so later features stay aligned; starting at 5 with a
            // two-column reader, the next reader reads at 7.
            columnNumber += featureReader.getNumberOfColumns();
        }
        return eObject;
    }


    /**
     * @see com.ibm.team.repository.service.internal.dataaccess.read2.ContentReader#hasManyValuedFeatures()
     */
    public boolean hasManyValuedFeatures()
    {
    	// Content has no many-valued features
        return false;
    }

    /**
     * @see com.ibm.team.repository.service.internal.dataaccess.read2.EObjectReader#processResult(java.lang.Object, java.sql.ResultSet, java.util.Map, java.util.Map)
     */
    @Override
    protected void processResult(Object value, ResultSet rs, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {

    }

    /**
     * No many-valued objects for Content
     */
    public void getManyValuedFeatures(Connection connection, Map resultsMap) throws InternalRepositoryException {
        // Nothing is fetched, because content has no many-valued features and so no rows are added
        // to the results map.
        return;
    }
}
