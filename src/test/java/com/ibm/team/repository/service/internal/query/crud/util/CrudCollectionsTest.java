package com.ibm.team.repository.service.internal.query.crud.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Test;

/**
 * {@link OrderedSet} keeping its list and hash set in step, and {@link StSet} filling a long array
 * and removing a collection that holds elements it lacks.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CrudCollectionsTest {

    private static OrderedSet ordered(Object... elements) {
        OrderedSet set = new OrderedSet();
        set.addAll(Arrays.asList(elements));
        return set;
    }

    private static HashSet contents(StSet set) {
        return new HashSet(set.toList());
    }

    /** set(index, value) with a value held elsewhere leaves the set unchanged, not listed twice. */
    @Test
    public void orderedSetSetAtIndexWithPresentValueDoesNotDuplicate() {
        OrderedSet set = ordered("a", "b", "c"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        set.set(0, "c"); //$NON-NLS-1$
        assertEquals("[a, b, c]", set.toString()); //$NON-NLS-1$
    }

    /** set(value, index) drops the overwritten element, so it is no longer contained and can be added again. */
    @Test
    public void orderedSetSetValueAtIndexForgetsOverwrittenElement() {
        OrderedSet set = ordered("a", "b"); //$NON-NLS-1$ //$NON-NLS-2$
        set.set("z", 0); //$NON-NLS-1$
        assertFalse(set.contains("a")); //$NON-NLS-1$
        assertTrue(set.add("a")); //$NON-NLS-1$
        assertEquals("[z, b, a]", set.toString()); //$NON-NLS-1$
    }

    /** An element removed through iterator() can be added again. */
    @Test
    public void orderedSetIteratorRemoveForgetsElement() {
        OrderedSet set = ordered("a", "b"); //$NON-NLS-1$ //$NON-NLS-2$
        Iterator it = set.iterator();
        it.next();
        it.remove();
        assertFalse(set.contains("a")); //$NON-NLS-1$
        assertTrue(set.add("a")); //$NON-NLS-1$
        assertEquals("[b, a]", set.toString()); //$NON-NLS-1$
    }

    /** toArray with an array longer than the set fills the first size() slots and leaves the rest. */
    @Test
    public void stSetToArrayIntoLongerArray() {
        StSet set = new StSet("x", "y"); //$NON-NLS-1$ //$NON-NLS-2$
        Object[] array = new Object[4];
        Object[] answer = set.toArray(array);
        assertTrue(answer == array);
        assertEquals(new HashSet(Arrays.asList("x", "y")), new HashSet(Arrays.asList(array[0], array[1]))); //$NON-NLS-1$ //$NON-NLS-2$
        assertArrayEquals(new Object[] { null, null }, Arrays.copyOfRange(array, 2, 4));
    }

    /** removeAll by the batch path (collection at least half the set) skips an absent element. */
    @Test
    public void stSetRemoveAllBatchSkipsAbsentElement() {
        StSet set = StSet.setOn(Arrays.asList("a", "b", "c", "d")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        set.removeAll(Arrays.asList("a", "zz", "b")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals(new HashSet(Arrays.asList("c", "d")), contents(set)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(2, set.size());
    }

    /** removeAll one element at a time (collection under half the set) skips an absent element. */
    @Test
    public void stSetRemoveAllOneByOneSkipsAbsentElement() {
        StSet set = StSet.setOn(Arrays.asList("a", "b", "c", "d", "e", "f")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        set.removeAll(Arrays.asList("zz", "a")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(new HashSet(Arrays.asList("b", "c", "d", "e", "f")), contents(set)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        assertEquals(5, set.size());
    }
}
