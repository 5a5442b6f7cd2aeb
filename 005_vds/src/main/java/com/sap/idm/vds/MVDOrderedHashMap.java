package com.sap.idm.vds;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

/**
 * The MVDOrderedHashMap class is a HashMap implementation that sorts on keys using the order that the keys were put
 * into the HashMap.
 * In addition to HashMap methods, the keyElementAt and keySet methods are defined.
 */
public class MVDOrderedHashMap extends HashMap
{

    /**
     * Keys in insertion order, kept next to the map's own hashing, so every method that changes
     * the map must also change this set.
     */
    private VectorSet order = new VectorSet();

    public MVDOrderedHashMap()
    {
        super();
    }

    public MVDOrderedHashMap(int initialCapacity)
    {
        super(initialCapacity);
    }

    public MVDOrderedHashMap(int initialCapacity,float loadFactor)
    {
        super(initialCapacity,loadFactor);
    }

    public MVDOrderedHashMap(Map m)
    {
        super(m);
        // Keys of m enter in m's own iteration order; they are already distinct, so addAll needs
        // no duplicate check here.
        order.addAll(m.keySet());
    }

    /**
     * Remove all mappings (and the recorded key order).
     */
    public void clear()
    {
        super.clear();
        order.clear();
    }

    /**
     * Return a Set view of the keys contained in this map.
     */
    public Set keySet()
    {
        // The returned set is the live order list, so iterating it yields keys oldest first.
        return order;
    }

    /**
     * Associate a key with an object. Return old object with same key.
     */
    public Object put(Object key,Object value)
    {
        Object o = super.put(key,value);
        // A key that is already present keeps its first position: put a, put b, put a gives the
        // order [a, b].
        order.add(key);
        return o;
    }

    /**
     * Copy all map elements in from another map.
     */
    public void putAll(Map m)
    {
        super.putAll(m);
        // HashMap.putAll does not go through put, so record the key order here
        Iterator iter = m.keySet().iterator();
        while (iter.hasNext()) {
           order.add(iter.next());
        }
    }

    /**
     * Remove object with this key (and corresponding key in key set order).
     */
    public Object remove(Object key)
    {
        Object o = super.remove(key);
        // Removing an absent key changes nothing in either structure.
        order.remove(key);
        return o;
    }


    /**
     * Get key at position.
     */
    public Object keyElementAt(int aIndex)
    {
        // Index 0 is the earliest key still present; an index outside 0 to size()-1 makes Vector
        // throw ArrayIndexOutOfBoundsException.
        return order.elementAt(aIndex);
    }

    /**
     * A SortedSet ordered by insertion rather than by comparison, so comparator() returns null.
     */
    private class VectorSet implements SortedSet
    {
        private Vector v;

        public VectorSet()
        {
            v = new Vector();
        }

        public VectorSet(Vector v)
        {
            this.v = v;
        }

        public Object first()
        {
            if (v == null) {
               return null;
            } else {
               // On an empty set firstElement throws NoSuchElementException rather than returning
               // null.
               return v.firstElement();
            }
        }

        public Object last()
        {
            if (v == null) {
               return null;
            } else {
               return v.lastElement();
            }
        }

        public Comparator comparator()
        {
            return null;
        }

        /**
         * Return SortedSet of elements before toElement.
         */
        public SortedSet headSet(Object toElement)
        {
            // Works on a copy so the live order is untouched. On [a, b, c], headSet(b) is [a]; if
            // toElement is absent the whole copy is returned.
            Vector subset = new Vector(v);
            boolean removerest = false;
            Iterator iter = subset.iterator();
            while (iter.hasNext()) {
               Object element = iter.next();
               if (element.equals(toElement)) removerest = true;
               if (removerest) iter.remove();
            }
            return new VectorSet(subset);
        }

        /**
         * Return SortedSet of elements starting at fromElement.
         */
        public SortedSet tailSet(Object fromElement)
        {
            // On [a, b, c], tailSet(b) is [b, c]; if fromElement is absent every element is
            // removed and the result is empty.
            Vector subset = new Vector(v);
            Iterator iter = subset.iterator();
            while (iter.hasNext()) {
               Object element = iter.next();
               if (element.equals(fromElement)) break;
               iter.remove();
            }
            return new VectorSet(subset);
        }

        /**
         * Return SortedSet of elements between fromElement and toElement.
         */
        public SortedSet subSet(Object fromElement,Object toElement)
        {
            // The start is inclusive and the end exclusive: on [a, b, c, d], subSet(b, d) is [b,
            // c]. If toElement comes before fromElement it is already gone, so the result runs to
            // the end.
            Vector subset = new Vector(v);
            Iterator iter = subset.iterator();
            while (iter.hasNext()) {
               Object element = iter.next();
               if (element.equals(fromElement)) break;
               iter.remove();
            }
            boolean removerest = false;
            Iterator iter1 = subset.iterator();
            while (iter1.hasNext()) {
               Object element = iter1.next();
               if (element.equals(toElement)) removerest = true;
               if (removerest) iter1.remove();
            }
            return new VectorSet(subset);
        }

        public int size()
        {
            return (v == null ? 0 : v.size());
        }

        public void clear()
        {
            v.clear();
        }

        public boolean isEmpty()
        {
            return (v == null || v.size() <= 0);
        }

        public Object[] toArray()
        {
            return v.toArray();
        }

        /**
         * Add object if it is not in Set order.
         */
        public boolean add(Object o)
        {
            // The contains check keeps each key once; it scans the whole vector, so each add is
            // linear in the key count.
            if (!v.contains(o)) return v.add(o);
            else return false;
        }

        public boolean contains(Object o)
        {
            return v.contains(o);
        }

        public boolean remove(Object o)
        {
            return (v != null && v.remove(o));
        }

        public boolean addAll(Collection c)
        {
            // Unlike add, this appends without checking for duplicates.
            return v.addAll(c);
        }

        public boolean containsAll(Collection c)
        {
            return v.containsAll(c);
        }

        public boolean removeAll(Collection c)
        {
            return v.removeAll(c);
        }

        public boolean retainAll(Collection c)
        {
            return v.retainAll(c);
        }

        public Iterator iterator()
        {
            return v.iterator();
        }

        public Object[] toArray(Object[] a)
        {
            return v.toArray(a);
        }

        /**
         * Get key at place index in sorted order.
         */
        public Object elementAt(int aIndex)
        {
            return v.elementAt(aIndex);
        }

    }

}
