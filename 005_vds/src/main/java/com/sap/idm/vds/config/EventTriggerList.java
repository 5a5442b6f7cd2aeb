/*
 * Builds event trigger configurations from the "Record" children of a config node and keeps them
 * in a static map keyed by integer ID. For each record, its child elements fill local fields that
 * start with defaults. The Type value then chooses a TrueEventTrigger, FilterEventTrigger or
 * ClassTrigger, which gets its enabled flag, name, ID and actions. The trigger is then attached to
 * each data source listed in MappingID. Loading fills a pending map that applyChanges installs, so
 * reloadEventTriggers plus applyChanges replaces the whole set at once, and readEventTriggers does
 * both steps.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.event.ClassTrigger;
import com.sap.idm.vds.event.EventActionConfig;
import com.sap.idm.vds.event.EventTriggerConfig;
import com.sap.idm.vds.event.FilterEventTrigger;
import com.sap.idm.vds.event.TrueEventTrigger;
import com.sap.idm.vds.util.ConfigUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class EventTriggerList
{	
	
	private static HashMap allTriggers = new HashMap(); 
	/**
	 * Pending map written by fillEventTriggers; it starts as null, so one of the two load methods
	 * must create it before fillEventTriggers is called on its own.
	 */
	private static HashMap newTriggers;
  
	/**
	 * Reads only the applied map, so it returns null for an unknown ID and for an ID loaded by a
	 * reload that has not yet been applied.
	 */
	public static EventTriggerConfig getEventTriggerByID(int aID)
	{
		return (EventTriggerConfig)allTriggers.get(new Integer(aID));
	}
	
	public static void reloadEventTriggers(Node aNode)  throws MVDConfigException
	{
 		// Lookups keep seeing the old set until applyChanges runs; if fillEventTriggers throws,
 		// allTriggers is left untouched.
 		newTriggers = new HashMap();
 		fillEventTriggers(aNode);    	
	}
	    

	public static void applyChanges()
	{
 		// Swaps the whole map rather than merging, so triggers absent from the new load are no
 		// longer found.
 		allTriggers = newTriggers;	
	}

	public static void readEventTriggers(Node aNode) throws MVDConfigException
	{
		newTriggers = new HashMap();
		fillEventTriggers(aNode);
		applyChanges();
	}

  public static void fillEventTriggers(Node aEvTriggerTopNode) throws MVDConfigException
  {    
    NodeList etRecords = aEvTriggerTopNode.getChildNodes();
 		for (int i = 0; i < etRecords.getLength(); i++)
 		{
 			Node n = etRecords.item(i);
 			// Non-element nodes and elements not named Record (any case) are skipped.
 			if (n instanceof Text || !(n instanceof Element)) continue;
			if (!n.getNodeName().equalsIgnoreCase("Record")) continue;
			int id=0;
			String name = "";
			String type = "";
			String eventclass = "";
			String eventfilter = "";
			String operations = "ADD,MODIFY,DELETE"; // default value
			HashMap params = null;
			Vector actions = new Vector();
			String mappingids = "";
			String usergroups = "";
			String resultcodes = "OK"; //default value
			boolean enabled=false;
			
			NodeList triggerconfN = n.getChildNodes();					
			for (int j = 0; j < triggerconfN.getLength(); j++)
			{
				Node n2 = triggerconfN.item(j);
				 
				// Empty elements are skipped, so they keep the defaults above; text values are
				// used untrimmed, and a non-numeric ID makes parseInt throw out of this method.
				if (!n2.hasChildNodes()) continue;
				String nodename = n2.getNodeName();
				if (nodename.equalsIgnoreCase("ID")) 
				{	id = Integer.parseInt(n2.getFirstChild().getNodeValue()); }
				else if (nodename.equalsIgnoreCase("Name")) 
				{	name = n2.getFirstChild().getNodeValue(); }				
				else if (nodename.equalsIgnoreCase("Enabled")) 
				{	enabled = Boolean.valueOf(n2.getFirstChild().getNodeValue()).booleanValue(); }
				else if (nodename.equalsIgnoreCase("Type")) 
				{	type = n2.getFirstChild().getNodeValue(); }
				else if (nodename.equalsIgnoreCase("Operations"))
				{ operations = n2.getFirstChild().getNodeValue(); }
				else if (nodename.equalsIgnoreCase("EventFilter")) 
				{	eventfilter	= n2.getFirstChild().getNodeValue(); }					
				else if (nodename.equalsIgnoreCase("EventClassName")) 
				{	eventclass = n2.getFirstChild().getNodeValue(); }
				else if (nodename.equalsIgnoreCase("EventParameters")) 
				{	params = ConfigUtil.readParams(n2);	}	
				else if (nodename.equalsIgnoreCase("OperationResult")) 
				{ resultcodes = n2.getFirstChild().getNodeValue(); }
				else if (nodename.equalsIgnoreCase("Actions"))	
				{
					// Actions - sub section of an EventTrigger
					//This is a List not hash
					NodeList evActlist = n2.getChildNodes();
					for (int x = 0; x < evActlist.getLength(); x++)
					{
					 	Node evacrec = evActlist.item(x);
					 	// Every element child becomes an action, whatever its name; both enabled
					 	// flags default to true when their element is absent.
					 	if (!(evacrec instanceof Element))
					 		continue;
					 	String actionclass = "";
					 	HashMap actionparams = null;
					 	
					 	boolean enabledonok = true;
					 	boolean enabledonerror = true;
					 	
					 	NodeList nnn = evacrec.getChildNodes();
					 	for (int y = 0; y < nnn.getLength(); y++)
						{
					 		Node hhh = nnn.item(y);
				 			if (!(hhh.hasChildNodes())) continue;
				 			String nname = hhh.getNodeName();
				 			if (nname.equalsIgnoreCase("Classname")) {
				 				actionclass = hhh.getFirstChild().getNodeValue();
			 				} else if (nname.equalsIgnoreCase("Parameters")) {
			 					actionparams = ConfigUtil.readParams(hhh);
		 					}
		 					else if (nname.equalsIgnoreCase("EnabledOnOK")){
	 							enabledonok = Boolean.valueOf(hhh.getFirstChild().getNodeValue()).booleanValue();
		 					}
		 					else if (nname.equalsIgnoreCase("EnabledOnNotOK")){
	 							enabledonerror = Boolean.valueOf(hhh.getFirstChild().getNodeValue()).booleanValue();
	 						}
	 					}
					 	
					 	EventActionConfig action = new EventActionConfig
					 			(actionclass, actionparams,enabledonok, enabledonerror);

						actions.add(action);
					}
				}					
				else if (nodename.equalsIgnoreCase("MappingType")) 
				{	/* not used*/	}					
				else if (nodename.equalsIgnoreCase("MappingID"))
				{	mappingids = n2.getFirstChild().getNodeValue();}
				
				else if (nodename.equalsIgnoreCase("TargetUserGroups")) 
				{	usergroups = n2.getFirstChild().getNodeValue(); }
			}
			
			// then create the Event Trigger
			EventTriggerConfig evtrigger = null;

			// Type is matched ignoring case; a missing Type stays "" and falls into the
			// unknown-type branch, which aborts the whole load.
			if (type.equalsIgnoreCase("none"))
			{
				evtrigger = new TrueEventTrigger(usergroups, operations, resultcodes);
			}
			else if (type.equalsIgnoreCase("filter"))
			{
				String filter = eventfilter;
				// A missing or empty EventFilter element leaves the filter as "", which is
				// rejected for filter triggers.
				if (filter == null || filter.length() == 0)
				{
					throw new MVDConfigException("Missing filter in EventTrigger: "+name);
				}
				
				evtrigger = new FilterEventTrigger(filter, usergroups, operations, resultcodes);
			}
			else if (type.equalsIgnoreCase("class"))
			{
				String classname = eventclass;
				evtrigger = new ClassTrigger(classname, params, usergroups, operations, resultcodes);
				
			}
			else
			{
				MVDLogger.Log("Unknown trigger type: "+type, 7);
				throw new MVDConfigException("Unknown trigger type: "+type);
			}
					
			evtrigger.setEnabled(enabled);
			evtrigger.setName(name);
			evtrigger.setID(id);			

			Iterator iterator = actions.iterator();
			while (iterator.hasNext()) {
				EventActionConfig a = (EventActionConfig) iterator.next();
				evtrigger.addEventAction(a);
			}
			
			// A later record with the same ID replaces the earlier entry in the pending map.
			newTriggers.put(new Integer(evtrigger.getID()), evtrigger);
			
			// comma separated list of data source ids
			Vector mappings = MVDUtil.splitString(mappingids, ',');
			// MappingID is a comma list of data source IDs: "3,7" attaches this trigger to data
			// sources 3 and 7. This happens during the load itself, before applyChanges. A
			// non-numeric entry throws NumberFormatException.
			Iterator iter = mappings.iterator();
			while (iter.hasNext())
			{
				String strdsid = (String) iter.next();
				int dsid = Integer.parseInt(strdsid);
				MVDDataSource ds = MVDDataSourceList.getDSByID(dsid);
				ds.addTrigger(evtrigger);  
			}
		}
	}
	
}
