package com.ibm.team.repository.common.internal.queryast;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The EMF package of the query AST. Its classes are built here at run time; each concrete EClass
 * is bound to the Java class of the same role, which {@link QueryastFactory} instantiates. All
 * features are held dynamically, so copying, containment traversal and XMI serialization of
 * queries work through the ordinary EMF machinery.
 */
public class QueryastPackage extends EPackageImpl {

    /** The namespace URI of the package. */
    public static final String eNS_URI = "com.ibm.team.repository.common.queryast"; //$NON-NLS-1$

    /** The package singleton, registered in the global package registry. */
    public static final QueryastPackage eINSTANCE = new QueryastPackage();

    /**
     * Both maps are filled only by type() and only for concrete classes; each Java class is bound
     * once, so the two maps stay inverse of each other.
     */
    private final Map<Class<?>, EClass> eClasses = new HashMap<Class<?>, EClass>();
    private final Map<EClass, Class<?>> javaClasses = new HashMap<EClass, Class<?>>();

    private QueryastPackage() {
        setName("queryast"); //$NON-NLS-1$
        setNsPrefix("queryast"); //$NON-NLS-1$
        setNsURI(eNS_URI);
        // Instances of this package's EClasses are created through this factory.
        setEFactoryInstance(QueryastFactory.eINSTANCE);
        EcorePackage ecore = EcorePackage.eINSTANCE;
        // Only built-in Ecore data types are used, so kinds, operators and functions are stored as
        // int codes.
        EDataType string = ecore.getEString();
        EDataType integer = ecore.getEInt();
        EDataType bool = ecore.getEBoolean();

        // The select list holds SelectionElements, and every query value is one through
        // QueryDataElement.
        EClass selection = type("SelectionElement", null); //$NON-NLS-1$
        EClass element = type("QueryDataElement", null, selection); //$NON-NLS-1$
        EClass path = type("FeaturePath", FeaturePath.class, element); //$NON-NLS-1$
        attr(path, "path", string); //$NON-NLS-1$
        attr(path, "rootName", string); //$NON-NLS-1$
        attr(path, "rootNsURI", string); //$NON-NLS-1$
        type("StringField", FeaturePath.StringField.class, path); //$NON-NLS-1$
        type("UUIDField", FeaturePath.UUIDField.class, path); //$NON-NLS-1$
        type("BooleanField", FeaturePath.BooleanField.class, path); //$NON-NLS-1$
        type("DateTimeField", FeaturePath.DateTimeField.class, path); //$NON-NLS-1$
        type("NumericField", FeaturePath.NumericField.class, path); //$NON-NLS-1$

        // Abstract: num is inherited by every concrete argument class.
        EClass arg = type("InputArg", null, element); //$NON-NLS-1$
        attr(arg, "num", integer); //$NON-NLS-1$
        type("StringArg", InputArg.StringArg.class, arg); //$NON-NLS-1$
        type("UUIDArg", InputArg.UUIDArg.class, arg); //$NON-NLS-1$
        type("ItemHandleArg", InputArg.ItemHandleArg.class, arg); //$NON-NLS-1$
        type("ItemTypeArg", InputArg.ItemTypeArg.class, arg); //$NON-NLS-1$
        type("DateTimeArg", InputArg.DateTimeArg.class, arg); //$NON-NLS-1$
        type("IntegerArg", InputArg.IntegerArg.class, arg); //$NON-NLS-1$

        EClass literal = type("Literal", null, element); //$NON-NLS-1$
        attr(literal, "stringValue", string); //$NON-NLS-1$
        attr(literal, "kind", integer); //$NON-NLS-1$
        type("StringLiteral", Literal.StringLiteral.class, literal); //$NON-NLS-1$
        type("UUIDLiteral", Literal.UUIDLiteral.class, literal); //$NON-NLS-1$
        type("NumericLiteral", Literal.NumericLiteral.class, literal); //$NON-NLS-1$
        type("BooleanLiteral", Literal.BooleanLiteral.class, literal); //$NON-NLS-1$
        type("DateTimeLiteral", Literal.DateTimeLiteral.class, literal); //$NON-NLS-1$

        EClass scalar = type("ScalarFunction", ScalarFunction.class, element); //$NON-NLS-1$
        attr(scalar, "function", integer); //$NON-NLS-1$
        // args is many-valued and contained, so function calls can nest inside each other.
        ref(scalar, "args", element, true); //$NON-NLS-1$
        type("NumericScalarFunction", NumericScalarFunction.class, scalar); //$NON-NLS-1$
        EClass aggregate = type("AggregateFunction", AggregateFunction.class, element); //$NON-NLS-1$
        attr(aggregate, "function", integer); //$NON-NLS-1$
        attr(aggregate, "distinct", bool); //$NON-NLS-1$
        ref(aggregate, "field", element, false); //$NON-NLS-1$
        type("Count", Count.class, aggregate); //$NON-NLS-1$
        EClass pseudo = type("PseudoVariable", null, element); //$NON-NLS-1$
        ref(type("ItemTypePseudoVariable", ItemTypePseudoVariable.class, pseudo), "feature", path, false); //$NON-NLS-1$ //$NON-NLS-2$

        // Predicate has no supertype, so predicates are not QueryDataElements and cannot appear in
        // select lists or as function arguments.
        EClass predicate = type("Predicate", null); //$NON-NLS-1$
        // And and Or get the same left and right features, which Junction reads by name.
        for (EClass junction : new EClass[] { type("And", And.class, predicate), type("Or", Or.class, predicate) }) { //$NON-NLS-1$ //$NON-NLS-2$
            ref(junction, "left", predicate, false); //$NON-NLS-1$
            ref(junction, "right", predicate, false); //$NON-NLS-1$
        }
        ref(type("Not", Not.class, predicate), "predicate", predicate, false); //$NON-NLS-1$ //$NON-NLS-2$
        EClass comparison = type("Comparison", Comparison.class, predicate); //$NON-NLS-1$
        attr(comparison, "operator", integer); //$NON-NLS-1$
        ref(comparison, "left", element, false); //$NON-NLS-1$
        ref(comparison, "right", element, false); //$NON-NLS-1$
        EClass like = type("Like", Like.class, predicate); //$NON-NLS-1$
        ref(like, "left", element, false); //$NON-NLS-1$
        ref(like, "pattern", element, false); //$NON-NLS-1$
        attr(like, "escape", string); //$NON-NLS-1$
        EClass inList = type("InList", InList.class, predicate); //$NON-NLS-1$
        ref(inList, "field", path, false); //$NON-NLS-1$
        ref(inList, "values", element, true); //$NON-NLS-1$
        EClass extension = type("StateExtensionPredicate", StateExtensionPredicate.class, predicate); //$NON-NLS-1$
        ref(extension, "field", path, false); //$NON-NLS-1$
        ref(extension, "key", element, false); //$NON-NLS-1$
        ref(extension, "value", element, false); //$NON-NLS-1$

        EClass orderBy = type("OrderBy", OrderBy.class); //$NON-NLS-1$
        ref(orderBy, "field", path, false); //$NON-NLS-1$
        attr(orderBy, "asc", bool); //$NON-NLS-1$
        attr(orderBy, "usingLocale", bool); //$NON-NLS-1$

        // Defined before Exists, whose subquery reference needs this EClass.
        EClass query = type("AstQuery", AstQuery.class); //$NON-NLS-1$
        attr(query, "rootName", string); //$NON-NLS-1$
        attr(query, "rootNsURI", string); //$NON-NLS-1$
        attr(query, "distinct", bool); //$NON-NLS-1$
        attr(query, "resultLimit", integer); //$NON-NLS-1$
        // Many-valued and, like every attribute here, non-unique, so repeated codes such as two
        // string parameters are both kept.
        attr(query, "parameterTypes", integer).setUpperBound(-1); //$NON-NLS-1$
        ref(query, "targetPath", path, false); //$NON-NLS-1$
        ref(query, "selectList", selection, true); //$NON-NLS-1$
        ref(query, "filter", predicate, false); //$NON-NLS-1$
        ref(query, "having", predicate, false); //$NON-NLS-1$
        ref(query, "orderBys", orderBy, true); //$NON-NLS-1$
        ref(query, "groupBys", path, true); //$NON-NLS-1$

        EClass exists = type("Exists", Exists.class, predicate); //$NON-NLS-1$
        ref(exists, "subquery", query, false); //$NON-NLS-1$
        ref(exists, "correlation", path, false); //$NON-NLS-1$
        ref(exists, "parentCorrelation", path, false); //$NON-NLS-1$

        // Registered last, so a lookup by eNS_URI finds the fully built package.
        EPackage.Registry.INSTANCE.put(eNS_URI, this);
    }

