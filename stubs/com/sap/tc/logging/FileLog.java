// Stand-in for SAP's logging API (com.sap.tc.logging, SAP NetWeaver; not served by a registry):
// a log that appends the lines of its locations and categories to one file.
package com.sap.tc.logging;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FileLog
{
    private String mPath;
    private PrintWriter mOut;

    public FileLog(String aPath)
    {
        mPath = aPath;
    }

    synchronized void write(String aLine)
    {
        try
        {
            if (mOut == null)
            {
                mOut = new PrintWriter(new FileWriter(mPath, true));
            }
            mOut.println(aLine);
            mOut.flush();
        }
        catch (IOException e)
        {
            System.err.println(aLine);
        }
    }

    public synchronized void close()
    {
        if (mOut != null)
        {
            mOut.close();
            mOut = null;
        }
    }
}
