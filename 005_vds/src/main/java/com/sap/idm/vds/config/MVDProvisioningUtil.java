package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOrderedHashMap;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxAttrSet;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.operations.MVDAddOperation;
import com.sap.idm.vds.operations.MVDCommonAMDOperation;
import com.sap.idm.vds.operations.MVDModifyOperation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Helper methods that build the provisioning requests (and their rollbacks)
 * derived from an original add, modify or delete operation.
 */  
public class MVDProvisioningUtil {

    /**
     * A helper function that creates a delete request for the entry in the provisioning target source.
     * @param origop the operation that needs provisioning updates
     * @param cpuxElem the provisioning line
     * @param virtualPath the path which must be applied 
     * @return the delete request
     * @throws Exception if the original operation type is invalid
    */
	public static MxRequest constructDeleteRequest(MVDCommonAMDOperation origop, MVDProvisioningUpdateElem cpuxElem, String virtualPath) throws Exception {
	    MxDelete memberDelete = new MxDelete();
        MVDSource elemSource = cpuxElem.Source();
        // All three request builders derive the target DN the same way, from the original request
        // DN, the source's nested DN and the virtual path.
        String fixedDn = 
            MVDUtilities.fixStartingPoint(origop.getDNOfTheOriginalRequest(), elemSource.getNestedDN(),virtualPath);
        String originalOp = origop.getAMDType();
        // A delete needs only the DN, so all three known types build the same request. These
        // branches just accept the type; any other type throws.
        if(originalOp.equalsIgnoreCase("ADD")) { 
           
        } else if(originalOp.equalsIgnoreCase("MODIFY")) { 

        } else if(originalOp.equalsIgnoreCase("DELETE")) { 
              
        } else {
          // This is invalid operation type:
          MVDLogger.Log("Provisioning: Could not create a delete request - invalid operation type:" + originalOp, 
    		           3);
          throw new Exception("Invalid operation type");
        }
        memberDelete.setDn(fixedDn);
        return memberDelete;
         
	}
	
