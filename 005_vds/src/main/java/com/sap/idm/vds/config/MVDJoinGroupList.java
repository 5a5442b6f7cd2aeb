package com.sap.idm.vds.config;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDJoinGroupList {

	/**
	 * Published table, shared by all callers. It is replaced as a whole in applyChanges, never
	 * edited in place.
	 */
	private static Hashtable allJoinGroups=new Hashtable();//contains the MVDJoinGroups by ID
	
	/**
	 * Staging table. Groups are added on each read and cleared only by applyChanges or a failed
	 * read.
	 */
	private static Hashtable reloadJoinGroups=new Hashtable();//contains a newly loaded MVDJoinGroup
	
	
	/**
	 * Get an join group by ID
	 * Since join group IDs are configured as int, no letter conversion
	 * needs to happen
	 * @param aID ID in int form
	 * @return JoinGroup for that ID
	 */
	public static MVDJoinGroup getJoinGroupByID(int aID){
		return (MVDJoinGroup) allJoinGroups.get(new Integer(aID));
	}
	
	/**
	 * Only stages the groups. applyChanges must follow before getJoinGroupByID sees them.
	 */
	public static void reloadConfig(Node aTopNode) throws MVDConfigException{
			readJoinGroup( aTopNode);
	}
	
	public static void applyChanges(){
		// Swaps the staged table in and starts a new staging table.
		allJoinGroups=reloadJoinGroups;
		reloadJoinGroups=new Hashtable();
	}
	
	
	/**
	 * Load all MVDJoinGroups
	 * @param aTopNode Node to read join group definitions from
	 * @throws MVDConfigException if node is containing illegal data or
	 * a DOMException is thrown
	 */
	public static void loadConfig(Node aTopNode) throws MVDConfigException{

		try{
			readJoinGroup( aTopNode);
			applyChanges();
		}catch(MVDConfigException e){
			throw e;
		}

	}

	public static void readJoinGroup( Node aTopNode) throws MVDConfigException{
		MVDJoinGroup group;
		
		NodeList nodeList=aTopNode.getChildNodes();
	
		try{
			for(int i=0;i<nodeList.getLength();i++){
				group=new MVDJoinGroup();
				if( fillJoinGroup( group, nodeList.item( i) ) ){
					// A later group with the same ID silently replaces the earlier one.
					reloadJoinGroups.put(new Integer(group.getID()), group);
				}
			}
		}catch(MVDConfigException e){
			// Discards everything staged so a partly read configuration is never published.
			reloadJoinGroups=new Hashtable();
			throw e;
		}
	}
	
	/**
	 * Fill a join group with the configuration in aRecordNode. The record node
	 * is a record from the ds.config file
	 * @param aGroup join group to be filled
	 * @param aRecordNode node with configuration
	 * @return true if the node contained a join group, else false
	 * @throws MVDConfigException in case of an occuring DOMexception or 
	 * content errors in the node
	 */
	private static boolean fillJoinGroup( MVDJoinGroup aGroup, Node aRecordNode)
													throws MVDConfigException{
		String configuredAttrVal = "";	
	
		// Nodes without children, such as whitespace text, are not join groups.
		if( !aRecordNode.hasChildNodes() ) return false;
	
		try{					
			NodeList tmpNodeList = aRecordNode.getChildNodes();
			for(int node=0; node<tmpNodeList.getLength(); node++){
				Node curNode = tmpNodeList.item(node);
				// Empty elements are skipped and keep the group's defaults.
				if(curNode.hasChildNodes()){
					String nodeStr=curNode.getNodeName();
					if(nodeStr.equalsIgnoreCase("ID")){
						int intVal = Integer.parseInt( curNode.getFirstChild().getNodeValue() );
						aGroup.setID(intVal);
					}else if(nodeStr.equalsIgnoreCase("Source")){
						//master source of the join group
						MVDSource sss=new MVDSource();
						MVDSourceList.FillSource(sss,curNode);
						aGroup.setMaster( sss );
					}else if(nodeStr.equalsIgnoreCase("AttributeSources")){
						//So far do nothing here
					}else if(nodeStr.equalsIgnoreCase("Enabled")){
						boolean boolVal = curNode.getFirstChild().getNodeValue().equalsIgnoreCase("true");
						aGroup.setEnabled( boolVal );
					}else if(nodeStr.equalsIgnoreCase("JoinLimit")){
						int intVal = Integer.parseInt( curNode.getFirstChild().getNodeValue() );
						aGroup.setJoinLimit( intVal );
					}else if(nodeStr.equalsIgnoreCase("UseJoinLimit")){
						boolean boolVal = curNode.getFirstChild().getNodeValue().equalsIgnoreCase("true");
						aGroup.setUseJoinLimit( boolVal );
					}else if(nodeStr.equalsIgnoreCase("Joinonoperation")){
						String strVal = curNode.getFirstChild().getNodeValue();
						aGroup.setJoinOnOperation( strVal );
					}else if(nodeStr.equalsIgnoreCase("MasterMandatoryFields")){
						String strVal = curNode.getFirstChild().getNodeValue();
						aGroup.setMasterMandatoryFields( strVal );
					}else if(nodeStr.equalsIgnoreCase("Name")){
						String strVal = curNode.getFirstChild().getNodeValue();
						aGroup.setName( strVal );
					}else if(nodeStr.equalsIgnoreCase("Attributes")){
						configuredAttrVal = curNode.getFirstChild().getNodeValue();
					}else if(nodeStr.equalsIgnoreCase("Description")){
						//So far do nothing here
					} else if(nodeStr.equalsIgnoreCase("UniqueName")){
						String strVal = curNode.getFirstChild().getNodeValue();
						if ( strVal != null && strVal.length() > 0 ) {
							aGroup.setUniqueName( strVal );
						}
					}else{
						// Any unknown element name fails the whole load.
						throw new MVDConfigException("Configuration error: Wrong node type in join group config: "+nodeStr);
					}
				}
			}

		}catch(NumberFormatException nfe){
			throw new MVDConfigException("Join group Configuration error: invalid format: "+nfe.getMessage());
		}catch(DOMException de){
			throw new MVDConfigException("Join group Configuration error: Cannot get node value: "+de.getMessage());
		}

		// Runs after the loop so the position of the Attributes element does not matter. With no
		// Attributes element it runs on "" and leaves empty maps.
		aGroup.setJoinAttributeEntries( configuredAttrVal );
	
		return true;
	}
	public static void createInternalTree() throws MVDConfigException {

		Map.Entry element;
		Iterator iter = allJoinGroups.entrySet().iterator();
		MVDJoinGroup src;

		while (iter.hasNext()) { // loop through join groups
			element = (Map.Entry) iter.next();
			src = (MVDJoinGroup) element.getValue();
            // Only enabled groups from the published table get a referral tree.
            if (src.isEnabled()){// if group is disabled then no reason to create a tree for it  
                MVDAcl.createReferralTree(src);
            }
		}
		
	}
	
	 
}
