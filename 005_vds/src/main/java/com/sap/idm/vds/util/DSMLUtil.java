package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxAttrSet;
import com.sap.idm.vds.message.MxBind;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxEntry;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxResultCodes;
import com.sap.idm.vds.message.MxSearch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a util class containing methods used by MxDSMLTransformClass, which is a DSML request/response
 * transform class.
 */
public class DSMLUtil {
	/**
	 * Each new instance re-reads the global parameter and changes the shared static mode for all
	 * callers.
	 */
	public DSMLUtil()
	{
		  // Define how "-" are handled when converted to "_"
		  // Possible values: "SAP"-> service does conversion only for names starting with "mxref-", "mxmember-" or "mx-" (default)
 		  //                  any other value -> service will do conversions of all "-" values to "_"
		  mPatchingMode = MVDGlobals.getGlobalParameter("GLOBAL_UNDERLINE_PATCHING", "SAP");
	}
	
	/**
	 * This field is static but is only set by the constructor. Until a DSMLUtil is constructed it
	 * is "", which is not "SAP", so every name containing "-" is patched.
	 */
	private static String mPatchingMode = "";
	/**
	 * Transforms a DSML request to MxRequest objects.
	 *
	 * @aRequest String containing the DSML request in plain text. This is the original request,
	 * as it was sent to the service.
	 * @aSessionGlobals HashMap containing session global objects that must be retained through
	 * out the DSML transformation process.
	 * @return An array of MxRequest object transformed from a DSML request.
	 */
public static MxRequest[] RequestTransform(Object aRequest, Object aSessionGlobals){
		
		MxRequest[] MxReqs = null;
		Vector values = new Vector();	
		HashMap sessionGlobals = (HashMap)aSessionGlobals;
		try{
			String DSMLRequest = null;
			String clientIP = null;
			if (aRequest instanceof String) {
				DSMLRequest = (String)aRequest;
			}
			else {
				// A map request must carry both "MESSAGE" and "CLIENT_IP". A missing key throws,
				// and the method returns null.
				DSMLRequest = ((HashMap)aRequest).get("MESSAGE").toString();
				clientIP = ((HashMap)aRequest).get("CLIENT_IP").toString();
			}
			// The SPML markers are tested before the DSML marker, so a text containing both is
			// rejected as SPML. The error key later makes ResponseTransform return
			// "TRANSFORMATIONERROR_DSML".
			if ( DSMLRequest.indexOf("urn:oasis:names:tc:SPML:1:0") != -1){
				sessionGlobals.put("TRANSFORMATIONERROR", "SPMLv1"); 
				MVDLogger.Log("Request type is SPML v1 and not supported by the service. To support SPML v1 requests deploy the web service with the MxSPMLTransformClass transformation class.",7);
				return MxReqs;
			}
			else if( DSMLRequest.indexOf("urn:oasis:names:tc:SPML:2:0") != -1){
				sessionGlobals.put("TRANSFORMATIONERROR","SPMLv2"); 
				MVDLogger.Log("Request type is SPML v2 and not supported by the service. To support SPML v2 requests deploy the web service with the MxSPMLv2_DSMLTranform transformation class.",7);
				return MxReqs;
			}
			else if(DSMLRequest.indexOf("urn:oasis:names:tc:DSML:2:0:core") == -1){
				sessionGlobals.put("TRANSFORMATIONERROR","UNDEFINED"); 
				MVDLogger.Log("Request type is not supported by the web service. Deploy the web service with a customized transformation class to solve the problem.",7);
				return MxReqs;
 			}
			
			Document DSMLRequestAsDOM = MVDUtilities.ConvertFromStringToDOM(DSMLRequest);
			Node topNode = DSMLRequestAsDOM.getDocumentElement();
			// Stores the request types and in what order they are received.
			sessionGlobals.put(aRequest,values);

			// goes to batch request node
			Node batchRoot  = topNode;
			String nodeName = null;
			nodeName = ((Element)batchRoot).getLocalName();
			// This descends through the first element child at each level until batchRequest is
			// reached. If there is none, getFirstChild eventually returns null and the exception
			// leaves MxReqs null.
			while (!nodeName.equalsIgnoreCase("batchRequest"))
			{
				batchRoot = batchRoot.getFirstChild();
				while (batchRoot.getNodeType() != Node.ELEMENT_NODE)
					batchRoot = batchRoot.getNextSibling();
				nodeName = ((Element)batchRoot).getLocalName();
			}
			// get all the requests under batchrequests
			NodeList requestList = batchRoot.getChildNodes();
			// The array has one slot per child node, whitespace text included. Slots for
			// non-elements, authRequest and unrecognised names stay null.
			MxReqs = new MxRequest[requestList.getLength()];
			for(int requestCounter = 0; requestCounter < requestList.getLength() ; requestCounter++){	
				Node requestNode = requestList.item(requestCounter);
				String requestName = requestNode.getLocalName();
				if(requestName !=null){
					if(requestName.equalsIgnoreCase("authRequest")){
						values = (Vector)sessionGlobals.get(aRequest);
						values.add("AUTHREQUEST");
						sessionGlobals.put(aRequest,values);
						// get username
						String userName = ((Element)requestNode).getAttribute("principal");
						MxBind bind = new MxBind();
						bind.setUserName(userName);
						bind.setClientIP(clientIP);
						// The password comes from the global parameter, not from the request.
						String password = MVDGlobals.getGlobalParameter("PASSWORD","");
						bind.setPassword(password);					
					} else {  // If request is authrequest than it's not added to the requesets because of the special treatment of such requests
						MxReqs[requestCounter] = RequestTransform(aRequest, requestNode, sessionGlobals);
					}
				}
			}
		}catch(Exception e){
			MVDLogger.Debug("Error transforming request:\t" + e);
		}
		return MxReqs;
	}

