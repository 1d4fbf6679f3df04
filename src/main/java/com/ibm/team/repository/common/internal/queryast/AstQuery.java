package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.querypath.QueryPathModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.INumericInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * A query over one root item type: the item query and data query of the public API, and the
 * tree the SQL generator reads. An empty select list makes it an item query returning the root
 * items (or the items at the target path); otherwise each result row holds the selected values.
 * Input arguments are numbered in creation order and their type codes kept in
 * {@link #getParameterTypes()}.
 */
public class AstQuery extends AstNode implements IItemQuery, IDataQuery {

    /**
     * Transient, so Java serialization drops it. getRootEClass() rebuilds it from the stored
     * rootName and rootNsURI.
     */
    private transient EClass rootEClass;
    /**
     * Also transient. It is created on first use by getInputArgs().
     */
    private transient EMap<String, InputArg> inputArgs;
    private transient int[] returnTypes;

    /**
     * @param model the root query model of an item type
     * @return a new query over that item type
     */
    public static AstQuery newQuery(IQueryModel model) {
        // Only the root of a query path model, whose path step is empty, is accepted. Any other
        // model is rejected before its root class is read.
        if (!(model instanceof QueryPathModel) || ((QueryPathModel) model).pathStep().length() != 0) {
            throw new IllegalArgumentException("A query must be created from the ROOT of a query model"); //$NON-NLS-1$
        }
        AstQuery query = new AstQuery();
        query.rootEClass = ((QueryPathModel) model).getRootEClass();
        query.set("rootName", query.rootEClass.getName()); //$NON-NLS-1$
        query.set("rootNsURI", query.rootEClass.getEPackage().getNsURI()); //$NON-NLS-1$
        return query;
    }

    /**
     * Numbers start at 1 and follow creation order. The type code is appended before the size is
     * read, so the first argument gets 1 and getParameterTypes()[num - 1] is always that
     * argument's type.
     */
    private <T extends InputArg> T newArg(T arg) {
        EList<Integer> types = list("parameterTypes"); //$NON-NLS-1$
        types.add(Integer.valueOf(arg.getType()));
        arg.setNum(types.size());
        return arg;
    }

    public IStringInputArg newStringArg() {
        return newArg(new InputArg.StringArg());
    }

    public IUUIDInputArg newUUIDArg() {
        return newArg(new InputArg.UUIDArg());
    }

    public IItemHandleInputArg newItemHandleArg() {
        return newArg(new InputArg.ItemHandleArg());
    }

    public IItemTypeInputArg newItemTypeArg() {
        return newArg(new InputArg.ItemTypeArg());
    }

    public IDateTimeInputArg newDateTimeArg() {
        return newArg(new InputArg.DateTimeArg());
    }

    public INumericInputArg newIntegerArg() {
        return newArg(new InputArg.IntegerArg());
    }

    public void filter(IPredicate predicate) {
        set("filter", own((Predicate) predicate)); //$NON-NLS-1$
    }

    public void distinct() {
        set("distinct", Boolean.TRUE); //$NON-NLS-1$
    }

    public void select(IField... fields) {
        for (IField field : fields) {
            // The cast needs one of this package's field classes; any other IField implementation
            // throws ClassCastException.
            select((SelectionElement) field);
        }
    }

    /** @param element an element to add to the select list */
    public void select(SelectionElement element) {
        getSelectList().add(own(element));
    }

    public void orderByAsc(IField field) {
        getOrderBys().add(OrderBy.create((FeaturePath) field, true));
    }

    public void orderByDsc(IField field) {
        getOrderBys().add(OrderBy.create((FeaturePath) field, false));
    }

    public void setResultLimit(int limit) {
        set("resultLimit", Integer.valueOf(limit)); //$NON-NLS-1$
    }

    /** @return the most rows to return; 0 or less means no limit */
    public int getResultLimit() {
        return getInt("resultLimit"); //$NON-NLS-1$
    }

    /** @return the name of the root item class, which is also the root item type's name */
    public String getRootName() {
        return (String) get("rootName"); //$NON-NLS-1$
    }

    /** @return the namespace URI of the root item class */
    public String getRootNsURI() {
        return (String) get("rootNsURI"); //$NON-NLS-1$
    }

    /** @return the root item class, or <code>null</code> if its package is not registered */
    public EClass getRootEClass() {
        if (rootEClass == null) {
            rootEClass = FeaturePath.eClass(getRootNsURI(), getRootName());
        }
        return rootEClass;
    }

    /** @return the root item type */
    public IItemType getRootItemType() {
        return IItemType.IRegistry.INSTANCE.getItemType(getRootName(), getRootNsURI());
    }

    /** @return the path to the items an item query returns, <code>null</code> for the root items */
    public FeaturePath getTargetPath() {
        return (FeaturePath) get("targetPath"); //$NON-NLS-1$
    }

    /** @return the type of the items an item query returns */
    public IItemType getReturnType() {
        if (getTargetPath() == null) {
            return getRootItemType();
        }
        List<EClass> classes = getTargetPath().getReferencedClasses();
        // The type of the last class the target path references. A path through no reference gives
        // null.
        return classes.isEmpty() ? null : itemType(classes.get(classes.size() - 1));
    }

    /** @return the type of the items an item query returns */
    public IItemType getReturnItemType() {
        return getReturnType();
    }

    /** @return the select list, empty for an item query */
    public EList<SelectionElement> getSelectList() {
        return list("selectList"); //$NON-NLS-1$
    }

    /** @return the filter, or <code>null</code> */
    public Predicate getFilter() {
        return (Predicate) get("filter"); //$NON-NLS-1$
    }

    /** @return the condition on groups, or <code>null</code> */
    public Predicate getHaving() {
        return (Predicate) get("having"); //$NON-NLS-1$
    }

    /** @return the sort keys */
    public EList<OrderBy> getOrderBys() {
        return list("orderBys"); //$NON-NLS-1$
    }

    /** @return the grouping paths */
    public EList<FeaturePath> getGroupBys() {
        return list("groupBys"); //$NON-NLS-1$
    }

    /** @return whether duplicate results are removed */
    public boolean isDistinct() {
        return is("distinct"); //$NON-NLS-1$
    }

    /** @return the type codes of the input arguments, indexed by argument number - 1 */
    public int[] getParameterTypes() {
        EList<Integer> types = list("parameterTypes"); //$NON-NLS-1$
        int[] result = new int[types.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = types.get(i).intValue();
        }
        return result;
    }

    /** @return the input arguments by number (as a string), filled in by the query service */
    public EMap<String, InputArg> getInputArgs() {
        if (inputArgs == null) {
            inputArgs = new BasicEMap<String, InputArg>();
        }
        return inputArgs;
    }

    /** @return the type codes of the result columns, set when the SQL was generated */
    public int[] getReturnTypes() {
        // Before setReturnTypes is called, this returns a fresh empty array, never null. The array
        // given to setReturnTypes is kept as passed, so later changes by the caller show through.
        return returnTypes == null ? new int[0] : returnTypes;
    }

    /** @param types the type codes of the result columns */
    public void setReturnTypes(int[] types) {
        returnTypes = types;
    }

    /** @return the names of the result columns */
    public List<String> getDataFieldNames() {
        List<String> names = new ArrayList<String>();
        for (SelectionElement each : getSelectList()) {
            names.add(each.toSelectionNameString());
        }
        return names;
    }

    /**
     * @return the distinct non-empty paths of this query's feature paths, without those inside
     *         subqueries; the list may be changed by the caller
     */
    public List<String> allPaths() {
        // The LinkedHashSet drops repeated paths and keeps first-seen order. The empty root path
        // is left out. For example, "", "owner", "owner", "name" give ["owner", "name"].
        Set<String> paths = new LinkedHashSet<String>();
        for (FeaturePath each : ownPaths()) {
            if (each.getPath().length() > 0) {
                paths.add(each.getPath());
            }
        }
        return new ArrayList<String>(paths);
    }

    /** @return the feature paths of this query, leaving out subqueries but not their parent correlation */
    private List<FeaturePath> ownPaths() {
        List<FeaturePath> paths = new ArrayList<FeaturePath>();
        // Every node below this query is visited in tree order. prune() skips all children of an
        // Exists node. Its parent correlation, a path of this query, is therefore added here by
        // hand. The subquery and its correlation path, which are rooted at another item type, stay
        // out.
        for (TreeIterator<EObject> it = eAllContents(); it.hasNext();) {
            EObject each = it.next();
            if (each instanceof Exists) {
                paths.add(((Exists) each).getParentCorrelation());
                it.prune();
            } else if (each instanceof FeaturePath) {
                paths.add((FeaturePath) each);
            }
        }
        return paths;
    }

    /**
     * @param path a path of this query
     * @return whether the path occurs, and only as the field of state extension predicates
     */
    public boolean isOnlyInStateExtensionPredicates(String path) {
        // A path that does not occur yields false, and so does any occurrence outside a
        // StateExtensionPredicate.
        boolean found = false;
        for (FeaturePath each : ownPaths()) {
            if (each.getPath().equals(path)) {
                if (!(each.eContainer() instanceof StateExtensionPredicate)) {
                    return false;
                }
                found = true;
            }
        }
        return found;
    }

    /**
     * This AST has no is-empty predicate, so no path can occur only in one.
     *
     * @param path a path of this query
     * @return <code>false</code>
     */
    public boolean isOnlyInIsEmptyPredicate(String path) {
        return false;
    }

    /** @return the in-lists of this query whose values come from a value source */
    public List<InList> allInListsWithValueSources() {
        List<InList> result = new ArrayList<InList>();
        for (TreeIterator<EObject> it = eAllContents(); it.hasNext();) {
            EObject each = it.next();
            if (each instanceof InList && ((InList) each).getInputValueSource() != null) {
                result.add((InList) each);
            }
        }
        return result;
    }

    /**
     * @return the root item types of this query and its subqueries and the types of all items
     *         their paths reach
     */
    public Set<IItemType> getQueriedItemTypes() {
        Set<IItemType> types = new LinkedHashSet<IItemType>();
        addIfKnown(types, getRootItemType());
        // Unlike ownPaths, this walk is not pruned. Subquery root types and the classes their
        // paths reach are therefore included. addIfKnown skips types that are not registered.
        for (TreeIterator<EObject> it = eAllContents(); it.hasNext();) {
            EObject each = it.next();
            if (each instanceof AstQuery) {
                addIfKnown(types, ((AstQuery) each).getRootItemType());
            } else if (each instanceof FeaturePath) {
                for (EClass eClass : ((FeaturePath) each).getReferencedClasses()) {
                    addIfKnown(types, itemType(eClass));
                }
            }
        }
        return types;
    }

    private static void addIfKnown(Set<IItemType> types, IItemType type) {
        if (type != null) {
            types.add(type);
        }
    }

    private static IItemType itemType(EClass eClass) {
        return IItemType.IRegistry.INSTANCE.getItemType(eClass.getName(), eClass.getEPackage().getNsURI());
    }

    /**
     * Checks that the root is known, that every path belongs to the root and resolves, that the
     * arguments are the query's own and that only data queries group.
     *
     * @throws InternalRepositoryException if the query is not well formed
     */
    public void isWellFormedCheck() throws InternalRepositoryException {
        if (getRootEClass() == null) {
            throw new InternalRepositoryException(NLS.bind("Unknown query root {0}#{1}", getRootNsURI(), getRootName())); //$NON-NLS-1$
        }
        for (FeaturePath each : ownPaths()) {
            if (!getRootName().equals(each.getRootName()) || !getRootNsURI().equals(each.getRootNsURI())) {
                throw new InternalRepositoryException(NLS.bind("The path {0} of {1} does not belong to the query root {2}", //$NON-NLS-1$
                        each.getPath(), each.getRootName(), getRootName()));
            }
            // The root path "" has no feature, so only non-empty paths must resolve.
            if (each.getPath().length() > 0 && each.getEFeature() == null) {
                throw new InternalRepositoryException(NLS.bind("Unknown path {0} of {1}", each.getPath(), getRootName())); //$NON-NLS-1$
            }
        }
        // An argument passes when its number lies within 1..count of this query's parameter types.
        // Exists contents are pruned because a subquery numbers its own arguments.
        int count = getParameterTypes().length;
        for (TreeIterator<EObject> it = eAllContents(); it.hasNext();) {
            EObject each = it.next();
            if (each instanceof Exists) {
                it.prune();
            } else if (each instanceof InputArg && (((InputArg) each).getNum() < 1 || ((InputArg) each).getNum() > count)) {
                throw new InternalRepositoryException(NLS.bind("The input argument {0} was not created by this query", each)); //$NON-NLS-1$
            }
        }
        // Grouping or a having condition is allowed only together with a select list.
        if (getSelectList().isEmpty() && (!getGroupBys().isEmpty() || getHaving() != null)) {
            throw new InternalRepositoryException("An item query cannot group its results"); //$NON-NLS-1$
        }
    }

    /** @return the query as readable query text */
    public String getQueryString() {
        return toString();
    }

    /** @return Java code that builds this query over the typed query model */
    public String toJavaString() {
        StringBuilder b = new StringBuilder();
        print(b, JAVA);
        return b.toString();
    }

    /** @return Java code that builds this query over the item type's dynamic query model */
    public String toDynamicJavaString() {
        StringBuilder b = new StringBuilder();
        print(b, DYNAMIC);
        return b.toString();
    }

    @Override
    void print(StringBuilder b, int style) {
        if (style == QUERY) {
            b.append(isDistinct() ? "select distinct " : "select "); //$NON-NLS-1$ //$NON-NLS-2$
            if (getSelectList().isEmpty()) {
                if (getTargetPath() == null) {
                    b.append(getRootName());
                } else {
                    print(b, getTargetPath(), style);
                }
            } else {
                printList(b, getSelectList(), style);
            }
            b.append(" from ").append(getRootName()); //$NON-NLS-1$
            printClause(b, " where ", getFilter()); //$NON-NLS-1$
            if (!getGroupBys().isEmpty()) {
                b.append(" group by "); //$NON-NLS-1$
                printList(b, getGroupBys(), style);
            }
            printClause(b, " having ", getHaving()); //$NON-NLS-1$
            if (!getOrderBys().isEmpty()) {
                b.append(" order by "); //$NON-NLS-1$
                printList(b, getOrderBys(), style);
            }
            return;
        }
        // An empty select list means an item query, so the generated code creates an IItemQuery;
        // otherwise it creates an IDataQuery.
        String kind = getSelectList().isEmpty() ? "IItemQuery" : "IDataQuery"; //$NON-NLS-1$ //$NON-NLS-2$
        if (style == DYNAMIC) {
            b.append("IDynamicItemQueryModel root = IItemType.IRegistry.INSTANCE.getItemType(\"").append(getRootName()) //$NON-NLS-1$
                    .append("\", \"").append(getRootNsURI()).append("\").getQueryModel();\n"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            b.append(getRootName()).append("QueryModel root = ").append(getRootName()).append("QueryModel.ROOT;\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        b.append(kind).append(" query = ").append(kind).append(".FACTORY.newInstance(root);\n"); //$NON-NLS-1$ //$NON-NLS-2$
        printArgs(b);
        if (!getSelectList().isEmpty()) {
            b.append("query.select("); //$NON-NLS-1$
            printList(b, getSelectList(), style);
            b.append(");\n"); //$NON-NLS-1$
        }
        if (getFilter() != null) {
            b.append("query.filter("); //$NON-NLS-1$
            print(b, getFilter(), style);
            b.append(");\n"); //$NON-NLS-1$
        }
        if (isDistinct()) {
            b.append("query.distinct();\n"); //$NON-NLS-1$
        }
        for (OrderBy each : getOrderBys()) {
            print(b, each, style);
            b.append('\n');
        }
        // A limit of 0 or less means no limit, so no setResultLimit call is emitted.
        if (getResultLimit() > 0) {
            b.append("query.setResultLimit(").append(getResultLimit()).append(");\n"); //$NON-NLS-1$
        }
        // Target path, group-by and having get no builder call in the generated code, so the whole
        // query text is appended as a Java comment whenever one of them is set.
        if (getTargetPath() != null || !getGroupBys().isEmpty() || getHaving() != null) {
            b.append("// ").append(this).append('\n'); //$NON-NLS-1$
        }
    }

    /**
     * The predicate is always printed as query text, whatever style the caller is using.
     */
    private void printClause(StringBuilder b, String keyword, Predicate predicate) {
        if (predicate != null) {
            b.append(keyword);
            print(b, predicate, QUERY);
        }
    }

    /** Appends the statements creating the input arguments, in number order. */
    private void printArgs(StringBuilder b) {
        int[] types = getParameterTypes();
        InputArg[] args = new InputArg[types.length];
        // This walk is pruned like ownPaths, so a subquery's arguments, which the subquery numbers
        // itself, cannot take a slot. If two nodes carry the same number, the first one found is
        // kept. Numbers outside 1..args.length are ignored.
        for (TreeIterator<EObject> it = eAllContents(); it.hasNext();) {
            EObject each = it.next();
            if (each instanceof Exists) {
                it.prune();
            } else if (each instanceof InputArg) {
                int num = ((InputArg) each).getNum();
                if (num >= 1 && num <= args.length && args[num - 1] == null) {
                    args[num - 1] = (InputArg) each;
                }
            }
        }
        for (int i = 0; i < args.length; i++) {
            // A gap still emits a line, so the generated code keeps every argument's number. For
            // example, if only arguments 1 and 3 occur, the output marks arg2 as unused.
            if (args[i] == null) {
                b.append("// arg").append(i + 1).append(" is not used\n"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                // The creator template holds {0} where the argument's number goes.
                b.append(args[i].creator().replace("{0}", String.valueOf(i + 1))).append('\n'); //$NON-NLS-1$
            }
        }
    }
}
