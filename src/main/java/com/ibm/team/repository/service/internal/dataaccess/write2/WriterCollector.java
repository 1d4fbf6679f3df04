/*
 * Gathers, for one EClass and its TableMap, the columns, literal column values, feature savers and
 * collection savers used to write rows. Columns are appended in order, duplicates are rejected,
 * and each add returns the new column count. Savers go to the table's own lists unless an
 * inlined-feature level has been pushed. In that case they go to the top of a stack until it is
 * popped, so every push needs a matching pop. The getters return read-only views of the
 * table-level lists only.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.emf.ecore.EClass;

public class WriterCollector {
	private final EClass eClass;
	private final TableMap tableMap;
	private final List columnsToSet;
	private final List<ISaveFeature> featureSavers;
	private final List<ISaveCollection> collectionSavers;
	private Stack<List<ISaveFeature>> embeddedSavers;
	private Map literals;
	private Stack<List<ISaveCollection>> embeddedCollections;
	
	/**
	 * The EClass is the multivalued feature's reference type, and the table is that feature's own
	 * table.
	 */
	public WriterCollector(MultivaluedFeatureMap featureMap) {
		this(featureMap.getEReferenceType(), featureMap.getTableMap());
	}
	
	public WriterCollector(EClass eClass, TableMap map) {
		this.eClass = eClass;
		this.tableMap = map;
		this.columnsToSet = new ArrayList();
		this.featureSavers = new ArrayList<ISaveFeature>();
		this.collectionSavers = new ArrayList<ISaveCollection>();
	}
	
	/**
	 * The only check is that literals do not outnumber columns to set, so it passes when no
	 * literal was ever added.
	 */
	public void checkLiteralConsistency() throws InternalRepositoryException {
		if (literals == null)
			return;
		if (columnsToSet.size() < literals.size()) {
			throw new InternalRepositoryException(NLS.bind("Wrong number of columns and literals for table \"{0}\".", tableMap.getQualifiedName())); //$NON-NLS-1$
		}
	}
	
	/**
	 * Starts a new level of feature savers for an inlined feature. Until the matching
	 * {@link #popEmbeddedSavers()}, added feature savers go to this level instead of
	 * the table's own list. A stack is used so inlined features can nest.
	 */
	public void pushEmbeddedSaversForInlinedFeature() {
		if (embeddedSavers == null)
			embeddedSavers = new Stack<List<ISaveFeature>>();
		embeddedSavers.push(new ArrayList<ISaveFeature>());
	}
	
	/**
	 * Works like the feature-saver push: until popEmbeddedCollections, added collection savers go
	 * to this new level.
	 */
	public void pushEmbeddedCollectionsForInlinedFeature() {
		if (embeddedCollections == null)
			embeddedCollections = new Stack<List<ISaveCollection>>();
		embeddedCollections.push(new ArrayList<ISaveCollection>());
	}
	
	/**
	 * Must follow a matching push. With no push ever made, the stack is null; with all levels
	 * popped, Stack.pop throws EmptyStackException.
	 */
	public List<ISaveFeature> popEmbeddedSavers() {
		return embeddedSavers.pop();
	}
	
	public List<ISaveCollection> popEmbeddedCollections() {
		return embeddedCollections.pop();
	}

	/**
	 * Returns the column count after the last add; e.g. with 2 columns already set, adding 3
	 * returns 5. A duplicate throws part-way, leaving the columns before it added.
	 */
	public int addColumnsToSet(List colMaps) throws InternalRepositoryException {
		if (colMaps.isEmpty()) {
			throw new IllegalArgumentException("Expected at least one column."); //$NON-NLS-1$
		}
		else {
			int counter = -1;
			for (int i=0; i<colMaps.size(); i++) {
				counter = addColumnToSet((ColumnMap)colMaps.get(i));
			}
			return counter;
		}
	}
	
	public int addColumnToSet(ColumnMap colMap) throws InternalRepositoryException {
		// Duplicates are found with ColumnMap.equals through List.contains. The returned size is
		// the column's 1-based position.
		if( columnsToSet.contains(colMap) )
			throw new InternalRepositoryException(NLS.bind("{0}: column \"{1}\" is already in the list of columns to set.", colMap.computeFeaturePath(), colMap.getDbName()));
		
		columnsToSet.add(colMap);
		return columnsToSet.size();
	}
	
	public void addLiteral(ColumnMap colMap, Object literal) {
		// The map is created lazily, and a later literal for the same column replaces the earlier
		// one.
		if (literals == null)
			literals = new HashMap(5);
		literals.put(colMap, literal);
	}
	
	/**
	 * Returns null both when no literal was set and when the stored literal is null.
	 */
	public Object getLiteral(ColumnMap colMap) {
		if (literals == null)
			return null;
		return literals.get(colMap);
	}
	
	private List<ISaveFeature> getCurrentFeatureSavers() {
		// The top of the stack is the innermost inlined feature still open.
		if( embeddedSavers != null && !embeddedSavers.empty() )
			return embeddedSavers.peek();

		return featureSavers;
	}
	
	private List<ISaveCollection> getCurrentCollectionSavers() {
	    if( embeddedCollections != null && !embeddedCollections.empty() )
	        return embeddedCollections.peek();
	    
	    return collectionSavers;
	}

	public void addFeatureSaver(ISaveFeature saver) {
		if (saver == null)
			throw new IllegalArgumentException("Feature saver cannot be null."); //$NON-NLS-1$

		getCurrentFeatureSavers().add(saver);
	}
	
	public void addCollectionSaver(ISaveCollection saver) {
		if (saver == null)
			throw new IllegalArgumentException("Collection saver cannot be null."); //$NON-NLS-1$

		getCurrentCollectionSavers().add(saver);
	}

	public EClass getEClass() {
		return eClass;
	}
	
	public TableMap getMap() {
		return tableMap;
	}
	
	/**
	 * Savers added while an embedded level was open are not in these lists; they are reached only
	 * through the pop methods.
	 */
	public List getCollectionSavers() {
		return Collections.unmodifiableList(collectionSavers);
	}
	
	public List getColumnsToSet() {
		return Collections.unmodifiableList(columnsToSet);
	}
	
	public List getFeatureSavers() {
		return Collections.unmodifiableList(featureSavers);
	}
}
