package com.sap.idm.extension.api;

import java.util.Locale;

/**
 * Read access to the entries of the identity store for customer extension
 * code, with the access rights of the current user. Obtained from
 * {@link com.sap.idm.extension.IdMFactory#getEntryFactory()}. The methods
 * return <code>null</code> or an empty result when the entry cannot be read.
 */
public interface IEntryFactory {

    /**
     * @param aFollowReferences for a reference attribute, return the referenced
     *        entries' names instead of their mskeys
     * @return the values of the attribute of the entry
     */
    String[] getValueForEntry(Locale aLocale, int aMskey, String aAttrName, boolean aFollowReferences);

    /**
     * @param aExcludeAttributes attributes not to read
     * @return the entry with its attribute values
     */
    Entry getEntry(Locale aLocale, int aMskey, String[] aExcludeAttributes);

    /**
     * @return the entry with all its attribute values
     */
    Entry getEntry(Locale aLocale, int aMskey);

    /**
     * @param aAssignmentType bit mask: 1 direct, 2 inherited, 4 through dynamic groups
     * @return the roles of the entry
     */
    IdMReference[] getRoles(Locale aLocale, int aMskey, int aAssignmentType);

    /**
     * @param aEntryType the entry type of the members
     * @param aAssignmentType bit mask: 1 direct, 2 inherited, 4 through groups
     * @return the members of the role
     */
    IdMReference[] getRoleMembers(Locale aLocale, int aMskey, String aEntryType, int aAssignmentType);

    /**
     * @param aAssignmentType bit mask: 1 direct, 2 inherited
     * @return the privileges of the entry
     */
    IdMReference[] getPrivileges(Locale aLocale, int aMskey, int aAssignmentType);

    /**
     * @param aEntryType the entry type of the members
     * @param aAssignmentType bit mask: 1 direct, 2 inherited
     * @return the members of the privilege
     */
    IdMReference[] getPrivilegeMembers(Locale aLocale, int aMskey, String aEntryType, int aAssignmentType);

    /**
     * @return the groups of the entry
     */
    IdMReference[] getGroups(Locale aLocale, int aMskey);

    /**
     * @return the dynamic groups of the entry
     */
    IdMReference[] getDynamicGroups(Locale aLocale, int aMskey);

    /**
     * @return the persons that are members of the group
     */
    IdMReference[] getGroupMembers(Locale aLocale, int aMskey);
}
