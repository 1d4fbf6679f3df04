/*
 * Describes one step in a tree of table joins. Each step exposes its table and alias, links back
 * to its previous step and forward to its next steps, and has flags for inclusion, leaf or root
 * position, and inner versus outer join.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.List;

public interface IJoinStep
{

    Table table();

    String alias();

    String path();

    List next(); // List of JoinStep

    IJoinStep previous();

    DiscriminatorCollection discriminators();

    void discriminators(DiscriminatorCollection aCollection);

    void doNotInclude();

    boolean isIncluded();

    boolean isLeaf();

    boolean isRoot(); 

    boolean isInnerJoin();

    void setToInnerJoin();
    
    void markInclusion(IItemType type, List features, AstQuery query) throws InternalRepositoryException;

}
