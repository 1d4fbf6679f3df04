package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.IDataTypes;
import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IInputArg;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.INumericInputArg;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;

/**
 * An input argument of a query, written as a "?" placeholder. Its number, from 1, is its place in
 * the query's parameter list; copies of an argument used in several predicates keep the number.
 */
public abstract class InputArg extends AstNode implements QueryDataElement, IInputArg {

    /** @return the argument's number, from 1 */
    public int getNum() {
        // Numbering starts at 1 and follows the argument's place in the query's parameter list.
        return getInt("num"); //$NON-NLS-1$
    }

    /** Sets the argument's number. */
    void setNum(int num) {
        set("num", Integer.valueOf(num)); //$NON-NLS-1$
    }

    /** @return the type code of the argument's value, one of {@link IDataTypes} */
    public abstract int getType();

    /** @return the name of the query method that creates this kind of argument */
    abstract String creator();

    /** @return whether the argument takes a string */
    public boolean isStringArg() {
        // Only STRING counts; UUID, item handle and item type arguments are not string arguments
        // here.
        return getType() == IDataTypes.STRING;
    }

    public String toSelectionNameString() {
        return toString();
    }

    @Override
    void print(StringBuilder b, int style) {
        // Argument 2 prints as "?2" in query style and as "arg2" otherwise, the variable name that
        // creator() declares through "arg{0}".
        b.append(style == QUERY ? "?" : "arg").append(getNum()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** A string argument. */
    public static class StringArg extends InputArg implements IStringInputArg {
        @Override
        public int getType() {
            return IDataTypes.STRING;
        }

        @Override
        String creator() {
            // The {0} slot sits where print's builder form puts the number, so filling it with
            // getNum() declares the name that the printed query refers to.
            return "IStringInputArg arg{0} = query.newStringArg();"; //$NON-NLS-1$
        }
    }

    /** A UUID argument. */
    public static class UUIDArg extends InputArg implements IUUIDInputArg {
        @Override
        public int getType() {
            return IDataTypes.UUID;
        }

        @Override
        String creator() {
            return "IUUIDInputArg arg{0} = query.newUUIDArg();"; //$NON-NLS-1$
        }
    }

    /** An item handle argument, bound as the item id. */
    public static class ItemHandleArg extends InputArg implements IItemHandleInputArg {
        @Override
        public int getType() {
            // Shares the UUID type code with UUIDArg, so getType() cannot tell the two apart; only
            // the Java class can.
            return IDataTypes.UUID;
        }

        @Override
        String creator() {
            return "IItemHandleInputArg arg{0} = query.newItemHandleArg();"; //$NON-NLS-1$
        }
    }

    /** An item type argument, bound as the type's database id. */
    public static class ItemTypeArg extends InputArg implements IItemTypeInputArg {
        @Override
        public int getType() {
            // Item types have their own type code, unlike item handles, which reuse the UUID code.
            return IDataTypes.ITEM_TYPE;
        }

        @Override
        String creator() {
            return "IItemTypeInputArg arg{0} = query.newItemTypeArg();"; //$NON-NLS-1$
        }
    }

    /** A timestamp argument. */
    public static class DateTimeArg extends InputArg implements IDateTimeInputArg {
        @Override
        public int getType() {
            return IDataTypes.TIMESTAMP;
        }

        @Override
        String creator() {
            return "IDateTimeInputArg arg{0} = query.newDateTimeArg();"; //$NON-NLS-1$
        }
    }

    /** An integer argument. */
    public static class IntegerArg extends InputArg implements INumericInputArg {
        @Override
        public int getType() {
            return IDataTypes.INTEGER;
        }

        @Override
        String creator() {
            return "INumericInputArg arg{0} = query.newIntegerArg();"; //$NON-NLS-1$
        }
    }
}
