package com.sap.idm.vds.ie.op.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Thread that drains an output stream of a started process (javac),
 * so that the process does not block on a full pipe, and keeps what it read.
 * 
 */
public class StreamGobler extends Thread {

  private InputStream mStream;
  private StringBuffer mContents = new StringBuffer();

  public StreamGobler(InputStream aStream) {
    mStream = aStream;
    setDaemon(true);
  }

  public void run() {
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(mStream));
      String line;
      while ((line = reader.readLine()) != null) {
        synchronized (mContents) {
          mContents.append(line).append(System.getProperty("line.separator", "\n"));
        }
      }
      reader.close();
    } catch (IOException e) {
      synchronized (mContents) {
        mContents.append("Reading stream failed: " + e.getMessage());
      }
    }
  }

  /** Returns the text read so far.
   * @param aClear empty the collected text after returning it
   */
  public String getStreamContents(boolean aClear) {
    synchronized (mContents) {
      String result = mContents.toString();
      if (aClear) {
        mContents.setLength(0);
      }
      return result;
    }
  }
}