	private static MxRequest RequestTransform(Object aOrgReq, Node aRequestNode, HashMap aSessionGlobals){
		MxRequest request = null;
		String requestNodeName = null;
		try{
			Vector values = (Vector)aSessionGlobals.get(aOrgReq);
			requestNodeName = aRequestNode.getLocalName();
			// Search records its marker inside TransformSearchRequest, after its attribute list is
			// known. The other types record theirs here, before transforming. Unmatched names
			// record nothing and return null.
			if (requestNodeName.equalsIgnoreCase("searchRequest")){
				request = TransformSearchRequest(aRequestNode,aOrgReq,aSessionGlobals);
			}else if(requestNodeName.equalsIgnoreCase("delRequest")){
				values.add("MxDelete");
				aSessionGlobals.put(aOrgReq, values);
				request = TransformDeleteRequest(aRequestNode);
			}else if(requestNodeName.equalsIgnoreCase("addRequest")){
				values.add("MxAdd");
				aSessionGlobals.put(aOrgReq,values);
				request  = TransformAddRequest(aRequestNode);
			}else if(requestNodeName.equalsIgnoreCase("modifyRequest")){
				values.add("MxModify");
				aSessionGlobals.put(aOrgReq, values);
				request  = TransformModifyRequest(aRequestNode);
			}else if (requestNodeName.equalsIgnoreCase("compareRequest")){
				values.add("MxCompare");
				aSessionGlobals.put(aOrgReq, values);
				request  = TransformCompareRequest(aRequestNode);
			}						
		}catch(Exception e){
			MVDLogger.Debug("Error transforming request:\t"+e);
		}
		return request;
	}

	private static MxSearch TransformCompareRequest(Node aCompareReqNode) {
		MxSearch search = new MxSearch();
		try{
			String dn = ((Element)aCompareReqNode).getAttribute("dn");
			String value = GetLastNodeValue(aCompareReqNode, "value");
			
		}catch(Exception e){
			MVDLogger.Debug("Error transforming compare request:\t"+e);
		}			
		return null;
	}

	/**
	 * Maps a DSML search request to a MxSearch object.
	 *
	 * @aSearchReqNode Search request as an org.w3c.dom.Node.
	 * @return MxSearch containing all relevant information received from the original DSML request.
	 */
	private static MxSearch TransformSearchRequest(Node aSearchReqNode, Object aOrgReq, HashMap aSessionGlobals){
		String startPoint = null;
		String filter = null;
		MxSearch search = new MxSearch();
		Vector values = (Vector)aSessionGlobals.get(aOrgReq);
		Vector  reqAttrs = new Vector();
		try{
			Element searchElem = (Element)aSearchReqNode;
			// Set search starting point, scope etc.
			startPoint = searchElem.getAttribute("dn");
			String   scope        = searchElem.getAttribute("scope");	
			String   sizeLimit    = searchElem.getAttribute("sizeLimit");	
			String   derefAliases = searchElem.getAttribute("derefAliases");	
	
			// DOM getAttribute returns "" for a missing attribute, so an absent derefAliases maps
			// to 3 and an absent scope maps to 2.
			search.setDerefAliases(MapDerefAliases(derefAliases));
			search.setStartingPoint(startPoint);
			search.setOperationScope(MapOperationScope(scope));
			try{
			// An absent or non-numeric sizeLimit leaves the MxSearch default in place.
			search.setSizeLimit(Integer.parseInt(sizeLimit));
			}catch(NumberFormatException ne){}

			NodeList childNodes = aSearchReqNode.getChildNodes();

			for (int i=0; i < childNodes.getLength(); i++) { // Iterate over Filter,..
				Node childNode = childNodes.item(i);
				String childName = childNode.getLocalName();
				if (childName != null){ // Ensures it is an element
					if (childName.equalsIgnoreCase("filter")){
						Node filterNode = childNode;

						if(filterNode.hasChildNodes()){
							Node filterChildNode = filterNode.getFirstChild();  // Refers to first filter element :-)
							// If the filter holds no element, getNextSibling reaches null. The
							// outer catch then returns the search partly filled.
							while(filterChildNode.getLocalName() == null)
								filterChildNode = filterChildNode.getNextSibling();
														
							filter = GetFilterAsString(filterChildNode);
						}
						search.setRequestedFilter(filter);
					}else if(childName.equalsIgnoreCase("attributes")){	
						reqAttrs = GetReqAttrsAsVector(childNode.getChildNodes());
						search.setRequestedAttributes(reqAttrs);
					}
				}
			}
			// Storing the attribute vector itself, rather than a name, lets the response keep only
			// these attributes.
			if(reqAttrs!=null && !reqAttrs.isEmpty())
				values.add(reqAttrs);
			else
				values.add("MxSearch");  // In case all attributes are requested
			aSessionGlobals.put(aOrgReq, values);
		}catch(Exception e){
			MVDLogger.Debug("Error transforming search request:\t"+e);
		}
		return search;
	}

