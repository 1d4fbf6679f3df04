/*
 * Builds, for one AstQuery, the ordered list of join steps (the root table first) and a map from
 * dotted feature paths to the join step whose table holds each path's data. The constructor walks
 * every path of the query plus any extra paths, one step at a time, following the relational
 * mapping. It adds a new join for single item references and many-valued features, and maps other
 * steps onto an existing join. After the walk, leaf joins are asked whether they can be inlined
 * into their previous step. The SQL generators then query the result for table aliases, join
 * targets, primary-key columns and root discriminators.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public class TableJoins implements ISqlGenerator {

	static final String NO_FEATURE_MAP_MSG = Messages.getServerString("TableJoins.NoFeatureMapForPath");
	static final String NO_ALIAS_MSG = Messages.getServerString("TableJoins.NoAliasForTable");

	private IMappingService mappingService;
	
	/**
	 * Counter behind table aliases; it starts at 1, so the root alias is prefix plus 1, e.g. "t1",
	 * and each later join takes the next number.
	 */
	private int fTableNo = 1;
	/**
	 * Separate counter for join-table aliases, giving j1, j2, … independently of the table
	 * counter.
	 */
	private int fJoinTableNo = 1;
	/**
	 * Holds IJoinStep objects in creation order; index 0 is always the root step, which
	 * rootTableExpression and addJoinForFeature rely on.
	 */
	private List fJoins = new ArrayList();
	private AstQuery fQuery;
	/**
	 * Keys are full paths starting with the root name, such as "A.owner.name"; values are
	 * IJoinStep objects, not alias strings.
	 */
	private Map fPathsToAliases;
	private String fAliasPrefix;

	public TableJoins(IMappingService mappingService, AstQuery q, List extraPaths, String anAlias) throws InternalRepositoryException {
		this.mappingService = mappingService;
		initialize(q, extraPaths, anAlias);
	}
	
	public void tableAliasPrefix(String aString) {
		fAliasPrefix = aString;
	}
	
	private String tableAliasPrefix() {
		if (fAliasPrefix == null)
			return "t";
		return fAliasPrefix;
	}

	private void initialize(AstQuery q, List extraPaths, String anAlias) throws InternalRepositoryException {
		query(q);
		
		// The prefix has to be set before the first nextTableAlias call on the next line; a null
		// prefix falls back to "t".
		tableAliasPrefix(anAlias);
		
		RootJoinStep r = new RootJoinStep(mappingService, rootTableMap(), nextTableAlias(), query().getRootName());
		joins().add(r);
		
		addDiscriminators(r, rootTableMap().getInheritanceDiscriminatorColumn(), q.getRootEClass());

		Map steps = new HashMap();
		// Seeds the step map with the root path, so first-level steps can find their parent step.
		steps.put(r.path(), r);

		List allPaths = q.allPaths();
		// Extra paths are walked after the query's own paths, through the same join-building
		// logic.
		allPaths.addAll(extraPaths);
		Iterator it = allPaths.iterator();
		while (it.hasNext()) {
			addTablesFromPath((String)it.next(), steps);
		}
		
		// The map is stored only after every path has been walked; the inlining pass below reads
		// it through pathsForJoinStep.
		pathsToAliases(steps);
		markUnnecessaryInLinedJoins();
	}	
	
	/*
	 * Identify the join steps that can be removed because information you need is already given by the alias 
	 * used by a prior step. 
	 */
	private void markUnnecessaryInLinedJoins() throws InternalRepositoryException {
		Iterator it = allLeafJoinSteps().iterator();
		while(it.hasNext()) {
			IJoinStep each = (IJoinStep) it.next();
			// Only leaf steps that are still included are offered the chance to be inlined,
			// together with every path that resolves to them.
			if (each.isIncluded())
				each.markInclusion(query().getRootItemType(), pathsForJoinStep(each), query());
		}
	}
	
	private List pathsForJoinStep(IJoinStep aStep) {
		// Reverse lookup by linear scan, because several paths can share one step, for example two
		// attributes of the same joined table.
		Iterator it = pathsToAliases().entrySet().iterator();
		List aList = new ArrayList();
		while (it.hasNext()) {
			Map.Entry each = (Map.Entry) it.next();
			IJoinStep eachJoin = (IJoinStep) each.getValue();
			if (eachJoin.equals(aStep))
				aList.add(each.getKey());
		}
		return aList;
	}
	
	public void query(AstQuery aQuery) {
		fQuery = aQuery;
	}

	public AstQuery query() {
		return fQuery;
	}
	
	public List joins() {
		return fJoins;
	}
	
	private int nextTableNumber() {
		return fTableNo++;
	}
	
	private int nextJoinTableNumber() {
		return fJoinTableNo++;
	}
	
	public String nextTableAlias() {
		JazzStringBuilder b = new JazzStringBuilder();
		b.append(tableAliasPrefix()).append(nextTableNumber());
		return b.toString();
	}

	public String nextJoinTableAlias() {
		JazzStringBuilder b = new JazzStringBuilder();
		b.append("j").append(nextJoinTableNumber());
		return b.toString();
	}
	
	private TableMap rootTableMap() throws InternalRepositoryException {
		 IItemType aType = query().getRootItemType();
		 return mappingService.getTableMapFor(aType);
	}

