/*
 * Carries a generated SQL statement together with what is needed to run it. That means the user's
 * parameter types, an input arg position map listing user and generated args in statement order,
 * and the output column types. expandedParmTypes and expandedParms walk that map to build the full
 * JDBC parameter types and values, so the map must be set before either is called.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.InputArg;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqlQuery {
    private String fSqlQuery;
    private int[] fParmTypes;
    private List fOutputShape;
    private InputArgPositionMap fInputArgMap;
    private Object[] fUserSuppliedContextInfo;

    public String query() {
        return fSqlQuery;
    }

    public void query(String q) {
        fSqlQuery = q;
    }

    public int[] parmTypes() {
        if(fParmTypes == null) fParmTypes = new int[0];
        return fParmTypes;
    }
    
    /**
     * User args are 1-based numbers into parmTypes, while generated args carry their own type.
     * Example: a map of [InputArg 2, SqlInputArg of type T] gives [parmTypes()[1], T].
     */
    public int[] expandedParmTypes(){
        int[] types = new int[inputArgMap().size()];
        Iterator it = inputArgMap().iterator();
        int i = 0;
        while(it.hasNext()){
            Object each = it.next();
            if(each instanceof InputArg){
                types[i++] = parmTypes()[((InputArg) each).getNum()-1];
            }
            else{
                types[i++] =  ((SqlInputArg) each).getType();
            }
        }
        return types;
    }
    
    /**
     * Generated args with a value give that value; the others cycle through the context info by
     * number. Example: with the default four-element array, arg 5 maps to index (5-1)%4 = 0, the
     * user UUID. Empty user-supplied info would divide by zero.
     */
    public Object[] expandedParms(Object[] parms){
        Object[] result = new Object[inputArgMap().size()];
        Iterator it = inputArgMap().iterator();
        int i = 0;
        while(it.hasNext()){
            Object each = it.next();
            if(each instanceof InputArg){
                result[i++] = parms[((InputArg) each).getNum()-1];
            }
            else if(((SqlInputArg) each).getValue()!=null){
                result[i++] = ((SqlInputArg) each).getValue();
            }
            else{
                result[i++] =  readAccessContextInfo()[(((SqlInputArg) each).getNumber()-1)%readAccessContextInfo().length];
            }
        }
        return result;  
    }

    public Object[] userSuppliedContextInfo() {
        return fUserSuppliedContextInfo;
    }
    
    public void userSuppliedContextInfo(Object[] uuids) {
        fUserSuppliedContextInfo = uuids;
    }

    public List outputShape() {
        if(fOutputShape==null) fOutputShape = new ArrayList();
        return fOutputShape;
    }

    public InputArgPositionMap inputArgMap() {
        return fInputArgMap;
    }
    
    public void inputArgMap(InputArgPositionMap aMap) {
        fInputArgMap = aMap;
    }

    public void parmTypes(int[] types) {
        fParmTypes = types;        
    }

    public void outputShape(List out) {
        fOutputShape = out;
    }

    /**
     * Gives column indexes 1 through n, one per output type.
     */
    public int[] oldOutputShape() {
        if(outputShape()==null) return new int[0];
        int n = outputShape().size();
        int[] out = new int[n];
        for(int i=0; i<n; i++) out[i] = i+1;
        return out;
    }
    
    /**
     * Each output element must be a DataType; its query type value is taken in order.
     */
    public int[] toQueryTypeOutputShape(){
        if(outputShape()==null) return new int[0];
        int n = outputShape().size();
        int[] out = new int[n];
        for(int i=0; i<n; i++) out[i] = ((DataType) outputShape().get(i)).queryValue();
        return out;
    }

    /**
     * Context info supplied by the caller takes precedence. Otherwise the current contributor's
     * UUID and PUBLIC, listed twice over, are built fresh on each call.
     */
    private Object[] readAccessContextInfo() {
        if(userSuppliedContextInfo()!=null) return userSuppliedContextInfo();
        UUID userId = TeamServiceContext.getCurrent().getContributorUUID();
        Object[] contextInfo = {userId,IContext.PUBLIC,userId,IContext.PUBLIC};
        return contextInfo;
    }

    
}
