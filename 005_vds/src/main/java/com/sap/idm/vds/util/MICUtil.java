package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Various utility methods for handling of data in the identity store
 *
 */
public class MICUtil {
	
	
	/**
	 * Main search method.
	 * 
	 * @param aDatabaseConnString - The connection string for the database
	 * @param mQuery - our LCS formatted parse detailed query
	 * @param bBaseCollect - base type
	 * @param cacheConnections - or not
	 * @param ISID - the identity store to search
	 * @return a SearchResults object, empty if an error occurs
	 */
	public static MVDSearchResults search(String aDatabaseConnString, String mQuery, boolean bBaseCollect, boolean cacheConnections, int ISID) {
		// Any exception becomes an empty result, so an error looks the same as a search with no
		// matches.
		try {
			// Only this method uses the no-argument constructor and passes the connection string
			// and cache flag on each call. The other methods bind them in the constructor.
			HidedIDStoreOperations hjdbco=new HidedIDStoreOperations();
			return hjdbco.Search(aDatabaseConnString, mQuery, bBaseCollect,cacheConnections,ISID);
		} catch (Exception e) {
			return new MVDSearchResults();
		}
		
	}

	/**
	 * Single search method.
	 * 
	 * @param aDatabaseConnString - The connection string for the database
	 * @param mQuery - our LCS formatted parse detailed query
	 * @param bBaseCollect - base type
	 * @param cacheConnections - or not
	 * @param aExpandRefs - how many levels of references should be returned in the result
	 * @param nodeDN - the baseDN of the tree we are looking
	 * @param ISID - what ID Store to search
	 * 
	 * @return a SearchResults object, empty if an error occurs
	 */
	public static MVDSearchResults oneSearch(String aDatabaseConnString, String mQuery, boolean bBaseCollect, boolean cacheConnections, int aExpandRefs, String nodeDN, int ISID) {
		try {
			// An exception thrown by the constructor is caught too and also gives an empty result.
			HidedIDStoreOperations hjdbco=new HidedIDStoreOperations(aDatabaseConnString,cacheConnections);
			return hjdbco.oneSearch(mQuery, bBaseCollect,aExpandRefs, nodeDN, ISID);
		} catch (Exception e) {
			return new MVDSearchResults();
		}
		
	}

	/**
	 * Prepared single search method.
	 * 
	 * @param aDatabaseConnString - The connection string for the database
	 * @param mQuery - our LCS formatted parse detailed query
	 * @param aParams - in arrayList of strings which should be placed in the prepared statement
	 * @param bBaseCollect - base type
	 * @param cacheConnections - or not
	 * @param aExpandRefs - how many levels of references should be returned in the result
	 * @param nodeDN - the baseDN of the tree we are looking
	 * 
	 * @return a SearchResults object, empty if an error occurs
	 */
	public static MVDSearchResults oneSearchPrepared(String aDatabaseConnString, String mQuery, ArrayList aParams, boolean bBaseCollect, boolean cacheConnections, int aExpandRefs, String nodeDN ) {
		try {
			HidedIDStoreOperations hjdbco=new HidedIDStoreOperations(aDatabaseConnString,cacheConnections);
			// aParams are used in list order for the prepared statement. Unlike oneSearch, no
			// identity store id is passed.
			return hjdbco.oneSearchPrepared(mQuery,aParams, bBaseCollect,aExpandRefs, nodeDN);
		} catch (Exception e) {
			return new MVDSearchResults();
		}
		
	}

	/**
	 * Visibility search method.
	 * 
	 * @param aDatabaseConnString - The connection string for the database
	 * @param cacheConnections - or not cache the connection to the DB
	 * @param mskey - key of the entry to search visibility for
	 * @param pidStore - the identity store id
	 * @param entryType - limits the search to this entry type
	 * @param searchMode - the search mode
	 * @param searchFilter - the search filter
	 * @param szLimit max number of entries limit
	 * 
	 * @return a SearchResults object, empty if an error occurs
	 */
	public static MVDSearchResults visibilitySearch(String aDatabaseConnString, boolean cacheConnections, int mskey, int pidStore, String entryType, int searchMode, String searchFilter, int szLimit ) {
		
		try {
			HidedIDStoreOperations hjdbco=new HidedIDStoreOperations(aDatabaseConnString,cacheConnections);
			// szLimit and searchMode are passed through unchecked.
			return hjdbco.visibilitySearch(mskey,pidStore,entryType,searchMode,searchFilter,szLimit);
		} catch (Exception e) {
			return new MVDSearchResults();
		}
		
	}

	
	
