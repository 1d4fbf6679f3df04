package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public class Path implements ISqlGenerator {

    private IMappingService mappingService;

    private String fPath;

    private IItemType fStart;

    private EStructuralFeature fFeature;

    private FeatureMap fTerminalMap;

    static final String INHERITANCE_NOT_SUPPORTED_MSG = Messages
            .getServerString("Path.HelperInheritanceIsNotSupported"); //$NON-NLS-1$

    static final String UNKNOWN_FEATURE_MSG = Messages
            .getServerString("Path.UnknownFeatureKind"); //$NON-NLS-1$

    static final String CLASS_RETRIEVE_MSG = Messages
            .getServerString("Path.UnableToRetrieveClass"); //$NON-NLS-1$

    /**
     * Construct a path object for <code>aPath</code> as it starts with
     * <code>aRoot</code>
     * 
     * @param mappingService
     * @param aPath
     * @param aRoot
     */
    public Path(IMappingService mappingService, String aPath, IItemType aRoot) {
        this.mappingService = mappingService;

        start(aRoot);
        path(aPath);
    }

    public void path(String p) {
        fPath = p;
    }

    public void start(IItemType c) {
        fStart = c;
    }

    public IItemType start() {
        return fStart;
    }

    public String path() {
        return fPath;
    }

    /**
     * Returns the column maps for the terminal step of this path.
     * 
     * For Item references the result is the columns of the item id feature,
     * for Helper references the columns of the helper internal id feature,
     * otherwise the columns mapped to the terminal feature itself.
     * 
     * @return Returns the columns for the terminal step of the path.
     * @throws InternalRepositoryException
     */
    public List getColumnMapsForPath() throws InternalRepositoryException {

        // Item and Helper references are represented by a single id feature. Their columns come
        // from that nested feature map, not from the reference map itself.
        FeatureMap map = getPathTerminalMap();

        if (map.isItemRef()) {
            // its a map of Item
            return map
                    .getFeatureMap(
                            RepositoryPackage.eINSTANCE
                                    .getItemHandle_ItemId())
                    .getColumnMaps();
        } else if (map.isHelperRef()) {
            // its a map of IHelper
            return map
                    .getFeatureMap(
                            RepositoryPackage.eINSTANCE.getHelper_InternalId())
                    .getColumnMaps();
        } else {
            return getPathTerminalMap().getColumnMaps();
        }
    }

    /**
     * True only for a reference whose terminal map is inlined; attributes always return false.
     */
    public boolean isInLinedRef() throws InternalRepositoryException {
        if (isReference()) {
            if (getPathTerminalMap().isInlined()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the steps like defaultPathTerminalMap, but stops at the first attribute. Any steps
     * after it are ignored, and the attribute is returned.
     */
    private EStructuralFeature defaultPathTerminal()
            throws InternalRepositoryException {
        Iterator<String> tok = tokenize().iterator();
        EClass nextClass = ItemUtil.getTypeEClass((Type) start());
        EStructuralFeature result = null;

        while (tok.hasNext()) {
            String value = tok.next();
            result = nextClass.getEStructuralFeature(pathStepName(value));
            // A reference that is the final step is kept as the result; the walk only moves into
            // its target class when more steps follow.
            if (result instanceof EReference && tok.hasNext()) {
                // then next feature must follow
                nextClass = pathStepClassCast(value);
                if (nextClass == null) {
                    nextClass = ItemUtil
                            .resolveReferenceTypeCompletely((EReference) result);
                }
            } else if (result instanceof EAttribute) {
                return result;
            }
        }

        return result;
    }

    /**
     * Returns the feature mapping of the terminal step in this path. This value
     * is cached after it gets resolved from <code>defaultPathTerminalMap</code>
     * 
     * @return Returns the feature mapping of the terminal
     * @throws InternalRepositoryException
     */
    public FeatureMap getPathTerminalMap() throws InternalRepositoryException {
        // The map is cached on first use. Neither path(String) nor start(IItemType) clears it, so
        // both must be set before the first lookup.
        if (fTerminalMap == null) {
            fTerminalMap = defaultPathTerminalMap();
        }

        return fTerminalMap;
    }

    /**
     * Returns the EStructuralFeature reached by the terminal step in this path.
     * The value is cached once retrieved from @link #defaultPathTerminal()
     * 
     * @return Returns the EStructuralFeature reached by the terminal step
     * @throws InternalRepositoryException
     */
    public EStructuralFeature getPathTerminal() throws InternalRepositoryException {
        // Cached like fTerminalMap and not cleared when the path or the start changes.
        if (fFeature == null) {
            fFeature = defaultPathTerminal();
        }

        return fFeature;

    }

    /**
     * Walks the path steps from the start type and returns the feature mapping
     * reached by the last step.
     * 
     * @return Returns the feature mapping of the terminal step
     */
    private FeatureMap defaultPathTerminalMap()
            throws InternalRepositoryException {

        Iterator<String> tok = tokenize().iterator();
        EClass nextClass = ItemUtil.getTypeEClass((Type) start());
        // Each cast step replaces the class used to look up the next step, so a cast can narrow a
        // reference to a subclass that declares the following feature.
        AbstractORMap nextMap = mappingService
                .getTableMapForEClass(nextClass);
        EStructuralFeature result = null;

        while (tok.hasNext()) {
            String value = tok.next();
            result = nextClass.getEStructuralFeature(pathStepName(value));
            AbstractORMap prevMap = nextMap;
            nextMap = prevMap.getFeatureMap(result);

            // Some features have no map of their own under the previous map. The feature is then
            // looked up again in the table map of the class currently being walked, which is where
            // such features are mapped.
            if (nextMap == null) { // inlined
                prevMap = mappingService
                        .getTableMapForEClass(nextClass);
                nextMap = prevMap.getFeatureMap(result);
            }

            // A cast on the step takes precedence over the declared reference type. Without one,
            // the reference type is resolved completely so that features of the target class can
            // be found.
            if (result instanceof EReference && tok.hasNext()) {
                // then next feature must follow
                nextClass = pathStepClassCast(value);
                if (nextClass == null) {
                    nextClass = ItemUtil
                            .resolveReferenceTypeCompletely((EReference) result);
                }
            }
        }

        // The map from the last step is returned even when that step is an attribute, so callers
        // read columns straight from it.
        return (FeatureMap) nextMap;
    }

    /**
     * True only when the path ends in the itemId attribute reached through a reference whose type
     * is one of the generic item types listed in isGeneric(EReference).
     */
    public boolean isGenericPrimaryKey() throws InternalRepositoryException {
        EStructuralFeature f = getPathTerminal();
        if (!(f instanceof EAttribute)) {
            return false; // references are not allowed in generic references
        }
        // Dropping the last step gives the reference that leads to the attribute. A single-step
        // path has no such reference, so it is never a generic key.
        Path p = toPreviousStepPath();
        if (p == null) {
            return false;
        }
        if (isGeneric((EReference) p.getPathTerminal())) {
            return f.getName().equals("itemId"); //$NON-NLS-1$
        }
        return false;

    }

    /**
     * Returns true if the reference resolves to one of the generic item types.
     * 
     * @param eReference
     * @return
     */
    private boolean isGeneric(EReference eReference) {
        EClass c = ItemUtil.resolveReferenceTypeCompletely(eReference);
        if (!c.getName().equals("Item") && //$NON-NLS-1$
                !c.getName().equals("Auditable") && //$NON-NLS-1$
                !c.getName().equals("SimpleItem") && //$NON-NLS-1$
                !c.getName().equals("Versionable") && //$NON-NLS-1$
                !c.getName().equals("UnmanagedItem")) { //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /**
     * Returns true if the terminal feature of this path is an attribute that
     * is part of the primary key: the itemId for Items, otherwise all its
     * columns must belong to the primary key of its table.
     * 
     * @return
     * @throws InternalRepositoryException
     */
    public boolean isPrimaryKey() throws InternalRepositoryException {
        if (isGenericPrimaryKey()) {
            return true;
        }

        FeatureMap aMap = getPathTerminalMap();
        EStructuralFeature f = aMap.getFeature();
        if (!(f instanceof EAttribute)) {
            return false; // references are not allowed in a primary key
        }

        // Features declared on a handle class are checked against the matching item class. For
        // Items and their subclasses, only itemId counts as the key.
        EClass aClass = f.getEContainingClass();
        if (ItemUtil.isHandle(aClass)) {
            aClass = ItemUtil.getItemEClass(aClass);
        }

        if (aClass.getName().equals("Item") //$NON-NLS-1$
                || isItemSubclass(aClass)) {
            if (f.getName().equals("itemId")) { //$NON-NLS-1$
                return true;
            } else {
                return false;
            }
        }

        // if any column or its associated table map does not contain the
        // primary key
        // then its not part of the primary key
        List pk = aMap.getTableMap().getTable().getPrimaryKey().getColumns();
        for (Iterator i = aMap.getColumnMaps().iterator(); i.hasNext();) {
            if (!pk.contains(((ColumnMap) i.next()).getColumn())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the same walk as defaultPathTerminal but does not stop early. The last step must be an
     * attribute, or the cast to EAttribute fails.
     */
    protected DataType getDataTypeForPath() throws InternalRepositoryException {
        {
            Iterator<String> tok = tokenize().iterator();
            EClass nextClass = ItemUtil.getTypeEClass((Type) start());
            EStructuralFeature result = null;

            while (tok.hasNext()) {
                String nextStep = tok.next();
                result = nextClass.getEStructuralFeature(pathStepName(nextStep));
                if (result instanceof EReference && tok.hasNext()) {
                    // then next feature must follow
                    nextClass = pathStepClassCast(nextStep);
                    if (nextClass == null) {
                        nextClass = ItemUtil
                                .resolveReferenceTypeCompletely((EReference) result);
                    }
                }

            }

            return DataType.getType(((EAttribute) result).getEAttributeType()
                    .getInstanceClassName());

        }
    }

    private boolean isItemSubclass(EClass aClass) {
        return ItemUtil.isSubclass(
                ItemUtil.getEClass("Item", "com.ibm.team.repository"), //$NON-NLS-1$ //$NON-NLS-2$
                aClass);
    }

    /**
     * Determine if the path terminates in an attribute (EDataType) or
     * reference
     * 
     * @return Returns true if the path terminates with an attribute and false
     *         if it ends in a reference
     */
    public boolean isAttribute() throws InternalRepositoryException {
        FeatureMap m = getPathTerminalMap();
        EStructuralFeature f = m.getFeature();
        return (f instanceof EAttribute);
    }

    /**
     * Determine if the path terminates in a reference whose type is abstract.
     * Attributes are never abstract; inheritance references are rejected.
     * 
     * @return
     */
    public boolean isAbstract() throws InternalRepositoryException {
        FeatureMap m = getPathTerminalMap();

        // Kinds 1 and 4 are never abstract. Kinds 2 and 3 defer to the reference type, kind 5 is
        // rejected as inheritance, and any other value is reported as unknown.
        switch (m.getKind().getValue()) {
        case 1:
        case 4:
            return false;

        case 2:
        case 3:
            return m.getEReferenceType().isAbstract();

        case 5:
            throw new InternalRepositoryException(
                    INHERITANCE_NOT_SUPPORTED_MSG);

        default:
            throw new InternalRepositoryException(NLS.bind(
                    UNKNOWN_FEATURE_MSG, Integer.valueOf(m.getKind().getValue()), new Object[0]));
        }
    }

    /**
     * Returns true if the feature mapped to the final segment of this path
     * takes part in an inheritance hierarchy, based on the kind of its
     * feature map. @see
     * com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getKind
     * 
     * @return
     * @throws InternalRepositoryException
     */
    public boolean isMemberOfnheritanceHierarchy() throws InternalRepositoryException {
        FeatureMap m = getPathTerminalMap();

        // Only kind 4 is outside an inheritance hierarchy. Unlike isAbstract(), kind 5 is accepted
        // here.
        switch (m.getKind().getValue()) {
        case 1:
        case 2:
        case 3:
        case 5:
            return true;

        case 4:
            return false;

        default:
            throw new InternalRepositoryException(NLS.bind(
                    UNKNOWN_FEATURE_MSG, Integer.valueOf(m.getKind().getValue()), new Object[0]));
        }
    }

    public boolean hasSubclasses() throws InternalRepositoryException {
        FeatureMap m = getPathTerminalMap();

        // Follows the same split as isAbstract(), except that kinds 2 and 3 always report
        // subclasses.
        switch (m.getKind().getValue()) {
        case 1:
        case 4:
            return false;

        case 2:
        case 3:
            return true;

        case 5:
            throw new InternalRepositoryException(
                    INHERITANCE_NOT_SUPPORTED_MSG);

        default:
            throw new InternalRepositoryException(NLS.bind(
                    UNKNOWN_FEATURE_MSG, Integer.valueOf(m.getKind().getValue()), new Object[0]));
        }

    }

    public boolean isGeneric() throws InternalRepositoryException {
        FeatureMap m = getPathTerminalMap();

        // Only kind 2 counts as generic.
        switch (m.getKind().getValue()) {
        case 1:
        case 3:
        case 4:
        case 5:
            return false;

        case 2:
            return true;

        default:
            throw new InternalRepositoryException(NLS.bind(
                    UNKNOWN_FEATURE_MSG, Integer.valueOf(m.getKind().getValue()), new Object[0]));
        }
    }

    public boolean isHelper() throws InternalRepositoryException {
        FeatureMap m = getPathTerminalMap();

        // Kinds 4 and 5 are helpers. Unknown kinds return false here instead of throwing.
        switch (m.getKind().getValue()) {
        case 4:
        case 5:
            return true;

        default:
            return false;
        }
    }

    /**
     * Returns true if this path does not terminate in an attribute.
     * 
     * @return
     * @throws InternalRepositoryException
     */
    public boolean isReference() throws InternalRepositoryException {
        return !isAttribute();
    }

    /**
     * Returns true if this path terminates in a reference that is multi value
     * in nature
     * 
     * @return True if the terminal feature map is multi-valued.
     * @throws InternalRepositoryException
     */
    public boolean isMany() throws InternalRepositoryException {
        // Attributes never count as many, even if their map is multi-valued.
        if (!isReference()) {
            return false;
        }
        return getPathTerminalMap().isMany();
    }

    /**
     * Returns true if this path refers to an attribute or to a reference that
     * has a single value
     * 
     * @return
     * @throws InternalRepositoryException
     */
    public boolean isSingle() throws InternalRepositoryException {
        if (isAttribute()) { // its a value
            return true;
        } else {
            return !isMany();
        }
    }

    private List tokenize() {
        return parsePath(path());
    }

    /**
     * The path is re-parsed on every call, since tokens are not cached.
     */
    public int pathLength() {
        return tokenize().size();
    }

    /**
     * Asks whether the path without its last step is multi-valued. A single-step path has no
     * previous step and returns false.
     */
    public boolean isPreviousManyStep() throws InternalRepositoryException {
        if (pathLength() == 1) {
            return false;
        } else {
            // The last step is cut at the final '.', and a fresh Path with the same start and
            // mapping service is built, so its cached maps are resolved anew.
            return new Path(mappingService,
                    path().substring(0, path().lastIndexOf(".")), start()).isMany(); //$NON-NLS-1$
        }
    }

    /**
     * Returns true if this Path literally refers to the same navigation path
     * 
     * @param aPath
     * @return
     */
    public boolean isSameAs(String aPath) {
        // This is plain string equality. Paths that reach the same feature but are spelled
        // differently, for example with a cast, do not match.
        return this.path().equals(aPath);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(getClass().getSimpleName()).append("(") //$NON-NLS-1$
                .append(start().getName()).append(" ") //$NON-NLS-1$
                .append("-").append(" ") //$NON-NLS-1$ //$NON-NLS-2$
                .append(path()).append(")"); //$NON-NLS-1$
        return b.toString();
    }

    /**
     * Returns a new Path from the same start without the last step of this
     * path, or null if this path has only one step.
     * 
     * @return
     * @throws InternalRepositoryException
     */
    public Path toPreviousStepPath() throws InternalRepositoryException {
        // A single-step path has nothing before it, so null is returned. Callers must check for
        // it, as isGenericPrimaryKey() does.
        if (pathLength() == 1) {
            return null;
        } else {
            return new Path(mappingService,
                    path().substring(0, path().lastIndexOf(".")), start()); //$NON-NLS-1$
        }
    }

    /**
     * Splits <code>aString</code> into its dot separated steps. A step may be
     * prefixed by a class cast in parentheses, which is kept with the step.
     * 
     * @param aString
     * @return
     */
    static public List<String> parsePath(String aString) {

        // A step that starts with '(' is read in two parts, the cast up to ')' and then the name
        // up to '.'. Dots inside the cast, such as in a namespace, therefore do not split the
        // step. For example, "(ns#Cls)ref.name" gives ["(ns#Cls)ref", "name"].
        VapStringReader r = new VapStringReader(aString);
        List<String> aList = new ArrayList<String>();
        StringBuffer b = new StringBuffer();
        while (r.hasNext()) {
            String pathStep;
            if (r.peek() == '(') {
                String cast = r.gatherUntil(')');
                b.append(cast).append(r.gatherUntil('.'));
                pathStep = b.toString();
                b.setLength(0);
            } else {
                pathStep = r.gatherUntil('.');
            }
            aList.add(pathStep);
            // Skips the '.' separator, but only when input remains, so a path without a trailing
            // dot ends cleanly.
            if (r.hasNext()) {
                r.skip();
            }
        }
        return aList;
    }

    static public String pathStepName(String aPathStep) {
        // A cast prefix is dropped, so "(ns#Cls)ref" yields "ref". The step must not be empty,
        // because charAt(0) is read.
        if (aPathStep.charAt(0) == '(') {
            return aPathStep.substring(aPathStep.indexOf(")") + 1); //$NON-NLS-1$
        } else {
            return aPathStep;
        }
    }

    static public EClass pathStepClassCast(String aPathStep) {
        // Returns null when the step has no cast, and callers then fall back to the declared
        // reference type.
        if (aPathStep.charAt(0) != '(') {
            return null;
        }

        // cast is written as (namespace#ClassName)
        String aClassName = aPathStep.substring(
                aPathStep.indexOf("(") + 1, aPathStep.indexOf(")")); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            // The part before '#' is the namespace and the part after it is the class name.
            // Without a '#', substring(0, -1) throws, and that exception is reported as an
            // IllegalStateException carrying the step text.
            int i = aClassName.indexOf("#"); //$NON-NLS-1$
            return ItemUtil.getEClass(aClassName.substring(i + 1), aClassName
                    .substring(0, i));
        } catch (Exception e) {
            throw new IllegalStateException(CLASS_RETRIEVE_MSG
                    + aPathStep);
        }

    }
}
