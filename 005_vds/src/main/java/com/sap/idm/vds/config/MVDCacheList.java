/*
 * Reads the cache section of the configuration DOM into the MVDCachePool singleton and into a
 * table of per-data-source caches keyed by data source ID. It uses two tables: readCache fills the
 * staging table newCache, and applyChanges publishes it as allCache and starts a fresh staging
 * table. loadConfig reads, publishes and then marks the pool ready in one call. The reload path
 * splits this into reloadConfig, which only reads, and applyReload, which publishes and reloads
 * the pool, so callers must call them in that order.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.cache.MVDCachePool;

import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Contains a list of all main caches.
 */
public class MVDCacheList {

    /**
     * Published table of MVDCache objects keyed by Integer data source ID; it stays null until
     * applyChanges first runs.
     */
    private static Hashtable allCache = null;
    /**
     * Staging table filled by FillCachePool while a configuration is read; getters never see it
     * until applyChanges swaps it in.
     */
    private static Hashtable newCache = new Hashtable();

    /**
     * Returns cache by ID
     */
    public static MVDCache getCacheByDSID(int id) {
        // This must run after the first applyChanges, because before that allCache is null and the
        // lookup throws NullPointerException. A new Integer matches the stored key because Integer
        // compares by value, and an unknown ID returns null.
        return (MVDCache) allCache.get(new Integer(id));
    }

    /**
     * Returns allCache
     */
    public static Hashtable getAllCaches() {
        return allCache;
    }

    /**
     * Performs memory rebinding by replacing allCache Hashtable with a new one.
     */
    public static void applyChanges() {
        // Swaps in the whole table at once, so callers that already hold the old table from
        // getAllCaches keep a complete copy and never see a half-filled one.
        allCache = newCache;
        // Starts an empty staging table so the next read does not add entries to the table that
        // was just published.
        newCache = new Hashtable();
    }

    /**
     * Applies the reloaded config and reloads the cache pool.
     */
    public static void applyReload() {
        // Publishes the new cache table before the pool reloads.
        applyChanges();
        MVDCachePool.instance().reload();
    }

    /**
     * Loads configuration, used on reload.
     * 
     * @param cacheTopNode
     */
    public static void reloadConfig(Node cacheTopNode) throws MVDConfigException
    {
        // Fills newCache and pushes pool settings, but publishes nothing. applyReload must follow.
        // Two calls without it add both reads to the same staging table.
        readCache(cacheTopNode);
    }

    /**
     * Reads configuration of main caches. Puts caches from DOM document to
     * MVDCachePool.
     * 
     * @param cacheTopNode
     */
    public static void loadConfig(Node cacheTopNode) throws MVDConfigException
    {
        try
        {
            readCache(cacheTopNode);
            // Runs only when readCache returned normally. A failed read leaves allCache as it was
            // (null on the first load), while newCache may keep partial entries.
            applyChanges();

            // The pool is marked ready only after allCache holds the new caches.
            MVDCachePool.instance().ready();

        }
        catch (MVDConfigException e)
        {
            // The exception goes to the caller unchanged, so applyChanges and ready are skipped
            // for a failed read.
            throw e;
        }
    }

