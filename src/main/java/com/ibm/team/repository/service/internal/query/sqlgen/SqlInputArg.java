/*
 * Describes one SQL parameter added during query generation, with a number, optional name, data
 * type, position and bound value. SqlQuery expands these alongside the user's own input args. It
 * uses the value when one is set, and otherwise the number, to pick read access context info.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.query.IDataTypes;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;

public class SqlInputArg {
    /**
     * Number, position and type use -1 to mean not set.
     */
    private int fNumber = -1;
    private int fPosition = -1;
    private int fType = -1;
    private String fName;
    private Object fValue;
   
    public SqlInputArg(int i){
        setNumber(i);
    }
    public SqlInputArg(int i, int aType){
        setNumber(i);
        setType(aType);
    }
    public int getNumber() {
        return fNumber;
    }

    public void setNumber(int number) {
        fNumber = number;
    }

    
    public int getPosition() {
        return fPosition;
    }

    public void setPosition(int position) {
        fPosition = position;
    }

    public int getType() {
        return fType;
    }

    public void setType(int type) {
        fType = type;
    }
    
    public void setName(String aName){
        fName = aName;
    }

    public String getName(){
        return fName;
    }

    /**
     * Answers the value bound to this arg, or null when it binds the read access context info.
     */
    public Object getValue() {
        return fValue;
    }

    /**
     * Sets the value bound to this arg, such as the escape character of a like.
     */
    public void setValue(Object value) {
        fValue = value;
    }

    /**
     * Types outside TYPE_NAMES, including the unset -1, print as a placeholder instead of failing.
     */
    private String getTypeName() {
        if(getType()<0 || getType()>IDataTypes.TYPE_NAMES.length-1) return "<unkown type>"; //$NON-NLS-1$
        return IDataTypes.TYPE_NAMES[getType()]; 
    }
    
    /**
     * Example: number 3, no name, type 2 and position 5 print as SqlInputArg(3, name of type 2,
     * 5); a position of -1 is left out.
     */
    @Override
    public String toString(){
        JazzStringBuilder b = new JazzStringBuilder();
        b.append(getClass().getSimpleName());
        b.openParen().append(getNumber());
        if(getName()!=null) b.commaSpace().append(getName());
        b.commaSpace().append(getTypeName());
        if(getPosition()!=-1) b.commaSpace().append(getPosition());
        b.closeParen();
        return b.toString();
    }
}
