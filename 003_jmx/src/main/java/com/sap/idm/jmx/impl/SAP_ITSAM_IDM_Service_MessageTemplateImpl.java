package com.sap.idm.jmx.impl;

import com.sap.idm.jmx.SAP_ITSAM_IDM_MessageTemplate;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MessageTemplateResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.SAP_ITSAM_IDM_TemplateClassResult;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.MessageTemplateUtil;
import com.sap.tc.logging.Location;

/**
 *
 * Services for retrieving message templates.<br>
 *
 */
public class SAP_ITSAM_IDM_Service_MessageTemplateImpl { 
    
    /**
     * Used only for the debug trace of each request.
     */
    private static Location mTracer = Location.getLocation(SAP_ITSAM_IDM_Service_MessageTemplateImpl.class);
    
    /**
     *
     * Retrieves all message templates for a template class with template name, message 
     * content and additional columns. 
     *
     * @param aLocale         The desired locale of the result messages, for example 'en_US'
     * @param aTemplateId     The identifier of the message template
     * @param aTemplateClass  The desired class of the message template
     * @param aCharset        The character set of the message content
     * @return                List of message templates with template name, message 
     *                        content and additional columns, restricted to a certain     
     *                        template class      
     */
    public SAP_ITSAM_IDM_MessageTemplateResult retrieveMessageTemplates(
	    String aLocale, String aTemplateId, String aTemplateClass, String aCharset) {
	
	    // Declared outside the try block so the finally block can trace it.
	    SAP_ITSAM_IDM_MessageTemplateResult res = null;
	    
	    try {
	        // Only IdmException is turned into a result. Any other exception propagates, and the
	        // trace then shows "Result null".
	        res = MessageTemplateUtil.getMessageTemplates(aLocale, aTemplateId, aTemplateClass, aCharset);
	        return res;
	    }
	    catch (IdmException e) {
	        // Failure result carrying only the converted result code and messages.
	        res = new SAP_ITSAM_IDM_MessageTemplateResult();
	        res.setResult(e.convertToResult());
	        return res;
	    } finally {
			// The trace text is built only when debug tracing is on, so normal calls pay nothing
			// for it.
			if(mTracer.beDebug()) {
			    StringBuffer request = new StringBuffer(1000);
			    request.append("Service: retrieveMessageTemplates\n");
			    request.append("aLocale: ").append(aLocale).append("\n");
			    
			    // Null when the delegate returned null or threw an exception other than
			    // IdmException.
			    if(res == null) {
			        request.append("Result null");
			    }
			    else {
		        	// Assumes every non-null result carries a nested result object.
		        	SAP_ITSAM_IDM_Result result = res.getResult();
		        	request.append("ResultCode:").append(result.getResultCode()).append("\n");
			    }
			    mTracer.debugT(request.toString());
			}        
	    }   
    }
    
    
    /**
     *
     * Retrieves all message templates for a template name including additional 
     * columns, identified by template identifier and template language.
     *
     * @param aLocale         The desired locale of the result messages, for example en_US
     * @param aId             The identifier of the message template
     * @param aLanguage       The language of the message template
     * @param aCharset        The character set of the message content
     * @return               <code>SAP_ITSAM_IDM_MessageTemplateResult</code> structure containing 
     *                        message templates with template name, message content, 
     *                        additional columns, restricted to a certain template 
     *                        identifier and template language
     */
    public SAP_ITSAM_IDM_MessageTemplateResult retrieveMessageTemplate(String aLocale, String aId, String aLanguage, String aCharset) {
	    SAP_ITSAM_IDM_MessageTemplateResult res = null;
	    
	    try {
	        // Same pattern as retrieveMessageTemplates: IdmException becomes a result, and
	        // anything else propagates.
	        res = MessageTemplateUtil.getMessageTemplate(aLocale, aId, aLanguage, aCharset);
	        return res;
	    }
	    catch (IdmException e) {
	        res = new SAP_ITSAM_IDM_MessageTemplateResult();
	        res.setResult(e.convertToResult());
	        return res;
	    } finally {
			if(mTracer.beDebug()) {
			    StringBuffer request = new StringBuffer(1000);
			    request.append("Service: retrieveMessageTemplate\n");
			    request.append("aLocale: ").append(aLocale).append("\n");
			    
			    if(res == null) {
			        request.append("Result null");
			    }
			    else {
		        	SAP_ITSAM_IDM_Result result = res.getResult();
		        	request.append("ResultCode:").append(result.getResultCode()).append("\n");
			    }
			    mTracer.debugT(request.toString());
			}        
	    }   
    }
    
