/*
 * Reads and saves global constants and repository variables, and clones repositories through a
 * stored procedure. Reads pass through privilege checks from PrivilegeUtil, load entities from
 * GlobalsUtil and RepositoryUtil, and turn each stored variable into an SAP_ITSAM_IDM_Constant,
 * using ConstantsUtil for type, value, description and writeability. retrieveConfiguration joins
 * the global and repository reads into one result, and copyRepository reuses retrieveRepositories
 * with a name filter to return the clone. Each public method catches its exceptions and reports
 * them as result objects with localized messages. Saving writes a history entry before any global
 * or repository variable changes.
 */
package com.sap.idm.jmx.impl;

import com.sap.idm.cts.entities.IdMGlobal;
import com.sap.idm.cts.entities.IdMRepository;
import com.sap.idm.cts.entities.IdMRepositoryVar;
import com.sap.idm.cts.ic.GlobalsUtil;
import com.sap.idm.cts.ic.RepositoryUtil;
import com.sap.idm.cts.util.CommonUtil;
import com.sap.idm.cts.util.DBUtils;
import com.sap.idm.cts.util.Tables;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Config;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Constant;
import com.sap.idm.jmx.SAP_ITSAM_IDM_CopyRepositoryResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_GetConfigResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Message;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Repository;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.Configuration;
import com.sap.idm.jmx.ic.entities.Repository;
import com.sap.idm.jmx.ic.entities.Result;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.ConstantsUtil;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.PrivilegeUtil;
import com.sap.idm.jmx.util.ResultUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Instance methods share no fields besides the static tracer and the CLONE_REP_SQL call text, so
 * calls need no particular order or setup.
 */
public class SAP_ITSAM_IDM_Service_ConfigChangeImpl {

	//
    // tracing and logging
    //
    private static Location mTracer =
        Location.getLocation(SAP_ITSAM_IDM_Service_ConfigChangeImpl.class);
	
    //
    // stored procedure calls
    //
    private static final String CLONE_REP_SQL = "{call mc_clone_repository(?,?,?,?,?,?)}";
    
	/**
	 * Reads global constants first, then repositories, and adds the repositories to the globals'
	 * Configuration. If the globals read reports a code of 500 or more, the returned object has
	 * neither config nor result set.
	 */
	public SAP_ITSAM_IDM_GetConfigResult retrieveConfiguration(String aLocale) {
			// initialize result object

		SAP_ITSAM_IDM_GetConfigResult configResult = new SAP_ITSAM_IDM_GetConfigResult();

	    SAP_ITSAM_IDM_GetConfigResult globalConstantsConfig = retrieveGlobalConstants(aLocale);
	    int globResCode = globalConstantsConfig.getResult().getResultCode();

	    // Repositories are read only when the globals read is below 500, and with a null filter,
	    // so every repository matches.
	    if (globResCode < 500) {
			if (globalConstantsConfig.getConfig() != null) {
			    configResult.setConfig(globalConstantsConfig.getConfig());
			}
			SAP_ITSAM_IDM_GetConfigResult repositoriesConfig = retrieveRepositories(aLocale,null);
			int repResCode = repositoriesConfig.getResult().getResultCode();
	        // Repositories are copied in only when the repository code is below 500 and both reads
	        // produced a config. Messages from both reads are merged below either way.
	        if (repResCode < 500
			        && repositoriesConfig.getConfig() != null
			        && configResult.getConfig() != null) {
			    // The cast relies on the globals config being the Configuration built by
			    // retrieveGlobalConstants, which offers addRepository.
			    Configuration configuration = (Configuration) configResult.getConfig(); 
			    SAP_ITSAM_IDM_Repository[] repositories = repositoriesConfig.getConfig().getRepositories();
			    if (repositories!=null) {
				    for (int i = 0; i< repositories.length; i++) {
				    	configuration.addRepository(repositories[i]);
				    }
			    }
	        }

            SAP_ITSAM_IDM_Message[] repMessages = repositoriesConfig.getResult().getMessage();
            SAP_ITSAM_IDM_Message[] globalMessages = globalConstantsConfig.getResult().getMessage();
            
            // The merged array is the sum of both message counts, with a null array counted as
            // zero; e.g. 2 repository messages and 1 global message give length 3.
            SAP_ITSAM_IDM_Message[] allMessages = new SAP_ITSAM_IDM_Message[(repMessages != null
                    ? repMessages.length
                    : 0) + (globalMessages != null
                    ? globalMessages.length
                    : 0)];
            int counter = 0;
            if (repMessages !=null) {
                // counter marks where global messages start: repository messages fill slots 0 to
                // n-1 and global ones follow, so in the example above the global message lands in
                // slot 2.
                counter = repMessages.length;
                for (int i = 0; i < counter; i++) {
                    allMessages[i] = repMessages[i];
                }
            }
            if (globalMessages !=null) {
                for (int i = 0; i < globalMessages.length; i++) {
                    allMessages[counter + i] = globalMessages[i];
                }
            }          
            // set correct result object (severity = maximum(global severity, rep severity))
            configResult.setResult(repositoriesConfig.getResult());
            // The repository read's result object is reused and overwritten, so its message list
            // becomes the merged one.
            configResult.getResult().setMessage(allMessages);
            // The larger code wins, e.g. codes 0 and 300 give 300, so the worse outcome of either
            // read is reported.
            configResult.getResult().setResultCode(Math.max(globResCode, repResCode));
	    }
		return configResult;
	}

