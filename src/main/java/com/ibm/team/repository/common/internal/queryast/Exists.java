package com.ibm.team.repository.common.internal.queryast;

/**
 * Holds when a correlated subquery has a result: the subquery's rows whose correlation path
 * equals the parent query's parent correlation path. The subquery keeps its own root and
 * arguments, so the parent's checks leave its contents out.
 */
public class Exists extends Predicate {

    /**
     * @param subquery the subquery
     * @param correlation the path in the subquery
     * @param parentCorrelation the path in the parent query it must equal
     * @return a new exists predicate
     */
    public static Exists create(AstQuery subquery, FeaturePath correlation, FeaturePath parentCorrelation) {
        // The correlation is a path of the subquery's root, and the parent correlation is a path
        // of the enclosing query. AstQuery keeps the parent correlation when it prunes this node
        // and leaves the rest out.
        Exists node = new Exists();
        node.set("subquery", own(subquery)); //$NON-NLS-1$
        node.set("correlation", own(correlation)); //$NON-NLS-1$
        node.set("parentCorrelation", own(parentCorrelation)); //$NON-NLS-1$
        return node;
    }

    /** @return the subquery */
    public AstQuery getSubquery() {
        return (AstQuery) get("subquery"); //$NON-NLS-1$
    }

    /** @return the correlation path in the subquery */
    public FeaturePath getCorrelation() {
        return (FeaturePath) get("correlation"); //$NON-NLS-1$
    }

    /** @return the path in the parent query that the correlation path must equal */
    public FeaturePath getParentCorrelation() {
        return (FeaturePath) get("parentCorrelation"); //$NON-NLS-1$
    }

    @Override
    void print(StringBuilder b, int style) {
        b.append("exists ("); //$NON-NLS-1$
        // The subquery and both correlation paths are always printed in QUERY style, whatever
        // style is asked for. Java output therefore shows an exists predicate as query text.
        print(b, getSubquery(), QUERY);
        b.append(" on "); //$NON-NLS-1$
        print(b, getCorrelation(), QUERY);
        b.append(" = "); //$NON-NLS-1$
        print(b, getParentCorrelation(), QUERY);
        b.append(')');
    }
}
