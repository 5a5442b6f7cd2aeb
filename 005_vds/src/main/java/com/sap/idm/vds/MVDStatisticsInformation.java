package com.sap.idm.vds;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * MVDStatisticsInformation is a container class for all statistics data 
 * which are to be logged by VDS at once. Collected information must be 
 * filled into instances of this class by plugins and can afterwards be 
 * given to VDS' internal log method to publish the statistics.
 * A key/value-structure is used that allows to easily identify the 
 * data during later analysis.
 */
public class MVDStatisticsInformation
  {

  /**
   * LinkedHashMap keeps insertion order, so toString() lists entries in put order. Putting an
   * existing key again keeps its first position.
   */
  private LinkedHashMap mStatistics = new LinkedHashMap();

  /**
   *  Returns a set view of the mappings contained in this map.
   *
   *  @return  a set view of the mappings contained in this map
   */
  public Set entrySet()
    {
    // This is a live view: removing through it changes the statistics.
    return mStatistics.entrySet();
    }

  /**
   *  Returns the value for a specified key.
   *
   *  @param aKey  The key the value should be returned for
   *
   *  @return  value for the specified key
   *           <code>null</code> if key is not contained in the instance
   *
   */
  public Object get(Object aKey)
    {
    return (mStatistics.get(aKey));
    }

  /**
   *  Returns a set view of the keys contained in this map.
   *
   *  @return  a set view of the keys contained in this map
   */
  public Set keySet()
    {
    // This is a live view: removing a key here removes its entry.
    return mStatistics.keySet();
    }

  /**
   *  Associates the specified value with the specified key in this map.
   *  If the map previously contained a mapping for this key, the old value
   *  is replaced.
   *
   *  @param aKey    key with which the specified value is to be associated
   *  @param aValue  value to be associated with the specified key
   *
   *  @return   previous value associated with specified key,
   *            or <code>null</code> if there was no mapping for key.
   */
  public Object put(Object aKey, Object aValue)
    {
    return (mStatistics.put(aKey, aValue));
    }

  /**
   *  Copies all of the mappings from the specified map to this map.
   *  These mappings will replace any mappings that this map had for any of
   *  the keys currently in the specified map.
   *
   *  @param aM  map to be stored in this map
   */
  public void putAll(Map aM)
    {
    mStatistics.putAll(aM);
    }

  /**
   *  Removes the mapping for this key from this map if present.
   *  @param aKey   key whose mapping is to be removed from the map
   *
   *  @return  previous value associated with specified key,
   *           or <code>null</code> if there was no mapping for key.
   */
  public Object remove(Object aKey)
    {
    return (mStatistics.remove(aKey));
    }

  /**
   *  Returns the number of key/value-pairs contained in this instance.
   *
   *  @return  number of key/value-pairs contained in this instance
   */
  public int size()
    {
    return (mStatistics.size());
    }

  /**
   * Returns a string representation of this statistics data.
   * Entries are separated by the configured statistics delimiter.
   * 
   * @return the string representation of this statistics data
   */
  public String toString()
    {
    // Capacity assumes about 100 characters per entry. An empty instance yields "". With delimiter
    // ";", entries a=1 and b=2 give "a:1;b:2".
    StringBuffer buf = new StringBuffer(size() * 100);

    boolean first = true;

    Iterator it = mStatistics.entrySet().iterator();
    while (it.hasNext())
      {
      if (first == true)
        {
        first = false;
        }
      else
        {
        // The delimiter is read for each entry, so a change to the delimiter during the loop shows
        // up in the output.
        String DELIMITER = Globals.getStatisticsDelimiter();
        buf.append(DELIMITER);
        }
      Map.Entry entry = (Map.Entry) it.next();
      buf.append(entry.getKey());
      buf.append(":");
      buf.append(entry.getValue());
      }

    return (buf.toString());
    }

  }
