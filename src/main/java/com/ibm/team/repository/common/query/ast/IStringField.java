package com.ibm.team.repository.common.query.ast;

/**
 * A string-valued field of a query model.
 */
public interface IStringField extends IField, IString {

    /** @return a predicate that holds when the field equals <code>value</code> */
    IPredicate _eq(String value);

    /** @return a predicate that holds when the field equals <code>value</code> */
    IPredicate _eq(IString value);

    /** @return a predicate that holds when the field differs from <code>value</code> */
    IPredicate _notEq(String value);

    /** @return a predicate that holds when the field differs from <code>value</code> */
    IPredicate _notEq(IString value);

    /**
     * @param pattern an SQL LIKE pattern (<code>%</code> and <code>_</code> are wildcards)
     * @return a predicate that holds when the field matches the pattern
     */
    IPredicate _like(IString pattern);

    /**
     * @param pattern an SQL LIKE pattern
     * @return a predicate that holds when the field matches the pattern, ignoring case
     */
    IPredicate _ignoreCaseLike(IString pattern);

    /**
     * @param pattern an SQL LIKE pattern
     * @param escape the character that escapes wildcards in the pattern
     * @return a predicate that holds when the field matches the pattern, ignoring case
     */
    IPredicate _ignoreCaseLike(IString pattern, char escape);

    /** @return a predicate that holds when the field equals one of <code>values</code> */
    IPredicate _in(IString... values);
}
