package com.sap.idm.jmx.util;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.tc.logging.Location;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Utility class to write log and trace messages, including descriptions of
 * exceptions, to a location.
 * 
 * 
 */
public class LogUtil {
   /*
    * The tracer use to write logging info.
    */
   private Location mTracer;
   /**
    * Shared by every caller of logSQL and log across all instances. Each message clears it before
    * building.
    */
   private static StringBuffer bufferUtil = new StringBuffer();

   /**
    * Constructor passing location to use for logging calls.
    * @param location
    */
   public LogUtil(Location location){
      mTracer = location;
   }
      
   /**
    * log an exception and it's message to aLocation with
    * aSeverity and Message aMessage.
    * @param aLocation
    * @param aSeverity -
    * Which severity to use to write the logging
    * @param aMessage -
    * Some additional information related to Exception
    * @param aException -
    * The exception to be logged
    */
   public static void logException(Location aLocation, int aSeverity, String aMessage, Exception aException) {
        // The message is written at the given severity, and the stack trace is added only when
        // debug is on. A null message shows as "null/" followed by the exception text.
        aLocation.logT(aSeverity, (aMessage + "/" + aException.getMessage())); //$NON-NLS-1$
       
        if (aLocation.beDebug()) {
            aLocation.traceThrowableT(aSeverity,
                                      "Exception stack trace:",
                                      aException);
        }
    }

    /**
     * log an idmexception using the return value
     * calculated by the exception to determine
     * the severity the exception is logged with.
     * @param aLocation
     * @param aMessage
     * @param aException
     */
    public static void logException(Location aLocation, String aMessage, IdmException aException) {
        // Result codes 0 and 1 are logged at 300 and 2 at 500. Any other code keeps 100.
        int resultcode=aException.calculateResultCode();
        int logseverity=100;
        switch(resultcode){
	      	case 0:{
	          	logseverity=300;
	          	break;
	          }
	          case 1:{
	          	logseverity=300;
	          	break;
	          }
	          case 2:{
	          	logseverity=500;
	          	break;
	          }
          }
        logException(aLocation, logseverity, aMessage, aException);
    }    
	   
	   /**
	    * Trace an error exception
	    * @param msg
	    * @param exception
	    */
	   public void traceError(String msg, Exception exception)
	   {
	   	// Each trace checks the level first, so nothing is written when that level is off.
	   	if(mTracer.beError()) mTracer.traceThrowableT(500, msg, exception);
	   }

	   /**
	    * Trace an error exception
	    * @param sublocation
	    * @param msg
	    * @param exception
	    */
	   public void traceError(String sublocation, String msg, Exception exception)
	   {
	   	if(mTracer.beError()) mTracer.traceThrowableT(500, sublocation,msg, exception);
	   }

	   /**
	    * Trace an exception as debug
	    * @param message
	    * @param exception
	    */
	   public void traceDebug(String message, Exception exception)
	   {
	   	if(mTracer.beDebug()) mTracer.traceThrowableT(500, message, exception);
	   }

	   /**
	    * Trace an exception as debug
	    * @param sublocation
	    * @param msg
	    * @param exception
	    */
	   public void traceDebug(String sublocation, String msg, IdmException exception)
	   {
	   	if(mTracer.beDebug()) mTracer.traceThrowableT(500, sublocation, msg, exception);
	   }



	 /**
	 * info level tracing messages with parameters placed to
	 * object is following format % number (e.g. %1) in the message
	 * where number is position of the object in the object array.
	 * The method works only with objects (no primitive types like int,long,...),
	 * and every primitive type must be converted in the calling methode to an object by
	 * using the appropriate valuof operation, e.g. int i -> Integer.valueof(i)
	 * @param sublocation
	 * @param message
	 * @param objects
	 */
   public void infoT(String sublocation, String message,
			Object[] objects) {
		// The caller builds the array, so this check only saves the trace call. The overloads
		// below check before building their arrays and converting primitives.
		if (mTracer.beInfo())
			mTracer.infoT(sublocation, message, objects);
	}
   
   public void errorT(String sublocation, String message,
			Object[] objects) {
		if (mTracer.beError())
			mTracer.errorT(sublocation, message, objects);
	}
	
