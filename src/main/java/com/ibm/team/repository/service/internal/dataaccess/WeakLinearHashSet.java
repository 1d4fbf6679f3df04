/*
 * Interns objects with linear hashing over weakly referenced entries: get returns an equal cached
 * instance if one is still reachable, and otherwise stores and returns its argument. Buckets are
 * addressed by hash modulo 2^level, except that buckets below split use modulo 2^(level+1). Each
 * real insertion splits one bucket forward, and each cleared reference found merges one bucket
 * back, so the number of buckets follows the number of live entries. Subclasses may override
 * getHashCode and areEqual, as long as the two stay consistent.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WeakLinearHashSet<T> { 
    static final String MORE_THAN_ONE_MATCH_MSG = Messages.getServerString("WeakLinearHashSet.moreThanOneMatchFound"); //$NON-NLS-1$

    /**
     * For example, with level 4 and split 3, a hash of 19 gives 19 % 16 = 3, which is not below 3,
     * so slot 3; a hash of 18 gives 2, which is below 3, so 18 % 32 = 18.
     */
    private int level; // 2^level 
    private int split; // 0..(2^level)-1

    // Code assumes that we can create at least 2^(level+1)
    private List<Reference<T>>[] slots;
    
    /**
     * The array is sized 2^(startLevel+1); a start level of 4 addresses 16 buckets in a 32-slot
     * array.
     */
    public WeakLinearHashSet(int startLevel)
    {
        level = startLevel; 
        split = 0;
        slots = new LinkedList[(1<<(level+1))];
    }
    
    protected int getHashCode(T obj) {
        return obj.hashCode();
    }

    protected boolean areEqual(T obj1, T obj2) {
        if (obj1==null) {
            if (obj2==null) return true;
            return false;
        }
        return obj1.equals(obj2);
    }

    /**
     * Scans the target bucket, pruning cleared references as it goes; more than one live equal
     * entry in the bucket breaks the set's invariant and throws IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    public T get(T result) {
        boolean itemFound = false;
        T returnValue = result;
        
        int entriesRemoved = 0;
        int slotNum = getReadLocation(result);
        List<Reference<T>> collisions = slots[slotNum];
        
        if (collisions==null) 
        {
            collisions = new LinkedList<Reference<T>>();
            slots[slotNum]=collisions;
        }
        else
        {
            Iterator<Reference<T>> iter = collisions.iterator();
            while (iter.hasNext())
            {
                Reference<T> ref = iter.next();
                T cachedEntry = ref.get();
                if (cachedEntry!=null)
                {
                    if (areEqual(cachedEntry,result))
                    {
                        if (itemFound)
                        {
                            throw new IllegalStateException(MORE_THAN_ONE_MATCH_MSG);
                        }
                        itemFound = true;
                        returnValue = cachedEntry;
                    }
                }
                else
                {
                    iter.remove();
                    entriesRemoved++;
                }
            }
        }
        // If the scan pruned an entry, the new entry takes its place and one pruned count is
        // cancelled instead of splitting a bucket; otherwise the insertion grows the table by one
        // split, and any cleared references found during that split are added to the count.
        if (!itemFound)
        {
            collisions.add(new WeakReference<T>(result));
            if (entriesRemoved==0)
                entriesRemoved+=shiftForward();
            else
                entriesRemoved--;
        }
        
        // Each remaining removal merges one bucket, and a merge can itself reveal more cleared
        // references, so the loop runs until the count reaches zero.
        while(entriesRemoved>0)
        {
            entriesRemoved+=shiftBackward();
            entriesRemoved--;
        }
        return returnValue;
    }
    
    /**
     * Undoes the latest split by moving bucket split+2^level back into bucket split. With level 4
     * and split 0, the level drops to 3, split becomes 7, and slot 15 is merged into slot 7.
     * Cleared references are dropped and counted instead of moved.
     */
    protected int shiftBackward() {
        int entriesRemoved = 0;
        split--;
        if (split<0)
        {
            level--;
            split= (1<<level)-1;
        }
        int lastEntry = split+(1<<level);
        List<Reference<T>> moveEntriesFrom = slots[lastEntry];
        if (moveEntriesFrom!=null)
        {
            slots[lastEntry]=null;
            List<Reference<T>> moveEntriesTo = slots[split];
            if (moveEntriesTo==null)
            {
                moveEntriesTo = new LinkedList<Reference<T>>();
                slots[split]=moveEntriesTo;
            }
            Iterator<Reference<T>> iter = moveEntriesFrom.iterator();
            while (iter.hasNext())
            {
                Reference<T> ref = iter.next();

                T entry = ref.get();
                if (entry!=null)
                {
                    moveEntriesTo.add(ref);
                }
                else
                {
                    entriesRemoved++;
                }
            }
        }
        return entriesRemoved;
    }

    /**
     * Rehashes bucket split with one more bit, so each live entry either stays at split or moves
     * to split+2^level, for example from 3 to 19 at level 4. Cleared references are dropped and
     * counted, and an emptied bucket is set to null.
     */
    @SuppressWarnings("unchecked")
    protected int shiftForward() {
        int entriesRemoved = 0;
        List<Reference<T>> entriesToMove = slots[split];
        if (entriesToMove!=null)
        {
            Iterator<Reference<T>> iter = entriesToMove.iterator();
            while(iter.hasNext())
            {
                Reference<T> ref = iter.next();
                T entry = ref.get();
                if (entry!=null)
                {
                    int hashCode = getHashCode(entry);
                    int newAddress = getAddress(level+1,hashCode);
                    if (newAddress==split)
                    {
                        continue;
                    }
                    iter.remove();
                    List<Reference<T>> collisions = slots[newAddress]; 
                    if (collisions==null)
                    {
                        collisions = new LinkedList<Reference<T>>();
                        slots[newAddress]=collisions;
                    }
                    collisions.add(ref);
                }
                else
                {
                    iter.remove();
                    entriesRemoved++;
                }
            }
            if (entriesToMove.isEmpty())
                slots[split]=null;
        }
        split++;
        // After the last bucket of a round is split, the level increases and the array doubles if
        // needed, keeping room for 2^(level+1) slots.
        if (split==(1<<level))
        {
            split = 0;
            level++;
            if (slots.length<(1<<(level+1)))
            {
                List<Reference<T>>[] newSlots = new LinkedList[(1<<(level+1))];
                System.arraycopy(slots, 0, newSlots, 0, slots.length);
                slots = newSlots;
            }
        }
        return entriesRemoved;
    }

    /**
     * Buckets below split have already been divided, so their entries are found with one more hash
     * bit.
     */
    private int getReadLocation(T result) {
        int hashCode = getHashCode(result);
        int address = getAddress(level,hashCode);
        if (address<split)
        {
            address = getAddress(level+1,hashCode);
        }
        return address;
    }
    
    private static int getAddress(int level, int hashcode) {
        // hashcode % 2^level, using the absolute value so negative hashcodes map to a valid slot
        return Math.abs(hashcode) % (1<<level);
    }

    protected int getLevel() {
        return level;
    }

    protected int getSplit() {
        return split;
    }
}
