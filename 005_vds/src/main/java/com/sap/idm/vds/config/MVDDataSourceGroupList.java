/*
 * Keeps a process-wide table of data source groups, keyed by each group's integer ID, built from
 * the child records of a DOM configuration node. loadConfig adds to whatever is already
 * registered, while reloadConfig empties the table first. Both pass each child record to
 * FillDataSourceGroup, which fills a fresh group and reports whether to keep it. getDSByID later
 * looks groups up by that ID.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDLogger;

import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDDataSourceGroupList
{
   /**
    * The table is static and is only cleared by reloadConfig, so repeated loadConfig calls
    * accumulate groups.
    */
   private static Hashtable allDS = new Hashtable( );  // Key: Integer, where int is DS group ID value = MVDDataSourceGroup

   public static MVDDataSourceGroup getDSByID( int id)
   {
      // Returns null when no stored group has this ID.
      return (MVDDataSourceGroup)allDS.get( new Integer( id));
   }

   public static void reloadConfig(Node dsTopNode) throws MVDConfigException
   {
      // Clearing first keeps groups that were dropped from the configuration from lingering after
      // a reload.
      allDS.clear();
      readDSGroup( dsTopNode);
   }

   public static void loadConfig(Node dsTopNode) throws MVDConfigException
   {
      readDSGroup( dsTopNode);
   }

   public static void readDSGroup(Node dsTopNode) throws MVDConfigException
   {
      NodeList nodeList = dsTopNode.getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++)
      {
          MVDDataSourceGroup ds = new MVDDataSourceGroup();
          // Records rejected by the parser (no children, or disabled) are simply not stored.
          if (FillDataSourceGroup(ds, nodeList.item(i)))
          {
            // A later record with the same ID replaces the earlier one in the table.
            allDS.put( new Integer( ds.IID()), ds);
          }
      }
   }


   /*
    * Fills the group from one record node; returns false for records without
    * child nodes and for disabled groups.
    */
   private static boolean FillDataSourceGroup( MVDDataSourceGroup ds, Node dsRecordNode) throws MVDConfigException
   {
      boolean datasource_is_enabled = false;
      String strVal;
      int intVal;
      boolean boolVal;

      // Text nodes, such as whitespace between records, have no children and are rejected here.
      if (! dsRecordNode.hasChildNodes())
         return false;

      String nodeStr = "";
      try
      {
         NodeList nodeList = dsRecordNode.getChildNodes();
         for (int i = 0; i < nodeList.getLength(); i++)
         {
            Node node = nodeList.item(i);
            // Elements with no content are skipped, so the group keeps whatever value it already
            // had for that setting.
            if (node.hasChildNodes() == true)
            {
                nodeStr = node.getNodeName();
                if (nodeStr.equalsIgnoreCase("Name") || nodeStr.equalsIgnoreCase("NiceName"))
                {
                  strVal = node.getFirstChild().getNodeValue();
                  ds.SetNiceName( strVal);
              }
              else if (nodeStr.equalsIgnoreCase("AdditionalAttributes"))
              {
                  strVal = node.getFirstChild().getNodeValue();
                  ds.SetAdditionalAttributes( strVal);
              }
              else if (nodeStr.equalsIgnoreCase("ID"))
              {
                  intVal = Integer.parseInt(node.getFirstChild().getNodeValue());
                  ds.SetIID( intVal);
              }
              else if (nodeStr.equalsIgnoreCase("JoinLimit"))
              {
                  intVal = Integer.parseInt(node.getFirstChild().getNodeValue());
                  ds.SetJoinLimit( intVal);
              }
              else if (nodeStr.equalsIgnoreCase("JoinOnAllSearchTypes") || nodeStr.equalsIgnoreCase("JoinOnAllOps"))
              {
                  // Only a case-insensitive "true" gives true; any other text, such as "yes" or
                  // "1", gives false.
                  boolVal = (node.getFirstChild().getNodeValue().equalsIgnoreCase("true"));
                  ds.SetJoinOnAllOperations( boolVal);
              }
              else if (nodeStr.equalsIgnoreCase("Enabled"))
              {
                   boolVal = (node.getFirstChild().getNodeValue().equalsIgnoreCase("true"));
                   if (!boolVal)
                   {
                     // The logged name is only filled in if a Name or NiceName element came
                     // earlier in the same record. Returning here also stops reading the rest of
                     // the record.
                     MVDLogger.Log("Data source configuration: Cleaning unused DS group: " + ds.NiceName(), 4);
                     return false;
                   }
                   ds.SetIsAllowed( boolVal);
              }
              else if (nodeStr.equalsIgnoreCase("ConnectionArray"))
              {
                  strVal = node.getFirstChild().getNodeValue();
                  ds.SetConnectionArray( strVal);
              }
              else if (nodeStr.equalsIgnoreCase("MemberIDs") || nodeStr.equalsIgnoreCase("IncludedDS"))
              {
                  strVal = node.getFirstChild().getNodeValue();
                  // The member list is stored lowercased, so "DS1,DS2" becomes "ds1,ds2".
                  ds.SetIncludedDS( strVal.toLowerCase());
              }
              else if (nodeStr.equalsIgnoreCase("LimitMasterEntries"))
              {
                  boolVal = (node.getFirstChild().getNodeValue().equalsIgnoreCase("true"));
                  ds.SetLimitMasterEntries( boolVal);
              }
              else if (nodeStr.equalsIgnoreCase("MasterDS") || nodeStr.equalsIgnoreCase("Description") || nodeStr.equalsIgnoreCase("ReturnMoreThanLimit"))
              {
                  // known but ignored
              }
              else if (nodeStr.equalsIgnoreCase("UniqueName"))
              {
                  strVal = node.getFirstChild().getNodeValue();
                  // An empty unique name leaves the group's existing value unchanged.
                  if (strVal != null && strVal.length() > 0)
                    ds.setUniqueName( strVal);
              }
              else
              {
                  // An unknown element aborts the whole load. Groups already put into the table by
                  // earlier records stay there.
                  throw new MVDConfigException("Configuration error: Wrong node type in DS group config: " + nodeStr);
              }
            }
         } /* for i */
      }
      catch ( NumberFormatException nfe )
      {
         // For example, "<ID>abc</ID>" or "<ID>12 </ID>" with a trailing space makes parseInt
         // fail, and that failure surfaces here as a configuration error.
         throw new MVDConfigException("Data Source Group Configuration error: Expected int but got String: " + nfe.getMessage());
      }
      catch ( DOMException de )
      {
         throw new MVDConfigException("Data Source Group Configuration error: Cannot get node value: " + de.getMessage());
      }

      return true;
   }

} /* class */
