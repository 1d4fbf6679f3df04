package com.ibm.team.repository.common.internal.queryast;

/**
 * A value the query derives from the data instead of reading a feature.
 */
public abstract class PseudoVariable extends AstNode implements QueryDataElement {

    /**
     * Named by toString, unlike literals, which use their stored text.
     */
    public String toSelectionNameString() {
        return toString();
    }
}
