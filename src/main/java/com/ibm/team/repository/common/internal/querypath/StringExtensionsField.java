package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.QueryastFactory;
import com.ibm.team.repository.common.internal.queryast.StateExtensionPredicate;
import com.ibm.team.repository.common.query.ast.IPredicate;

/**
 * The string state extensions of an item (a map from key to value) in a query model.
 */
public class StringExtensionsField {

    /**
     * This is the path to the many-valued extension feature, not to a single entry.
     */
    private final FeaturePath field;

    StringExtensionsField(FeaturePath field) {
        this.field = field;
    }

    /**
     * @param key the extension key
     * @param value the value
     * @return a predicate that holds when the item has the extension <code>key</code> set to
     *         <code>value</code>
     */
    public IPredicate _eqKeyValue(String key, String value) {
        // Key and value become new string literal nodes on each call; the same field node is
        // passed to every predicate built here.
        return StateExtensionPredicate.create(field, QueryastFactory.eINSTANCE.createStringLiteral(key),
                QueryastFactory.eINSTANCE.createStringLiteral(value));
    }
}
