package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxAttrSet;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxEntry;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxSearch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.spml.AddRequest;
import org.openspml.v2.msg.spml.AddResponse;
import org.openspml.v2.msg.spml.DeleteRequest;
import org.openspml.v2.msg.spml.DeleteResponse;
import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.Modification;
import org.openspml.v2.msg.spml.ModifyRequest;
import org.openspml.v2.msg.spml.ModifyResponse;
import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spmlsearch.SearchQuery;
import org.openspml.v2.msg.spmlsearch.SearchRequest;
import org.openspml.v2.msg.spmlsearch.SearchResponse;
import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.openspml.v2.profiles.dsml.DSMLAttr;
import org.openspml.v2.profiles.dsml.DSMLValue;
import org.openspml.v2.util.xml.ReflectiveDOMXMLUnmarshaller;
import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;

/**
 * Utility class enclosing SPML v2 and DSML request and response transformation 
 * methods from and to MxSPML requests and responses in MVD core.
 */
public class MxSPMLv2_DSMLTranformUtil {
	
	//Initialize the patching mode
	private static String mPatchingMode = "";

	/**
	 * Tranforms incomming SPML v2 requests into MxRequest objects for
	 * processing within MVD
	 * @param aRequest	the incomming request
	 * @param aSessionGlobals	current session globals
	 * @return MxRequest[] array of MxRequest objects
	 */
	public static MxRequest[] RequestTransform(Object aRequest, Object aSessionGlobals){
		MxRequest[] mxReqs = null;
		//read the patching mode 
		mPatchingMode = MVDGlobals.getGlobalParameter("GLOBAL_UNDERLINE_PATCHING", "SAP");
		
		try {
			//Get string representation of the request
			HashMap sessionGlobals = (HashMap) aSessionGlobals;
			String spmlRequest = null;
			String clientIP = null;
			
			//Data used to store tracking information
			Vector values = new Vector();
			
			if (aRequest instanceof String)
				spmlRequest = (String) aRequest;
			else {
				spmlRequest = ((HashMap) aRequest).get("MESSAGE").toString();
				clientIP = ((HashMap) aRequest).get("CLIENT_IP").toString();
			}
			
			// SPML v1 requests are not supported by this transformation class.
			if (spmlRequest.indexOf("urn:oasis:names:tc:SPML:1:0") != -1) {
				sessionGlobals.put("TRANSFORMATIONERROR",
						"SPMLv1");
				MVDLogger
						.Log(
								"Request type is SPML v1 and not supported by the service. " +
								"To support SPML v1 requests deploy the web service with the " +
								"MxSPMLTransformClass transformation class.",
								7);
				return mxReqs;
			}
			
			//Reject anything that is not an SPML v2 request
			if (spmlRequest.indexOf("\"urn:oasis:names:tc:SPML:2:0\"") == -1) {
				//this is not SPML v2 request, check if it is DSML
				if (spmlRequest.indexOf("urn:oasis:names:tc:DSML:2:0:core") != -1) {
					sessionGlobals.put("TRANSFORMATIONERROR",
							"DSML");
					MVDLogger
							.Log(
									"Request type is DSML v2 and not supported by the web service. " +
									"To support DSML v2 requests deploy the web service with the " +
									"MxDSMLv2TransformClass transformation class.",
									7);
				} else {
					sessionGlobals
							.put("TRANSFORMATIONERROR", "UNDEFINED");
					MVDLogger
							.Log(
									"Request type is not supported by the web service. " +
									"Deploy the web service with a customized transformation class to " +
									"solve the problem.",
									7);
				}
				return mxReqs;
			}
			
			//Get the registered object factory
			org.openspml.v2.util.xml.ObjectFactory factory = org.openspml.v2.util.xml.ObjectFactory
					.getInstance();
			factory.register(new DSMLProfileRegistrar());
			//Ummaransaller used to return request object from SPMLv2 requests
			ReflectiveDOMXMLUnmarshaller unMarshaller = new ReflectiveDOMXMLUnmarshaller();
			org.openspml.v2.msg.spml.Request request = (org.openspml.v2.msg.spml.Request) unMarshaller
					.unmarshall(spmlRequest);
			values.add("SINGLE");
			values.add(new Vector());
			sessionGlobals.put(aRequest, values);
			
			//Create MVD request
			mxReqs = new MxRequest[] { RequestTransform(aRequest,
					request, sessionGlobals) };
			
		} catch (Exception e) {
			e.printStackTrace();
			MVDLogger.Debug("Could not transform SPML v2 request");
			((HashMap) aSessionGlobals).put("TRANSFORMATIONERROR", "UNDEFINED");
		}
		return mxReqs;
	}
	
