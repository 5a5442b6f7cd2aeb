/*
 * Keeps process-wide counters and named values in static maps that any code in the JVM can read
 * and update. Named statistics live in one map, the names chosen for export live in a set, and
 * per-DN counts live in a second map. The increase and decrease methods read the current boxed
 * value, compute a new one of the same type and put it back. getExports joins the export set with
 * the statistics map. The static initializer creates all three maps when the class loads, before
 * any method can run.
 */
package com.sap.idm.vds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class MVDGlobalStatistics
{

    /**
     * Named values of mixed types. The arithmetic methods handle Integer, Long, Double or a
     * decimal string, and a value's type decides how it is updated.
     */
    private static HashMap statistics;
    /**
     * Names passed to setStatistic. getExports looks these names up in statistics.
     */
    private static HashSet exports;
    /**
     * Count per DN string. increaseDN starts a DN at zero and stores Integer values.
     */
    private static HashMap dns;

    /**
     * Returns the field itself, so changes the caller makes to the map change the shared counts.
     */
    public static HashMap getDNs()
    {
        return dns;
    }

    public static void setVariable(String variable, Object obj)
    {
        statistics.put(variable, obj);
    }

    public static void setDN(String variable, Object obj)
    {
        dns.put(variable, obj);
    }

    public static void printCacheConfig(Object obj)
    {
        setVariable("PRINT_CACHE_CONFIG", obj);
    }

    /**
     * Unlike the Object overload, this one always stores the String "true" or "false" under the
     * same key.
     */
    public static void printCacheConfig(boolean printCacheConfig)
    {
        String printStr = "false";
        if(printCacheConfig)
            printStr = "true";
        setVariable("PRINT_CACHE_CONFIG", printStr);
    }

    /**
     * Writes only when the key is absent or maps to null, so later calls keep the value already
     * there; initVariable("x", 0) after x reached 5 leaves 5.
     */
    public static void initVariable(String variable, Object obj)
    {
        if(statistics.get(variable) == null)
            statistics.put(variable, obj);
    }

    public static Object getVariable(String variable)
    {
        return statistics.get(variable);
    }

    /**
     * Besides storing the value, records the name for getExports. Setting the same name again
     * leaves the set unchanged.
     */
    public static void setStatistic(String variable, String svalue)
    {
        statistics.put(variable, svalue);
        exports.add(variable);
    }

    /**
     * Only a Double entry is changed. A missing, Integer, Long or String entry is left as is and
     * the method returns false.
     */
    public static boolean increaseVariable(String variable, double inc)
    {
        Object obj = statistics.get(variable);
        if(obj instanceof Double)
        {
            Double d = (Double)obj;
            d = new Double(d.doubleValue() + inc);
            statistics.put(variable, d);
            return true;
        }
        return false;
    }

    public static boolean decreaseVariable(String variable, double dec)
    {
        Object obj = statistics.get(variable);
        if(obj instanceof Double)
        {
            Double d = (Double)obj;
            d = new Double(d.doubleValue() - dec);
            statistics.put(variable, d);
            return true;
        }
        return false;
    }

    /**
     * Tries Integer, then Long, then Double, each keeping its own type, and finally parses a
     * String as a long. For example "41" with inc 1 is stored back as the String "42". Integer and
     * long sums wrap on overflow under Java arithmetic.
     */
    public static boolean increaseVariable(String variable, int inc)
    {
        Object obj = statistics.get(variable);
        if(obj != null)
        {
            if(obj instanceof Integer)
            {
                Integer i = (Integer)obj;
                i = new Integer(i.intValue() + inc);
                statistics.put(variable, i);
                return true;
            }
            if(obj instanceof Long)
            {
                Long l = (Long)obj;
                l = new Long(l.longValue() + (long)inc);
                statistics.put(variable, l);
                return true;
            }
            if(obj instanceof Double)
            {
                Double d = (Double)obj;
                d = new Double(d.doubleValue() + (double)inc);
                statistics.put(variable, d);
                return true;
            }
            // Any other type ends here; the cast or parse failure is caught and the entry stays
            // unchanged with false returned.
            try
            {
                Long tmpl = Long.valueOf((String)obj);
                tmpl = new Long(tmpl.longValue() + (long)inc);
                statistics.put(variable, tmpl.toString());
                return true;
            }
            catch(Exception e)
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    /**
     * A DN not seen before is first set to 0, so the first call with inc 1 stores 1. The method
     * always returns true.
     */
    public static boolean increaseDN(String dn, int inc)
    {
        Object obj = dns.get(dn);
        if(obj == null)
        {
            setDN(dn, new Integer(0));
            obj = dns.get(dn);
        }
        Integer i = (Integer)obj;
        i = new Integer(i.intValue() + inc);
        dns.put(dn, i);
        return true;
    }

    /**
     * Same type order and String parsing as the int increase, subtracting instead; "10" with dec 3
     * becomes "7".
     */
    public static boolean decreaseVariable(String variable, int dec)
    {
        Object obj = statistics.get(variable);
        if(obj != null)
        {
            if(obj instanceof Integer)
            {
                Integer i = (Integer)obj;
                i = new Integer(i.intValue() - dec);
                statistics.put(variable, i);
                return true;
            }
            if(obj instanceof Long)
            {
                Long l = (Long)obj;
                l = new Long(l.longValue() - (long)dec);
                statistics.put(variable, l);
                return true;
            }
            if(obj instanceof Double)
            {
                Double d = (Double)obj;
                d = new Double(d.doubleValue() - (double)dec);
                statistics.put(variable, d);
                return true;
            }
            try
            {
                Long tmpl = Long.valueOf((String)obj);
                tmpl = new Long(tmpl.longValue() - (long)dec);
                statistics.put(variable, tmpl.toString());
                return true;
            }
            catch(Exception e)
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    static String getStatistics(String variable)
    {
        return (String)statistics.get(variable);
    }

    /**
     * Turns the stored count into text; returns null for a DN never counted.
     */
    static String getDN(String variable)
    {
        Object obj = dns.get(variable);
        return obj == null ? null : obj.toString();
    }

    /**
     * Builds a new map from each exported name to its current value in statistics. That value may
     * have been replaced since by setVariable or an increase, so it is not always a String.
     */
    static HashMap getExports()
    {
        HashMap result = new HashMap();
        String key;
        // The put sits in the loop's update part, so it runs after each key has been read from the
        // iterator.
        for(Iterator iter = exports.iterator(); iter.hasNext(); result.put(key, statistics.get(key)))
            key = (String)iter.next();

        return result;
    }

    static 
    {
        statistics = new HashMap();
        exports = new HashSet();
        dns = new HashMap();
    }
}
