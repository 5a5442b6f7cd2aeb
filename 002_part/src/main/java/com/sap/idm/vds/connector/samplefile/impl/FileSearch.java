package com.sap.idm.vds.connector.samplefile.impl;

import com.sap.idm.vds.ldapv3.Filter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Search of the sample file connector. A base search gives the attributes of
 * the file or directory itself (attribute name to value): objectclass
 * ("directory" or "file"), dir or file (its name) and, for a file, content.
 * A one-level search gives, for each child of a directory, its path in the
 * connector form (C:\Z\Y\X) mapped to a HashMap with objectclass and dir or
 * file; a subtree search gives the same for the directory itself and all
 * files and directories below it. Only the entries whose attributes
 * (content included) match the LDAP filter are kept.
 */
public class FileSearch {

    private static final int BASE_SEARCH = 0;
    private static final int ONE_LEVEL_SEARCH = 1;
    private static final int SUBTREE_SEARCH = 2;

    private HashMap mSearchResult = new HashMap();

    public FileSearch() {
    }

    public int search(String aPath, String aFilter, int aScope, boolean aIsDirectory) {
        mSearchResult = new HashMap();

        Filter filter;
        try {
            filter = new Filter(aFilter);
        } catch (IllegalArgumentException e) {
            return FileConstants.INVALID_FILTER;
        }

        File file = GenericOperations.toFile(aPath);
        if (!file.exists()) {
            return GenericOperations.missing(aPath, FileConstants.NO_SUCH_OBJECT);
        }
        if (aIsDirectory && !file.isDirectory()) {
            return FileConstants.NOT_A_DIRECTORY;
        }
        if (!aIsDirectory && file.isDirectory()) {
            return FileConstants.NOT_A_FILE;
        }

        try {
            if (aScope == BASE_SEARCH) {
                HashMap attributes = attributesOf(file, GenericOperations.nameOf(aPath));
                if (matches(filter, attributes)) {
                    mSearchResult = attributes;
                }
            } else if (aScope == ONE_LEVEL_SEARCH) {
                if (file.isDirectory()) {
                    int resCode = addChildren(file, aPath, filter, false);
                    if (resCode != FileConstants.SUCCESS) {
                        return resCode;
                    }
                }
            } else if (aScope == SUBTREE_SEARCH) {
                addEntry(file, aPath, GenericOperations.nameOf(aPath), filter);
                if (file.isDirectory()) {
                    int resCode = addChildren(file, aPath, filter, true);
                    if (resCode != FileConstants.SUCCESS) {
                        return resCode;
                    }
                }
            } else {
                return FileConstants.UNSUPPORTED_SCOPE;
            }
        } catch (IOException e) {
            mSearchResult = new HashMap();
            return FileConstants.IO_ERROR;
        }
        return FileConstants.SUCCESS;
    }

    // Adds the matching children of a directory, and with aDeep their descendants
    private int addChildren(File aDirectory, String aPath, Filter aFilter, boolean aDeep) throws IOException {
        String[] children = aDirectory.list();
        if (children == null) {
            return FileConstants.IO_ERROR;
        }
        for (int i = 0; i < children.length; i++) {
            File child = new File(aDirectory, children[i]);
            String childPath = GenericOperations.childPath(aPath, children[i]);
            addEntry(child, childPath, children[i], aFilter);
            if (aDeep && child.isDirectory()) {
                int resCode = addChildren(child, childPath, aFilter, true);
                if (resCode != FileConstants.SUCCESS) {
                    return resCode;
                }
            }
        }
        return FileConstants.SUCCESS;
    }

    // Adds path -> {objectclass, dir or file} if the entry matches the filter
    private void addEntry(File aFile, String aPath, String aName, Filter aFilter) throws IOException {
        HashMap attributes = attributesOf(aFile, aName);
        if (!matches(aFilter, attributes)) {
            return;
        }
        attributes.remove("content");
        mSearchResult.put(aPath, attributes);
    }

    private HashMap attributesOf(File aFile, String aName) throws IOException {
        HashMap attributes = new HashMap();
        if (aFile.isDirectory()) {
            attributes.put("objectclass", "directory");
            attributes.put("dir", aName);
        } else {
            attributes.put("objectclass", "file");
            attributes.put("file", aName);
            attributes.put("content", GenericOperations.readContent(aFile));
        }
        return attributes;
    }

    // The filter tests values in the form "|value|"; absent attributes do not match
    private static boolean matches(Filter aFilter, HashMap aAttributes) {
        HashMap testOn = new HashMap();
        Iterator it = aAttributes.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            testOn.put(name, "|" + aAttributes.get(name) + "|");
        }
        return aFilter.testFilter(testOn, false);
    }

    public HashMap getSearchResult() {
        return mSearchResult;
    }
}
