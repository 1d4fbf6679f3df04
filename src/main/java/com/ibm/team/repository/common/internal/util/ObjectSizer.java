package com.ibm.team.repository.common.internal.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EModelElement;

/**
 * Estimates how much memory an object graph takes, for cache accounting. The estimate assumes
 * 8-byte references and 16-byte object headers, counts every object once, and stops
 * {@value #MAX_DEPTH} references away from the start. Classes, class loaders, threads and
 * shared EMF metadata and adapters are not counted. An object can compute its own size by being {@link Sizeable}.
 */
public class ObjectSizer {

    /**
     * An object that computes its own size, usually with the sizer passed to it.
     */
    public interface Sizeable {

        /**
         * Returns the size of this object and what it holds.
         *
         * @param objectSizer the sizer to size the held objects with
         * @return the size in bytes
         */
        long getObjectSize(ObjectSizer objectSizer);
    }

    private static final int MAX_DEPTH = 12;

    private static final int HEADER = 16;

    private static final int REFERENCE = 8;

    /**
     * Shared by all sizers and threads. Two threads building the same class's list at once store
     * equal lists, so the later put is harmless.
     */
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<Class<?>, List<Field>>();

    /**
     * Identity, not equals, so equal but distinct objects are each counted, while shared objects
     * and cycles are counted once.
     */
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    /**
     * Returns the estimated size of an object and what it references.
     *
     * @param object the object, may be {@code null}
     * @return the size in bytes
     */
    public static long getSize(Object object) {
        return new ObjectSizer().getSize(object, 0);
    }

    /**
     * Returns the estimated size of an object that this sizer has not counted yet, and of what
     * it references.
     *
     * @param object the object, may be {@code null}
     * @param depth how many references away from the start the object is
     * @return the size in bytes; 0 for an object counted before
     */
    public long getSize(Object object, int depth) {
        // The depth test runs before seen.add, so an object cut off here is still counted when a
        // shorter path reaches it later.
        if (object == null || depth > MAX_DEPTH || !seen.add(object)) {
            return 0;
        }
        if (object instanceof Sizeable) {
            // The object is already in seen, so if it sizes itself through this sizer again the
            // result is 0 and there is no recursion.
            return ((Sizeable) object).getObjectSize(this);
        }
        // These are marked seen and count 0, so metadata shared by many graphs adds nothing.
        if (object instanceof Class || object instanceof ClassLoader || object instanceof Thread
                || object instanceof EModelElement || object instanceof Adapter) {
            return 0;
        }
        if (object instanceof String) {
            // "abc" gives 16 + 8 + align(16 + 3) = 16 + 8 + 24 = 48.
            return HEADER + 8 + align(HEADER + ((String) object).length());
        }
        Class<?> type = object.getClass();
        if (type.isArray()) {
            int length = Array.getLength(object);
            Class<?> component = type.getComponentType();
            if (component.isPrimitive()) {
                // The long cast keeps length times element size from overflowing int. An int[10]
                // gives align(16 + 4 + 40) = 64.
                return align(HEADER + 4 + (long) length * primitiveSize(component));
            }
            long size = align(HEADER + 4 + (long) length * REFERENCE);
            for (int i = 0; i < length; i++) {
                // Elements are one reference deeper, and null or already-seen elements add 0.
                size += getSize(Array.get(object, i), depth + 1);
            }
            return size;
        }
        long size = HEADER;
        for (Field field : fieldsOf(type)) {
            Class<?> fieldType = field.getType();
            if (fieldType.isPrimitive()) {
                size += primitiveSize(fieldType);
                continue;
            }
            size += REFERENCE;
            try {
                // A null field adds only its reference.
                size += getSize(field.get(object), depth + 1);
            } catch (IllegalAccessException exception) {
                // not readable: only the reference is counted
            }
        }
        return align(size);
    }

    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = FIELDS.get(type);
        if (fields == null) {
            fields = new ArrayList<Field>();
            // Walks the superclasses so inherited fields are counted too.
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    // A reference field that cannot be made accessible is left out, reference
                    // included. Primitive fields stay, as only their type's size is used.
                    if (!field.getType().isPrimitive() && !trySetAccessible(field)) {
                        continue;
                    }
                    fields.add(field);
                }
            }
            FIELDS.put(type, fields);
        }
        return fields;
    }

    private static boolean trySetAccessible(Field field) {
        try {
            return field.trySetAccessible();
        } catch (SecurityException exception) {
            return false;
        }
    }

    private static int primitiveSize(Class<?> type) {
        if (type == long.class || type == double.class) {
            return 8;
        }
        if (type == int.class || type == float.class) {
            return 4;
        }
        if (type == short.class || type == char.class) {
            return 2;
        }
        // boolean and byte.
        return 1;
    }

    private static long align(long size) {
        // Rounds up to a multiple of 8: 60 becomes 64, and 64 stays 64.
        return (size + 7) & ~7L;
    }
}
