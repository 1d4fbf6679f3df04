/*
 * Aggregates per-item-type create, update and delete counts across repository transactions and
 * prints summaries to standard error. collect turns three handle collections into a TypeCounters
 * map for one transaction, adds it to the running total and to the list of all transactions, and
 * every thousandth recorded transaction triggers a dump. The dump shows the totals and how often
 * each distinct per-transaction pattern occurred, most frequent first.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositoryTransactionContextStatistics
{
    /**
     * Orders map entries by value alone; since Collections.sort is stable, entries with equal
     * values keep their prior order.
     */
    private static class MapEntryValueComparator<T extends  Map.Entry<?,V>, V> implements Comparator<T> {

        private Comparator<V> valueComparator;
        
        public MapEntryValueComparator(Comparator<V> c) { valueComparator = c; }
        public int compare(T t1, T t2) {
            return valueComparator.compare(t1.getValue(), t2.getValue());
        }
    }
    
    /**
     * Create, update and delete tallies for one item type; toString lists only nonzero tallies, so
     * 2 creates and 1 delete print as " { Create=2 Delete=1 }".
     */
    private static class Counter
    {
        private int numCreate = 0;
        private int numUpdate = 0;
        private int numDelete = 0;
        
        Counter()
        {
        }
        
        void create() { numCreate++; }
        void update() { numUpdate++; }
        void delete() { numDelete++; }
        
        void add(Counter that) 
        {
            this.numCreate += that.numCreate;
            this.numUpdate += that.numUpdate;
            this.numDelete += that.numDelete;
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            String s = " {";
            if (numCreate > 0)
                s += (" Create=" + numCreate);
            if (numUpdate > 0)
                s += (" Update=" + numUpdate);
            if (numDelete > 0) 
                s += (" Delete=" + numDelete);
            s += " }";
            return s;
        }
    }
    
    /**
     * Counters per item type, each made on first use by getCounter.
     */
    private static class TypeCounters extends HashMap<IItemType,Counter>
    {
        private static final long serialVersionUID = 1L;

        TypeCounters()
        {
            
        }
        
        Counter getCounter(IItemType type)
        {
            Counter stats = get(type);
            if (stats == null)
            {
                stats = new Counter();
                put(type, stats);
            }
            return stats;
        }
        
        void add(TypeCounters that)
        {
            // Merging adds tallies type by type, creating counters for types this map has not seen
            // yet.
            for (Map.Entry<IItemType, Counter> entry : that.entrySet())
            {
                getCounter(entry.getKey()).add(entry.getValue());
            }
        }
        
        /* (non-Javadoc)
         * @see java.util.AbstractMap#toString()
         */
        @Override
        public String toString()
        {
            List<String> ss = new ArrayList<String>(size());
            for (Map.Entry<IItemType, Counter> entry : entrySet())
            {
                // Each type name is followed by its counter text and the strings are sorted, so
                // the same mix of changes always yields the same text and can be counted as one
                // pattern.
                String s = entry.getKey().getName() + entry.getValue().toString();
                ss.add(s);
            }
            Collections.sort(ss);
            return ss.toString();
        }
    }
    
    /**
     * Running totals over every collected transaction; guarded by its own monitor.
     */
    private TypeCounters cummulative;
    /**
     * One TypeCounters per collected transaction, kept for pattern counts; guarded by its own
     * monitor and not trimmed.
     */
    private Collection<TypeCounters> transactions;

    public RepositoryTransactionContextStatistics()
    {
        this.cummulative = new TypeCounters();
        this.transactions = new ArrayList<TypeCounters>();
    }
    
    /**
     * Builds this transaction's counts outside any lock, e.g. two created handles of one type and
     * one deleted handle of another give two counters, then merges them into the shared state.
     */
    void collect(Collection<IItemHandle> createdItems, Collection<IItemHandle> updatedItems, Collection<IItemHandle> deletedItems)
    {
        TypeCounters current = new TypeCounters();

        for (IItemHandle item : createdItems)
            current.getCounter(item.getItemType()).create();

        for (IItemHandle item : updatedItems)
            current.getCounter(item.getItemType()).update();

        for (IItemHandle item : deletedItems)
            current.getCounter(item.getItemType()).delete();
        
        // Each shared collection is locked separately; dump() locks this object and each collection.
        synchronized (cummulative)
        {
            cummulative.add(current);
        }
        int numSaves;
        synchronized (transactions)
        {
            transactions.add(current);
            // The size is read inside the lock, so each multiple of 1000 is seen by one caller
            // only: the 1000th and 2000th transactions each trigger one dump.
            numSaves = transactions.size();
        }
        if (numSaves % 1000 == 0)
        {
            dump();
        }
    }
    
    private synchronized void dumpCummulative()
    {
        synchronized (cummulative)
        {
            System.err.println(cummulative.toString());
        }
    }
    
    private synchronized void dumpPatterns()
    {
        // Counts identical pattern strings, e.g. three transactions that each created one item of
        // the same type add up to a count of 3 for that pattern.
        Map<String, Integer> counts = new HashMap<String, Integer>();
        synchronized (transactions)
        {
            for (TypeCounters transaction : transactions)
            {
                String s = transaction.toString();
            
                Integer prev = counts.get(s);
                if (prev == null)
                    prev = Integer.valueOf(0);
                counts.put(s, (prev = Integer.valueOf(prev.intValue()+1)));
            }
        }
        List<Map.Entry<String, Integer>> l = new ArrayList<Map.Entry<String, Integer>>(
                counts.entrySet());
        // Reverse natural order of the counts puts the most frequent patterns first.
        Comparator<Integer> valueComparator = Collections
                .reverseOrder();
        Comparator<Map.Entry<String, Integer>> entryComparator = new MapEntryValueComparator<Map.Entry<String, Integer>, Integer>(
                valueComparator);
        Collections.sort(l, entryComparator);

        System.err.println("Total unique patterns: " + counts.size());
        for (Map.Entry<String, Integer> entry : l)
        {
            System.err.println(entry.getValue()+": "+entry.getKey());
        }
    }
    
    /**
     * Synchronized on this object, so dumps never interleave; the helpers lock this object again,
     * which Java monitors allow.
     */
    synchronized void dump()
    {
        System.err.println("RTC Statistics =============================================");
        System.err.println("RTC Statistics (Cummulative) ===============================");
        dumpCummulative();
        System.err.println("RTC Statistics (Patterns) ==================================");
        dumpPatterns();
        System.err.println("============================================================");
    }
}
