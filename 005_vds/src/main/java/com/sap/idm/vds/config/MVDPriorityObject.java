/*
 * Holds static settings for priority queueing, such as levels, queue and engine limits, wait times
 * and the busy reply, which start at built-in defaults. FillQueueDef overwrites the settings whose
 * elements appear under a queue definition XML node and leaves the rest unchanged. Values are read
 * one element at a time, so a repeated element keeps its last value, and settings read before a
 * failing element keep their new values. The level class name and its parameters are kept in one
 * shared QueueClassConfig.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.queue.QueueClassConfig;
import com.sap.idm.vds.util.ConfigUtil;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Static Configuration class
*/
public class MVDPriorityObject
{
    /**
     * Static state shared by every caller in the process; each setter changes it for all of them.
     */
    private  static boolean mEnabled=false;
    /**
     * Filled from the Levels element.
     */
    private  static int mNumberofPriorityLevels=4;
    private  static int mQueueSizeLimit=100;
    private  static int mEngineLimit=12;
    /**
     * Filled from the WaitForQueue element.
     */
    private  static int mMillisecondsToWaitWhenQueueIsFull = 5000;
    /**
     * Filled from the WaitForGo element.
     */
    private  static int mWaitForGo = 5000;
    /**
     * LDAP result code returned with the busy message; filled from the BusyCode element.
     */
    private  static int mBusyLDAPCode = 50;
    private  static String mBusyMessage = "The system is at very high load at this moment. "+
                                                                "Your request could not be served. "+
                                                                "Please, try later";
    /**
     * Holds the class name and parameters read from ClassName and Parameters, used by the
     * level-class accessors.
     */
    private  static QueueClassConfig mLevelClass = new QueueClassConfig();    
    private  static HashMap mClassParams = new HashMap();
    /**
     * Null until priority values are set from code or from a Values element.
     */
    private  static int[] mPriorityValues;

    public static int[] getPriorityValues()
    {
        return mPriorityValues;
    }
    public static void setPriorityValues(int[] priorityValues)
    {
        mPriorityValues = priorityValues;
    }

    public static void setPriorityValues(String priorityValues)
    {
        // The text is split on commas, so "10,20,30" gives a three-element array [10, 20, 30].
        Vector v = MVDUtil.splitString(priorityValues,",");
        mPriorityValues = new int[v.size()];
        for (int ix=0;ix<v.size();ix++)
        {
             // A non-numeric part throws NumberFormatException straight to the caller, and the
             // array then holds zeros from that index on, since it was assigned before parsing
             // began.
             mPriorityValues[ix] = Integer.parseInt((String)v.elementAt(ix));
        }
    }

    public static String getLevelClassName()
    {
        return mLevelClass.getClassName();
    }
    public static void setLevelClassName(String aclass)
    {
        mLevelClass.setClassName(aclass);
    }

    public static HashMap getClassParams()
    {
        // Reads the parameters from the shared QueueClassConfig.
        return mLevelClass.getParams();
    }
    public static void setClassParams(HashMap h)
    {
        // The map is handed to the shared QueueClassConfig.
        mLevelClass.setParams(h);
    }

    public static QueueClassConfig getLevelClass()
    {
        return mLevelClass;
    }



