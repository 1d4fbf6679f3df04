/*
 * Base join step for SQL generation, holding a table, alias, path, discriminator collection and a
 * list of following steps. Its defaults report the step as included, outer-joined and not the
 * root. markInclusion checks each path that uses the step and calls doNotInclude only when no path
 * needs the join. doNotInclude and setToInnerJoin do nothing here, so calling them changes nothing
 * unless a subclass overrides them. The from-clause generator reads alias, table, discriminators
 * and the inclusion and join flags to write each join.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractJoinStep implements ISqlGenerator {

    private Table fTable;

    private String fAlias;

    private String fPath;

    /**
     * Steps that follow this one; isLeaf is true while this list is empty.
     */
    private List fNext = new ArrayList();

    private DiscriminatorCollection fDiscriminators;
    
    /**
     * Used by newPath to resolve each path against the mapping.
     */
    protected IMappingService mappingService;

    protected AbstractJoinStep(IMappingService mappingService) {
    	this.mappingService = mappingService;
    }

    public void table(Table table) {
        fTable = table;
    }

    public Table table() {
        return fTable;
    }

    public String alias() {
        return fAlias;
    }

    public void alias(String alias) {
        fAlias = alias;
    }

    public String path() {
        return fPath;
    }

    public void path(String aPath) {
        fPath = aPath;
    }
    
    public DiscriminatorCollection discriminators() {
        return fDiscriminators;
    }
    
    public void discriminators(DiscriminatorCollection c) {
        fDiscriminators = c;
    }

    /**
     * Always true here, and doNotInclude cannot change that, so an instance of this class is never
     * skipped when the from clause is written.
     */
    public boolean isIncluded() {
        return true;
    }
    
    public void doNotInclude() {
        // do nothing
    }
    public void setToInnerJoin() {
        // do nothing here
    }

    public boolean isInnerJoin() {
        return false;
    }
    
    public boolean isLeaf() {
        return next().isEmpty();
    }
    
    public boolean isRoot() {
        return false;
    }
    
    public List next() {
        return fNext ;
    }
    
    /**
     * Returns early, leaving inclusion as it is, as soon as one path needs the join. doNotInclude
     * runs only if every path passes all checks, and also when paths is empty. An attribute path
     * can go without the join only if it is a primary key that is neither after a many step nor
     * generic. A single-valued reference needs an in-lined ref that is not generic and is not the
     * target of an item query. For example, with two paths where the first is a non-key attribute,
     * the loop returns on that first path and the step stays included.
     */
    public void markInclusion(IItemType start, List paths, AstQuery aQuery) throws InternalRepositoryException {
        for (Iterator iter = paths.iterator(); iter.hasNext();) {
        	// The list must hold Strings, or the cast throws ClassCastException.
        	String path = (String) iter.next();
            Path p = newPath(path, start);
            if(p.isAttribute()) {
                if(! p.isPrimaryKey()) {
                    return;
                }
                if(p.isPreviousManyStep()) {
                    return;
                }
            	if (p.isGenericPrimaryKey()) {
            		return;
            	}
            } else if(! p.isMany()) {
                if(! p.isInLinedRef()) {
                    return;
                }
                if(isTargetPathForItemQuery(aQuery, p)) {
                    return;
                }
                if(p.isGeneric()) {
                    return;
                }
            } else {
                // a many step may only be left out when it is used solely in
                // is-empty or state extension predicates
                if(! aQuery.isOnlyInIsEmptyPredicate(p.path())
                && ! aQuery.isOnlyInStateExtensionPredicates(p.path())) {
                    return;
                }
            }
        }
        doNotInclude();
    }

    /**
     * True only for an item query, meaning one with an empty select list, whose target path
     * matches this path.
     */
    private boolean isTargetPathForItemQuery(AstQuery q, Path p) {
        if (! q.getSelectList().isEmpty()) {
            return false;
        }
        if (q.getTargetPath() != null) {
            return p.isSameAs(q.getTargetPath().getPath());
        }
        return false;
    }
    
    /**
     * Drops everything up to and including the first dot, so "q.owner.name" becomes "owner.name".
     * With no dot, indexOf gives -1 and the whole string is kept.
     */
    private Path newPath(String complexPath, IItemType start) {
        String simplePath = complexPath.substring(complexPath.indexOf(".") + 1);
        return new Path(mappingService, simplePath, start);
    }

    // debugging
    public String toString() {
        // Gives "ClassName(path, alias)".
        StringBuffer builder = new StringBuffer();
        builder.append(this.getClass().getSimpleName()).append("(").append(path()).append(", ").append(alias()).append(")");
        return builder.toString();
    }
}
