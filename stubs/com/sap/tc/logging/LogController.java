// Stand-in for SAP's logging API (com.sap.tc.logging, SAP NetWeaver; not served by a registry):
// what Location and Category share: an effective severity and the logs that get the lines.
// A controller without logs writes to standard error.
package com.sap.tc.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public abstract class LogController
{
    private final String mName;
    private volatile int mSeverity = Severity.INFO;
    private final Collection mLogs = new ArrayList();

    LogController(String aName)
    {
        mName = aName;
    }

    public String getName()
    {
        return mName;
    }

    public void setEffectiveSeverity(int aSeverity)
    {
        mSeverity = aSeverity;
    }

    public int getEffectiveSeverity()
    {
        return mSeverity;
    }

    /**
     * Only a FileLog can be attached in this stub, whereas SAP's LogController.addLog accepts any
     * Log.
     */
    public synchronized void addLog(FileLog aLog)
    {
        mLogs.add(aLog);
    }

    public synchronized void removeLog(FileLog aLog)
    {
        mLogs.remove(aLog);
    }

    public synchronized Collection getLogs()
    {
        return new ArrayList(mLogs);
    }

    public boolean beLogged(int aSeverity)
    {
        return aSeverity != Severity.NONE && aSeverity >= mSeverity;
    }

    void log(int aSeverity, String aLocation, String aSub, String aMsg, Object[] aArgs, Throwable aThrowable)
    {
        if (!beLogged(aSeverity))
        {
            return;
        }
        String text = aArgs == null ? aMsg : MessageFormat.format(String.valueOf(aMsg), aArgs);
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        line.append(' ').append(Severity.toString(aSeverity)).append(' ').append(aLocation);
        if (aSub != null)
        {
            line.append(' ').append(aSub);
        }
        line.append(": ").append(text);
        if (aThrowable != null)
        {
            StringWriter sw = new StringWriter();
            aThrowable.printStackTrace(new PrintWriter(sw));
            line.append(System.lineSeparator()).append(sw.toString().trim());
        }
        Collection logs = getLogs();
        if (logs.isEmpty())
        {
            System.err.println(line);
        }
        for (Object log : logs)
        {
            ((FileLog) log).write(line.toString());
        }
    }
}