public String tableAlias(Table t) throws InternalRepositoryException {
	Iterator it = joins().iterator();
	while (it.hasNext()) {
		AbstractJoinStep each = (AbstractJoinStep) it.next();
		// Matches on qualified table name and returns the first step found, so a table joined more
		// than once always yields its earliest alias.
		if (each.table().getQualifiedName().equals(t.getQualifiedName()))
			return each.alias();
	}
	
	throw new InternalRepositoryException(NO_ALIAS_MSG);
}
	
 	private String addStep(String path, String step) {
		JazzStringBuilder b = new JazzStringBuilder();
		b.append(path).append(".").append(step);
		return b.toString();   		
	}

	private void addTablesFromPath(String targetPath, Map steps) throws InternalRepositoryException {
		// Example with root class A and target "owner.name": step "owner" gives path "A.owner"; if
		// owner is an item reference it gets a new join aliased t2, and the table map of the
		// referenced class becomes the target; step "name" gives "A.owner.name", which is mapped
		// to the "A.owner" step.
		Iterator tok = Path.parsePath(targetPath).iterator();
		EClass currentClass = ItemUtil.getTypeEClass((Type)query().getRootItemType());
		AbstractORMap targetMap = mappingService.getTableMapFor(query().getRootItemType());
		AbstractORMap prevMap = targetMap;
		EStructuralFeature prevFeature = null;
		EStructuralFeature result = null;
		String path = currentClass.getName();
		boolean isItemId = false;
		while(tok.hasNext()) {
			prevFeature = result;
			String nextStep = (String)tok.next();
   			String nextStepPath = addStep(path, nextStep);
			// Path.pathStepName drops any class cast from the step before the feature is looked up
			// in the current class.
			result = currentClass.getEStructuralFeature(Path.pathStepName(nextStep));
			
			// Do we have 'xxxRef' followed by no path so xxxRef.itemId becomes xxxRef
			isItemId = (result == RepositoryPackage.eINSTANCE.getItemHandle_ItemId() && !tok.hasNext()
					&& (prevFeature == null || !prevFeature.isMany()));
			
			// For a trailing itemId of a single reference, the feature map is taken from the
			// previous map, so the id is read from the referencing side instead of from a joined
			// target table.
			if (isItemId) {
				targetMap = prevMap;
			}
			FeatureMap f = targetMap.getFeatureMap(result);
			if (f == null) 
				throw new InternalRepositoryException(NLS.bind(NO_FEATURE_MAP_MSG,targetPath));

			// Shared prefixes reuse their step: "owner.name" and "owner.email" produce a single
			// join for "A.owner".
			if (steps.get(nextStepPath) == null) {
				addJoinForFeature(f, result, targetMap, prevMap, steps, nextStep, path, nextStepPath, isItemId);
			}
			// A class cast in the step overrides the reference's declared type when choosing the
			// class for the next step.
			EClass aCast = Path.pathStepClassCast(nextStep);
			if (f.isHelperRef() || f.isItemRef()) {
				if (aCast == null)
					currentClass = ItemUtil.resolveReferenceTypeCompletely((EReference)f.getFeature());
					else
					currentClass = aCast;
			}
			else {
				currentClass = null;
			}
			prevMap = f;
			// Item references move to the referenced class's table map, except a builtin-literal
			// reference without a cast; everything else keeps resolving inside the feature map
			// just used.
			if (f.isItemRef() && !((f.getKind() == FeatureKind.ITEM_BUILTIN_LITERAL) && (aCast == null)))
				targetMap = mappingService.getTableMapForEClass(currentClass);
			else
				targetMap = f;

			path = nextStepPath;
		}
	}

	private void addJoinForFeature(FeatureMap f, EStructuralFeature result,
			AbstractORMap targetMap, AbstractORMap prevMap, Map steps,
			String nextStep, String path, String nextStepPath, boolean isItemId)
			throws InternalRepositoryException {
		// References get a new join when many-valued or a single item reference; any other
		// reference shares its parent path's step.
		if (result instanceof EReference) {
			if (targetMap == null) {
				throw new InternalRepositoryException(NLS.bind(NO_FEATURE_MAP_MSG, result));
			}
			if (f.isMany()) {
				addNewManyJoin((MultivaluedFeatureMap)f,targetMap, path, nextStepPath, steps);
			}
			else {
				EClass aCast = Path.pathStepClassCast(nextStep);
				if (f.isItemRef() && !((f.getKind() == FeatureKind.ITEM_BUILTIN_LITERAL) && (aCast == null)))
					addNewSingleJoin((SingleValuedFeatureMap) f,targetMap,aCast, path, nextStepPath, steps);
					else
					steps.put(nextStepPath, steps.get(path));
			}
		}
		else {
			// Non-reference features directly under the root live in the root table, i.e.
			// joins().get(0).
			if (path.equals(query().getRootName())) {
				steps.put(nextStepPath, joins().get(0));
			}
			else {
				// this is a reference from a feature map to its inline table
				IJoinStep step = (IJoinStep) steps.get(path);
				// A trailing itemId is attributed to the step before the parent when that step
				// exists and the previous map is not a builtin-literal feature map.
				if (isItemId && step.previous() != null 
						&& (prevMap == null 
							|| (prevMap instanceof FeatureMap 
								&& ((FeatureMap)prevMap).getKind() != FeatureKind.ITEM_BUILTIN_LITERAL))) {
					step = step.previous();
				}
				steps.put(nextStepPath, step);
			}
		}
	}

	private void addNewSingleJoin(SingleValuedFeatureMap m, AbstractORMap targetMap, EClass aCast, String path, String nextStepPath, Map steps) throws InternalRepositoryException {
		JoinStep j;
		// Both variants consume the next table alias; the cast variant passes the cast class to
		// the join step.
		if (aCast == null)
			j = new JoinStep(mappingService, m, targetMap, (IJoinStep) steps.get(path), nextStepPath, nextTableAlias());
		else
			j = new JoinStep(mappingService, m, targetMap, (IJoinStep) steps.get(path), nextStepPath, nextTableAlias(), aCast);
		joins().add(j);
		steps.put(j.path(), j);
		// Discriminators are taken from the feature map describing the reference, not from the
		// root type.
		addDiscriminators(j, m);
	}
	
	private void addNewManyJoin(MultivaluedFeatureMap m, AbstractORMap targetMap, String path, String nextStepPath, Map steps) throws InternalRepositoryException {		
        JoinStep j;
		// Helper references and builtin-literal features join their own table directly; other
		// many-valued references go through a join table, consuming both a table alias and a
		// join-table alias.
		if (m.isHelperRef() || FeatureKind.ITEM_BUILTIN_LITERAL.equals(m.getKind())) {
         j = new JoinStep(mappingService, m, (IJoinStep) steps.get(path),nextStepPath, nextTableAlias());
         }
         else {
			EClass targetClass = ItemUtil.resolveReferenceTypeCompletely((EReference)m.getFeature());
			ItemTableMap tableMap = mappingService.getTableMapForEClass(targetClass);
        	j = new JoinStepWithJoinTable(mappingService, m, tableMap,(IJoinStep) steps.get(path),nextStepPath, nextTableAlias(),nextJoinTableAlias());
			addDiscriminators(j, m);
        }
		joins().add(j);
		steps.put(j.path(), j);
	}
	
	private Map pathsToAliases() {
		return fPathsToAliases;
	}
	
	private void pathsToAliases(Map m) {
		fPathsToAliases = m;
	}
	
	public String tableAlias(String path) {
		IJoinStep aStep = joinStepFor(path);
		// A step that was marked as not included has no table of its own in the SQL, so its data
		// is addressed through the previous step's alias.
		if (aStep.isIncluded())
			return aStep.alias();
		return aStep.previous().alias();
	}
	
	public Table targetJoinTable(String path) {
		IJoinStep s = joinStepFor(path);
		// Null for any step that is not a JoinStep, such as the root step.
		if (s instanceof JoinStep)
		  return ((JoinStep)s).targetTable();
		else return null;			
	}
	
	public void addJoinPredicateForSubselect(String path, JazzStringBuilder b) {
	    // The cast requires the path to resolve to a JoinStep.
	    IJoinStep s = joinStepFor(path);
		((JoinStep)s).equiJoinForSubselectOn(b);
	}
	
	private void addDiscriminators(IJoinStep s, FeatureMap featureMap) throws InternalRepositoryException {
		// Abstract reference types get no discriminator filter at all.
		if (featureMap.isAbstractReferenceType()) // stop on abstract type
			return; 
		EClass targetClass = ItemUtil.getItemEClass(featureMap.getEReferenceType());
 		ColumnMap discrimColumn = featureMap.getReferenceDiscriminatorColumn();
		addDiscriminators(s, discrimColumn, targetClass);
   	}

	private void addDiscriminators(IJoinStep s, ColumnMap discrimColumn,
			EClass clazz) throws InternalRepositoryException {
		if (discrimColumn == null)
			return;
 		// The collection is created with the alias "z1"; WhereClauseGenerator replaces it with the
 		// root alias before rendering the root's discriminators.
 		DiscriminatorCollection c = new DiscriminatorCollection(mappingService, discrimColumn,clazz,"z1" );
 		// A step is only given the collection when it actually holds a discriminator value.
 		if (c.hasDiscriminator())
 		  s.discriminators(c);
	}
	
	public boolean hasJoins() {
		if (joins().size() > 1)
			return true;
		return false;
	}
	
	public RootJoinStep rootTableExpression() {
		return (RootJoinStep) joins().get(0);
	}
	
	public boolean hasDiscriminatorInWhereClause() {
		// True only when the root is the sole table and carries discriminators; the where clause
		// then renders them.
		if (!hasJoins() && rootTableExpression().discriminators() != null)
			return true;
		return false;
	}
	
	/*
	 * Return the join steps that are leaves, excluding the root step.
	 */
	private List allLeafJoinSteps() {
		List aList = new ArrayList();
		Iterator it = joins().iterator();
		while (it.hasNext()) {
			IJoinStep each = (IJoinStep) it.next();
			if (!each.isRoot()
					&& each.isLeaf())
					aList.add(each);
		}
		return aList;		
	}
	

	public IJoinStep joinStepFor(String path) {
		JazzStringBuilder b = new JazzStringBuilder();
		// Normalises the lookup key: the root name stays as is, "owner" becomes "A.owner", and
		// null or "" means the root. An unmapped path returns null.
		if (query().getRootName().equals(path))
			b.append(path);
		else if (path != null && !path.equals(new String()))
			b.append(query().getRootName()).append(".").append(path);
		else
			b.append(query().getRootName());
		return (IJoinStep) pathsToAliases().get(b.toString());
	}

	public Column getPKColumnFor(String path) throws InternalRepositoryException {
		Path p = new Path(mappingService, path, query().getRootItemType());
		// Answers only for primary-key paths whose step was inlined, returning that join step's
		// first column; all other cases give null.
		if (!p.isPrimaryKey()) 
			return null;
		IJoinStep s = joinStepFor(path);
		if (!s.isIncluded()) 
   		  return (Column) ((JoinStep)s).columns().get(0);
		return null;
	}
	
	public List aliases() {
		// Aliases come in join order, the root alias first.
		List l = new ArrayList();
		Iterator it = joins().iterator();
		while (it.hasNext()) {
			l.add(((IJoinStep)it.next()).alias());
		}
		return l;	
	}
}