	/**
	 * Maps a DSML String describing an operation scope to an MxXXX integer describing
	 * the operation scope.
	 *
	 * @aOperScrope String describing operation scope.
	 * @return Integer describing Operation scope.
	 */
	private static int MapOperationScope(String aOperScope){		
		// wholeSubtree, and any other or empty value, maps to 2.
		if (aOperScope.equalsIgnoreCase("baseObject"))
			return 0;
		else if(aOperScope.equalsIgnoreCase("singleLevel"))
			return 1;
		else					
			return 2;
	}
	
	/**
	 * Maps a DSML String describing the way the service should dereference aliases to a MxXXX
	 * integer describing that relationship.
	 *
	 * @aDerefAliases String describing the way to dereference aliases.
	 * @return Integer describing the way aliases will be dereferenced.
	 */
	private static int MapDerefAliases(String aDerefAliases){
		if(aDerefAliases.equalsIgnoreCase("neverDerefAliases"))
			return 0;
		else if(aDerefAliases.equalsIgnoreCase("derefInSearching"))
			return 1;
		else if(aDerefAliases.equalsIgnoreCase("derefFindingBaseObj"))
			return 2;
		else{
			return 3;
		}
	}
	
	/**
	 * Returns a String representation of the specified filter node. This String is used
	 * as the filter in search requests.
	 *
	 * @aFilterNode Node from which the filter will be extracted.
	 * @return String representation of the filter node.
	 */
	public static String GetFilterAsString(Node aFilterNode){

		String filter = "";
		
		try{
			String filterNodeName = aFilterNode.getLocalName();
			System.out.println("filterNodeName: " + filterNodeName);
			// For example, an and with present "cn" and equalityMatch sn=x becomes
			// "(&(cn=*)(sn=x))". Nested and, or and not elements are handled by recursion.
			if(filterNodeName.equalsIgnoreCase("and")){
				NodeList filterElements = aFilterNode.getChildNodes();

				for(int filterElemCounter=0; filterElemCounter < filterElements.getLength(); filterElemCounter++){
					
					Node childFilterElem = filterElements.item(filterElemCounter);
					
					if(childFilterElem.getNodeType()!= Node.TEXT_NODE){
						Node filterElement = filterElements.item(filterElemCounter);
						String filterElemAsString = GetFilterAsString(filterElement);
						filter = filter + filterElemAsString;
					}				
				}
				filter = "(&"+filter+")";
			}else if(filterNodeName.equalsIgnoreCase("or")){
				NodeList filterElements = aFilterNode.getChildNodes();

				for(int filterElemCounter=0; filterElemCounter < filterElements.getLength(); filterElemCounter++){
					
					Node childFilterElem = filterElements.item(filterElemCounter);
					
					if(childFilterElem.getNodeType()!= Node.TEXT_NODE){
						Node filterElement = filterElements.item(filterElemCounter);
						String filterElemAsString = GetFilterAsString(filterElement);
						filter = filter + filterElemAsString;
					}
				}
				filter = "(|"+filter+")";
			}else if(filterNodeName.equalsIgnoreCase("not")){
				NodeList filterElements = aFilterNode.getChildNodes();
				
				for(int filterElemCounter=0; filterElemCounter < filterElements.getLength(); filterElemCounter++){
					
					Node childFilterElem = filterElements.item(filterElemCounter);
					if(childFilterElem.getNodeType()!= Node.TEXT_NODE){
						Node filterElement = filterElements.item(filterElemCounter);
						String filterElemAsString = GetFilterAsString(filterElement);
						filter = filter + filterElemAsString;
					}
				}
				filter = "(!"+filter+")";
			}else{
				filter = "("+CreateFilterElement(aFilterNode)+")";
			}
				
			return filter;
	    } catch(Exception e){
	  		MVDLogger.Debug("Error creating search filter from request:\t"+e);
	    }			
		return null;
	}

	private static boolean containsMxDashAttrs(String aSource)
	{
		if (aSource == null) return false;
		if (mPatchingMode.equalsIgnoreCase("SAP"))
		{
			// In SAP mode only all-upper or all-lower prefixes match, so "MxRef-a" is not patched
			// while "mxref-a" becomes "mxref_a".
			if (aSource.startsWith("MXREF-") || 
			    aSource.startsWith("mxref-") ||
			    aSource.startsWith("MXMEMBER-") ||
				aSource.startsWith("mxmember-") ||
			    aSource.startsWith("MX-") ||
			    aSource.startsWith("mx-") )
				return true;
		}
		else if (aSource.indexOf("-") >=0 )
		{
			return true;
		}
		return false;
		
	}

