package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Entry;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;

import java.io.Reader;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class TaskUtil
{

  private static Location mTracer = Location.getLocation(TaskUtil.class);

  /**
   * Writes the changed long attribute
   * @param aLocale execution locale
   * @param aTargetMSKEY MSKEY of entry
   * @param aAttrID attribute ID
   * @param aKeyValue keyvalue of the multi-value entry.
   * @param aLongValue long new value of the attribute
   * @param aConnection connection against the SQL database
   * @throws IdmException thrown if internal IDM error occurred
   * @return error (0: no error, 2 for search key not found error, 10 if the key value exists twice)
   */
  private static int setLongValue(String aLocale,
                                  int aTargetMSKEY,
                                  int aAttrID,
                                  String aKeyValue,
                                  String aLongValue,
                                  Connection aConnection)
    throws IdmException
  {

    String mn = "setLongAttrValue";
    Connection c = aConnection;
    CallableStatement cs = null;
    PreparedStatement ps = null;
    try
    {
      boolean isOracle = DBConnectionManager.isOracleMode();
      boolean isDB2 = DBConnectionManager.isDB2Mode();
      
      //check if search key and key value exists
      String sql = "SELECT count(mskey) as nrOfEntries from idmv_jmx_entries where mskey=? and attr_id=? and ";
      if (!isOracle && !isDB2)
      {
        sql += "searchvalue=?";
      }
      else
      {
        // in Oracle we have to
        // do just a like search as this is a search usable column!
        sql += "searchvalue like ?";
      }

      ps = c.prepareStatement(sql);
      ps.setInt(1, aTargetMSKEY);
      ps.setInt(2, aAttrID);
      ps.setString(3, aKeyValue);
      ResultSet rs = ps.executeQuery();
      int nrOfEntries = -1;
      if (!rs.next())
      {
        return 2;
      }
      else
      {
        nrOfEntries = rs.getInt(1);
      }
      if (nrOfEntries == 0)
      {
        //uh oh - there is no entry for the key
        return 2;
      }
      if (nrOfEntries == 2)
      {
        //uh oh - there are too many entries for the value
        return 10;
      }
      //everything is fine - update the along column
      ps.clearParameters();
      int error = 0;
      int status = -1;

      sql = "update mxi_values set along=? where mskey=? and attr_id=? and ";
      if (!isOracle && !isDB2)
      {
        sql += "searchvalue=?";
      }
      else
      {
        // in Oracle we have to
        // do just a like search as this is a search usable column!
        sql += "searchvalue like ?";
      }
      ps = c.prepareStatement(sql);
      Reader r = new StringReader(aLongValue);
      ps.setCharacterStream(1, r, aLongValue.length());
      ps.setInt(2, aTargetMSKEY);
      ps.setInt(3, aAttrID);
      ps.setString(4, aKeyValue);
      status = ps.executeUpdate();
      //do some tracing if no entry has been updated
      if (status != 1)
      {
        mTracer.warningT("Entry " + aTargetMSKEY + " has not been updated on attribute " + aAttrID + " on key value " + aKeyValue);
      }
      r.close();
      return error;
    }
    catch (SQLException e)
    {
      //something very bad happened if this happens!
      String x = IDMResourceAccessor.getMessageResources()
        .getMessageText(new Locale(aLocale), "ErrorSetValue",
          new String[]{ Integer.toString(aTargetMSKEY),
              Integer.toString(aAttrID),
              aKeyValue});
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
    catch (Exception e)
    {
      //something very bad happened if this happens!
      String x = IDMResourceAccessor.getMessageResources()
        .getMessageText(new Locale(aLocale), "ErrorSetValue",
          new String[]{ Integer.toString(aTargetMSKEY),
              Integer.toString(aAttrID),
              aKeyValue});
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
    catch (Throwable e)
    {
      //something very bad happened if this happens!
      String x = IDMResourceAccessor.getMessageResources()
        .getMessageText(new Locale(aLocale), "ErrorSetValue",
          new String[]{ Integer.toString(aTargetMSKEY), 
                        Integer.toString(aAttrID),
                        aKeyValue});
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
    finally
    {
      JDBCUtil.cleanupConnections(null, cs, null);
      //the connection belongs to the caller and stays open
    }
  }

  /**
   * Check if all of the mandatory (or showReason mandatory) attributes are set
   *
   * @param aLocale execution locale
   * @param aTaskID ID of task that contains the specified UIAttributes
   * @param aAdminUser MSKEY of administrator who wants to execute Task
   * @param aTargetUser MSKEY of user for whom the task will be executed
   * @param aEntryDiff List of Changed and Un-changed entries.
   * @param aEntryTypeID Entity type ID of target entry
   * @param aTaskAttrs Specified Task's UIAttributes
   * @exception IdmException thrown if the mandatory attributes are not correctly set
   */
  private static void verifyMandatoryAttrs(String aLocale,
                                    int aTaskID,
                                    int aAdminUser,
                                    int aTargetUser,
                                    SAP_ITSAM_IDM_AttributeValue[] aEntryDiff,
                                    int aEntryTypeID,
                                    Attribute[] aTaskAttrs)
    throws IdmException
  {

    String mn = "verifyMandatoryAttrs";

    /*Initiate IDStore*/
    IDStoreUtil.getIDStoreProperties(aLocale);

    /*Get Entry*/
    SAP_ITSAM_IDM_Entry oldEntry = EntryUtil.getEntry(aLocale, aAdminUser,
      aTargetUser, aTaskID);

    SAP_ITSAM_IDM_AttributeValue[] oldValues = oldEntry.getAttributes();
    ArrayList notLegalAttrs = new ArrayList();

    try
    {
      Attribute attr = null;
      /*loop all attributes*/
      for (int i = 0; i < aTaskAttrs.length; i++)
      {
        attr = (Attribute)aTaskAttrs[i];
        if (!attr.getReadOnly())
        {
          /*if the task attribute is not readonly, check if it's a mandatory attribute or
             attribute that must be de/activated with reason */
          if (attr.getMandatory() || (attr.getShowReason() == 2))
          {
            /*this task attribute is mandatory or mandatory with reason*/
            if (!isMandatoryAttrOK(aLocale, attr, aEntryDiff, oldValues))
            {
              //this is not an allowed Mandatory Attribute
              notLegalAttrs.add(attr);
            }
          }
        }
      }

      //check the not valid attributes
      if (!notLegalAttrs.isEmpty())
      {
        //There are some not valid values
        IdmException idmE = new IdmException();

        String mandAttrMissingValue = ((Attribute)notLegalAttrs.get(0)).getDisplayName();
        for (int i = 1; i < notLegalAttrs.size(); i++)
        {
          attr = (Attribute)notLegalAttrs.get(i);
          mandAttrMissingValue = mandAttrMissingValue + "," + attr.getDisplayName();
        }
        String x = IDMResourceAccessor.getMessageResources()
          .getMessageText(new Locale(aLocale),
            "MissingMandatoryAttributes",
            new String[]{ mandAttrMissingValue });
        throw new IdmException(2, x);
      } //if
    } //try
    catch (IdmException idmE)
    {
      //Rethrow the IdmException
      throw idmE;
    }
    catch (Exception e)
    {
      //mmhh .. something is going wrong in the execution of this method ...
      String x = IDMResourceAccessor.getMessageResources()
        .getMessageText(new Locale(aLocale),
          "CheckMandatoryAttributes");
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
  }

  /**
   * Checks whether a mandatory (or reason-required) attribute is correctly set
   * once the changes are applied to the existing values.
   *
   * @param aLocale execution locale
   * @param aAttr mandatory attribute which needs to be filled with a value
   * @param aEntryDiff List of Changed and Un-changed entries.
   * @param aOldValues current values of the entry
   * @return true if the attribute is correctly set
   * @exception IdmException thrown if a required reason is missing
   */

  private static boolean isMandatoryAttrOK(String aLocale,
    Attribute aAttr,
    SAP_ITSAM_IDM_AttributeValue[] aEntryDiff,
    SAP_ITSAM_IDM_AttributeValue[] aOldValues) throws IdmException
  {
    if (aAttr.getMultivalue())
    {
      //multi value
      int EXISTING_VALUE = -1;
      HashSet existingValues = new HashSet();

      //combine values from idm
      //store them in a hashmap
      HashMap attributeValuesAfterUpdate = new HashMap();
      for (int i = 0; i < aOldValues.length; i++)
      {
        SAP_ITSAM_IDM_AttributeValue oldValue = aOldValues[i];

        //ignore empty attributes
        if (!StringUtil.isEmpty(oldValue.getValue()))
        {
          int mxrefPrivId = -1;
          int mxrefRoleId = -1;

          if (aAttr.getName().equalsIgnoreCase("MX_ASSIGNMENT"))
          {
            /*Initiate IDStore*/
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            mxrefPrivId = ids.getAttrID("MXREF_MX_PRIVILEGE");
            mxrefRoleId = ids.getAttrID("MXREF_MX_ROLE");
          }

          if ((oldValue.getAttributeID() == aAttr.getID()) ||
              (mxrefPrivId > 0 && mxrefPrivId == oldValue.getAttributeID()) ||
              (mxrefRoleId > 0 && mxrefRoleId == oldValue.getAttributeID()))
          {
            //mark as existing value for the later compare
            oldValue.setOperation(EXISTING_VALUE);
            //add to existing values
            ArrayList vals = (ArrayList)attributeValuesAfterUpdate.get(oldValue.getValue().toUpperCase());
            if (vals == null)
            {
              vals = new ArrayList();
              attributeValuesAfterUpdate.put(oldValue.getValue().toUpperCase(), vals);
            }
            vals.add(oldValue);
          }
        }
      }

      //the mandatory value has at least once to be set - the second is always allowed
      boolean isOK = (!aAttr.getMandatory()) ? true : false;

      //combine values delivered by the task paramter
      for (int i = 0; i < aEntryDiff.length; i++)
      {
        SAP_ITSAM_IDM_AttributeValue attrChange = aEntryDiff[i];

        //Re-engineering the attrChange with respect to the UIAttributeID.
        int attrChange_AttributeID = attrChange.getAttributeID();
        if (attrChange.getUIAttributeID() > 0)
          attrChange_AttributeID = attrChange.getUIAttributeID();


        if (aAttr.getID() == attrChange_AttributeID)
        {
          //get value
          String value = attrChange.getValue();
          ArrayList valsForAttr = (ArrayList)attributeValuesAfterUpdate.get(value.toUpperCase());
          if (valsForAttr == null)
          {
            valsForAttr = new ArrayList();
            attributeValuesAfterUpdate.put(value.toUpperCase(), valsForAttr);
          }
          //check operation (1 = delete)
          if (attrChange.getOperation() == 1)
          {
            //it will be deleted - so search the entry and remove it
            Iterator iter = valsForAttr.iterator();
            while (iter.hasNext())
            {
              SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue)iter.next();
              if ((val.getModValidFrom() == attrChange.getModValidFrom()) &&
                  (val.getModValidTo() == attrChange.getModValidTo()))
              {
                //remove the entry
                iter.remove();
                break;
              }
            }
            //check size
            if (valsForAttr.size() == 0)
            {
              //remove key from hashmap
              attributeValuesAfterUpdate.remove(value.toUpperCase());
            }
          }
          //check add (0 = add)
          else if (attrChange.getOperation() == 0)
          {
            //going to be added
            //check if it is already in the set - as there is no serial identifier, we have to check with the old entries
            boolean ignore = false;
            Iterator iter = valsForAttr.iterator();
            while (iter.hasNext())
            {
              SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue)iter.next();
              if ((val.getOperation() == EXISTING_VALUE) &&
                  (val.getModValidFrom() == attrChange.getModValidFrom()) &&
                  (val.getModValidTo() == attrChange.getModValidTo()))
              {
                //it is already in the set
                ignore = true;
                //keeps informed that it already exists
                existingValues.add(attrChange);
              }
            }
            if (!ignore)
            {
              //add it
              valsForAttr.add(attrChange);
            }
          }
        }
      }

      int numberofentriesafterupdate = attributeValuesAfterUpdate.size();

      if (numberofentriesafterupdate <= 0)
      {
        return isOK;
      }

      //check if all of the entries have a reason, but only if *I* the task
      //add it = it is not an reassigned entry
      if (aAttr.getShowReason() == 2)
      {
        for (int i = 0; i < aEntryDiff.length; i++)
        {
          SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue)aEntryDiff[i];
          int id = val.getAttributeID();
          if (id == aAttr.getID())
          {
            //check if it exists
            if (StringUtil.isEmpty(val.getModReason()) &&
                !existingValues.contains(val))
            {
              //throw IDM exception
              IdmException idmE = new IdmException();

              String y = val.getDisplayValue();
              if (StringUtil.isEmpty(y))
              {
                try
                {
                  y = EntryUtil.followReference(aLocale, Integer.parseInt(val.getValue()));
                }
                catch (NumberFormatException e)
                {
                  y = val.getValue();
                }
                catch (IdmException e)
                {
                  //if the reference cannot be followed, use the unresolved value
                  y = "unresolved:" + val.getValue();
                }
              }

              String x = IDMResourceAccessor.getMessageResources()
                .getMessageText(new Locale(aLocale),
                  "MissingMandatoryReason",
                  new String[]{ aAttr.getDisplayName(),
                      y });
              throw new IdmException(2, x);
            }
          }
        }
      }

      //return mandatory one OK
      return true;
    }
    else
    {
      //single value
      int i = 0;

      for (i = 0; i < aEntryDiff.length; i++)
      {
        SAP_ITSAM_IDM_AttributeValue attrChange = (SAP_ITSAM_IDM_AttributeValue)aEntryDiff[i];
        if (aAttr.getID() == attrChange.getAttributeID())
        {
          //get value
          String value = attrChange.getValue();
          if (StringUtil.isEmpty(value))
          {
            return false;
          }
          //check operation (1 = delete)
          if (attrChange.getOperation() != 1)
          {
            //no deletion, only add or change; a reason is required if the attribute demands one
            if ((aAttr.getShowReason() == 2) &&
                                (StringUtil.isEmpty(attrChange.getModReason())))
            {
              //throw IDM exception               
              IdmException idmE = new IdmException();
              String x = IDMResourceAccessor.getMessageResources()
                .getMessageText(new Locale(aLocale),
                  "MissingMandatoryReason",
                  new String[]{ aAttr.getDisplayName(),
                      attrChange.getDisplayValue() });
              throw new IdmException(2, x);
            }
            return true;
          }
        } //if
      } //for
    } //else
    return false;
  }

  /**
   * Checks if Attributes are valid to be written into repository.
   *
   * @param aLocale execution locale
   * @param aTaskID   ID of task that contains the specified UIAttributes
   * @param aAdminUser MSKEY of administrator who wants to execute Task
   * @param aEntryMSKEY MSKEY of user
   * @param aEntryDiff List of Changed and Un-changed entries.
   * @param aEntryTypeID Entity type ID of target entry
   * @param aTaskAttrs Specified Task's UIAttributes
   * @exception IdmException thrown if the attributes are not valid
   */

  private static void verifyAttributesValidity(String aLocale,
                                               int aTaskID,
                                               int aAdminUser,
                                               int aEntryMSKEY,
                                               SAP_ITSAM_IDM_AttributeValue[] aEntryDiff,
                                               int aEntryTypeID,
                                               Attribute[] aTaskAttrs)
    throws IdmException
  {
    String mn = "verifyAttributesValidity";

    /*Initiate IDStore*/
    IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
    IdmException idmE = new IdmException();
    try
    {
      /*Get ID of MX_AUTODELEGATE_MSKEY attribute*/
      int MX_AUTODELEGATE_MSKEY_attrId = ids.getAttrID("MX_AUTODELEGATE_MSKEY");
      boolean usePwdDict = ids.usePwdDictionary();
      boolean checkPwdHistory = ids.checkPwdHistory();

      /*loop task attributes*/
      for (int i = 0; i < aTaskAttrs.length; i++)
      {
        SAP_ITSAM_IDM_Attribute attr = aTaskAttrs[i];
        if (!attr.getReadOnly())
        {
          SAP_ITSAM_IDM_AttributeValue entryDiff = null;
          /*loop entry diffs*/
          for (int j = 0; j < aEntryDiff.length; j++)
          {
            entryDiff = aEntryDiff[j];
            /*check MX_AUTODELEGATE_MSKEY*/
            if (entryDiff.getAttributeID() == MX_AUTODELEGATE_MSKEY_attrId &&
              !StringUtil.isEmpty(entryDiff.getValue()) &&
              aEntryMSKEY == Integer.parseInt(entryDiff.getValue()))
            {
              String x = IDMResourceAccessor.getMessageResources()
                .getMessageText(new Locale(aLocale),
                  "ErrorSelfAutodelegate");
              throw new IdmException(2, x);
            }
            /*end of check MX_AUTODELEGATE_MSKEY*/
            if (entryDiff.getAttributeID() == attr.getID())
            {
              /*if entry diff attribute and task attribute are the same, check if attribute is valid*/
              try
              {
                verifyIfAttributeIsValid(aLocale, aAdminUser, aEntryMSKEY,
                  usePwdDict, checkPwdHistory, (Attribute)attr, entryDiff, aTaskID);
              }
              catch (IdmException idmEx)
              {
                idmE.addMessage(2, idmEx.getMessage());
              }
            } //if entry and task attribute are the same
          } //for entry diffs
        } //if task attribute is not read only
      } //for task attributes

      if (idmE.calculateResultCode() != 0)
        throw idmE;
    }
    catch (IdmException idmEx)
    {
      throw idmEx;
    }
    catch (Exception e)
    {
      String x = IDMResourceAccessor.getMessageResources()
        .getMessageText(new Locale(aLocale),
          "ErrorCheckingIfAttributesAreValid");
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
  }

  /*-------------------------------------------------------------------------*/

  /**
   * Checks if Attribute is Valid to be inserted into repository.
   *
   * @param aLocale execution locale
   * @param aAdminMskey MSKEY of administrator who wants to execute Task
   * @param aEntryMSKEY MSKEY of user
   * @param aUsePwdDictionary indicator if the value has to be checked against a
   *        dictionary of non valid password values
   * @param aCheckPwdHistory indicator if the value has to be checked against one or
   *        more previous password values
   * @param aAttr task attribute
   * @param aValue attribute value
   * @param aTaskid ID of task that contains the attribute whose validity is being checked
   * @exception IdmException thrown if the attribute is not correctly set
   */
  private static void verifyIfAttributeIsValid(String aLocale,
                                               int aAdminMskey,
                                               int aEntryMSKEY,
                                               boolean aUsePwdDictionary,
                                               boolean aCheckPwdHistory,
                                               Attribute aAttr,
                                               SAP_ITSAM_IDM_AttributeValue aValue,
                                               int aTaskid)
    throws IdmException
  {
    String mn = "verifyIfAttributeIsValid";
    try
    {
      String value = aValue.getValue();
      if (value == null)
      {
        value = "";
      }

      int valueLen = value.length();
      int minLen = aAttr.getMinLen();
      int maxLen = aAttr.getMaxLen();
      String x = "";
      /*check if attribute value is too long (only if maxLen isn't unlimited) or too short*/
      if (maxLen != 0)
      {
        /*maxlen is not unlimited*/
        if (valueLen < minLen || valueLen > maxLen)
        {
          /*value is outside bounds*/

          /*is it exact*/
          if (minLen == maxLen)
          {
            x = IDMResourceAccessor.getMessageResources()
              .getMessageText(new Locale(aLocale),
                "NotValidMinLen",
                new String[]{ aAttr.getDisplayName(),
                    Integer.toString(minLen) });
          }
          else
          {
            x = IDMResourceAccessor.getMessageResources()
              .getMessageText(new Locale(aLocale),
                "NotValidMaxLen",
                new String[]{ aAttr.getDisplayName(),
                    Integer.toString(minLen), Integer.toString(maxLen) });
          }

          mTracer.errorT(x);
          throw new IdmException(2, x);
        } //if wrong length
      } //maxLen is not unlimited
      else
      {
        /*value is too short*/
        if (valueLen < minLen)
        {
          x = IDMResourceAccessor.getMessageResources()
            .getMessageText(new Locale(aLocale),
              "NotValidMinLen",
              new String[]{ aAttr.getDisplayName(), Integer.toString(minLen) });
          mTracer.errorT(x);
          throw new IdmException(2, x);
        }
      }

      boolean mixedCaseCharsValidationFailed =
        aAttr.useMixedChars() && (!value.matches(".*([a-z]+).*") || 
        !value.matches(".*([A-Z]+).*"));
         
      boolean mixedCharsAndNumbersValidationFailed =
        aAttr.useMixCharsAndNumbs() && (!value.matches(".*([a-zA-Z]+).*") || 
        !value.matches(".*([0-9]+).*"));

      if (mixedCaseCharsValidationFailed || mixedCharsAndNumbersValidationFailed)
      {
        //value doesn't satisfy the mixed characters rules
        String messageKey;
        
        if (mixedCaseCharsValidationFailed && mixedCharsAndNumbersValidationFailed)
        {
          messageKey = "NotValidMixedCharsAndMixedCharsAndNumbers";
        }
        else if (mixedCaseCharsValidationFailed)
        {
          messageKey = "NotValidMixedChars";
        }
        else
        {
          messageKey = "NotValidMixedCharsAndNumbers";
        }
        
        x = IDMResourceAccessor.getMessageResources()
          .getMessageText(new Locale(aLocale),
            messageKey,
            new String[] {aAttr.getDisplayName()});
            
        mTracer.errorT(x);
        throw new IdmException(2, x);
      }

      /*check the value against the attribute's regular expression*/
      String regExpValidate = aAttr.getRegExpValidate();
      if (!StringUtil.isEmpty(regExpValidate))
      {
        if (!value.matches(regExpValidate))
        {
          x = IDMResourceAccessor.getMessageResources()
            .getMessageText(new Locale(aLocale),
              "NotValidAccordingToRegExp",
              new String[]{ aAttr.getDisplayName() });
          mTracer.errorT(x);
          throw new IdmException(2, x);
        }
      }

      /*if attribute is NOT MX_PASSWORD return value as valid*/
      if (!aAttr.getName().equalsIgnoreCase("MX_PASSWORD"))
      {
        return;
      }

      /*check if password value is in the list of non valid passwords*/
      if (aUsePwdDictionary)
      {
        Vector nonValidValues = IDStoreUtil.getIDStoreProperties(aLocale).
          getNonValidValuesForPassword();
        if (nonValidValues.contains(value))
        {
          x = IDMResourceAccessor.getMessageResources()
            .getMessageText(new Locale(aLocale),
              "NotValidValueForMX_PASSWORD",
              new String[]{ aAttr.getDisplayName() });
          mTracer.errorT(x);
          throw new IdmException(2, x);
        }
      }
      /*check if password was already used*/
      if (aCheckPwdHistory)
      {
        int pwd = AttributeUtil.checkOldPassword(aLocale, aEntryMSKEY, value);
        if (pwd != 1)
        {
          x = IDMResourceAccessor.getMessageResources()
            .getMessageText(new Locale(aLocale),
              "ValueForMX_PASSWORDAllreadyUsed",
              new String[]{ aAttr.getDisplayName() });
          mTracer.errorT(x);
          throw new IdmException(2, x);
        }
      }
    }
    catch (IdmException idmEx)
    {
      throw idmEx;
    }
    catch (Exception e)
    {
      String x = IDMResourceAccessor.getMessageResources()
        .getMessageText(new Locale(aLocale),
          "ErrorCheckingIfAttributesAreValid",
          new String[]{ aAttr.getDisplayName() });
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
  }

}