    /**
     * A helper function that creates a modify request for the entry in the provisioning target source,
     * keeping only the attributes handled by the provisioning line.
     * @param origop the operation that needs provisioning updates
     * @param cpuxElem the provisioning line
     * @param virtualPath the path which must be applied 
     * @return the modify request
     * @throws Exception if the original operation is a delete or has an invalid type
    */
    public static MxRequest constructModifyRequest(MVDCommonAMDOperation origop, MVDProvisioningUpdateElem cpuxElem, String virtualPath) throws Exception {
        MxModify memberModify = new MxModify();
        MVDSource elemSource = cpuxElem.Source();
        String fixedDn = 
            MVDUtilities.fixStartingPoint(origop.getDNOfTheOriginalRequest(), elemSource.getNestedDN(),virtualPath);
        String originalOp = origop.getAMDType();
        if(originalOp.equalsIgnoreCase("ADD")) { 

          // Create a modify:
          memberModify.setDn(fixedDn);

       	  // Prepare the Add operation:
            MxAdd addreq = ((MVDAddOperation)origop).getOriginalAddRequest();

            MxAttrSet attrSet = addreq.getAttrSetAndValues();

            Vector convertedVector = new Vector();
            MVDModAttrValues modAttr;
            Vector aVal;
            String aName;

              // Copy the values for the corresponding attributes as replace:
              boolean acceptAll = false;
              // An empty attribute list or "*" means every attribute is carried over.
              if(cpuxElem.Attributes().size() == 0 || cpuxElem.Attributes().contains("*")) {
                acceptAll = true;
              }

              // Each added attribute becomes one modification of type 2 holding all its values.
              // Names are compared case sensitively with the lowercase list, so "Mail" in the add
              // passes only when everything is accepted.
              for(Iterator i = attrSet.getAttrAndValues().keySet().iterator(); i.hasNext(); ) {
                aName = (String) i.next();

                if(acceptAll || cpuxElem.Attributes().contains(aName)) {
                  aVal = attrSet.getAttrValues(aName);
                  modAttr = new MVDModAttrValues();
                  modAttr.setAttrName(aName);
                  modAttr.setModType(2);
                  modAttr.addAll(aVal);
                  convertedVector.add(modAttr);
                }
              }
            // The name list is built only when this log level is on, so the string work is skipped
            // otherwise.
            if(MVDLogger.IsLogging(2)) {
              		String s = ""; 
        			for (int x = 0; x < convertedVector.size(); x++) {
                        MVDModAttrValues oneOfModifications = (MVDModAttrValues) convertedVector.elementAt(x);
                        String aname = oneOfModifications.getAttrName();
                        if (s.length() > 0) s = s + ",";
                        s += aname;
        			}
            		MVDLogger.Log(
           			"Cleaning by the target source (add) :"
           			+ s,
        			2);
        	}
           memberModify.setAttrAndModValues(convertedVector);

        } else if(originalOp.equalsIgnoreCase("MODIFY")) { 

          // Create a modify for the virtual entry (reuse the data from original request):
       	  MxModify modreq = ((MVDModifyOperation)origop).getOriginalModifyRequest();
          memberModify = (MxModify) modreq.clone();
          memberModify.setDn(fixedDn);

	      boolean acceptAll = false;
          if(cpuxElem.Attributes().size() == 0 || cpuxElem.Attributes().contains("*")) {
	        acceptAll = true;
          }
	      Vector candidates = memberModify.getAttrAndModValues();
          for (int x = 0; x < candidates.size(); x++) {
	         MVDModAttrValues oneOfModifications = (MVDModAttrValues) candidates.elementAt(x);
	         String aname = oneOfModifications.getAttrName();
             if(!acceptAll && !cpuxElem.Attributes().contains(aname)) {
               // Drop modifications of attributes not handled by the target source:
			   candidates.removeElement(oneOfModifications);
               // Removal shifts the later elements left, so x is stepped back to check the one
               // that moved in. For example, removing b at x=1 from [a,b,c] puts c at index 1.
               x--;
             }
	      }
       	  if(MVDLogger.IsLogging(2)) {
             		String s = ""; 
        			for (int x = 0; x < candidates.size(); x++) {
                        MVDModAttrValues oneOfModifications = (MVDModAttrValues) candidates.elementAt(x);
                        String aname = oneOfModifications.getAttrName();
                        if (s.length() > 0) s = s + ",";
                        s += aname;
        			}
            		MVDLogger.Log(
           			"Cleaning by the target source (modify) :"
           			+ s,
        			2);
        	}
          
        } else if(originalOp.equalsIgnoreCase("DELETE")) { 

            // An original delete carries no attributes to send as a modify.
            MVDLogger.Log("Provisioning: Could not create a complex member (MODIFY on DELETE operation)", 
    		           3);
            throw new Exception("Could not create a complex member (MODIFY on DELETE operation)");
            
        } else {
          // This is invalid operation type:
          MVDLogger.Log("Provisioning: Could not create a modify request - invalid operation type:" + originalOp, 
    		           3);
          throw new Exception("Invalid operation type");
        }
        return memberModify;
    }

	
    /**
     * A helper function that creates an add request for the entry in the provisioning target source,
     * keeping only the attributes handled by the provisioning line.
     * @param origop the operation that needs provisioning updates
     * @param cpuxElem the provisioning line
     * @param virtualPath the path which must be applied 
     * @return the add request
     * @throws Exception if the original operation is a delete or has an invalid type
    */
    public static MxRequest constructAddRequest(MVDCommonAMDOperation origop, MVDProvisioningUpdateElem cpuxElem, String virtualPath) throws Exception {
        MxAdd memberAdd = new MxAdd();
        MVDSource elemSource = cpuxElem.Source();
        String fixedDn = 
            MVDUtilities.fixStartingPoint(origop.getDNOfTheOriginalRequest(), elemSource.getNestedDN(),virtualPath);
        String originalOp = origop.getAMDType();
        if(originalOp.equalsIgnoreCase("ADD")) { 

       		  // Prepare the Add operation:
        	  MxAdd addreq = ((MVDAddOperation)origop).getOriginalAddRequest();

              memberAdd = (MxAdd) addreq.clone();
              memberAdd.setDn(fixedDn);
              HashMap candidates = memberAdd.getAttrSetAndValues().getAttrAndValues();
              // Keep only the attributes handled by the target source:
              if(!(cpuxElem.Attributes().size() == 0 ||  cpuxElem.Attributes().contains("*"))) { 
               // retainAll on the key set view removes the map entries themselves. Attributes not
               // in the list are dropped from memberAdd.
               candidates.keySet().retainAll(cpuxElem.Attributes());
       	  	   MVDLogger.Log(
		      "Cleaning by the target source (add) :"
 		      + candidates.keySet().toString(),
  		      2);
			  }


        } else if(originalOp.equalsIgnoreCase("MODIFY")) { 

          // Create an add for the virtual entry (reuse the data from original request):
          memberAdd.setDn(fixedDn);

       	  boolean acceptAll = false;
          if(cpuxElem.Attributes().size() == 0 ||  cpuxElem.Attributes().contains("*")) {
	        acceptAll = true;
          }

          MxModify modreq = ((MVDModifyOperation)origop).getOriginalModifyRequest();
	      Vector vvv = modreq.getAttrAndModValues();
          for (int x = 0; x < vvv.size(); x++) {
	         MVDModAttrValues oneOfModifications = (MVDModAttrValues) vvv.elementAt(x);
	         String aname = oneOfModifications.getAttrName();
             if(acceptAll || cpuxElem.Attributes().contains(aname)) {
               // The modification type is not looked at: all the listed values, even for a delete
               // modification, become values of the added attribute.
               Vector v = new Vector(oneOfModifications); 
               memberAdd.getAttrSetAndValues().setAttrValue(aname ,true, v);
             }
	      }

       	  MVDLogger.Log(
		     "Cleaning by the target source (modify) :"
 		     + memberAdd.getAttrSetAndValues().getAttributes().toString(),
  		     2);

        } else if(originalOp.equalsIgnoreCase("DELETE")) { 

            MVDLogger.Log("Provisioning: Could not create a complex member (ADD on DELETE operation)", 
    		           3);
            throw new Exception("Could not create a complex member (ADD on DELETE operation)");
            
        } else {
          // This is invalid operation type:
          MVDLogger.Log("Provisioning: Could not create a add request - invalid operation type:" + originalOp, 
    		           3);
          throw new Exception("Invalid operation type");
        }
        return memberAdd;
    }


	
    /**
     * A helper function that creates the rollback for a provisioning delete. Only "ignore" is supported.
     * @param origop the operation that needs provisioning updates
     * @param cpuxElem the provisioning line
     * @param desiredRollback the rollback operation
     * @param virtualPath the path which must be applied 
     * @return null, as no rollback request is needed
     * @throws Exception for any rollback other than "ignore"
    */
    public static MVDProvisionExecElem constructDeleteRollbackRequest(MVDCommonAMDOperation origop, MVDProvisioningUpdateElem cpuxElem, String desiredRollback, String virtualPath) throws Exception {
       
      // Only "ignore" is accepted; null means no rollback entry.
      if(desiredRollback.equalsIgnoreCase("ignore")) {
        return null;
       } else {
        // This is invalid operation type:
        MVDLogger.Log("Provisioning: Could not create a rollback " + desiredRollback + " on DELETE operation", 
   		           3);
        throw new Exception("Invalid rollback type: " + desiredRollback );
      }
    }	
	
	
    /**
     * A helper function that creates the rollback for a provisioning add: a delete request or nothing.
     * @param origop the operation that needs provisioning updates
     * @param cpuxElem the provisioning line
     * @param desiredRollback the rollback operation, "delete" or "ignore"
     * @param virtualPath the path which must be applied 
     * @return the rollback element, or null for "ignore"
     * @throws Exception if the rollback cannot be created
    */
    public static MVDProvisionExecElem constructAddRollbackRequest(MVDCommonAMDOperation origop, MVDProvisioningUpdateElem cpuxElem, String desiredRollback, String virtualPath) throws Exception {
       
      try {
      // Undoing a provisioning add means deleting the entry at the same derived DN.
      if(desiredRollback.equalsIgnoreCase("delete")) {
        MxRequest memberTransaction = constructDeleteRequest(origop, cpuxElem, virtualPath);
        MVDProvisionExecElem retElem = new MVDProvisionExecElem();
        retElem.setRequest(memberTransaction);
        retElem.setSource(cpuxElem.Source());
        return retElem;
      } else if(desiredRollback.equalsIgnoreCase("ignore")) {
        return null;
      } else {
        // This is invalid operation type:
    	MVDLogger.Log("Provisioning: Could not create a rollback " + desiredRollback + " on ADD operation", 
    	           3);
        throw new Exception("Invalid rollback type: " + desiredRollback );
      }
      } catch(Exception e) {
         // This is invalid operation type:
    	 MVDLogger.Log("Provisioning: Could not create a rollback " + desiredRollback + " on ADD operation", 
    	           3);
       // Every failure, including the invalid type just above, is logged a second time and
       // rethrown. The new message replaces the cause's.
       throw new Exception("Could not create a rollback " + desiredRollback + " on ADD operation");
      }

    }	
	