	/**
	 * Takes a filter element and returns a String representation of it.
	 *
	 * @aFilterElement Filter element to be represented as a String.
	 * @return String representing the filter element
	 */
	private static String CreateFilterElement(Node aFilterElement){
		String filterElem = null;
		try{
			String key = ((Element)aFilterElement).getAttribute("name");
			if (containsMxDashAttrs(key)){
				MVDLogger.Debug("Attribute name before patching "+key);			
				key = MVDUtil.replace(key,"-","_");
				MVDLogger.Debug("Attribute name after patching "+key);
			}
			String filterElemName = aFilterElement.getLocalName();
			System.out.println("CreateFilterElemt key " + key + " filterElemName: " + filterElemName);
			if(filterElemName.equalsIgnoreCase("present")){
				filterElem = key+"=*";
			}else if(filterElemName.equalsIgnoreCase("not")){	
				filterElem = "!("+key+"=*)";
			}else if(filterElemName.equalsIgnoreCase("equalityMatch") ||  
					  filterElemName.equalsIgnoreCase("approxMatch")){
				// approxMatch is written with the same '=' operator as equalityMatch.
				filterElem = key + '=' + GetLastNodeValue(aFilterElement, "value");
			}else if (filterElemName.equalsIgnoreCase("substrings")){

				String filterVal = "";
				NodeList lll = aFilterElement.getChildNodes();
				for(int ix=0; ix < lll.getLength(); ix++){

					Node subNode = lll.item(ix);
					String subNodeName = subNode.getLocalName();
					if(subNodeName != null){
						if(subNodeName.equalsIgnoreCase("initial"))
							filterVal = filterVal +  GetLastNodeValue(subNode,subNodeName) + '*';
						else if(subNodeName.equalsIgnoreCase("final"))
							filterVal = filterVal + '*' + GetLastNodeValue(subNode, subNodeName);
						else
							filterVal = filterVal + '*' + GetLastNodeValue(subNode, subNodeName) + '*';
					}	
				}
				// The parts are joined with their own stars and the doubled stars collapsed. For
				// example, initial "ab", any "cd" and final "ef" give "ab**cd**ef", which becomes
				// "ab*cd*ef".
				filterVal = MVDUtil.replace(filterVal,"**","*");
				filterElem = key+"="+filterVal;
			}else if (filterElemName.equalsIgnoreCase("greaterOrEqual")){
				filterElem = key+">="+GetLastNodeValue(aFilterElement,"value");
			}else if (filterElemName.equalsIgnoreCase("lessOrEqual")){
				filterElem = key+"<="+GetLastNodeValue(aFilterElement,"value");
			}
		}catch(Exception e){
			MVDLogger.Debug("Error creating search filter from request:\t"+e);
		}		
		return filterElem;
	}

	/**
	 * Takes an add request and maps it onto a MxAdd object.
	 *
	 * @aAddReqNode Add request as an org.w3c.dom.Node.
	 * @return MxAdd object, corresponding to the add request.
	 */
	private static MxAdd TransformAddRequest(Node aAddReqNode){
		MxAdd add = new MxAdd();
		try{
			String dn = ((Element)aAddReqNode).getAttribute("dn");
			add.setDn(dn);
			HashMap reqAttrs = new HashMap();
			NodeList childNodes = aAddReqNode.getChildNodes();

			for (int i=0; i < childNodes.getLength(); i++) { // Iterate and set attributes
				Node childNode = childNodes.item(i);
				String childName = childNode.getLocalName();
				if ((childName != null) && childName.equalsIgnoreCase("attr")){
					// Names are lower-cased map keys, so a later attr with the same name in any
					// case replaces the earlier values.
					String attrName = ((Element)childNode).getAttribute("name").toLowerCase();
					System.out.println("AttrName: " + attrName);
					Vector values = new Vector();
					NodeList valueNodes = childNode.getChildNodes();
					for(int valueCounter = 0; valueCounter < valueNodes.getLength(); valueCounter++){
						Node valueNode = valueNodes.item(valueCounter);
						if(valueNode.getNodeType() != Node.TEXT_NODE){
												
							Object value = GetValue(valueNode);
							// Only String values have entities decoded. Values from base64
							// decoding are kept as returned.
							if (value instanceof String) value = ReverseMapIllegalXMLChars((String)value);
							values.add(value);
							System.out.println("value added for: " + attrName);
						}
					}
					reqAttrs.put(attrName, values);	
				}
			}
			add.setAttrSetAndValues(new MxAttrSet(reqAttrs));
			
			Iterator iterator = reqAttrs.keySet().iterator();
			while(iterator.hasNext()){
				String value = iterator.next().toString();
				Vector values = (Vector)reqAttrs.get(value);
				System.out.println("NAME IS: " + value);
				for(int j = 0; j < values.size(); j++)
					System.out.println("Value: " + (j + 1) + " of " + values.size());
			}
			
		}catch(Exception e){
			MVDLogger.Debug("Error transforming add request:\t"+e);
		}
		return add;
	}

	/**
	 * Takes a modify request and maps it onto a MxModify object.
	 *
	 * @aModReqNode Modify request as an org.w3c.dom.Node.
	 * @return MxModify object, corresponding to the modify request.
	 */
	private static MxModify TransformModifyRequest(Node aModReqNode){
		MxModify modify = new MxModify();
		try{
			String dn = ((Element)aModReqNode).getAttribute("dn");
			modify.setDn(dn);
			Vector modifications = new Vector();
			NodeList childNodes = aModReqNode.getChildNodes(); 
			for (int i=0; i < childNodes.getLength(); i++) { // Iterate and set modify attributes
				Node childNode   = childNodes.item(i);
				String childName = childNode.getLocalName();
				if((childName != null) && childName.equalsIgnoreCase("modification")){
					String modName = ((Element)childNode).getAttribute("name");
					String modOperation = ((Element)childNode).getAttribute("operation");
					System.out.println("Modify attribute: " + modName +" Operation: " + modOperation);
					if(modOperation == null)
						modOperation = "add";
					MVDModAttrValues modification = new MVDModAttrValues();
					modification.setAttrName(modName);
					modification.setModType(mapOperation(modOperation));
	
					NodeList modValues = childNode.getChildNodes();
					for(int subModCounter = 0; subModCounter < modValues.getLength(); subModCounter++){
						Node modValue = modValues.item(subModCounter);
						if(modValue.getNodeType() != Node.TEXT_NODE){
							Object value = GetValue(modValue);	
							if (value instanceof String) value = ReverseMapIllegalXMLChars((String)value);
							modification.add(value);
						}
					}
					modifications.add(modification);
				}
			}
			modify.setAttrAndModValues(modifications);
		}catch(Exception e){
			MVDLogger.Debug("Error transforming modify request:\t"+e);
		}
		return modify;
	}
	