    /** Defines a class; a null Java class makes it abstract. */
    private EClass type(String name, Class<?> javaClass, EClass... superTypes) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        // Abstract classes get no entry in the maps below, which is what makes the factory refuse
        // them.
        eClass.setAbstract(javaClass == null);
        for (EClass superType : superTypes) {
            eClass.getESuperTypes().add(superType);
        }
        getEClassifiers().add(eClass);
        if (javaClass != null) {
            eClasses.put(javaClass, eClass);
            javaClasses.put(eClass, javaClass);
        }
        return eClass;
    }

    private EAttribute attr(EClass owner, String name, EClassifier type) {
        EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
        attribute.setName(name);
        attribute.setEType(type);
        // Non-unique lets many-valued attributes hold duplicate values.
        attribute.setUnique(false);
        owner.getEStructuralFeatures().add(attribute);
        return attribute;
    }

    private void ref(EClass owner, String name, EClass type, boolean many) {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        // Every reference is containment: a node has one parent, adding it under another parent
        // moves it, and EMF copies and XMI output nest the children.
        reference.setContainment(true);
        // -1 is EMF's unbounded upper bound.
        reference.setUpperBound(many ? -1 : 1);
        owner.getEStructuralFeatures().add(reference);
    }

    /**
     * @param javaClass a concrete AST class
     * @return the EClass bound to it
     */
    public EClass eClassOf(Class<?> javaClass) {
        // Null for abstract classes and for classes outside this package.
        return eClasses.get(javaClass);
    }

    /**
     * @param eClass an EClass of this package
     * @return the Java class that implements it, or <code>null</code> for abstract classes
     */
    public Class<?> javaClassOf(EClass eClass) {
        return javaClasses.get(eClass);
    }
}
