/*
 * Creates a directory, or a file holding the given content, inside an existing parent directory
 * and returns a FileConstants code. The checks run in order: parent missing, parent not a
 * directory, target already exists, then creation.
 */
package com.sap.idm.vds.connector.samplefile.impl;

import java.io.File;
import java.io.IOException;

/**
 * Add of the sample file connector: creates a directory, or a file holding
 * the given content, named fileName inside the directory pathUntilFile.
 */
public class FileAdd {

    public FileAdd() {
    }

    public int add(String aPathUntilFile, String aFileName, String aContent, boolean aIsDirectory) {
        File parent = GenericOperations.toFile(aPathUntilFile);
        if (!parent.exists()) {
            // The code for a missing parent comes from GenericOperations.missing, given NO_PARENT.
            return GenericOperations.missing(aPathUntilFile, FileConstants.NO_PARENT);
        }
        if (!parent.isDirectory()) {
            return FileConstants.NOT_A_DIRECTORY;
        }

        File file = new File(parent, aFileName);
        if (file.exists()) {
            return FileConstants.ALREADY_EXISTS;
        }

        if (aIsDirectory) {
            if (!file.mkdir()) {
                return FileConstants.IO_ERROR;
            }
        } else {
            try {
                // createNewFile returns false when the file appeared after the exists check above,
                // so it is reported as ALREADY_EXISTS.
                if (!file.createNewFile()) {
                    return FileConstants.ALREADY_EXISTS;
                }
                // With false the content is written, not appended, to the new empty file.
                GenericOperations.writeContent(file, aContent, false);
            } catch (IOException e) {
                return FileConstants.IO_ERROR;
            }
        }
        return FileConstants.SUCCESS;
    }
}
