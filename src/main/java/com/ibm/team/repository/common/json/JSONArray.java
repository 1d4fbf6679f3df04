package com.ibm.team.repository.common.json;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON array. Its element type is nominally {@link JSONObject}, as most arrays the server
 * exchanges hold objects, so they can be iterated as such; an array may as well hold strings,
 * numbers, booleans, nested arrays or <code>null</code> (parsed, or added with
 * {@link #add(String)}), which are read as <code>Object</code>, through {@link #iterator()} or
 * {@link #toArray(Object[])} with the matching array type.
 */
public class JSONArray extends ArrayList<JSONObject> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an empty array.
     */
    public JSONArray() {
        super();
    }

    /**
     * Creates an empty array with room for the given number of elements.
     *
     * @param initialCapacity the initial capacity
     */
    public JSONArray(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Parses JSON text whose value is an array.
     *
     * @param reader the text; not closed
     * @return the array
     * @throws IOException if reading fails or the text is not a JSON array
     */
    public static JSONArray parse(Reader reader) throws IOException {
        Object value = JSONParser.parse(reader);
        // A text of only null, a number or an object is also rejected here.
        if (!(value instanceof JSONArray)) {
            throw new IOException("JSON text is not an array"); //$NON-NLS-1$
        }
        return (JSONArray) value;
    }

    /**
     * Appends a string element.
     *
     * @param value the string
     * @return <code>true</code>
     */
    public boolean add(String value) {
        // Lets a string into a list typed for JSONObject. Reading it back through get(int) as a
        // JSONObject throws ClassCastException.
        return addValue(value);
    }

    /**
     * Appends an element of any JSON type.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    boolean addValue(Object value) {
        // The raw cast admits any element type: strings, numbers, booleans, arrays or null.
        return ((List) this).add(value);
    }

    /**
     * Iterates over the elements, whatever their JSON type.
     *
     * @return an iterator over the elements
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Iterator iterator() {
        // The raw Iterator lets loops take elements as Object. A loop typed JSONObject still
        // compiles, but fails on the first element of another type.
        return super.iterator();
    }

    /**
     * Returns this array as compact JSON text.
     */
    @Override
    public String toString() {
        return JSONObject.toJSON(this);
    }
}
