/*
 * Exposes a file system as a directory tree for a virtual directory connector: directory entries
 * map to folders and leftmost file entries map to files. Each of search, add, modify and delete
 * first maps the request DN from the node's virtual starting point to the data source's one. It
 * then parses that DN into a drive-letter path with DNtoOS and passes the path to a FileSearch,
 * FileAdd, FileModify or FileDelete object. A nonzero result code from those objects indexes the
 * FileConstants tables for the LDAP code and message. Search results go back the other way through
 * OStoDN and toVirtual. The class keeps no mutable state; the parsed DN travels as a six-slot
 * Vector read through the int index constants.
 */
import com.sap.idm.vds.AbstractOperation;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.connector.samplefile.impl.FileAdd;
import com.sap.idm.vds.connector.samplefile.impl.FileConstants;
import com.sap.idm.vds.connector.samplefile.impl.FileDelete;
import com.sap.idm.vds.connector.samplefile.impl.FileModify;
import com.sap.idm.vds.connector.samplefile.impl.FileSearch;
import com.sap.idm.vds.connector.samplefile.impl.GenericOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The file browser uses two parameters from the configuration, an attribute
 * name for a directory and an attribute name for a file. Only the first
 * (leftmost) RDN may be a file; the last RDN is the root. Example:
 * 
 * JSEFile=X,JSEDir=Y,JSEDir=Z,root=C
 * 
 * The path in the OS side will be formed:
 * 
 * C:\Z\Y\X
 */

public class FileBrowserConnector extends AbstractOperation {

    /**
     * Slot indexes into the Vector that DNtoOS returns; every slot holds a String, and a slot the
     * DN does not fill stays "".
     */
    private final int ROOT_NAME = 0;
    private final int PATH = 1;
    private final int FILE_TYPE = 2;
    private final int FILE_NAME = 3; // Minor part in the DN
    private final int ROOT_VALUE = 4; // Major part in the DN
    private final int PATH_UNTIL_FILE = 5; // Path until the minor attribute.
    /**
     * Length of that Vector; DNtoOS fills and copies exactly this many slots.
     */
    private final int NUMBER_OF_FIELDS = 6;
    /**
     * Compared with the OPSUBTYPE search scope: only this value makes search return the starting
     * entry itself with its attributes.
     */
    private final int BASE_SEARCH = 0;
    /**
     * Compared with the mod type of the "content" modification; modify rejects that type.
     */
    private final int DELETE_OPTION_MODIFY =1;

    /**
     * Parses dn into the six slots, or returns null for any rule broken: no "=", an empty value, a
     * non-last RDN that is neither dn_dir nor dn_file, or dn_file anywhere but first. Non-search
     * calls also need at least two RDNs, so a root alone is accepted only for search. Attribute
     * names match case-insensitively, and the last RDN's name is free.
     */
    private Vector DNtoOS(String dn, boolean searchOperation, String dn_dir, String dn_file) {
	String[] levels = dn.split(",");
	ArrayList path = new ArrayList();
	Vector response = new Vector();
	String[] resp = new String[NUMBER_OF_FIELDS];
	for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
	    resp[i] = "";
	}

	// Only searches may address the root alone
	if (!searchOperation && levels.length == 1) {
	    return null;
	}