    /**
     *
     * Retrieves all template names (identifiers) of message template identified by 
     * template class. 
     *
     * @param aLocale         The desired locale of the result messages, for example en_US
     * @param aTemplateClass  The desired class of the message template
     * @param aSearchParam    search parameter for the ID of the message template
     * @return                List of template names of message template, restricted 
     *                        to exactly one template class and a search parameter 
     */
    public SAP_ITSAM_IDM_MessageTemplateResult retrieveTemplateIDs(String aLocale, String aTemplateClass, String aSearchParam) {
	    SAP_ITSAM_IDM_MessageTemplateResult res = null;
	    
	    try {
	        // Same pattern: IdmException becomes a result, and other exceptions propagate with a
	        // null trace result.
	        res = MessageTemplateUtil.getTemplateIDs(aLocale, aTemplateClass, aSearchParam);
	        return res;
	    }
	    catch (IdmException e) {
	        res = new SAP_ITSAM_IDM_MessageTemplateResult();
	        res.setResult(e.convertToResult());
	        return res;
	    } finally {
			if(mTracer.beDebug()) {
			    StringBuffer request = new StringBuffer(1000);
			    request.append("Service: retrieveTemplateIDs\n");
			    request.append("aLocale: ").append(aLocale).append("\n");
			    
			    if(res == null) {
			        request.append("Result null");
			    }
			    else {
		        	SAP_ITSAM_IDM_Result result = res.getResult();
		        	request.append("ResultCode:").append(result.getResultCode()).append("\n");
			    }
			    mTracer.debugT(request.toString());
			}        
	    }   
    }
    
