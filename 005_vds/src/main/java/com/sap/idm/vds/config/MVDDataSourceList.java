/*
 * Turns data source records from an XML DOM subtree into MVDDataSource objects and publishes them
 * in static lookup tables keyed by integer ID, lowercased nice name and lowercased unique name.
 * readDS builds fresh pending tables from the child nodes of the top node, using FillDataSource
 * for each record. applyChanges then swaps the pending tables into the published ones that the
 * getters read, and calls MxJNDISocketFactory.applyChanges. loadConfig does both steps.
 * reloadConfig only builds the pending tables, so lookups keep seeing the old sources until
 * applyChanges is called. createInternalTree walks the published sources, and loadHelperConfig is
 * a narrower load that reads only ID, type, parameter fields and JDBC driver.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.util.MxJNDISocketFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All state is static, so the class acts as a single process-wide registry shared by every caller.
 */
public class MVDDataSourceList {

	/**
	 * Published tables read by the getters; applyChanges replaces them as whole objects rather
	 * than editing them in place.
	 */
	private static Hashtable allDS = new Hashtable();
	private static Hashtable allDSName = new Hashtable();
	private static Hashtable allDSUniqueNames = new Hashtable();
	/**
	 * Pending tables filled by readDS or loadHelperConfig; they are null until the first read.
	 */
	private static Hashtable newDS;
	private static Hashtable newDSName;
	private static Hashtable newDSUniqueNames;

	
	/**
	 * The int is boxed to Integer so it matches the keys readDS puts; an unknown ID returns null.
	 */
	public static MVDDataSource getDSByID(int id) {
		return (MVDDataSource)allDS.get(new Integer(id));
	}
	
	/**
	 * The key is lowercased to match how readDS stores names, so "HR_DB" and "hr_db" find the same
	 * source; a null name throws NullPointerException from toLowerCase.
	 */
	public static MVDDataSource getDSByName(String name) {
		return (MVDDataSource)allDSName.get(name.toLowerCase());
	}

	/**
	 * Case-insensitive in the same way as getDSByName, against the table built from getUniqueName.
	 */
	public static MVDDataSource getDSByUniqueName(String aUniqueName) {
		return (MVDDataSource)allDSUniqueNames.get(aUniqueName.toLowerCase());
	}
	
	/**
	 * Only builds the pending tables; the caller must call applyChanges before lookups return the
	 * new sources.
	 */
	public static void reloadConfig(Node dsTopNode) throws MVDConfigException {
		readDS(dsTopNode);
	}
	
	/**
	 * A plain reference swap, so afterwards the pending and published fields point to the same
	 * table objects.
	 */
	public static void applyChanges() {
		allDS=newDS;
		allDSName=newDSName;
		allDSUniqueNames=newDSUniqueNames;		
		MxJNDISocketFactory.applyChanges();
	}	
	
	/**
	 * If readDS throws, applyChanges is never reached and the previously published sources stay in
	 * effect; the catch rethrows the same exception unchanged.
	 */
	public static void loadConfig(Node dsTopNode) throws MVDConfigException {
		try {
			readDS(dsTopNode);
			applyChanges();
		} catch (MVDConfigException e) {
			throw e;
		}
	}
	
	/**
	 * The first failing record aborts the whole read, and the pending tables are left half filled.
	 * Records for which FillDataSource returns false (no children, or disabled) are left out
	 * without error.
	 */
	private static void readDS(Node dsTopNode) throws MVDConfigException {
		newDS = new Hashtable();
		newDSName = new Hashtable();
		newDSUniqueNames = new Hashtable();
		NodeList nodeList = dsTopNode.getChildNodes();
		for (int i=0; i<nodeList.getLength(); i++) {
			// A fresh object for each child node, so nothing carries over between records.
			MVDDataSource ds=new MVDDataSource();
			try {
				if (MVDDataSourceList.FillDataSource(ds, nodeList.item(i) ) ) {
					// Effective values are only computed for allowed sources; other accepted
					// sources are stored as read.
					if (ds.IsAllowed()) {
						ds.SetEffectiveValues();
					}
					// A later record with the same ID, name or unique name overwrites the earlier
					// entry in that table only, so the three tables can end up disagreeing.
					newDS.put(new Integer(ds.IID()), ds);
					newDSName.put(ds.NiceName().toLowerCase(), ds);
					newDSUniqueNames.put(ds.getUniqueName().toLowerCase(), ds);
				}
			} catch (MVDConfigException e) {
				// The message is prefixed with the source's name when the failing record had
				// already set one before the error.
				if (ds.NiceName()!=null) {
					throw new MVDConfigException(
						"Data source '" + ds.NiceName() + "' failed. " + e.getMessage());
				} else {
					throw e;
				}
			}
		}
	}
		