	for (int i = 0; i < levels.length; i++) {
	    String token = levels[i];
	    if (token.indexOf("=") < 0) {
		return null; // No value-pair
	    }
	    String[] value = token.split("=", 2);
	    if (value[1].length() == 0) {
		return null; // No value
	    }

	    if (i < levels.length - 1 && !value[0].equalsIgnoreCase(dn_file) && !value[0].equalsIgnoreCase(dn_dir)) {
		return null;
	    }

	    if (i > 0 && value[0].equalsIgnoreCase(dn_file)) {
		return null;
	    }

	    if (value[0].equalsIgnoreCase(dn_file)) {
		resp[FILE_TYPE] = dn_file; // It is a file
	    }

	    if (i == levels.length - 1) {
		// If it is the last value
		resp[ROOT_NAME] = value[0];
		resp[ROOT_VALUE] = value[1];
	    }

	    if (i == 0) {
		resp[FILE_NAME] = value[1];
	    }

	    path.add(value[1]);

	}
	// The last value becomes the drive, and the others follow in reverse. Example: [X, Y, Z, C]
	// gives "C:\" then "C:\Z", "C:\Z\Y", and finally "C:\Z\Y\X".
	String temp = path.get(path.size() - 1) + ":\\";
	for (int i = path.size() - 2; i >= 0; i--) {
	    // The first folder follows "C:\" directly, so the separator is added only from the second
	    // appended value onwards.
	    if (i < path.size() - 2) {
		temp = temp + "\\";
	    }
	    // Taken before the leftmost value is appended, this gives the parent folder with its
	    // trailing separator, e.g. "C:\Z\Y\". For a root-only DN the loop never runs, so this slot
	    // stays "" and PATH is just "C:\".
	    if (i == 0) {
		resp[PATH_UNTIL_FILE] = temp;
	    }
	    temp = temp + path.get(i);
	}
	resp[PATH] = temp;

