/*
 * Reads the statistics section of the configuration into the shared MVDStatistics instance and
 * controls when a reload takes effect. loadConfig reads and applies in one step, while a reload is
 * split: reloadConfig reads first, then applyReload swaps the pending table and notifies
 * MVDStatistics and MVDStatisticsInterface. Reading writes each setting straight into the
 * MVDStatistics singleton, so the values reach it while the XML is parsed, not when changes are
 * applied. Each recognised child element maps to one setter, and any unknown element name stops
 * the read with an MVDConfigException.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDStatistics;
import com.sap.idm.vds.MVDStatisticsInterface;

import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDStatisticsList
{
    private static Hashtable allStatistics=null;
    private static Hashtable newStatistics= new Hashtable();

    /**
     * Moves the pending table into allStatistics and starts an empty pending table, so the next
     * read cannot touch the table just published.
     */
    public static void applyChanges(){
		allStatistics=newStatistics; 
		newStatistics = new Hashtable();
	}
	
	public static void reloadConfig(Node statTopNode) throws MVDConfigException
	{
		try{
            readStatistics(statTopNode);
		}
		catch (MVDConfigException e){
			throw e;
		};
	}
        
        /**
         * Must follow a successful reloadConfig; the swap comes first, and the two notifications
         * run after it.
         */
        public static void applyReload() {
            MVDStatisticsList.applyChanges();
            MVDStatistics.getInstance().configReloadFinished();
            MVDStatisticsInterface.reload();
        }

	public static void loadConfig(Node statTopNode) throws MVDConfigException
	{
		try{
                        readStatistics(statTopNode);
                        applyChanges();
		}
		catch (MVDConfigException e){
			throw e;
		};	

	}
	//*** READING IN CONFIGURATION PART FOR STATISTICS
	private static void readStatistics(Node statTopNode) throws MVDConfigException{
            FillStatistics(MVDStatistics.getInstance(),statTopNode);
	}

	/**
	 * Returns false without changing anything when the statistics node has no children. Child
	 * nodes that have no children of their own, such as empty elements, are skipped, and element
	 * names are matched case-insensitively. The value of each setting is the node value of the
	 * element's first child.
	 */
	private static boolean FillStatistics(MVDStatistics stat, Node statNode) throws MVDConfigException
	{
		String nodeStr;
		NodeList nodeList;
		Node node;

		if (statNode.hasChildNodes() == false)
			return false;
		try{
			nodeList = statNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				node = nodeList.item(i);
				if (node.hasChildNodes())
				{
					nodeStr=node.getNodeName();
					if (nodeStr.equalsIgnoreCase("IsEnabled"))
					{	
                                                // new Boolean(String) yields true only for "true" in
                                                // any letter case, so "yes", "1" or a misspelling
                                                // all turn the flag off instead of raising an error.
                                                boolean boolVal=new Boolean (node.getFirstChild().getNodeValue()).booleanValue();
						stat.setEnabled(boolVal);
					}
					else if (nodeStr.equalsIgnoreCase("FileName"))
					{
						// accepted but ignored
					}
					else if (nodeStr.equalsIgnoreCase("Frequency"))
					{
						// A non-numeric value such as "10s" throws NumberFormatException, which
						// the catch below turns into an MVDConfigException.
						int intVal=Integer.parseInt(node.getFirstChild().getNodeValue());
						stat.setWriteFrequency(intVal);
					}
					else if (nodeStr.equalsIgnoreCase("DoBasicCacheStat"))
					{
                                                boolean boolVal=new Boolean (node.getFirstChild().getNodeValue()).booleanValue();
                                                stat.setPrintCacheStatistics(boolVal);
					}
					else if (nodeStr.equalsIgnoreCase("DoQueueStat"))
					{
                                                boolean boolVal=new Boolean (node.getFirstChild().getNodeValue()).booleanValue();
                                                stat.setPrintQueueStatistics(boolVal);
					}
					else if (nodeStr.equalsIgnoreCase("DoLDAPOpCntStat"))
					{
                                                boolean boolVal=new Boolean (node.getFirstChild().getNodeValue()).booleanValue();
                                                stat.setDoStatLDAPOpCnt(boolVal);
					}
					else if (nodeStr.equalsIgnoreCase("DoPerDNStat"))
					{
                                                boolean boolVal=new Boolean (node.getFirstChild().getNodeValue()).booleanValue();
                                                stat.setPerDNStat(boolVal);
					}
					else if (nodeStr.equalsIgnoreCase("StatDNs"))
					{
                                                stat.setStatDNs(node.getFirstChild().getNodeValue());
					}
					else if (nodeStr.equalsIgnoreCase("LogUsingClass"))
					{
                                                boolean boolVal=new Boolean (node.getFirstChild().getNodeValue()).booleanValue();
						stat.setDoLogUsingClass(boolVal);
					}
					else if (nodeStr.equalsIgnoreCase("SuppressNoChange"))
					{
                                                boolean boolVal=new Boolean (node.getFirstChild().getNodeValue()).booleanValue();
                                                stat.setPrintEqualStats(boolVal);
					}
					else if (nodeStr.equalsIgnoreCase("DoProprietaryStat"))
					{
                                                boolean boolVal=new Boolean (node.getFirstChild().getNodeValue()).booleanValue();
						stat.setDoCollect(boolVal);
					}
					else if (nodeStr.equalsIgnoreCase("DoPrintCacheConfig"))
					{
                                                boolean boolVal=new Boolean (node.getFirstChild().getNodeValue()).booleanValue();
                                                stat.setDoPrintCacheConfig(boolVal);
					}
					else if (nodeStr.equalsIgnoreCase("StatisticClassCollect"))
					{
                                                String strVal=node.getFirstChild().getNodeValue();
						stat.setClassFilename(strVal);
					}
					else if (nodeStr.equalsIgnoreCase("LogDestination") || nodeStr.equalsIgnoreCase("LogLocation"))
					{
						// accepted but ignored
					}
					else if (nodeStr.equalsIgnoreCase("Delimiter"))
					{
                                                String strVal=node.getFirstChild().getNodeValue();
                                                // The delimiter is stored in Globals rather than on
                                                // the statistics object, so it applies outside this
                                                // class.
                                                com.sap.idm.vds.Globals.setStatisticsDelimiter(strVal);
					}
					else
						throw new MVDConfigException("Configuration error: Wrong node type in Statistics config: " + nodeStr);

				}
			}
		}
		catch (NumberFormatException nfe){
			throw new MVDConfigException("Statistics Configuration error: Expected int but got String: " + nfe.getMessage());
                }
		catch (DOMException de){
			throw new MVDConfigException("Statistics Configuration error: Cannot get node value: " + de.getMessage());
                }
		
                // Registers the collection class only after the whole loop has run, because
                // IsEnabled and StatisticClassCollect may appear in either order. A disabled
                // configuration or a missing class name registers nothing.
                if (stat.isEnabled()){
                    String strVal= stat.getClassFilename();
                    if (strVal != null){
                       Globals.AddExternalClass(strVal);
                    }
                }
		return true;
	}
}
