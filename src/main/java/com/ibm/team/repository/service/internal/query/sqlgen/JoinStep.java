package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.Relationship;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * A join step for a single-valued reference or a multi-valued reference,
 * joining the table of the previous step to the table of this step.
 */
public class JoinStep extends AbstractJoinStep implements IJoinStep {
	
	
	// Storage for the columns of a join:
	//   1. the columns to join on from the source table
	//   2. the columns to join on from the target table
    static class JoinRelation {
        /**
         * Constructor for creating a join from parent to child in a relationship,
         * using all parent and child columns of the relationship.
         */
        public JoinRelation(Relationship r) {
        	this(r.getParentColumns(), r.getChildColumns());
        }
        /**
         * Parent and child lists are paired by position, so both must have the same length and
         * order; equiJoinOn pairs the nth source column with the nth target column.
         */
        public JoinRelation(List parent, List child) {
		    Iterator it = parent.iterator();
			while (it.hasNext()) {
				addColumn(it.next());
			}
            it = child.iterator();
		    while (it.hasNext()) {
		    	addTargetColumn(it.next());
		    }
        }
		public JoinRelation(Column col, Column target) {
        	addColumn(col);
        	addTargetColumn(target);
        }

        public JoinRelation(ColumnMap col, ColumnMap target) {
        	addColumn(col.getColumn());
        	addTargetColumn(target.getColumn());
        }
        /**
         * Accepts either a ColumnMap, which is unwrapped to its Column, or a Column; any other
         * type fails the cast with ClassCastException.
         */
        public void addColumn(Object o) {
        	Column c = null;
        	if (o instanceof ColumnMap) {
        		c = ((ColumnMap) o).getColumn();
        	} else {
        		c = (Column) o; 
        	}
        	columns().add(c);
        }		
        public void addTargetColumn(Object o) {
        	Column c = null;
        	if (o instanceof ColumnMap) {
        		c = ((ColumnMap) o).getColumn();
        	} else {
        		c = (Column) o; 
        	}
        	targetColumns().add(c);
        }		
        
	    private List fColumns = new ArrayList();
	    private List fTargetColumns = new ArrayList();
        
        /**
         * @return columns that will be used in the join from the source table. 
         */
		public List columns() {
			return fColumns;
		}

        /**
         * @return columns that will be used in the join from the target table.
         */
		public List targetColumns() {
			return fTargetColumns;
		}
		/**
		 * Replaces the list outright, so later addColumn calls write into the caller's list.
		 */
		public void columns(List c) {
			fColumns = c;
		}
		public void targetColumns(List c) {
			fTargetColumns = c;
		}
		
		/**
		 * @return the table of the first target column
		 */
		public Table targetTable() {
			// Assumes at least one target column; with an empty target list this throws
			// IndexOutOfBoundsException. All target columns are taken to share this first column's
			// table.
			return ((Column) targetColumns().get(0)).getTable();
		}
        /**
         * Generate an equi-join on the columns in this relation
         * @param b the builder to append to
         * @param alias the alias of the table to which the columns in this relation
         *   correspond
         * @param otherT the alias of the table to which the target columns correspond
         */
        public void equiJoinOn(JazzStringBuilder b, String alias, String otherT) {
            // Driven by the source columns only. If there are fewer target columns, it2.next()
            // throws NoSuchElementException, and extra target columns are ignored. An empty
            // relation appends nothing.
            Iterator it = columns().iterator();
            Iterator it2 = targetColumns().iterator();
            while (it.hasNext()) {
         	   // For two columns A, B against C, D this emits "a.A = t.C and a.B = t.D".
         	   b.append(alias)
         	    .append(".")
         	    .append(((Column) it.next()).getDbName())
         	    .append(" = ")
         	    .append(otherT)
                .append(".")
                .append(((Column) it2.next()).getDbName());
         	   if (it.hasNext()) {
                    b.append(" and ");
         	   }
            }
        }
        /**
         * Generate an equi-join on the columns in this relation
         * @param b the builder to append to
         * @param alias the alias of the table to which the columns in this relation
         *   correspond
         * @param columnList the expressions which the columns are
         *   joined with
         */
        public void equiJoinOn(JazzStringBuilder b, String alias, List<String> columnList) {
            // Each source column is paired with the expression at the same position in columnList,
            // which must hold at least as many entries.
            Iterator it = columns().iterator();
            Iterator<String> it2 = columnList.iterator();
            while (it.hasNext()) {
         	   b.append(alias)
         	    .append(".")
         	    .append(((Column) it.next()).getDbName())
         	    .append(" = ")
                .append(it2.next());
         	   if (it.hasNext()) {
                    b.append(" and ");
         	   }
            }
        }
    }
    
	public IJoinStep fPreviousJoinStep;

    private JoinRelation fRelation;
	private boolean fInclude = true;
	private boolean fInnerJoin = false;
    		
	/**
	 * Registers this step in prev's list of next steps, so every constructor must run with a
	 * non-null prev.
	 */
	public JoinStep(IMappingService mappingService, 
							MultivaluedFeatureMap m, 
	                        IJoinStep prev, 
	                        String aPath, 
	                        String anAlias) 
	throws InternalRepositoryException 
	{ 
		this(mappingService);
		table(m.getChildTableMap().getTable());
		previous(prev);
		prev.next().add(this);
		path(aPath);
		alias(anAlias);
		// create a join to the child table from this parent table
		// the join in sql will look like: "parent.parentColumns = child.childColumns" 
		relation(new JoinRelation(m.getOwningRelationship()));
	}
	