	for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
	    response.add(resp[i]);
	}
	return response;
    }

    /**
     * Inverse of DNtoOS for a backslash path. "C:\Z\Y\X" with a non-directory type gives
     * dn_file=X,dn_dir=Y,dn_dir=Z,root=C. A path with no backslash yields only the root RDN.
     */
    private String OStoDN(String path, String aType, String root, String dn_dir, String dn_file) {
	String dn = "";
	String[] levels = path.split("\\\\");

	if (levels.length > 1) {
	    // Only a type equal to "directory" (ignoring case) gets the dn_dir attribute; any other
	    // type gets dn_file.
	    if (aType.equalsIgnoreCase("directory")) {
		dn = dn + dn_dir + "=" + levels[levels.length - 1] + ",";
	    } else {
		dn = dn + dn_file + "=" + levels[levels.length - 1] + ",";
	    }
	}
	for (int i = levels.length - 2; i >= 1; i--) {
	    dn = dn + dn_dir + "=" + levels[i] + ",";
	}

	// The drive part before ":" becomes the root value, so "C:" gives C.
	dn = dn + root + "=" + levels[0].split(":")[0];

	return dn;
    }

    // The DN in the data source: the node's virtual starting point replaced by
    // the data source's starting point (DS_REALSP), as configured
    private String toDataSource(MVDHashMap params, String dn) {
	return MVDUtilities.fixStartingPoint(dn, (String) params.getDSParameter("REALSP", ""),
		(String) params.getNodeParameter("VIRTUALSP", ""));
    }

    // The virtual DN of a DN in the data source
    private String toVirtual(MVDHashMap params, String dn) {
	return MVDUtilities.fixStartingPoint(dn, (String) params.getNodeParameter("VIRTUALSP", ""),
		(String) params.getDSParameter("REALSP", ""));
    }

    // Returns the entries of the modification vector whose attribute name
    // matches the given name, or null if there are none
    private Vector searchAttrByName(Vector attrValues, String name) {
        // The matches are collected in an MVDModAttrValues, which is returned as a Vector.
        MVDModAttrValues matches= new MVDModAttrValues();
        for (int i=0; i<attrValues.size(); i++) {
            String attrName=((MVDModAttrValues)attrValues.get(i)).getAttrName();
            if (attrName.equalsIgnoreCase(name)){
                matches.add(attrValues.get(i));
            }
        }
        if (matches.size() > 0){
            return matches;
        }else{
            return null;
        }

    }

    @Override
    public MVDOperationResult bind(MVDHashMap params) {
	// Returns a new result without calling setOK or setError; compare, initialize and terminate do
	// the same.
	MVDOperationResult response = new MVDOperationResult();

	return response;
    }

    @Override
    public MVDSearchResults search(MVDHashMap params) {
	MVDSearchResults response = new MVDSearchResults();

	String dn_dir = (String) params.getDSMandatoryParameter("DN_DIRECTORY");
	String dn_file = (String) params.getDSMandatoryParameter("DN_FILE");
	String startingPoint = (String) params.getLdapMandatoryParameter("STARTINGPOINT");
	int searchOpt = (Integer) params.getLdapMandatoryParameter("OPSUBTYPE");

	String filter = (String) params.getLdapMandatoryParameter("URLFILTER");

	// The check below only looks at the outer parentheses and an "=", after trimming spaces. The
	// untrimmed filter is what FileSearch receives.
	String checkFilter = GenericOperations.cleanTrailingAndLeadingSpaces(filter);

	// The filter must at least look like (attr=value)
	if (!checkFilter.endsWith(")") || !checkFilter.startsWith("(") || checkFilter.indexOf("=") < 0) {
	    response.setError(87, "Invalid filter format");
	    return response;
	}

	// The starting point is translated to the data source before parsing, since DNtoOS needs the
	// real root RDN to build the drive letter.
	Vector parsed = DNtoOS(toDataSource(params, startingPoint), true, dn_dir, dn_file);

	if (parsed == null) {
	    response.setError(34, "Error in DN format for this operation");
	    return response;
	}

	String path = (String) parsed.get(PATH);

	if (path == null) {
	    response.setError(21, "Null Path");
	    return response;
	}

	// FILE_TYPE is dn_file only when the leftmost RDN uses the file attribute, so every other DN,
	// the root included, counts as a directory.
	boolean isDNDirectory = !((String) parsed.get(FILE_TYPE)).equalsIgnoreCase(dn_file);
	String root_name = (String) parsed.get(ROOT_NAME);

	FileSearch searchOperation = new FileSearch();
	int resCode = searchOperation.search(path, filter, searchOpt, isDNDirectory);
	if (resCode != 0) {
	    response.setError(FileConstants.LDAP_CODES[resCode], FileConstants.MESSAGES[resCode]);
	    return response;
	}
	
	// This scope check runs after FileSearch has already run, so a search result code takes
	// precedence over this error.
	if (!isDNDirectory){
	    if (searchOpt!=BASE_SEARCH){
		response.setError(21, "This search operation is only possible for directories");
		return response;                
	    }
	}

	HashMap mapResults = searchOperation.getSearchResult();

	// The two scopes read the result map differently. For wider scopes, each key is an OS path
	// whose value is a HashMap of that entry's attributes. For the base scope, each key is an
	// attribute name mapped straight to a String.
	if (searchOpt != BASE_SEARCH) {
	    Iterator itFinalResponse = mapResults.keySet().iterator();

	    while (itFinalResponse.hasNext()) {
		String key = (String) itFinalResponse.next();
		HashMap fileAttributes = (HashMap) mapResults.get(key);
		MVDSearchResultEntry thisRecord = new MVDSearchResultEntry();

		String file_type = (String) fileAttributes.get("objectclass");
                // The DN is rebuilt from the path with the root attribute name of the starting
                // point, then mapped back to the virtual starting point.
                thisRecord.setDn(toVirtual(params, OStoDN(key, file_type, root_name,
				dn_dir, dn_file))); 
		thisRecord.setAttrValue("objectclass", true, (String) fileAttributes.get("objectclass"));
		String ident=null;
		// Each child entry gets exactly one naming attribute: dn_dir if its map holds that key,
		// otherwise dn_file.
		if (fileAttributes.containsKey(dn_dir)){
		    ident=dn_dir;
		}else{
			ident=dn_file;
		}
		thisRecord.setAttrValue(ident, true, (String) fileAttributes.get(ident));

		response.add(thisRecord);
	    }
	} else {
	    // An empty map gives no entry, yet the response is still set OK.
	    if (mapResults.size() > 0) {
		MVDSearchResultEntry thisRecord = new MVDSearchResultEntry();

		// The base entry reuses the starting point as given, which is already virtual, so no
		// translation back is needed.
		thisRecord.setDn(startingPoint);

		Iterator itFinalResponse = mapResults.keySet().iterator();

		while (itFinalResponse.hasNext()) {
		    String key = (String) itFinalResponse.next();
		    String val = (String) mapResults.get(key);
		    thisRecord.setAttrValue(key, true, val);
		}

		response.add(thisRecord);
	    }
	}
	response.setOK();

	return response;

    }

    @Override
    public MVDOperationResult modify(MVDHashMap params) {

	MVDOperationResult response = new MVDOperationResult();

	String dn_dir = (String) params.getGlobalMandatoryParameter("DN_DIRECTORY");
	String dn_file = (String) params.getGlobalMandatoryParameter("DN_FILE");
	String dn = toDataSource(params, (String) params.getLdapMandatoryParameter("DN"));

	Vector parsed = DNtoOS(dn, false, dn_dir, dn_file);

	if (parsed == null) {
	    response.setError(34, "Error in DN format for this operation");
	    return response;
	}

	String path = (String) parsed.get(PATH);

	// Only DNs whose leftmost RDN is a file reach FileModify; directories get error 34.
	boolean isDNDirectory = !((String) parsed.get(FILE_TYPE)).equalsIgnoreCase(dn_file);

	if (isDNDirectory) {
	    response.setError(34, "This operation is not allowed of this type of entries");
	    return response;
	}

	Vector vData = (Vector) params.getLdapMandatoryParameter("DATA");
	Vector attrs = searchAttrByName(vData, "content");
	
	String content="";
	int modType=-1;
	// With no "content" modification, modType stays -1 and content stays "", and both are still
	// passed to FileModify.
	if (attrs != null && attrs.size()>0){
	    modType=((MVDModAttrValues)attrs.firstElement()).getModType();
	    if (modType==DELETE_OPTION_MODIFY){
		response.setError(21, "Delete option is not permitted for modify operations");
		return response;
	    }
	    // More than one "content" modification in the request, not more than one value, is what
	    // triggers this error.
	    if (attrs.size()>1){
		response.setError(21, 
			"The attribute does not allow multivalue data "+vData);
		return response;
	    }
	    // Only the first value of the single modification is used; a modification with no values
	    // leaves content as "".
	    if (((MVDModAttrValues)attrs.firstElement()).size()>0 ){
		content=(String)((MVDModAttrValues)attrs.firstElement()).firstElement();
	    }
	}

	FileModify fileModification = new FileModify();
	int resCode = fileModification.modify(path, content, modType, isDNDirectory);
	if (resCode != 0) {
	    response.setError(FileConstants.LDAP_CODES[resCode], FileConstants.MESSAGES[resCode]);
	    return response;
	}

	response.setOK();

	return response;
    }

    @Override
    public MVDOperationResult add(MVDHashMap params) {
	MVDOperationResult response = new MVDOperationResult();

	String dn_dir = (String) params.getGlobalMandatoryParameter("DN_DIRECTORY");
	String dn_file = (String) params.getGlobalMandatoryParameter("DN_FILE");
	String dn = toDataSource(params, (String) params.getLdapMandatoryParameter("DN"));

	Vector parsed = DNtoOS(dn, false, dn_dir, dn_file);

	if (parsed == null) {
	    response.setError(34, "Error in DN format for this operation");
	    return response;
	}

	// Because non-search DNs have at least two RDNs, this parent path is never "". FILE_NAME is
	// the leftmost value, the name to create for both files and directories.
	String path_until_file = (String) parsed.get(PATH_UNTIL_FILE);
	String fileName = (String) parsed.get(FILE_NAME);
	boolean isDNDirectory = !((String) parsed.get(FILE_TYPE)).equalsIgnoreCase(dn_file);

	Object oData = params.getLdapMandatoryParameter("DATA");
        // A missing DATA map counts as empty, so the mandatory-attribute checks below then fail
        // with error 22.
        HashMap hData = null;
        if (oData==null){
            hData = new HashMap();
        }else{
            hData = (HashMap) oData;
        }     

	String content="";
	if (!isDNDirectory) {
	    if (!hData.containsKey("file")) {
		response.setError(22, "Missed the mandatory attribute with name \"file\" " + hData);
		return response;
	    }

	    Vector vFile = (Vector) hData.get("file");
	    if (vFile.size() != 1) {
		response.setError(21, "The attribute \"file\" must be a single attribute " + hData);
		return response;
	    }

	    String fileNameAtt = (String) vFile.get(0);
	    // The name given in the attribute must equal the leftmost DN value, ignoring case.
	    if (!fileNameAtt.equalsIgnoreCase(fileName)) {
		response.setError(21, "The attribute \"file\" must have the same value " + "as the related part in the DN " + hData);
		return response;
	    }

	    // Since "file" is present, the size is at least 1. A size of 2 must mean "file" plus
	    // "content", and any larger size is rejected.
	    if (hData.size() == 2) {
		if (!hData.containsKey("content")) {
		    response.setError(21, "Only two attributes are accepted for " + "this type of entry: \"file\" and \"content\" " + hData);
		    return response;
		}
	    } else if (!(hData.size() >= 1 && hData.size() <= 2)) {
		response.setError(21, "Only two attributes are accepted for " + "this type of entry: \"file\" and \"content\" " + hData);
		return response;
	    }

	    Vector vContent = (Vector) hData.get("content");
            // A missing "content" attribute is allowed and leaves content as "". Several values
            // are rejected.
            if (vContent!=null && vContent.size() != 1) {
                response.setError(21, "The attribute \"content\" can only have one value " + vContent);
                return response;
            }
            if (vContent!=null){
                content = (String) vContent.get(0);
            }
	    
	} else {
	    if (!hData.containsKey("dir")) {
		response.setError(22, "Missed the mandatory attribute with name \"dir\" " + hData);
		return response;
	    }

	    Vector vDir = (Vector) hData.get("dir");
	    if (vDir.size() != 1) {
		response.setError(21, "The attribute \"dir\" must be a single attribute " + hData);
		return response;
	    }

	    String dirNameAtt = (String) vDir.get(0);
	    if (!dirNameAtt.equalsIgnoreCase(fileName)) {
		response.setError(21, "The attribute \"dir\" must have the same value " + "as the related part in the DN " + hData);
		return response;
	    }

	    // A directory entry takes no attributes except "dir", so content is always "" for
	    // directories.
	    if (hData.size() != 1) {
		response.setError(21, "Only one attribute is accepted for this type of entry: \"dir\" " + hData);
		return response;
	    }
	}

	FileAdd fileAddition = new FileAdd();
	// FileAdd gets the parent path and the name separately, since the full path of the new entry
	// does not exist yet.
	int resCode = fileAddition.add(path_until_file, fileName, content, isDNDirectory);
	if (resCode != 0) {
	    response.setError(FileConstants.LDAP_CODES[resCode], FileConstants.MESSAGES[resCode]);
	    return response;
	}

	response.setOK();

	return response;
    }

    @Override
    public MVDOperationResult delete(MVDHashMap params) {
	MVDOperationResult response = new MVDOperationResult();

	String dn_dir = (String) params.getGlobalMandatoryParameter("DN_DIRECTORY");
	String dn_file = (String) params.getGlobalMandatoryParameter("DN_FILE");
	String dn = toDataSource(params, (String) params.getLdapMandatoryParameter("DN"));

	Vector parsed = DNtoOS(dn, false, dn_dir, dn_file);

	if (parsed == null) {
	    response.setError(34, "Error in DN format for this operation");
	    return response;
	}

	String path = (String) parsed.get(PATH);
	// The same DN rules apply as for add and modify, so a root-only DN never reaches FileDelete.
	boolean isDNDirectory = !((String) parsed.get(FILE_TYPE)).equalsIgnoreCase(dn_file);

	FileDelete fileDelete = new FileDelete();
	int resCode = fileDelete.delete(path, isDNDirectory);
	if (resCode != 0) {
	    response.setError(FileConstants.LDAP_CODES[resCode], FileConstants.MESSAGES[resCode]);
	    return response;
	}

	response.setOK();

	return response;
    }

    @Override
    public MVDOperationResult compare(MVDHashMap params) {
	MVDOperationResult response = new MVDOperationResult();

	return response;
    }

    public MVDOperationResult initialize(MVDHashMap params) {
	MVDOperationResult response = new MVDOperationResult();
	return response;
    }

    public MVDOperationResult terminate(MVDHashMap params) {
	MVDOperationResult response = new MVDOperationResult();
	return response;
    }
}
