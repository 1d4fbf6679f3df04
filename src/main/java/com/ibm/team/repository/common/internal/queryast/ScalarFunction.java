package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IScalarFunction;

import org.eclipse.emf.common.util.EList;

/**
 * A scalar function applied to query values, e.g. <code>upper(name)</code>. Functions yielding
 * numbers are {@link NumericScalarFunction}s.
 */
public class ScalarFunction extends AstNode implements QueryDataElement, IScalarFunction {

    /**
     * @param function the function
     * @param args its arguments
     * @return a new function node, numeric if the function yields a number
     */
    public static ScalarFunction create(ScalarFunctionType function, QueryDataElement... args) {
        // The node class follows the function type: numeric functions get a NumericScalarFunction
        // node and all others a plain ScalarFunction, so the class always agrees with
        // getFunction().isNumeric().
        ScalarFunction node = function.isNumeric() ? new NumericScalarFunction() : new ScalarFunction();
        // The function is stored as its int value and read back through ScalarFunctionType.get,
        // which indexes by declaration position.
        node.set("function", Integer.valueOf(function.getValue())); //$NON-NLS-1$
        for (QueryDataElement arg : args) {
            node.getArgs().add(own(arg));
        }
        return node;
    }

    /** @return <code>upper(element)</code> */
    static ScalarFunction upper(QueryDataElement element) {
        return create(ScalarFunctionType.UPPER_LITERAL, element);
    }

    /** @return the function */
    public ScalarFunctionType getFunction() {
        return ScalarFunctionType.get(getInt("function")); //$NON-NLS-1$
    }

    /** @return the arguments, each a {@link QueryDataElement} */
    public EList<QueryDataElement> getArgs() {
        return list("args"); //$NON-NLS-1$
    }

    /** @return whether the function is locate */
    public boolean isLocate() {
        return getFunction() == ScalarFunctionType.LOCATE_LITERAL;
    }

    /** @return whether the function is concat */
    public boolean isConcat() {
        return getFunction() == ScalarFunctionType.CONCAT_LITERAL;
    }

    /** @return whether the function is mod */
    public boolean isMod() {
        return getFunction() == ScalarFunctionType.MOD_LITERAL;
    }

    /** @return whether the function is upper or lower */
    public boolean isUpperOrLower() {
        return getFunction() == ScalarFunctionType.UPPER_LITERAL || getFunction() == ScalarFunctionType.LOWER_LITERAL;
    }

    public String toSelectionNameString() {
        return toString();
    }

    @Override
    void print(StringBuilder b, int style) {
        // Prints the lower-case function name with its arguments in parentheses, e.g. upper(name).
        b.append(getFunction().getFunctionName()).append('(');
        printList(b, getArgs(), style);
        b.append(')');
    }
}