    /**
     *
     * Retrieves all available languages of all message templates with a special search parameter. 
     *
     * @param aLocale     	The desired locale of the result messages, for example en_US
     * @param aSearchParam	search parameter of the language
     * @return   			List of all languages of available message templates 
     *
     */
    public SAP_ITSAM_IDM_MessageTemplateResult retrieveTemplateLanguages(String aLocale, String aSearchParam) {
	    SAP_ITSAM_IDM_MessageTemplateResult res = null;
	    
	    try {
	        // Same pattern: only IdmException is turned into a result.
	        res = MessageTemplateUtil.getTemplateLanguages(aLocale, aSearchParam);
	        return res;
	    }
	    catch (IdmException e) {
	        res = new SAP_ITSAM_IDM_MessageTemplateResult();
	        res.setResult(e.convertToResult());
	        return res;
	    } finally {
			if(mTracer.beDebug()) {
			    StringBuffer request = new StringBuffer(1000);
			    request.append("Service: retrieveTemplateLanguages\n");
			    request.append("aLocale: ").append(aLocale).append("\n");
			    
			    if(res == null) {
			        request.append("Result null");
			    }
			    else {
		        	SAP_ITSAM_IDM_Result result = res.getResult();
		        	request.append("ResultCode:").append(result.getResultCode()).append("\n");
			    }
			    mTracer.debugT(request.toString());
			}        
	    }   
    }
    
    
    /**
     *
     * Retrieves information about the available classes of the message templates. 
     *
     * @param aLocale      The desired locale of the result messages, for example en_US
     * 
     * @return     List with the classes of the available message templates 
     */
    public SAP_ITSAM_IDM_TemplateClassResult retrieveTemplateClasses(String aLocale) {
	    SAP_ITSAM_IDM_TemplateClassResult res = null;
	    
	    try {
	        // Same pattern, with a template class result as the return type.
	        res = MessageTemplateUtil.getTemplateClasses(aLocale);
	        return res;
	    } catch (IdmException e) {
	        res = new SAP_ITSAM_IDM_TemplateClassResult();
	        res.setResult(e.convertToResult());
	        return res;
	    } finally {
			if(mTracer.beDebug()) {
			    StringBuffer request = new StringBuffer(1000);
			    request.append("Service: retrieveTemplateClasses\n");
			    request.append("aLocale: ").append(aLocale).append("\n");
			    
			    if(res == null) {
			        request.append("Result null");
			    }
			    else {
		        	SAP_ITSAM_IDM_Result result = res.getResult();
		        	request.append("ResultCode:").append(result.getResultCode()).append("\n");
			    }
			    mTracer.debugT(request.toString());
			}        
	    }
    }
    
    
    /**
     *
     * Adds a message template to a given template identifier and template language. 
     *
     * @param aLocale            The desired locale of the result messages, for example en_US
     * @param aMessageTemplate   message template including template 
     *                           identifier, template language, message content, additional columns
     * @param aCharset           The character set of the message content
     */
    public SAP_ITSAM_IDM_Result addMessageTemplate(String aLocale, SAP_ITSAM_IDM_MessageTemplate aMessageTemplate, String aCharset) {
	    SAP_ITSAM_IDM_Result res = null;
	    
	    try {
	        // Returns the delegate's result object itself, without wrapping it.
	        res = MessageTemplateUtil.addMessageTemplate(aLocale, aMessageTemplate, aCharset);
	        return res;
	    } catch (IdmException e) {
	        // Returned directly without assigning res, so the debug trace shows "Result null" for
	        // this failure too.
	        return e.convertToResult();
	    } finally {
			if(mTracer.beDebug()) {
			    StringBuffer request = new StringBuffer(1000);
			    request.append("Service: addMessageTemplate\n");
			    request.append("aLocale: ").append(aLocale).append("\n");
			    
			    if(res == null) {
			        request.append("Result null");
			    }
			    else {
		        	// Here the result code sits on res itself, not on a nested result.
		        	request.append("ResultCode:").append(res.getResultCode()).append("\n");
			    }
			    mTracer.debugT(request.toString());
			}        
	    }   
    }
    
    
    /**
     *
     * Updates a message template specified for a template identifier and a 
     * template language.
     *
     * @param aLocale                The desired locale of the result messages, for example en_US
     * @param aMessageTemplate       message template including template
     *                               identifier, template language, message content, additional columns
     * @param aCharset               The character set of the message content
     */
    public SAP_ITSAM_IDM_Result updateMessageTemplate(String aLocale, SAP_ITSAM_IDM_MessageTemplate aMessageTemplate, String aCharset) {
	    SAP_ITSAM_IDM_Result res = null;
	    
	    try {
	        // Same pattern as addMessageTemplate: on IdmException, res stays null in the trace.
	        res = MessageTemplateUtil.updateMessageTemplate(aLocale, aMessageTemplate, aCharset);
	        return res;
	    } catch (IdmException e) {
	        // Not assigned to res, so the trace reports "Result null".
	        return e.convertToResult();
	    } finally {
			if(mTracer.beDebug()) {
			    StringBuffer request = new StringBuffer(1000);
			    request.append("Service: updateMessageTemplate\n");
			    request.append("aLocale: ").append(aLocale).append("\n");
			    
			    if(res == null) {
			        request.append("Result null");
			    }
			    else {
		        	request.append("ResultCode:").append(res.getResultCode()).append("\n");
			    }
			    mTracer.debugT(request.toString());
			}        
	    }   
    }
    
    
    /**
     *
     * Removes a message template identified by a template identifier and a 
     * template language from a repository.
     *
     * @param aLocale      The desired locale of the result messages, for example en_US
     * @param aId          The identifier of the template which is to be removed
     * @param aLanguage    The language of the template
     */
    public SAP_ITSAM_IDM_Result removeMessageTemplate(String aLocale, String aId, String aLanguage) {
	    SAP_ITSAM_IDM_Result res = null;
	    
	    try {
	        // Same pattern as addMessageTemplate.
	        res = MessageTemplateUtil.removeMessageTemplate(aLocale, aId, aLanguage);
	        return res;
	    } catch (IdmException e) {
	        // Not assigned to res, so the trace reports "Result null".
	        return e.convertToResult();
	    } finally {
			if(mTracer.beDebug()) {
			    StringBuffer request = new StringBuffer(1000);
			    request.append("Service: removeMessageTemplate\n");
			    request.append("aLocale: ").append(aLocale).append("\n");
			    
			    if(res == null) {
			        request.append("Result null");
			    }
			    else {
		        	request.append("ResultCode:").append(res.getResultCode()).append("\n");
			    }
			    mTracer.debugT(request.toString());
			}        
	    }   
    }
    


}