		/**
		 * Iterates the published tables, not the pending ones, so it only sees sources after
		 * applyChanges; Hashtable iteration order is unspecified, so referral trees are built in
		 * no fixed order.
		 */
		public static void createInternalTree() throws MVDConfigException {
			Map.Entry element;
			for (Iterator iter = allDS.entrySet().iterator(); iter.hasNext(); ) {
				element = (Map.Entry) iter.next();
				MVDDataSource src = (MVDDataSource) element.getValue();
				if (src.IsAllowed()) {
					MVDAcl.createReferralTree(src);
				}
			}
		}

	
	
	
	/**
	 * Returns false for a record with no children or one that is disabled, and true once every
	 * child element has been applied and defaults set. Makes two passes: a pre-check for an
	 * Enabled element, then a loop over the direct children.
	 */
	private static boolean FillDataSource(MVDDataSource ds, Node dsRecordNode) throws MVDConfigException {
		int i;
		boolean datasource_is_enabled = false;
		if (dsRecordNode.hasChildNodes()==false) {
			return false;
		}
		try {
			NodeList nodeList = null;
			Node node;
			String nodeStr;
			boolean ret = false;
			try{
				// getElementsByTagName searches all descendants, not just direct children, and
				// takes the first match.
				NodeList nl = ((Element)dsRecordNode).getElementsByTagName("Enabled");
				//do not load if Enabled tag is 'false':
				if (nl.getLength()>0) {
					// Only the text "true" in any case keeps the record, so "TRUE" loads while
					// "false" or "yes" skip it.
					if (!nl.item(0).getFirstChild().getNodeValue().equalsIgnoreCase("true")) {
						// Set before the Name lookup so that an exception while reading the name
						// still makes the catch skip the record.
						ret = true;
						nl = ((Element)dsRecordNode).getElementsByTagName("Name");
						String name = "";
						if (nl.getLength()>0) {
							name = nl.item(0).getFirstChild().getNodeValue();
						}
						MVDLogger.Log( 
							"Data source configuration: Cleaning unused DS: " + name ,
							4);
						return false;
					}
				}
			} catch (Exception e) {
				// If the failure came before ret was set (for example an empty Enabled element or
				// a non-Element record), the record is not skipped and parsing goes on to the main
				// loop.
				if (ret) return false;
			}

			// Each direct child without child nodes, such as whitespace text or an empty element,
			// is skipped, so the value reads below always have a first child. Each recognised tag
			// sets one property and continues; any other tag ends in the exception at the bottom
			// of the loop.
			nodeList = dsRecordNode.getChildNodes();		
			for (i=0; i<nodeList.getLength(); i++) {
				node = nodeList.item(i);
				if (node.hasChildNodes()) {
					nodeStr = node.getNodeName();
				} else {
					continue;
				}

				// The children are handled in document order, so later checks see only what
				// earlier elements set: the name logged when Allowed is false, and the type
				// checked for JDBCdriver.
				if (nodeStr.equalsIgnoreCase("Name") ||
					nodeStr.equalsIgnoreCase("SourceNiceName") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetNiceName(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("CharSet") ) {
					continue;
				}
				if (nodeStr.equalsIgnoreCase("ID") ) {
					int intVal;
					// A non-numeric value raises NumberFormatException, which the outer catch
					// turns into a config exception.
					intVal = Integer.parseInt(node.getFirstChild().getNodeValue() );
					ds.SetIID(intVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("JDBCdriver") ) {
					// The driver is loaded only if a Type or DSType element earlier in the record
					// set the type to database.
					if (ds.DSType().equalsIgnoreCase("database") ) {
						String strVal;
						strVal = node.getFirstChild().getNodeValue();
						try {
							// Class.forName loads and initialises the driver class, which is how
							// JDBC drivers register themselves with DriverManager.
							Class.forName(strVal);
							MVDLogger.Log("Loaded JDBC driver: " + strVal, 1);
						} catch(Exception e) {
							throw new MVDConfigException("Check your CLASSPATH! (in Tools -> Options) " +
																			 "Could not load JDBC driver '" + strVal + "'");
						}
					}
					continue;
				}
				if (nodeStr.equalsIgnoreCase("PreOpScript") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetPreOpScript(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("PostOpScript") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetPostOpScript(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("SearchScript") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetSearchScript(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("ModifyScript") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetModifyScript(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("AddScript") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetAddScript(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("DeleteScript") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetDeleteScript(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("CompareScript") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetCompareScript(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("ForbidNonIdxFilt") ) {
					boolean boolVal;
					// Any text other than "true", ignoring case, gives false; the other boolean
					// tags follow the same rule.
					boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
					ds.SetForbidNonIdxFilt(boolVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("ForbidNonAvailFields") ) {
					boolean boolVal;
					boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
					ds.SetForbidNonAvailFields(boolVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("DoIgnoreAttributes") ||
					nodeStr.equalsIgnoreCase("IgnoreAttributes") ) {
					boolean boolVal;
					boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
					ds.SetIgnoreAttributes(boolVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("IsCaseSensitive") ) {
					boolean boolVal;
					boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
					ds.SetIsCaseSensitive(boolVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("AvailableFields") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetConfiguredAvailableFields(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("FilterFields") ||
					nodeStr.equalsIgnoreCase("IndexedFields") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetConfiguredIndexedFields(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("IgnoredAttributes") ||
					nodeStr.equalsIgnoreCase("IgnoredAttr") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetConfiguredIgnoredAttr(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("EnableConvFromDataSource") ||
					nodeStr.equalsIgnoreCase("EnableConvServer") ) {
					boolean boolVal;
					boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
					ds.SetEnableConvServer(boolVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("EnableConvToDataSource") ||
					nodeStr.equalsIgnoreCase("EnableConvClient") ) {
					boolean boolVal;
					boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
					ds.SetEnableConvClient(boolVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("AttrConvToDataSource") ||
					nodeStr.equalsIgnoreCase("AttrConvIn") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetConfiguredInMapping(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("AttrConvFromDataSource") ||
					nodeStr.equalsIgnoreCase("AttrConvOut") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetConfiguredOutMapping(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("AttrConvConstructFromDataSource") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetConfiguredOutConstruct(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("AttrConvDeleteFromDataSource") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetConfiguredOutDelete(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("Enabled") ||
					nodeStr.equalsIgnoreCase("Allowed") ) {
					boolean boolVal;
					boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
					// A false Enabled or Allowed here rejects the record even if the pre-check
					// passed; NiceName may still be null if Name comes later in the record.
					if (!boolVal) {
						MVDLogger.Log( 
							"Data source configuration: Cleaning unused DS: " + ds.NiceName(),
							4);
						return false;
					}
					ds.SetIsAllowed(boolVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("DoEditAttributeSet") ) {
					boolean boolVal;
					boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
					ds.SetEditAttrIsRequired(boolVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("EditAttributeSetMethod") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetEditAttrMethod(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("DefaultStartingPoint") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetDefaultStartingPoint(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("DefaultDN") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetDefaultDN(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("DefaultBaseFilter") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetDefaultBaseFilter(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("DefaultAddHelper") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetDefaultAddHelper(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("DefaultDNFields") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetDefaultDNFields(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("ParamFields") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetParamFields(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("EnableSyntaxCheck") ) {
					boolean boolVal;
					// Boolean.valueOf is also true only for "true" ignoring case, so it gives the
					// same result as the equalsIgnoreCase form.
					boolVal = Boolean.valueOf(node.getFirstChild().getNodeValue()).booleanValue();
					ds.setEnableSyntaxCheck(boolVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("SyntaxCheck") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.setSyntaxCheck(strVal);
					continue;
				}				
				if (nodeStr.equalsIgnoreCase("SyntaxCheckAddSetMethod") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.setSyntaxCheckAddSetMethod(strVal);
					continue;
				}				
				if (nodeStr.equalsIgnoreCase("SyntaxCheckModSetMethod") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.setSyntaxCheckModSetMethod(strVal);
					continue;
				}				
				if (nodeStr.equalsIgnoreCase("EnableSyntaxCheckModSet") ) {
					boolean boolVal;
					boolVal = Boolean.valueOf(node.getFirstChild().getNodeValue()).booleanValue();
					ds.setEnableSyntaxCheckModSet(boolVal);
					continue;
				}				
				if (nodeStr.equalsIgnoreCase("EnableSyntaxCheckAddSet") ) {
					boolean boolVal;
					boolVal = Boolean.valueOf(node.getFirstChild().getNodeValue()).booleanValue();
					ds.setEnableSyntaxCheckAddSet(boolVal);
					continue;
				}				

				if (nodeStr.equalsIgnoreCase("MICRepository") ) {
					continue;
				}
				if (nodeStr.equalsIgnoreCase("EnableMultipleServers") ) {
					// The element's value is not read; the flag is set to false whatever it
					// contains.
					ds.SetEnableMultipleServers(false);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("Type") ||
					nodeStr.equalsIgnoreCase("DSType") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					// Stored in lowercase; the case-insensitive comparison on the type does not
					// depend on this.
					ds.SetDSType(strVal.toLowerCase() );
					continue;
				}
				if (nodeStr.equalsIgnoreCase("EnableProvision") ||
					nodeStr.equalsIgnoreCase("Provision")) {
					continue;
				}
				if (nodeStr.equalsIgnoreCase("JoinEnabled")) {
					boolean boolVal;
					boolVal = Boolean.valueOf(node.getFirstChild().getNodeValue()).booleanValue();
					ds.setJoinEnabled(boolVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("JoinEntries")) {
					ds.setJoinAttributeEntries(node.getFirstChild().getNodeValue());
					continue;
				}
				if (nodeStr.equalsIgnoreCase("JoinSizeLimit")) {
					int intVal;
					intVal = Integer.parseInt(node.getFirstChild().getNodeValue() );
					ds.setJoinLimit(intVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("JoinOnOperation")) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.setJoinOnOperation(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("UniqueName")) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					// An empty value leaves the source's existing unique name in place.
					if (strVal!=null && strVal.length()>0) {
						ds.setUniqueName(strVal); //Only set if there is a value
					}
					continue;
				}				
				if (nodeStr.equalsIgnoreCase("ClientKeystoreID")) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.setKeystoreID(strVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("ClientTrustStoreID")) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.setTruststoreID(strVal);
					continue;
				}
				
				
				// Known tags that are accepted but ignored, so they do not trip the unknown-tag
				// exception.
				if (nodeStr.equalsIgnoreCase("AvailableScript") ||
					nodeStr.equalsIgnoreCase("IndexedScript") ||
					nodeStr.equalsIgnoreCase("HelpClass") ||
					nodeStr.equalsIgnoreCase("HelpIndClass") ||
					nodeStr.equalsIgnoreCase("DSEScript") ||
					nodeStr.equalsIgnoreCase("BindScript") ||
					nodeStr.equalsIgnoreCase("SourceEnabled") ||
					nodeStr.equalsIgnoreCase("Description") ||
					nodeStr.equalsIgnoreCase("param1") ||
					nodeStr.equalsIgnoreCase("param2") ||
					nodeStr.equalsIgnoreCase("param3") ||
					nodeStr.equalsIgnoreCase("param4") ||
					nodeStr.equalsIgnoreCase("param5") ||
					nodeStr.equalsIgnoreCase("param6") ) {
					continue; //we don't need them
				}

				// Any tag not matched above aborts loading of the whole configuration through
				// readDS.
				throw new MVDConfigException(
					"Configuration error: Wrong node type in DS config: " +
					nodeStr);
			}
		} catch (NumberFormatException nfe) {
			throw new MVDConfigException(
								 "Data Source Configuration error: Expected int but got String: " + nfe.getMessage()  );
		} catch (DOMException de) {
			throw new MVDConfigException(
								 "Data Source Configuration error: Cannot get node value: " + de.getMessage() );
		}

		// Defaults are applied only after all children are read, so they can build on any values
		// the record supplied.
		ds.SetDefaultParamFields();
		try {
			ds.SetDefaultClasses();
		} catch (Exception nfe) {
			// Any failure from SetDefaultClasses is reported as a config exception; its message is
			// appended directly after "missing class" with no separator.
			throw new MVDConfigException("Invalid configuration - missing class" + nfe.getMessage());
		}
		return true;
	}
	
	
	
	
	/**
	 * Indexes records only by ID, so the name table is published empty, and the tables are
	 * published at once. dsID chooses the one record whose JDBC driver gets loaded.
	 */
	public static void loadHelperConfig(Node dsTopNode, int dsID) throws MVDConfigException
	{
		newDS = new Hashtable();
		newDSName = new Hashtable();		
		NodeList nodeList = dsTopNode.getChildNodes();
		for (int i=0; i<nodeList.getLength(); i++) {
			MVDDataSource ds=new MVDDataSource();
			// Exceptions from FillHelperDataSource propagate as they are, with no source name
			// added.
			if (MVDDataSourceList.FillHelperDataSource(ds, nodeList.item(i), dsID) ) {
				newDS.put(new Integer(ds.IID()), ds);
			}
		}
		applyChanges();
	}
	
	
	/**
	 * Reads only ParamFields, ID, JDBCdriver and Type/DSType and ignores every other tag without
	 * error. It has no enabled check and always returns true for a record with children.
	 */
	private static boolean FillHelperDataSource(MVDDataSource ds, Node dsRecordNode, int dsID) throws MVDConfigException
	{
		int i;
		boolean datasource_is_enabled = false;
		
		if (dsRecordNode.hasChildNodes()==false) {
			return false;
		}
		try {
			NodeList nodeList;
			Node node;
			String nodeStr;
			
			nodeList = dsRecordNode.getChildNodes();		
			for (i=0; i<nodeList.getLength(); i++) {
				node = nodeList.item(i);
				if (node.hasChildNodes()) {
					nodeStr = node.getNodeName();
				} else {
					continue;
				}

				if (nodeStr.equalsIgnoreCase("ParamFields") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					ds.SetParamFields(strVal);
					continue;
				}				
				if (nodeStr.equalsIgnoreCase("ID") ) {
					int intVal;
					intVal = Integer.parseInt(node.getFirstChild().getNodeValue() );
					ds.SetIID(intVal);
					continue;
				}
				if (nodeStr.equalsIgnoreCase("JDBCdriver") ) {
					// ID must come before JDBCdriver in the record, or IID() is still unset when
					// this comparison runs.
					if (ds.IID()==dsID) {
						String strVal;
						strVal = node.getFirstChild().getNodeValue();
						try {
							Class.forName(strVal);
						} catch( Throwable e) {
							throw new MVDConfigException("Could not load JDBC driver '" + strVal +
																						"' for database '" + ds.NiceName() + "': " + e.getMessage());
						}
					}
					continue;
				}			
				if (nodeStr.equalsIgnoreCase("Type") ||
					nodeStr.equalsIgnoreCase("DSType") ) {
					String strVal;
					strVal = node.getFirstChild().getNodeValue();
					// Unlike FillDataSource, the type is stored with its original case.
					ds.SetDSType(strVal);
					continue;
				}
				
			}//for
		} catch (NumberFormatException nfe) {
			throw new MVDConfigException(
								 "Data Source Configuration error: Expected int but got String: " + nfe.getMessage() );
		} catch (DOMException de) {
			throw new MVDConfigException(
								 "Data Source Configuration error: Cannot get node value: " + de.getMessage() );
		}
		return true;
	}
	
	


}
