package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;

import org.eclipse.emf.ecore.EClass;

/**
 * Base of the query models. A model stands for the object reached from the query's root item by
 * a path of features (the root itself for a ROOT model); its field methods create new fields,
 * i.e. feature paths from the root, on every call.
 */
public abstract class QueryPathModel implements IQueryModel, IQueryPath {

    private final EClass rootEClass;
    private final String path;

    /**
     * Creates a ROOT model.
     *
     * @param rootEClass the item class queried
     */
    protected QueryPathModel(EClass rootEClass) {
        this.rootEClass = rootEClass;
        // The root path is empty; childPath relies on this to add no leading dot.
        this.path = ""; //$NON-NLS-1$
    }

    /**
     * Creates the model of an object reached from <code>parent</code>.
     *
     * @param parent the model the reference belongs to
     * @param feature the name of the reference
     */
    protected QueryPathModel(QueryPathModel parent, String feature) {
        // Every model of a query shares the root class, and every path starts at the root.
        this.rootEClass = parent.rootEClass;
        this.path = parent.childPath(feature);
    }

    /** @return the item class at the root of the query */
    public EClass getRootEClass() {
        return rootEClass;
    }

    public String pathStep() {
        return path;
    }

    /** @return the path to the feature named <code>feature</code> of this model's object */
    protected String childPath(String feature) {
        // Examples: "" plus "owner" gives "owner", and "owner" plus "itemId" gives "owner.itemId".
        return path.length() == 0 ? feature : path + '.' + feature;
    }

    /** @return a new field of a feature of this model's object */
    protected <T extends FeaturePath> T field(T node, String feature) {
        // A new node is made on every call. Fields are never cached, so two calls give two
        // distinct nodes.
        return FeaturePath.create(node, rootEClass, childPath(feature));
    }

    /** @return a new string field */
    protected IStringField stringField(String feature) {
        return field(new FeaturePath.StringField(), feature);
    }

    /** @return a new UUID field */
    protected IUUIDField uuidField(String feature) {
        return field(new FeaturePath.UUIDField(), feature);
    }

    /** @return a new boolean field */
    protected IBooleanField booleanField(String feature) {
        return field(new FeaturePath.BooleanField(), feature);
    }

    /** @return a new timestamp field */
    protected IDateTimeField dateTimeField(String feature) {
        return field(new FeaturePath.DateTimeField(), feature);
    }

    /** @return a new numeric field */
    protected INumericField numericField(String feature) {
        return field(new FeaturePath.NumericField(), feature);
    }

    /** @return the string extensions of this model's item */
    protected StringExtensionsField stringExtensionsField(String feature) {
        // This is a plain FeaturePath, not a typed field, because the extension feature is
        // many-valued and is only used inside a StateExtensionPredicate.
        return new StringExtensionsField(field(new FeaturePath(), feature));
    }
}