	/**
	 * info level tracing message with exactly one parameter placed to object
	 * is following format % number (e.g. %1) in the message where
	 * number is position of the object in the object array. The method works
	 * only with objects (no primitive types like int,long,...)
	 * 
	 * @param sublocation
	 * @param message
	 * @param param1
	 */
	public void infoT(String sublocation, String message, String param1) {
		if (mTracer.beInfo()) {
			Object[] objectArray = new Object[] { param1 };
			mTracer.infoT(sublocation, message, objectArray);
		}
	}
   
	public void infoT(String sublocation, String message, 
			int param1,
			long param2,
			boolean param3) {
		// Primitive arguments are turned into strings because the message placeholders take
		// objects only.
		if (mTracer.beInfo()) {
			Object objectArray[] = new Object[] {
					String.valueOf(param1),
					String.valueOf(param2),
					String.valueOf(param3)
			};
			mTracer.infoT(sublocation, message,	objectArray);
		}
	}
	/**
	 * .
	 * @param sublocation
	 * @param message
	 * @param param1 int primitive param 1
	 * @param param2  long primitive param 2
	 */
	public void infoT(String sublocation, String message, int param1, long param2) {
		if (mTracer.beInfo()) {
			Object objectArray[] = new Object[] {
					String.valueOf(param1),
					String.valueOf(param2)};

			mTracer.infoT(sublocation, message,objectArray);
		}
	}
	
	public void infoT(String sublocation, String message, long param1) {
		if (mTracer.beInfo()) {
			Object objectArray[] = new Object[] {
					String.valueOf(param1)};
			
			mTracer.infoT(sublocation, message, objectArray);
		}
	}

	public void infoT(String sublocation, String message, Timestamp param1,
		Timestamp param2) {
		// Null timestamps throw NullPointerException, but only when info tracing is on.
		if (mTracer.beInfo()) {
			Object objectArray[] = new Object[] {
					param1.toString(),
					param2.toString()
			};
			mTracer.infoT(sublocation, message,objectArray);
		}
	}

	/**
	 * .
	 * @param sublocation
	 * @param message
	 * @param param1 int primitive param 1
	 */
	public void infoT(String sublocation, String message, int param1) {
		if (mTracer.beInfo()) {
			Object objectArray[] = new Object[] {
					String.valueOf(param1)
			};
			mTracer.infoT(sublocation, message,objectArray);
		}
	}
	
	/**
	 * debugT message in a convenient form without appliquating too much
	 * objects.
	 * @param sublocation
	 * @param message
	 */
	public void debugT(String sublocation, String message) {
		if (mTracer.beDebug())
			mTracer.debugT(sublocation, message);
	}



	public void debugT(String sublocation, String message, String param1) {
		if (mTracer.beDebug()) {
			Object objectArray[] = new Object[] {
					param1
			};
			mTracer.debugT(sublocation, message, objectArray);
		}
	}

	/**
	 * @param sublocation
	 * @param stringBuffer
	 */
	public void debugT(String sublocation, StringBuffer stringBuffer) {
		// toString is only called when debug is on.
		if(mTracer.beDebug())
			mTracer.debugT(sublocation, stringBuffer.toString());
		
	}
	/**
	 * @param sublocation
	 * @param exception
	 */
	public void debugT(String sublocation, Exception exception) {
		// Only the localized message is written, with no stack trace. The Throwable overload
		// writes the full trace.
		if(mTracer.beDebug())
			mTracer.debugT(sublocation, exception.getLocalizedMessage());
		
	}
	/**
	 * .
	 * @param sublocation
	 * @param message
	 * @param param1 int primitive param 1
	 */
	public void debugT(String sublocation, String message, int param1) {
		if (mTracer.beDebug()) {
			Object objectArray[] = new Object[] {
					String.valueOf(param1)
			};
			mTracer.debugT(sublocation, message, objectArray);
		}
	}
	
	/**
	 * .
	 * @param sublocation
	 * @param message
	 * @param param1 String param 1
	 * @param param2 long primitive param 2
	 */
	public void debugT(String sublocation, String message, String param1, long param2) {
		if (mTracer.beDebug()) {
			Object objectArray[] = new Object[] {
					param1,
					String.valueOf(param2)
			};
			mTracer.debugT(sublocation, message, objectArray);
		}
	}
	

	
	/**
	 * @param sublocation
	 * @param message
	 * @param e
	 */
	public void debugT(String sublocation, String message, Throwable e) {
		// Unlike the other debugT overloads, this one writes the full stack trace, at severity
		// 100.
		if (mTracer.beDebug()) 
			mTracer.traceThrowableT(100,
					sublocation,message, e);

		
	}
	
