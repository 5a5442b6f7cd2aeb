package com.sap.idm.vds.connector.samplefile.impl;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Search of the sample file connector. A base search gives the attributes of
 * the file or directory itself (attribute name to value): objectclass
 * ("directory" or "file"), dir or file (its name) and, for a file, content.
 * A one-level search gives, for each child of a directory, its path in the
 * connector form (C:\Z\Y\X) mapped to a HashMap with objectclass and dir or
 * file. The filter is only passed through; the entries are not tested
 * against it.
 */
public class FileSearch {

    private static final int BASE_SEARCH = 0;
    private static final int ONE_LEVEL_SEARCH = 1;

    private HashMap mSearchResult = new HashMap();

    public FileSearch() {
    }

    public int search(String aPath, String aFilter, int aScope, boolean aIsDirectory) {
        mSearchResult = new HashMap();

        File file = GenericOperations.toFile(aPath);
        if (!file.exists()) {
            return FileConstants.NO_SUCH_OBJECT;
        }
        if (aIsDirectory && !file.isDirectory()) {
            return FileConstants.NOT_A_DIRECTORY;
        }
        if (!aIsDirectory && file.isDirectory()) {
            return FileConstants.NOT_A_FILE;
        }

        if (aScope == BASE_SEARCH) {
            String name = GenericOperations.nameOf(aPath);
            if (file.isDirectory()) {
                mSearchResult.put("objectclass", "directory");
                mSearchResult.put("dir", name);
            } else {
                mSearchResult.put("objectclass", "file");
                mSearchResult.put("file", name);
                try {
                    mSearchResult.put("content", GenericOperations.readContent(file));
                } catch (IOException e) {
                    mSearchResult = new HashMap();
                    return FileConstants.IO_ERROR;
                }
            }
        } else if (aScope == ONE_LEVEL_SEARCH) {
            if (file.isDirectory()) {
                String[] children = file.list();
                if (children == null) {
                    return FileConstants.IO_ERROR;
                }
                for (int i = 0; i < children.length; i++) {
                    HashMap attributes = new HashMap();
                    if (new File(file, children[i]).isDirectory()) {
                        attributes.put("objectclass", "directory");
                        attributes.put("dir", children[i]);
                    } else {
                        attributes.put("objectclass", "file");
                        attributes.put("file", children[i]);
                    }
                    mSearchResult.put(GenericOperations.childPath(aPath, children[i]), attributes);
                }
            }
        } else {
            return FileConstants.UNSUPPORTED_SCOPE;
        }
        return FileConstants.SUCCESS;
    }

    public HashMap getSearchResult() {
        return mSearchResult;
    }
}