	protected JoinStep(IMappingService mappingService) {
		super(mappingService);
	}
	static final String SINGLE_VALUED_HELPER_MSG =
	    Messages.getServerString("JoinStep.SingleValuedHelpers");
	                          
	static final String JOIN_BUILT_IN_TYPE_MSG =
	    Messages.getServerString("JoinStep.BuiltInTypes");
	                          
	public JoinStep(IMappingService mappingService,
							SingleValuedFeatureMap m,
							AbstractORMap targetMap,
	                       	IJoinStep prev, 
	                       	String aPath, 
	                       	String anAlias) 
	throws InternalRepositoryException 
	{
		this(mappingService);
		// Helper references and built-in literal kinds have no item table to join, so they are
		// rejected before any mapping lookup.
		if (m.isHelperRef()) 
			throw new IllegalArgumentException(SINGLE_VALUED_HELPER_MSG);
		if (m.getKind() == FeatureKind.ITEM_BUILTIN_LITERAL) {
			throw new IllegalArgumentException(JOIN_BUILT_IN_TYPE_MSG);
		}
	    // use the item class rather than the referenced type itself
		EClass targetClass = 
			ItemUtil.getItemEClass(m.getEReferenceType());
	    ItemTableMap tableMap = 
	    	mappingService.getTableMapForEClass(targetClass);
	    table(tableMap.getTable());
		// create a join to the target table from this feature map's table in the relationship
		// the join in sql will look like: "this.fkForRef = target.itemId " 
	    Column refId =
	    	m.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId())
	    	.getFirstAttributeColumn().getColumn();
	    Column joinId = 
	    	tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId())
		     	.getFirstAttributeColumn().getColumn();
	    // Joins the reference's item id column (source side) to the target table's item id column.
	    relation(new JoinRelation(refId, joinId));
		previous(prev);
		prev.next().add(this);
		path(aPath);
		alias(anAlias);
	}
	/*
	 * the relationship should be on the feature map but we are 
	 * joining with the specified cast class
	 */
	public JoinStep(IMappingService mappingService,
							SingleValuedFeatureMap m,
							AbstractORMap targetMap,
	                       	IJoinStep prev, 
	                       	String aPath, 
	                       	String anAlias,
	                       	EClass aCast) 
	throws InternalRepositoryException 
	{
		this(mappingService);
		if (m.isHelperRef()) 
			throw new IllegalArgumentException(SINGLE_VALUED_HELPER_MSG);
		// Unlike the uncast constructor, the cast class is used directly as given, and the
		// built-in literal check is not applied here.
		EClass targetClass = aCast;
		
	    ItemTableMap tableMap = 
	    	mappingService.getTableMapForEClass(targetClass);
	    table(tableMap.getTable());
		// create a join to the target table from this feature map's table in the relationship
		// the join in sql will look like: "this.fkForRef = target.itemId " 
	    Column refId =
	    	m.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId())
	    	.getFirstAttributeColumn().getColumn();
	    Column joinId = 
	    	tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId())
		     	.getFirstAttributeColumn().getColumn();
	    relation(new JoinRelation(refId, joinId));
		previous(prev);
		prev.next().add(this);
		path(aPath);
		alias(anAlias);
	}
	public IJoinStep previous() {
		return fPreviousJoinStep;
	}
	
	public void previous(IJoinStep t) {
		fPreviousJoinStep = t;
	}
	/*
	 * @return the columns in this "from" join
	 */
	public List columns() {
		return relation().columns();
	}
	/* 
	 * @return the columns in the target
	 * table of this "from" join 
	 */
	public List targetColumns() {
		return relation().targetColumns();
	}	
	
	protected JoinRelation relation() {
		return fRelation;
	}

	protected void relation(JoinRelation r) {
		fRelation = r;
	}
	
	public Table targetTable() {
		return relation().targetTable();
	}
    /*
     * the sql equi-join on the columns
     */
    public void equiJoinOn(JazzStringBuilder b) {
    	// The source columns take the previous step's alias and the target columns take this
    	// step's alias, so previous() must be set before this is called.
    	relation().equiJoinOn(b, previous().alias(), alias());
    }
	@Override
	public String toString() {
		JazzStringBuilder b = new JazzStringBuilder();
		b.append(getClass().getSimpleName()).append("(")
		 .append(path()).append(", ")
		 .append(alias()).append(" ").append("-").append(" ");
		 // Needs relation and previous to be set, so calling toString on a half-built step throws
		 // NullPointerException.
		 equiJoinOn(b);
		 b.append(")");
		return b.toString();
	}


	@Override
	public void doNotInclude() {
		fInclude = false;
	}
	
	@Override
	public boolean isIncluded() {
		return fInclude;
	}
	
	@Override
	public boolean isRoot() {
		return false;
	}
	/*
	 * Append the equi-join between the previous step's alias
	 * and the subselect alias "x1"
	 */
	public void equiJoinForSubselectOn(JazzStringBuilder b) {
		// "x1" must match the alias that the caller gives the subselect table.
		relation().equiJoinOn(b, previous().alias(), "x1");	
	}
	@Override
	public boolean isInnerJoin(){
		return fInnerJoin; 
	}
	@Override
	public void setToInnerJoin(){
		fInnerJoin = true; 
	}	
}
