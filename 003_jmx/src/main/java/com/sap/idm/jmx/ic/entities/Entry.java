/*
 * Holds one identity-store entry as attribute values grouped per attribute ID, together with a
 * schema map from attribute ID to attribute definition. Loading the schema first through setSchema
 * or addSchemaAttribute also seeds an empty value list per attribute, and addValue then uses the
 * schema to derive each display value. getAttributes flattens the lists into one array and inserts
 * a blank placeholder for any attribute without values. hasValueForAtribute, getFirstAttrValue and
 * toString all read through getAttributes. The ID of the MSKEYVALUE attribute is remembered so
 * getMskeyvalue and getDisplayName can return its first value.
 */
package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Entry;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.EntryTypeUtil;
import com.sap.idm.jmx.ic.EntryUtil;
import com.sap.idm.jmx.ic.IDStoreUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Entry extends SAP_ITSAM_IDM_Entry
{
  /**
   * Used only for the debug message when a value's attribute is absent from the schema.
   */
  private static Location mTracer = Location.getLocation(Entry.class);
  /**
   * Maps an Integer attribute ID to an ArrayList of SAP_ITSAM_IDM_AttributeValue; the linked map
   * keeps the order in which attribute IDs were first put, and getAttributes returns values in
   * that order.
   */
  private LinkedHashMap mAttributes = null;
  /**
   * ID of the MSKEYVALUE attribute, left at 0 until such an attribute is added; getMskeyvalue
   * treats any value not above 0 as unknown.
   */
  private int mMskeyvalueAttr;
  /**
   * Maps an Integer attribute ID to its definition; addSchemaAttribute only stores attributes with
   * break type 0.
   */
  private HashMap mSchema;

  public Entry()
  {
    super();
    mAttributes = new LinkedHashMap();
    mSchema = new HashMap();
  }

  public Entry(int aMskey,
               int aEntryType)
  {
    this();
    super.setMskey(aMskey);
    super.setEntrytype(aEntryType);
  }

  /**
   * Skips the schema entirely: the display value is always set to the raw value, with no masking
   * or reference lookup.
   */
  public void addAttribute(SAP_ITSAM_IDM_Attribute aAttribute,
                           String aValue)
  {
    Integer attrID = new Integer(aAttribute.getID());
    ArrayList existingValue = (ArrayList)mAttributes.get(attrID);
    if (existingValue==null)
    {
      existingValue = new ArrayList();
      mAttributes.put(attrID, existingValue);
    }
    if (aAttribute.getName().equals("MSKEYVALUE"))
    {
      mMskeyvalueAttr = aAttribute.getID();
    }
    SAP_ITSAM_IDM_AttributeValue val = new SAP_ITSAM_IDM_AttributeValue();
    val.setAttributeID(aAttribute.getID());
    val.setAttributeName(aAttribute.getName());
    val.setValue(aValue);
    val.setDisplayValue(aValue);
    existingValue.add(val);
  }

  public void addValue(String aLocale,
                       int aAttrId,
                       String aAttrName,
                       String aValue)
    throws IdmException
  {
    SAP_ITSAM_IDM_AttributeValue val = new SAP_ITSAM_IDM_AttributeValue();
    val.setAttributeID(aAttrId);
    val.setAttributeName(aAttrName);
    val.setValue( aValue );
    addValue( aLocale, val );
  }

  public void addValue(String aLocale,
                       int aAttrId,
                       String aAttrName,
                       String aValue,
                       String aDisplayValue)
    throws IdmException
  {
    SAP_ITSAM_IDM_AttributeValue val = new SAP_ITSAM_IDM_AttributeValue();
    val.setAttributeID(aAttrId);
    val.setAttributeName(aAttrName);
    val.setValue( aValue );
    val.setDisplayValue(aDisplayValue);
    addValue( aLocale, val );
  }

  /**
   * Changes the display value of the passed object itself before storing it, so the caller's
   * instance is altered.
   */
  public void addValue(String aLocale, SAP_ITSAM_IDM_AttributeValue aValue)
    throws IdmException
  {
    Integer attrID = new Integer(aValue.getAttributeID());

    // The value list is created even when the attribute is not in the schema, so unknown
    // attributes still show up in getAttributes.
    ArrayList values = (ArrayList)mAttributes.get(attrID);
    if (values == null)
    {
      values = new ArrayList();
    	mAttributes.put(attrID, values);
    }

    Attribute attr = (Attribute) mSchema.get(attrID);
    if (attr == null)
    {
      if (mTracer.beDebug()) mTracer.logT(100, "Attribute with ID "+ attrID +" is not present in schema for EntryType "+ getEntrytype());
      // Values outside the schema are stored as given, without filling an empty display value.
      values.add( aValue );
    }
    else
    {
      // Hidden-input attributes with a non-empty value show a fixed mask; an empty or null value
      // keeps whatever display value it already had.
      if (attr.getHideInput())
      {
        String pwdstr = aValue.getValue();
        if (pwdstr!=null && pwdstr.length()>0)
        {
          aValue.setDisplayValue("********");
        }
      }
      else
      {
        // Data type 5 is handled as a reference: a value such as "1234" is parsed as an mskey and
        // shown by the name followReference returns, while a null result or a non-numeric value
        // falls back to the raw value.
        if (attr.getDataType()==5)
        {
          try
          {
            int mskey = Integer.parseInt(aValue.getValue());
            String displayname = EntryUtil.followReference(aLocale, mskey);
            if (displayname!=null)
            {
              aValue.setDisplayValue(displayname);
            }
            else
            {
              aValue.setDisplayValue(aValue.getValue());
            }
          }
          catch (NumberFormatException e)
          {
            aValue.setDisplayValue(aValue.getValue());
          }
        }
        else
        {
          // For other types a caller-supplied display value is kept, and only an empty one is
          // replaced by the raw value.
          if (StringUtil.isEmpty(aValue.getDisplayValue()))
          {
            aValue.setDisplayValue(aValue.getValue());
          }
        }
      }
    	values.add( aValue );
    }
  }

  public void setAttributes(String aLocale, SAP_ITSAM_IDM_AttributeValue[] aValues)
    throws IdmException
  {
    // Only the values map is cleared, not the schema, so the empty lists seeded for schema
    // attributes are gone and attributes without a new value no longer appear in getAttributes.
    mAttributes.clear();
    for (int i=0;i<aValues.length;i++)
    {
      addValue( aLocale, aValues[i] );
    }
  }

  public void setSchema(String aLocale, SAP_ITSAM_IDM_Attribute[] aSchema) throws IdmException
  {
    for (int i=0;i<aSchema.length;i++)
    {
      SAP_ITSAM_IDM_Attribute attribute = aSchema[i];
      addSchemaAttribute(aLocale, attribute);
    }
  }

  public void addSchemaAttribute(String aLocale, SAP_ITSAM_IDM_Attribute aAttr)
    throws IdmException
  {
    try
    {
    	// A repeated ID is ignored, so the first definition added for an ID stays.
    	if (mSchema.containsKey(new Integer(aAttr.getID()))) return;
      if (aAttr.getBreakType()==0)
      {
      	Integer key = new Integer(aAttr.getID());
        mSchema.put(key, aAttr);
        mAttributes.put(key, new ArrayList());

        // An MX_ASSIGNMENT attribute also adds two schema entries cloned from it, whose IDs are
        // looked up by name in the ID store for the locale; each copy keeps the assignment's
        // definition under its new ID.
        if (aAttr.getName().equalsIgnoreCase("MX_ASSIGNMENT"))
        {
          IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
          String [] involvedAttrNames =
          {
              "MXREF_MX_ROLE",
              "MXREF_MX_PRIVILEGE"
          };
          int attrCount = involvedAttrNames.length;
          for (int i=0; i<attrCount; i++)
          {
            int aId = ids.getAttrID(involvedAttrNames[i]);

    	      // Skips a referenced attribute that is already in the schema, so an existing
    	      // definition is not replaced by the clone.
    	      if (mSchema.containsKey(new Integer(aId))) continue;
            SAP_ITSAM_IDM_Attribute a = (SAP_ITSAM_IDM_Attribute) aAttr.clone();
            a.setID(aId);
            mSchema.put(new Integer(aId), a);
            mAttributes.put(new Integer(aId), new ArrayList());
          }
        }
        if (aAttr.getName().equals("MSKEYVALUE"))
        {
          mMskeyvalueAttr = aAttr.getID();
        }
      }
    }
    catch (CloneNotSupportedException exc)
    {
      // A failed clone is reported as an IdmException, the only exception this method raises
      // itself.
      IdmException idmExc = new IdmException();
      idmExc.addMessage( 2, "Error adding schema attribute" );
      throw idmExc;
    }
  }

  /**
   * Returns the live map, so changes made by callers affect later addValue and getAttributes
   * calls.
   */
  public HashMap getSchema()
  {
    return mSchema;
  }

  public void removeAttribute(int aAttrID)
  {
    Integer attrID = new Integer(aAttrID);
    // The key is kept with an empty list instead of removed, so getAttributes still returns a
    // blank placeholder for this attribute.
    mAttributes.put(attrID, new ArrayList());
  }

  public void removeAllAttributes()
  {
    // Clears the schema too, while the remembered MSKEYVALUE ID is kept.
    mAttributes = new LinkedHashMap();
    mSchema = new HashMap();
  }

  /**
   * The GUI logic expect an empty element if there is no value, or there are
   * no values any longer
   * @return attribute values array
   */
  public SAP_ITSAM_IDM_AttributeValue[] getAttributes()
  {
    if (mAttributes==null)
    {
      return new SAP_ITSAM_IDM_AttributeValue[0];
    }

    ArrayList values = new ArrayList();

    Iterator iter = mAttributes.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry element = (Map.Entry) iter.next();
      Integer attrid = (Integer)element.getKey();
      Attribute attr = (Attribute)mSchema.get(attrid);
      ArrayList attrdata = (ArrayList)element.getValue();
      // Empty attributes are reported as one value with the attribute's schema ID and empty value
      // and display value, as the GUI expects.
      if (attrdata==null || attrdata.size()==0)
      {
        attrdata = new ArrayList();
        SAP_ITSAM_IDM_AttributeValue val = new SAP_ITSAM_IDM_AttributeValue();
        val.setAttributeID( attr.getID() );
        val.setValue("");
        val.setDisplayValue("");
        attrdata.add(val);
      }
      Iterator iterator = attrdata.iterator();
      while (iterator.hasNext())
      {
        SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue) iterator.next();
        values.add( val );
      }
    }
    SAP_ITSAM_IDM_AttributeValue[] attrs = new SAP_ITSAM_IDM_AttributeValue[values.size()];
    attrs = (SAP_ITSAM_IDM_AttributeValue[]) values.toArray( attrs );
    return attrs;
  }

  /**
   * Returns the raw value of the first MSKEYVALUE entry, or "" when that attribute is unknown or
   * has no values.
   */
  public String getMskeyvalue()
  {
    if (mMskeyvalueAttr>0)
    {
      ArrayList val = (ArrayList)mAttributes.get(new Integer(mMskeyvalueAttr));
      if (val==null || val.size()==0)
      {
      	return "";
      }
      else
      {
      	SAP_ITSAM_IDM_AttributeValue valObj = (SAP_ITSAM_IDM_AttributeValue)val.get(0);
        return valObj.getValue();
      }
    }
    else
    {
      return "";
    }
  }

  // the entry type id is not set yet - so we will use an utility method to retrieve it
  public int getEntrytype(String aLocale)
  {
    // A successful lookup is stored in the superclass, so later calls skip it; on an IdmException
    // -1 is returned but not stored, so the next call tries again.
    int entrytype = super.getEntrytype();
    // entrytype = -1 means our utility method already failed
    if (entrytype <= 0)
    {
      try
      {
        int mskey = getMskey();
        String strEntrytype = EntryTypeUtil.getEntryTypeForEntry(aLocale, mskey);
        entrytype = EntryTypeUtil.getEntryTypeID(aLocale,strEntrytype);
        super.setEntrytype(entrytype);
      }
      catch (IdmException e) 
      {
        entrytype =-1;
      }
    }
    return entrytype;
  }

  public String getDisplayName()
  {
    int dispattr = -1;
    try
    {
      // Always reads the attribute ID with the "EN" locale; if the lookup fails, dispattr stays -1
      // and the MSKEYVALUE fallback is used.
      dispattr = IDStoreUtil.getIDStoreProperties("EN").getAttrID("DISPLAYNAME");
    }
    catch (IdmException e)
    {
    }

    // Falls back to the MSKEYVALUE value both when the display-name attribute is missing and when
    // it is present but has no values.
    if (dispattr > 0 && mAttributes.containsKey(new Integer(dispattr)))
    {
      ArrayList values = (ArrayList)mAttributes.get(new Integer(dispattr));
      if ((values!= null) && (values.size()>0))
      {
        return ((SAP_ITSAM_IDM_AttributeValue)values.get(0)).getValue();
      }
    }
    else
    {
      return this.getMskeyvalue();
    }
    return this.getMskeyvalue();
  }

  public void sortAttributes(SAP_ITSAM_IDM_Attribute[] schema)
  {
    
  }

  /**
   * Keeps only the first value of each attribute and sets hasMore on it when others were dropped;
   * for example three values leave index 0 with hasMore true, while one value leaves hasMore
   * untouched.
   */
  public void removeMultivalues()
  {
    SAP_ITSAM_IDM_AttributeValue aValue;
    boolean hasMore = false;
    Iterator iter = mAttributes.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry elem = (Map.Entry) iter.next();
      ArrayList values = (ArrayList) elem.getValue();
      hasMore = false;
      if (values.size()>1)
      {
        hasMore = true;
      }
      while (values.size()>1)
      {
        values.remove(1);
      }
      if (values.size()>0 && hasMore)
      {
        aValue = (SAP_ITSAM_IDM_AttributeValue)values.get(0);
        aValue.setHasMore(hasMore);
        values.set(0, aValue);
      }
    }
  }

  public boolean existsValue(int aAttrId)
  {
    // IDs of 0 or below always give false.
    if (aAttrId>0)
    {
      ArrayList values = (ArrayList)mAttributes.get(aAttrId);
      if (values==null || values.size()==0)
      {
        return false;
      }
      else
      {
        for (int ndx=0; ndx<values.size();ndx++)
        {
          SAP_ITSAM_IDM_AttributeValue aValue = (SAP_ITSAM_IDM_AttributeValue)values.get(ndx);
          // Besides answering, the first matching value is flagged with hasMore true, so this call
          // changes the stored data.
          if (aValue.getAttributeID()==aAttrId)
          {
            aValue.setHasMore(true);
            values.set(ndx, aValue);
            mAttributes.put(aAttrId, values);
            return true;
          }
        }
      }
    }
    return false;
  }

  public boolean hasValueForAtribute(int aAttrid, String aValue)
  {
    SAP_ITSAM_IDM_AttributeValue[] vals = getAttributes();
    for (int i = 0; i < vals.length; i++)
    {
      SAP_ITSAM_IDM_AttributeValue value = vals[i];
      // A value of "*" matches any non-empty value; because getAttributes adds placeholders, ""
      // matches an attribute that has no values.
      if (value.getAttributeID() == aAttrid &&
          (aValue.equals(value.getValue()) ||
           (aValue.equals("*") && !StringUtil.isEmpty(value.getValue()))))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null only when the ID is not in the map at all; an attribute present with no values
   * gives "" from its placeholder.
   */
  public String getFirstAttrValue(int aAttrid)
  {
    SAP_ITSAM_IDM_AttributeValue[] vals = getAttributes();
    for (int i = 0; i < vals.length; i++)
    {
      SAP_ITSAM_IDM_AttributeValue value = vals[i];
      if (value.getAttributeID() == aAttrid)
      {
        return value.getValue();
      }
    }
    return null;
  }

  /**
   * Writes a header line with the mskey, MSKEYVALUE and entry type, then one line per value as
   * ID/value/display value.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer(500);
    String newline = "\n";
    String sep = "/";

    buf
    .append("MSKEY:").append(getMskey())
    .append(sep)
    .append("MSKEYValue:").append(getMskeyvalue())
    .append(sep)
    .append("MX_ENTRYTYPE:").append(getEntrytype());
    buf.append(newline);

    SAP_ITSAM_IDM_AttributeValue[] attributes = getAttributes();
    for (int i = 0; i < attributes.length; i++)
    {
      SAP_ITSAM_IDM_AttributeValue value = attributes[i];
      buf
      .append(value.getAttributeID())
      .append(sep)
      .append(value.getValue())
      .append(sep)
      .append(value.getDisplayValue())
      .append(newline);
    }
    return buf.toString();
  }
}
