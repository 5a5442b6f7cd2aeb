package com.sap.idm.vds.connector.samplefile.impl;

import java.io.File;
import java.io.IOException;

/**
 * Modify of the sample file connector: changes the content of a file.
 * Modification type 2 (replace) overwrites the content, 0 (add) appends to
 * it, and -1 (no content in the modification) leaves the file as it is.
 */
public class FileModify {

    private static final int NO_MODIFICATION = -1;
    private static final int ADD_MODIFICATION = 0;
    private static final int REPLACE_MODIFICATION = 2;

    public FileModify() {
    }

    public int modify(String aPath, String aContent, int aModType, boolean aIsDirectory) {
        File file = GenericOperations.toFile(aPath);
        if (!file.exists()) {
            return GenericOperations.missing(aPath, FileConstants.NO_SUCH_OBJECT);
        }
        if (aIsDirectory) {
            return FileConstants.UNSUPPORTED_MODIFICATION;
        }
        if (file.isDirectory()) {
            return FileConstants.NOT_A_FILE;
        }

        try {
            if (aModType == REPLACE_MODIFICATION) {
                GenericOperations.writeContent(file, aContent, false);
            } else if (aModType == ADD_MODIFICATION) {
                GenericOperations.writeContent(file, aContent, true);
            } else if (aModType != NO_MODIFICATION) {
                return FileConstants.UNSUPPORTED_MODIFICATION;
            }
        } catch (IOException e) {
            return FileConstants.IO_ERROR;
        }
        return FileConstants.SUCCESS;
    }
}
