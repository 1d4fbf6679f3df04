package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.SafeSimpleDataFormat;
import com.ibm.team.repository.common.query.ast.IBooleanLiteral;
import com.ibm.team.repository.common.query.ast.ILiteral;
import com.ibm.team.repository.common.query.ast.INumericLiteral;
import com.ibm.team.repository.common.query.ast.IStringLiteral;
import com.ibm.team.repository.common.query.ast.IUUIDLiteral;

import java.sql.Timestamp;

/**
 * A constant in a query, held as text: strings as they are, UUIDs by their value, numbers in
 * decimal, booleans as 1 or 0 (their stored form) and timestamps in the
 * {@link SafeSimpleDataFormat} format.
 */
public abstract class Literal extends AstNode implements QueryDataElement, ILiteral {

    /**
     * Sets up a new literal.
     *
     * @param literal the new node
     * @param kind the value type
     * @param value the value as text
     * @return the node
     */
    static <T extends Literal> T create(T literal, ElementType kind, String value) {
        literal.set("kind", Integer.valueOf(kind.getValue())); //$NON-NLS-1$
        literal.set("stringValue", value); //$NON-NLS-1$
        return literal;
    }

    /** @return a string literal */
    static StringLiteral string(String value) {
        return create(new StringLiteral(), ElementType.STRING_LITERAL, value);
    }

    /** @return a UUID literal */
    static UUIDLiteral uuid(UUID value) {
        // A null UUID throws NullPointerException here.
        return create(new UUIDLiteral(), ElementType.UUID_LITERAL, value.getUuidValue());
    }

    /** @return a boolean literal */
    static BooleanLiteral bool(boolean value) {
        // Stored as "1" or "0"; print turns the value back into true or false.
        return create(new BooleanLiteral(), ElementType.BOOLEAN_LITERAL, value ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** @return a timestamp literal */
    static DateTimeLiteral dateTime(Timestamp value) {
        return create(new DateTimeLiteral(), ElementType.DATE_TIME_LITERAL, SafeSimpleDataFormat.convertDateToString(value));
    }

    /** @return the value as text */
    public String getStringValue() {
        return (String) get("stringValue"); //$NON-NLS-1$
    }

    /** @return the value type */
    public ElementType getKind() {
        // The kind is kept as the enum's int code, so the Ecore attribute stays a plain integer.
        return ElementType.get(getInt("kind")); //$NON-NLS-1$
    }

    /** @return whether the literal is a timestamp */
    public boolean isDateTime() {
        return getKind() == ElementType.DATE_TIME_LITERAL;
    }

    public String toSelectionNameString() {
        return getStringValue();
    }

    @Override
    void print(StringBuilder b, int style) {
        String value = getStringValue();
        switch (getKind()) {
        case BOOLEAN_LITERAL:
            // Any value other than "1" prints as false.
            b.append("1".equals(value)); //$NON-NLS-1$
            break;
        case STRING_LITERAL:
        case UUID_LITERAL:
        case DATE_TIME_LITERAL:
            if (style == QUERY) {
                // Single quotes are doubled in the query text, so O'Brien prints as 'O''Brien'.
                b.append('\'').append(value.replace("'", "''")).append('\''); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                boolean uuid = getKind() == ElementType.UUID_LITERAL;
                // Backslashes are escaped before quotes so that the backslashes added for the
                // quotes are not doubled again: a\"b becomes "a\\\"b". UUIDs are wrapped as
                // UUID.valueOf("...").
                b.append(uuid ? "UUID.valueOf(\"" : "\"").append(value.replace("\\", "\\\\").replace("\"", "\\\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                b.append(uuid ? "\")" : "\""); //$NON-NLS-1$ //$NON-NLS-2$
            }
            break;
        default:
            // Numeric literals print bare in both styles, for example 42.
            b.append(value);
        }
    }

    /** A string literal. */
    public static class StringLiteral extends Literal implements IStringLiteral {
    }

    /** A UUID literal. */
    public static class UUIDLiteral extends Literal implements IUUIDLiteral {
    }

    /** A numeric literal. */
    public static class NumericLiteral extends Literal implements INumericLiteral {
    }

    /** A boolean literal. */
    public static class BooleanLiteral extends Literal implements IBooleanLiteral {
    }

    /** A timestamp literal. */
    public static class DateTimeLiteral extends Literal {
    }
}
