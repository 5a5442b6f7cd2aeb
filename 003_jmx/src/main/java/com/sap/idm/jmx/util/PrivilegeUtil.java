package com.sap.idm.jmx.util;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.EntryUtil;
import com.sap.idm.jmx.ic.entities.KeyValuePair;

import java.util.HashSet;
import java.util.Set;

/**
 * The UI privileges of the logged-in user (SYSTEM_PARAMS_R, SYSTEM_PARAMS_RW, TRACE_DATA,
 * THRESHOLD_DATA, TRANSPORT_EXPORT, TRANSPORT_IMPORT, MX_PRIV:WD:MSGTEMPLATE:R/RW, ...), as
 * EntryUtil.getTabVisibility evaluates them from the user's MX_PRIVILEGE assignments.
 */
public class PrivilegeUtil {

	private int mCurrentUserMsKey;

	private Set mPrivileges = new HashSet();

	private PrivilegeUtil(int aCurrentUserMsKey, KeyValuePair[] aVisibility) {
		mCurrentUserMsKey = aCurrentUserMsKey;
		for (int i = 0; i < aVisibility.length; i++) {
			if (Boolean.valueOf(aVisibility[i].getValue()).booleanValue()) {
				mPrivileges.add(aVisibility[i].getKey());
			}
		}
	}

	/**
	 * Evaluates the privileges of the logged-in user.
	 * 
	 * @param aLocale the locale of the user
	 * @return the privileges of the user
	 * @throws IdmException if the user is not found in the identity store, or is neither a
	 *             workflow user nor a monitoring user
	 */
	public static PrivilegeUtil instance(String aLocale) throws IdmException {
		int mskey = EntryUtil.getMskeyForCurrentUser(aLocale);
		return new PrivilegeUtil(mskey, EntryUtil.getTabVisibility(aLocale, mskey));
	}

	/**
	 * @param aPrivilege the privilege name, e.g. SYSTEM_PARAMS_RW
	 * @return true if the user has the privilege
	 */
	public boolean hasPrivilege(String aPrivilege) {
		return mPrivileges.contains(aPrivilege);
	}

	/**
	 * @return the mskey of the logged-in user, -1 for the anonymous user
	 */
	public int getCurrentUserMsKey() {
		return mCurrentUserMsKey;
	}
}
