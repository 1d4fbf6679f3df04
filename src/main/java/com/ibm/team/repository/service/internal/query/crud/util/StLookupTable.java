/*
 * Maps any keys to values by open addressing with linear probing over two parallel arrays, where
 * the value for keyArray[i] sits at valueArray[i]. A key's home slot is the inherited hash
 * function's value reduced modulo the array length, and keys are matched with the inherited eq,
 * while value searches use equals through valueEq. put and putIfAbsent probe forward from the home
 * slot and double both arrays once the count passes half the length. Removals close the gap with
 * rehashTo so later keys stay reachable, because every probe stops at the first null key slot.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * I implement a lookup table in which the keys and values can be any objects.
 */
public class StLookupTable extends StCollection
{

   /**
    * Number of stored keys; it drives the half-full growth test in put and putIfAbsent, size and
    * emptiness, and rehash copies nothing while it is zero.
    */
   private int elementCount;

   /**
    * Key slots, where a null entry means an empty slot and ends any probe.
    */
   private Object[] keyArray;

   /**
    * Values indexed in step with keyArray; every method that moves a key moves its value at the
    * same index.
    */
   private Object[] valueArray;

   public StLookupTable()
   {
      super();
      this.initialize(minimumSize());
   }

   public StLookupTable(final int anInt)
   {
      super();
      // Capacity is anInt plus the larger of anInt and minimumSize(), so a request for 10 gives 20
      // slots when the minimum is 8 or less, and 10 entries then fit under the half-full growth
      // mark (put grows only when the count exceeds 10).
      this.initialize(anInt + Math.max(anInt, minimumSize()));
   }

   public StLookupTable(final EqualityRelation aRelation)
   {
      super(aRelation);
   }

   public StLookupTable(final HashFunction aFuntion)
   {
      super();
      this.hashFunction(aFuntion);
   }

   public StLookupTable(final HashFunction aFuntion, final EqualityRelation aRelation)
   {
      super(aFuntion, aRelation);
   }

   /**
    * Stores first() as the key and second() as the value, overwriting any value already held for
    * an equal key, and always answers true.
    */
   public boolean add(final Association anAssoc)
   {
      this.put(anAssoc.first(), anAssoc.second());
      return true;
   }

   @Override
   public boolean add(final Object anObj)
   {
      // Casts the argument, so any object that is not an Association throws ClassCastException.
      return this.add((Association)anObj);
   }

   public Enumeration associationElements()
   {
      return new LookupTableAssociationEnumerator(this);
   }

   /**
    * Nulls every slot but keeps the current capacity, whereas initialize allocates new arrays.
    */
   public void clear()
   {
      for (int i = 0; i < this.keyArray.length; i++)
      {
         this.keyArray[i] = null;
         this.valueArray[i] = null;
      }
      this.elementCount = 0;
   }

   @Override
   public Enumeration elements()
   {
      return new LookupTableEnumerator(this);
   }

   /**
    * Doubles the slot count and reinserts every entry, then answers this table so a caller can
    * chain the retried put.
    */
   private StLookupTable expand()
   {
      final int elements = this.keyArray.length;
      final int newSize = elements + elements;
      return this.rehash(newSize);
   }

   /**
    * Probes linearly from the key's home slot to the end and then wraps to the start of the array;
    * an empty slot on the way proves the key is absent. A null answer comes both from an absent
    * key and from a key stored with a null value, so includesKey is the way to tell them apart.
    */
   public Object get(final Object aKey)
   {
      final int elementsSize = this.keyArray.length;
      final int hashIndex = this.hashIndex(aKey);
      for (int i = hashIndex; i < elementsSize; i++)
      {
         final Object each = this.keyArray[i];
         if (each == null)
         {
            return null;
         }
         if (this.eq(each, aKey))
         {
            return this.valueArray[i];
         }
      }
      for (int i = 0; i < hashIndex - 1; i++)
      {
         final Object each = this.keyArray[i];
         if (each == null)
         {
            return null;
         }
         if (this.eq(each, aKey))
         {
            return this.valueArray[i];
         }
      }
      return null;
   }

   /**
    * Returns the backing array itself, so writes through it change slots without updating
    * elementCount or keeping probe chains intact.
    */
   public Object[] getKeyArray()
   {
      return this.keyArray;
   }

   public Object[] getValueArray()
   {
      return this.valueArray;
   }

   private int hashIndex(final Object anObject)
   {
      return this.hashIndex(anObject, this.keyArray.length);
   }

   private int hashIndex(final Object anObject, final int aSize)
   {
      // Masking with 0x7fffffff clears the sign bit so a negative hash still maps into 0..aSize-1;
      // a hash of -5 masks to 2147483643, which modulo 16 gives slot 11.
      return (this.hashFunction().hashValue(anObject) & 0x7fffffff)
         % aSize;
   }

