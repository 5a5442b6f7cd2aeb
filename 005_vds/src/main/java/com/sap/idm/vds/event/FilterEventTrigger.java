/*
 * Trigger that builds an attribute map from an add, modify or delete request and tests it against
 * a filter parsed from a configured string. The map holds the request's attributes, each mapped to
 * a Vector of values, plus the request's DN as a one-element Vector under the key "dn".
 */
package com.sap.idm.vds.event;

import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.filter.MVDFilter;
import com.sap.idm.vds.filter.MVDFilterUtilities;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;

import java.util.HashMap;
import java.util.Vector;

/**
 * FilterEvent - This can be used in the eventTrigger config as to specify
 * to do certain actions when a filter matches accordingly.
 */
public class FilterEventTrigger extends EventTriggerConfig {

  MVDFilter mFilter;

  public FilterEventTrigger(String aFilter,String aUsergroups, String aOperations, String aResultcodes ) {

    super( aUsergroups, aOperations, aResultcodes);

    mFilter = MVDFilterUtilities.constructFilter(aFilter);

  }

  public boolean evaluate(MxRequest aOperation) {
    HashMap attributes = new HashMap();
    if (aOperation instanceof MxAdd) {
      MxAdd add = (MxAdd) aOperation;
      // putAll copies the entries into the local map, so adding "dn" below does not alter the
      // request's own map.
      attributes.putAll(add.getAttrSetAndValues().getAttrAndValues());
      Vector dnvector = new Vector();
      dnvector.add(add.getDn());
      attributes.put("dn", dnvector);
    } else if (aOperation instanceof MxModify) {
      MxModify mod = (MxModify) aOperation;
      //go through all the mods , add the resulting attributes
      Vector modvals = mod.getAttrAndModValues();
      // Each modification's values are copied into a new Vector under its attribute name. A later
      // modification of the same attribute replaces the earlier entry, and a "dn" attribute is
      // overwritten by the request's DN.
      for (int i=0; i < modvals.size();i++) {
        MVDModAttrValues val = (MVDModAttrValues) modvals.get(i);
        attributes.put(val.getAttrName(),new Vector(val));
      }
      Vector dnvector = new Vector();
      dnvector.add(mod.getDn());
      attributes.put("dn", dnvector);
    } else if (aOperation instanceof MxDelete) {
      // A delete carries no attributes, so only "dn" is available to the filter.
      MxDelete del = (MxDelete) aOperation;
      Vector dnvector = new Vector();
      dnvector.add(del.getDn());
      attributes.put("dn", dnvector);
    } else {
      // Any other request type never matches.
      return false;
    }
    return mFilter.evaluate(attributes);
  }

  public void setFilter(String aFilter) {
    mFilter =  MVDFilterUtilities.constructFilter(aFilter);
  }
}