	/**
	 * Takes a delete request and maps it onto a MxDelete object.
	 *
	 * @aDelReqNode Delete request as an org.w3c.dom.Node.
	 * @return MxDelete object, corresponding to the delete request.
	 */
	private static MxDelete TransformDeleteRequest(Node aDelReqNode){
		MxDelete delete = new MxDelete();
		try{
			String dn = ((Element)aDelReqNode).getAttribute("dn");
			delete.setDn(dn);
		}catch(Exception e){
			MVDLogger.Debug("Error transforming delete request:\t"+e);
		}
		return delete;
	}
	
	/**
	 * Starting at aStartNode, this skips non-element siblings and descends through first children
	 * until an element named aTagName is reached. It then returns that element's first child's
	 * value. For "<equalityMatch><value>x</value></equalityMatch>" and "value", it moves past the
	 * whitespace text to <value> and returns "x".
	 */
	private static String GetLastNodeValue(Node aStartNode, String aTagName){
		String nodeValue = null;
		boolean isNodeFound = false;
		Node node = aStartNode;
		try{
			while(!isNodeFound){
				if(node.getLocalName() == null){
					node = node.getNextSibling();
				} else {
					if(node.getLocalName().equalsIgnoreCase(aTagName))
						isNodeFound = true;
					node = node.getFirstChild();
				}		
			}
		} catch(Exception e){}
									
		// If the tag is not found, or is found but empty, node ends as null (the resulting
		// exception is swallowed) and "" is returned.
		if (node == null) return ""; 
		return nodeValue = node.getNodeValue();
	}

	/**
	 * Takes a NodeList containing requested attributes and maps them onto a Vector.
	 *
	 * @aReqAttrNodes NodeList containing requested attributes.
	 * @return Vector containing attribute names.
	 */
	private static Vector GetReqAttrsAsVector(NodeList aReqAttrNodes){
		Vector reqAttrs = new Vector();
		try{
			for(int i = 0; i < aReqAttrNodes.getLength(); i++){
				Node reqAttr = aReqAttrNodes.item(i);
				if (reqAttr.getNodeType() != Node.TEXT_NODE) {
					// "*" is dropped, so a list holding only "*" leaves the vector empty, which
					// means all attributes.
					String attr = ((Element)aReqAttrNodes.item(i)).getAttribute("name").toLowerCase();
					if(!attr.equalsIgnoreCase("*"))
						reqAttrs.add(attr);
				}
			}
		}catch(Exception e){
			MVDLogger.Debug("Error getting requeste attributes as a vector:\t"+e);
		}		
		return reqAttrs;
	}

	public static Object GetValue(Node aValueNode){
		Object value = null;
		try{
			Node firstchild = aValueNode.getFirstChild();
			if (firstchild == null) {
				value = "";
			} else {
				// Only the first child node is read, so text split across several nodes keeps just
				// its first part.
				value = firstchild.getNodeValue();
				String type = ((Element) aValueNode).getAttribute("type");
				// A missing type attribute reads as "", so the value stays a String. Decoding is
				// applied only for the two base64 spellings.
				if(type != null && (type.equalsIgnoreCase("xsd:base64Binary") || type.equalsIgnoreCase("base64Binary")))
					value = Base64.decode((String)value);
			}
		}catch(Exception e){
			MVDLogger.Debug("Error getting type of valuenode:\t"+e);
		}
		return value;
	}

	public static Node GetValue(Document aResponse, Object aRetObject){
		Node valueNode = aResponse.createElement("dsml:value");
		try {
			String value = "";
			if(aRetObject instanceof String) {
				boolean isActuallyBinary = false;
				byte[] retArray = ((String)aRetObject).getBytes();
				// The string's bytes in the platform default charset are tested. Any byte from
				// 0x00 to 0x1F other than '\n' or '\r' (tab included) sends the value as base64.
				// Non-ASCII bytes are negative in Java and never trigger this.
				for(int i=0; i<retArray.length;i++)
					if(retArray[i] >= 0 && retArray[i] < 0x20 && retArray[i] != '\n' && retArray[i] != '\r'){
						isActuallyBinary = true;
						break;
					}
				if(isActuallyBinary){
					((Element) valueNode).setAttribute("type", "xsd:base64Binary");
					value = Base64.encode(retArray);
				}
				else{
					value = MapIllegalXMLChars(value);
					((Element) valueNode).setAttribute("type", "xsd:string");
					value = aRetObject.toString();
				}
			}else{
				((Element) valueNode).setAttribute("type", "xsd:base64Binary");
				// Any value that is neither a String nor a byte[] fails this cast, and the element
				// is returned without text.
				byte[] retArray = (byte[])aRetObject;
				value = Base64.encode(retArray);
			}
			valueNode.appendChild(aResponse.createTextNode(value));
		}catch(Exception e){
			MVDLogger.Debug("Error getting type of valuenode:\t"+e);
		}
		return valueNode;
	}

