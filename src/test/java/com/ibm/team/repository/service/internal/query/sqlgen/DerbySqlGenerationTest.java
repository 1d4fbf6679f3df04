package com.ibm.team.repository.service.internal.query.sqlgen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.emf.ecore.EClass;
import org.junit.Test;

import com.ibm.team.repository.common.internal.queryast.AggregateFunction;
import com.ibm.team.repository.common.internal.queryast.AggregateFunctionType;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.queryast.Comparison;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.QueryDataElement;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.metadata.RepositoryComponentMetadataProvider;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.schemagen.DbProviderRegistry;
import com.ibm.team.repository.service.internal.schemagen.GenerationContext;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

/**
 * The SQL that query generation writes for Derby for a simple item query, over the OR mapping the
 * repository's metadata provider computes from the model. The metadata services, which need the
 * database in the server, are stood in for by a lookup over that provider; the schema is named as
 * its logical name.
 */
public class DerbySqlGenerationTest {

    private RepositoryComponentMetadataProvider provider;

    private ItemTableMap rootMap(EClass eClass) throws Exception {
        for (ItemTableMap map : provider.getSchemaMap().getRoots()) {
            if (map.getItemClass() == eClass) {
                return map;
            }
        }
        return null;
    }

    /**
     * @return the stand-in for the metadata services, which is also the mapping service; it
     *         fills {@link #provider}
     */
    private IComponentMetadataProviderManagerService metadata() throws Exception {
        TestServer.get();
        final IDbProvider derby = DbProviderRegistry.INSTANCE.getProvider("DERBY"); //$NON-NLS-1$
        final Object[] services = new Object[1];
        InvocationHandler handler = (proxy, method, args) -> {
            switch (method.getName()) {
            case "getDbProvider": //$NON-NLS-1$
                return derby;
            case "getGenerationContext": //$NON-NLS-1$
                return new GenerationContext((IPersistentMappingService) services[0], (String) args[0], (String) args[1]);
            case "getSchemaNameForPackage": //$NON-NLS-1$
                return ((String) args[1]).toUpperCase(Locale.ENGLISH);
            case "getProviderForPackage": //$NON-NLS-1$
                return provider;
            case "getSchema": //$NON-NLS-1$
                return provider.getSchemaMap().getSchema();
            case "getTableMapForEClass": //$NON-NLS-1$
                return rootMap((EClass) args[0]);
            case "getTableMapFor": //$NON-NLS-1$
                return rootMap(ItemUtil.getTypeEClass((Type) args[0]));
            default:
                throw new UnsupportedOperationException(method.getName());
            }
        };
        services[0] = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
                IComponentMetadataProviderManagerService.class, IMappingService.class, IPersistentMappingService.class }, handler);
        IComponentMetadataProviderManagerService metadata = (IComponentMetadataProviderManagerService) services[0];
        provider = new RepositoryComponentMetadataProvider(metadata, (IMappingService) metadata, RepositoryPackage.eNS_URI);
        return metadata;
    }

    @Test
    public void contributorQueryByUserIdOrName() throws Exception {
        IComponentMetadataProviderManagerService metadata = metadata();
        ContributorQueryModel model = ContributorQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        query.filter(model.userId()._eq(query.newStringArg())._or(model.name()._ignoreCaseLike(query.newStringArg(), '!')));
        query.orderByAsc(model.name());
        SqlQuery sql = new SqlQueryGenerator(metadata, (IMappingService) metadata, (AstQuery) query).generate();
        // an item query selects the ids and states; the values, the like escape too, come as parameters
        assertEquals("select t1.ITEM_ID, t1.STATE_ID from REPOSITORY.CONTRIBUTOR t1" //$NON-NLS-1$
                + " where (t1.USER_ID = ? or upper(t1.NAME) like upper(?) escape ?) order by t1.NAME asc", sql.query()); //$NON-NLS-1$
        assertArrayEquals(new Object[] { "alice", "a!_%", "!" }, sql.expandedParms(new Object[] { "alice", "a!_%" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }

    @Test
    public void dataQueryGroupsThenHasThenOrders() throws Exception {
        IComponentMetadataProviderManagerService metadata = metadata();
        ContributorQueryModel model = ContributorQueryModel.ROOT;
        AstQuery query = (AstQuery) IDataQuery.FACTORY.newInstance(model);
        query.select(model.name());
        query.select(AggregateFunction.create(AggregateFunctionType.COUNT_LITERAL, null, false));
        query.getGroupBys().add((FeaturePath) model.name());
        // the AST has no public setter for having; it is set as an EMF feature
        query.eSet(query.eClass().getEStructuralFeature("having"), Comparison.create(Comparison.GT, //$NON-NLS-1$
                AggregateFunction.create(AggregateFunctionType.COUNT_LITERAL, null, false), (QueryDataElement) query.newIntegerArg()));
        query.orderByAsc(model.name());
        SqlQuery sql = new SqlQueryGenerator(metadata, (IMappingService) metadata, query).generate();
        // a data query's clauses come as SQL wants them: group by, then having, then order by
        assertEquals("select t1.NAME, count(*) from REPOSITORY.CONTRIBUTOR t1" //$NON-NLS-1$
                + " group by t1.NAME having count(*) > ? order by t1.NAME asc", sql.query()); //$NON-NLS-1$
    }

    @Test
    public void theRootNameIsThePathOfTheRootTable() throws Exception {
        IComponentMetadataProviderManagerService metadata = metadata();
        AstQuery ast = (AstQuery) IItemQuery.FACTORY.newInstance(ContributorQueryModel.ROOT);
        // as the query generator builds them
        TableJoins joins = new TableJoins((IMappingService) metadata, ast, new ArrayList<String>(), "t"); //$NON-NLS-1$
        assertEquals("t1", joins.rootTableExpression().alias()); //$NON-NLS-1$
        assertEquals("t1", joins.tableAlias(ast.getRootName())); //$NON-NLS-1$
    }
}
