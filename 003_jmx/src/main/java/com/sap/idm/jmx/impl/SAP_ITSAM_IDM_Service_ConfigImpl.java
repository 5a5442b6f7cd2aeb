package com.sap.idm.jmx.impl;

import com.sap.engine.frame.core.locking.LockException;
import com.sap.engine.frame.core.locking.TechnicalLockException;
import com.sap.engine.services.applocking.LogicalLocking;
import com.sap.engine.services.applocking.LogicalLockingFactory;
import com.sap.idm.cts.cache.SimpleCacheImpl;
import com.sap.idm.cts.callback.IdMMessage;
import com.sap.idm.cts.ic.EntryUtil;
import com.sap.idm.cts.impl.IdMConfigExport;
import com.sap.idm.cts.impl.IdMConfigImport;
import com.sap.idm.cts.util.CTSException;
import com.sap.idm.cts.util.ReferenceObject;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ExportConfigResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ImportConfigResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ImportMessage;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.IDStoreUtil;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.PrivilegeUtil;
import com.sap.idm.jmx.util.ResultUtil;
import com.sap.tc.logging.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Services for testing and importing configurations of an
 * Identity Management Application as well as exporting it. <br>
 * 
 */
public class SAP_ITSAM_IDM_Service_ConfigImpl {

    /**
     * Shared by all instances; every method below traces through this one location.
     */
    private static Location mTracer = Location.getLocation(SAP_ITSAM_IDM_Service_ConfigImpl.class);

    private static final String MSG_ID_CHECK_START  = "CHECK_START";
    private static final String MSG_ID_IMPORT_START = "IMPORT_START";
    private static final String MSG_ID_CHECK_OK     = "CHECK_OK";
    private static final String MSG_ID_IMPORT_OK    = "IMPORT_OK";
    
    // Used for application level locking 
    private static final String LOCKING_NAMESPACE   = "com.sap.idm.jmx.impl";
    private static final String LOCKING_DESCRIPTION = "IDM Transport Management";
    private static final String LOCKING_ARGUMENT    = "IDMConfiguration";
    
    /**
     * Created on first use by initializeLocking and then reused. It stays null if the lookup
     * failed, and removeLock relies on that.
     */
    private LogicalLocking _logicalLocking = null;
    