	/**
	 * This methods maps XML entities such as &lt; back to the characters they stand for.
	 */
	public static String ReverseMapIllegalXMLChars(String aString){
		// Map that contains "legal" strings and the corresponding "illegal" symbols.
		HashMap mappings = new HashMap(); 
			mappings.put("&lt;", "<");
			mappings.put("&gt;", ">");
			mappings.put("&amp;", "&");
			mappings.put("&apos;", "'");
			mappings.put("&quot;", "\"");
		
		// A null input throws here, and nothing in this method catches it.
		char mappedStringAsChar [] = aString.toCharArray();
		
		/* Fix strings containing & that are not part of &lt; etc.*/
		int indexCounter = 0;
		// The scan runs from the end so that replacing an entity never shifts the positions of '&'
		// characters still to be visited. For example, "&gt;&<&lt;" becomes ">&<<": the '&' at
		// index 4 has no ';' after it and is left alone.
		for(indexCounter = mappedStringAsChar.length -1; indexCounter >= 0; indexCounter --){
			if (mappedStringAsChar[indexCounter] =='&'){
				String key = "";
				// Every ';' after the '&' is tried, not only the first, until a key matches one of
				// the five entities.
				for(int i=indexCounter; i < mappedStringAsChar.length ; i++){
					if(mappedStringAsChar[i]==';'){
						key = aString.substring(indexCounter,i+1);
						String mapval = (String)mappings.get(key);
						if (mapval != null){
							// A decoded '&' is not decoded again, because the scan has already
							// passed its position. So "&amp;lt;" becomes "&lt;", not "<".
							aString = aString.substring(0,indexCounter) + mapval + aString.substring((indexCounter + key.length()),aString.length());
							mappedStringAsChar = aString.toCharArray();
						}
					}
				}
			}
        }	
	return aString;
	}
	
	
	/**
	 * This methods maps nice chars to horrible chars, only to be swapped into nice chars again
	 * by the request parser.
	 */
	public static String MapIllegalXMLChars(String aString){
		// Map that contains "illegal" symbols and the corresponding "legal" strings.
		HashMap mappings = new HashMap(); 
			mappings.put("<", "&lt;");
			mappings.put(">", "&gt;");
			mappings.put("&", "&amp;");
			mappings.put("'", "&apos;");
			mappings.put("\"", "&quot;");
		try{	
			char mappedStringAsChar [] = null;
			
			//<,', >, "
			int indexCounter = 0;
			/* Alot of work to validate string due to & that are not part of &lt; etc*/
			do{
				mappedStringAsChar = aString.toCharArray();
				for (indexCounter=0; indexCounter< mappedStringAsChar.length; indexCounter++){
					if (mappedStringAsChar[indexCounter] == '&'){
						if (!IsAmpLegal(aString,indexCounter,mappings)){
							aString = FormatLegalString(aString,indexCounter,"&",mappings);
							break;
						}	
					}
				}
			}while (!IsStringLegal(aString,mappings));
			
			// Runs after the '&' pass so that the '&' inside the new entities is never escaped
			// twice. For example, "&'<>\"" ends as "&amp;&apos;&lt;&gt;&quot;".
			do{
				mappedStringAsChar = aString.toCharArray();
				for (indexCounter=0; indexCounter< mappedStringAsChar.length; indexCounter++){ 
					if (mappedStringAsChar[indexCounter]=='<' || mappedStringAsChar[indexCounter]=='>' || 
							String.valueOf(mappedStringAsChar[indexCounter]).equalsIgnoreCase("'") || mappedStringAsChar[indexCounter]=='"'){
						String key = String.valueOf(mappedStringAsChar[indexCounter]);
						aString = FormatLegalString(aString,indexCounter,key,mappings);
						break;
					}
				}
			}while (!IsStringLegal(aString));
			return aString;	
		}catch(Exception e){
			MVDLogger.Debug("Error mapping illegal characters:"+e);
		}
		return aString;
	}
	
	private static String FormatLegalString(String aString, int aIndex, String aKey, HashMap aMappings){
		
		if (aIndex != 0)
			return aString.substring(0,aIndex) + aMappings.get(aKey) + aString.substring(aIndex+1, aString.length());
		else 
			return aMappings.get(aKey) + aString.substring(aIndex+1, aString.length());
	}
	
	private static boolean IsStringLegal(String aMappedString){
		
		// 60, 62 and 34 are the char codes of '<', '>' and '"'.
		if( (aMappedString.indexOf(60) < 0) && (aMappedString.indexOf(62) < 0) && 
			(aMappedString.indexOf("'") < 0) && (aMappedString.indexOf(34) < 0)) 
			return true;
		return false;
	}

	private static boolean IsStringLegal(String aMappedString, HashMap aMappings){
		try{
			char mappedStringAsChar [] = aMappedString.toCharArray();
			/* Alot of work to validate string due to & that are not part of &lt; etc*/
			for (int indexCounter=0; indexCounter< mappedStringAsChar.length; indexCounter++){
				if (mappedStringAsChar[indexCounter] == '&'){
					if (!IsAmpLegal(aMappedString,indexCounter,aMappings)){
						return false;
					}	
				}
			}
			return true;
		}catch(Exception e){ return true;}		
	}
	