    /**
     * The rollback of a provisioning modify is handled like that of an add: "delete" removes the
     * target entry, "ignore" gives null, and any other value throws. The previous attribute values
     * are not restored.
     */
    public static MVDProvisionExecElem constructModifyRollbackRequest(MVDCommonAMDOperation origop, MVDProvisioningUpdateElem cpuxElem, String desiredRollback, String virtualPath) throws Exception {
       
      try {
      if(desiredRollback.equalsIgnoreCase("delete")) {
        MxRequest memberTransaction = constructDeleteRequest(origop, cpuxElem, virtualPath);
        MVDProvisionExecElem retElem = new MVDProvisionExecElem();
        retElem.setRequest(memberTransaction);
        retElem.setSource(cpuxElem.Source());
        return retElem;
      } else if(desiredRollback.equalsIgnoreCase("ignore")) {
        return null;
      } else {
        // This is invalid operation type:
    	MVDLogger.Log("Provisioning: Could not create a rollback " + desiredRollback + " on MODIFY operation", 
    	           3);
        throw new Exception("Invalid rollback type: " + desiredRollback );
      }
      } catch(Exception e) {
        // This is invalid operation type:
    	MVDLogger.Log("Provisioning: Could not create a rollback " + desiredRollback + " on MODIFY operation", 
    	           3);
        throw new Exception("Could not create a rollback " + desiredRollback + " on MODIFY operation");
      }
		
    }	


	
	
