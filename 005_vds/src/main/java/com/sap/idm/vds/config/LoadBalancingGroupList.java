package com.sap.idm.vds.config;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static registry of groups keyed by group ID.
 */
public class LoadBalancingGroupList {

    /**
     * allGroups serves lookups, while newGroups collects a pending table during a read, so a
     * failed read leaves allGroups unchanged.
     */
    private static Hashtable allGroups = new Hashtable();
    private static Hashtable newGroups = new Hashtable();

    /**
     * Retrieves the group associated with a particular ID
	 *
	 */
	public static LoadBalancingGroup getLBGroupByID(int id) {
        return (LoadBalancingGroup)allGroups.get(new Integer(id));
    }

	/**
     * Internal use of LoadBalancingGroupList -- only for the VDS.  Should
	 * only be called internally when VDS configuration is read in. After
	 * all validations complete successfully.
	 */

	public static void applyChanges() {
		// The reference is swapped, not copied. Both fields point to the same table until the next
		// readLBGroup creates a new one.
		allGroups = newGroups;
	}
	// end applychanges

    /**
	 * <p>
	 * Internal use of LoadBalancingGroupList -- only for the VDS.  Should
	 * only be called internally when VDS configuration is read in again.
	 * It reads the LoadBalancing groups below the given root Node; the
	 * changes are not applied until {@link #applyChanges()} is called.
	 * </p>
	 */
	public static void reloadConfig(Node dsTopNode)
		throws MVDConfigException {
		// Nothing is published here; applyChanges must follow.
		readLBGroup(dsTopNode);
	}
	// end reloadConfig

    /**
	 * <p>
	 * Internal use of LoadBalancingGroupList -- only for the VDS.  Should
	 * only be called internally when VDS configuration is read in.
	 * It reads the LoadBalancing groups below the given root Node and
	 * applies them.
	 * </p>
	 *
	 * @param dsTopNode is the root (LoadBalancingGroup) Node in a document..
	 */
	public static void loadConfig(Node dsTopNode)
		throws MVDConfigException {
		try {
			readLBGroup(dsTopNode);
			applyChanges();
		}
		catch (MVDConfigException e) {
			throw e;
		}
	}
	// end loadConfig

    /**
	 * <p>
	 * Internal use of LoadBalancingGroupList -- only for the VDS.  Should
	 * only be called internally from LoadBalancingGroupList.loadConfig
	 * It reads each LoadBalancing group below the given root Node into
	 * the pending group table.
	 * </p>
	 *
	 * @param dsTopNode is the root (LoadBalancingGroup) Node in a document..
	 */

	public static void readLBGroup(Node dsTopNode)
		throws MVDConfigException {

		// A fresh table each read keeps groups from an earlier read from carrying over.
		newGroups = new Hashtable();
		LoadBalancingGroup group;

		NodeList nodeList = dsTopNode.getChildNodes();
		for(int i=0; i<nodeList.getLength(); i++) {
			group = new LoadBalancingGroup();

			// A childless node, such as whitespace text between elements, returns false and is
			// skipped. A group with no ID element gets ID 0, and a later group with the same ID
			// replaces the earlier one.
			if(fillLBGroup(group, nodeList.item(i))) {
				// Runs only after all children are read, because Source elements may follow the
				// weight elements.
				group.connectReferencesAndNormalize();
				newGroups.put(new Integer(group.getId()), group);
			}
		}
	}

	private static boolean fillLBGroup(LoadBalancingGroup ds,
									   Node dsRecordNode)
		throws MVDConfigException {

		if (dsRecordNode.hasChildNodes()) {
			try {
				NodeList nodeList = dsRecordNode.getChildNodes();

				for (int i=0; i<nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					// Empty elements and text nodes are ignored.
					if (node.hasChildNodes()) {
						String nodeStr = node.getNodeName();
						if (nodeStr.equalsIgnoreCase("ID")) {
							String strVal
								= node.getFirstChild().getNodeValue();

							ds.setId(Integer.parseInt(strVal));
						 }
						 else if (nodeStr.equalsIgnoreCase("Name")) {
							 String strVal = node.getFirstChild().getNodeValue();

							 ds.setName(strVal);
						 }
						 else if (nodeStr.equalsIgnoreCase("Enabled")) {
							 boolean boolVal
								= (node.getFirstChild().getNodeValue()).equalsIgnoreCase(
																						 "true");

							 ds.setEnabled(boolVal);
						 }
						 else if (nodeStr.equalsIgnoreCase("Source")) {
							 MVDSource source = new MVDSource();

							 MVDSourceList.FillSource( source, node );
							 ds.addSource(source);
						 }
						 else if (nodeStr.equalsIgnoreCase("MarkAsDown")) {
							 int intVal
								= Integer.parseInt(node.getFirstChild().getNodeValue());

							 ds.setMarkAsDown(intVal);
						 }
						 else if (nodeStr.equalsIgnoreCase("SearchWeight")) {
							 String strVal = node.getFirstChild().getNodeValue();

							 ds.setSearchWeight(strVal);
						 }
						 else if (nodeStr.equalsIgnoreCase("UpdateWeight")) {
							 String strVal = node.getFirstChild().getNodeValue();

							 ds.setUpdateWeight(strVal);
						 }
						 else if (nodeStr.equalsIgnoreCase("SearchAlgorithm")) {
							 String strVal = node.getFirstChild().getNodeValue();

							 ds.setSearchAlgorithm(Integer.parseInt(strVal));
						 }
						 else if (nodeStr.equalsIgnoreCase("UpdateAlgorithm")) {
							 String strVal = node.getFirstChild().getNodeValue();

							 ds.setUpdateAlgorithm(Integer.parseInt(strVal));
						 }
						 else if(!nodeStr.equalsIgnoreCase("Description")) {
							 // Description is ignored, and an empty UniqueName keeps the built
							 // name. Any other element name is rejected.
							 if(nodeStr.equalsIgnoreCase("UniqueName")) {
								 String strVal = node.getFirstChild().getNodeValue();
								 if(strVal != null && strVal.length() > 0)
									 ds.setUniqueName(strVal);
							 }
							 else
								 throw new MVDConfigException(
									 "Configuration error: Wrong node type in LoadBalancing " +
									 "group config: " + nodeStr);
						 }
					 }
					 // else do nothing with this childless node
				 }

				 return(true);
			 }
			 catch (NumberFormatException nfe) {
				 throw new MVDConfigException(
											  "LoadBalancing group Configuration error: invalid format: " +
											  nfe.getMessage());
			 }
			 catch (DOMException de) {
				 throw new MVDConfigException(
											  "LoadBalancing group Configuration error: Cannot get node value: " +
											  de.getMessage());
			 }
			 catch (Exception e) {
				 throw new MVDConfigException(
											  "LoadBalancing group config, Could not find proper source");
			 }
		 }
		 return(false);
	}


    public static void createInternalTree()
		throws MVDConfigException {

        LoadBalancingGroup src;
        Iterator iter = allGroups.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry element = (Map.Entry)iter.next();
            src = (LoadBalancingGroup)element.getValue();
            // create referral trees - only if the source is enabled
            if (src.isEnabled()) {
                MVDAcl.createReferralTree(src);
            }
        }
	}
}
