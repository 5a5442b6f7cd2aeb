/*
 * Base class for the failover and load-balancing strategies over a MVDTopMultiServerGroup held in
 * mParent. Subclasses must set mParent before any method here is used. They choose a group index
 * and return retry hints, while fillParams copies the chosen group's values into the request
 * arguments.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDHashMap;

import java.util.Vector;

public abstract class MVDTopMultiServerGroupAbstract
{
    MVDTopMultiServerGroup mParent =null;

    
    public Vector getMultiServerGroups() {
        return (mParent.getMultiServerGroups());
    }
    
    public abstract void setIndex(); 
    
    public abstract MVDHashMap getMultiServerParams(String dstype, MVDHashMap param);  
    
    /**
     * Copies values into param by position for the case-sensitive type names "ldap", "database"
     * and "dsmlv2"; any other type uses the LDAP keys. For example, "db1:sub" for "database" sets
     * DS_DATABASE=db1 and DS_SCOPE=sub. Only the database loop is bounded by its key count, so
     * extra database values are ignored.
     */
    protected void fillParams (MVDHashMap param, String dstype, Vector selectedDS) {
   

        if (dstype.equals ("ldap")  ) {
            for (int t=0; t<selectedDS.size();t++) {
                 param.put (mParent.ldapkeys[t], selectedDS.elementAt(t));
            }
        }
        else if (dstype.equals ("database") ) {
            for (int t=0; t<selectedDS.size() && t<mParent.databasekeys.length;t++) {
                 param.put (mParent.databasekeys[t], selectedDS.elementAt(t));
            }
        }
        else if (dstype.equals ("dsmlv2") ) {
            for (int t=0; t<selectedDS.size();t++) {
                 param.put (mParent.dsmlv2keys[t], selectedDS.elementAt(t));
            }
        }
        else {
            for (int t=0; t<selectedDS.size();t++) {
                 param.put(mParent.ldapkeys[t], selectedDS.elementAt(t));
            }
        }
    }


    /*
     * 
     * @param ds
     * @param bDataSourceIsUnavailable
     * @return 0 -> retry later, -999 -> repeat immediately 
     */
    public abstract long setNextDS(MVDDataSource ds, boolean bDataSourceIsUnavailable) ;


        }