    /**
     * Reads cache data from the DOM document into mem structure and fills {@link MVDCachePool}.
     * 
     * @param cacheTopNode -
     *            used to get information from DOM.
     */
    private static void readCache(Node cacheTopNode) throws MVDConfigException
    {
        // Each child of the top node is one cache record. Whitespace text nodes have no children
        // and are skipped by the hasChildNodes test.
        NodeList nodeList = cacheTopNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);
            if (node.hasChildNodes())
            {
                // Always passes the pool singleton, and the boolean result is not checked.
                FillCachePool(MVDCachePool.instance(), node);
            }
        }
    }

    /**
     * Fills the subcaches pool. Gets the caches from the DOM and writes into mem structure.
     * 
     * @param cp -
     *            used to write into mem structure
     * @param cacheRecordNode -
     *            used to read from DOM document
     * @throws MVDConfigException
     * @return True if the node was read; False if the node has no child nodes.
     */
    private static boolean FillCachePool(MVDCachePool cp, Node cacheRecordNode)
            throws MVDConfigException
    {
        // An element with no children, such as an empty tag, yields false and changes nothing.
        if (cacheRecordNode.hasChildNodes())
        {
            try
            {
                NodeList nodeList = cacheRecordNode.getChildNodes();
                for (int i = 0; i < nodeList.getLength(); i++)
                {
                    Node node = nodeList.item(i);
                    if (node.hasChildNodes())
                    {
                        // Names are matched ignoring case, so "SZLIMIT" and "SzLimit" select the
                        // same branch. Only children that have content are looked at.
                        String nodeStr = node.getNodeName();
                        if (nodeStr.equalsIgnoreCase("Enabled"))
                        {
                            boolean boolVal;
                            // Boolean parsing gives true only for "true" in any case. "yes", "1"
                            // or " true" with a leading space all give false.
                            boolVal = (new Boolean(node.getFirstChild()
                                    .getNodeValue())).booleanValue();
                            cp.setEnabled(boolVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("Cleaninterval"))
                        {
                            int intVal;
                            // Integer.parseInt rejects text such as "10s" or " 10" with
                            // NumberFormatException, which is caught below and rewrapped.
                            intVal = Integer.parseInt(node.getFirstChild()
                                    .getNodeValue());
                            cp.setCleaninterval(intVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("CleanOnFullCache"))
                        {
                            int intVal;
                            intVal = Integer.parseInt(node.getFirstChild()
                                    .getNodeValue());
                            // The CleanOnFullCache value is read as an int and stored as the
                            // pool's clean policy.
                            cp.setCleanPolicy(intVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("SzLimit"))
                        {
                            int intVal;
                            intVal = Integer.parseInt(node.getFirstChild()
                                    .getNodeValue());
                            cp.setSzLimit(intVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("ttl"))
                        {
                            int intVal;
                            intVal = Integer.parseInt(node.getFirstChild()
                                    .getNodeValue());
                            cp.setGlobalTTL(intVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("UseGlobals"))
                        {
                            boolean boolVal;
                            boolVal = (new Boolean(node.getFirstChild()
                                    .getNodeValue())).booleanValue();
                            cp.setUseGlobals(boolVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("cache_base"))
                        {
                            boolean boolVal;
                            boolVal = (new Boolean(node.getFirstChild()
                                    .getNodeValue())).booleanValue();
                            cp.setCacheBase(boolVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("cacheone_sub"))
                        {
                            boolean boolVal;
                            boolVal = (new Boolean(node.getFirstChild()
                                    .getNodeValue())).booleanValue();
                            cp.setCacheone_sub(boolVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("override_attrs"))
                        {
                            boolean boolVal;
                            boolVal = (new Boolean(node.getFirstChild()
                                    .getNodeValue())).booleanValue();
                            cp.setOverride_attrs(boolVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("override_sub_attrs"))
                        {
                            boolean boolVal;
                            boolVal = (new Boolean(node.getFirstChild()
                                    .getNodeValue())).booleanValue();
                            cp.setOverrideSub_attrs(boolVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("expand_sub"))
                        {
                            String strVal = "";
                            // String settings are passed on exactly as written in the DOM and are
                            // not checked here.
                            strVal = node.getFirstChild().getNodeValue();
                            cp.setExpandSub(strVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("HeapSettings"))
                        {
                            String strVal = "";
                            strVal = node.getFirstChild().getNodeValue();
                            cp.setHeapSettings(strVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("AvailableMemory"))
                        {
                            String strVal = "";
                            strVal = node.getFirstChild().getNodeValue();
                            cp.setAvailableMemory(strVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("DoMemoryCaching"))
                        {
                            String strVal = "";
                            strVal = node.getFirstChild().getNodeValue();
                            cp.setDoMemoryCaching(strVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("SoftMemoryLimit"))
                        {
                            String strVal = "";
                            strVal = node.getFirstChild().getNodeValue();
                            cp.setSoftLimit(strVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("HardMemoryLimit"))
                        {
                            String strVal = "";
                            strVal = node.getFirstChild().getNodeValue();
                            cp.setHardLimit(strVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("CleanPercentageMemory"))
                        {
                            String strVal = "";
                            strVal = node.getFirstChild().getNodeValue();
                            cp.setMemBasedCleanPercentage(strVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("GCEntryLimit"))
                        {
                            String strVal = "";
                            strVal = node.getFirstChild().getNodeValue();
                            cp.setMemBasedGCLimit(strVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("InitialCacheSize"))
                        {
                            String strVal = "";
                            strVal = node.getFirstChild().getNodeValue();
                            cp.setInitialCacheSize(strVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("CacheDataSource"))
                        {
                            // A nested CacheDataSource element describes one data source cache,
                            // read by FillCache.
                            MVDCache cr = new MVDCache();

                            // An empty CacheDataSource element returns false and is neither staged
                            // nor created. Two records with the same datasource ID leave only the
                            // later one in newCache, but createCache is called for each.
                            if (FillCache(cr, node))
                            {
                                // Add to new cache table
                                newCache.put(new Integer(cr.DataSource()), cr);

                                // add to subcaches pool:
                                MVDCachePool.instance().createCache(cr);
                            }
                        }
                        else
                        {
                            // Any unknown element name stops the whole read. Settings from earlier
                            // siblings have already been applied to the pool.
                            throw new MVDConfigException(
                                    "Configuration error: Wrong node type in Cache config: "
                                            + nodeStr);
                        }
                    }
                }
            }
            catch (NumberFormatException nfe)
            {
                // Wraps parse failures from this record and from nested FillCache calls into the
                // checked configuration exception, keeping the parser's message.
                throw new MVDConfigException(
                        "Cache Configuration error: Expected int but got String: "
                                + nfe.getMessage());
            }
            catch (DOMException de)
            {
                // A DOMException from getNodeValue becomes a configuration error in the same way.
                throw new MVDConfigException(
                        "Cache Configuration error: Cannot get node value: "
                                + de.getMessage());
            }
        }
        else
        {
            // Reached only for an element with no children, and no settings are applied.
            return false;
        }
        // True means the record was walked to the end without an unknown element or a parse error.
        return true;
    }

    /**
     * Populates MVDCache object.
     * 
     * @param cr
     * @param cacheRecordNode
     * @return True if the node was read; False if the node has no child nodes.
     * @throws MVDConfigException
     */
    private static boolean FillCache(MVDCache cr, Node cacheRecordNode)
            throws MVDConfigException
    {
        // Same child rules as FillCachePool: empty elements and whitespace nodes are skipped, and
        // names ignore case.
        if (cacheRecordNode.hasChildNodes())
        {
            try
            {
                NodeList nodeList = cacheRecordNode.getChildNodes();
                for (int i = 0; i < nodeList.getLength(); i++)
                {
                    Node node = nodeList.item(i);
                    if (node.hasChildNodes())
                    {
                        String nodeStr = node.getNodeName();
                        // The datasource value becomes the Integer key under which FillCachePool
                        // stages this cache.
                        if (nodeStr.equalsIgnoreCase("datasource"))
                        {
                            int intVal;
                            intVal = Integer.parseInt(node.getFirstChild()
                                    .getNodeValue());
                            // If no datasource element is present, cr keeps whatever default
                            // MVDCache gives it.
                            cr.SetDataSource(intVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("enabled"))
                        {
                            boolean boolVal;
                            boolVal = (new Boolean(node.getFirstChild()
                                    .getNodeValue())).booleanValue();
                            // "True" or "TRUE" enables the cache, and any other text disables it.
                            cr.setEnabled(boolVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("ttl"))
                        {
                            int intVal;
                            intVal = Integer.parseInt(node.getFirstChild()
                                    .getNodeValue());
                            cr.SetTTL(intVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("szlimit"))
                        {
                            int intVal;
                            intVal = Integer.parseInt(node.getFirstChild()
                                    .getNodeValue());
                            cr.SetSzLimit(intVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("override_attrs"))
                        {
                            boolean boolVal;
                            boolVal = (new Boolean(node.getFirstChild()
                                    .getNodeValue())).booleanValue();
                            cr.SetOverride_attrs(boolVal);

                        }
                        else if (nodeStr.equalsIgnoreCase("cache_base"))
                        {
                            boolean boolVal;
                            boolVal = (new Boolean(node.getFirstChild()
                                    .getNodeValue())).booleanValue();
                            cr.setCacheBase(boolVal);

                        }
                        else
                        {
                            // Only the six names above are allowed inside a CacheDataSource.
                            // Anything else, including pool-level names like HeapSettings, is
                            // rejected.
                            throw new MVDConfigException(
                                    "Configuration error: Wrong node type in Cache config: "
                                            + nodeStr);
                        }
                    }
                }
            }
            catch (NumberFormatException nfe)
            {
                // Usually caught again by the outer catch clauses in FillCachePool and passed on
                // unchanged as an MVDConfigException.
                throw new MVDConfigException(
                        "Cache Configuration error: Expected int but got String: "
                                + nfe.getMessage());
            }
            catch (DOMException de)
            {
                throw new MVDConfigException(
                        "Cache Configuration error: Cannot get node value: "
                                + de.getMessage());
            }
        }
        else
        {
            // Tells FillCachePool not to stage or create this cache.
            return false;
        }
        return true;
    }
}
