package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTime;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.INumeric;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IString;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUID;
import com.ibm.team.repository.common.query.ast.IUUIDField;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A path of features from a query's root item type, such as <code>itemId</code> or
 * <code>sourceRef.referencedItem</code>. Steps are separated by dots; a step may start with a
 * cast to a subclass written <code>(nsURI#ClassName)</code>. The empty path stands for the root
 * item itself. The nested subclasses are the typed fields of the query models.
 */
public class FeaturePath extends AstNode implements QueryDataElement, IField, IQueryPath {

    /**
     * Transient cache. getRootEClass() looks the class up again from rootName and rootNsURI
     * whenever it is null.
     */
    private transient EClass rootEClass;

    /**
     * Sets up a new path node.
     *
     * @param node the new node
     * @param root the query root's item class
     * @param path the path from the root
     * @return the node
     */
    public static <T extends FeaturePath> T create(T node, EClass root, String path) {
        ((FeaturePath) node).rootEClass = root;
        node.set("rootName", root.getName()); //$NON-NLS-1$
        node.set("rootNsURI", root.getEPackage().getNsURI()); //$NON-NLS-1$
        node.set("path", path); //$NON-NLS-1$
        return node;
    }

    /** @return the path from the root, "" for the root itself */
    public String getPath() {
        String path = (String) get("path"); //$NON-NLS-1$
        // A node whose path was never set counts as the root path.
        return path == null ? "" : path; //$NON-NLS-1$
    }

    /** @return the path, as the step the SQL generator resolves */
    public String pathStep() {
        return getPath();
    }

    /** @return the name of the root item class */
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
            rootEClass = eClass(getRootNsURI(), getRootName());
        }
        return rootEClass;
    }

    /** @return the item type the path starts at */
    public IItemType getPathRootItemType() {
        return IItemType.IRegistry.INSTANCE.getItemType(getRootName(), getRootNsURI());
    }

    /**
     * @return the features the path steps through, in order; empty when a step cannot be resolved
     */
    public List<EStructuralFeature> getFeatures() {
        List<EStructuralFeature> features = new ArrayList<EStructuralFeature>();
        walk(features, null);
        return features;
    }

    /** @return the classes the path's references lead to, in order */
    public List<EClass> getReferencedClasses() {
        List<EClass> classes = new ArrayList<EClass>();
        walk(new ArrayList<EStructuralFeature>(), classes);
        return classes;
    }

    private void walk(List<EStructuralFeature> features, List<EClass> classes) {
        EClass current = getRootEClass();
        for (String step : steps(getPath())) {
            EStructuralFeature feature = current == null ? null : current.getEStructuralFeature(stepName(step));
            // An unknown step empties the feature list, so getEFeature() returns null for it.
            // Classes already collected are kept.
            if (feature == null) {
                features.clear();
                return;
            }
            features.add(feature);
            // Only a reference leads further. After an attribute, current is null, so any later
            // step fails. For example, "name.x" with name an attribute resolves to no features.
            current = feature instanceof EReference ? targetClass(step, (EReference) feature) : null;
            if (current != null && classes != null) {
                classes.add(current);
            }
        }
    }

    /** @return the feature the path ends at, or <code>null</code> for the root or an unknown path */
    public EStructuralFeature getEFeature() {
        List<EStructuralFeature> features = getFeatures();
        return features.isEmpty() ? null : features.get(features.size() - 1);
    }

    /**
     * @return the type of the path's values; a reference yields the UUID of the referenced item,
     *         an unknown path <code>null</code>
     */
    public ElementType getKind() {
        EStructuralFeature feature = getEFeature();
        if (feature == null) {
            return null;
        }
        if (feature instanceof EReference) {
            return ElementType.UUID_LITERAL;
        }
        EClassifier type = feature.getEType();
        // Any other feature's type is an EDataType. An EEnum is passed as null, so
        // forInstanceClass maps it to ENUM_LITERAL.
        return ElementType.forInstanceClass(type instanceof EEnum ? null : ((EDataType) type).getInstanceClassName());
    }

    public String toSelectionNameString() {
        return getPath();
    }

    @Override
    void print(StringBuilder b, int style) {
        // In DYNAMIC style the root path skips this branch and prints as plain "root" in the next
        // one.
        if (style == DYNAMIC && getPath().length() > 0) {
            // a dynamic model's reference field is the referenced item's id
            String name = getPath().endsWith(".itemId") && steps(getPath()).size() == 2 ? steps(getPath()).get(0) : getPath(); //$NON-NLS-1$
            b.append("root.getField(\"").append(name).append("\")"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (style != QUERY) {
            b.append("root"); //$NON-NLS-1$
            for (String step : steps(getPath())) {
                b.append('.').append(stepName(step)).append("()"); //$NON-NLS-1$
            }
        } else {
            b.append(getPath().length() == 0 ? getRootName() : getPath());
        }
    }

    /** @return the predicate comparing this path with <code>right</code> */
    Predicate compare(int operator, Object right) {
        // The right side must be one of this package's data elements; the cast fails for any other
        // implementation.
        return Comparison.create(operator, this, (QueryDataElement) right);
    }

    /**
     * @param path a feature path
     * @return its steps, casts kept with their step
     */
    public static List<String> steps(String path) {
        List<String> steps = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        // Dots inside a cast's parentheses do not split, so a namespace with dots stays in one
        // step. For example, "(ns.pkg#Sub)ref.name" gives ["(ns.pkg#Sub)ref", "name"].
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == '.' && depth == 0) {
                steps.add(path.substring(start, i));
                start = i + 1;
            }
        }
        // The empty path gives no steps at all, rather than one empty step. "a.b" gives ["a",
        // "b"].
        if (path.length() > 0) {
            steps.add(path.substring(start));
        }
        return steps;
    }

    /** @return the feature name of a step, without its cast */
    static String stepName(String step) {
        // "(ns#Sub)ref" gives "ref"; a step without a cast is returned unchanged.
        return step.startsWith("(") ? step.substring(step.indexOf(')') + 1) : step; //$NON-NLS-1$
    }

    /**
     * @return the class a reference step leads to: the cast class if the step has one, else the
     *         item class of the reference type
     */
    static EClass targetClass(String step, EReference reference) {
        if (step.startsWith("(")) { //$NON-NLS-1$
            // "(ns#Sub)ref" gives namespace "ns" and class "Sub". An unregistered package or class
            // yields null, so a step after it cannot resolve.
            String cast = step.substring(1, step.indexOf(')'));
            int hash = cast.indexOf('#');
            return eClass(cast.substring(0, Math.max(hash, 0)), cast.substring(hash + 1));
        }
        return ItemUtil.resolveReferenceTypeCompletely(reference);
    }

    /** @return the registered class, or <code>null</code> */
    static EClass eClass(String nsURI, String name) {
        // A null namespace, an unregistered package or a name that is not a class gives null
        // rather than an exception.
        EPackage ePackage = nsURI == null ? null : EPackage.Registry.INSTANCE.getEPackage(nsURI);
        EClassifier classifier = ePackage == null ? null : ePackage.getEClassifier(name);
        return classifier instanceof EClass ? (EClass) classifier : null;
    }

    /**
     * A string field.
     */
    public static class StringField extends FeaturePath implements IStringField {

        public IPredicate _eq(String value) {
            return compare(Comparison.EQ, Literal.string(value));
        }

        public IPredicate _eq(IString value) {
            return compare(Comparison.EQ, value);
        }

        public IPredicate _notEq(String value) {
            return compare(Comparison.NOT_EQ, Literal.string(value));
        }

        public IPredicate _notEq(IString value) {
            return compare(Comparison.NOT_EQ, value);
        }

        public IPredicate _like(IString pattern) {
            return Like.create(this, (QueryDataElement) pattern, null);
        }

        public IPredicate _ignoreCaseLike(IString pattern) {
            // Both the field and the pattern are wrapped in upper(), so case is ignored on both
            // sides. The escape is passed as a one-character string, and null means no escape.
            return Like.create(ScalarFunction.upper(this), ScalarFunction.upper((QueryDataElement) pattern), null);
        }

        public IPredicate _ignoreCaseLike(IString pattern, char escape) {
            return Like.create(ScalarFunction.upper(this), ScalarFunction.upper((QueryDataElement) pattern), String.valueOf(escape));
        }

        public IPredicate _in(IString... values) {
            return InList.create(this, values);
        }
    }

    /**
     * A UUID field.
     */
    public static class UUIDField extends FeaturePath implements IUUIDField {

        public IPredicate _eq(UUID value) {
            return compare(Comparison.EQ, Literal.uuid(value));
        }

        public IPredicate _eq(IUUID value) {
            return compare(Comparison.EQ, value);
        }

        public IPredicate _in(IUUID... values) {
            return InList.create(this, values);
        }
    }

    /**
     * A boolean field.
     */
    public static class BooleanField extends FeaturePath implements IBooleanField {

        public IPredicate _isTrue() {
            // Booleans are tested by equality with a literal. Comparison prints this back as
            // _isTrue() or _isFalse().
            return compare(Comparison.EQ, Literal.bool(true));
        }

        public IPredicate _isFalse() {
            return compare(Comparison.EQ, Literal.bool(false));
        }
    }

    /**
     * A timestamp field.
     */
    public static class DateTimeField extends FeaturePath implements IDateTimeField {

        public IPredicate _gtOrEq(Timestamp value) {
            return compare(Comparison.GT_OR_EQ, Literal.dateTime(value));
        }

        public IPredicate _gtOrEq(IDateTime value) {
            return compare(Comparison.GT_OR_EQ, value);
        }

        public IPredicate _ltOrEq(Timestamp value) {
            return compare(Comparison.LT_OR_EQ, Literal.dateTime(value));
        }

        public IPredicate _ltOrEq(IDateTime value) {
            return compare(Comparison.LT_OR_EQ, value);
        }
    }

    /**
     * A numeric or enumeration field.
     */
    public static class NumericField extends FeaturePath implements INumericField {

        public IPredicate _eq(INumeric value) {
            return compare(Comparison.EQ, value);
        }
    }
}
