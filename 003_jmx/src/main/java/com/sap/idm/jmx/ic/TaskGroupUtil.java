package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.AccessControl;
import com.sap.idm.jmx.ic.entities.Entry;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.TaskGroup;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.CompareUtil;
import com.sap.idm.jmx.util.Configuration;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * This class takes care of retrieving in the underlying database tables the available TaskGroups. It can filter them
 * according to the entries user is in charge of administrating. If the user has no access to any task in the groups
 * then those groups will be discarded.
 *
 */
public class TaskGroupUtil {
	private static String myClassName = "TaskGroupUtil";

	private static Location mTracer = Location.getLocation(TaskGroupUtil.class);

	/**
	 * Gets the childgroups for the given parent group filtering them only for the given current entry.
	 *
	 * @param aLocale
	 *            Locale from the user session
	 * @param aParentGroup
	 *            The group that is the parent of the group
	 * @param aCreateNewEntry
	 *            True if it is in info mode
	 * @param aEntryType
	 *            The entrytype of the current entry
	 * @param aCurrentMskey
	 *            The id of the current entry
	 * @param aTargetMskey
	 *            The target entry id - in case of a dual view
	 * @return TaskGroup[] Array of task group that each have available for the current user at least one task
	 * @throws IdmException
	 */
	public static TaskGroup[] getChildGroups(String aLocale, int aParentGroup, boolean aCreateNewEntry, int aEntryType,
			int aCurrentMskey, int aTargetMskey) throws IdmException {
		final String mn = "getChildGroups";
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			// Only groups with wfshowgroup=1 in the current ID store are listed.
			String sql = "SELECT group_id, group_name, displayname,wfdisplayorder"
					+ " FROM mxwv_ProvGroups PG1 where wfshowgroup=1 and idstore=? ";
			// For parent 0, the top level is the groups with no parent, plus those whose parent is
			// a hidden group (wfshowgroup=0) in the same ID store. The hidden parent's children
			// are thereby lifted to the top.
			if (aParentGroup == 0) {
				sql += " AND (Parent_Group IS NULL OR exists (select group_id from mxwv_provgroups where wfshowgroup=0 and group_id=PG1.parent_group and idstore=?))";
			} else {
				sql += " AND Parent_Group=?";
			}

			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			ps.setInt(1, ids.getID());
			// The second parameter is the parent id or, for the top level, the ID store id again,
			// matching the SQL built above.
			if (aParentGroup != 0) {
				ps.setInt(2, aParentGroup);
				LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), ids.getID() + ", " + aParentGroup);
			} else {
				ps.setInt(2, ids.getID());
				LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), ids.getID() + ", " + ids.getID());
			}
			rs = ps.executeQuery();

			ArrayList arr = new ArrayList();
			while (rs.next()) {
				int id = rs.getInt(1);
				String gname = rs.getString(2);
				String displayname = rs.getString(3);
				// A non-empty display name wins over the group name, and the result is then
				// translated for the locale.
				gname = (displayname != null && displayname.length() > 0) ? displayname : gname;
				gname = IDStoreUtil.getLanguageTranslation(aLocale, gname);
				int order = rs.getInt(4);

				TaskGroup group = new TaskGroup();
				group.setGroupID(id);
				group.setGroupName(gname);
				group.setDisplayOrder(order);
				arr.add(group);

			}
			// Released before loading entries and filtering, which open connections of their own.
			// The finally block still covers early failures.
			rs.close();
			ps.close();
			c.close();

			// The current entry is read with itself as the requesting entry. The target entry is
			// only loaded for a positive id.
			Entry currentEntry = EntryUtil.getWholeEntry(aLocale, aCurrentMskey, aCurrentMskey);
			Entry targetEntry = null;
			if (aTargetMskey > 0) {
				targetEntry = EntryUtil.getWholeEntry(aLocale, aCurrentMskey, aTargetMskey);
			}
			resolveEmptyGroups(aLocale, arr, aCreateNewEntry, aEntryType, aCurrentMskey, currentEntry, aTargetMskey,
					targetEntry);
			// Sorting comes after filtering, so only surviving groups are ordered.
			Collections.sort(arr, new CompareUtil());
			TaskGroup[] groups = new TaskGroup[arr.size()];
			groups = (TaskGroup[]) arr.toArray(groups);
			return groups;
		} catch (IdmException e) {
			throw e;
		} catch (Exception e) {
			mTracer.traceThrowableT(500, "Exception getting childgroups", e);
			throw new IdmException(2, IDMResourceAccessor.getMessageResources().getMessageText(
					new Locale(aLocale), "ErrorGetAvailableTasks"));
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
	}

	/**
	 * Returns the visible task group with the given id, or null if it is not found or an error occurs.
	 *
	 * @param aLocale
	 *            The locale
	 * @param aGroupID
	 *            The groupID
	 * @return TaskGroup
	 * @throws IdmException
	 */
	public static TaskGroup getTaskGroup(String aLocale, int aGroupID) throws IdmException {
		final String mn = "getTaskGroup";
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			// This query has no ID store filter; only the group id and visibility are checked.
			String sql = "SELECT group_id, group_name, displayname,wfdisplayorder,idstore"
					+ " FROM mxwv_ProvGroups where wfshowgroup=1 AND group_id=?";

			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			ps.setInt(1, aGroupID);

			LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), aGroupID + "");
			rs = ps.executeQuery();

			TaskGroup group = null;
			// Only the first row is used.
			if (rs.next()) {
				int id = rs.getInt(1);
				String gname = rs.getString(2);
				String displayname = rs.getString(3);
				int order = rs.getInt(4);

				gname = (displayname != null && displayname.length() > 0) ? displayname : gname;
				gname = IDStoreUtil.getLanguageTranslation(aLocale, gname);

				group = new TaskGroup();
				group.setGroupID(id);
				group.setGroupName(gname);
				group.setDisplayOrder(order);
			}

			if ((group != null) && rs.next()) {

			}

			return group;
		} catch (IdmException e) {
			throw e;
		} catch (Exception e) {
			mTracer.traceThrowableT(500, "Exception getting childgroups", e);
			return null;
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
	}

	/**
	 * Returns the child groups with given parent not considering the access information
	 *
	 * @param aLocale
	 *            Locale from the user session
	 * @param aParentGroup
	 *            The group that is the parent of the group
	 * @return ArrayList of the child groups, empty on error
	 */
	private static ArrayList getChildGroupsSimple(String aLocale, int aParentGroup) {
		final String mn = "getChildGroupsSimple";

		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			// Same query as getChildGroups, but without any access filtering and without loading
			// entries.
			IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
			String sql = "SELECT group_id, group_name, displayname,wfdisplayorder"
					+ " FROM mxwv_ProvGroups PG1 where wfshowgroup=1 and idstore=? ";

			if (aParentGroup == 0) {
				sql += " AND (Parent_Group IS NULL OR exists (select group_id from mxwv_provgroups where wfshowgroup=0 and group_id=PG1.parent_group and idstore=?))";
			} else {
				sql += " AND Parent_Group=?";
			}

			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			ps.setInt(1, ids.getID());
			if (aParentGroup != 0) {
				ps.setInt(2, aParentGroup);
				LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), ids.getID() + ", " + aParentGroup);
			} else {
				ps.setInt(2, ids.getID());
				LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), ids.getID() + ", " + ids.getID());
			}
			rs = ps.executeQuery();

			ArrayList arr = new ArrayList();
			while (rs.next()) {
				int id = rs.getInt("group_id");
				String gname = rs.getString("group_name");
				String displayname = rs.getString("displayname");
				gname = (displayname != null && displayname.length() > 0) ? displayname : gname;
				gname = IDStoreUtil.getLanguageTranslation(aLocale, gname);
				int order = rs.getInt("wfdisplayorder");

				TaskGroup group = new TaskGroup();
				group.setGroupID(id);
				group.setGroupName(gname);
				group.setDisplayOrder(order);
				arr.add(group);

			}
			rs.close();
			ps.close();
			c.close();

			return arr;
		} catch (Exception e) {
			mTracer.traceThrowableT(500, "Exception getting childgroups", e);
			return new ArrayList();
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}

	}

	/**
	 * This method removes groups that do not have a child group or an administratable task assigned. The method works
	 * in two phases. First it removes the non leaf groups that do not have a leaf. The second pass removes the leaf
	 * groups that dont have any accessible task..
	 *
	 * @param aLocale
	 *            The locale
	 * @param aGroups
	 *            The groups that it should be verified
	 * @param createNewEntry
	 *            True if it is in info mode
	 * @param aEntryType
	 *            The entrytype of the current entry
	 * @param aCurrentMSKEY
	 *            The id of the current entry
	 * @param currentEntry
	 *            The current entry object
	 * @param aTargetMskey
	 *            The target entry id - in case of a dual view
	 * @param targetEntry
	 *            Target entry object
	 * @throws IdmException
	 */
	public static void resolveEmptyGroups(String aLocale, ArrayList aGroups, boolean createNewEntry, int aEntryType,
			int aCurrentMSKEY, Entry currentEntry, int aTargetMskey, Entry targetEntry) throws IdmException {
		final String mn = "resolveEmptyGroups";

		// Level "8" turns off all filtering, so every group passed in is returned unchanged.
		// Levels "4" and "2" further down stop after earlier stages, and any other value runs
		// every stage.
		if (Configuration.getValueSimple("com.sap.idm.jmx.ac_check_level", "0").equals("8")) {
			return;
		}

		HashSet groupsToShow = new HashSet();
		HashSet groupsToVerify = new HashSet();
		HashSet groupsToKeep = new HashSet();

		Iterator iter = aGroups.iterator();
		while (iter.hasNext()) {
			TaskGroup group = (TaskGroup) iter.next();
			groupsToVerify.add(new Integer(group.getGroupID()));
		}

		iter = groupsToVerify.iterator();
		while (iter.hasNext()) {
			Integer groupid = (Integer) iter.next();
			ArrayList childGroups = getChildGroupsSimple(aLocale, groupid.intValue());

			// An empty list also comes back when the child query fails, so such a group is then
			// checked like a leaf group against its own tasks.
			if ((childGroups == null) || (childGroups.size() == 0)) {
				continue;
			}
			// Filters the child list in place and recurses down the hierarchy. A parent is shown
			// as soon as at least one child survives, and it is then taken out of the task checks
			// below.
			resolveEmptyGroups(aLocale, childGroups, createNewEntry, aEntryType, aCurrentMSKEY, currentEntry,
					aTargetMskey, targetEntry);
			if (childGroups.size() > 0) {
				groupsToShow.add(groupid);
				iter.remove();
			}
		}

		// Make sure also the groups that are to be shown will be returned now.
		groupsToKeep.clear();
		groupsToKeep.addAll(groupsToShow);
		groupsToKeep.addAll(groupsToVerify);
		retainGroups(aGroups, groupsToKeep);

		// If every remaining group is kept because of its children, there is nothing to check, and
		// this also avoids building an empty IN () list below.
		if ((aGroups.size() == 0) || (groupsToVerify.size() == 0)) {
			return;
		}

		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql;
			String[] helper;
			ArrayList params;
			// First collect all the task groups that actually contains tasks that are available for the mode
			sql = "select distinct taskgroup from mxwv_taskaccessprop2 where task_flags=? and (ocID is null or ocID=?) and taskgroup in(";
			// One placeholder per group, e.g. groups {11,12} give "taskgroup in(?,?)".
			helper = new String[groupsToVerify.size()];
			Arrays.fill(helper, "?");
			sql += StringUtil.implode(helper, ",");
			sql += ")";

			params = new ArrayList();
			params.add(new Integer(createNewEntry ? 1 : 0));
			Object etparam = null;
			// Entry type 0 binds SQL NULL. "ocID=NULL" is never true, so only tasks with a null
			// ocID qualify.
			if (aEntryType == 0) {
				etparam = new JDBCUtil.NullParam(Types.INTEGER);
			} else {
				etparam = new Integer(aEntryType);
			}
			params.add(etparam);

			params.addAll(groupsToVerify);

			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			JDBCUtil.bindVars(ps, params);
			LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), params);
			rs = ps.executeQuery();

			// From here on groupsToVerify holds only the groups that have at least one task for
			// this mode. Example: show {10}, verify {11,12}, query returns {12}, so {10,12} are
			// kept.
			groupsToVerify.clear();
			while (rs.next()) {
				int x = rs.getInt("taskgroup");
				groupsToVerify.add(new Integer(x));
			}
			try {
				rs.close();
				ps.close();
			} catch (SQLException e) {
			}

			// Make sure also the groups that are to be shown will be returned now.
			groupsToKeep.clear();
			groupsToKeep.addAll(groupsToShow);
			groupsToKeep.addAll(groupsToVerify);
			retainGroups(aGroups, groupsToKeep);

			if (aGroups.size() == 0) {
				return;
			}
			if (groupsToVerify.isEmpty()) {
				return;
			}

			helper = new String[groupsToVerify.size()];
			Arrays.fill(helper, "?");
			sql = "select taskid,membertype,mskey,attr_id,sqlscript,targetmembertype,targetmskey,targetattr_id,targetsqlscript,taskgroup,includedisabledentries"
					+ " from mxwv_taskaccessprop2 where task_flags=? and taskgroup in (";
			sql += StringUtil.implode(helper, ",");
			sql += ")";

			// Reuses the same connection. The previous statement and result set were closed above.
			ps = c.prepareStatement(sql);

			params = new ArrayList();
			params.add(new Integer(createNewEntry ? 1 : 0));
			params.addAll(groupsToVerify);
			JDBCUtil.bindVars(ps, params);
			LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), params);
			rs = ps.executeQuery();

			// Access controls grouped by task group, so each group can be checked on its own list.
			HashMap accesscontrols = new HashMap();
			while (rs.next()) {
				int taskid = rs.getInt("taskid");
				int membertype = rs.getInt("membertype");
				int mskey = rs.getInt("mskey");
				int attr_id = rs.getInt("attr_id");
				String sqlscript = rs.getString("sqlscript");
				int targetmembertype = rs.getInt("targetmembertype");
				int targetmskey = rs.getInt("targetmskey");
				int targetattr_id = rs.getInt("targetattr_id");
				String targetsqlscript = rs.getString("targetsqlscript");
				int taskgroup = rs.getInt("taskgroup");
				boolean includedisabled = rs.getBoolean("includedisabledentries");

				AccessControl ac = new AccessControl(taskid, membertype, mskey, attr_id, sqlscript,
						targetmembertype, targetmskey, targetattr_id, targetsqlscript, taskgroup, includedisabled);

				Integer key = new Integer(taskgroup);
				ArrayList acls = (ArrayList) accesscontrols.get(key);
				if (acls == null) {
					acls = new ArrayList();
					accesscontrols.put(key, acls);
				}
				acls.add(ac);
			}

			// Make sure also the groups that are to be shown will be returned now.
			groupsToKeep.clear();
			groupsToKeep.addAll(groupsToShow);
			groupsToKeep.addAll(groupsToVerify);
			retainGroups(aGroups, groupsToKeep);

			if ((aGroups.size() == 0) || (groupsToVerify.size() == 0)) {
				return;
			}

			// Level "4" accepts any group that has a task for this mode, without matching the
			// entries.
			if (Configuration.getValueSimple("com.sap.idm.jmx.ac_check_level", "0").equals("4")) {
				return;
			}

			try {
				boolean inactiveentry = EntryUtil.isEntryInactive(aLocale, aCurrentMSKEY, currentEntry.getMskey());

				iter = groupsToVerify.iterator();
				while (iter.hasNext()) {
					Integer groupID = (Integer) iter.next();
					ArrayList acls;
					AccessControl acl;
					boolean foundMatch = false;

					acls = (ArrayList) accesscontrols.get(groupID);
					if (acls == null) {
						iter.remove();
						continue;
					}
					Iterator iterator = acls.iterator();
					while (iterator.hasNext()) {
						boolean iteratorRemoved = false;
						acl = (AccessControl) iterator.next();

						// For an inactive current entry, only access controls that include
						// disabled entries are considered.
						if (inactiveentry) {
							if (!acl.isIncludeDisabledEntries()) {
								iterator.remove();
								iteratorRemoved = true;
								continue;
							}
						} else {
							if (acl.isIncludeDisabledEntries()) {
								iterator.remove();
								iteratorRemoved = true;
							}
						}

						// Access controls that fail are dropped from the list. The target pass
						// below therefore only sees those that matched or were never reached after
						// the break.
						foundMatch = acl.match(aLocale, currentEntry, aTargetMskey);
						if (foundMatch) {
							break;
						} else {
							if (!iteratorRemoved) {
								iterator.remove();
							}
						}
					} // for all AC for this taskgroup

					// A group with no matching access control is dropped from the set to verify.
					if (!foundMatch) {
						iter.remove();
					}
				} // for all task group to verify

				// Make sure also the groups that are to be shown will be returned now.
				groupsToKeep.clear();
				groupsToKeep.addAll(groupsToShow);
				groupsToKeep.addAll(groupsToVerify);
				retainGroups(aGroups, groupsToKeep);

				if ((aGroups.size() == 0) || (groupsToVerify.size() == 0)) {
					return;
				}

				// Level "2" stops after the current entry check and skips the target check.
				if (Configuration.getValueSimple("com.sap.idm.jmx.ac_check_level", "0").equals("2")) {
					return;
				}

				// Uses the still-open connection of this method.
				int relation = EntryUtil.getRelation(aLocale, c, aCurrentMSKEY, aTargetMskey);

				Entry target = createNewEntry ? null : targetEntry; // For info mode, always null

				iter = groupsToVerify.iterator();
				while (iter.hasNext()) {
					Integer groupID = (Integer) iter.next();
					ArrayList acls = (ArrayList) accesscontrols.get(groupID);
					boolean foundMatch = false;
					if (acls == null) {
						iter.remove();
						continue;
					}

					Iterator iterator = acls.iterator();
					while (iterator.hasNext()) {
						AccessControl acl = (AccessControl) iterator.next();
						if (acl.matchTarget(aLocale, currentEntry, target, aCurrentMSKEY, relation)) {
							foundMatch = true;
							break;
						}
						// Failed access controls are dropped. The group survives only if at least
						// one passes the target check.
						iterator.remove();
					} // for all AC for this taskgroup

					if (!foundMatch) {
						iter.remove();
					}
				} // For all taskgroups left.
			} catch (IdmException e) {
				mTracer.traceThrowableT(500, "Exception in resolveEmptyGroups", e);
				throw new IdmException(2, IDMResourceAccessor.getMessageResources()
						.getMessageText(new Locale(aLocale), "ErrorGetAvailableTasks"));
			}

		} catch (SQLException e) {
			mTracer.traceThrowableT(500, "Exception in resolveEmptyGroups", e);
			throw new IdmException(2, IDMResourceAccessor.getMessageResources().getMessageText(
					new Locale(aLocale), "ErrorGetAvailableTasks"));
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}

		// Make sure also the groups that are to be shown will be returned now.
		groupsToKeep.clear();
		groupsToKeep.addAll(groupsToShow);
		groupsToKeep.addAll(groupsToVerify);
		retainGroups(aGroups, groupsToKeep);

		return;

	}

	/**
	 * Helper method to remove all groups in aGroups that are not in the aAvailable hashset.
	 *
	 * @param aGroups
	 * @param aAvailable
	 */
	private static void retainGroups(ArrayList aGroups, HashSet aAvailable) {
		// Group ids are compared as boxed Integers through the set's equals, so the set must hold
		// Integer, not other number types.
		Iterator iter = aGroups.iterator();
		while (iter.hasNext()) {
			TaskGroup group = (TaskGroup) iter.next();
			int groupid = group.getGroupID();
			if (!aAvailable.contains(new Integer(groupid))) {
				iter.remove();
			}
		}
	}

}