    /**
     * A helper function that creates a provisioning request for the provisioning namespace
     * together with its rollback, and stores both in the given map.
     * @param origop the operation that needs provisioning updates
     * @param cpuxElem the provisioning line
     * @param desiredOperation one of DELETE, ADD, MODIFY
     * @param revereseOperation in case of an error that needs a rollback, apply this one
     * @param operations a map containing all the provisioning operations and what is for rollback 
     * @param virtualPath the path which must be applied 
     * @return -1 in case of failure, 0 in case of success
    */
    public static int constructComplexRequest(MVDCommonAMDOperation origop, MVDProvisioningUpdateElem cpuxElem, String desiredOperation, String revereseOperation, MVDOrderedHashMap operations, String virtualPath) {
	  
      try {
      	MxRequest request;
        MVDProvisionExecElem elem;

      	MVDSource elemSource = cpuxElem.Source();
      	
       // The operation name is matched ignoring case.
       if(desiredOperation.equalsIgnoreCase("DELETE")) {
      	request = constructDeleteRequest(origop, cpuxElem, virtualPath);
    	 // The request is built before its rollback. If either throws, nothing is put into the
    	 // map.
    	 elem = constructDeleteRollbackRequest(origop, cpuxElem, revereseOperation, virtualPath);
    	} else if(desiredOperation.equalsIgnoreCase("ADD")) {
    	 request = constructAddRequest(origop, cpuxElem, virtualPath);
    	 elem = constructAddRollbackRequest(origop, cpuxElem, revereseOperation, virtualPath);
    	} else if(desiredOperation.equalsIgnoreCase("MODIFY")) {
    	 request = constructModifyRequest(origop, cpuxElem, virtualPath);
    	 elem = constructModifyRollbackRequest(origop, cpuxElem, revereseOperation, virtualPath);
    	} else {
    	  MVDLogger.Log("Provisioning: Could not create a complex member:" + desiredOperation, 
  		           3);
          return -1;
    	}
    	
        MVDProvisionExecElem cxelem = new MVDProvisionExecElem();
        cxelem.setRequest(request);
        cxelem.setSource(elemSource);
        // The key is the request with its source, and the value is its rollback, which is null for
        // "ignore".
        operations.put(cxelem, elem);

        return 0;
    	
      } catch(Exception ignore) {
   	   MVDLogger.Log("Provisioning: Could not create a complex member: " + desiredOperation + " OR needed rollback operation:" + revereseOperation, 
  		           3);
       // Every exception ends here as -1, so the caller cannot tell whether the request or the
       // rollback failed.
       return -1;
      }


   }

}