	/**
	 * Main modify method.
	 * 
	 * @param aDatabaseConnString  - The connection string for the database
	 * @param is_id - the identity store id number from  IDStores table
	 * @param aID - the unique ID for the entry in the IS, typically the primary key from the IS_ID table
	 * @param aValues - A vector containing string representations of LCS attributes formatted like this: "FIRSTNAME|JOHN"
	 * @param cacheConnections - or not cache the connection to the DB
	 * @return an MVDOperationsResults object
	 */
	public static MVDOperationResult modify(String aDatabaseConnString, String is_id, String aID, Vector aValues, boolean cacheConnections) {
		try {
			HidedIDStoreOperations hjdbco=new HidedIDStoreOperations(aDatabaseConnString,cacheConnections);
			// aValues entries are "NAME|VALUE" strings, while add expects a HashMap keyed by
			// attribute name.
			return hjdbco.Modify(is_id, aID, aValues);
		} catch (Exception e) {
			// Write operations print the stack trace before returning a default
			// MVDOperationResult, whereas the search methods fail silently.
			e.printStackTrace();
			return new MVDOperationResult();
		}
		
	}

	/**
	 * Main add method.
	 * 
	 * @param aDatabaseConnString  - The connection string for the database
	 * @param is_id - the identity store id number from  IDStores table
	 * @param aID - the unique ID for the entry in the IS, typically the primary key from the IS_ID table
	 * @param aValues - A HasHMap containing LCS attributenames (!!not ldap names) as keys AND their value(s) as values - values can be Strings or Vectors of Strings
	 * @param cacheConnections - or not cache the connection to the DB
	 * @return an MVDOperationsResults object
	 */
	public static MVDOperationResult add(String aDatabaseConnString, String is_id, String aID, HashMap aValues, boolean cacheConnections) {
		try {
			HidedIDStoreOperations hjdbco=new HidedIDStoreOperations(aDatabaseConnString,cacheConnections);
			return hjdbco.Add(is_id, aID, aValues);
		} catch (Exception e) {
			e.printStackTrace();
			return new MVDOperationResult();
		}
		
	}

	/**
	 * Main delete method.
	 * 
	 * @param aDatabaseConnString  - The connection string for the database
	 * @param is_id - the identity store id number from  IDStores table
	 * @param aID - the unique ID for the entry in the IS, typically the primary key from the IS_ID table
	 * @param cacheConnections - or not cache the connection to the DB
	 * @return an MVDOperationsResults object
	 */
	public static MVDOperationResult delete(String aDatabaseConnString, String is_id, String aID, boolean cacheConnections) {
		try {
			HidedIDStoreOperations hjdbco=new HidedIDStoreOperations(aDatabaseConnString,cacheConnections);
			return hjdbco.Delete(is_id, aID);
		} catch (Exception e) {
			e.printStackTrace();
			return new MVDOperationResult();
		}
		
	}
	
	/**
	 * Main compare method
	 * 
	 * @param aDatabaseConnString - The connection string for the database
	 * @param aMskeyValue - Table key of the user to compare with
	 * @param aIDStore - The origin IS in which we will search for the user
	 * @param aAttrName - the attribute name to compare with
	 * @param aAttrValue - the attribute value to comapre with
	 * @param cacheConnections - or not cache the connection to the DB
	 * 
	 * @return an MVDOperationResult object
	 */
	public static MVDOperationResult compare(String aDatabaseConnString, String aMskeyValue, String aIDStore, String aAttrName, String aAttrValue, boolean cacheConnections) {
		try {
			HidedIDStoreOperations hjdbco=new HidedIDStoreOperations(aDatabaseConnString,cacheConnections);
			// The store id comes before the mskey here, the reverse of this method's parameter
			// order.
			return hjdbco.compare(aIDStore, aMskeyValue, aAttrName, aAttrValue);
		} catch (Exception e) {
			e.printStackTrace();
			return new MVDOperationResult();
		}
		
	}

}
