/*
 * Turns a parsed query into one SQL select statement. toSqlOn writes, in order, an optional common
 * table expression of readable contexts, the select list, then the from, where, group by, having
 * and order by parts. Each clause goes to its own generator, built over the same query, table
 * joins, argument position map and read access flag. An empty select list means an item query,
 * which projects item id, state id and, for inheritance hierarchies, the discriminator; otherwise
 * each select element is projected. itemProjection records what was projected so that distinct
 * order bys and group bys can be checked against it. The table joins are built lazily on first
 * use, so extra paths and the alias prefix must be set before then.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.OrderBy;
import com.ibm.team.repository.common.internal.queryast.QueryDataElement;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class QueryGenerator extends AbstractSqlGenerator {

    /**
     * Holds the feature path strings of the select list for data queries; for item queries the
     * qualified item id and state id columns are added as they are written. It is created lazily
     * from the select list.
     */
    private HashSet fItemProjection;
    /**
     * Handed to TableJoins when it is created, so paths added after the first tableJoins call are
     * not joined.
     */
    private List fExtraPaths;
    /**
     * Alias prefix handed to TableJoins at creation; it stays null unless set.
     */
    private String fTableAliasPrefix;
    /**
     * Cached so that the instance receiving order by positions while the projection is written is
     * the same one that later writes the order by clause.
     */
    private GroupAndOrderByClauseGenerator fGroupAndOrderByGen; 

    static final String GROUP_BY_ERROR_MSG = Messages.getServerString("QueryGenerator.DataQueryWithGroupBys"); //$NON-NLS-1$
    
    public QueryGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService) {
        super(cmpms, mappingService);
    }

    public List extraPaths(){
        if(fExtraPaths==null) fExtraPaths = new ArrayList();
        return fExtraPaths;
    }
    
    public HashSet itemProjection(){
        if(fItemProjection==null) {
            fItemProjection = defaultItemProjection();
        }
        return fItemProjection;
    }
    
    /**
     * Writes the whole statement into a fresh builder and returns its text.
     */
    public String toSqlQuery() throws InternalRepositoryException {
        JazzStringBuilder b = new JazzStringBuilder();
        toSqlOn(b);
        return b.toString();
    }
    
    /**
     * An empty select list marks an item query; either way the returned types follow the order of
     * the projected columns.
     */
    public List outputTypes() throws InternalRepositoryException {
        if(query().getSelectList().isEmpty()) return outputTypesForItemQuery();
        return outputTypesForDataQuery();
    }
    
    /**
     * Names the common table expression: DB2 and SQL Server declare the column list as
     * ctx(ctx_uuid), while Oracle names only ctx and renames the column inside the select instead.
     */
    private void contextTableDefOn(JazzStringBuilder b) throws InternalRepositoryException {
        if(isDB2() || isSqlServer()){
            b.append("ctx").openParen().append("ctx_uuid").closeParen(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if(isOracle()){
            b.append("ctx"); //$NON-NLS-1$
        }
    }
    
    /**
     * Writes a one-row select of the current user's UUID in the form each DBMS accepts: a values
     * row for DB2 UDB, sysibm.sysdummy1 for DB2 z and i, dual for Oracle, and a select with no
     * from for SQL Server. Any other DBMS gets nothing written.
     */
    private void readAccessConstantValuesConstructionOn(JazzStringBuilder b) throws InternalRepositoryException {
        UUID userId = TeamServiceContext.getCurrent().getContributorUUID();
        if(isDB2UDB()) {
            b.append(" values ").openParen().singleQuote(userId.getUuidValue()).closeParen(); //$NON-NLS-1$
        }
        else if(isDB2z() || isDB2i()){
            b.append("select ").singleQuote(userId.getUuidValue()).append(" from ").append(" sysibm.sysdummy1 "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        else if(isOracle()){
            b.append("select ").singleQuote(userId.getUuidValue()).append(" from ").append(" dual "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$            
        }
        else if(isSqlServer()){
            b.append("select ").singleQuote(userId.getUuidValue()); //$NON-NLS-1$
        }
    }
    
    /**
     * Writes "with ctx ... as (select context column from CONTEXT_MEMBERS where member in (user,
     * PUBLIC) union user row)". For example, a user who is a member of contexts A and B yields ctx
     * rows A, B, any contexts PUBLIC is a member of, and the user's own UUID.
     */
    private void readAccessControlTempTableOn(JazzStringBuilder b) throws InternalRepositoryException {
        Table contextMemberTable = getRepoTable("CONTEXT_MEMBERS"); //$NON-NLS-1$
        
        String contextUuidCol = contextMemberTable.getColumnName("CONTEXT_UUID"); //$NON-NLS-1$
        String memberUuidCol = contextMemberTable.getColumnName("MEMBER_UUID"); //$NON-NLS-1$
        UUID userId = TeamServiceContext.getCurrent().getContributorUUID();
        b.append("with "); //$NON-NLS-1$

        contextTableDefOn(b);
        
        b.append(" as ").openParen() //$NON-NLS-1$
         .append("select ").append(contextUuidCol);//$NON-NLS-1$
        
        // Oracle's ctx definition has no column list, so the column is renamed to ctx_uuid here.
        if(isOracle()){
            b.append(" as ").append("ctx_uuid");//$NON-NLS-1$ //$NON-NLS-2$
    }
        
        b.append(" from ").append(contextMemberTable.getQualifiedName()) //$NON-NLS-1$ 
         .append(" where ").append(memberUuidCol).append(" in").openParen().singleQuote(userId.getUuidValue()) //$NON-NLS-1$ //$NON-NLS-2$ 
          .commaSpace().singleQuote(IContext.PUBLIC.getUuidValue()).closeParen()
        .space()
         .append(" union "); //$NON-NLS-1$
        // The union adds the user's UUID itself as one more context row.
        readAccessConstantValuesConstructionOn(b);
        b.closeParen().space();
        // note that each DBMS has different syntax for internally named temp tables
    }
    
    /**
     * Builds a new from clause generator on each call. It shares the table joins and argument
     * position map, so any parameters it writes are numbered along with the rest of the statement.
     */
    protected FromClauseGenerator fromClause() throws InternalRepositoryException {
        FromClauseGenerator f = new FromClauseGenerator(cmpms, mappingService);
        f.tableJoins(tableJoins());
        f.readAccessControl(readAccessControl());
        f.userSuppliedContextInfo(userSuppliedContextInfo());
        f.argPositionMap(argPositionMap());
        f.query(query());
        return f;
    }

    /**
     * Like fromClause, this builds a fresh generator over the shared joins and position map; it
     * also receives this generator as its parent, plus the in-list temp tables.
     */
    protected WhereClauseGenerator whereClause() throws InternalRepositoryException {
        WhereClauseGenerator w = new WhereClauseGenerator(cmpms, mappingService);
        w.query(query());
        w.tableJoins(tableJoins());
        w.argPositionMap(argPositionMap());
        w.readAccessControl(readAccessControl());
        w.parentQueryGenerator(this);
        w.tempTables(tempTables());
        return w;
    }

    protected GroupAndOrderByClauseGenerator groupAndOrderBy() throws InternalRepositoryException {

        if (fGroupAndOrderByGen == null) {
            fGroupAndOrderByGen = new GroupAndOrderByClauseGenerator(cmpms, mappingService);
            fGroupAndOrderByGen.query(query());
            fGroupAndOrderByGen.tableJoins(tableJoins());
            fGroupAndOrderByGen.readAccessControl(readAccessControl());
        }
        return fGroupAndOrderByGen;
    }

    @Override
    public void toSqlOn(JazzStringBuilder b) throws InternalRepositoryException {
        // The ctx expression is written only when read access control is on, the dialect uses the
        // temp table, and the caller supplied no context info.
        if(readAccessControl() && useTempTableWithReadAccess() && userSuppliedContextInfo()==null){
            readAccessControlTempTableOn(b);
        }
        b.append("select "); //$NON-NLS-1$
        if(query().isDistinct()) b.append("distinct "); //$NON-NLS-1$

        // Aliases used are cleared before the projection, so afterwards they hold only the aliases
        // the select list touched, which setInnerOuterJoins reads.
        resetAliasesUsed();
        createProjectionClause(b);

        setInnerOuterJoins();
        // Cleared again after the join choice, so the later clauses do not see the projection's
        // aliases.
        resetAliasesUsed();

        fromClause().toSqlOn(b);
        whereClause().toSqlOn(b);
        // Group by is written here and the having clause must follow it; order bys are appended
        // last by the same cached generator.
        groupAndOrderBy().toSqlOn(b);
        addHavingClause(b);
        if(!query().getOrderBys().isEmpty()) groupAndOrderBy().addOrderBys(b);
    }

    private void addHavingClause(JazzStringBuilder b) throws InternalRepositoryException {
        if(query().getHaving()==null) return;
        b.append(" having "); //$NON-NLS-1$

        predicateGen(query().getHaving()).toSqlOn(b);
    }

    
    /**
     * For data queries, turns every join from the first one up to the earliest alias the
     * projection used into an inner join. Example: with aliases t0, t1, t2, t3 and a projection
     * using t2 and t3, min becomes 2, so joins 0, 1 and 2 become inner. Nothing changes with one
     * table or when the projection uses the first alias. An alias missing from the list gives
     * index -1, and then no join changes either.
     */
    private void setInnerOuterJoins() throws InternalRepositoryException {
        if(query().getSelectList().isEmpty()) return;

        List l = tableJoins().aliases();
        int min = l.size()-1;
        if(min==0) return; //there is only one table
        Iterator it = aliasesUsed().iterator();
        while(it.hasNext()){
            String each = (String) it.next();
            min = Math.min(min, l.indexOf(each));
            if(min==0) return;
        }
        for(int i=0; i<min+1; i++) {
            ((IJoinStep) tableJoins().joins().get(i)).setToInnerJoin();
        }
    }

    /**
     * Writes the projection, then any columns that distinct order bys need, then checks the group
     * bys; n is the number of columns written so far, and new positions count on from it.
     */
    private void createProjectionClause(JazzStringBuilder b) throws InternalRepositoryException {
        int n;
        if(query().getSelectList().isEmpty()) n = createItemProjectionClause(b);
        else n = createDataProjectionClause(b);
        addExtraOrderByColumns(n, b);
        checkGroupByColumns();
    }

    /**
     * With distinct, order by columns not already in the projection are appended to it. Item
     * queries compare qualified column names and data queries compare feature paths, matching what
     * itemProjection holds in each case. n is the running 1-based column count: with three item
     * columns, the first DB2 locale-aware column added is recorded at position 4.
     */
    private void addExtraOrderByColumns(int selectListSize, JazzStringBuilder b) throws InternalRepositoryException {
        if(!query().isDistinct()) return;
        if(query().getOrderBys().isEmpty()) return;
        
        int n = selectListSize;
        Iterator it = query().getOrderBys().iterator();
        if(query().getSelectList().isEmpty()) {
            while(it.hasNext()){
                OrderBy eachOrderBy = (OrderBy) it.next();
                String alias = getAlias(eachOrderBy.getField().getPath());
                String aCol = toQualifiedName(alias, getColumnName(eachOrderBy.getField().getPath()));
                if(!itemProjection().contains(aCol)) {
                    n++;
                    b.commaSpace();
                    // Locale-aware ordering on DB2 projects an expression and records its column
                    // number for the order by.
                    if(isDB2() && eachOrderBy.isUsingLocale()){
                        groupAndOrderBy().addLanguageAwareDB2(eachOrderBy.getField(),b);
                        groupAndOrderBy().addPosition(eachOrderBy.getField(), n);
                    }
                    else if (isSqlServer() && eachOrderBy.isUsingLocale()){
                        groupAndOrderBy().addLanguageAwareSqlServer(eachOrderBy.getField(), b);
                    }
                    else{//order by columns missing from the projection are added to it
                        b.append(aCol);
                    }
                }
            }
        }
        else {
            while(it.hasNext()){//the data query case
                OrderBy eachOrderBy = (OrderBy) it.next();
                if(!itemProjection().contains(eachOrderBy.getField().getPath())){
                    n++;
                    b.commaSpace();
                    if(isDB2() && eachOrderBy.isUsingLocale()){
                        groupAndOrderBy().addLanguageAwareDB2(eachOrderBy.getField(),b);
                        groupAndOrderBy().addPosition(eachOrderBy.getField(), n);
                    }
                    else if (isSqlServer() && eachOrderBy.isUsingLocale()){
                        groupAndOrderBy().addLanguageAwareSqlServer(eachOrderBy.getField(), b);
                    }
                    else{
                        addQueryDataElement(eachOrderBy.getField(), b);
                    }
                }
                else{
                    // A path that is already projected still gets a second, locale-aware
                    // expression on DB2 and SQL Server; only DB2 records its position.
                    if(isDB2() && eachOrderBy.isUsingLocale()){
                        n++;
                        b.commaSpace();
                        groupAndOrderBy().addLanguageAwareDB2(eachOrderBy.getField(), b);
                        groupAndOrderBy().addPosition(eachOrderBy.getField(), n);
                    }
                    else if (isSqlServer() && eachOrderBy.isUsingLocale()){
                        b.commaSpace();
                        groupAndOrderBy().addLanguageAwareSqlServer(eachOrderBy.getField(), b);
                    }
                }
            }
        }
    }
    
    /**
     * Applies to data queries only: every group by path must be a feature path of the select list,
     * and the first one missing fails the query with GROUP_BY_ERROR_MSG.
     */
    private void checkGroupByColumns() throws InternalRepositoryException {
        if(query().getGroupBys().isEmpty()) return;
        
        if(query().getSelectList().isEmpty()){
            //item queries are not checked
            return;
        }
        
        Iterator it = query().getGroupBys().iterator();
        while(it.hasNext()){
            FeaturePath eachPath = (FeaturePath) it.next();
            if(itemProjection().contains(eachPath.getPath())) continue;
            //this path is not included in the select list
            throw new InternalRepositoryException(GROUP_BY_ERROR_MSG);
        }
    }
    
    /**
     * Only FeaturePath elements of the select list are recorded, by their path string.
     */
    private HashSet defaultItemProjection(){
        HashSet aSet = new HashSet();
        Iterator it = query().getSelectList().iterator();
        while(it.hasNext()){
            Object each = it.next();
            if(each instanceof FeaturePath){
                aSet.add(((FeaturePath) each).getPath());
            }
        }
        return aSet;
    }

    
    /**
     * Writes the select elements separated by commas and returns their count, which
     * addExtraOrderByColumns continues from.
     */
    protected int createDataProjectionClause(JazzStringBuilder b) throws InternalRepositoryException {
        int n = 0;
        Iterator it = query().getSelectList().iterator();
        while(it.hasNext()){
            QueryDataElement each = (QueryDataElement) it.next();
            addQueryDataElement(each, b);
            n++;
            if(it.hasNext()) { b.append(", "); } //$NON-NLS-1$
        }
        return n;
    }
    
    /**
     * Gives one JDBC type per select element, in select list order.
     */
    protected List outputTypesForDataQuery() throws InternalRepositoryException {
        Iterator it = query().getSelectList().iterator();
        List out = new ArrayList();
        while(it.hasNext()){
            QueryDataElement each = (QueryDataElement) it.next();
            out.add(getJdbcType(each));
        }
        return out;
    }

    /**
     * Order is item id, state id, then discriminator, as the projection writes them.
     */
    private List outputTypesForItemQuery() throws InternalRepositoryException {
        // With a target path, the target's class and table map describe the result; otherwise the
        // root's do.
        EClass aClass = (query().getTargetPath()==null) ? query().getRootEClass() : targetEClass();
        ItemTableMap aTableMap = (query().getTargetPath()==null) ? rootTableMap() : targetTableMap();
        
        List out = new ArrayList();
        out.add(getJdbcType(aClass,"itemId")); //$NON-NLS-1$
        out.add(getJdbcType(aClass,"stateId")); //$NON-NLS-1$
        if(aTableMap.isInheritanceHierarchy()){
            out.add(getJdbcType(aTableMap.getInheritanceDiscriminatorColumn().getJdbcType()));
        }
        
        return out;
    }
   
    /**
     * Returns 2, or 3 when the table map is an inheritance hierarchy. Only item id and state id go
     * into itemProjection; the discriminator column is written but not recorded.
     */
    private int createItemProjectionClause(JazzStringBuilder b) throws InternalRepositoryException {
        int n = 0;
        ItemTableMap aTableMap = (query().getTargetPath()==null) ? rootTableMap() : targetTableMap();
        String alias = getAlias((query().getTargetPath()==null) ? new String() : query().getTargetPath().getPath());
        String aCol = toQualifiedName(alias, resultItemIdColumnName());
        b.append(aCol);
        n++;
        itemProjection().add(aCol);
        
        aCol = toQualifiedName(alias, resultStateIdColumnName());
        b.append(", ").append(aCol);//$NON-NLS-1$
        n++;
        itemProjection().add(aCol);
        
        if(aTableMap.isInheritanceHierarchy()){
            b.append(", ").append(//$NON-NLS-1$
                    toQualifiedName(alias, aTableMap.getInheritanceDiscriminatorColumn().getDbName()));
            n++;
        }
        return n;
    }


    protected String tableAliasPrefix() {
        return fTableAliasPrefix;
    }
    public void tableAliasPrefix(String anAlias) {
        fTableAliasPrefix = anAlias;
    }
    
    /**
     * Maps the stateId feature of the query's return type to columns and takes the database name
     * of the first column.
     */
    private String resultStateIdColumnName() throws InternalRepositoryException {
        Path path =new Path(mappingService, "stateId", query().getReturnType()); //$NON-NLS-1$
        List colMaps = path.getColumnMapsForPath();
        return ((ColumnMap) colMaps.get(0)).getColumn().getDbName();
    }
    
    /**
     * Creates the joins lazily from the query, extraPaths and tableAliasPrefix, so later changes
     * to those have no effect on the joins.
     */
    @Override
    protected TableJoins tableJoins() throws InternalRepositoryException {
        if(super.tableJoins()==null) 
          tableJoins(new TableJoins(mappingService, query(), extraPaths(), tableAliasPrefix()));
        return super.tableJoins();
    }
    
}