	public void errorT(String sublocation, String message, int param1) {
		if (mTracer.beError()) {
			Object objectArray[] = new Object[] {
					String.valueOf(param1)
			};
			mTracer.errorT(sublocation, message, objectArray);
		}
	}

	/**
	 * @param sublocation
	 * @param stringBuffer
	 */
	public void errorT(String sublocation, StringBuffer stringBuffer) {
		if(mTracer.beError())
		mTracer.errorT(sublocation,stringBuffer.toString());		
	
	}

	/**
	 * @param sublocation
	 * @param e
	 */
	public void errorT(String sublocation, Exception e) {
		// Writes the message only; the overload taking a message text writes the full stack trace.
		if(mTracer.beError())
			mTracer.errorT(sublocation,e.getLocalizedMessage());
	
	}

	/** Log the full stack trace.*/
	public void errorT(String aLocation, Exception aThrowable, String aMessageText) {
		if(mTracer.beError())
		{
			mTracer.traceThrowableT(500, aLocation, aMessageText, aThrowable);
		}
		
	}

	/**
	 * @param sublocation
	 * @param message
	 */
	public void errorT(String sublocation, String message) {
	if(mTracer.beError())
		mTracer.errorT(sublocation,message);
		
	}

	/**
	 * Logs SQL statement and parameters for debug purposes.
	 * Is only used of Location level is DEBUG
	 * @param location
	 * @param className
	 * @param methodName
	 * @param sql
	 * @param parameters
	 */
	public static void logSQL(Location location, String className, String methodName, String sql,
			ArrayList<Object> parameters) {
		// The list is rendered with toString, for example "[5, abc]". A null list becomes "null".
		logSQL(location,className, methodName, sql, parameters == null ? "null" :parameters.toString());
	}
	
	
	/**
	 * Logs SQL statement and parameters for debug purposes.
	 * Is only used of Location level is DEBUG
	 * @param location
	 * @param className
	 * @param methodName
	 * @param sql
	 * @param parameters
	 */
	public static void logSQL(Location location, String className, String methodName, String sql,
			String parameters) {

		try {
			// A null location logs nothing, and any null part is written as "null". For example:
			// "Dao:load:Executing SQL:select x :: Parameters:[5]".
			if (location != null && location.beDebug()) {
				bufferUtil.setLength(0);
				bufferUtil.append(className == null ? "null" : className).append(":");
				bufferUtil.append(methodName == null ? "null" : methodName).append(":Executing SQL:");
				bufferUtil.append(sql == null ? "null" : sql).append(" :: Parameters:");
				bufferUtil.append(parameters == null ? "null" : parameters);
				location.debugT(bufferUtil.toString());
			}
		} catch (Exception ex) {
			// Any failure while building or writing the message is caught, so logging never throws
			// into the SQL caller.
			if(location != null)
				location.errorT("LogUtil:logSQL: Exception: " + (ex.getStackTrace() == null ? "null" : ex.getStackTrace().toString()));

		}
	}
	
	
	/**
	 * Logs className and method name, and a log string. 
	 * Is only used of Location level is DEBUG
	 * @param location
	 * @param className
	 * @param methodName
	 * @param logStr
	 */
	public static void log(Location location, String className, String methodName, String logStr){

		try {
			// Same format without the SQL part, for example "Dao:load:text".
			if (location != null && location.beDebug()) {
				bufferUtil.setLength(0);
				bufferUtil.append(className == null ? "null" : className).append(":");
				bufferUtil.append(methodName == null ? "null" : methodName).append(":");				
				bufferUtil.append(logStr == null ? "null" : logStr);
				location.debugT(bufferUtil.toString());
			}
		} catch (Exception ex) {
			if(location != null)
				location.errorT("LogUtil:log: Exception: " + (ex.getStackTrace() == null ? "null" : ex.getStackTrace().toString()));
		}
	}
   
}
