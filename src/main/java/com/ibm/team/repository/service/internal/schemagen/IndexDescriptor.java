package com.ibm.team.repository.service.internal.schemagen;

import java.util.ArrayList;
import java.util.List;

/**
 * An index declared on an item type by the {@code indices} generation directive, for example
 * {@code "i1:UNIQUE{a,b}"}: an optional name, whether the index is unique, and the names of the
 * indexed attributes in order.
 */
public class IndexDescriptor {

    /**
     * Null means the index is unnamed; toString then prints no name.
     */
    private String name;

    private boolean unique;

    /**
     * Final and handed out by getColumns, so callers that change the returned list change this
     * descriptor.
     */
    private final List<String> columns = new ArrayList<String>();

    /**
     * Creates an unnamed, non-unique descriptor without columns.
     */
    public IndexDescriptor() {
        super();
    }

    /**
     * Answers the declared name, or null when the index is unnamed.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the declared name; null for an unnamed index.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Answers whether the index is declared unique.
     */
    public boolean isUnique() {
        return unique;
    }

    /**
     * Sets whether the index is unique.
     */
    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    /**
     * Adds the name of an indexed attribute after the ones already added.
     */
    public void addColumn(String column) {
        columns.add(column);
    }

    /**
     * Answers the names of the indexed attributes, in declaration order (the live list).
     */
    public List<String> getColumns() {
        // Changes made through the returned list show up in this descriptor and in toString.
        return columns;
    }

    @Override
    public String toString() {
        // Example: name "i1", unique, columns a and b print as "i1:UNIQUE[a, b]"; an unnamed,
        // non-unique index prints only "[a, b]".
        return (name == null ? "" : name) + (unique ? ":UNIQUE" : "") + columns; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
