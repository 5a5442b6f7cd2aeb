/*
 * Extends the configuration transfer object so that its global constants and repositories can be
 * built up step by step. Each kind is held in its own list, seeded from the constructor arrays and
 * extended by the add methods. The overridden getters read only these lists and copy them into new
 * arrays on every call. Items added after construction therefore show up in later getter results.
 */
package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Config;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Constant;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * This class extends the JMX DTO for configuration (SAP_ITSAM_IDM_Config) to provide additional functionality.  
 *
 */
public class Configuration extends SAP_ITSAM_IDM_Config {
    
    /**
     * Raw lists keep insertion order and accept duplicates and nulls; nothing here checks for
     * either.
     */
    private List mGlobalConstants = new ArrayList();
    private List mRepositories = new ArrayList();

    public Configuration() {
        super();
    }
    
    /**
     * The arrays go to the superclass as given, while their elements are also copied into the
     * lists. Replacing an element of a passed array later does not change what the getters return.
     */
    public Configuration(String ConfigID, SAP_ITSAM_IDM_Constant[] GlobalConstants,
                         Date LExpTmst, String LExpUID, String LExpComment, boolean IsChanged,
                         SAP_ITSAM_IDM_Repository[] Repositories, String MethodParametersId, String Caption,
                         String Description, String ElementName){

        super(ConfigID, GlobalConstants, LExpTmst, LExpUID, LExpComment, IsChanged, Repositories, MethodParametersId,
              Caption, Description, ElementName);
        // A null array leaves the list empty, so the getter then returns a zero-length array
        // instead of null.
        if (GlobalConstants != null) {
            mGlobalConstants.addAll(Arrays.asList(GlobalConstants));
        }
        if (Repositories != null) {
            mRepositories.addAll(Arrays.asList(Repositories));
        }
    }

    public void addGlobalConstant(SAP_ITSAM_IDM_Constant globalConstant) {
        mGlobalConstants.add(globalConstant);
    }
    
    public void addRepository(SAP_ITSAM_IDM_Repository repository) {
        mRepositories.add(repository);
    }

    /**
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Config#getGlobalConstants()
     */
    @Override
    public SAP_ITSAM_IDM_Constant[] getGlobalConstants() {
        if(mGlobalConstants != null){
            // The array is sized to the list, so toArray fills and returns that same array. The
            // cast is needed because the list is raw. Each call builds a new array, so callers can
            // change it without touching the list.
            SAP_ITSAM_IDM_Constant[] result = new SAP_ITSAM_IDM_Constant[mGlobalConstants.size()];
            result = (SAP_ITSAM_IDM_Constant[]) mGlobalConstants.toArray(result);
            return result;
        }
        return new SAP_ITSAM_IDM_Constant[0];
    }

    /**
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Config#getRepositories()
     */
    @Override
    public SAP_ITSAM_IDM_Repository[] getRepositories() {
        if(mRepositories != null){
            SAP_ITSAM_IDM_Repository[] result = new SAP_ITSAM_IDM_Repository[mRepositories.size()];
            result = (SAP_ITSAM_IDM_Repository[]) mRepositories.toArray(result);
            return result;
        }
        return new SAP_ITSAM_IDM_Repository[0];
    }

}
