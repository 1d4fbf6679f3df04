/*
 * Holds unique elements in one open-addressed array with linear probing, where a null slot means
 * empty and a null argument is stored as NullValue.singleton() through wrapNull. An element's home
 * slot is the inherited hash function's value modulo the array length, and duplicates are found
 * with the inherited eq. add doubles the array once the count passes half its length. remove uses
 * rehashTo to shift later chain members back, so probes that stop at the first empty slot still
 * find them. Bulk adds presize once, and large bulk removals rebuild the whole array after
 * deleting.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * I am used to represent a collection of unique elements.
 *
 */
public class StSet extends StCollection
   implements Set
{

   /**
    * Number of stored elements, NullValue markers included; it drives growth, the asArray size and
    * emptiness.
    */
   private int elementCount;

   /**
    * Element slots, where null means empty and ends any probe.
    */
   private Object[] elementsArray;

   public StSet()
   {
      super();
   }

   public StSet(final int anInteger)
   {
      super();
      // Reserves twice the requested count, never fewer than minimumSize(), so that many elements
      // fit before growth: 5 gives 10 slots when the minimum is 10 or less, and growth starts with
      // the 7th add.
      this.initialize(Math.max(anInteger + anInteger, minimumSize()));
   }

   public StSet(final EqualityRelation aRelation)
   {
      super(aRelation);
   }

   public StSet(final HashFunction aFunction)
   {
      super(aFunction);
   }

   public StSet(final HashFunction aFuntion, final EqualityRelation aRelation)
   {
      super(aFuntion, aRelation);
   }

   public StSet(final Object anObject)
   {
      // Sizes the array to exactly the number of elements given; once it is full, add's
      // expand-and-retry path makes room.
      this.initialize(1);
      this.add(anObject);
   }

   public StSet(final Object anObj, final Object anObj2)
   {
      this.initialize(2);
      this.add(anObj);
      this.add(anObj2);
   }

   public StSet(final Object anObj, final Object anObj2, final Object anObj3)
   {
      this.initialize(3);
      this.add(anObj);
      this.add(anObj2);
      this.add(anObj3);
   }

   public StSet(final Object anObj, final Object anObj2, final Object anObj3, final Object anObj4)
   {
      this.initialize(4);
      this.add(anObj);
      this.add(anObj2);
      this.add(anObj3);
      this.add(anObj4);
   }

   /**
    * Creates a default set and bulk-adds, so primAddAll grows the array at most once up front to
    * twice the collection size.
    */
   public static StSet setOn(final Collection aCollection)
   {
      final StSet aSet = new StSet();
      aSet.addAll(aCollection);
      return aSet;
   }

   public static StSet setOn(final Object[] anArray)
   {
      final StSet aSet = new StSet();
      aSet.addAll(anArray);
      return aSet;
   }

   public static StSet setOn(final String[] anArray)
   {
      final StSet aSet = new StSet();
      aSet.addAll(anArray);
      return aSet;
   }

   /**
    * Boxes the primitive so it is hashed and compared like any other element.
    */
   public boolean add(final char aChar)
   {
      return this.add(new Character(aChar));
   }

   public boolean add(final int anInteger)
   {
      return this.add(new Integer(anInteger));
   }

   /**
    * Wraps null so it can be stored as an element; a duplicate answers false and leaves the stored
    * element in place.
    */
   @Override
   public boolean add(final Object anObject)
   {
      final int elementsSize = this.elementsArray.length;
      final Object newObject = this.wrapNull(anObject);
      final int hashIndex = this.hashIndex(newObject);
      for (int i = hashIndex; i < elementsSize; i++)
      {
         final Object each = this.elementsArray[i];
         if (each == null)
         {
            this.elementsArray[i] = newObject;
            // The post-increment compares the count from before this insert with half the length,
            // so 16 slots double as the 10th element is stored (9 > 8).
            if (this.elementCount++ > elementsSize / 2)
            {
               this.expand();
            }
            return true;
         }
         if (this.eq(each, newObject))
         {
            return false;
         }
      }
      for (int i = 0; i < hashIndex; i++)
      {
         final Object each = this.elementsArray[i];
         if (each == null)
         {
            this.elementsArray[i] = newObject;
            if (this.elementCount++ > elementsSize / 2)
            {
               this.expand();
            }
            return true;
         }
         if (this.eq(each, newObject))
         {
            return false;
         }
      }
      // Both passes met only other elements, so the array doubles and the add is retried there.
      this.expand()
         .add(newObject);
      return true;
   }

   @Override
   public boolean addAll(final Object[] anArray)
   {
      // Always answers true, even when every element was already present.
      this.primAddAll(new ArrayIterator(anArray), anArray.length);
      return true;
   }

   @Override
   public boolean addAll(final Collection aCollection)
   {
      this.primAddAll(aCollection.iterator(), aCollection.size());
      return true;
   }

   /**
    * Skips null rather than storing the NullValue marker, and answers this set so calls can be
    * chained.
    */
   public StSet addNonNull(final Object anObject)
   {
      if (anObject != null)
      {
         this.add(anObject);
      }
      return this;
   }

   @Override
   public Object[] asArray()
   {
      // Sized by elementCount and filled in slot order; a stored null comes out as the NullValue
      // marker, not as null.
      final Object[] answer = new Object[this.elementCount];
      int answerIndex = 0;
      for (int i = 0; i < this.elementsArray.length; i++)
      {
         if (this.elementsArray[i] != null)
         {
            answer[answerIndex++] = this.elementsArray[i];
         }
      }
      return answer;
   }

   @Override
   public Vector asVector()
   {
      final Vector answer = new Vector(this.elementCount);
      for (int i = 0; i < this.elementsArray.length; i++)
      {
         if (this.elementsArray[i] != null)
         {
            answer.addElement(this.elementsArray[i]);
         }
      }
      return answer;
   }
   
   /**
    * Nulls every slot but keeps the current capacity.
    */
   public void clear()
   {
      for (int i = 0; i < this.elementsArray.length; i++)
      {
         this.elementsArray[i] = null;
      }
      this.elementCount = 0;
   }

   @Override
   public Enumeration elements()
   {
      return new SetEnumerator(this);
   }

   private StSet expand()
   {
      int elements = this.elementsArray.length;
      final int newSize = elements + elements;
      return this.rehash(newSize);
   }

   /**
    * Returns the backing array itself, so writes through it bypass elementCount and probing.
    */
   public Object[] getElementsArray()
   {
      return this.elementsArray;
   }

   private int hashIndex(final Object anObject)
   {
      return this.hashIndex(anObject, this.elementsArray.length);
   }

   private int hashIndex(final Object anObject, final int aSize)
   {
      return (this.hashFunction()
         .hashValue(anObject) & 0x7fffffff) % aSize;
   }

   public boolean includes(final int anInteger)
   {
      return this.includes(new Integer(anInteger));
   }

   /**
    * Wraps the argument so includes(null) finds a stored null marker; the probe ends at the first
    * empty slot.
    */
   @Override
   public boolean includes(final Object anObj)
   {
      final int elementsSize = this.elementsArray.length;
      final Object anObject = this.wrapNull(anObj);
      final int hashIndex = this.hashIndex(anObject);
      for (int i = hashIndex; i < elementsSize; i++)
      {
         final Object each = this.elementsArray[i];
         if (each == null)
         {
            return false;
         }
         if (this.eq(each, anObject))
         {
            return true;
         }
      }
      for (int i = 0; i < hashIndex; i++)
      {
         final Object each = this.elementsArray[i];
         if (each == null)
         {
            return false;
         }
         if (this.eq(each, anObject))
         {
            return true;
         }
      }
      return false;
   }

   @Override
   public void initialize(final int anInt)
   {
      super.initialize(anInt);
      this.elementCount = 0;
      this.elementsArray = new Object[anInt];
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

   @Override
   public Iterator iterator()
   {
      return new SetEnumerator(this);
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

   /*
    * To determine how many times anObject occurs in the receiver. Count
    * will always be 0 or 1.
    */
   public int occurrences(final Object anObject)
   {
      if (this.includes(anObject))
      {
         return 1;
      }
      else
      {
         return 0;
      }
   }

   /**
    * Grows once to twice the batch size when that exceeds the current length, then inserts inline
    * with wrapping probes. The growth mark is recomputed after each expand because expand swaps in
    * a new array. A duplicate ends its probe without changing the count.
    */
   private void primAddAll(final Iterator e, final int aSize)
   {
      final int newSize = aSize * 2;
      if (newSize > this.elementsArray.length)
      {
         this.rehash(newSize);
      }
      int elementsSize = this.elementsArray.length;
      int growSize = elementsSize / 2;
      while (e.hasNext())
      {
         final Object each = this.wrapNull(e.next());
         int hashIndex = this.hashIndex(each);
         boolean flag = false;
         while (!flag)
         {
            Object element = this.elementsArray[hashIndex];
            if (element == null)
            {
               this.elementsArray[hashIndex] = each;
               // Unlike add, this test uses the count that already includes the new element.
               if (++this.elementCount > growSize)
               {
                  this.expand();
                  elementsSize = this.elementsArray.length;
                  growSize = elementsSize / 2;
               }
               flag = true;
            }
            else
            {
               flag = this.eq(element, each);
               if (!flag)
               {
                  hashIndex++;
                  if (hashIndex >= this.elementsArray.length)
                  {
                     hashIndex = 0;
                  }
               }
            }
         }
      }
   }

   /**
    * A batch at least half the current count has its matches overwritten with a private marker so
    * later probes keep walking past them. All marked slots are then nulled together, and the array
    * is rebuilt at twice the remaining count, or reset to minimumSize() when nothing is left. A
    * smaller batch deletes each match at once with rehashTo.
    */
   private void primRemoveAll(final Iterator e, final int aSize)
   {
      int count = 0;
      // Placed in matched slots so they stay non-empty while the rest of the batch probes.
      final Object marker = new Object();
      if (aSize >= this.elementCount / 2)
      {
         // Holds the slot of each marked match; a batch item marks at most one slot, so aSize
         // entries suffice.
         final int[] indexes = new int[aSize];
         while (e.hasNext())
         {
            final Object oldObject = this.wrapNull(e.next());
            int index = this.hashIndex(oldObject);
            boolean flag = false;
            while (!flag)
            {
               if (index >= this.elementsArray.length)
               {
                  index = 0;
               }
               Object element = this.elementsArray[index];
               if (element == null)
               {
                  // Not in the set: the elements marked so far are removed now, and the batch
                  // goes on with the rest.
                  for (int i = 0; i < count; i++)
                  {
                     this.elementsArray[indexes[i]] = null;
                  }
                  this.elementCount -= count;
                  if (this.elementCount == 0)
                  {
                     this.initialize(minimumSize());
                  }
                  else
                  {
                     // Rebuilding at twice the remaining count clears out the emptied slots and
                     // restores the half-full margin.
                     this.rehash(this.elementCount + this.elementCount);
                  }
                  count = 0;
                  break;
               }
               flag = this.eq(oldObject, element);
               index++;
            }
            if (!flag) continue;
            // index was advanced past the match, so index - 1 is the matching slot.
            this.elementsArray[index - 1] = marker;
            indexes[count] = index - 1;
            count++;
         }
         for (int i = 0; i < count; i++)
         {
            this.elementsArray[indexes[i]] = null;
         }
         this.elementCount -= count;
         if (this.elementCount == 0)
         {
            this.initialize(minimumSize());
         }
         else
         {
            // Rebuilds once for the whole batch at twice the remaining count.
            this.rehash(this.elementCount + this.elementCount);
         }
      }
      else
      {
         while (e.hasNext())
         {
            final Object oldObject = this.wrapNull(e.next());
            int index = this.hashIndex(oldObject);
            boolean flag = false;
            while (!flag)
            {
               if (index >= this.elementsArray.length)
               {
                  index = 0;
               }
               Object element = this.elementsArray[index];
               if (element != null)
               {
                  flag = this.eq(oldObject, element);
                  index++;
               }
               else
               {
                  // Not in the set: skipped.
                  break;
               }
            }
            if (!flag) continue;
            // index has already moved one past the matching slot
            this.rehashTo(index - 1);
            this.elementCount--;
         }
      }
   }

   /**
    * Rebuilds at the same length so every element moves to its recomputed home slot.
    */
   public StSet rehash()
   {
      return this.rehash(this.elementsArray.length);
   }

   /**
    * Reinserts each element into a new array of newSize with wrapping linear probing; the count is
    * left unchanged.
    */
   private StSet rehash(final int newSize)
   {
      final Object[] newElements = new Object[newSize];
      if (this.elementCount > 0)
      {
         for (int i = 0; i < this.elementsArray.length; i++)
         {
            final Object each = this.elementsArray[i];
            if (each != null)
            {
               int hashIndex = this.hashIndex(each, newSize);
               if (hashIndex > newSize - 1)
               {
                  hashIndex = 0;
               }
               while (newElements[hashIndex] != null)
               {
                  hashIndex++;
                  if (hashIndex > newSize - 1)
                  {
                     hashIndex = 0;
                  }
               }
               newElements[hashIndex] = each;
            }
         }
      }
      this.elementsArray = newElements;
      return this;
   }

   /**
    * Same gap-closing deletion as in the lookup table: later entries of the run move back into the
    * hole unless their home slot lies cyclically in (target, index], and the final hole is nulled.
    */
   private void rehashTo(final int anIndex)
   {
      int index = anIndex;
      int target = anIndex;
      final int elementsSize = this.elementsArray.length;
      if (++index >= elementsSize)
      {
         index = 0;
      }
      Object each = this.elementsArray[index];
      while (each != null)
      {
         final int hashIndex = this.hashIndex(each);
         if (index < target ? hashIndex <= target && hashIndex > index : hashIndex <= target || hashIndex > index)
         {
            this.elementsArray[target] = each;
            target = index;
         }
         if (++index >= elementsSize)
         {
            index = 0;
         }
         each = this.elementsArray[index];
      }
      this.elementsArray[target] = null;
   }

   public boolean remove(final int anInt)
   {
      return this.remove(new Integer(anInt));
   }

   /**
    * Wraps null to find a stored null; answers true only when a match was found, with rehashTo
    * compacting before the count drops.
    */
   @Override
   public boolean remove(final Object anObject)
   {
      final int elementsSize = this.elementsArray.length;
      final Object oldObject = this.wrapNull(anObject);
      final int hashIndex = this.hashIndex(oldObject);
      for (int i = hashIndex; i < elementsSize; i++)
      {
         final Object each = this.elementsArray[i];
         if (each == null)
         {
            return false;
         }
         if (this.eq(each, oldObject))
         {
            this.rehashTo(i);
            this.elementCount--;
            return true;
         }
      }
      for (int i = 0; i < hashIndex; i++)
      {
         final Object each = this.elementsArray[i];
         if (each == null)
         {
            return false;
         }
         if (this.eq(each, oldObject))
         {
            this.rehashTo(i);
            this.elementCount--;
            return true;
         }
      }
      return false;
   }

   public void removeAll(final Object[] anArray)
   {
      this.primRemoveAll(new ArrayIterator(anArray), anArray.length);
   }

   /**
    * Answers true only when the size fell by exactly the collection's size, so a collection with
    * an absent item or a repeated item answers false even though the matching elements were
    * removed.
    */
   @Override
   public boolean removeAll(final Collection aCollection)
   {
      final int urSize = this.size();
      this.primRemoveAll(aCollection.iterator(), aCollection.size());
      if (urSize - aCollection.size() == this.size())
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   @Override
   public int size()
   {
      return this.elementCount;
   }

   /**
    * Replaces null with the NullValue singleton, since a null in a slot would read as empty.
    */
   private Object wrapNull(final Object anObject)
   {
      return anObject == null
         ? NullValue.singleton()
         : anObject;
   }
}