    /**
     * Creates the logical locking handle once per instance. Later calls return at once, so callers
     * may call this before every lock.
     */
    private void initializeLocking() {
        
        if (_logicalLocking != null) {
            return;
        }
        
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            // Uses this class's loader as the context loader while the JNDI lookup runs. The
            // finally block restores the caller's loader whether or not the lookup succeeds.
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
            
            InitialContext ctx = new InitialContext();
            Object obj = ctx.lookup("LogicalLockingFactory");
            LogicalLockingFactory logicalLockingFactory = (LogicalLockingFactory) obj;
            _logicalLocking = logicalLockingFactory.createLogicalLocking(LOCKING_NAMESPACE, LOCKING_DESCRIPTION);
            
        } catch (Exception e) {
            // This unchecked exception is not caught by exportConfig or execute, so it reaches
            // their caller. Their finally blocks still run, and removeLock does nothing because
            // the handle is still null.
            throw new RuntimeException("Unable to setup locking", e);
        } finally {
            Thread.currentThread().setContextClassLoader(cl);
        }
        
    }
    
    /**
     * Tests whether the configuration specified in the resource <code>configStream</code> can be imported or not.
     * Actually no modifications are made in the database.
     *
     * @param aLocale The desired locale of the result messages, for example 'en_US'
     * @param configStream The configuration to test as <code>InputStream</code>
     * @return <code>SAP_ITSAM_IDM_ImportConfigResult</code> structure containing 
     * all occured messages.
     * 
     */
    public SAP_ITSAM_IDM_ImportConfigResult testConfig(
	    String      aLocale, 
	    InputStream configStream) {
	
	return execute(aLocale, configStream, true, null, "testConfig");    
	
    }


    /**
     * Imports the configuration specified in the resource <code>configStream</code>
     * and writes it to the configuration history.
     *
     * @param aLocale The desired locale of the result messages, for example 'en_US'
     * @param configStream The configuration to import as <code>InputStream</code>
     * @param comment A comment stored with the imported configuration
     * @return <code>SAP_ITSAM_IDM_ImportConfigResult</code> structure containing 
     * all occured messages.
     * 
     */
    public SAP_ITSAM_IDM_ImportConfigResult importConfig(
	    String      aLocale, 
	    InputStream configStream, 
	    String      comment) {
	
	return execute(aLocale, configStream, false, comment, "importConfig");
    }
    
    
    /**
     * This method exports the customizing configuration stored in the database as a string.
     *
     * @param aLocale       The desired locale of the result messages, for example 'en_US'
     * @param comment       A comment that is written into the exported configuration.
     * @return              The result messages and the exported configuration string
     */
    public SAP_ITSAM_IDM_ExportConfigResult exportConfig(
	    String 		aLocale, 
	    String      comment) {
	// Trace method name for every trace call in this method.
	final String           mn            = "exportConfig";
	Connection             dbConnection  = null;
	String                 configString = null;
	String                 userID        = null;
	String                 displayName   = null;
	
	try {
	    initializeLocking();
        // Uses the same namespace, argument and mode as execute, so an export collides with a
        // running test or import. A collision raises LockException.
        _logicalLocking.lock( (byte) 0x02, LOCKING_NAMESPACE, LOCKING_ARGUMENT, 'E' );
	    
	    // The connection is opened before the permission check. Every exit path, including a
	    // refused permission, closes it in the finally block.
	    dbConnection = DBConnectionManager.getConnection();
	    
	    // check permission
	    PrivilegeUtil privilegeUtil = PrivilegeUtil.instance(aLocale);
	    final boolean hasExportPermission = privilegeUtil.hasPrivilege("TRANSPORT_EXPORT");

	    // A missing TRANSPORT_EXPORT privilege ends the export with code 2. The finally block
	    // still releases the lock.
	    if (!hasExportPermission){
		String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoPermExport");
		throw new IdmException(2, message);
	    }
	    
	    try {
		// A failed user lookup is only traced. The export then carries null userID and displayName
		// instead of failing.
		int mskey = privilegeUtil.getCurrentUserMsKey();
		userID = EntryUtil.getMSKEYVALUE(new Integer(mskey).toString());
		displayName = com.sap.idm.jmx.ic.EntryUtil.getEntryDisplayName(aLocale, dbConnection, mskey);
	    } catch (Exception ex) {
		mTracer.traceThrowableT(500, mn, "Couldn't get current user.", ex);
	    }
	    
	    IdMConfigExport.setExportInfo(comment, userID, displayName);
	    configString = IdMConfigExport.createConfigAsString();
	    
	    // A null result is turned into an IOException so it is reported through the IOException
	    // handler below.
	    if (configString == null) {
		// Some kind of exception occured
		throw new IOException("Method 'IdMConfigExport.createConfigAsString' delivered no result.");
	    }
	    
	} catch (IdmException idMEx) {
	    SAP_ITSAM_IDM_ExportConfigResult result = new SAP_ITSAM_IDM_ExportConfigResult();
	    result.setResult(idMEx.convertToResult());
	    if (mTracer.beError()) {
		mTracer.traceThrowableT(500, mn, idMEx);
	    }
	    return result;
        } catch (IOException e)  {
            String message = "Error creating export: " + e.getMessage();
            
            SAP_ITSAM_IDM_ExportConfigResult result = new SAP_ITSAM_IDM_ExportConfigResult();
	        result.setResult(ResultUtil.getMessage(2, message, 2));
	        if (mTracer.beError()) {
		        mTracer.traceThrowableT(500, mn, e);
	        }
	        return result;
	    } catch (LockException le) {
	        SAP_ITSAM_IDM_ExportConfigResult result = new SAP_ITSAM_IDM_ExportConfigResult();
		    // The message names the user who holds the colliding lock. It is traced at a lower
		    // level than technical lock errors.
		    String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "LockingForeignLockEx", new String[] {le.getCollisionUserName()});
		    result.setResult(ResultUtil.getMessage(2, message, 2));
		    mTracer.traceThrowableT(100, mn, le);
		    return result;
		} catch ( TechnicalLockException tle ) {
		    SAP_ITSAM_IDM_ExportConfigResult result = new SAP_ITSAM_IDM_ExportConfigResult();
		    String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "LockingError");
		    result.setResult(ResultUtil.getMessage(2, message, 2));
		    mTracer.traceThrowableT(500, mn, tle);
		    return result;
	    } finally {
		    // Runs on every exit, including the returns from the catch blocks above.
		    removeLock();
		    JDBCUtil.cleanupConnections(null, null, dbConnection); 
	    }
	
	// Reached only when no exception occurred, so configString is non-null here.
	SAP_ITSAM_IDM_ExportConfigResult result = null;
	    result = new SAP_ITSAM_IDM_ExportConfigResult();
	    result.setConfigString(configString);
	    result.setResult(ResultUtil.getOKMessage());    
	    return result;
    }   // public SAP_ITSAM_IDM_ExportConfigResult exportConfig


	/**
	* Creates a <code>ReferenceObject</code> out of the configuration file which 
	* is contained in <code>aConfig</code> as <code>InputStream</code>.
	* The stream is closed afterwards.
	* 
	* @param aLocale       The desired locale of the result messages, for example 'en_US'.
	* @param aConfig       The configuration itself as <code>InputStream</code>.
	* 
	* @return The configuration of the IDM application as <code>ReferenceObject</code>.
	*/
	private ReferenceObject readReferenceObject(
		String              aLocale,
		InputStream         aConfig) 
		throws IdmException {
		// Stays null only if an exception leaves this method, so callers never get a null return.
		ReferenceObject referenceObject = null;
		
		try {
		    final DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
		    // Do not resolve external entities of the uploaded configuration
		    dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    // Both features are set on the factory before newDocumentBuilder, so the builder below
		    // is created with them.
		    dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    // Fails if the UTF8 encoding is not supported
		    new InputStreamReader(aConfig, "UTF8");
		    // Parse XML
		    final DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
		    Document configDoc = dBuilder.parse(aConfig);
		    // Create reference object
		    referenceObject = new ReferenceObject(configDoc);
		    referenceObject.parseFile();
		} catch (IOException e) {
		    final String message = "Error reading input stream: " + e.getMessage();
		    // Carries the I/O detail in the message. The branch below replaces any other error
		    // with the localized Trans_ParseError text and keeps no cause.
		    IdmException  idmEx	 = new IdmException(2, message);
		    throw idmEx;
		} catch (Exception e) {		    
		    throw new IdmException(2, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Trans_ParseError"));
		} finally {
		    try {
                // Closes the stream on every path. A failed close throws its own IdmException,
                // which replaces any exception already thrown in the try block.
                aConfig.close();
            } catch (IOException e1) {
                final String message = "Error closing input stream: " + e1.getMessage();
                IdmException  idmEx  = new IdmException(2, message);
                throw idmEx;
            }
		}
		
		return referenceObject;
	    } // private ReferenceObject readReferenceObject
	
	    
	    /**
	     * Executes the import/test operation.
	     *
	     * @param aLocale       The desired locale of the result messages, for example 'en_US'
	     * @param aConfig       The configuration to import as <code>InputStream</code>
	     * @param testMode      <code>true</code> to only check the configuration
	     * @param comment       A comment stored with the imported configuration
	     * @param mn            The method name used for tracing
	     * @return <code>SAP_ITSAM_IDM_ImportConfigResult</code> structure containing 
	     * all occured messages.
	     *
	     */
	    private SAP_ITSAM_IDM_ImportConfigResult execute(
	            String      aLocale,
	            InputStream aConfig,
				boolean     testMode,
				String      comment,
				String      mn) {
		// The start message is built before any work, so its timestamp comes before every import
		// message. It is always the first entry returned.
		String startMessageText = (testMode == true) ? MSG_ID_CHECK_START : MSG_ID_IMPORT_START;

		SAP_ITSAM_IDM_ImportMessage startMessage = createMessage(startMessageText, 0);    
		    SAP_ITSAM_IDM_ImportConfigResult result = null;
		    Connection    dbConnection = null;
		    List<IdMMessage> importMsgs  = null;
		    
		    try {
		        
		        initializeLocking();
		        
		        // The same lock as exportConfig. It is released in the finally block on every
		        // path.
		        _logicalLocking.lock( (byte) 0x02, LOCKING_NAMESPACE, LOCKING_ARGUMENT, 'E' );

		        PrivilegeUtil privilegeUtil = PrivilegeUtil.instance(aLocale);
		        final boolean hasImportPermission = privilegeUtil.hasPrivilege("TRANSPORT_IMPORT");
		        if (hasImportPermission){
		            
		            byte[] byteInputStream = null;
		            // Import mode buffers the stream because readReferenceObject consumes and
		            // closes it, and the same bytes are written to the configuration history
		            // afterwards. In test mode byteInputStream stays null.
		            if (!testMode) {   
		                byteInputStream = convertStreamToByteArray(aConfig, aLocale);
		                aConfig = new ByteArrayInputStream(byteInputStream);
		            }
		            // Read input file and create reference file
		            final ReferenceObject referenceObject = readReferenceObject(aLocale, aConfig);
	
		            // Read before the import runs, and stored with the history entry.
		            final String exportedOn = referenceObject.getExportedOn();
	
		            // Check or import
		            dbConnection = DBConnectionManager.getConnection();
		            IdMConfigImport.execute(testMode, referenceObject);
	
		            // Messages are held by IdMConfigImport between calls. They are cleared below
		            // once copied, so they do not carry over to the next run.
		            importMsgs =IdMConfigImport.getMessages();
		            if (!testMode) {    
		                final ConfigHistoryHandler handler = ConfigHistoryHandler.getInstance();
		                try {
		                    // Procedure version 1063 or higher uses the overload that also stores
		                    // the import messages.
		                    if (IDStoreUtil.getDBProcedureVersion(aLocale) >= 1063) {
		                        handler.writeImportedConfig(aLocale, dbConnection, byteInputStream, comment, exportedOn, importMsgs);
		                    } else {
		                        handler.writeImportedConfig(dbConnection, byteInputStream, comment, exportedOn, aLocale);
		                    }
		                } catch (SQLException e) {
		                    String message = "Could not write import file to config history: " + e.getMessage();
		                    mTracer.traceThrowableT(500, mn, message, e);
		                    // Code 1 rather than 2, because the import itself has already run when
		                    // the history write fails.
		                    IdmException   idmEx = new IdmException(1, message);
		                    throw idmEx;
		                }
		            }
		        } else {
		            String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoPermImport");
		            throw new IdmException(2, message);
		        }
		    } 
		    catch (IdmException idmEx) {
		        result = idmEx.convertToImportConfigResult();
		        if (mTracer.beError()) {
		            mTracer.traceThrowableT(500, mn, idmEx);
		        }
		    }
		    catch (CTSException e) {
		        result = ResultUtil.getImportMessage(2, e.getMessage(), 2);
		        if (mTracer.beError()) {
		            mTracer.traceThrowableT(500, mn, e);
		        }
		        // Reinitializes the cache after a failed import or check.
		        SimpleCacheImpl.init();
		    }
		    catch(LockException le) {
		        String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "LockingForeignLockIm", new String[] {le.getCollisionUserName()});
		        // A lock collision is reported with code 1, unlike the code 2 used by exportConfig
		        // for the same case.
		        result = ResultUtil.getImportMessage(1, message, 1);
	            mTracer.traceThrowableT(100, mn, le);
		    }
		    catch ( TechnicalLockException tle ) {
		        String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "LockingError");
		        result = ResultUtil.getImportMessage(2, message, 2);
	            mTracer.traceThrowableT(500, mn, tle);
		    }
		    finally {
		    	removeLock(); 
		        JDBCUtil.cleanupConnections(null, null, dbConnection);
		        // Closes either the caller's stream or, in import mode, the byte-array copy.
		        if (aConfig != null) {
		            try {
		                aConfig.close();
		            } catch (IOException e1) {
		                // nothing to do
		            }
		        }
		        if(testMode) {
	                // Refresh cache to clean tables from check data
	                SimpleCacheImpl.init();
	            }
		    }
	
		    // Convert internal message list to returned message structure
		    List<SAP_ITSAM_IDM_ImportMessage> idmImportMessages = new ArrayList<SAP_ITSAM_IDM_ImportMessage>();
		    idmImportMessages.add(startMessage);
		    // importMsgs is null when a failure occurred before IdMConfigImport ran. The loop then
		    // adds nothing.
		    int size = importMsgs != null ? importMsgs.size() : 0;
		    for (int i=0; i<size; i++) {
		        IdMMessage msg = importMsgs.get(i);
		        SAP_ITSAM_IDM_ImportMessage impMessage = createMessage(msg.getText(), msg.getSeverity(), msg.getArgument(), msg.getTimestamp());
		        idmImportMessages.add(impMessage);
		    }
		    // Clears only when messages were copied.
		    if(size != 0) {
		        IdMConfigImport.clearMessages();
		    }
	
		    // Determine result
		    if(result != null) {
		        SAP_ITSAM_IDM_ImportMessage[] resultMsgs = result.getMessage();
		        size = resultMsgs != null ? resultMsgs.length : 0;
		        for (int i=0; i<size; i++) {
		            idmImportMessages.add(resultMsgs[i]);
		        }
		    }
		    else {
		        // No exception occurred: result code 0, closed by CHECK_OK or IMPORT_OK. The order
		        // is start message, import messages, final message.
		        result = new SAP_ITSAM_IDM_ImportConfigResult();
		        result.setResultCode(0);
		        String messageText = (testMode == true) ? MSG_ID_CHECK_OK : MSG_ID_IMPORT_OK;
		        SAP_ITSAM_IDM_ImportMessage message = createMessage(messageText, 0);
		        idmImportMessages.add(message);
		    }
		    
	
		    // Copy all messages
		    SAP_ITSAM_IDM_ImportMessage[] idmMessages = new SAP_ITSAM_IDM_ImportMessage[idmImportMessages.size()];
		    idmMessages = idmImportMessages.toArray(idmMessages);
		    result.setMessage(idmMessages);
		    return result;
		} // private SAP_ITSAM_IDM_ImportConfigResult execute
	    
	    /**
	     * Message for this class's own events, stamped with the current time in milliseconds.
	     */
	    private SAP_ITSAM_IDM_ImportMessage createMessage(String text, int severity) {
			SAP_ITSAM_IDM_ImportMessage result = new SAP_ITSAM_IDM_ImportMessage(null, null, null, null);
			result.setTimestamp(String.valueOf(System.currentTimeMillis()));
			result.setMessage(text);
			result.setSeverity(severity);
			return result;
	    }
	    
	    /**
	     * Converts an import message, keeping its argument and original timestamp.
	     */
	    private SAP_ITSAM_IDM_ImportMessage createMessage(String text, int severity, String argument, long timestamp) {
			SAP_ITSAM_IDM_ImportMessage result = new SAP_ITSAM_IDM_ImportMessage(null, argument, null, null);
			result.setTimestamp(String.valueOf(timestamp));
			result.setMessage(text);
			result.setSeverity(severity);
			return result;
	    }
    	
    
    /************************************************
     * UNLOCKS THE APPLICATION
     ************************************************/
    /**
     * Unlocks the application from locking aspects.
     */
    private void removeLock() {
        // Nothing to release when locking was never set up.
        if ( _logicalLocking == null ) { 
            return; 
        }
        
        try {
            // Unlock failures are only traced, so they cannot replace the result already built by
            // the caller.
            _logicalLocking.unlock( (byte) 0x02, LOCKING_NAMESPACE, LOCKING_ARGUMENT, 'E', false ); 
        } catch ( TechnicalLockException e ) {
    	    mTracer.traceThrowableT(500, "removeLock", "Exception during unlock of configuration", e);
        } 
    }
    
    /**
     * Converts a stream in a byte array. 
     * @param file the input stream
     * @param aLocale the language
     * @return a byte array containing the data
     * @throws IdmException
     */
    private byte[] convertStreamToByteArray(InputStream file, String aLocale) throws IdmException { 
        
        // Reads the whole stream into memory one byte at a time. An empty stream yields an empty
        // array.
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();  
        int element; 
        try {
            while ((element = file.read()) != -1) { 
                oStream.write(element); 
            }
        } catch (IOException exc) {
            mTracer.errorT("convertStreamToByteArray", "Error reading input stream: " + exc.getMessage());
            // The I/O detail goes only to the trace. The caller gets the localized Trans_ReadError
            // text with code 2.
            throw new IdmException(2, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Trans_ReadError"));
        }
        return oStream.toByteArray();
    }
}
