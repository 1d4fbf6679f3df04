package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.INumericInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;

/**
 * A query over one root item type, built from a query model. Input arguments are numbered in the
 * order they are created here; the values passed when the query runs follow that order.
 */
public interface IQuery {

    /** @return a new string argument */
    IStringInputArg newStringArg();

    /** @return a new UUID argument */
    IUUIDInputArg newUUIDArg();

    /** @return a new item handle argument; its value is an item handle, matched by item id */
    IItemHandleInputArg newItemHandleArg();

    /** @return a new item type argument; its value is a concrete IItemType */
    IItemTypeInputArg newItemTypeArg();

    /** @return a new timestamp argument */
    IDateTimeInputArg newDateTimeArg();

    /** @return a new integer argument */
    INumericInputArg newIntegerArg();

    /**
     * Sets the condition the results must meet, replacing any earlier one.
     *
     * @param predicate the filter
     */
    void filter(IPredicate predicate);

    /** Removes duplicate results. */
    void distinct();

    /** @param field a field to sort the results on, ascending */
    void orderByAsc(IField field);

    /** @param field a field to sort the results on, descending */
    void orderByDsc(IField field);

    /** @param limit the most results to return; 0 or less means no limit */
    void setResultLimit(int limit);
}
