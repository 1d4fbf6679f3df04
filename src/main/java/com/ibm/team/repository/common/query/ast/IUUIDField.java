package com.ibm.team.repository.common.query.ast;

import com.ibm.team.repository.common.UUID;

/**
 * A UUID-valued field of a query model, such as an item id.
 */
public interface IUUIDField extends IField, IUUID {

    /** @return a predicate that holds when the field equals <code>value</code> */
    IPredicate _eq(UUID value);

    /** @return a predicate that holds when the field equals <code>value</code> */
    IPredicate _eq(IUUID value);

    /** @return a predicate that holds when the field equals one of <code>values</code> */
    IPredicate _in(IUUID... values);
}