	private static boolean IsAmpLegal(String aMappedString,int aIndexReached,HashMap aMappings){
		try{
			char mappedStringAsChar [] = aMappedString.toCharArray();
			// Only the first ';' after the '&' is checked. "&x &lt;" is therefore not legal at
			// index 0, and an '&' with no later ';' is never legal.
			for(int indexCounter=aIndexReached; indexCounter < mappedStringAsChar.length;indexCounter++){
				if (mappedStringAsChar[indexCounter] == ';'){
					String subString = aMappedString.substring(aIndexReached,indexCounter+1);
                    if (aMappings.containsValue(subString)){
						return true;
					}
					return false;
				}
			}
			return false;
		}catch(Exception e){ return false; }
	}
	
	/**
	 * Transforms response from the service to a DSML formated String response.
	 *
	 * @aResponses Array of MxResponse objects containing the service response.
	 * @aOrgReq Original DSML String request as it was sent to the service. 
	 * @aSessionGlobals HashMap containing session global objects.
	 * @return Response in String format accorindg to the DSML schema.
	 */
	public static Object ResponseTransform(MxResponse[] aResponses, Object aOrgReq, Object aSessionGlobals) {
		HashMap sessionGlobals = (HashMap)aSessionGlobals;
		if(sessionGlobals.containsKey("TRANSFORMATIONERROR")){
			return "TRANSFORMATIONERROR_DSML";
		}

		Vector values = (Vector)sessionGlobals.get(aOrgReq);	
		Node respNode = null;
		try {
			Document DSMLRespons = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Node respRoot = DSMLRespons.createElement("dsml:batchResponse");

			for(int i = 0; i < aResponses.length; i++){
				MxResponse respons = aResponses[i];
				// A response with no recorded marker throws here, and null is returned. The
				// session entry is removed only on success.
				Object reqObj = values.get(i);
				respNode = ResponseTransform(respons, aOrgReq, reqObj, DSMLRespons);
				respRoot.appendChild(respNode);
			}
			((Element)respRoot).setAttribute("elementFormDefault","qualified");
			((Element)respRoot).setAttribute("xmlns:xsd","http://www.w3.org/2001/XMLSchema");
			((Element)respRoot).setAttribute("xmlns:dsml","urn:oasis:names:tc:DSML:2:0:core");
			DSMLRespons.appendChild(respRoot);
			sessionGlobals.remove(aOrgReq);
			return MVDUtilities.ConvertFromDOMToString(DSMLRespons);					
		} catch(Exception e){
			MVDLogger.Debug("Error transforming response:\t" + e);
		} 
		return null;
	}
	
	/**
	 * Transforms a MxResponse to a DSML Node. 
	 *
	 * @return A DSML node containing the response.
	 */
	private static Node ResponseTransform(MxResponse aResponse, Object aOrgReq, Object aReqObj, Document aDSMLRequest){
		Node respNode = null;
		try{
			if (aReqObj instanceof Vector){ // If the request is a search
				Vector reqAttr = (Vector)aReqObj;
				if (reqAttr.size() == 1)
					reqAttr = new Vector();  // A single requested attribute is treated as a request for all attributes.
			
				respNode = TransformSearchRespons(aResponse,reqAttr,aDSMLRequest);
			}else{
				String reqTypeName = (String)aReqObj;
				int reqType = -1;
				if(reqTypeName.equalsIgnoreCase("MxSearch"))
					return TransformSearchRespons(aResponse,new Vector(),aDSMLRequest);
				else if(reqTypeName.equalsIgnoreCase("MxAdd"))
					reqType = 0;
				else if(reqTypeName.equalsIgnoreCase("MxDelete"))
					reqType = 1;
				else if(reqTypeName.equalsIgnoreCase("MxModify"))
					reqType = 2;
				else if(reqTypeName.equalsIgnoreCase("MxCompare"))
					reqType = 3;	
				respNode = TransformRespons(aResponse, reqType, aDSMLRequest);
			}
			return respNode;				
		} catch(Exception e){
			MVDLogger.Debug("Error transforming response:\t"+e);
		}
		return null;	
	}
	
