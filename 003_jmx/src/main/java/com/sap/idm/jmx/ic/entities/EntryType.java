/*
 * Describes an entry type: its attribute definitions keyed by ID in insertion order, plus three
 * access-control integers that are only stored and returned. getTableAttributeIDs uses the
 * superclass's table columns when present and otherwise derives them from the MSKEYVALUE and
 * DISPLAYNAME attributes. compareTo orders types by display name so lists of types can be sorted.
 */
package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_EntryType;

import java.util.LinkedHashMap;

public class EntryType extends SAP_ITSAM_IDM_EntryType implements Comparable
{
  /**
   * Putting an existing ID replaces its definition but keeps its original position.
   */
  private LinkedHashMap mAttributes; // map of attributes for the entry type

  private int mACUserAttr;
  private int mACSearchAttr;
  private int mACDisplayTask;

  public EntryType(int aId,
                   String aName,
                   String aDisplayname)
  {
    super.setID(aId);
    super.setName(aName);
    super.setDisplayName(aDisplayname);
    mAttributes = new LinkedHashMap();
  }

  public Attribute getAttribute( int aAttributeID )
  {
    // Returns null for an unknown ID.
    return (Attribute)mAttributes.get( new Integer(aAttributeID) );
  }

  public SAP_ITSAM_IDM_Attribute[] getAttributes()
  {
    // The array keeps the order in which attribute IDs were first added.
    Attribute[] attrs = new Attribute[mAttributes.size()];
    attrs = (Attribute[]) mAttributes.values().toArray(attrs);
    return attrs;
  }

  /**
   * Adds to or replaces existing definitions by ID; attributes not in the array stay.
   */
  public void setAttributes(SAP_ITSAM_IDM_Attribute[] aAttributes)
  {
    for (int i=0; i<aAttributes.length; i++)
    {
      SAP_ITSAM_IDM_Attribute element = (SAP_ITSAM_IDM_Attribute)aAttributes[i];
      mAttributes.put(new Integer(element.getID()),  element);
    }
  }

  public void addAttribute(SAP_ITSAM_IDM_Attribute element)
  {
    mAttributes.put(new Integer(element.getID()),  element);
  }

  public String[] getTableAttributeIDs()
  {
    String[] tableattrs = super.getTableAttributeIDs();
    if (tableattrs!=null && tableattrs.length!=0)
    {
      return tableattrs;
    }
    else
    {
      // Falls back to the IDs of MSKEYVALUE then DISPLAYNAME, matched case-insensitively; for
      // example IDs 3 and 7 give {"3", "7"}, and only DISPLAYNAME with ID 7 gives {"7"}.
      SAP_ITSAM_IDM_Attribute[] attrs = this.getAttributes();
      String mskeyvalueID = null;
      String displaynameID = null;
      if (attrs==null)
        return new String[0];
      for (int i=0; i<attrs.length; i++)
      {
        SAP_ITSAM_IDM_Attribute attribute = attrs[i];
        // If a name occurs more than once, the last matching attribute's ID is used.
        if (attribute.getName().equalsIgnoreCase("MSKEYVALUE"))
        {
          mskeyvalueID = attribute.getID() + "";
        }
        else
        if (attribute.getName().equalsIgnoreCase("DISPLAYNAME"))
        {
          displaynameID = attribute.getID() + "";
        }
      }
      if (mskeyvalueID==null && displaynameID==null)
      {
        return new String[0]; 
      }
      else
      if (mskeyvalueID==null)
      {
        return new String[] { displaynameID }; 
      }
      else
      if (displaynameID==null)
      {
        return new String[] { mskeyvalueID }; 
      }
      else
      {  
        return new String[] { mskeyvalueID, displaynameID }; 
      }
    }
  }

  public int compareTo(Object o)
  {
    // Null display names sort after non-null ones, and two nulls give 1 either way; any object
    // that is not an EntryType compares as equal.
    if (o instanceof EntryType)
    {
      EntryType other = (EntryType)o;
      String myDN = super.getDisplayName();
      String oDN = other.getDisplayName();
      if (myDN != null && oDN != null)
      {
        return myDN.compareTo(oDN);
      }
      else
      if (myDN != null)
        return -1;
      else
        return 1;
    }
    else
    {
      return 0;
    }
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer(400);
    SAP_ITSAM_IDM_Attribute[] attrs = getAttributes();
    
    // Writes the name and display name, then one line per attribute using that attribute's own
    // toString.
    buf.append("EntryType: ").append(getName()).append("/").append(getDisplayName()).append("\nAttributes:\n");
    for (int i = 0; i < attrs.length; i++)
    {
      buf.append(attrs[i].toString()).append("\n");
    }
    return buf.toString();
  }

  public int getACUserAttr()
  {
    return mACUserAttr;
  }

  public int getACSearchAttr()
  {
    return mACSearchAttr;
  }

  public void setACUserAttr(int aI)
  {
    mACUserAttr = aI;
  }

  public void setACSearchAttr(int aI)
  {
    mACSearchAttr = aI;
  }

  public void setACDisplayTask(int aACDisplayTask)
  {
    mACDisplayTask = aACDisplayTask;
  }

  public int getACDisplayTask()
  {
    return mACDisplayTask;
  }
}
