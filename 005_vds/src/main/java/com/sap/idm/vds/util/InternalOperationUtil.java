package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxContext;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxSearch;

import java.util.Vector;

/** 
 * This class provides utility functions for the Java-Implementation of VDS.
 */

public class InternalOperationUtil
{
  /**
    * Helper function to perform an internal delete operation
	* @param aDeleteReq the delete request to execute.
    * @param aSuperUser username to bind with
    * @param aPassword password of that user
    * @return MVDOperationResult CodeResult.
    */
	
public static MVDOperationResult delete(MxDelete aDeleteReq, String aSuperUser, String aPassword)
{ 
	MVDOperationResult opres=new MVDOperationResult();
	// The preset error is replaced by setCode when answerRequest returns, or by the catch block
	// when any step throws.
	opres.setError(82,"Premature error");

	MxContext internalServerConnection = null;
	
	try
	{
		internalServerConnection = new MxContext();
		internalServerConnection.bind(aSuperUser,aPassword,"127.0.0.1");
		
		MxResponse res=internalServerConnection.answerRequest(aDeleteReq);
		opres.setCode(res.getCode(),res.getMessage());

		internalServerConnection.close();
		// Set to null so the finally block skips its close call.
		internalServerConnection=null;
		
	} catch (Exception e) {
		// Closes here so a failed request releases the context. Finally then sees null and does
		// nothing.
		if (internalServerConnection!=null)
			{
			  internalServerConnection.close();
			  internalServerConnection=null;
			}  		
			opres.setError(82,e.getMessage());
		} finally
		{
		if (internalServerConnection!=null)
			{
			  internalServerConnection.close();
			  internalServerConnection=null;
			}
		}
		return opres;
	}

public static MVDOperationResult modify(MxModify aModifyReq, String aSuperUser, String aPassword)
{ 
	MVDOperationResult opres=new MVDOperationResult();
	// Same pattern as delete: this error is overwritten on both the normal and the exception path.
	opres.setError(82,"Premature error");

	MxContext internalServerConnection = null;
	
	try
	{
		internalServerConnection = new MxContext();
		internalServerConnection.bind(aSuperUser,aPassword,"127.0.0.1");
		
		MxResponse res=internalServerConnection.answerRequest(aModifyReq);
		opres.setCode(res.getCode(),res.getMessage());

		internalServerConnection.close();
		internalServerConnection=null;
		
	} catch (Exception e) {
		if (internalServerConnection!=null)
			{
			  internalServerConnection.close();
			  internalServerConnection=null;
			}  		
			opres.setError(82,e.getMessage());
		} 	finally
		{
		if (internalServerConnection!=null)
			{
			  internalServerConnection.close();
			  internalServerConnection=null;
			}
		}
		return opres;
	}


/**
 * Identical to delete and modify except for the request type. The bind result is not inspected, so
 * any failure surfaces through answerRequest.
 */
public static MVDOperationResult add(MxAdd aAddReq, String aUsername, String aPassword)
{ 
	MVDOperationResult opres=new MVDOperationResult();
	opres.setError(82,"Premature error");

	MxContext internalServerConnection = null;
	try
	{
		internalServerConnection = new MxContext();
		internalServerConnection.bind(aUsername,aPassword,"127.0.0.1");
		
		MxResponse res=internalServerConnection.answerRequest(aAddReq);
		opres.setCode(res.getCode(),res.getMessage());

		internalServerConnection.close();
		internalServerConnection=null;
		
	} catch (Exception e) {
		if (internalServerConnection!=null)
			{
			  internalServerConnection.close();
			  internalServerConnection=null;
			}  		
			  opres.setError(82,e.getMessage());
		} 	finally
		{
		if (internalServerConnection!=null)
			{
			  internalServerConnection.close();
			  internalServerConnection=null;
			}
		}		
		return opres;
	}


public static MVDSearchResults search(String startingpoint,int scope,Vector attr,String urlfilter,int szLimit,int tmLimit,
		   String aSuperUser, String aPassword)
{ 
	MVDSearchResults res=null;
	MxContext internalServerConnection = null;
	
	try
	{
		internalServerConnection = new MxContext();
		MxResponse bindres=internalServerConnection.bind(aSuperUser,aPassword,"127.0.0.1");
		// A failed bind throws a bare Exception, whose getMessage() is null, so the result carries
		// error 82 with a null message.
		if (!bindres.isOK())
			throw(new Exception());

		MxSearch search=new MxSearch();		
		
		// Set attributes, filter, scope, startingpoint, limits
		search.setRequestedAttributes(attr);
		search.setOperationScope(scope);
		search.setRequestedFilter(urlfilter);
		search.setStartingPoint(startingpoint);
		search.setSizeLimit(szLimit);
		search.setTimeLimit(tmLimit);
		// The cast relies on answerRequest returning search results for an MxSearch. Any other
		// type throws ClassCastException, which the catch turns into error 82.
		res=(MVDSearchResults)internalServerConnection.answerRequest(search);
		
		internalServerConnection.close();
		internalServerConnection=null;
		
	} catch (Exception e)
	{
	  if (internalServerConnection!=null)
	 	  {
		    internalServerConnection.close();
		    internalServerConnection=null;
		  }  		
		// Replaces any partial result with a fresh error result, so callers always receive a
		// non-null object when an exception occurs.
		res=new MVDSearchResults();
		MVDLogger.Debug("Exception:" +  e.getMessage());
		res.setError(82,e.getMessage());
	} 
	finally
	{
	  if (internalServerConnection!=null)
		{
		  internalServerConnection.close();
		  internalServerConnection=null;
		}
	}
	return res;
}

public static MVDSearchResults search(MxSearch aSearch, String aSuperUser, String aPassword)
{ 
	MxResponse res=null;
	MxContext internalServerConnection = null;
	try
	{
		internalServerConnection = new MxContext();
		internalServerConnection.bind(aSuperUser,aPassword,"127.0.0.1");
		
		res=internalServerConnection.answerRequest(aSearch);
		
		internalServerConnection.close();
		internalServerConnection=null;
		
	} catch (Exception e)
	{
	  if (internalServerConnection!=null)
		{
		  internalServerConnection.close();
		  internalServerConnection=null;
		}  		
		// MVDSearchResults can be assigned to res, which is an MxResponse, so the error result
		// needs no cast here.
		res=new MVDSearchResults();

		MVDLogger.Debug("Exception:" +  e.getMessage());
		res.setError(82,e.getMessage());
	} 
	finally
	{
	  if (internalServerConnection!=null)
		{
		  internalServerConnection.close();
		  internalServerConnection=null;
		  }
	}
	// The cast runs outside the try, so a response that is not MVDSearchResults throws
	// ClassCastException to the caller instead of becoming error 82.
	return (MVDSearchResults)res;
}

}
