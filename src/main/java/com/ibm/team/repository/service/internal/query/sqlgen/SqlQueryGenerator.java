/*
 * Turns an AstQuery into a SqlQuery. Each generate call builds a new QueryGenerator configured
 * with the query, the read access flag, the caller-supplied context info and the in-list temp
 * tables. It writes the SQL, then collects the output types, parameter types and argument position
 * map from that generator. Temp tables must be set through inListTempTables before generate is
 * called for the where clause to see them.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.util.InListValueTempTableManager;

public class SqlQueryGenerator {
    private IMappingService mappingService;
    private IComponentMetadataProviderManagerService cmpms;
    private AstQuery fQuery;
    /**
     * Stays off unless the five-argument constructor turns it on.
     */
    private boolean fReadAccessControl = false;
    private Object[] fUserSuppliedContextInfo;
    private InListValueTempTableManager fTempTables;
    
    static final String QUERY_NULL_MSG = Messages.getServerString("SqlQueryGenerator.QueryNull"); //$NON-NLS-1$
    
    /**
     * A null query is rejected here, so generate can rely on having one.
     */
    public SqlQueryGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, AstQuery q) throws InternalRepositoryException {
        this.mappingService = mappingService;
        this.cmpms = cmpms;
        if(q==null) throw new InternalRepositoryException(QUERY_NULL_MSG);
        query(q);
    }

    public SqlQueryGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, AstQuery q, boolean readAccessFlag, Object[] contextIds) throws InternalRepositoryException {
        this.mappingService = mappingService;
        this.cmpms = cmpms;
        if(q==null) throw new InternalRepositoryException(QUERY_NULL_MSG);
        readAccessControl(readAccessFlag);
        userSuppliedContextInfo(contextIds);
        query(q);
    }
    
    public AstQuery query() {
        return fQuery;
    }

    public void query(AstQuery q) {
        fQuery = q;
    }
    
    public void inListTempTables(InListValueTempTableManager m){
        fTempTables = m;
    }
    
    private InListValueTempTableManager tempTables(){
        return fTempTables;
    }

    /**
     * A fresh generator on each call keeps cached state, such as the item projection and joins,
     * from carrying over between generate calls.
     */
    private QueryGenerator queryGen(){
        QueryGenerator g =  new QueryGenerator(cmpms, mappingService);
        g.query(query());
        g.readAccessControl(readAccessControl());
        g.userSuppliedContextInfo(userSuppliedContextInfo());
        g.tempTables(tempTables());
        return g;
    }
    
    public SqlQuery generate() throws InternalRepositoryException {
        SqlQuery q = new SqlQuery();
        QueryGenerator g = queryGen();
        q.query(g.toSqlQuery());
        q.outputShape(g.outputTypes());
        q.parmTypes(query().getParameterTypes());
        // Read after toSqlQuery, since the clause generators are handed this map while they write
        // the SQL.
        q.inputArgMap(g.argPositionMap());
        return q;
    }

    private boolean readAccessControl() {
        return fReadAccessControl;
    }

    private void readAccessControl(boolean aFlag) {
        fReadAccessControl = aFlag;
    }
    
    public Object[] userSuppliedContextInfo() {
        return fUserSuppliedContextInfo;
    }

    private void userSuppliedContextInfo(Object[] uuids) {
        fUserSuppliedContextInfo = uuids;
    }
    
    
    
}
