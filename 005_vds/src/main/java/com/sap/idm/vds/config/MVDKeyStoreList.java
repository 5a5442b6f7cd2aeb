package com.sap.idm.vds.config;

import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDKeyStoreList {

	private static Hashtable allKeyStores = new Hashtable();//contains the MVDKeyStores by their ID
	
	/**
	 * Null until the first read. applyChanges must only follow a read, or the published table
	 * becomes null.
	 */
	private static Hashtable newKeyStores;//contains newly loaded MVDKeyStores

	public static MVDKeyStore getKeyStoreByID(int KeyStoreID){
		return (MVDKeyStore) allKeyStores.get( new Integer( KeyStoreID));
	}
		
	public static void reloadConfig( Node KeyStoreTopNode) throws MVDConfigException {
		
			// Only stages the key stores. applyChanges must follow to publish them.
			readAllKeyStores(KeyStoreTopNode);
		return;
	}

	public static void applyChanges()
	{
		// The staging table is not reset, so a second call republishes the same table.
		allKeyStores = newKeyStores;
	}
	
	
	/**
	 * Setup all KeyStores
	 * @param KeyStoreTopNode Node to be read from
	 * @throws MVDConfigException If someting goes wrong in the initialisation
	 */
	public static void loadConfig(Node KeyStoreTopNode) throws MVDConfigException{

		try{
			readAllKeyStores(KeyStoreTopNode);
			applyChanges();
		}catch(MVDConfigException e){
			throw e;
		}

	return;
	}
	
	/**
	 * Read all configuration data from the KeyStore definitions 
	 * in the node KeyStoreTopNode
	 * @param KeyStoreTopNode Node where KeyStorelist is start node
	 * @throws MVDConfigException
	 */
	private static void readAllKeyStores(Node KeyStoreTopNode) throws MVDConfigException{
		
		// A new staging table on every read, so a failed read leaves the published table
		// unchanged.
		newKeyStores = new Hashtable();
		MVDKeyStore KeyStore;
	
		NodeList nodeList=KeyStoreTopNode.getChildNodes();
	
		for(int i=0;i<nodeList.getLength();i++){ // now loop through all the KeyStores
			
			KeyStore = new MVDKeyStore(); // create Keystore
			
			// Nodes without children, such as whitespace text, are skipped.
			if( !fillKeyStoreNode( KeyStore,nodeList.item(i) ) ) continue; // skip items that are not KeyStore nodes
			
			// A duplicate ID fails the whole load. Records without an ID all share -123 and
			// collide the same way.
			if( newKeyStores.put(new Integer(KeyStore.ID()), KeyStore)!=null){
				throw new MVDConfigException("KeyStore config: Identical hash "+KeyStore.ID());
			}
		} // next KeyStore
	
		return;
	}
	

	/**
	 * Fill a KeyStore with the configuration in KeyStoreRecordNode. The KeyStore record node
	 * is a record from the ds.config file
	 * @param KeyStore KeyStore to be filled
	 * @param KeyStoreRecordNode node with configuration
	 * @return true if the node contained a KeyStore, else false
	 * @throws MVDConfigException in case of an occuring DOMexception or 
	 * content errors in the node
	 */
	private static boolean fillKeyStoreNode( MVDKeyStore KeyStore, Node KeyStoreRecordNode)
													throws MVDConfigException{
	
		if( !KeyStoreRecordNode.hasChildNodes() ) return false;
	
		try{
						
			NodeList tmpNodeList = KeyStoreRecordNode.getChildNodes();
			for(int node=0; node<tmpNodeList.getLength(); node++){
				Node curNode=tmpNodeList.item(node);
				if(curNode.hasChildNodes()){
					String nodeStr=curNode.getNodeName();
					if(nodeStr.equalsIgnoreCase("Name")
                            || (nodeStr.equalsIgnoreCase("DisplayName"))){
						KeyStore.setName( curNode.getFirstChild().getNodeValue() );
					}else if(nodeStr.equalsIgnoreCase("ID")){
						KeyStore.setID( Integer.parseInt( curNode.getFirstChild().getNodeValue() ) );					
					}else if(nodeStr.equalsIgnoreCase("Description")){
						KeyStore.setDescription( curNode.getFirstChild().getNodeValue());
					}else if(nodeStr.equalsIgnoreCase("CertstorePath")){
						KeyStore.setCertStorePath( curNode.getFirstChild().getNodeValue());
					}else if(nodeStr.equalsIgnoreCase("CertstorePassword")){
						KeyStore.setCertStorePassword( curNode.getFirstChild().getNodeValue());
					}else if(nodeStr.equalsIgnoreCase("CertstoreType")){
						// Unknown element names are ignored, unlike in join groups.
						KeyStore.setCertStoreType( curNode.getFirstChild().getNodeValue());
					}			
				}
			}

		}catch(NumberFormatException nfe){
			// Covers the ID element only, the one integer field parsed here.
			throw new MVDConfigException("KeyStore Configuration error: Expected int but got String: "+nfe.getMessage());
		}catch(DOMException de){
			throw new MVDConfigException("KeyStore Configuration error: Cannot get node value: "+de.getMessage());
		}
	
		return true;
	}
	
	
}
