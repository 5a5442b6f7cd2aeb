package com.sap.idm.vds.connector.samplefile.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Helpers shared by the sample file connector operations: string cleaning,
 * and the mapping of the connector's Windows paths (C:\Z\Y\X) to files,
 * with '\' taken as the path separator.
 */
public class GenericOperations {

    private static final String ENCODING = "UTF-8";

    public static String cleanTrailingAndLeadingSpaces(String aString) {
        return aString.trim();
    }

    // A drive name has no case: the root folder C: is also found as c:
    static File toFile(String aPath) {
        String path = aPath.replace('\\', File.separatorChar);
        String root = aPath.split("\\\\")[0];
        File parent = new File(root).getAbsoluteFile().getParentFile();
        String[] names = new File(root).exists() || parent == null ? null : parent.list();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equalsIgnoreCase(root)) {
                path = new File(parent, names[i]).getPath() + path.substring(root.length());
            }
        }
        return new File(path);
    }

    // aCode for a missing path, UNAVAILABLE if its root folder (C: of C:\Z\Y) is missing
    static int missing(String aPath, int aCode) {
        if (!toFile(aPath.split("\\\\")[0]).isDirectory()) {
            return FileConstants.UNAVAILABLE;
        }
        return aCode;
    }

    // The connector form of the path of a child of the given directory path
    static String childPath(String aPath, String aName) {
        if (aPath.endsWith("\\")) {
            return aPath + aName;
        }
        return aPath + "\\" + aName;
    }

    // The name of the last element of a path; for the root (C:\) the drive (C)
    static String nameOf(String aPath) {
        String[] levels = aPath.split("\\\\");
        String name = levels[levels.length - 1];
        if (levels.length == 1) {
            name = name.split(":")[0];
        }
        return name;
    }

    static String readContent(File aFile) throws IOException {
        StringBuffer content = new StringBuffer();
        Reader in = new InputStreamReader(new FileInputStream(aFile), ENCODING);
        try {
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                content.append(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return content.toString();
    }

    static void writeContent(File aFile, String aContent, boolean aAppend) throws IOException {
        Writer out = new OutputStreamWriter(new FileOutputStream(aFile, aAppend), ENCODING);
        try {
            out.write(aContent);
        } finally {
            out.close();
        }
    }
}
