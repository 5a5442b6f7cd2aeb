/*
 * Deletes a file, or a directory only when it is empty, and returns a FileConstants code. The
 * aIsDirectory flag must match what the path really is, or NOT_A_DIRECTORY or NOT_A_FILE is
 * returned.
 */
package com.sap.idm.vds.connector.samplefile.impl;

import java.io.File;

/**
 * Delete of the sample file connector: removes a file, or an empty directory.
 */
public class FileDelete {

    public FileDelete() {
    }

    public int delete(String aPath, boolean aIsDirectory) {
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
        if (aIsDirectory) {
            // File.list returns null when the directory cannot be read, which is reported as
            // IO_ERROR.
            String[] children = file.list();
            if (children == null) {
                return FileConstants.IO_ERROR;
            }
            // Nothing is deleted recursively; a directory with children gives NOT_EMPTY.
            if (children.length > 0) {
                return FileConstants.NOT_EMPTY;
            }
        }
        if (!file.delete()) {
            return FileConstants.IO_ERROR;
        }
        return FileConstants.SUCCESS;
    }
}