	/**
	 * Checks write rights, applies changed and new global constants, writes repository variables
	 * only under full write rights, and returns OK, the collected per-constant error messages, or
	 * one error built from a caught exception.
	 */
	public SAP_ITSAM_IDM_Result saveConfiguration(String aLocale,
			SAP_ITSAM_IDM_Config config) {

		String mn = "saveConfiguration";
	    Result extendedResult = null;
	    SAP_ITSAM_IDM_Result result = null;
		
	    try {
	    	// check permissions
	    	boolean hasWriteConfigPermission = PrivilegeUtil.instance(aLocale)
	    			.hasPrivilege("SYSTEM_PARAMS_RW");
	    	// Only SYSTEM_PARAMS_RW grants full rights. The narrower grants below may set
	    	// hasWriteConfigPermission but never this flag, which later decides whether
	    	// repositories are saved.
	    	boolean hasFullWriteConfigPermission = hasWriteConfigPermission;
	    	
	    	if (!hasWriteConfigPermission) {
	    	    
	            // THRESHOLD_DATA is enough only when the request holds exactly one global constant
	            // named MX_LOG_EXEC_THRESHOLD, compared case-insensitively.
	            if (PrivilegeUtil.instance(aLocale).hasPrivilege("THRESHOLD_DATA") && 
	                config != null && 
	                config.getGlobalConstants() != null &&
	                config.getGlobalConstants().length == 1) {
	                
	                SAP_ITSAM_IDM_Constant [] globalConstants = config.getGlobalConstants();

	                if (globalConstants[0].getConstName().equalsIgnoreCase("MX_LOG_EXEC_THRESHOLD")) {
	                    hasWriteConfigPermission = true;
	                }

	            }
	            
	            if (!hasWriteConfigPermission) {
	    	    
	                boolean provideTraceWritingPermission = hasWriteConfigPermission;
	                // TRACE_DATA is enough only for one or two constants that are all
	                // MX_TRACE_ENTRY or MX_TRACE_RT, case-insensitively. E.g. [mx_trace_entry,
	                // MX_TRACE_RT] passes, while [MX_TRACE_ENTRY, MX_LOG_EXEC_THRESHOLD] resets
	                // the flag to false at the second entry and stops.
	                if (PrivilegeUtil.instance(aLocale).hasPrivilege("TRACE_DATA") && 
	                    config != null && 
	                    config.getGlobalConstants() != null &&
	                    (config.getGlobalConstants().length == 1 || config.getGlobalConstants().length == 2)) {
	                
	                    SAP_ITSAM_IDM_Constant [] globalConstants = config.getGlobalConstants();
		    	    
	                    for (int ndx = 0; ndx<config.getGlobalConstants().length; ndx++) {
	                
		    	    		if (globalConstants[ndx].getConstName().equalsIgnoreCase("MX_TRACE_ENTRY") || 
	                            globalConstants[ndx].getConstName().equalsIgnoreCase("MX_TRACE_RT")) {
	                        
	                            provideTraceWritingPermission = true;
	                        
		    	    		}
	                        else {
	                        
	                            provideTraceWritingPermission = false;
	                        
	                            break;
	                        
	                    	}
	                    }
	                
	                    hasWriteConfigPermission = provideTraceWritingPermission;
	                
		    		}
	            }	        	
	        }
	    	
	    	// Reached with no qualifying privilege. The localized NoPermWrite text becomes an
	    	// IdmException, which the catch below turns into the returned result.
	    	if (!hasWriteConfigPermission) {
				
				String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoPermWrite");
				throw new IdmException(2, message);
			}
	        
	        // save global constants
	        SAP_ITSAM_IDM_Constant[] globalConstants = config.getGlobalConstants();
	        // Current globals are looked up by name in this map. Entries taken from it are changed
	        // in place before being passed to GlobalsUtil.update.
	        Map globalsMap = GlobalsUtil.getIdmGlobalConstants();
	        
	        Map changedGlobals = new HashMap(globalsMap.size());
	        Map<String,IdMGlobal> addedGlobals = new HashMap<String,IdMGlobal>();
	        // globalsList collects changed and new constants in request order for the history
	        // writer. Constants whose name is no longer known are left out.
	        List globalsList = new ArrayList();
	        for (int i = 0; i< globalConstants.length; i++) {
	        	// Flags are tested in the order changed, new, deleted, so a constant marked both
	        	// changed and new is handled as a change. Deletions are ignored.
	        	if (globalConstants[i].getIsChanged()) {
	        		IdMGlobal ithGlobal = (IdMGlobal) globalsMap.get(globalConstants[i].getConstName());
	        		if (ithGlobal != null) {
	        		    // The stored value is saved as the old value before it is overwritten, for
	        		    // the history entry written below.
	        		    globalConstants[i].setOldValue(ithGlobal.get("VARVALUE"));
		        		// new value has to be encrypted
		        		if (isEncrypted(ithGlobal.get("VARVALUE"))) {
			        		// When the stored value is in encrypted form, the incoming plain value
			        		// is encrypted too. An empty encryption result leaves the incoming
			        		// value as it was.
			        		String encryptedValue = StringUtil.encryptString(globalConstants[i].getConstValue());
			           		if (!"".equals(encryptedValue)) {
			           			globalConstants[i].setConstValue(encryptedValue);
			           		}
		        		}

	        			ithGlobal.put("VARVALUE", globalConstants[i].getConstValue());
			        	// changedGlobals is keyed by the stored VARNAME, so two request entries
			        	// for the same constant collapse into one update that carries the last
			        	// value.
			        	changedGlobals.put(ithGlobal.get("VARNAME"),ithGlobal);
				        globalsList.add(globalConstants[i]);
	        		}
	        		else {
	        			// An unknown name does not stop the save: each one adds a
	        			// GlobalConstNotFoundAnymore message, and the other constants are still
	        			// written.
	        			extendedResult = addSaveConfigFailedErrorMessageToResult(
	        					aLocale, 
	        					extendedResult, 
	        					"GlobalConstNotFoundAnymore", 
	        					globalConstants[i].getConstName());
	        		}
	        	}
	        	else if (globalConstants[i].getIsNew()) {
	        	    SAP_ITSAM_IDM_Constant constants = globalConstants[i];
	        	    // New constants are built with fixed category -1 and type 0 and keyed by name,
	        	    // so a repeated new name keeps only the last entry.
	        	    IdMGlobal ithGlobal = new IdMGlobal();
	        	    HashMap<String, String> props = new HashMap<String, String>();
	        	    props.put("VARNAME", constants.getConstName());
	        	    props.put("VARVALUE", constants.getConstValue());
	        	    props.put("VARCATEGORY", "-1");
	        	    props.put("VARTYPE", "0");
	        	    props.put("VARDESCRIPTION", constants.getConstDesc());
	        	    ithGlobal.setProps(props);
	        	    addedGlobals.put(ithGlobal.get("VARNAME"), ithGlobal);
	                globalsList.add(constants);
	        	}
	        	else if (globalConstants[i].getIsDeleted()) {
	        		// no deletion supported 
	        	}
	        }

	        // save repositories
	        SAP_ITSAM_IDM_Repository[] repositories = hasFullWriteConfigPermission
	                ? config.getRepositories()
	                : new SAP_ITSAM_IDM_Repository[0];
	        
            //Save old configurations
	        ConfigHistoryHandler.getInstance().writeConfigChanges(aLocale, Arrays.asList(repositories), globalsList);
            
            //Update global variables and repository variables
	        GlobalsUtil.update((HashMap) changedGlobals);
            // History is written before these writes. Changed globals are updated, then added ones
            // inserted, then repository variables written; without full rights the repository
            // array is empty, so updateRepositoryVars returns at once.
            GlobalsUtil.insertIdmGlobalConstants(addedGlobals);
            updateRepositoryVars(aLocale, repositories);
	        
	        // Collected per-constant errors replace the OK result even when the rest of the save
	        // succeeded.
	        if (extendedResult != null) {
	        	// non-OK message
	        	result = extendedResult;
	        }
	        else {
	        	// OK message
	        	result = ResultUtil.getOKMessage();
	        }
		} catch (IdmException idMEx) {

	        // The IdmException, such as the NoPermWrite one above, is turned into the result by
	        // its own convertToResult.
	        result = idMEx.convertToResult();
	        if (mTracer.beError()) {
	        	mTracer.traceThrowableT(500, mn, idMEx);
	        }
	        
		} catch (SQLException e) {

	        // SQL failures report the SaveConfigFailed text followed by the driver's message.
	        String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "SaveConfigFailed");
			message += " " + e.getMessage();
			result = ResultUtil.getMessage(2, message, 2);
	        if (mTracer.beError()) {
	        	mTracer.traceThrowableT(500, mn, e);
	        }

		} catch (Exception e) {

	        // Other failures report SaveConfigFailed, plus the cause's message when there is a
	        // cause. The exception's own message is not added.
	        String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "SaveConfigFailed");
	        if (e.getCause() != null) {
	        	message += ":\n" + e.getCause().getMessage();
	        }
			result = ResultUtil.getMessage(2, message, 2);
	        if (mTracer.beError()) {
	        	mTracer.traceThrowableT(500, mn, e);
	        }

		}
		
		return result;
	}

    /**
     * Handles display of multiple messages. Appends the new message to the
     * result object.
     * 
     * @param aLocale
     * @param result
     * @param messageKey
     * @param param1
     * @return
     */
    private Result addSaveConfigFailedErrorMessageToResult(
    		String aLocale, 
    		Result result, 
    		String messageKey, 
    		String param1) {

    	// The first failure creates a new Result and later ones are appended with addMessage, so
    	// the caller passes the returned object into each following call. Each text is the
    	// SaveConfigFailed prefix, a space, then messageKey filled with param1.
    	Locale locale = new Locale(aLocale);
    	
		IDMResourceAccessor accessor = IDMResourceAccessor.getMessageResources();

        String errorMessageText = 
        	accessor.getMessageText(locale, "SaveConfigFailed") + " " + accessor.getMessageText(locale, messageKey, new String[] { param1 });

        if (result == null) {
        	result = ResultUtil.getMessage(2, errorMessageText, 2);
        } else {
        	result.addMessage(2, errorMessageText);
        }
        
        return result;
    }
    
	/**
	 * Returns every global constant converted for display when the caller holds any of
	 * SYSTEM_PARAMS_R, SYSTEM_PARAMS_RW, TRACE_DATA or THRESHOLD_DATA, and otherwise a NoPermView
	 * error result. Only SYSTEM_PARAMS_RW can make a constant writeable.
	 */
	public SAP_ITSAM_IDM_GetConfigResult retrieveGlobalConstants(String aLocale) {
		String mn = "retrieveGlobalConstants";
		SAP_ITSAM_IDM_GetConfigResult configResult = null;
		try {
			// check permissions
			boolean hasReadConfigPermission = 
				PrivilegeUtil.instance(aLocale).hasPrivilege("SYSTEM_PARAMS_R");
			boolean hasWriteConfigPermission =
				PrivilegeUtil.instance(aLocale).hasPrivilege("SYSTEM_PARAMS_RW");
			boolean hasTracePermission =
		        PrivilegeUtil.instance(aLocale).hasPrivilege("TRACE_DATA");
			boolean hasThresholdPermission =
		        PrivilegeUtil.instance(aLocale).hasPrivilege("THRESHOLD_DATA");

			// Only the ones with one of the four permissions can retrieve the constants.
			if (!(hasReadConfigPermission ||
				hasWriteConfigPermission ||
				hasTracePermission ||
				hasThresholdPermission)) {

		        // With none of the four privileges this inner test also holds, so this branch
		        // always ends in the NoPermView exception.
		        if  (!hasTracePermission && 
		            (!hasThresholdPermission)) {
			
					String message = IDMResourceAccessor.getMessageResources().getMessageText(
							new Locale(aLocale), "NoPermView");
					throw new IdmException(2, message);
		        }
			} else {
				Configuration configuration = new Configuration();
				Map globalsMap = GlobalsUtil.getIdmGlobalConstants();
				// A null map is treated as no constants, which gives an empty configuration with
				// an OK result.
				if (globalsMap == null) {
					globalsMap = new HashMap();
				}
				for (Iterator iterator = globalsMap.keySet().iterator(); iterator.hasNext();) {
					IdMGlobal nextGlobal = (IdMGlobal) globalsMap.get(iterator.next());

					SAP_ITSAM_IDM_Constant nextConstant = new SAP_ITSAM_IDM_Constant();
					String nextName = nextGlobal.get("VARNAME");
					String nextDescription = nextGlobal.get("VARDESCRIPTION");
					String varValue = nextGlobal.get("VARVALUE");
					String guiVarType = nextGlobal.get("VARTYPE");
		        // The display type comes from the value and the stored VARTYPE together, and the
		        // shown value and description depend on that derived type. Writeability is judged
		        // from the stored VARTYPE.
		        String varType = getConstType(
				    varValue,
					guiVarType);
	
					nextConstant.setConstName(nextName);
					nextConstant.setConstValue(
					    getConstValue(varValue,varType));
					nextConstant.setConstDesc(
					    getConstDesc(varType, nextDescription, aLocale));
					nextConstant.setConstType(varType);
					nextConstant.setIsWriteable(
					    getIsWriteable(guiVarType, hasWriteConfigPermission));
					// Read constants start unchanged, so a later save acts only on those the
					// client flags.
					nextConstant.setIsChanged(false);

					configuration.addGlobalConstant(nextConstant);
				}
				configResult = new SAP_ITSAM_IDM_GetConfigResult();
				configResult.setConfig(configuration);
				configResult.setResult(ResultUtil.getOKMessage());

		        }
		} catch (IdmException idMEx) {

			configResult = new SAP_ITSAM_IDM_GetConfigResult();
			configResult.setResult(idMEx.convertToResult()); 
	        if (mTracer.beError()) {
	        	mTracer.traceThrowableT(500, mn, idMEx);
	        }
	        
		} catch  (SQLException e) {

			configResult = new SAP_ITSAM_IDM_GetConfigResult();
	        // Database errors are reported as InitDBConnFailed with the driver message appended.
	        String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "InitDBConnFailed");
			message += " " + e.getMessage();
			configResult.setResult(ResultUtil.getMessage(
					2, message, 2));
	        if (mTracer.beError()) {
	        	mTracer.traceThrowableT(500, mn, e);
	        }

		} catch (Exception e) {

			configResult = new SAP_ITSAM_IDM_GetConfigResult();
	        // Any other failure reports InstConfigFailed with the exception message and, when
	        // present, its cause's message.
	        String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "InstConfigFailed");
			message += " " + e.getMessage();
	        if (e.getCause() != null) {
	        	message += ":\n" + e.getCause().getMessage();
	        }
			configResult.setResult(ResultUtil.getMessage(
					2, message, 2));
	        if (mTracer.beError()) {
	        	mTracer.traceThrowableT(500, mn, e);
	        }

		}
	    return configResult;
	}

	/**
	 * Lists repositories and their variables for callers with SYSTEM_PARAMS_R or SYSTEM_PARAMS_RW,
	 * keeping only repositories whose properties match every filter entry. A null filter keeps
	 * all.
	 */
	public SAP_ITSAM_IDM_GetConfigResult retrieveRepositories(String aLocale,
			SAP_ITSAM_IDM_KeyValuePair[] filter) {
		
		String mn = "retrieveRepositories";
		SAP_ITSAM_IDM_GetConfigResult configResult = null;

		try {

			// interpret regular expressions
			Map regExpFilterMap = prepareRegExMap(filter);
			
			// check permissions
			boolean hasReadConfigPermission = 
				PrivilegeUtil.instance(aLocale).hasPrivilege("SYSTEM_PARAMS_R");
			boolean hasWriteConfigPermission =
				PrivilegeUtil.instance(aLocale).hasPrivilege("SYSTEM_PARAMS_RW");

			// The filter is compiled before this check, inside the try, so an invalid pattern
			// gives an InstConfigFailed result even for a caller without rights.
			if (!(hasReadConfigPermission ||
					hasWriteConfigPermission)) {
					
				String message = IDMResourceAccessor.getMessageResources().getMessageText(
						new Locale(aLocale), "NoPermView");
				throw new IdmException(2, message);
			} else {
				Configuration configuration = new Configuration();
				Map repositoriesMap =  RepositoryUtil.getRepositories();
				if (repositoriesMap == null) {
					repositoriesMap = new HashMap();
				}
				for (Iterator iterator = repositoriesMap.keySet().iterator(); iterator.hasNext();) {
					IdMRepository nextRepository = (IdMRepository) repositoriesMap.get(iterator.next());
					
					// Filtering runs on raw repository properties, before the type GUID is mapped,
					// so a REP_TYPE filter must match the GUID and not its description.
					if (!matches(nextRepository, regExpFilterMap)) {
						continue;
					}
					
					// REP_ID must parse as an int. A non-numeric value throws
					// NumberFormatException, and the generic catch turns it into an
					// InstConfigFailed result for the whole call.
					int nextRepID = Integer.parseInt(nextRepository.get("REP_ID"));
					String nextRepName = nextRepository.get("REP_NAME");
					// The type GUID is replaced by its description from mc_repository_type, which
					// costs one lookup per repository.
					String nextRepType = mapRepGUIDToType(nextRepository.get("REP_TYPE"));
					String nextRepDesc = nextRepository.get("REP_DESCRIPTION");

					Repository nextNewRepository = new Repository(
							nextRepID, nextRepName,nextRepType, nextRepDesc);

					Map nextVariablesMap = nextRepository.getVariables();
					if (nextVariablesMap == null) {
						nextVariablesMap = new HashMap();
					}
					for (Iterator nextVariablesIterator = nextVariablesMap.keySet().iterator(); 
								nextVariablesIterator.hasNext();) {
						
						IdMRepositoryVar nextRepositoryVar = (IdMRepositoryVar) nextVariablesMap.get(nextVariablesIterator.next());
						
						SAP_ITSAM_IDM_Constant nextRepConstant = new SAP_ITSAM_IDM_Constant();
				        
						// Repository variables get the same conversion as global constants, with
						// writeability taken from each variable's stored VARTYPE.
						String varType = getConstType(
							nextRepositoryVar.get("VARVALUE"),
							nextRepositoryVar.get("VARTYPE"));
						
						nextRepConstant.setConstName(nextRepositoryVar.get("VARNAME"));
						nextRepConstant.setConstDesc(
							getConstDesc(varType,nextRepositoryVar.get("VARDESCRIPTION"),aLocale));
				        
						nextRepConstant.setConstValue(
							getConstValue(nextRepositoryVar.get("VARVALUE"), varType));
						
						nextRepConstant.setConstType(varType);
						nextRepConstant.setIsWriteable(
						    getIsWriteable(nextRepositoryVar.get("VARTYPE"),hasWriteConfigPermission));
						nextRepConstant.setIsChanged(false);
						
						nextNewRepository.addRepConstant(nextRepConstant);
					}
					configuration.addRepository(nextNewRepository);
				}
				configResult = new SAP_ITSAM_IDM_GetConfigResult();
				configResult.setConfig(configuration);
				configResult.setResult(ResultUtil.getOKMessage());

			}
			
		} catch (IdmException idMEx) {

			configResult = new SAP_ITSAM_IDM_GetConfigResult();
			configResult.setResult(idMEx.convertToResult());
	        if (mTracer.beError()) {
	        	mTracer.traceThrowableT(500, mn, idMEx);
	        }
	        
		} catch (SQLException e) {

			configResult = new SAP_ITSAM_IDM_GetConfigResult();
	        String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "InitDBConnFailed");
			message += " " + e.getMessage();
			configResult.setResult(ResultUtil.getMessage(
					2, message, 2));
	        if (mTracer.beError()) {
	        	mTracer.traceThrowableT(500, mn, e);
	        }

		} catch (Exception e) {

			configResult = new SAP_ITSAM_IDM_GetConfigResult();
	        String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "InstConfigFailed");
			message += " " + e.getMessage();
	        if (e.getCause() != null) {
	        	message += ":\n" + e.getCause().getMessage();
	        }
			configResult.setResult(ResultUtil.getMessage(
					2, message, 2));
	        if (mTracer.beError()) {
	        	mTracer.traceThrowableT(500, mn, e);
	        }

		}
		return configResult;
	}

    /**
     * Updates existing and inserts new variables of the given repositories
     * in the MC_REPOSITORY_VARS table.
     * 
     * @param locale the locale of the user
     * @param modifiedRepositories the modified repositories
     * @throws Exception 
     */
    private void updateRepositoryVars(String locale, SAP_ITSAM_IDM_Repository[] modifiedRepositories) throws Exception {
        // A null or empty array does nothing. For each repository, names the database already
        // holds for it are updated and all others are inserted, each kind in its own batch; an
        // SQLException stops at that repository.
        if (modifiedRepositories == null || modifiedRepositories.length == 0) {
            return;
        }
        Connection con = null;
        PreparedStatement updatePS = null;
        PreparedStatement insertPS = null;
        try {
            con = DBConnectionManager.getConnection();
            String updateQuery = "update MC_REPOSITORY_VARS set VARVALUE = ? " + "WHERE REPOSITORY = ? "
                    + "AND VARNAME= ?";
            String insertQuery = "INSERT INTO MC_REPOSITORY_VARS "
                    + "(Repository,VarCategory,VarDescription,VarName,VarType,VarValue) "
                    + "VALUES(?,?,?,?,?,?)";
            // Both statements are prepared once and reused for every repository. Each executeBatch
            // leaves its batch empty, so one repository's rows are not sent again with the next.
            updatePS = con.prepareStatement(updateQuery);
            insertPS = con.prepareStatement(insertQuery);
            for (SAP_ITSAM_IDM_Repository repository : modifiedRepositories) {
                try {
                    SAP_ITSAM_IDM_Constant[] repositoryVariables = repository.getRepConstants();
                    boolean executeUpdateBatch = false;
                    boolean executeInsertBatch = false;
                    int repositoryId = repository.getRepID();
                    // This list of names decides update versus insert; e.g. if the repository
                    // holds A and the request carries A and B, A is updated and B is inserted.
                    List<String> repositoryOnlyConstants = com.sap.idm.jmx.ic.packages.RepositoryUtil.getRepositoryOnlyConstants(locale,
                            repositoryId);
                    for (SAP_ITSAM_IDM_Constant repositoryVariable : repositoryVariables) {
                        // A null value is stored as an empty string.
                        String varValue = convertNullToEmptyString(repositoryVariable.getConstValue());
                        String varName = repositoryVariable.getConstName();
                        int varCategory = repositoryVariable.getConstCategory();
                        String varDescription = repositoryVariable.getConstDesc();
                        String varType = repositoryVariable.getConstType();
                        // The type text must be an integer. Otherwise NumberFormatException
                        // propagates, because only SQLException is caught per repository.
                        int varTypeInt = Integer.valueOf(varType);
                        
                        if (repositoryOnlyConstants.contains(varName)) {
                            executeUpdateBatch = true;
                            // update
                            updatePS.setString(1, varValue);
                            updatePS.setInt(2, repositoryId);
                            updatePS.setString(3, varName);
                            updatePS.addBatch();
                        } else {
                            executeInsertBatch = true;
                            // insert
                            insertPS.setInt(1, repositoryId);
                            insertPS.setInt(2, varCategory);
                            insertPS.setString(3, varDescription);
                            insertPS.setString(4, varName);
                            insertPS.setInt(5, varTypeInt);
                            insertPS.setString(6, varValue);
                            insertPS.addBatch();
                        }
                    } // for repository constants
                    // A batch runs only if something was added, so a repository whose constants
                    // all go one way sends only one batch.
                    if (executeUpdateBatch) {
                        updatePS.executeBatch();
                    }
                    if (executeInsertBatch) {
                        insertPS.executeBatch();
                    }
                } catch (SQLException e) {
                    // The wrapper keeps the SQL stack trace and the repository's string form, and
                    // leaves the loop, so later repositories are not written.
                    String x = "Could not update constants for repository " + repository + ": " + e.getMessage();
                    IdmException ex = new IdmException(2, x);
                    ex.setStackTrace(e.getStackTrace());
                    throw ex;
                }
            } // for repositories
        } finally {
            // The insert statement is closed here, and the update statement and connection by
            // JDBCUtil, so all three are released on success and on failure.
            if (insertPS != null) {
                try {
                    insertPS.close();
                } catch (SQLException e) {
                    // ignored, the remaining resources are cleaned up below
                }
            }
            JDBCUtil.cleanupConnections(null, updatePS, con);
        }
    }

    /**
     * Converts null to empty string.
     * 
     * @param aString the string
     * @return non-null String
     */
    private String convertNullToEmptyString(String aString) {
        if (aString == null) {
            return "";
        }
        return aString;
    }
    /**
	 * Updates MC_REPOSITORY_VARS table using definition from the passed in map
	 *
	 * @param aUpdates - the map with the new vallues
	 * @param aRepository - the repository
	 * @param aTableDesc - the table description
	 */
	@SuppressWarnings("unused")
    private void updateRepositoryVars(HashMap aUpdates, IdMRepository aRepository, HashMap aTableDesc) throws Exception {
        HashMap repVars = aRepository.getVariables();

	    if (CommonUtil.isEmpty(repVars)) {
	        return;
	    }
	    final String NAME = "VARNAME";
        String repID = aRepository.get("REP_ID");
	    
	    for (Iterator iter = repVars.keySet().iterator(); iter.hasNext(); ) {
	        String name = (String) iter.next();
	        IdMRepositoryVar repVar = (IdMRepositoryVar) repVars.get(name);
	        repVar.put("REPOSITORY", repID);
	        updateRefTask(aRepository, repVar);
	        Vector vals = repVar.getValues(true, aTableDesc);
	        CommonUtil.addToUpdates(aUpdates, repVar.getTableDesc(), vals);
	    }
	}

    /**
     * Retrieves Task ID from task GUID. 
     * If the task is not in the target server, the value is kept.
     * 
     * @param aRepository the repository
     * @param aVar the variable
     */
    private void updateRefTask(IdMRepository aRepository, IdMRepositoryVar aVar) throws Exception {
	    final String VALUE = "VARVALUE";
        if (aVar.getProps().containsKey("VARTYPE") && !aVar.get("VARTYPE").equals("5")) {
	        //Not a task reference
	        return;
	    }
       String taskGUID = aVar.get(VALUE);
	    String taskID = DBUtils.getSpecificValue(
	        Tables.TABLE_TASKS, "TASKGUID", taskGUID, "TASKID");
	    
	    if (!CommonUtil.isEmpty(taskID)) {
	        aVar.put(VALUE, taskID);
	        return;
	    }
	    
	    //The task does not exist on the server.
	    mTracer.warningT("Repository " + aRepository + " variable " + aVar + 
	            " is referencing task " + aVar.get(VALUE) + " that does not exist on target. Keeping the value.");
	    if (!CommonUtil.isEmpty(taskGUID)) {
	        aVar.put(VALUE, taskGUID);
	    }
	}

	
	/**
	 * @param value
	 * @param originalType
	 * @return String, represents the constants type
	 */
	private String getConstType(String value, String originalType) {

		return ConstantsUtil.getConstType(value,originalType);
	}
	
	/**
	 * @param value the value
	 * @return true, if the value is encrypted
	 * else false
	 */
	private boolean isEncrypted(String value) {
	   
		// saveConfiguration calls this on the stored value to decide whether the incoming value
		// must be encrypted.
		return ConstantsUtil.isEncrypted(value);
	}
	
	/**
	 *  maps the repositories type guid to the repositories type name
	 */
	private String mapRepGUIDToType(String guiID) throws Exception {
		// A null GUID is returned as null without a lookup. Otherwise the rep_Description of the
		// matching mc_repository_type row is returned.
		String result = guiID;
		if (guiID != null) {
			result = DBUtils.getSpecificValue("mc_repository_type", "rep_guid", guiID, "rep_Description");
		}
		return result;
	}
	
    private String getConstValue(String value, String constType) throws Exception {

        // Both retrieve methods pass the type already derived by getConstType, not the stored
        // VARTYPE.
        return ConstantsUtil.getConstValue(value,constType);
    }
	
	/**
	 * Determines whether a constant can be written based on the permissions of the user and the constants
	 * type.
	 * 
	 * @param constType
	 * @param hasWritePermission
	 * @return boolean, true if this constant can be written
	 */
	private boolean getIsWriteable(String constType, boolean hasWritePermission) {
	   
	    // Both retrieve methods pass the stored VARTYPE here, not the derived type, together with
	    // whether the caller holds SYSTEM_PARAMS_RW.
	    return ConstantsUtil.getIsWriteable(constType,hasWritePermission);
        }
    
    /**
	 * @param constType
	 * @param description
	 * @param aLocale
	 * @return String, represents the description of the ConstType
	 */
	private String getConstDesc(String constType, String description, String aLocale) {
	  
	    // Both retrieve methods pass the derived type, the stored description and the caller's
	    // locale.
	    return ConstantsUtil.getConstDesc(constType, description, aLocale);
	}
	
	/**
	 * Transforms the passed in array of key value pairs from wildcard expressions to Patterns.
	 * 
	 * @param filter, if filter == null nothing is done and returns a null object
	 * @return Map of the filter keys to the compiled patterns
	 * @throws PatternSyntaxException
	 */
	private Map prepareRegExMap(SAP_ITSAM_IDM_KeyValuePair[] filter) throws PatternSyntaxException {
		
		// A null filter gives a null map, which matches treats as match-all. Each non-null value
		// gets a trailing '*' if missing, every '*' becomes '(.*)', then it is lowercased and
		// compiled; e.g. 'HR' becomes 'hr(.*)', matching 'hr' and 'hr_test'. Other characters keep
		// their regex meaning, and entries with a null value are left out.
		Map result = null;
		
		if (filter != null) {
			result = new HashMap(filter.length);
			for (int i = 0; i < filter.length; i++) {
				String ithKey = filter[i].getKey();
				String ithFilterValue = filter[i].getValue();
				if (ithFilterValue != null) {
					if (!ithFilterValue.endsWith("*")) {
						ithFilterValue += "*";
					}
					ithFilterValue = ithFilterValue.replaceAll("\\*", "(.*)");
					try {
						result.put(ithKey, Pattern.compile(ithFilterValue.toLowerCase()));
					} catch (PatternSyntaxException pSE) {
						// The partial map is dropped anyway because the exception leaves the
						// method, and the caller's generic catch reports it.
						result.remove(ithKey);
						throw pSE;
					}
				}
			}
		}
		
		return result;
	}
	
	private boolean matches(IdMRepository repository, Map regExpFilterMap) {
		
		// Starts true, so an absent or empty filter map accepts every repository.
		boolean result = true;
		
		if (regExpFilterMap != null) {
			
			for (Iterator iterator = regExpFilterMap.keySet().iterator(); iterator.hasNext();) {
			
				String nextKey = (String) iterator.next();
				Pattern nextFilterPattern = (Pattern) regExpFilterMap.get(nextKey);
				
				if (nextFilterPattern != null) {
				
					// A missing property is compared as an empty string, which only patterns
					// matching the empty string accept, such as '(.*)' from a filter of '*'.
					String nextValue = repository.get(nextKey);
					
					if (nextValue == null) {
						nextValue = "";
					}
					// Both sides are lowercased, so matching ignores case. matches() requires the
					// whole value to fit, so the appended '(.*)' gives prefix matching, and one
					// failing key rejects the repository.
					Matcher nextMatcher = nextFilterPattern.matcher(nextValue.toLowerCase());
					if (!nextMatcher.matches()) {
						result = false;
						break;
					}
				}
			}
		}

		return result;
	}

    /**
     * Clones an existing repository under a new name through the mc_clone_repository procedure and
     * returns the clone as read back by retrieveRepositories. Failures come back as results
     * carrying an empty repository object.
     */
    public SAP_ITSAM_IDM_CopyRepositoryResult copyRepository(String aLocale, int copiedRepID, String newRepName,
            String newRepDescription) {

        final String mn = "copyRepository()";
        if (mTracer.bePath()) {
            mTracer.pathT(mn, "Entering", new Object[] { aLocale, new Integer(copiedRepID), newRepName, newRepDescription });
        }
        
        if (newRepName == null) {
            return generateResult(2,
                    aLocale,"InvalidRepName");
        }

        // The name must be one or more word characters (letters, digits, underscore), so
        // 'HR_Copy2' passes while 'HR Copy' or an empty name fails before any database work.
        Pattern p = Pattern.compile("[\\w]+");
        Matcher m = p.matcher(newRepName);
        if (!m.matches()) {
            mTracer.infoT(mn,"The repository name is not valid: " + newRepName);
            return generateResult(2,
                    aLocale,"InvalidRepName");
        }
        
        CallableStatement cs = null;
        // The connection is taken before the try, so the finally releases it even when the
        // permission check below returns early.
        Connection con = DBConnectionManager.getConnection();
        try {
            boolean hasWriteConfigPermission = 
                PrivilegeUtil.instance(aLocale).hasPrivilege("SYSTEM_PARAMS_RW");
            // Without SYSTEM_PARAMS_RW the method returns NoPermWrite after the connection has
            // been opened.
            if (!hasWriteConfigPermission) {
                mTracer.errorT(mn, "The user doesn't have write permission for the configuration!");
                return generateResult(2,
                        aLocale,"NoPermWrite");
            }
            // Parameters 1 to 3 are the source ID, new name and description. Parameters 4 to 6 are
            // outputs, read after execution as the new ID, a status and a status text.
            cs = con.prepareCall(CLONE_REP_SQL);
            cs.setInt(1, copiedRepID);
            cs.setString(2, newRepName);
            cs.setString(3, newRepDescription);

            // register the out parameters (the numbers are the ordinal positions)
            cs.registerOutParameter(4, Types.INTEGER);
            cs.registerOutParameter(5, Types.INTEGER);
            cs.registerOutParameter(6, Types.VARCHAR);
			
            cs.execute();
			
            int newRepId = cs.getInt(4);
            int status = cs.getInt(5);
            String statusText = cs.getString(6);

            // check for return value
            if (status == 0) {
                // Status 0 means the clone was made. The new repository is read back so the caller
                // gets it with all variables converted.
                mTracer.infoT(mn, "Successfully created new repository: " + newRepId);
				
                SAP_ITSAM_IDM_Repository newRep = retrieveNewRepository(aLocale, newRepId, newRepName);
                if (newRep==null) {
                    mTracer.errorT(mn, "The new repository couldn't be retrieved; repID: " + newRepId);
                    return generateResult(2,
                            aLocale, "RepAccessError");
                }
				
                SAP_ITSAM_IDM_CopyRepositoryResult result = generateResult(0,
                        aLocale, null);
                result.setCopiedRepository(newRep);
                
                return result;
            } else if (status == -2) {
                // Status -2 maps to the missing-source message, with the source ID as its
                // parameter.
                mTracer.errorT(mn, statusText);
                return generateResult(2,
                        aLocale, "RepSaveFailedRepDoesNotExist", new String[] {Integer.toString(copiedRepID)});
            } else if (status == -1 && newRepId == 0) {
                // Status -1 counts as a duplicate name only when no new ID came back. Any other
                // combination falls through to the generic CopyRepFailed message.
                mTracer.errorT(mn, statusText);
                return generateResult(2,
                        aLocale,"RepAlreadyExists");
            } else {
                mTracer.errorT(mn, statusText);
                return generateResult(2,
                        aLocale,"CopyRepFailed");
            }
        } catch (SQLException sqlex) {
            // The SQL error is logged and traced, while the caller only sees the localized
            // CopyRepFailed text.
            mTracer.errorT("Could not copy repository: " + sqlex.getMessage());
            mTracer.traceThrowableT(100, mn, sqlex);
            return generateResult(2,
                    aLocale,"CopyRepFailed");
        } catch (IdmException idmex) {
            mTracer.traceThrowableT(500, mn, idmex);
            // An IdmException, such as one from the privilege lookup, is turned into the result by
            // its own convertToResult.
            SAP_ITSAM_IDM_CopyRepositoryResult result = new SAP_ITSAM_IDM_CopyRepositoryResult();
            result.setResult(idmex.convertToResult());
            result.setCopiedRepository(new SAP_ITSAM_IDM_Repository());
            return result;
        } finally {
            JDBCUtil.cleanupConnections(null,cs,con);    
        }
    }

    /**
     * Generates a result object and sets the result message based on the passed in key and values.
     * 
     * @param aSeverity the severity of the result
     * @param aLocale the locale of the user for the message resources
     * @param aMsgKey if the message key is <code>null</code> or an
     *            empty string a message with an empty text will be used
     * @param aMsgParameters if values for the message parameters are
     *            <code>null</code> or an empty array only the message
     *            key will be used otherwise the message will be retreived by the
     *            message key and the message parameters will be applied
     * @return already configured result object
     */
    private SAP_ITSAM_IDM_CopyRepositoryResult generateResult(int aSeverity, String aLocale,
            String aMsgKey, String[] aMsgParameters) {

        // The message stays empty for a null or empty key, and parameters are applied only when
        // the array is non-empty. The same severity is passed as both numeric arguments of
        // ResultUtil.getMessage, and the copied repository is an empty object so callers never get
        // null there.
        String msg = "";
        SAP_ITSAM_IDM_CopyRepositoryResult result = new SAP_ITSAM_IDM_CopyRepositoryResult();
        if (aMsgKey != null && aMsgKey.length() > 0) {
            if (aMsgParameters == null || aMsgParameters.length == 0) {
                msg = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), aMsgKey);
            } else {
                msg = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), aMsgKey,
                        aMsgParameters);
            }
        }
        result.setResult(ResultUtil.getMessage(aSeverity, msg, aSeverity));
        result.setCopiedRepository(new SAP_ITSAM_IDM_Repository ());
        return result;
    }

    /**
     * Generates a result object and sets the result message based on the passed in key.
     *      
     * @param aSeverity the severity of the result
     * @param aLocale the locale of the user for the message resources
     * @param aMsgKey if the message key is <code>null</code> or an
     *            empty string a message with an empty text will be used
     * @return already configured result object
     */
    private SAP_ITSAM_IDM_CopyRepositoryResult generateResult(int aSeverity, String aLocale, String aMsgKey) {
        return generateResult(aSeverity, aLocale, aMsgKey, null);
    }

    /**
     * Retrieves the new Repository using <tt>retrieveRepositories(String,SAP_ITSAM_IDM_KeyValuePair[])</tt>
     * 
     * @param aLocale the locale
     * @param aNewRepId the new repository id
     * @param aNewRepName the new repository name
     * @return the new Repository if it could be found, else <code>null</code>
     */
    private SAP_ITSAM_IDM_Repository retrieveNewRepository(String aLocale, int aNewRepId, String aNewRepName) {
        
        // The name filter is a prefix match (see prepareRegExMap), so 'HR' also returns 'HR_2';
        // the loop picks the one whose ID equals the procedure's output. The name has already
        // passed the word-character check, so it holds no regex metacharacters.
        SAP_ITSAM_IDM_KeyValuePair newRepFilter = new SAP_ITSAM_IDM_KeyValuePair();
        newRepFilter.setKey("REP_NAME");
        newRepFilter.setValue(aNewRepName);        
        SAP_ITSAM_IDM_GetConfigResult config = retrieveRepositories(aLocale, new SAP_ITSAM_IDM_KeyValuePair[]{newRepFilter});
        SAP_ITSAM_IDM_Repository[] reps = config.getConfig().getRepositories();
        for (int i = 0; i < reps.length; i++) {
            SAP_ITSAM_IDM_Repository rep = reps[i];
            if (rep.getRepID() == aNewRepId) {
                return rep;
            }
        }
        
        // A null here makes copyRepository report RepAccessError.
        return null; // repository not found
    }

}
