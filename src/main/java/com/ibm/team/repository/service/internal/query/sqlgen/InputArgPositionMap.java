/*
 * Records query arguments in the order they are added, so an argument's index in argPositionMap is
 * its place in that order. Arguments of type SqlInputArg also go into additionalArgs.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.internal.queryast.InputArg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InputArgPositionMap
{

    private List fArgPositionMap;
    private List fAdditionalArgs;

    // a list of InputArgs
    public List argPositionMap()
    {
        if (fArgPositionMap == null)
            fArgPositionMap = new ArrayList();
        return fArgPositionMap;
    }

    /**
     * Replaces the list outright; a null list is rebuilt empty on the next read.
     */
    protected void argPositionMap(List aList)
    {
        fArgPositionMap = aList;
    }

    // SqlInputArg's created for SqlGenerator
    public List additionalArgs()
    {
        if (fAdditionalArgs == null)
            fAdditionalArgs = new ArrayList();
        return fAdditionalArgs;
    }

    protected void additionalArgs(List aList)
    {
        fAdditionalArgs = aList;
    }

    public void addArg(InputArg anArg)
    {
        argPositionMap().add(anArg);
    }

    /**
     * Both lists receive the argument, so size and iterator count generator-made arguments in
     * their place among the others.
     */
    public void addArg(SqlInputArg anArg)
    {
        argPositionMap().add(anArg);
        additionalArgs().add(anArg);
    }

    public int size()
    {
        return argPositionMap().size();
    }

    public Iterator iterator()
    {
        return argPositionMap().iterator();
    }

}