	/**
	 * Inner request transform method
	 * @param aOrgReq
	 * @param aSPMLRequest
	 * @param aSessionGlobals
	 */
	private static MxRequest RequestTransform(Object aOrgReq, Request aSPMLRequest, HashMap aSessionGlobals) {
		MxRequest request = null;
		String requestType = "";
		
		try {
			//Tranform the SPML
			if (aSPMLRequest instanceof SearchRequest) {
				requestType = "search";
				request = transformSearchRequest(aOrgReq, aSPMLRequest, aSessionGlobals);
			} else {
				//Request is Add, Del, Modify operations
				//Get the sessionglobals and track
				Vector values = (Vector) aSessionGlobals.get(aOrgReq);
				Vector actions = (Vector) values.get(1);
				
				//Transform SPML v2 request into MVD request
				if (aSPMLRequest instanceof AddRequest) {
					requestType = "add";
					actions.add("MxAdd");
					request = transformAddRequest(aOrgReq, aSPMLRequest);
				}
				else if (aSPMLRequest instanceof DeleteRequest){
					requestType = "delete";
					actions.add("MxDelete");
					request = transformDelRequest(aSPMLRequest);
				}
				else {
					requestType = "modify";
					actions.add("MxModify");
					request = transformModRequest(aSPMLRequest);
				}
					
				//Update globals with tracking information
				values.set(1, actions);
				aSessionGlobals.put(aOrgReq, values);
	        }
		} catch (Exception e) {
			e.printStackTrace();
			MVDLogger.Debug("Error transforming SPML " + requestType + " request.");
			throw new RuntimeException(e);
		}
		return request;
	}
	
	/**
	 * Method for search request transformation.
	 * @param aOrgReq
	 * @param aSPMLRequest
	 * @param aSessionGlobals
	 * @throws Exception
	 */
	private static MxRequest transformSearchRequest(Object aOrgReq, Request aSPMLRequest, HashMap aSessionGlobals) throws Exception{
		Vector values = (Vector) aSessionGlobals.get(aOrgReq);
		//Vector to store the attribute names
		Vector reqAttrs = new Vector();
		
		SearchRequest spmlRequest = (SearchRequest) aSPMLRequest;
		//Initialize the Search message
        MxSearch search = new MxSearch();
        
        // Retrieve the query from the unmarshalled request
        SearchQuery query = spmlRequest.getQuery();
        
       int sizeLimit = spmlRequest.getMaxSelect();
       if (sizeLimit > 0)
           search.setSizeLimit(sizeLimit);
        
       // Get the starting point (fully qualified DN of root level)
       String startingPoint = query.getBasePsoID() == null ? null : query.getBasePsoID().getID();
       if (startingPoint == null)
           startingPoint = "";
       search.setStartingPoint(startingPoint);
        
       // Map the SPML search scope to the MVD scope value
       int scope = 0; // default
       if (query.getScope() == org.openspml.v2.msg.spmlsearch.Scope.ONELEVEL)
           scope = 1;
       else
           if (query.getScope() == org.openspml.v2.msg.spmlsearch.Scope.SUBTREE)
               scope = 2;
      
       search.setOperationScope(scope);
       
       // Get the children of type OpenContentElement
       org.openspml.v2.msg.OpenContentElement[] contents = query.getOpenContentElements();

       for(int i=0; i<contents.length; i++)
       {
           org.openspml.v2.msg.OpenContentElement content = contents[i];
           if(content instanceof org.openspml.v2.profiles.dsml.AttributeDescriptions)
           {
               // content is of type DSMLAttribDescrs
               // containing all requested attributes
               org.openspml.v2.profiles.dsml.AttributeDescriptions attrDescs =
               (org.openspml.v2.profiles.dsml.AttributeDescriptions) content;

            org.openspml.v2.profiles.dsml.AttributeDescription[] spmlAttrs = attrDescs.getAttributeDescriptions();
                   
            for(int attrCounter = 0; attrCounter < spmlAttrs.length; attrCounter++){
            	org.openspml.v2.profiles.dsml.AttributeDescription spmlAttr = spmlAttrs[attrCounter];
            	
				//Patch the reserved names back
				//Get the original attribute name
            	String attributeName = spmlAttr.getName();
				
				if (containsMxDashAttrs(attributeName)){
					MVDLogger.Debug("Attribute name before patching " + attributeName);
					attributeName = MVDUtil.replace(attributeName, "-", "_");
					attributeName = MVDUtil.replace(attributeName, "&#95", "_");
					MVDLogger.Debug("Attribute name after patching " + attributeName);
				}
            	 //Add that attribute to vector  
	              reqAttrs.add(attributeName);
            }
                 
	             // Set the requested attributes in search message
	             search.setRequestedAttributes(reqAttrs);
       }

       if(content instanceof org.openspml.v2.profiles.dsml.Filter)
       {
           org.openspml.v2.profiles.dsml.Filter spmlFilter = (org.openspml.v2.profiles.dsml.Filter)content;
           String filter = MxSPMLv2_Util.getLDAPFilter(spmlFilter, mPatchingMode);
           search.setRequestedFilter(filter);
       }
        }
       //Update the SPML session globals to track the SPML request information
       Vector temp = (Vector) values.get(1);
       if (reqAttrs == null || reqAttrs.isEmpty())
       	temp.add("MxSearch");
       else
       	temp.add(reqAttrs);
       aSessionGlobals.put(aOrgReq, values);
       
       return search;
	}
	