    public static boolean getEnabled()
    {
        return mEnabled;
    }
    public static void setEnabled(boolean i)
    {
        mEnabled = i;
    }
    public static String getBusyMessage()
    {
        return mBusyMessage;
    }
    public static void setBusyMessage(String busyMessage)
    {
        mBusyMessage = busyMessage;
    }
    public static int getBusyLDAPCode()
    {
        return mBusyLDAPCode;
    }
    public static void setBusyLDApCode(int busyCode)
    {
        mBusyLDAPCode = busyCode;
    }
    public static int getNumberofPriorityLevels()
    {
        return mNumberofPriorityLevels;
    }
    public static void setNumberofPriorityLevels(int numberofPriorityLevels)
    {
        mNumberofPriorityLevels = numberofPriorityLevels;
    }
    public static int getQueueSizeLimit()
    {
        return mQueueSizeLimit;
    }
    public static void setQueueSizeLimit(int queueSizeLimit)
    {
        mQueueSizeLimit = queueSizeLimit;
    }
    public static int getEngineLimit()
    {
        return mEngineLimit;
    }
    public static void setEngineLimit(int engineLimit)
    {
        mEngineLimit = engineLimit;
    }
    public static int getWaitForGo()
    {
        return mWaitForGo;
    }
    public static void setWaitForGo(int waitForGo)
    {
        mWaitForGo = waitForGo;
    }
    public static int getWaitWhenQueueIsFull()
    {
        return mMillisecondsToWaitWhenQueueIsFull;
    }
    public static void setWaitWhenQueueIsFull(int waitWhenQueueIsFull)
    {
        mMillisecondsToWaitWhenQueueIsFull = waitWhenQueueIsFull;
    }
    /**
    * sets internal variables.
    */
    public static void FillQueueDef(Node QueueRecordNode) throws MVDConfigException
    {
        // A definition with no children changes no setting.
        if (!QueueRecordNode.hasChildNodes())
            return;
        try
        {
            NodeList nodeList=QueueRecordNode.getChildNodes();
            //cycle through Queue nodes
            for (int i=0;i<nodeList.getLength() ;i++ )
            {
                Node node=nodeList.item(i);
                // Empty elements are skipped, so the current value or default stays.
                if (!node.hasChildNodes())
                    continue;
                String nodeStr=node.getNodeName();
                // Element names are matched ignoring case.
                if (nodeStr.equalsIgnoreCase("Enabled"))
                {
                    // Only "true" in any case enables queueing; any other text disables it.
                    boolean boolVal=(node.getFirstChild().getNodeValue().equalsIgnoreCase("true") ? true : false);
                    mEnabled = boolVal;
                }
                else if (nodeStr.equalsIgnoreCase("Levels"))
                {
                    // Each integer element throws NumberFormatException on non-numeric text,
                    // wrapped below as MVDConfigException.
                    int intVal= Integer.parseInt(node.getFirstChild().getNodeValue());
                    mNumberofPriorityLevels = intVal;
                }
                else if (nodeStr.equalsIgnoreCase("QueueLimit"))
                {
                    int intVal= Integer.parseInt(node.getFirstChild().getNodeValue());
                    mQueueSizeLimit = intVal;
                }
                else if (nodeStr.equalsIgnoreCase("EngineLimit"))
                {
                    int intVal= Integer.parseInt(node.getFirstChild().getNodeValue());
                    mEngineLimit = intVal;
                }
                else if (nodeStr.equalsIgnoreCase("WaitForQueue"))
                {
                    int intVal= Integer.parseInt(node.getFirstChild().getNodeValue());
                    mMillisecondsToWaitWhenQueueIsFull = intVal;
                }
                else if (nodeStr.equalsIgnoreCase("WaitForGo"))
                {
                    int intVal= Integer.parseInt(node.getFirstChild().getNodeValue());
                    mWaitForGo = intVal;
                }
                else if (nodeStr.equalsIgnoreCase("BusyCode"))
                {
                    int intVal= Integer.parseInt(node.getFirstChild().getNodeValue());
                    mBusyLDAPCode = intVal;
                }
                else if (nodeStr.equalsIgnoreCase("BusyMessage"))
                {
                    String strVal=node.getFirstChild().getNodeValue();
                    mBusyMessage = strVal;
                }
                else if (nodeStr.equalsIgnoreCase("Values"))
                {
                    String strVal=node.getFirstChild().getNodeValue();
                    // Parsed by setPriorityValues; a bad number is wrapped by the
                    // NumberFormatException handler below.
                    setPriorityValues(strVal);
                }
                else if (nodeStr.equalsIgnoreCase("ClassName"))
                {
                    String strVal=node.getFirstChild().getNodeValue();
                    setLevelClassName(strVal);
                }
                else if (nodeStr.equalsIgnoreCase("Parameters")) //Action - parameter name-value pairs
                {
                    // The Parameters element's children are read as name-value pairs and replace
                    // the class parameters as a whole.
                    HashMap actionparams = ConfigUtil.readParams(node);
                    setClassParams(actionparams);
                }
                else
                {
                    // Unknown elements are only logged at debug level, so the rest of the
                    // definition is still read.
                    MVDLogger.Debug("Unknown node type in Queue definition: "+nodeStr);
                }
            }
        }
        catch (NumberFormatException nfe)
        {
            // A failure aborts the loop, but settings already assigned from earlier elements are
            // kept.
            throw new MVDConfigException("QueueEmployment Configuration error: Expected int but got String: "+nfe.getMessage());
        }
        catch (DOMException de)
        {
            throw new MVDConfigException("QueueEmployment Configuration error: Cannot get node value: "+de.getMessage());
        }
    }
}
