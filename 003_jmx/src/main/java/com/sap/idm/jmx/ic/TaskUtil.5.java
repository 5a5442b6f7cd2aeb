package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Entry;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.Constants;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.Task;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class TaskUtil {

	private static Location mTracer = Location.getLocation(TaskUtil.class);
	/**
	 * Add default values for attributes in the task schema.
	 * @param aLocale the MC locale
	 * @param aTaskID the id of the task
	 * @param aAdminUser MSKEY of the user currently logged in MC
	 * @param aTargetUser MSKEY of the user currently edited
	 * @param aEntryDiff a list of attribute values that MC sends us
	 * @param aEntryTypeID the type of the entry
	 * @param aTaskAttrs the attribute list
	 * @return AttributeValues
	 * @throws IdmException
	 */
	private static SAP_ITSAM_IDM_AttributeValue[] addDefaultValues(String aLocale, int aTaskID, int aAdminUser, int aTargetUser,
			SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, int aEntryTypeID, Attribute[] aTaskAttrs) throws IdmException {
		String mn = "addDefaultValues";
		try {
			ArrayList entryDifs = new ArrayList();
			entryDifs.addAll(Arrays.asList(aEntryDiff));
			IDStoreUtil.getIDStoreProperties(aLocale);
			SAP_ITSAM_IDM_Entry oldEntry = EntryUtil.getEntry(aLocale, aAdminUser, aTargetUser, aTaskID);
			SAP_ITSAM_IDM_AttributeValue[] oldValues = oldEntry.getAttributes();
			for (int i = 0; i < aTaskAttrs.length; i++) {
				Attribute attribute = aTaskAttrs[i];
				boolean isChanged = false;
				for (int j = 0; j < aEntryDiff.length; j++) {
					SAP_ITSAM_IDM_AttributeValue value = aEntryDiff[j];
					if (value.getAttributeID() == attribute.getID()) {
						isChanged = true;
						break;
					}
				}
				if (!isChanged) {
					String strDefValues = attribute.getDefaultValue();
					Vector map = null;
					if (StringUtil.contains("%USERMSKEY%", strDefValues)) {
						strDefValues = strDefValues.replaceAll("%USERMSKEY%", Integer.toString(aTargetUser));
					}
					if (StringUtil.contains("%ADMINMSKEY%", strDefValues)) {
						strDefValues = strDefValues.replaceAll("%ADMINMSKEY%", Integer.toString(aAdminUser));
					}
					Vector defValues = StringUtil.splitString(strDefValues, "|");
					if (defValues != null && !defValues.isEmpty()) {
						if (attribute.getDataType() == 5) {
							
						}
						// Drop default values that the entry already holds
						for (int j = 0; j < oldValues.length; j++) {
							SAP_ITSAM_IDM_AttributeValue value = oldValues[j];
							if (value.getAttributeID() == attribute.getID()
									&& value.getState() != 100) {
								for (Iterator defIter = defValues.iterator(); defIter.hasNext();) {
									String element = (String) defIter.next();
									if (element.equalsIgnoreCase(value.getValue())) {
										
										defIter.remove();
										break;
									}
								}
							}
						}
						boolean singleValueChecked = false;
						for (Iterator defIter = defValues.iterator(); defIter.hasNext();) {
							if (!attribute.getMultivalue() && singleValueChecked) {
								singleValueChecked = true;
								break;
							}
							String element = (String) defIter.next();
							SAP_ITSAM_IDM_AttributeValue newValue = new SAP_ITSAM_IDM_AttributeValue();
							newValue.setAttributeID(attribute.getID());
							newValue.setOperation(0);
							newValue.setValue(element);
							entryDifs.add(newValue);
							singleValueChecked = true;
						}
					}
				}
			}
			aEntryDiff = new SAP_ITSAM_IDM_AttributeValue[entryDifs.size()];
			aEntryDiff = (SAP_ITSAM_IDM_AttributeValue[]) entryDifs.toArray(aEntryDiff);
			
			return aEntryDiff;
		} catch (IdmException idmE) {
			throw idmE;
		} catch (Exception e) {
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
					"ErrSetDefaultValues");
			mTracer.errorT(x + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		}
	}
	/**
	 * Find the ID of the attribute that links to the reference type configured in the
	 * task's MX_REFERENCE_TYPE UI parameter.
	 * @param aLocale the MC locale.
	 * @param aTask the task.
	 * @return the attribute ID
	 * @throws IdmException
	 */
	public static int getTaskIdForReqLink(String aLocale, Task aTask) throws IdmException {
		String link = aTask.getUIParam("MX_REFERENCE_TYPE", "MX_ROLE");
		try {
			int etid = Integer.parseInt(link);
			link = EntryTypeUtil.getEntryTypeName(aLocale, etid);
		} catch (NumberFormatException e) {
			
		}
		String attrname = "MXREF_" + link;
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		int attrid = ids.getAttrID(attrname);
		return attrid;
	}
	/**
	 * Get the schema of the task.
	 * @param aLocale the MC locale.
	 * @param aTaskid task id.
	 * @param aCurrentUserMskey MSKEY of the logged in user.
	 * @param aTargetUserMskey MSKEY of the target user.
	 * @param aEntryTypeId the entry type id, 0 to look it up
	 * @return the task schema
	 * @throws IdmException
	 */
	public static Attribute[] getTaskSchema(String aLocale, int aTaskid, int aCurrentUserMskey, int aTargetUserMskey,
			int aEntryTypeId) throws IdmException {
		return getTaskSchema(aLocale, aTaskid, aCurrentUserMskey, aTargetUserMskey, aEntryTypeId, false);
	}
	/**
	 * Get the schema of the task.
	 * @param aLocale the MC locale.
	 * @param aTaskid task id.
	 * @param aCurrentUserMskey MSKEY of the logged in user.
	 * @param aTargetUserMskey MSKEY of the target user.
	 * @param aEntryTypeId the entry type id, 0 to look it up
	 * @param aAlwaysShowTabs show Tab names in any case (even if there is only one tab)
	 * @return Attributes
	 * @throws IdmException
	 */
	public static Attribute[] getTaskSchema(String aLocale, int aTaskid, int aCurrentUserMskey, int aTargetUserMskey,
			int aEntryTypeId, boolean aAlwaysShowTabs) throws IdmException {
		String mn = "getTaskSchema";
		try {
			
			if (aEntryTypeId == 0) {
				aEntryTypeId = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aTargetUserMskey, aTaskid);
				if (aEntryTypeId == 0) {
					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
							"ErrorGetTaskSchema",
							new String[] { StringUtil.createIDAndNameString(aTaskid, getTaskName(aLocale, aTaskid)) });
					throw new IdmException(2, x);
				}
			}
			IDStoreUtil.getIDStoreProperties(aLocale);
			
		
			String sql = null;
			ArrayList params = null;
			params = new ArrayList();
			Task task = getTask(aLocale, aTaskid);
			if (task.getUIType() == 1000) {
				int attrid = TaskUtil.getTaskIdForReqLink(aLocale, task);
				
				sql = "SELECT attr_id, AttrName, Min_len, Max_len, Access_code,"
						+ " required_attr, encrypted_attr, display_name, datatypeid,"
						+ " presentationtypeid, MixedChar, CharNumb, ConfInput,"
						+ " HiddenInput, ToolTip, ExternalIndication, ExternalRepository,"
						+ " ExternalReference, SQLValues, MultiValue, ReferenceObjectClass,"
						+ " atNumRows, SqlAccessTask, atMaxNumToShow, task_required_attr,"
						+ " atDefaultShow, task_access_code, display_order, listed, DefaultValue,"
						+ " task_display_name, task_ConfInput, task_ToolTip, task_HiddenInput,"
						+ " task_SQLValues, LayoutAttr, task_SqlAccessTask,"
						+ "SqlValuesTable,SqlValuesId, SqlValuesUseLanguage,"
						+ " task_SqlValuesTable, task_SqlValuesId, task_SqlValuesUseLanguage, uniquevalue,"
						+ " owner_id,"
						+ " task_regexvalidate, regexvalidate, multivaluesearch,"
						+ "serverfunction, atDirectOnly, atShowFuture, atStatusFilter, "
						+ "task_atDirectOnly, task_atShowFuture, task_atStatusFilter, "
						+ "atFilterReadOnly, task_atFilterReadOnly, atDefaultFilter, "
						+ "task_atDefaultFilter, atShowAdvancedSearch, task_atShowAdvancedSearch, "
						+ "atEntryTypeSelect, task_atEntryTypeSelect"
						+ " FROM MXWV_TaskAttributes where taskid=? and attr_id=? order by display_order";
				params.add(new Integer(aTaskid));
				params.add(new Integer(attrid));
			} else {
				sql = "SELECT attr_id, AttrName, Min_len, Max_len, Access_code,"
						+ " required_attr, encrypted_attr, display_name, datatypeid,"
						+ " presentationtypeid, MixedChar, CharNumb, ConfInput,"
						+ " HiddenInput, ToolTip, ExternalIndication, ExternalRepository,"
						+ " ExternalReference, SQLValues, MultiValue, ReferenceObjectClass,"
						+ " atNumRows, SqlAccessTask, atMaxNumToShow, task_required_attr,"
						+ " atDefaultShow, task_access_code, display_order, listed, DefaultValue,"
						+ " task_display_name, task_ConfInput, task_ToolTip, task_HiddenInput,"
						+ " task_SQLValues, LayoutAttr, task_SqlAccessTask,"
						+ "SqlValuesTable,SqlValuesId, SqlValuesUseLanguage,"
						+ " task_SqlValuesTable, task_SqlValuesId, task_SqlValuesUseLanguage, uniquevalue,"
						+ " owner_id,"
						+ " task_regexvalidate, regexvalidate, multivaluesearch,"
						+ "serverfunction, atDirectOnly, atShowFuture, atStatusFilter, "
						+ "task_atDirectOnly, task_atShowFuture, task_atStatusFilter, "
						+ "atFilterReadOnly, task_atFilterReadOnly, atDefaultFilter, "
						+ "task_atDefaultFilter, atShowAdvancedSearch, task_atShowAdvancedSearch, "
						+ "atEntryTypeSelect, task_atEntryTypeSelect"
						+ " FROM MXWV_TaskAttributes where taskid=? order by display_order";
				params.add(new Integer(aTaskid));
			}
			ArrayList attributes = getAttributes(aLocale, sql, params, aEntryTypeId);
			boolean isOK = true;
			
			int uirep = IDStoreUtil.getIDStoreProperties(aLocale).getWorkflowRepID();
			
			for (Iterator attrIter = attributes.iterator(); attrIter.hasNext();) {
				Attribute attr = (Attribute) attrIter.next();
			
				if (!attr.getReadOnly() && uirep != attr.getRepositoryOwner()) {
					boolean readonly = attr.getMultivalue() ||
									 EntryUtil.showReadOnly(aLocale, aTargetUserMskey, attr);
					attr.setReadOnly(readonly);
				}
			}
			
			// Split the attributes into tabs at each tab break
			ArrayList tabs = new ArrayList();
			ArrayList currenttab = new ArrayList();
			tabs.add(currenttab);
			for (Iterator breakIter = attributes.iterator(); breakIter.hasNext();) {
				Attribute att = (Attribute) breakIter.next();
				if (att.getBreakType() == 3
						&& currenttab.size() > 0) { 
					currenttab = new ArrayList();
					tabs.add(currenttab);
				}
				currenttab.add(att);
			}
			
			ArrayList attributesFlat = new ArrayList();
			
			ArrayList newTabs = new ArrayList();
			for (Iterator tabIter = tabs.iterator(); tabIter.hasNext();) {
				ArrayList tab = (ArrayList) tabIter.next();
				
				// Attributes shown as diagrams are moved to a tab of their own
				for (Iterator tabAttrIter = tab.iterator(); tabAttrIter.hasNext();) {
					Attribute att = (Attribute) tabAttrIter.next();
					String attrname = att.getName();
					
					if (tab.size() > 1 && attrname != null && att.getShowDiagram() && !(tab.size() == 2 && ((Attribute) tab.get(0)).getBreakType() == 3)) {
						
						
						tabAttrIter.remove(); 
						ArrayList anewTab = new ArrayList();
						newTabs.add(anewTab);
						Attribute tabattr = new Attribute();
						tabattr.setBreakType(3);
						tabattr.setBreakCaption(att.getDisplayName());
					
						att.setDisplayName("");
						anewTab.add(tabattr);
						anewTab.add(att);
					}
				}
				
				if (attributesFlat.size() == 0
						&& (tabIter.hasNext() || newTabs.size() > 0 || aAlwaysShowTabs)
						&& (tab.size() > 0 && ((Attribute) tab.get(0)).getBreakType() != 3)) {
					Attribute general = new Attribute();
					general.setBreakType(3);
					general.setBreakCaption(IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
							"GeneralTab"));
					tab.add(0, general);
				}
				attributesFlat.addAll(tab);
			}
			
			for (Iterator newTabIter = newTabs.iterator(); newTabIter.hasNext();) {
				ArrayList element = (ArrayList) newTabIter.next();
				attributesFlat.addAll(element);
			}
			if (aTaskid > 0) {
				Task t = getTask(aLocale, aTaskid);
				if (!t.isCreateTask()) { 
					if (aCurrentUserMskey > 0 && aTargetUserMskey > 0) {
						int wfFlag = t.getWFFlags();
						if ((wfFlag & Constants.SHOW_PENDING_VALUES) == Constants.SHOW_PENDING_VALUES) {
							attributesFlat = getAdditionalValues(aLocale, attributesFlat, Constants.SHOW_PENDING_VALUES);
						}
						if ((wfFlag & Constants.SHOW_HISTORICAL_VALUES) == Constants.SHOW_HISTORICAL_VALUES) {
							attributesFlat = getAdditionalValues(aLocale, attributesFlat, Constants.SHOW_HISTORICAL_VALUES);
						}
						if ((wfFlag & Constants.SHOW_ALL_EXISTING_VALUES) == Constants.SHOW_ALL_EXISTING_VALUES) {
							attributesFlat = getAdditionalValues(aLocale, attributesFlat,
									Constants.SHOW_ALL_EXISTING_VALUES);
						}
						if ((wfFlag & Constants.SHOW_SELECTED_HISTORICAL_VALUES) == Constants.SHOW_SELECTED_HISTORICAL_VALUES) {
							attributesFlat = getAdditionalValues(aLocale, attributesFlat,
									Constants.SHOW_SELECTED_HISTORICAL_VALUES);
						}
						if ((wfFlag & Constants.SHOW_ASSIGNMENT_HISTORY_VALUES) == Constants.SHOW_ASSIGNMENT_HISTORY_VALUES) {
							attributesFlat = getAdditionalValues(aLocale, attributesFlat,
									Constants.SHOW_ASSIGNMENT_HISTORY_VALUES);
						}
					}
				}
			}
			Attribute[] attr = new Attribute[attributesFlat.size()];
			attr = (Attribute[]) attributesFlat.toArray(attr);
			
			AttributeUtil.calculateDependencies(aLocale, attr);
			
			AttributeUtil.fillAttributeValues(aLocale, attr, null, aTaskid, aCurrentUserMskey, aTargetUserMskey);
			return attr;
		} catch (IdmException idmE) {
			throw idmE;
		} catch (SQLException e) {
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
					"ErrorGetTaskSchema",
					new String[] { StringUtil.createIDAndNameString(aTaskid, getTaskName(aLocale, aTaskid)) });
			mTracer.errorT(x + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		}
	}
	/**
	 * appending additional value attributes into the task schema.
	 * @param aLocale the MC locale.
	 * @param aAttributes list as the result from querying the attributes
	 * @param aWFFlag workflow flag
	 * @return the attribute list with the additional value tab appended
	 */
	private static ArrayList getAdditionalValues(String aLocale, ArrayList aAttributes, int aWFFlag) 
		 throws IdmException {
		Attribute attr;
		String pendingValuesHeader = "";
		String tabHeader = "";
		int attrID = -1;
		if (aWFFlag == Constants.SHOW_PENDING_VALUES) {
			pendingValuesHeader = MonitoringUtil.getPendingAndFutureValuesHeader(aLocale);
			tabHeader = "FutureValuesTabHeader";
			attrID = -103;
		} else if (aWFFlag == Constants.SHOW_HISTORICAL_VALUES) {
			pendingValuesHeader = MonitoringUtil.getHistoricalValuesHeader(aLocale);
			tabHeader = "HistoricalValueTabHeader";
			attrID = -102;
		} else if (aWFFlag == Constants.SHOW_ALL_EXISTING_VALUES) {
			pendingValuesHeader = MonitoringUtil.getCurrentValuesHeader(aLocale);
			tabHeader = "ExistingValueTabHeader";
			attrID = -104;
		} else if (aWFFlag == Constants.SHOW_SELECTED_HISTORICAL_VALUES) {
			pendingValuesHeader = MonitoringUtil.getHistoricalValuesHeader(aLocale);
			tabHeader = "HistoricalValueTabHeader";
			attrID = -106;
		} else if (aWFFlag == Constants.SHOW_ASSIGNMENT_HISTORY_VALUES) {
			pendingValuesHeader = MonitoringUtil.getAssignmentHistoryValuesHeader(aLocale);
			tabHeader = "AssignmentValueTabHeader";
			attrID = -105;
		} else {
			return aAttributes; 
		}
		tabHeader = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), tabHeader);
		String displayName = tabHeader;
		if (aAttributes.size() != 0) {
			
			Attribute firstAttr = (Attribute) aAttributes.get(0);
			if (firstAttr.getBreakType() != 3) {
				
				Attribute general = new Attribute();
				general.setBreakType(3);
				general.setBreakCaption(IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
						"GeneralTab"));
				aAttributes.add(0, general);
			}
		}
		
		Attribute additionalValueTab = new Attribute();
		additionalValueTab.setBreakType(3);
		additionalValueTab.setBreakCaption(tabHeader); 
		aAttributes.add(additionalValueTab);
		displayName = "";
		attr = new Attribute();
		attr.setName(pendingValuesHeader);
		attr.setDisplayName(tabHeader);
		attr.setID(attrID);
		attr.setPresentationType(10001);
		attr.setNumRowsToShow(5);
		attr.setMultivalue(true);
		aAttributes.add(attr);
		
		return aAttributes;
	}
	/**
	 * Get a single attribute from the task.
	 * @param aLocale the MC locale.
	 * @param aTaskid task id.
	 * @param aAttrID attribute id.
	 * @param aCurrentUserMskey MSKEY of the logged in user.
	 * @param aTargetUserMskey MSKEY of the target user.
	 * @param aEntryTypeID the entry type id
	 * @return Attribute, or null if the task has no such attribute
	 * @throws IdmException
	 */
	public static Attribute getTaskAttribute(String aLocale, int aTaskid, int aAttrID, int aCurrentUserMskey,
			int aTargetUserMskey, int aEntryTypeID) throws IdmException {
		String mn = "getTaskAttribute";
		Attribute attr = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DBConnectionManager.getConnection();
			String sql = "SELECT attr_id, AttrName, Min_len, Max_len, Access_code,"
					+ " required_attr, encrypted_attr, display_name, datatypeid,"
					+ " presentationtypeid, MixedChar, CharNumb, ConfInput,"
					+ " HiddenInput, UniqueValue, ToolTip, ExternalIndication, ExternalRepository,"
					+ " ExternalReference, SQLValues, MultiValue, ReferenceObjectClass,"
					+ " atNumRows, SqlAccessTask, atMaxNumToShow, task_required_attr,"
					+ " atDefaultShow, task_access_code, display_order, listed, DefaultValue,"
					+ " task_display_name, task_ConfInput, task_ToolTip, task_HiddenInput,"
					+ " task_SQLValues, LayoutAttr, task_SqlAccessTask,"
					+ "SqlValuesTable,SqlValuesId,SqlValuesUseLanguage,"
					+ "task_SqlValuesTable,task_SqlValuesId,task_SqlValuesUseLanguage,uniquevalue,owner_id,"
					+ " task_regexvalidate, regexvalidate, multivaluesearch,"
					+ "serverfunction, atDirectOnly, atShowFuture, atStatusFilter, "
					+ "task_atDirectOnly, task_atShowFuture, task_atStatusFilter, "
					+ "atFilterReadOnly, task_atFilterReadOnly, atDefaultFilter, "
					+ "task_atDefaultFilter, atShowAdvancedSearch, task_atShowAdvancedSearch, "
					+ "atEntryTypeSelect, task_atEntryTypeSelect"
					+ " FROM MXWV_TaskAttributes where taskid=? AND attr_id=? order by display_order";
			ArrayList params = new ArrayList();
			params.add(new Integer(aTaskid));
			params.add(new Integer(aAttrID));
			ArrayList attributes = getAttributes(aLocale, sql, params, aEntryTypeID);
			if (attributes != null && attributes.size() > 0) {
				attr = (Attribute) attributes.get(0);
				return attr;
			}
		
		} catch (SQLException e) {
			String x = IDMResourceAccessor.getMessageResources().getMessageText(
					new Locale(aLocale),
					"ErrorGetTaskAttribute",
					new String[] {
							IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID),
							StringUtil.createIDAndNameString(aTaskid, getTaskName(aLocale, aTaskid)) });
			mTracer.errorT(x + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, con);
		}
		return null;
	}
}
