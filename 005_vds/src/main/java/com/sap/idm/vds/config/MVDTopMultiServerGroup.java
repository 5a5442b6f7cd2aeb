/*
 * Describes one multi server group: a list of alternative server parameter sets plus a retry time,
 * used by the failover and load-balancing data sources through MVDTopMultiServerGroupAbstract. The
 * group text holds groups separated by ';' and values within a group separated by ':'. Each group
 * is stored as a Vector of strings in mMultiServerGroups. Instances are either built from a
 * definition string, which registers them directly in MVDTopMultiServerGroupList, or filled field
 * by field by that list's XML reader.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;

import java.util.Vector;

/**
 * Top data source MultiServerGroup .
 * <p>
 * The Top Multi Server Group allows us to define how to access a data source in case it is a multi server group.
 * The server groups are separated by ';'.
 */
public class MVDTopMultiServerGroup {

    /* Parameter names filled from a selected server group, by data source type */
    protected final String[] ldapkeys = {"DS_SERVER", "DS_PORT", "DS_USER", "DS_PASSWORD"};
    /**
     * fillParams in MVDTopMultiServerGroupAbstract maps these keys to group values by position.
     */
    protected final String[] databasekeys = {"DS_DATABASE", "DS_SCOPE"};
    protected final String[] dsmlv2keys = {"DS_URL", "DS_USER", "DS_SCHEMA"};

    public MVDTopMultiServerGroup() {
    }

    /**
     * Splits the definition on '!' into the server text and an optional retry time in seconds. For
     * example, "Host1:389;Host2:389!60" gives the name "host1:389;host2:389!60" and a retry time
     * of 60000 ms. Without '!', the name ends in "!300", and mRetryTime keeps its field default.
     * Field initializers run before this body, even though they are declared below it.
     */
    public MVDTopMultiServerGroup(String aMultiServerDefinition)
            throws MVDConfigException {
        Vector defvector = MVDUtil.splitString(aMultiServerDefinition, "!");


        String definitionpart = (String) defvector.elementAt(0);
        String retrytimepart = "300";
        if (defvector.size() > 1) {
            retrytimepart = (String) defvector.elementAt(1);
        }
        mName = definitionpart.toLowerCase() + "!" + retrytimepart;
        setMultiServerGroupString(definitionpart);

        if (defvector.size() > 1) {
            mRetryTime = Integer.parseInt(retrytimepart) * 1000;
        }

        try {
            // Registration is keyed by the group's name. A name that is already present is still
            // replaced, because Hashtable.put stores the entry before the check, and the resulting
            // exception is discarded here.
            MVDTopMultiServerGroupList.put(mName, this);
        } catch (Exception e) {
        }
    }
        /**
         * This default stays in place unless an ID element is read, so groups without an ID all
         * share this key.
         */
        protected int mID = - 1122;
        protected String mName = "";
        protected long mRetryTime = 300000;
        protected String mMultiServerGroupString = "";
        /* This collection contains Multi server group parameters */
        protected Vector mMultiServerGroups = new Vector();

        /**
         * A value of -1 means the group is not yet used. The first call to setMultipleServerType
         * fixes the type, and later calls are only logged at level 7.
         */
        private int mMultipleServerType = -1;

  public void setMultipleServerType (int i){
      if (mMultipleServerType!=-1) {
          MVDLogger.Log("This multi user group is already used !" ,7);
          return;
      }
      mMultipleServerType = i;
  }

  public int getMultipleServerType(){
      return mMultipleServerType;
  }

        public int getID() {
            return mID;
        }

        public String getName() {
            return mName;
        }

        public long getRetryTime() {
            return mRetryTime;
        }

        public String getMultiServerGroupString() {
            return mMultiServerGroupString;
        }

        /**
         * Returns the live Vector, not a copy, so callers that index into it see later additions.
         */
        public Vector getMultiServerGroups() {
            return mMultiServerGroups;
        }

        public void setID(int id) {
            mID = id;
        }

        public void setName(String aName) {
            mName = aName;
        }

        /**
         * Converts seconds to milliseconds. A non-numeric value throws NumberFormatException.
         */
        public void setRetryTime(String aRetry) {
            mRetryTime = Integer.parseInt(aRetry) * 1000;
        }

        public void setMultiServerGroupString(String aMultiServerGroupString) {
            mMultiServerGroupString = aMultiServerGroupString;
            setMultiServerGroups();
        }
        
        /**
         * Appends to mMultiServerGroups without clearing it, so setting the group string twice
         * keeps the groups from both calls.
         */
        private void setMultiServerGroups() {
            // groups are separated by ';', the values within a group by ':'
            Vector MultiServerGrouplist = MVDUtil.splitString(mMultiServerGroupString, ";");
            for (int xi = 0; xi < MultiServerGrouplist.size(); xi++) {
                String MultiServerGroupConfig = (String) MultiServerGrouplist.elementAt(xi);
                Vector MultiServerGroup = MVDUtil.splitString(MultiServerGroupConfig, ":");
                mMultiServerGroups.add(MultiServerGroup);

            }

        }
 }
