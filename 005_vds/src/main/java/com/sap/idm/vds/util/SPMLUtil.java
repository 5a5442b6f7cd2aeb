/*
 * Converts SPML v1 XML requests into Mx request objects, and converts the matching Mx responses
 * back into SPML v1 XML. RequestTransform turns away SPML v2, DSML v2 and other documents by
 * putting a TRANSFORMATIONERROR marker in the session map. Otherwise it parses the XML, finds the
 * request element and sends each single or batched operation to a transformer for its type. While
 * doing so it stores a vector in the session map, keyed by the original request object: element 0
 * holds SINGLE or BATCH, and element 1 holds the ordered list of actions. ResponseTransform later
 * reads that vector to choose, by position, the response shape for each Mx response. Attribute
 * names have dashes rewritten to underscores on the way in and underscores rewritten back on the
 * way out, under a static patching mode that each request transform reads.
 */
package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;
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
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SPMLUtil 
{
	/**
	 * Patching mode shared by every caller of this class. Only the public RequestTransform assigns
	 * it, so response transforms use the mode read by the most recent request transform.
	 */
	private static String mPatchingMode = "";

    /**
     * Entry point for one incoming message. It returns one MxRequest per operation in the message,
     * in document order, or null if the message is turned away or anything throws inside the try.
     */
    public static MxRequest[] RequestTransform(Object aRequest, Object aSessionGlobals)
    {
        // Stays null on every rejection path and on any exception caught below, so callers must
        // check for null before using the array.
        MxRequest[] mxReqs = null;

        // Reloaded on each call, so a change to the global parameter affects the dash and
        // underscore checks from the next request onward.
        mPatchingMode = MVDGlobals.getGlobalParameter("GLOBAL_UNDERLINE_PATCHING",
                                                      "SAP");

        Vector values = new Vector();
        // The cast happens before the try, so a session object that is not a HashMap throws to the
        // caller instead of producing a null result.
        HashMap sessionGlobals = (HashMap) aSessionGlobals;
        try
        {
            String spmlRequest = null;
            String clientIP = null;

            // aRequest can be either string or a HashMap. In case of Java API
            // usage the request will be a string.
            // Before processing the request we check the type of the request;
            // only SPML v1 requests are transformed.
            if(aRequest instanceof String)
                spmlRequest = (String) aRequest;
            else
            {
                // A map request must carry MESSAGE and CLIENT_IP keys. A missing key makes
                // toString throw a NullPointerException, which the outer catch turns into a null
                // result.
                spmlRequest = ((HashMap) aRequest).get("MESSAGE").toString();
                clientIP = ((HashMap) aRequest).get("CLIENT_IP").toString();
            }

            // SPML v2 requests are rejected
            if (spmlRequest.indexOf("urn:oasis:names:tc:SPML:2:0") != -1)
            {
                sessionGlobals.put("TRANSFORMATIONERROR", "SPMLv2");
                MVDLogger.Log("Request type is SPML v2 and not supported by the service. To support SPML v2 requests deploy the web service with the MxSPMLv2_DSMLTranform transformation class.",
                              7);
                return mxReqs;
            }
            // The search includes the surrounding double quotes, so the v1 namespace is only
            // recognised when it appears as a double-quoted attribute value.
            if(spmlRequest.indexOf("\"urn:oasis:names:tc:SPML:1:0\"") == -1)
            {
                // The session marker set here and in the next branch makes ResponseTransform
                // return its error string without reading the values vector, which is never stored
                // on these paths.
                if (spmlRequest.indexOf("urn:oasis:names:tc:DSML:2:0:core") != -1)
                {
                    sessionGlobals.put("TRANSFORMATIONERROR", "DSML");
                    MVDLogger.Log("Request type is DSML v2 and not supported by the web service. To support DSML v2 requests deploy " +
                                  " the web service with the MxDSMLv2TransformClass transformation class.",
                                  7);
                    return mxReqs;
                }
                else
                {
                    sessionGlobals.put("TRANSFORMATIONERROR", "UNDEFINED");
                    MVDLogger.Log("Request type is not supported by the web service. Deploy the web service with a customized transformation class to solve the problem.",
                                  7);
                    return mxReqs;
                }
            }

            // transform the request
            Document SPMLSearchReqAsDOM = MVDUtilities.ConvertFromStringToDOM(spmlRequest);

            //get root
            Node topNode = SPMLSearchReqAsDOM.getDocumentElement();

            // persist the vector in the session using original request as a key
            sessionGlobals.put(aRequest, values);

            // The values vector is stored in the session before any operation is transformed,
            // because the private transformers read it back under the same key and append their
            // actions to element 1.
            String nodeName;

            // extracting detail of the request
            Node batchRoot = topNode;
            // The loop below descends from the document element through first element children
            // until it reaches one of the six known request names. If no such element is found, a
            // null node ends the walk with an exception and the method returns null.
            nodeName = ((Element)batchRoot).getLocalName();
            while (!nodeName.equalsIgnoreCase("batchRequest")      &&
                   !nodeName.equalsIgnoreCase("searchRequest")     &&
                   !nodeName.equalsIgnoreCase("modifyRequest")     &&
                   !nodeName.equalsIgnoreCase("addRequest")        &&
                   !nodeName.equalsIgnoreCase("deleteRequest")     &&
                   !nodeName.equalsIgnoreCase("schemaRequest"))
            {
                // Example: for a SOAP-style envelope wrapping a body that holds addRequest, the
                // walk goes envelope, then body, skipping whitespace text siblings at each level,
                // and stops at addRequest.
                batchRoot = batchRoot.getFirstChild();
                while (batchRoot.getNodeType() != Node.ELEMENT_NODE)
                    batchRoot = batchRoot.getNextSibling();
                nodeName = ((Element)batchRoot).getLocalName();
            }


            // The requestID attribute of the request element is kept in the session, and
            // ResponseTransform copies it back onto the response root.
            if (batchRoot.hasAttributes())
            {
              NamedNodeMap nm = batchRoot.getAttributes();
              Node reqid = nm.getNamedItem("requestID");
              if ( reqid != null)
              {
                String aVal = reqid.getNodeValue();
                if (aVal != null )
                  sessionGlobals.put("ASYNC_REQUEST_ID", aVal);
              }
            }




            // code for SINGLE request
            if (!nodeName.equalsIgnoreCase("batchRequest"))
            {
                // A single request adds exactly one action, so ResponseTransform pairs response 0
                // with action 0 and request 0.
                values.add("SINGLE");                   // indicate that non batch operation
                values.add(new Vector());               // add vector to hold the transformed requests
                // The one-element array keeps the return shape the same as for a batch. The
                // element is null if the request element could not be transformed.
                mxReqs = new MxRequest[]{RequestTransform(aRequest, batchRoot, sessionGlobals)};
            }
            // code for BATCH request
            else
            {
                // In a batch the action list grows by one entry for each transformed child, in
                // document order. Responses are later matched to these entries by index, so each
                // child must add exactly one action.
                values.add("BATCH");
                values.add(new Vector());

                NodeList requestList = batchRoot.getChildNodes();

                Vector reqVector = new Vector();

                // Only children with a local name are transformed. Whitespace text nodes between
                // the operations return null from getLocalName and are skipped.
                for (int requestCounter = 0; requestCounter < requestList.getLength(); requestCounter ++)
                {
                    Node requestNode = requestList.item(requestCounter);

                    // skip the whitespace nodes between the requests
                    if (requestNode.getLocalName() != null)
                    {
                        reqVector.add(RequestTransform(aRequest, requestNode, sessionGlobals));
                    }
                }
                // The batch array keeps the children's order, including null entries for children
                // whose transform failed.
                mxReqs = (MxRequest[]) reqVector.toArray(new MxRequest[reqVector.size()]);

            }
        }
        catch (Exception e)
        {
            // When an exception is logged here, the session may still hold the partially filled
            // values vector under the request key.
            MVDLogger.Debug("Error transforming SPML request:\t" + e);
        }
        return mxReqs;
    }

    // transforms SPML request to mx objects and keeps track of action sent
    private static MxRequest RequestTransform(Object aOrgReq, Node aRequestNode, HashMap aSessionGlobals)
    {
        // Dispatches one request element to its type-specific transformer and records, in the
        // shared actions list, the name that ResponseTransform later uses to build the matching
        // response. An element with none of the five handled names adds no action and yields null.
        MxRequest request = null;

        try
        {
            // Relies on the public RequestTransform having stored the values vector under the same
            // key. Without it, get returns null and the catch below logs the failure and returns
            // null.
            Vector values = (Vector) aSessionGlobals.get(aOrgReq);  // get already constructed vectors
            Vector actions = (Vector) values.get(1);                // extracts list vector

            String requestNodeName = aRequestNode.getLocalName();

            if (requestNodeName.equalsIgnoreCase("searchRequest"))
            {
                // the search transformation records the requested attribute names itself
                request = TransformSearchRequest(aRequestNode, aOrgReq, aSessionGlobals);
            }
            else if (requestNodeName.equalsIgnoreCase("deleteRequest"))
            {
                // add operation to actions
                actions.add("MxDelete");
                values.set(1, actions);             // add actions to values
                aSessionGlobals.put(aOrgReq, values);  // set new values in hashmap
                request = TransformDeleteRequest(aRequestNode);
            }
            else if (requestNodeName.equalsIgnoreCase("addRequest"))
            {
                // add operation to actions
                actions.add("MxAdd");
                values.set(1, actions);             // add actions to values
                aSessionGlobals.put(aOrgReq, values);  // set new values in hashmap
                request = TransformAddRequest(aRequestNode);

            }
            else if (requestNodeName.equalsIgnoreCase("modifyRequest"))
            {
                // add operation to actions
                actions.add("MxModify");
                values.set(1, actions);             // add actions to values
                aSessionGlobals.put(aOrgReq, values);  // set new values in hashmap
                request = TransformModifyRequest(aRequestNode);
            }
            else if (requestNodeName.equalsIgnoreCase("schemaRequest"))
            {
                // add operation to actions
                actions.add("MxSchema");
                values.set(1, actions);             // add actions to values
                aSessionGlobals.put(aOrgReq, values);  // set new values in hashmap
                request = TransformSchemaRequest(aRequestNode);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a missing session entry, is only logged, and the caller
            // receives null for this operation.
            MVDLogger.Debug("Error transforming " + aRequestNode.getLocalName() + ":" + e);
        }

        return request;
    }


    /**
     * Builds an MxSearch from the searchBase, filter and attributes children, then appends one
     * action for this search to the session's action list. The action is either the vector of
     * requested attribute names or the string MxSearch. An exception after the action is recorded
     * still returns the partly filled search.
     */
    private static MxSearch TransformSearchRequest(Node aSearchReqNode, Object aOrgReq, HashMap aSessionGlobals)
    {
        String startPoint = null;
        String filter = null;

        MxSearch search = new MxSearch();
        Vector values = (Vector) aSessionGlobals.get(aOrgReq);         // get already created vectors
        Vector actions = (Vector) values.get(1);

        Vector reqAttrs = new Vector();             // contains the requested attributes

        try
        {
            NodeList childNodes = aSearchReqNode.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); i ++)
            {
                Node childNode = childNodes.item(i);
                String childName = childNode.getLocalName();

                if (childName != null)
                {
                    // get the startingPoint
                    if (childName.equalsIgnoreCase("searchBase"))
                    {
                        Node startPointNode = childNode;
                        // The base is the text of the first ID element found by walking first
                        // element children from searchBase. An empty string comes back if no ID
                        // element is on that path.
                        startPoint = GetLastNodeValue(childNode, "ID");

                        search.setStartingPoint(startPoint);

                        // The base is also saved under LAST_OPER, which TransformSearchRespons
                        // reads to decide whether the returned id is replaced by the requested
                        // operation.
                        aSessionGlobals.put("LAST_OPER", startPoint);
                    }
                    // get the filter and transform it
                    else if (childName.equalsIgnoreCase("filter"))
                    {
                        Node filterNode = childNode;

                        if (filterNode.hasChildNodes())
                        {
                            Node filterChildNode = filterNode.getFirstChild();

                            // xml node can have # whitspace nodes, just find the filter node
                            while (filterChildNode.getLocalName() == null)
                                filterChildNode = filterChildNode.getNextSibling();

                            // Only the first element child of the filter element is converted.
                            // DSMLUtil turns this filter subtree into the filter string passed to
                            // the search.
                            filter = DSMLUtil.GetFilterAsString(filterChildNode);
                        }

                        // If the filter element has no children, the requested filter is set to
                        // null.
                        search.setRequestedFilter(filter);
                    }
                    // gets the names of the requested attributes
                    else if (childName.equalsIgnoreCase("attributes"))
                    {
                        // Names come back lowercased and patched, with a lone * dropped. A request
                        // for only * therefore leaves the vector empty.
                        reqAttrs = GetReqAttrsAsVector(childNode.getChildNodes());
                        search.setRequestedAttributes(reqAttrs);
                    }
                }
            }	

            // The vector itself becomes the action when it is non-empty, so the response lists
            // exactly these attributes in this order. An empty vector records MxSearch instead,
            // and every returned attribute is emitted.
            if (reqAttrs != null && !reqAttrs.isEmpty())
                actions.add(reqAttrs); 		// add the returning attributes to the actions vector
            else
                actions.add("MxSearch");

            values.set(1, actions);     // add actions to values
            aSessionGlobals.put(aOrgReq, values);   // set new values in hashmap

            // sets the scope of the search
            String searchScope = MVDGlobals.getGlobalParameter("GLOBAL_SPMLSCOPE", ""); 

            // GLOBAL_SPMLSCOPE is parsed as an integer. Values 0 to 2 are used as they are and any
            // other number falls back to 0, so 2 stays 2 and 5 becomes 0. A non-numeric value
            // throws into the catch, leaving the scope unset, but the action has already been
            // recorded.
            if (searchScope != null && !searchScope.equalsIgnoreCase(""))
            {
                int scope = Integer.parseInt(searchScope);
                if (scope >= 0 && scope < 3)
                    search.setOperationScope(scope);
                else
                    search.setOperationScope(0);
            }
            else
                search.setOperationScope(0);
        }
        catch (Exception e)
        {
            MVDLogger.Debug("Error transforming search request:" + e);
        }

        return search;
    }

    /**
     * Builds an MxAdd from the identifier and attributes children of an addRequest. A failure
     * while reading any child leaves the fields set so far and returns the partly filled object.
     */
    private static MxAdd TransformAddRequest(Node aAddReqNode)
    {
        MxAdd add = new MxAdd();

        try
        {
            NodeList childNodes = aAddReqNode.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); i ++)
            {
                Node childNode = childNodes.item(i);
                String childName = childNode.getLocalName();

                if (childName != null)
                {
                    // get the identifier
                    if (childName.equalsIgnoreCase("identifier"))
                    {
                        // The ID search starts at the addRequest element itself, not at the
                        // identifier child. It follows first element children, so it only finds an
                        // ID element that lies on that first-child path.
                        String identifier =  GetLastNodeValue(aAddReqNode, "ID");
                        add.setDn(identifier);
                    }
                    else if (childName.equalsIgnoreCase("attributes"))
                    {
                        // Attribute values are gathered into a map from lowercased and
                        // dash-patched names to vectors of values, then wrapped in an MxAttrSet.
                        HashMap reqAttrs = GetReqAttrsAsMap(childNode.getChildNodes());
                        add.setAttrSetAndValues(new MxAttrSet(reqAttrs));
                    }
                }
            }
        }
        catch (Exception e)
        {
            MVDLogger.Debug("Error transforming add request:" + e);
        }

        return add;
    }

    /**
     * Builds an MxModify from the identifier and modifications children. Each modification becomes
     * an MVDModAttrValues holding the attribute name, a numeric modification type and its values.
     */
    private static MxModify TransformModifyRequest(Node aModReqNode)
    {
        MxModify modify = new MxModify();

        try
        {
            NodeList childNodes = aModReqNode.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); i ++)
            {
                Node childNode = childNodes.item(i);
                String childName = childNode.getLocalName();

                if (childName != null)
                {
                    // get the identifier
                    if (childName.equalsIgnoreCase("identifier"))
                    {
                        // Unlike the add transform, the ID search here starts at the identifier
                        // child itself.
                        String identifier =  GetLastNodeValue(childNode, "ID");
                        modify.setDn(identifier);
                    }
                    else if (childName.equalsIgnoreCase("modifications"))
                    {
                        Vector modifications = new Vector();
                        NodeList modList = childNode.getChildNodes();

                        for (int modCounter = 0; modCounter < modList.getLength(); modCounter ++)
                        {
                            Node modNode = modList.item(modCounter);

                            if (modNode.getNodeType() != Node.TEXT_NODE)   // exclude the (#TEXT) tags
                            {
                                // Every child that is not a text node is cast to Element, so a
                                // comment node would throw a ClassCastException. That exception
                                // ends the whole transform in the catch below.
                                String modName = ((Element) modNode).getAttribute("name");
                                String modOperation = ((Element) modNode).getAttribute("operation");

                                // a missing attribute comes back as an empty string
                                if (modOperation == null || modOperation.length() == 0)  modOperation = "add";

                                MVDModAttrValues modification = new MVDModAttrValues();

                                // The modification name is not lowercased, so both the upper- and
                                // lowercase prefixes in containsMxDashAttrs matter here. Example:
                                // MX-Foo matches the MX- prefix and its dash is turned into an
                                // underscore.
                                if (containsMxDashAttrs(modName))
                                {
                                    MVDLogger.Debug("Attribute name before patching " + modName);
                                    modName = MVDUtil.replace(modName, "-", "_");
                                    MVDLogger.Debug("Attribute name after patching " + modName);
                                }

                                modification.setAttrName(modName);
                                // Example: operation="replace" maps to 2, a missing operation
                                // attribute defaults to add and maps to 0, and an unrecognised
                                // word maps to -1.
                                modification.setModType(mapOperation(modOperation));

                                NodeList modValues = modNode.getChildNodes();

                                for (int subModCounter = 0; subModCounter < modValues.getLength(); subModCounter ++)
                                {
                                    Node modValue = modValues.item(subModCounter);

                                    if (modValue.getNodeType() != Node.TEXT_NODE)
                                    {
                                        // Each element child of the modification, for example a
                                        // dsml value element, is converted by DSMLUtil and added
                                        // in document order.
                                        Object value = DSMLUtil.GetValue(modValue);
                                        modification.add(value);
                                    }
                                }
                                // The modification is added only after all of its values have been
                                // collected.
                                modifications.add(modification);
                            }
                        }
                        // add all the modifications of the modifyRequest as MVDModAttrValues objects
                        modify.setAttrAndModValues(modifications);
                    }
                }
            }
        }
        catch (Exception e)
        {
            MVDLogger.Debug("Error transforming modify request:" + e);
        }

        return modify;
    }

    /**
     * Builds an MxDelete whose DN is the text of the first ID element found by walking first
     * element children from the deleteRequest element.
     */
    private static MxDelete TransformDeleteRequest(Node aDelReqNode)
    {
        MxDelete delete = new MxDelete();

        try
        {
            // If no ID element is found, the DN is set to an empty string rather than null.
            String identifier =  GetLastNodeValue(aDelReqNode, "ID");
            delete.setDn(identifier);
        }
        catch (Exception e)
        {
            MVDLogger.Debug("Error transforming delete request:" + e);
        }

        return delete;
    }

    /**
     * Turns a schemaRequest into an MxSearch aimed at the schema operation configured in
     * GLOBAL_SPML_SCHEMA_OPER, with no search filter of its own. A schemaRequest never reads the
     * request's attributes or filter.
     */
    private static MxSearch TransformSchemaRequest(Node aSchemaReqNode)
    {
        MxSearch search = new MxSearch();

        try
        { 
            // The schemaId of the request is appended to the schema operation,
            // e.g. vendor_schema_operation@SchemaID, and sent to the backend schema handler.
            String globGetSchemaOper = MVDGlobals.getGlobalParameter("GLOBAL_SPML_SCHEMA_OPER",
                                                                     "schema");

            // A missing schemaId element yields an empty string, which selects the plain-operation
            // branch below.
            String schemaid = GetLastNodeValue(aSchemaReqNode, "schemaId");

            if (schemaid.length() > 0)
            {
               // Example: with the default operation name schema and a schemaId of abc, the
               // starting point becomes schema@abc.
               search.setStartingPoint(globGetSchemaOper + "@" + schemaid);
            }
            else
            {
                // If schemaid does not present in request then send only globGetSchemaOper
                // e.g. vendor_schema_operation
               search.setStartingPoint(globGetSchemaOper);
            }
            // The schema search uses a URL filter matching any objectclass, rather than a filter
            // taken from the request.
            search.setRequestedURLFilter("(objectclass=*)");

            Vector schemaAttrs = new Vector();
             
            // An empty requested-attribute vector is passed.
            search.setRequestedAttributes(schemaAttrs);

            // Scope is fixed at 0 here, whatever GLOBAL_SPMLSCOPE holds.
            search.setOperationScope(0);
        }
        catch (Exception e)
        {
            MVDLogger.Debug("Error transforming schema request:" + e);
        }

        return search;
    }


    // retrieves the last node value with a specific tagName
    private static String GetLastNodeValue(Node aStartNode, String aTagName)
    {
        // Returns the value of the first child of the first element named aTagName, matched
        // case-insensitively, on the path made by repeatedly taking first children. Text siblings
        // are skipped along the way. If the tag is not found, or the matching element has no
        // children, the walk reaches null and the method returns an empty string.
        String nodeValue = null;

        boolean isNodeFound = false;
        Node node = aStartNode;

        try
        {
            // Example: starting at an identifier element that contains whitespace, then an id
            // element holding the text abc, with tag ID. The identifier does not match, so the
            // walk moves to its first child. That whitespace text node has no local name, so the
            // walk moves to the sibling id element, which matches. The loop then steps to that
            // element's text child and returns abc.
            while(!isNodeFound)
            {
                // Text nodes only ever move sideways. Element nodes, whether they match or not,
                // always move down to their first child.
                if (node.getLocalName() == null)
                {
                    node = node.getNextSibling();
                    continue;
                }

                if(node.getLocalName().equalsIgnoreCase(aTagName))
                {
                    isNodeFound = true;
                }

                // The step down happens even on a match, so the value returned is the matched
                // element's first child, not the element itself.
                node = node.getFirstChild();
            }
        }
        catch (Exception e)
        {}

        // A null node comes either from the catch, after stepping past a leaf, or from a matched
        // element that has no children. Both give an empty string.
        if (node == null)
            return "";

        nodeValue = node.getNodeValue();
        return nodeValue;
    }

    /**
     * Collects the name attribute of each element in an attributes list. Each name is lowercased,
     * has its dash patched, and * is left out. If a non-text, non-element node throws, the names
     * collected so far are still returned.
     */
    private static Vector GetReqAttrsAsVector(NodeList aReqAttrNodes)
    {
        Vector reqAttrs = new Vector();

        try
        {
            for (int i = 0; i < aReqAttrNodes.getLength(); i ++)
            {
                // must avoid the  #text tags.
                Node reqAttr = aReqAttrNodes.item(i);
                if (reqAttr.getNodeType() != Node.TEXT_NODE)
                {
                    // Names are lowercased before the prefix check, so only the lowercase prefixes
                    // in containsMxDashAttrs can match here. Example: MX-FOO becomes mx-foo and
                    // then mx_foo.
                    String attr = ((Element) aReqAttrNodes.item(i)).getAttribute("name").toLowerCase();
                    // Leaving out * means a request for all attributes produces an empty vector,
                    // which later causes every returned attribute to be listed.
                    if (!attr.equalsIgnoreCase("*"))
                    {

                        if (containsMxDashAttrs(attr))
                        {
                            MVDLogger.Debug("Attribute name before patching " + attr);
                            attr = MVDUtil.replace(attr, "-", "_");
                            MVDLogger.Debug("Attribute name after patching " + attr);
                        }

                        reqAttrs.add(attr);
                    }
                }
            }
        }
        catch (Exception e)
        {
            MVDLogger.Debug("Error getting requested attributes as a vector:" + e);
        }
        return reqAttrs;
    }

    /**
     * Decides whether an incoming name has its dash rewritten.
     */
    private static boolean containsMxDashAttrs(String aSource)
    {
        if(aSource == null)
            return false;

        // This literal is the same value RequestTransform passes as the default for
        // GLOBAL_UNDERLINE_PATCHING. In that mode only the listed prefixes in upper- or lowercase
        // count, so mx-foo is patched but cn-x is not.
        if(mPatchingMode.equalsIgnoreCase("SAP"))
        {
            if (aSource.startsWith("MXREF-")   || aSource.startsWith("mxref-")     ||
                aSource.startsWith("MXMEMBER-")|| aSource.startsWith("mxmember-")  ||
                aSource.startsWith("MX-")      || aSource.startsWith("mx-"))
                return true;
        }
        else
        {
            // In any other mode, any dash anywhere counts, so cn-x is patched as well.
            if((aSource.indexOf("-") >=0 ))
                return true;
        }
        return false;
    }

    /**
     * Mirrors containsMxDashAttrs for outgoing names. In the matching mode only underscore
     * prefixes count, and in any other mode any underscore does. The two checks are meant to undo
     * each other, so mx_foo from the directory is shown again as mx-foo.
     */
    private static boolean containsMxUnderlineAttrs(String aSource)
    {
        if(aSource == null)
            return false;

        if(mPatchingMode.equalsIgnoreCase("SAP"))
        {
            if (aSource.startsWith("MXREF_")   || aSource.startsWith("mxref_")     ||
                aSource.startsWith("MXMEMBER_")|| aSource.startsWith("mxmember_")  ||
                aSource.startsWith("MX_")      || aSource.startsWith("mx_"))
                return true;
        }
        else
        {
            if((aSource.indexOf("_") >=0 ))
                return true;
        }
        return false;
    }

    /**
     * Builds a map from lowercased attribute names to vectors of values for an add request. A
     * value for a name already in the map is appended to that name's vector instead of replacing
     * it.
     */
    private static HashMap GetReqAttrsAsMap(NodeList aReqAttrNodes)
    {
        HashMap reqAttrs = new HashMap();

        try
        {
            Node node = aReqAttrNodes.item(0);

            for (int i = 0; i < aReqAttrNodes.getLength(); i ++)
            {
                Node attrNode = aReqAttrNodes.item(i);

                // exclude the (#TEXT) tags
                if (attrNode.getNodeType() != Node.TEXT_NODE)
                {
                    // Each element child is cast to Element and its name attribute is lowercased
                    // before any patching. As a result, a later containsKey check must compare
                    // against names in the form they were stored.
                    String attr = ((Element) attrNode).getAttribute("name").toLowerCase();

                    // the dsml:value
                    if (attrNode.hasChildNodes())
                    {

                        // Every element child of an attribute, such as a dsml value element, adds
                        // one value. Text nodes are skipped, so an attribute holding only
                        // whitespace adds nothing.
                        NodeList attrNodeValues = attrNode.getChildNodes();

                        for (int j = 0; j < attrNodeValues.getLength(); j ++)
                        {
                            Node attrNodeValue = attrNodeValues.item(j);

                            if (attrNodeValue.getNodeType() != Node.TEXT_NODE)
                            {
                                Vector attrValues = new Vector();

                                // A new vector is used unless the current name is already a key.
                                // The existing vector is then appended to and stored again.
                                if (reqAttrs.containsKey(attr))
                                    attrValues = (Vector) reqAttrs.get(attr);
                                // adds all the values to the same attr name
                                Object value = DSMLUtil.GetValue(attrNodeValue);
                                attrValues.add(value);

                                // The name is patched after the lookup and kept in attr. Later
                                // values of the same attribute element therefore look up and store
                                // under the patched name.
                                if (containsMxDashAttrs(attr))
                                {
                                    MVDLogger.Debug("Attribute name before patching " + attr);
                                    attr = MVDUtil.replace(attr, "-", "_");
                                    MVDLogger.Debug("Attribute name after patching " + attr);
                                }

                                reqAttrs.put(attr, attrValues);
                            }
                        }
                    }
                    else
                    {
                        Node firstattrNode = attrNode.getFirstChild();
                        Node nextNode = firstattrNode.getFirstChild();
                        String value = nextNode.getNodeValue();

                        Vector attrValues = new Vector();

                        if (reqAttrs.containsKey(attr))
                            attrValues = (Vector) reqAttrs.get(attr);
                        // adds all the values to the same attr name
                        attrValues.add(value);

                        if (containsMxDashAttrs(attr))
                        {
                            MVDLogger.Debug("Attribute name before patching " + attr);
                            attr = MVDUtil.replace(attr, "-", "_");
                            MVDLogger.Debug("Attribute name after patching " + attr);
                        }

                        reqAttrs.put(attr, attrValues);
                    }
                }
            }
        }
        catch (Exception e)
        {
            MVDLogger.Debug("Error getting requested attributes as a map:" + e);
        }
        return reqAttrs;
    }

    /**
     * Builds the SPML v1 response string for the Mx responses. Responses, actions and Mx requests
     * are paired by index. It needs the session vector that the public RequestTransform stored
     * under the same original request object, and it returns null if anything throws while
     * building the document.
     */
    public static Object ResponseTransform(MxResponse[] aResponses, Object aOrgReq, Object aSessionGlobals, MxRequest[] aRequestArr)
    {
        HashMap sessionGlobals = (HashMap) aSessionGlobals;

        // A request that was turned away leaves this marker in the session, and the fixed error
        // string is returned before any session vector is read.
        if (sessionGlobals.containsKey( "TRANSFORMATIONERROR"))
            return "TRANSFORMATIONERROR_SPMLv1";

        // Element 0 says SINGLE or BATCH, and element 1 is the ordered list of actions recorded
        // during the request transform.
        Vector values = (Vector) sessionGlobals.get(aOrgReq);
        String singOrBatchReq = values.get(0).toString();
        Vector actions = (Vector) values.get(1);

        Node respNode = null;
        MxResponse respons = null;

        try
        {
            Node respRoot = null;
            // All response nodes are created in this one new DOM document, so nodes from the
            // helpers can be appended without importing them.
            Document SPMLRespons = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            // single request
            if (singOrBatchReq.equalsIgnoreCase("SINGLE"))
            {
                // A single request uses only the first response, action and request. The response
                // root is then the per-operation element itself, such as searchResponse.
                respons = aResponses[0];
                Object reqObj = actions.get(0);
                respRoot = ResponseTransform(respons, aOrgReq, reqObj, SPMLRespons, sessionGlobals, aRequestArr[0]);
            }
            // batchRequest
            else
            {
                // A batch gets a batchResponse root, and each per-operation response is appended
                // in order.
                respRoot = SPMLRespons.createElement("spml:batchResponse");
                String totalState = "success";

                // The loop runs over the responses, so the actions list and the request array must
                // have at least as many entries as there are responses.
                for (int i = 0; i < aResponses.length; i ++)
                {
                    respons = aResponses[i];
                    Object reqObj = actions.get(i);

                    respNode = ResponseTransform(respons, aOrgReq, reqObj, SPMLRespons, sessionGlobals, aRequestArr[i]);

                    respRoot.appendChild(respNode);

                    Node tmp = respNode.getAttributes().getNamedItem("result");
                    if (tmp != null)
                    {
                        String resultValue = tmp.getNodeValue();
                        // Any child whose result ends in failure makes the whole batch fail.
                        // Example: results success, failure and success give a batchResponse
                        // result of failure.
                        if (resultValue.toLowerCase().endsWith("failure"))
                        {
                            totalState = "failure";
                        }
                    }

                }
                if (totalState.equalsIgnoreCase("failure"))
                    ((Element) respRoot).setAttribute("result", "urn:oasis:names:tc:SPML:1:0"+"#failure");
                else
                    ((Element) respRoot).setAttribute("result", "urn:oasis:names:tc:SPML:1:0"+"#success");
            }

            ((Element) respRoot).setAttribute("xmlns:dsml", "urn:oasis:names:tc:DSML:2:0:core");
            ((Element) respRoot).setAttribute("xmlns:spml", "urn:oasis:names:tc:SPML:1:0");

            // This is the requestID that the public RequestTransform stored from the request
            // element. It is echoed only when present.
            String requestId = (String) sessionGlobals.get("ASYNC_REQUEST_ID");

            if ( requestId != null )
            {
              ((Element) respRoot).setAttribute("requestID", requestId );
            }
            // The root is attached only after all attributes are set. The finished document is
            // then serialised by MVDUtilities.
            SPMLRespons.appendChild(respRoot);

            // clean up
            sessionGlobals.remove(aResponses);

            // convert from dom to string
            return MVDUtilities.ConvertFromDOMToString(SPMLRespons);

        }
        catch (Exception e)
        {
            MVDLogger.Debug("Error transform response:" + e);
        }
        return null;
    }


    // aReqObj is either a vector of attribute names for a search request, or one of the
    // strings MxSearch, MxSchema, MxAdd, MxDelete, MxModify
    private static Node ResponseTransform(MxResponse aResponse,
                                            Object aOrgReq,
                                            Object aReqObj,
                                            Document aSPMLRequest,
                                            HashMap aSessionGlobals,
                                            MxRequest aRequest)
    {
        // Chooses the response builder from the recorded action. A vector or MxSearch gives a
        // search response, MxSchema gives a schema response, and every other string gives an add,
        // delete or modify response built by TransformRespons.
        Node respNode = null;

        try
        {
            if (aReqObj instanceof Vector)
            {
                Vector reqAttr = (Vector) aReqObj;

                // A vector holding only * is treated as empty, which means every returned
                // attribute is listed.
                if (reqAttr.size() == 1 && reqAttr.elementAt(0).equals("*"))
                    reqAttr = new Vector();

                respNode = TransformSearchRespons(aResponse, reqAttr, aSPMLRequest, aSessionGlobals);
                return respNode;
            }

            String reqTypeName = (String) aReqObj;

            // An MxSearch action means no attributes were named, so every returned attribute is
            // written out.
            if (reqTypeName.equalsIgnoreCase("MxSearch"))
                return TransformSearchRespons(aResponse, new Vector(), aSPMLRequest, aSessionGlobals);

            // The schema response ignores requested attributes and takes the attribute types and
            // object classes from the first returned entry.
            if (reqTypeName.equalsIgnoreCase("MxSchema"))
                return TransformSchemaRespons(aResponse, new Vector(), aSPMLRequest);

            // 0 = add, 1 = delete, 2 = modify
            int reqType;
            // Any string other than MxAdd and MxDelete, including MxModify, maps to 2 and produces
            // a modifyResponse.
            if (reqTypeName.equalsIgnoreCase("MxAdd"))
                reqType = 0;
            else if (reqTypeName.equalsIgnoreCase("MxDelete"))
                reqType = 1;
            else
                reqType = 2;

            // The matching MxRequest is passed as well, because an add response may echo the
            // request's DN as a generated identifier.
            respNode = TransformRespons(aResponse, reqType, aSPMLRequest, aRequest);
            return respNode;
        }
        catch (Exception e)
        {
            MVDLogger.Debug("Error transforming response:" + e);
        }
        return null;
    }


    /**
     * Writes a searchResponse whose result attribute is success or failure. On failure it adds an
     * error attribute holding the response message and writes no entries. On success it writes one
     * searchResultEntry per entry, each with its DN as the id and an attributes element when the
     * entry returned any attributes.
     */
    private static Node TransformSearchRespons(MxResponse aRespons, Vector aReqAttrs, Document aSPMLRequest, HashMap aSessionGlobals)
    {
        Node topNode = null;
        try
        {
            String additionalMessage = null;
            if ( aRespons.isOK() ) {
              additionalMessage = null;
            }
            else {
              additionalMessage = aRespons.getMessage();
            }
      			// The result code follows isOK, the same test that decides whether an error
      			// message is attached and whether entries are written.
      			String resultcode = aRespons.isOK() ? "success" : "failure";
            topNode = aSPMLRequest.createElement("spml:searchResponse");

            ((Element)topNode).setAttribute("result", "urn:oasis:names:tc:SPML:1:0"+"#" + resultcode);

            if (additionalMessage != null)
                    ((Element)topNode).setAttribute("error", additionalMessage);

            if ( aRespons.isOK() )
            {
                for (int entryCounter = 0; entryCounter < aRespons.size(); entryCounter ++)
                {
                    MxEntry entry = aRespons.getEntry(entryCounter);
                    // The entry element has no spml prefix, while its identifier, id and
                    // attributes children do.
                    Node entryTopNode = aSPMLRequest.createElement( "searchResultEntry" );
                    topNode.appendChild(entryTopNode);

                    Node idTopNode = aSPMLRequest.createElement("spml:identifier");
                    entryTopNode.appendChild(idTopNode);

                    // Assuming that transformers know that the dn that is used with vds is url.
                    Node idNode = aSPMLRequest.createElement("spml:id");
                    idTopNode.appendChild(idNode);
                    // The id is normally the entry's DN, and is replaced only under the
                    // default-context rule below.
                    String dn = entry.getDn();

                    // For the info or rootdse operation the requested operation is used as the id
                    String defaultContext = MVDGlobals.getGlobalParameter("GLOBAL_DEFAULTCONTEXT", "none");
                    // When a default context is configured, a search whose base was
                    // operation=info, in any case, or an empty string reports that base as the id
                    // instead of the DN. Example: a base of Operation=Info gives the id
                    // operation=info.
                    if(!defaultContext.equalsIgnoreCase("none"))
                    {
                        String lastOperation = (String) aSessionGlobals.get("LAST_OPER");
                        if(lastOperation != null)
                        {
                            lastOperation = lastOperation.toLowerCase();
                            if(lastOperation.equalsIgnoreCase("operation=info") ||
                               lastOperation.length() == 0) // operation=info or rootdse
                                dn = lastOperation;
                        }
                    }
                    idNode.appendChild(aSPMLRequest.createTextNode(dn));

                    // ok, now extracting the attributes from the entry
                    HashMap returnedAttrs = entry.getAttrAndValues();        // contains the attr name and the values

                    // An entry with no returned attributes gets no attributes element at all, not
                    // an empty one.
                    if (returnedAttrs != null && !returnedAttrs.isEmpty())
                    {
                        Node attrTopNode = aSPMLRequest.createElement("spml:attributes");

                        entryTopNode.appendChild(attrTopNode);

                        // When attributes were requested, they are written in request order. A
                        // requested attribute that was not returned still produces an empty dsml
                        // attr element with its name.
                        if (aReqAttrs != null && !aReqAttrs.isEmpty())
                        {
                            for (int attrCounter = 0; attrCounter < aReqAttrs.size(); attrCounter ++)
                            {
                                String key = aReqAttrs.get(attrCounter).toString();

                                Node attrNode = aSPMLRequest.createElement("dsml:attr");

                                // add the values of the attribute
                                if(returnedAttrs.containsKey(key))
                                {
                                    // The lookup uses the patched, underscore form stored during
                                    // the request transform, because that is the form the entry's
                                    // attributes are keyed by. The name is turned back into its
                                    // dash form only after the values have been read.
                                    Vector returnedValues = (Vector) returnedAttrs.get(key);

                                    if (!returnedValues.isEmpty())
                                    {
                                        for (int valueCount = 0; valueCount < returnedValues.size(); valueCount ++)
                                        {
                                            Object retObj = returnedValues.get(valueCount);
                                            Node valueNode = DSMLUtil.GetValue(aSPMLRequest, retObj);
                                            attrNode.appendChild(valueNode);
                                        }
                                    }
                                }

                                // Example: a requested mx_foo is looked up as mx_foo and written
                                // out with the name mx-foo.
                                if (containsMxUnderlineAttrs(key))
                                {
                                    MVDLogger.Debug("Attribute name before patching " + key);
                                    key = MVDUtil.replace(key, "_", "-");
                                    MVDLogger.Debug("Attribute name after patching " + key);
                                }

                                // add the attribute
                                ((Element) attrNode).setAttribute("name", key);
                                attrTopNode.appendChild(attrNode);
                            }
                        }
                        else
                        {
                            // there are no distint attributes specified in the request
                            Iterator attrCounter = returnedAttrs.keySet().iterator();
                            // Without a requested list, the names come from the entry map's key
                            // set, so their order follows HashMap iteration and is not fixed.
                            while (attrCounter.hasNext())
                            {
                                String key = attrCounter.next().toString();

                                Node attrNode = aSPMLRequest.createElement("dsml:attr");

                                // add the values of the attribute
                                if(returnedAttrs.containsKey(key))
                                {
                                    Vector returnedValues = (Vector) returnedAttrs.get(key);

                                    if (!returnedValues.isEmpty())
                                    {
                                        for (int valueCount = 0; valueCount < returnedValues.size(); valueCount ++)
                                        {
                                            Object retObj = returnedValues.get(valueCount);
                                            Node valueNode = DSMLUtil.GetValue(aSPMLRequest, retObj);
                                            attrNode.appendChild(valueNode);
                                        }
                                    }
                                }

                                // The same underscore-to-dash rewrite is applied to names returned
                                // without a request list.
                                if (containsMxUnderlineAttrs(key))
                                {
                                    MVDLogger.Debug("Attribute name before patching " + key);
                                    key = MVDUtil.replace(key, "_", "-");
                                    MVDLogger.Debug("Attribute name after patching " + key);
                                }

                                // add the attribute
                                ((Element) attrNode).setAttribute("name", key);
                                attrTopNode.appendChild(attrNode);
                            }
                        }
                    }
                }

            }
        }
        catch (Exception e)
        {
            System.out.println("Exception making respons as DOM object: " + e);
        }

        return topNode;
    }

    // we need to extract all the attributetypes and objectclasses attributes
    // of the entry
    private static Node TransformSchemaRespons(MxResponse aRespons, Vector aReqAttrs, Document aSPMLRequest)
    {
        // Writes a schemaResponse from the first returned entry. It adds a schemaIdentifier taken
        // from the entry DN, one attributeDefinition per attributetypes value, and one
        // objectClassDefinition per objectclasses value, parsing each definition string token by
        // token. If a definition has too few tokens, the catch stops the whole build and returns
        // the nodes built so far.
        Node topNode = null;

        try
        {
            String additionalMessage = null;
            if ( aRespons.isOK() ) {
              additionalMessage = null;
            }
            else {
              additionalMessage = aRespons.getMessage();
            }
      			String resultcode = aRespons.isOK() ? "success" : "failure";
            String responseNodeName = "schemaResponse";
            topNode = aSPMLRequest.createElement("spml:"+responseNodeName);

            ((Element)topNode).setAttribute("result", "urn:oasis:names:tc:SPML:1:0"+"#" + resultcode);

            if (additionalMessage != null)
            {
                ((Element)topNode).setAttribute("error", additionalMessage);
            }


          // A schema element is written only for a successful response. A failure carries just the
          // result and error attributes.
          if ( aRespons.isOK() )
          {
            Node schemaTopNode = aSPMLRequest.createElement("schema");
            topNode.appendChild(schemaTopNode);

            if( aRespons.size() > 0 )
            {
                // Only entry 0 is read, and any further entries are ignored.
                MxEntry entry = (MxEntry) aRespons.elementAt(0);

                // first add the schema identifier, e.g.
                // <schemaIdentifier schemaIDType="urn:oasis:names:tc:SPML:1:0#GenericString">
                //     <schemaId>schemaidentifier</schemaId>
                // </schemaIdentifier>

                String schemaId = "";
                String dn = entry.getDn();
                // remove the default context from the dn before presenting it as schema id
                String defaultContext = MVDGlobals.getGlobalParameter("GLOBAL_DEFAULTCONTEXT", "none");
                if(!defaultContext.equalsIgnoreCase("none"))
                {
                    // The default context is found case-insensitively, and everything from it
                    // onward is cut off, along with one trailing comma. Example: the DN
                    // cn=abc,o=ctx with context o=ctx gives a schema id of cn=abc.
                    int ix = dn.toLowerCase().indexOf(defaultContext.toLowerCase());
                    if (ix >= 0)
                    {
                        dn = dn.substring(0, ix);
                        if (dn.endsWith(","))
                            dn = dn.substring(0, dn.length()-1);
                    }

                }
                schemaId = dn;

                // A DN that becomes empty, for example one that is only the default context,
                // produces no schemaIdentifier element.
                if ((schemaId != null) && (schemaId.length() > 0)) {
                    Node schemaidentifierTopNode = aSPMLRequest.createElement("schemaIdentifier");
                    ((Element)schemaidentifierTopNode).setAttribute("schemaIDType", "urn:oasis:names:tc:SPML:1:0"+"#GenericString");

                    schemaTopNode.appendChild(schemaidentifierTopNode);

                    Node schemaidNode = aSPMLRequest.createElement("schemaId");
                    schemaidentifierTopNode.appendChild(schemaidNode);
                    schemaidNode.appendChild(aSPMLRequest.createTextNode(schemaId));
                }


                Vector returnedAttrs = entry.getAttrValues("attributetypes");
                if (returnedAttrs != null && !returnedAttrs.isEmpty())
                {
                    for (int ix = 0; ix < returnedAttrs.size(); ix++) {

                        Node attrTopNode = aSPMLRequest.createElement("attributeDefinition");
                        schemaTopNode.appendChild(attrTopNode);

                        String oneAttrDefinition = (String) returnedAttrs.elementAt(ix);
                        // Outer parentheses are removed first, so the first token is the OID and
                        // not an opening parenthesis.
                        oneAttrDefinition = cleanTrim(oneAttrDefinition);
                        StringTokenizer matcher = new StringTokenizer(oneAttrDefinition);

                        // skip the OID and the NAME keyword
                        String PASS = matcher.nextToken();
                        // The OID and the keyword after it are discarded without being checked, so
                        // the parse assumes the NAME keyword comes second.
                        PASS = matcher.nextToken();
                        // This gets the name both with and without '
                        // get the next token. If there is a second '
                        // then get the next and concatanate the name
                        String aName = matcher.nextToken();
                        // Example: a definition of ( 1.2.3 NAME 'cn' DESC 'Common name' SYNTAX x )
                        // gives the name cn. The keyword DESC is skipped next, and the quoted
                        // description is joined into Common name.
                        aName = concatTokens(aName, matcher);
                        // This gets the description both with and without '
                        // get the next token. If there is a second '
                        // then get the next and concatanate the name
                        PASS = matcher.nextToken();
                        // The token after the name is discarded as the DESC keyword. A definition
                        // without DESC would instead take its next keyword's value as the
                        // description.
                        String aDesc = matcher.nextToken();
                        aDesc = concatTokens(aDesc, matcher);


                        if(containsMxUnderlineAttrs(aName))
                        {
                            MVDLogger.Debug("Attribute name before patching " + aName);
                            aName = MVDUtil.replace(aName, "_", "-");
                            MVDLogger.Debug("Attribute name after patching " + aName);
                        }
                            ((Element) attrTopNode).setAttribute("name", aName);

                        // An empty description, or the literal word null, leaves the description
                        // attribute off.
                        if ((aDesc.length() > 0) && (!aDesc.equalsIgnoreCase("null")))
                        {
                            ((Element) attrTopNode).setAttribute("description", aDesc);
                        }
                    }
                }

                // Object classes are parsed the same way up to the description, then their kind
                // and superior are read, followed by their MUST and MAY attribute lists.
                Vector returnedObjectclasses = entry.getAttrValues("objectclasses");
                if (returnedObjectclasses != null && !returnedObjectclasses.isEmpty())
                {
                    for (int ix = 0; ix < returnedObjectclasses.size(); ix++) {

                        Node objTopNode = aSPMLRequest.createElement("objectClassDefinition");
                        schemaTopNode.appendChild(objTopNode);

                        String oneObjDefinition = (String) returnedObjectclasses.elementAt(ix);
                        oneObjDefinition = cleanTrim(oneObjDefinition);
                        StringTokenizer matcher = new StringTokenizer(oneObjDefinition);

                        // skip the OID and the NAME keyword
                        String PASS = matcher.nextToken();
                        // The NAME and DESC handling below follows the same token order as for
                        // attribute types. Unlike attribute types, the object class name is not
                        // patched from underscores to dashes.
                        PASS = matcher.nextToken();

                        // This gets the name both with and without '
                        // get the next token. If there is a second '
                        // then get the next and concatanate the name
                        String aName = matcher.nextToken();
                        aName = concatTokens(aName, matcher);

                        // This gets the description both with and without '
                        // get the next token. If there is a second '
                        // then get the next and concatanate the name
                        PASS = matcher.nextToken();
                        String aDesc = matcher.nextToken();
                        aDesc = concatTokens(aDesc, matcher);

                        ((Element) objTopNode).setAttribute("name", aName);

                        if ((aDesc.length() > 0) && (!aDesc.equalsIgnoreCase("null")))
                        {
                            ((Element) objTopNode).setAttribute("description", aDesc);
                        }

                        Node memberObjs = aSPMLRequest.createElement("memberAttributes");
                        objTopNode.appendChild(memberObjs);

                        // next token ABSTRACT, SUP, STRUCTURAL, AUXILIARY
                        String SUPAbstractStructural = matcher.nextToken();

                        // After the description, SUP name adds a superiorClasses reference and
                        // consumes the following kind token as well. ABSTRACT and STRUCTURAL add
                        // nothing.
                        if (!SUPAbstractStructural.equalsIgnoreCase("ABSTRACT"))
                        {
                            if (SUPAbstractStructural.equalsIgnoreCase("SUP"))
                            {
                                String aSup = matcher.nextToken();

                                Node supObjs = aSPMLRequest.createElement("superiorClasses");
                                objTopNode.appendChild(supObjs);

                                Node refObjs = aSPMLRequest.createElement("objectClassDefinitionReference");
                                ((Element)refObjs).setAttribute("name", aSup);
                                supObjs.appendChild(refObjs);

                                SUPAbstractStructural = matcher.nextToken(); // STRUCTURAL or AUXILIARY

                            }
                            else if (SUPAbstractStructural.equalsIgnoreCase("STRUCTURAL"))
                            {
                                // skip this. There is no superior for it. So no need to represent it
                            }
                        }

                        // Now we are looking for the memberAttributes in the MUST and MAY lists.
                        // This is not a complete implementation of the schema syntax.

                        String mustValue = "";
                        // The MUST list runs from just after MUST up to MAY, or up to X-ORIGIN if
                        // there is no MAY, or to the end of the string. Example: MUST ( cn $ sn )
                        // MAY ( mail ) gives the text ( cn $ sn ).
                        int mustIndex = oneObjDefinition.indexOf("MUST");

                        if (mustIndex >= 0) {
                            // 4 is the length of MUST string.
                            mustIndex = mustIndex + 4;
                            int mayIndex = oneObjDefinition.indexOf("MAY");
                            if(mayIndex >= 0) {
                                mustValue = oneObjDefinition.substring(mustIndex, mayIndex);
                            }
                            else
                            {
                                int xOrigIndex = oneObjDefinition.indexOf("X-ORIGIN");
                                if (xOrigIndex >= 0) {
                                    mustValue = oneObjDefinition.substring(mustIndex, xOrigIndex);
                                }
                                else {
                                    mustValue = oneObjDefinition.substring(mustIndex);
                                }

                            }
                        }
                        String mayValue = "";
                        // The MAY list runs from just after MAY up to X-ORIGIN or the end of the
                        // string. Because the outer parenthesis was already removed, MAY ( mail )
                        // gives ( mail ).
                        int mayIndex = oneObjDefinition.indexOf("MAY");
                        if (mayIndex >= 0) {
                            // 3 is the length of MAY string
                            mayIndex = mayIndex + 3;
                            int xOrigIndex = oneObjDefinition.indexOf("X-ORIGIN");
                            if (xOrigIndex >= 0) {
                                mayValue = oneObjDefinition.substring(mayIndex, xOrigIndex);
                            }
                            else {
                                mayValue = oneObjDefinition.substring(mayIndex);
                            }

                        }

                        // MUST names are written with required set to true and MAY names with
                        // required set to false, all under the same memberAttributes element.
                        addAttributeReferences(mustValue, aSPMLRequest, memberObjs, true);

                        addAttributeReferences(mayValue, aSPMLRequest, memberObjs, false);

                    }
                }
            }
          }
        }
        catch (Exception e) {
            System.out.println("Exception making respons as DOM object: " + e);
        }
        return topNode;
    }

    /**
     * Adds one attributeDefinitionReference per name in a parenthesised, $-separated list.
     * Example: ( cn $ sn ) is cleaned to cn $ sn and gives references to cn and sn.
     */
    private static void addAttributeReferences( String origStr, Document aSPMLRequest, Node memberObjs, boolean bRequired )
    {
//      If there is no attributeDefinitionReference then this tag does not need to be added.
      if( origStr.length() > 0 ) {
        origStr = cleanTrim( origStr );
//        Recheck again if the value is actually there
        if( origStr.length() > 0 ) {
            // Each piece returned for the $ separator is trimmed, so spaces around the dollar
            // signs do not reach the name attribute.
            Vector v = MVDUtil.splitString(origStr, "$");
            for (int i = 0; i < v.size(); i++) {
                String attrName = (String) v.elementAt(i);
                Node aObjs = aSPMLRequest.createElement("attributeDefinitionReference");

                String ref = attrName.trim();


            // Names are turned back into their dash form with the same underscore check used for
            // search responses.
            if(containsMxUnderlineAttrs(ref))
            {
                MVDLogger.Debug("Attribute name before patching " + ref);
                ref = MVDUtil.replace(ref, "_", "-");
                MVDLogger.Debug("Attribute name after patching " + ref);
            }
                ((Element) aObjs).setAttribute("name", ref);
                ((Element) aObjs).setAttribute("required", "" + bRequired);
                // The required flag is written as the text true or false.
                memberObjs.appendChild(aObjs);
            }
        }
      }
    }

    /**
     * Joins a quoted value that the tokenizer split at spaces, then removes the outer quotes.
     * Unquoted tokens are returned unchanged. Example: 'Common then name' becomes Common name, and
     * 'cn' becomes cn.
     */
    private static String concatTokens(String aOrigStr, StringTokenizer matcher)
    {
        String loctoc = "";
        String str = aOrigStr;
        // This gets the name both with and without '
        if (str.startsWith("'"))
        {
            // There is a name who starts with '
            // and the name does not finish in one token. Keep concatenating till u find '
            if (!str.endsWith("'"))
            {
                // Tokens are consumed until one ends in a quote. Runs of spaces in the original
                // collapse to single spaces, and a missing closing quote ends with
                // NoSuchElementException in the caller's catch.
                while(true)
                {
                    loctoc = matcher.nextToken();
                    str = str + " " + loctoc;
                    if(loctoc.endsWith("'"))
                    {
                        break;
                    }
                }
            }
            // Removing first and last '
            str = str.substring(1,(str.length() -1));
        }
        return str;
    }

    /**
     * Trims the string and removes at most one leading opening parenthesis and one trailing
     * closing parenthesis, then trims again. Example: a value of spaces around ( mail ) becomes
     * mail.
     */
    private static String cleanTrim(String aOrigStr)
    {
        String str = aOrigStr.trim();
        if(str.startsWith("("))
            str = str.substring(1);
        if(str.endsWith(")"))
            str = str.substring(0, (str.length() -1));
        str = str.trim();
        return str;
    }


    /**
     * Writes an addResponse, deleteResponse or modifyResponse for request types 0, 1 or 2. The
     * result attribute is success or failure. On failure a non-empty message is added as an
     * errorMessage child element, unlike the error attribute used by search responses.
     */
    private static Node TransformRespons(MxResponse aRespons, int aReqType, Document aSPMLRequest,  MxRequest aRequest)
    {
        Node topNode = null;

        try
        {
            switch (aReqType)
            {
                case 0:
                    topNode = aSPMLRequest.createElement("spml:"+"addResponse");

                        if (	aRespons.isOK() ) {
                          MxAdd addreq = (MxAdd) aRequest;
                          // A successful add whose request DN starts with auto, in any case,
                          // echoes that DN back in an identifier of type GUID.
                          if ( addreq.getDn().toLowerCase().startsWith("auto") ) {
                            Element idfel = aSPMLRequest.createElement( "spml:identifier" );
                            idfel.setAttribute( "type", "urn:oasis:names:tc:SPML:1:0" + "#GUID" );
                            Element idel = aSPMLRequest.createElement( "spml:id" );
                            if (idel != null) {
                              Node valNode = aSPMLRequest.createTextNode( addreq.getDn() );
                              idel.appendChild( valNode );
                              idfel.appendChild( idel );
                              ((Element) topNode).appendChild(idfel);
                            }
                          }
                        }
                    break;
                case 1:
                    topNode = aSPMLRequest.createElement("spml:"+"deleteResponse");
                    break;
                case 2:
                    topNode = aSPMLRequest.createElement("spml:"+"modifyResponse");
                    break;
            }

            // The result attribute is set after the switch, so it appears on all three response
            // kinds.
            if ( !aRespons.isOK() )
            {
              ((Element) topNode).setAttribute( "result", "urn:oasis:names:tc:SPML:1:0"+"#failure" );
              String errorMessage = aRespons.getMessage();
              // A null or empty message adds no errorMessage element, and only the failure result
              // is reported.
              if ( errorMessage != null &&
                !errorMessage.equalsIgnoreCase( "" ) ) {
                Node errorMessageNode = aSPMLRequest.createElement( "spml:errorMessage" );
                errorMessageNode.appendChild( aSPMLRequest.createTextNode( errorMessage ) );
                topNode.appendChild( errorMessageNode );
              }
            }
            else {
              ((Element) topNode).setAttribute( "result", "urn:oasis:names:tc:SPML:1:0"+"#success" );
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception making respons as DOM object: " + e);
        }
        return topNode;
    }

    // maps the DSML operation to the modification type: 0 = add, 1 = delete, 2 = replace
    private static int mapOperation(String aOperation)
    {
        // Matching ignores case. Any other operation word returns -1, which is passed on unchanged
        // as the modification type.
        if (aOperation.equalsIgnoreCase("add")) return 0;
        if (aOperation.equalsIgnoreCase("delete")) return 1;
        if (aOperation.equalsIgnoreCase("replace")) return 2;

        return -1;
    }

  /**
   * Command-line check: reads the request file named by the first argument, transforms it with a
   * fresh session map and prints each resulting request. A rejected or failed transform prints
   * nothing.
   */
  public static void main (String args []) {

    String fileName = args[0];
    String request = MVDUtil.ReadFile(fileName, false, false);

    HashMap theMap = new HashMap();

        MxRequest[] requests = RequestTransform(request, theMap);
        for (int i = 0; requests != null && i < requests.length; i++)
            System.out.print(requests[i]);

  int x = 1;
  }
}