	/**
	 * Utility function checks if the attribute names contains the reserved attribtues
	 * (that start with mx-/MX-/MXREF-/mxref-/MXMEMBER-/mxmember-), or in non-SAP
	 * patching mode any dash
	 * @param aSource  the attribute name 
	 * @return boolean returns true if the attribute name needs patching and false otherwise
	 */
	private static boolean containsMxDashAttrs(String aSource){
		if (aSource == null)
			return false;
		
		
		if (mPatchingMode.equalsIgnoreCase("SAP")) {
			if (aSource.startsWith("MXREF-") || aSource.startsWith("mxref-")
					|| aSource.startsWith("MXMEMBER-")
					|| aSource.startsWith("mxmember-")
					|| aSource.startsWith("MX-") || aSource.startsWith("mx-"))
				return true;
		} else {
			if (aSource.indexOf("-") >= 0)
				return true;
		}
		return false;
	}


	/**
	 * Utility function checks if the attribute names contains the reserved attribtues
	 * (that start with MX_/mx_/MXREF_/mxref_/MXMEMBER_/mxmember_), or in non-SAP
	 * patching mode any underscore
	 * @param aSource  the attribute name 
	 * @return boolean returns true if the attribute name needs patching and false otherwise
	 */
	private static boolean containsMxUnderlineAttrs(String aSource){
		if (aSource == null)
			return false;

		if (mPatchingMode.equalsIgnoreCase("SAP")) {
			if (aSource.startsWith("MXREF_") || aSource.startsWith("mxref_")
					|| aSource.startsWith("MXMEMBER_")
					|| aSource.startsWith("mxmember_")
					|| aSource.startsWith("MX_") || aSource.startsWith("mx_"))
				return true;
		} else {
			if (aSource.indexOf("_") >= 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Method for Add request transformation.
	 * @param aOrgReq
	 * @param aSPMLRequest
	 * @throws Exception
	 */
	private static MxAdd transformAddRequest(Object aOrgReq, Request aSPMLRequest) throws Exception {
		//Initialize Add message
        MxAdd add = new MxAdd();
        AddRequest request = (AddRequest) aSPMLRequest;
        //Get DN from the request
        String dn = request.getPsoID().getID();
        if (dn == null)
            dn = "";
        add.setDn(dn);
        //Extensible contains data children
        Extensible contents = request.getData();
        org.openspml.v2.msg.OpenContentElement[] datas = contents.getOpenContentElements();
        HashMap attrsAndValues = new HashMap();
        
        for (int i = 0; i < datas.length; i++){
        	org.openspml.v2.msg.OpenContentElement content = datas[i];
            if (content instanceof org.openspml.v2.profiles.dsml.DSMLAttr){
                org.openspml.v2.profiles.dsml.DSMLAttr attr = (org.openspml.v2.profiles.dsml.DSMLAttr)content;
                //Now the attribute and its value
                //Retrieve the values
                Vector vals = new Vector();
                 org.openspml.v2.profiles.dsml.DSMLValue[] values = attr.getValues();
                // Reverse-map illegal XML characters in each value
                for(int valueCounter = 0; valueCounter < values.length; valueCounter++){
                    String tmpvalue = DSMLUtil.ReverseMapIllegalXMLChars(values[valueCounter].getValue());            
                    vals.add(tmpvalue);
                }
                
              //Patch the reserved names back
				//Get the original attribute name
            	String attributeName = attr.getName();
				
				if (containsMxDashAttrs(attributeName)){
					MVDLogger.Debug("Attribute name before patching " + attributeName);
					attributeName = MVDUtil.replace(attributeName, "-", "_");
					attributeName = MVDUtil.replace(attributeName, "&#95", "_");
					MVDLogger.Debug("Attribute name after patching " + attributeName);
				}
              //Create the attribute name and value pair
            	attrsAndValues.put(attributeName, vals);
            }
        }
        add.setAttrSetAndValues(new MxAttrSet(attrsAndValues));   
        return add;
	}

	/**
	 * Method for MxModify transformation.
	 * @param aSPMLRequest
	 * @throws Exception
	 */
	private static MxModify transformModRequest(Request aSPMLRequest) throws Exception {
		MxModify modify = new MxModify();
		//Use the enclosed ModifyRequest object for tranformation
		ModifyRequest request = (ModifyRequest) aSPMLRequest;
		//get the DN of the request
		String dn = request.getPsoID().getID();
		if (dn == null)
			dn = "";
		
		modify.setDn(dn);
		
		//Get the Modifications
		Modification[] modifications = request.getModifications();
		//Stores the attribute name and values
		Vector mvdMods = new Vector();
		
		//Iterate over the modifications
		for (int i = 0; i < modifications.length; i++){
			//Get the modification
			org.openspml.v2.msg.spml.Modification mod = modifications[i];
			//Get the child elements
			org.openspml.v2.msg.OpenContentElement[] contents = mod.getOpenContentElements();
			for (int counter = 0; counter < contents.length; counter++){
				OpenContentElement content = contents[counter];
				//Contains modification information
				if (content instanceof org.openspml.v2.profiles.dsml.DSMLModification){
					org.openspml.v2.profiles.dsml.DSMLModification dsmlMod = (org.openspml.v2.profiles.dsml.DSMLModification)content;
					//The type of modification
					int mvdOperMode = getMVDOperationMode(dsmlMod.getOperation());
					//attribute name
					String attr = dsmlMod.getName();
					//atribute value
					org.openspml.v2.profiles.dsml.DSMLValue[] values = dsmlMod.getValues();
                    
					//Store the information
					MVDModAttrValues modification = new MVDModAttrValues();
	                
				     //Patch the reserved names back
					if (containsMxDashAttrs(attr)){
						MVDLogger.Debug("Attribute name before patching " + attr);
						attr = MVDUtil.replace(attr, "-", "_");
						attr = MVDUtil.replace(attr, "&#95", "_");
						MVDLogger.Debug("Attribute name after patching " + attr);
					}
				    
					modification.setAttrName(attr);
					modification.setModType(mvdOperMode);
                    
					for (int valCounter = 0; valCounter < values.length; valCounter++){
						org.openspml.v2.profiles.dsml.DSMLValue value = values[valCounter];
						String tmpvalue = DSMLUtil.ReverseMapIllegalXMLChars(value.getValue())			;
						modification.add(tmpvalue);
					}
					mvdMods.add(modification);
				}
			}
		}
		modify.setAttrAndModValues(mvdMods);
		
		return modify;
	}
    
	/**
	 * The type of modification
	 * @param aMode
	 */
	private static int getMVDOperationMode(org.openspml.v2.msg.spml.ModificationMode aMode){
		 if(aMode == org.openspml.v2.msg.spml.ModificationMode.ADD)
			 return 0;
	        else if(aMode == org.openspml.v2.msg.spml.ModificationMode.DELETE)
	            return 1;
	        else
	            return 2;
	}

	/**
	 * MxDelete tranformation
	 * @param aSPMLRequest
	 * @throws Exception
	 */
	private static MxDelete transformDelRequest(Request aSPMLRequest) throws Exception {
		MxDelete delete = new MxDelete();
		//Cast delete request
		DeleteRequest request = (DeleteRequest) aSPMLRequest;
		//Get the DN
		String dn = request.getPsoID().getID();
		if (dn == null)
			dn = "";
		delete.setDn(dn);
		return delete;
	}


	/**
	 * Tranforms the MxReponse into SPML v2 response message
	 * 
	 * @param aResponses
	 * @param aOrgReq
	 * @param aSessionGlobals
	 * @param aRequests
	 * @return Object the response XML in string representation
	 */
	public static Object ResponseTransform(MxResponse[] aResponses, Object aOrgReq, Object aSessionGlobals, MxRequest[] aRequests){
		//Check the transformation error
		HashMap sessionGlobals = (HashMap) aSessionGlobals;
		if (sessionGlobals.containsKey("TRANSFORMATIONERROR"))
			return "TRANSFORMATIONERROR_SPMLv2";
		
		// Retrieve session globals
		Vector values = (Vector) sessionGlobals.get(aOrgReq);
		values = (Vector) values.get(1);
		
		String response = "";
		MxResponse respons = null;
		try {
			for(int i=0; i<aResponses.length; i++){
				Object reqObj = values.get(i);
				try {
					respons = aResponses[i];
					Response spmlV2Response = ResponseTransform(respons, aOrgReq, reqObj, aRequests[i]);
					
					//Get the registered object factory
					org.openspml.v2.util.xml.ObjectFactory factory = org.openspml.v2.util.xml.ObjectFactory
							.getInstance();
					factory.register(new DSMLProfileRegistrar());
					//Marshall the response into XML
					ReflectiveXMLMarshaller xmlMarshaller = new ReflectiveXMLMarshaller();
					response = spmlV2Response.toXML(xmlMarshaller);
				} catch (Exception e) {
					e.printStackTrace();
					return createErrorResponse(reqObj instanceof String ? (String) reqObj : "MxSearch",
							ErrorCode.MALFORMED_REQUEST, e.getMessage()).toXML(new ReflectiveXMLMarshaller());
				}
			}
			// Remove the tracking information from globals
			sessionGlobals.remove(aOrgReq);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			MVDLogger.Debug("Error transforming response");
			return null;
		}
	}

	/**
	 * Creates the response object
	 * @param aResponse
	 * @param aOrgReq
	 * @param aReqObj
	 * @param aRequest
	 * @return org.openspml.v2.msg.spml.Response the SPML v2 response
	 * @throws Exception 
	 */
	private static org.openspml.v2.msg.spml.Response ResponseTransform(
			MxResponse aResponse, Object aOrgReq, Object aReqObj,
			MxRequest aRequest) throws Exception {
		org.openspml.v2.msg.spml.Response response = null;
		
		if (aReqObj instanceof Vector){
        	Vector reqAttr = (Vector) aReqObj;
        	response =  transformSearchRespons(aResponse, reqAttr);
        }
        else {
        	String reqTypeName = (String) aReqObj;
        	if (reqTypeName.equalsIgnoreCase("MxSearch"))
        		response = transformSearchRespons(aResponse, new Vector());
        	else
        		response = transformResponse(aResponse, reqTypeName, aRequest);
        }
		return response;
		
	}

	/**
	 * Creates error response
	 * @param aRequestType
	 * @param aErroCode
	 * @param aErrorMsg
	 */
	private static org.openspml.v2.msg.spml.Response createErrorResponse(
			String aRequestType, ErrorCode aErroCode, String aErrorMsg) {
		Object o = null;
		if (aRequestType.equalsIgnoreCase("MxDelete"))
			o = new DeleteResponse();
		else if (aRequestType.equalsIgnoreCase("MxModify"))
			o = new ModifyResponse();
		else if (aRequestType.equalsIgnoreCase("MxAdd"))
			o = new AddResponse();
		else if (aRequestType.equalsIgnoreCase("MxSearch"))
			o = new SearchResponse();
		
		((org.openspml.v2.msg.spml.Response) o).setError(aErroCode);
		((org.openspml.v2.msg.spml.Response) o).setStatus(StatusCode.FAILURE);
		if (aErrorMsg != null && aErrorMsg.length() > 0)
			((org.openspml.v2.msg.spml.Response) o).addErrorMessage(aErrorMsg);
		return (org.openspml.v2.msg.spml.Response) o;
	}

	/**
	 * Creates reponse for non search operations
	 * @param aRespons
	 * @param aRequestType
	 * @param aRequest
	 * @throws Exception
	 */
	private static org.openspml.v2.msg.spml.Response transformResponse(
			MxResponse aRespons, String aRequestType, MxRequest aRequest) throws Exception {
		org.openspml.v2.msg.spml.Response spmlResp = null;
		Object o;
		
		if (aRequestType.equalsIgnoreCase("MxDelete"))
			o = new DeleteResponse();
		else if (aRequestType.equalsIgnoreCase("MxModify"))
			o = new ModifyResponse();
		else {
			o = new AddResponse();
			String dn = ((MxAdd) aRequest).getDn();
			PSOIdentifier identifier = new PSOIdentifier();
			identifier.setID(dn);
			PSO pso = new PSO();
			pso.setPsoID(identifier);
			((AddResponse) o).setPso(pso);
		}
			
		
		if (!aRespons.isOK()) {
			((org.openspml.v2.msg.spml.Response) o)
					.setStatus(StatusCode.FAILURE);
			if (aRespons.getMessage() != null)
				((org.openspml.v2.msg.spml.Response) o)
						.addErrorMessage(aRespons.getMessage());
			else
				((org.openspml.v2.msg.spml.Response) o)
						.addErrorMessage("No errormessage supplied");

			int errorCode = aRespons.getCode();

			switch (errorCode) {
			// resultsetoolarge = 4
			case 4:
				((org.openspml.v2.msg.spml.Response) o)
						.setError(ErrorCode.RESULT_SET_TOO_LARGE);
				break;
			// entrynotfound = 32
			case 32:
				((org.openspml.v2.msg.spml.Response) o)
						.setError(ErrorCode.NO_SUCH_IDENTIFIER);
				break;
			// entryexists = 68
			case 68:
				((org.openspml.v2.msg.spml.Response) o)
						.setError(ErrorCode.ALREADY_EXISTS);
				break;
			default:
				((org.openspml.v2.msg.spml.Response) o).setError(ErrorCode.CUSTOM_ERROR);
			}
		} else
			((org.openspml.v2.msg.spml.Response) o).setStatus(StatusCode.SUCCESS);

		for (int entryCounter = 0; entryCounter < aRespons.size(); entryCounter++) {
			MxEntry entry = aRespons.getEntry(entryCounter);
			((org.openspml.v2.msg.spml.Response) o).setRequestID(entry.getDn());
		}

		return (org.openspml.v2.msg.spml.Response) o;
	}

	/**
	 * Creates the search response
	 * @param aRespons
	 * @param aReqAttrs
	 * @throws Exception
	 */
	private static org.openspml.v2.msg.spml.Response transformSearchRespons(
			MxResponse aRespons, Vector aReqAttrs) throws Exception {
		// Create a SPMLv2 Search Response - will be updated with the respective values if available.
    	SearchResponse spmlResp = new SearchResponse();
        int errorCode = aRespons.getCode(); 
        
        // Update the response status
        if (!aRespons.isOK()) {
			spmlResp.setStatus(StatusCode.FAILURE);
			if (aRespons.getMessage() != null)
				spmlResp.addErrorMessage(aRespons.getMessage());
			else
				spmlResp.addErrorMessage("No errormessage supplied");

			switch (errorCode) {
			// entrynotfound = 32
			case 32:
				spmlResp.setError(ErrorCode.NO_SUCH_IDENTIFIER);
				break;
			// entryexists = 68
			case 68:
				spmlResp.setError(ErrorCode.ALREADY_EXISTS);
				break;
			default:
				spmlResp.setError(ErrorCode.CUSTOM_ERROR);
			}
			// end switch
			return spmlResp;
		}

		if (errorCode == 4) {
			spmlResp.setStatus(StatusCode.FAILURE);
			spmlResp.setError(ErrorCode.RESULT_SET_TOO_LARGE);
		} else
			spmlResp.setStatus(StatusCode.SUCCESS);

        // Per entry a new PSO element is created and added to the list
        for(int entryCounter=0; entryCounter < aRespons.size(); entryCounter++) {
        	MxEntry entry = aRespons.getEntry(entryCounter);
        	
        	// Retrieve and set the DN of entry
        	PSOIdentifier identifier = new PSOIdentifier();
      	  	identifier.setID(entry.getDn());
      	  	PSO pso = new PSO();
      	  	pso.setPsoID(identifier);
      	  
        	// After this set of attributes is determined, an DSML Extensible Object is created for each entry...
        	HashMap returnedAttrs = entry.getAttrAndValues();
      	  	if(returnedAttrs!=null && !returnedAttrs.isEmpty()){
      		  	Extensible data = new Extensible();
      		  	if(aReqAttrs!=null && !aReqAttrs.isEmpty()){
      		  		for(int attrCounter=0; attrCounter<aReqAttrs.size(); attrCounter++){
      		  			String key = aReqAttrs.get(attrCounter).toString();
      		  	  		if(returnedAttrs.containsKey(key)){
		                 	Vector returnedValues = (Vector) returnedAttrs.get(key);

		                  //Patch the reserved names back
		                  if (containsMxUnderlineAttrs(key)){
		                  	MVDLogger.Debug("Attribute name before patching " + key);
		                  	key = MVDUtil.replace(key, "_", "-");
		                  	key = MVDUtil.replace(key, "_", "&#95");
		                  	MVDLogger.Debug("Attribute name after patching " + key);
		                  }
		                  
		                  DSMLValue[] values= new DSMLValue[returnedValues.size()];

		                  if(!returnedValues.isEmpty()) {
		                  	DSMLAttr attr = null;
		                  	if (returnedValues.size() == 0)
		                  		attr = new DSMLAttr(key, "");
		                  	else if (returnedValues.size() == 1)
		                  		attr = new DSMLAttr(key, returnedValues.elementAt(0).toString());
		                  	else
		                  	{
		                  		//Add the multi-values
		                  		for (int valueCount = 0; valueCount < returnedValues.size(); valueCount++){
		                  			String val = (String) returnedValues.get(valueCount);
		                  			
		                  			if (val.length() == 0)
		                  				val = "-empty-string-";
		                  			
		                  			if (attr == null)
		                  				attr = new DSMLAttr(key, val);
		                  			else
		                  				attr.addValue(new DSMLValue(val));
		                  		}
		                  	}
		                 	data.addOpenContentElement(attr);
		                	}
		              }
		          }
      		  	pso.setData(data);
      	  	}
      	  	else{
      	  		Iterator attrCounter = returnedAttrs.keySet().iterator();
		        while(attrCounter.hasNext()) {
		            String key = attrCounter.next().toString();
		          if(returnedAttrs.containsKey(key)) {
		              Vector vals = (Vector) returnedAttrs.get(key);
		              
		              //Patch the reserved names back
		              if (containsMxUnderlineAttrs(key)){
		              	MVDLogger.Debug("Attribute name before patching " + key);
		              	key = MVDUtil.replace(key, "_", "-");
		              	key = MVDUtil.replace(key, "_", "&#95");
		              	MVDLogger.Debug("Attribute name after patching " + key);
		              }
		              
		              DSMLAttr attr = null;
		              if (vals.size() == 0)
		              	attr = new DSMLAttr(key, "");
		              else if (vals.size() == 1)
		              	attr = new DSMLAttr(key, vals.elementAt(0).toString());
		              else
		              {
		              	//Add the multi-values
		              	for (int valueCount = 0; valueCount < vals.size(); valueCount++){
		              		String val = (String) vals.get(valueCount);
		              	
		              		if (val.length() == 0)
		              			val = "-empty-string-";
		              	
		              		if (attr == null)
		              			attr = new DSMLAttr(key, val);
		              		else
		              			attr.addValue(new DSMLValue(val));
		              	}
		              }

		              data.addOpenContentElement(attr);
		          }
		      }

      	  		
      	  		pso.setData(data);
      	  	}
        }

        spmlResp.addPSO(pso);
      }

      return spmlResp;
	}
}
