/*
 * Reads failover-group definitions from a DOM node into FailoverGroup objects and keeps them in a
 * static registry keyed by group ID. Reading goes into a staging table, and applyChanges swaps it
 * in, so lookups keep using the old groups until a reload is applied. loadConfig reads and applies
 * in one step, while reloadConfig only stages. createInternalTree then builds referral trees from
 * the applied groups.
 */
package com.sap.idm.vds.config;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * Holds configuration logic regarding failover groups
 */
public class FailoverGroupList
{
	/**
	 * Groups in use, looked up by Integer ID.
	 */
	private static Hashtable allGroups = new Hashtable();
	/**
	 * Groups read by the most recent readFailoverGroup, waiting for applyChanges.
	 */
	private static Hashtable newGroups = new Hashtable();
	
	public static FailoverGroup getFailoverGroupByID(int id)
	{
		// Returns null when no applied group has that ID.
		return (FailoverGroup)allGroups.get(new Integer(id));
	}
	
	public static void applyChanges()
	{
		// Swaps in the staged table as a whole, so lookups see either the old set or the new set.
		allGroups = newGroups;
	}

	/**
	 * Only stages the new groups; applyChanges must be called before they take effect.
	 */
	public static void reloadConfig(Node dsTopNode) throws MVDConfigException
	{
		readFailoverGroup(dsTopNode);
	}
		
	public static void loadConfig(Node dsTopNode) throws MVDConfigException
	{
		try
		{
			readFailoverGroup(dsTopNode);
			applyChanges();
		}
		catch (MVDConfigException e)
		{
			throw e;
		}
	}

	public static void readFailoverGroup(Node dsTopNode) throws MVDConfigException
	{
		// A fresh table each time, so groups from an earlier read that failed partway are
		// discarded.
		newGroups = new Hashtable();

		NodeList nodeList = dsTopNode.getChildNodes();
		
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			FailoverGroup group = new FailoverGroup();
			// Child nodes with no children of their own, such as whitespace text, are skipped and
			// not registered.
			if (fillFailoverGroup(group, nodeList.item(i)))
			{	
				// Groups with the same ID overwrite one another, and the last one read wins.
				newGroups.put(new Integer(group.getId()), group);
			}	
		}
	}

	private static boolean fillFailoverGroup(FailoverGroup ds, Node dsRecordNode)
	throws MVDConfigException
	{
		if (!dsRecordNode.hasChildNodes())
				return false;
		String nodeStr, strVal;
		boolean boolVal;
		Node node;
		int intVal;
		try
		{
			NodeList nodeList = dsRecordNode.getChildNodes();
	
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				node = nodeList.item(i);
				// Leaf children are skipped; each recognised element must hold its value as its
				// first child.
				if (node.hasChildNodes())
				{
					nodeStr = node.getNodeName();
					// Element names are matched case-insensitively, and any name not listed below
					// raises a configuration error.
					if (nodeStr.equalsIgnoreCase("ID"))
					{		
						strVal = node.getFirstChild().getNodeValue();
						ds.setId(Integer.parseInt(strVal));
					}
					else if (nodeStr.equalsIgnoreCase("Name"))
					{
						strVal = node.getFirstChild().getNodeValue();
						ds.setName(strVal);
					}
					else if (nodeStr.equalsIgnoreCase("Enabled"))
					{
						// Any text other than "true", ignoring case, disables the group.
						boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
						ds.setEnabled(boolVal);
					}
					else if (nodeStr.equalsIgnoreCase("Source"))
					{
						MVDSource source = new MVDSource();
						MVDSourceList.FillSource(source, node);
						ds.addSource(source);
					}
					else if (nodeStr.equalsIgnoreCase("MarkAsDown"))
					{		
						intVal = Integer.parseInt(node.getFirstChild().getNodeValue());
						ds.setMarkAsDown(intVal);
					}
					else if (nodeStr.equalsIgnoreCase("FailoverList"))
					{		
						strVal = node.getFirstChild().getNodeValue();
						ds.setFailoverList(strVal);
					}
					else if (nodeStr.equalsIgnoreCase("Description"))
					{
						// simply ignore it
					}
					else if(nodeStr.equalsIgnoreCase("UniqueName"))
                    {
                        strVal = node.getFirstChild().getNodeValue();
                        // An empty UniqueName is ignored, so getUniqueName derives one from the ID
                        // and name instead.
                        if(strVal != null && strVal.length() > 0)
                            ds.setUniqueName(strVal);
                    }
					else
						throw new MVDConfigException("Configuration error: Wrong node type in Failover group config: "+nodeStr);
				}
			}	ds.extractFailoverList();
				
		}
		catch (NumberFormatException nfe)
		{
			// Raised when ID or MarkAsDown is not an integer.
			throw new MVDConfigException("Failover group Configuration error: invalid format: "+nfe.getMessage());
		}
		catch (DOMException de)
		{
			throw new MVDConfigException("Failover group Configuration error: Cannot get node value: "+de.getMessage());
		}
		catch (Exception e)
		{
			// Other failures, including an unknown source ID in the failover list, are reported
			// with this generic message.
			throw new MVDConfigException("Failover group config, Could not find proper source");
		}	

		return true;
	}
	
	
	
	/**
	 * Creates referral trees for all enabled failover groups
	 */
	 
	 public static void createInternalTree() throws MVDConfigException
	 {
	 	// Walks the applied groups, not the staged ones, so a reload must be applied first.
	 	Iterator iter = allGroups.entrySet().iterator();
	 	while (iter.hasNext())
	 	{
   			Map.Entry element = (Map.Entry) iter.next();
    		FailoverGroup src = (FailoverGroup)element.getValue();
		
			if (src.isEnabled()) 
				MVDAcl.createReferralTree(src);
	 	}
	 } 
	
	
}
