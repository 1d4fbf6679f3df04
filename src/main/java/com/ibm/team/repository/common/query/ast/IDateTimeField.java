package com.ibm.team.repository.common.query.ast;

import java.sql.Timestamp;

/**
 * A timestamp field of a query model.
 */
public interface IDateTimeField extends IField, IDateTime {

    /** @return a predicate that holds when the field is at or after <code>value</code> */
    IPredicate _gtOrEq(Timestamp value);

    /** @return a predicate that holds when the field is at or after <code>value</code> */
    IPredicate _gtOrEq(IDateTime value);

    /** @return a predicate that holds when the field is at or before <code>value</code> */
    IPredicate _ltOrEq(Timestamp value);

    /** @return a predicate that holds when the field is at or before <code>value</code> */
    IPredicate _ltOrEq(IDateTime value);
}