	private static Node TransformSearchRespons(MxResponse aRespons, Vector aReqAttrs, Document aDSMLRequest){
		Node topNode = null;
		try{
			topNode = aDSMLRequest.createElement("dsml:searchResponse");
			Node searchResultNode = aDSMLRequest.createElement("searchResultDone");
			
			Node resultCode = aDSMLRequest.createElement("resultCode");
			((Element)resultCode).setAttribute("code",Integer.toString(aRespons.getCode()));	
			((Element)resultCode).setAttribute("desc", MxResultCodes.toString(aRespons.getCode()));
			searchResultNode.appendChild(resultCode);
			
			String errorMessage = aRespons.getMessage();
			if(errorMessage != null && !errorMessage.equalsIgnoreCase("")) {
				Node errorMessageNode = aDSMLRequest.createElement("errorMessage");
				errorMessageNode.appendChild(aDSMLRequest.createTextNode(errorMessage));
				searchResultNode.appendChild(errorMessageNode);
			}
			 
			// Entries are written only for an OK response. The result code and message are always
			// written.
			if(aRespons.isOK()){
				// Adds all entries to the response node.
				for(int entryCounter=0; entryCounter < aRespons.size(); entryCounter++){
				
					MxEntry entry = aRespons.getEntry(entryCounter);
					Node entryTopNode = aDSMLRequest.createElement("searchResultEntry");
					topNode.appendChild(entryTopNode);
					((Element)entryTopNode).setAttribute("dn", entry.getDn());
					HashMap returnedAttrs = entry.getAttrAndValues();
		
					if((returnedAttrs != null) && !returnedAttrs.isEmpty()) {
						if((aReqAttrs == null) || aReqAttrs.isEmpty()){ // No attributes requested, all returned attributes are added
							Iterator attrCounter = returnedAttrs.keySet().iterator();
							while(attrCounter.hasNext()){ // Iterates over all attributes
								String key = attrCounter.next().toString();			
								Node attrNode = aDSMLRequest.createElement("dsml:attr");
								((Element)attrNode).setAttribute("name", key);  // adds to response
								if(returnedAttrs.containsKey(key)) {
									Vector returnedValues = (Vector)returnedAttrs.get(key);
									if(!returnedValues.isEmpty()) {
										for(int valueCount=0; valueCount < returnedValues.size(); valueCount++){
											Object retObj = returnedValues.get(valueCount);
											Node  valueNode = GetValue(aDSMLRequest, retObj);				
											attrNode.appendChild(valueNode);
											attrNode.appendChild(valueNode);
										}
									} 
								}
								entryTopNode.appendChild(attrNode);
							}	
						} else{ // Only the requested attributes are added
							// Requested names are lower-case, and each produces an attr element
							// even when the entry lacks it.
							for(int attrCounter = 0; attrCounter < aReqAttrs.size(); attrCounter++){  //	 Iterates over all requested attributes
								String key = aReqAttrs.get(attrCounter).toString();
								
								Node attrNode = aDSMLRequest.createElement("dsml:attr");
								((Element)attrNode).setAttribute("name", key);
								if(returnedAttrs.containsKey(key)) {
									Vector returnedValues = (Vector)returnedAttrs.get(key);
									if(!returnedValues.isEmpty()) {
										for(int valueCount=0; valueCount < returnedValues.size(); valueCount++){
											Object retObj = returnedValues.get(valueCount);
											Node valueNode = GetValue(aDSMLRequest, retObj);			
											attrNode.appendChild(valueNode);
										}
									} 
								}
								entryTopNode.appendChild(attrNode);
							}
						}
					}
				}	
			}
			// searchResultDone is appended last so it follows all entries.
			topNode.appendChild(searchResultNode);
		} catch (Exception e) {
			MVDLogger.Debug("Error mapping respons to DOM object: "+e);
		}
		return topNode;		
	}
	
	/**
	 * Transforms a MxResponse to a DSML Node. 
	 *
	 * @return A DSML node containing the response.
	 */
	private static Node TransformRespons(MxResponse aRespons, int aReqType, Document aDSMLRequest){
		Node topNode = null;
		try{
			// Any other type leaves topNode null, so the appendChild below throws and null is
			// returned.
			switch(aReqType){
				case 0: topNode = aDSMLRequest.createElement("dsml:addResponse");
						break;
				case 1: topNode = aDSMLRequest.createElement("dsml:deleteResponse");
						break;
				case 2: topNode = aDSMLRequest.createElement("dsml:modifyResponse");	
						break;
				case 3: topNode = aDSMLRequest.createElement("dsml:compareResponse");
			}

			Node resultCode = aDSMLRequest.createElement("resultCode");
			((Element)resultCode).setAttribute("code",Integer.toString(aRespons.getCode()));
			((Element)resultCode).setAttribute("desc", MxResultCodes.toString(aRespons.getCode()));
			topNode.appendChild(resultCode);
			String errorMessage = aRespons.getMessage();
			if(errorMessage != null && !errorMessage.equalsIgnoreCase("")) {
				Node errorMessageNode = aDSMLRequest.createElement("errorMessage");
				errorMessageNode.appendChild(aDSMLRequest.createTextNode(errorMessage));
				topNode.appendChild(errorMessageNode);
			}
		}catch(Exception e){
			MVDLogger.Debug("Error mapping respons to DOM object: "+e);
		}
		return topNode;						
	}
	
	/**
	 * Maps a DSML add/mod/del operation to a MxXXX integer.
	 *
	 * @aOperation Operation in String format.
	 * @return Operation mapped onto an integer.
	 */
	private static int mapOperation(String aOperation){
		// Anything else, including "", returns -1.
		if(aOperation.equalsIgnoreCase("add"))
			return 0;
		else if(aOperation.equalsIgnoreCase("delete"))
			return 1;
		else if(aOperation.equalsIgnoreCase("replace"))
			return 2;
		return -1; 
	}
	/**
	 ** @param args
	 */
	public static void main(String[] args) {
		String testString = "&'<>\"";
		String testString2 = "&gt;&<&lt;";
		String testString3 = "&g<t;&<&\"lt;&";
		// Prints ">&<<" for testString2.
		System.out.println(testString2 + " -> " + ReverseMapIllegalXMLChars(testString2));
		System.out.println(testString3 + " -> " + ReverseMapIllegalXMLChars(testString3));

		}

}