   /**
    * Searches values, not keys, with a full slot scan using valueEq, so its cost grows with
    * capacity rather than with the entry count.
    */
   @Override
   public boolean includes(final Object anObject)
   {
      for (int i = 0; i < this.keyArray.length; i++)
      {
         if (this.keyArray[i] != null)
         {
            if (this.valueEq(this.valueArray[i], anObject))
            {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Boxes the primitive so it goes through the same hashed key search as any other key.
    */
   public boolean includesKey(final char aChar)
   {
      return this.includesKey(new Character(aChar));
   }

   public boolean includesKey(final int anInteger)
   {
      return this.includesKey(new Integer(anInteger));
   }

   /**
    * Same probe as get, but answers a boolean, so a key mapped to null still counts as present.
    */
   public boolean includesKey(final Object aKey)
   {
      final int elementsSize = this.keyArray.length;
      final int hashIndex = this.hashIndex(aKey);
      for (int i = hashIndex; i < elementsSize; i++)
      {
         final Object each = this.keyArray[i];
         if (each == null)
         {
            return false;
         }
         if (this.eq(each, aKey))
         {
            return true;
         }
      }
      for (int i = 0; i < hashIndex - 1; i++)
      {
         final Object each = this.keyArray[i];
         if (each == null)
         {
            return false;
         }
         if (this.eq(each, aKey))
         {
            return true;
         }
      }
      return false;
   }

   public boolean includesKey(final boolean aBoolean)
   {
      return this.includesKey(new Boolean(aBoolean));
   }

   /**
    * Drops all entries by allocating fresh arrays of exactly anInt slots after the superclass
    * setup; with anInt zero, any later hashIndex call divides by zero.
    */
   @Override
   public void initialize(final int anInt)
   {
      super.initialize(anInt);
      this.elementCount = 0;
      this.keyArray = new Object[anInt];
      this.valueArray = new Object[anInt];
   }

   @Override
   public boolean isEmpty()
   {
      if (this.elementCount == 0)
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   public Iterator iterator()
   {
      return new LookupTableEnumerator(this);
   }

   /**
    * Scans slots in index order, so when several keys hold equal values the key in the lowest slot
    * is answered; null is answered when no value matches.
    */
   public Object keyAtValue(final Object anObject)
   {
      for (int i = 0; i < this.keyArray.length; i++)
      {
         if (this.keyArray[i] != null)
         {
            if (this.valueEq(this.valueArray[i], anObject))
            {
               return this.keyArray[i];
            }
         }
      }
      return null;
   }

   public Enumeration keyElements()
   {
      return new LookupTableKeyEnumerator(this);
   }

   /**
    * Copies the keys into a new StSet presized to the entry count; the keys are not removed from
    * this table.
    */
   public StSet keys()
   {
      final StSet aSet = new StSet(this.size());
      for (int i = 0; i < this.keyArray.length; i++)
      {
         if (this.keyArray[i] != null)
         {
            aSet.add(this.keyArray[i]);
         }
      }
      return aSet;
   }

   public boolean notEmpty()
   {
      if (this.elementCount != 0)
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * Removes each key the iterator yields with its own wrapping linear probe, skipping keys that
    * reach an empty slot. The array length is read once, which holds because removal never
    * resizes, and a slot holding this table itself is never matched.
    */
   private void primRemoveAllKeys(final Iterator e)
   {
      final int elementsSize = this.keyArray.length;
      while (e.hasNext())
      {
         final Object aKey = e.next();
         int hashIndex = this.hashIndex(aKey);
         boolean done = false;
         while (!done)
         {
            if (hashIndex >= elementsSize)
            {
               hashIndex = 0;
            }
            final Object each = this.keyArray[hashIndex];
            if (each == null)
            {
               done = true;
            }
            else
               if (each != this)
               {
                  if (this.eq(each, aKey))
                  {
                     // rehashTo pulls later entries of the probe chain back into the freed slot,
                     // after which the count drops by one.
                     this.rehashTo(hashIndex);
                     this.elementCount--;
                     done = true;
                  }
               }
            if (!done)
            {
               hashIndex++;
            }
         }
      }
   }

   /**
    * The char array becomes a String key, so two arrays with the same characters find the same
    * entry.
    */
   public Object put(final char[] aKey, final Object aValue)
   {
      return this.put(new String(aKey), aValue);
   }

   public Object put(final int aKey, final int aValue)
   {
      return this.put(new Integer(aKey), new Integer(aValue));
   }

   public Object put(final int aKey, final Object aValue)
   {
      return this.put(new Integer(aKey), aValue);
   }

   public Object put(final Object aKey, final char aValue)
   {
      return this.put(aKey, new Character(aValue));
   }

   public Object put(final Object aKey, final int aValue)
   {
      return this.put(aKey, new Integer(aValue));
   }

   /**
    * Probes from the home slot: an equal key gets its value overwritten with the count unchanged,
    * and the first empty slot takes a new entry. When the new count exceeds half the length read
    * before the insert, the arrays double, so 16 slots grow as the 9th entry is stored (9 > 8).
    * Answers aValue, never the value it replaced.
    */
   public Object put(final Object aKey, final Object aValue)
   {
      final int elementsSize = this.keyArray.length;
      final int hashIndex = this.hashIndex(aKey);
      for (int i = hashIndex; i < elementsSize; i++)
      {
         final Object each = this.keyArray[i];
         if (each == null)
         {
            this.keyArray[i] = aKey;
            this.valueArray[i] = aValue;
            this.elementCount++;
            if (this.elementCount > elementsSize / 2)
            {
               this.expand();
            }
            return aValue;
         }
         if (this.eq(each, aKey))
         {
            this.valueArray[i] = aValue;
            return aValue;
         }
      }
      for (int i = 0; i < hashIndex - 1; i++)
      {
         final Object each = this.keyArray[i];
         if (each == null)
         {
            this.keyArray[i] = aKey;
            this.valueArray[i] = aValue;
            this.elementCount++;
            if (this.elementCount > elementsSize / 2)
            {
               this.expand();
            }
            return aValue;
         }
         if (this.eq(each, aKey))
         {
            this.valueArray[i] = aValue;
            return aValue;
         }
      }
      // Neither pass met an empty slot or an equal key, so the arrays double and the insert is
      // retried on the larger table.
      return this.expand()
         .put(aKey, aValue);
   }

   public Object put(final Object aKey, final boolean aValue)
   {
      return this.put(aKey, new Boolean(aValue));
   }

   public Object put(final boolean aKey, final Object aValue)
   {
      return this.put(new Boolean(aKey), aValue);
   }

   /**
    * Same probe as put, but an equal key keeps its old value; the passed aValue is answered in
    * both cases, so the result does not show whether anything was stored.
    */
   public Object putIfAbsent(final Object aKey, final Object aValue)
   {
      final int elementsSize = this.keyArray.length;
      final int hashIndex = this.hashIndex(aKey);
      for (int i = hashIndex; i < elementsSize; i++)
      {
         final Object each = this.keyArray[i];
         if (each == null)
         {
            this.keyArray[i] = aKey;
            this.valueArray[i] = aValue;
            this.elementCount++;
            if (this.elementCount > elementsSize / 2)
            {
               this.expand();
            }
            return aValue;
         }
         if (this.eq(each, aKey))
         {
            return aValue;
         }
      }
      for (int i = 0; i < hashIndex - 1; i++)
      {
         final Object each = this.keyArray[i];
         if (each == null)
         {
            this.keyArray[i] = aKey;
            this.valueArray[i] = aValue;
            this.elementCount++;
            if (this.elementCount > elementsSize / 2)
            {
               this.expand();
            }
            return aValue;
         }
         if (this.eq(each, aKey))
         {
            return aValue;
         }
      }
      return this.expand()
         .put(aKey, aValue);
   }

   /**
    * Rebuilds at the same length, recomputing every entry's home slot, so entries whose hash
    * values changed move to where probes will look for them.
    */
   public StLookupTable rehash()
   {
      return this.rehash(this.keyArray.length);

   }

   /**
    * Reinserts each live entry into new arrays of newSize with wrapping linear probing; while
    * there are fewer entries than newSize an empty slot always exists, so the inner loop ends.
    * elementCount is left unchanged.
    */
   private StLookupTable rehash(final int newSize)
   {
      final Object[] newKeys = new Object[newSize];
      final Object[] newValues = new Object[newSize];

      if (this.elementCount > 0)
      {

         for (int i = 0; i < this.keyArray.length; i++)
         {
            final Object each = this.keyArray[i];
            if (each != null)
            {
               int hashIndex = this.hashIndex(each, newSize);
               if (hashIndex > newSize - 1)
               {
                  hashIndex = 0;
               }
               while (newKeys[hashIndex] != null)
               {
                  hashIndex++;
                  if (hashIndex > newSize - 1)
                  {
                     hashIndex = 0;
                  }
               }
               newKeys[hashIndex] = each;
               newValues[hashIndex] = this.valueArray[i];
            }
         }
      }
      this.keyArray = newKeys;
      this.valueArray = newValues;
      return this;
   }

   /**
    * Deletes the entry at anIndex without leaving a tombstone: it walks the run of occupied slots
    * after it and moves back any entry whose home slot is not cyclically inside (target, index],
    * so every key stays reachable from its home; the last vacated slot is nulled. With 8 slots,
    * removing slot 3 while slot 4 holds a key whose home is 3 moves that key into 3 and clears 4.
    */
   private void rehashTo(final int anIndex)
   {
      int index = anIndex;
      int target = anIndex;
      final int elementsSize = this.keyArray.length;
      if (++index >= elementsSize)
      {
         index = 0;
      }
      Object each = this.keyArray[index];
      while (each != null)
      {
         final int hashIndex = this.hashIndex(each);
         // If the scan has wrapped past the end (index < target), the home must lie in (index,
         // target] to move; otherwise it must lie at or before target or after index.
         if (index < target
            ? hashIndex <= target && hashIndex > index
            : hashIndex <= target || hashIndex > index)
         {
            this.keyArray[target] = each;
            this.valueArray[target] = this.valueArray[index];
            target = index;
         }
         if (++index >= elementsSize)
         {
            index = 0;
         }
         each = this.keyArray[index];
      }
      this.keyArray[target] = null;
      this.valueArray[target] = null;
   }

   @Override
   public boolean remove(final Object anObject)
   {
      // Removal by value is refused; entries leave only through removeKey, removeAllKeys or clear.
      throw new RuntimeException("Objects are removed from Dictionaries based on their keys!");
   }

   public void removeAllKeys(final Object[] anArray)
   {
      this.primRemoveAllKeys(new ArrayIterator(anArray));
   }

   public void removeAllKeys(final List aList)
   {
      this.primRemoveAllKeys(aList.iterator());
   }

   public Object removeKey(final char aChar)
   {
      return this.removeKey(new Character(aChar));
   }

   public Object removeKey(final int anInteger)
   {
      return this.removeKey(new Integer(anInteger));
   }

   /**
    * Answers the removed value, or null when the key is absent; rehashTo compacts the chain first,
    * then the count drops.
    */
   public Object removeKey(final Object aKey)
   {
      final int elementsSize = this.keyArray.length;
      final int hashIndex = this.hashIndex(aKey);
      for (int i = hashIndex; i < elementsSize; i++)
      {
         final Object each = this.keyArray[i];
         if (each == null)
         {
            return null;
         }
         if (this.eq(each, aKey))
         {
            final Object aValue = this.valueArray[i];
            this.rehashTo(i);
            this.elementCount--;
            return aValue;
         }
      }
      for (int i = 0; i < hashIndex - 1; i++)
      {
         final Object each = this.keyArray[i];
         if (each == null)
         {
            return null;
         }
         if (this.eq(each, aKey))
         {
            final Object aValue = this.valueArray[i];
            this.rehashTo(i);
            this.elementCount--;
            return aValue;
         }
      }
      return null;
   }

   public Object removeKey(final boolean aBoolean)
   {
      return this.removeKey(new Boolean(aBoolean));
   }

   @Override
   public int size()
   {
      return this.elementCount;
   }

   @Override
   public void toStringForLargeOn(final StringBuffer buf)
   {
      final int max = this.size() - 1;
      int i = 0;
      final Enumeration e = this.associationElements();
      buf.append("{");
      while (e.hasMoreElements())
      {
         ((Association)e.nextElement()).assocToStringOn(buf);
         if (i++ < 30)
         {
            buf.append(this.getNewLine());
         }
      }
      buf.append("}");
      buf.append("......etc......");
      buf.append(this.getNewLine());
      while (e.hasMoreElements())
      {
         ((Association)e.nextElement()).assocToStringOn(buf);
         if (i++ < max)
         {
            buf.append(this.getNewLine());
         }
      }
      buf.append("}");
   }

   @Override
   public void toStringForSmallOn(final StringBuffer buf)
   {
      // max is size - 1, so a newline goes between associations and none after the last; an empty
      // table prints just the braces.
      final int max = this.size() - 1;
      int i = 0;
      final Enumeration e = this.associationElements();
      buf.append("{");
      while (e.hasMoreElements())
      {
         ((Association)e.nextElement()).assocToStringOn(buf);
         if (i++ < max)
         {
            buf.append(this.getNewLine());
         }
      }
      buf.append("}");
   }

   /**
    * Null-aware equals used only for values, independent of the key equality that eq applies.
    */
   public boolean valueEq(final Object anObject1, final Object anObject2)
   {
      return anObject1 == null ? anObject2 == null : anObject1.equals(anObject2);
   }

   /**
    * Collects values in slot order into a Vector presized to the entry count.
    */
   public Vector values()
   {
      final Vector aVector = new Vector(this.size());
      for (int i = 0; i < this.keyArray.length; i++)
      {
         if (this.keyArray[i] != null)
         {
            aVector.addElement(this.valueArray[i]);
         }
      }
      return aVector;
   }
}
