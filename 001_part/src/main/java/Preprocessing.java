import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;

import java.util.Iterator;
import java.util.Vector;

public class Preprocessing{

	/**
	 * The three results are ordered INVALID_DN < VIRTUAL_DN < COMPLETE_DN, so taking the maximum
	 * of several attempts keeps the best match.
	 */
	final static int VIRTUAL_DN=1;
	final static int COMPLETE_DN=2;
	final static int INVALID_DN=-1;
	/**
	 * Written by every call of isLegalDn(String,...), including calls that return null. Read it
	 * right after that call, before any other check overwrites it.
	 */
	private static int lastDnCheck;
	/*
	 * Returns VIRTUAL_DN, COMPLETE_DN or INVALID_DN if the last checked
	 * DN was a Virtual DN, a Complete DN or an invalid DN
	 * 
	 * */
	static int getLastDnCheck(){
		return lastDnCheck;
	}
	
	/*
	 * Connect to VDS
	 * 
	 * returns true if the testing can proceed, false otherwise
	 */
	static boolean connect(){
		Loggin.Log(Globals.indent()+"Connecting with VDS...");
		Globals.incIndent();
		try{

			//get the information from the general configuration file to configure the Test Tool
			Globals.mServer=GeneralConfiguration.getServer();
			Globals.mPort=GeneralConfiguration.getPort();
			Globals.mUser=GeneralConfiguration.getUser();
			Globals.mPassword=GeneralConfiguration.getPassword();
			Globals.szLimit=GeneralConfiguration.getSizeLimit();
			Globals.tmLimit=GeneralConfiguration.getTimeLimit();
			Globals.securityOption=GeneralConfiguration.getSecurityOption();

			Globals.ldapm=new LDAPManagement(Globals.mServer,Globals.mPort,Globals.mUser,
					Globals.mPassword,Globals.securityOption);
			
			Loggin.Log(Globals.indent()+"Successful connection");
			
			return true;
		}catch(Exception exc){
			// Any failure while reading the configuration or connecting ends up here as false, and
			// its message is appended when there is one.
			Loggin.Log(Globals.indent()+"ERROR: Error while trying to connect to VDS"+(exc.getMessage()==null?"":(" -> "+exc.getMessage())));
			return false;
		}finally{
			Globals.decIndent();
			Loggin.Log(Globals.indent()+"Connection process finished");
		}
	}

	
	/*
	 * Check if the initial state conform with the specifications configuration
	 * 
	 * returns true if the initial state is valid, false otherwise
	 */
	static boolean initialChecking(){
		Loggin.Log(Globals.indent()+"Checking if the initial state is legal " +
				"according to the configuration files information...");
		Globals.incIndent();
		try{
			boolean res;
			res= initialChecking(GeneralConfiguration.getStartingPoint());
			
			if(res)
				Loggin.Log(Globals.indent()+"No error was found during the initial checking proccess");
			else
				Loggin.Log(Globals.indent()+"ERROR: Error in initial checking process");
			return res;
		}catch (Exception exc){
			Loggin.Log(Globals.indent()+"ERROR: Error in initial checking process");
			return false;
		}finally{
			Globals.decIndent();
			Loggin.Log(Globals.indent()+"Initial checking finished");
		}
	}

	/*
	 * Checks if a regular expression matches with all the preceeding levels of the DN tree
	 * recursively
	 * 
	 * rDnParts: the virtual DNs parts to be analysed
	 * i_rDn: the last virtual DN part to be analysed
	 * dnParts: the complete DN parts to be analysed
	 * i_dn: the last complete DN to be analyzed
	 * partialDn: a DNs with the combination of the indexes specified
	 * checkVals: true if the values shall be checked
	 * 	(useful for performance issues)
	 * login: true if the errors found shall be logged
	 * 
	 * return a value of types: COMPLETE_DN, VIRTUAL_DN or INVALID_DN
	 * */
	private static int isLegalDn(Vector rDnParts,int i_rDn,String dnParts[],int i_dn,String partialDn,boolean checkVals,boolean login){
		// All DN parts are used up but rule parts remain, so the DN covers only part of the
		// virtual DN.
		if(i_rDn>=0 && i_dn<0)
			return VIRTUAL_DN;						//invalid DN however do matches with Virtual DN

		if(i_rDn<0 && i_dn<0)
			return COMPLETE_DN;

		// Rule parts are used up while DN parts remain, so the DN is longer than the definition
		// allows.
		if(i_rDn<0 || i_dn<0)
			return INVALID_DN;

		Vector part= (Vector)rDnParts.elementAt(i_rDn);
		// Splits one RDN such as "cn=x" on '=' into id and value. A part without '=' leaves no
		// dnPart[1].
		String dnPart[]=GenericMethods.collectStrings(dnParts[i_dn],' ',' ',"=");
		String idP=(String)part.elementAt(EntryDefinition.L_DN_ID);				//obtiene el id de la virtual DN
		String idD=dnPart[0];
		if(!idP.equalsIgnoreCase(idD))
			return INVALID_DN;

		//get the value of the DN
		String val=dnPart[1];

		//obtain the regular expression of the value
		Vector regExps=(Vector)part.elementAt(EntryDefinition.L_DN_RE);
		
		//obtain the names of the attributes who are in the value 
		Vector atts=(Vector)part.elementAt(EntryDefinition.L_DN_ATTS);

		//Processing to concatenate partial DNs
		if(partialDn.length()>0){
			// partialDn grows from the root side. For example "ou=a" becomes "cn=b,ou=a", so it
			// always names the entry at the current level.
			partialDn=dnParts[i_dn]+","+partialDn;
		}else
			partialDn=dnParts[i_dn];

		if(checkVals){
			if(atts.size()!=0){
				//Processing to verify the values of each attribute of the RegEx

				String expectVal=new String();

				Entry e=new Entry(partialDn,true,true);
				boolean skipValCompareTest=false;
				String completeOrigRegExp=new String();

				for(int i=0;i<atts.size();i++){
					String attName=(String)atts.elementAt(i);	//String		//used in case of the entry is not legal
					boolean isMandatory=false;
					try{
						isMandatory=Globals.hasPropertyByRdnId(e.getRdnId(), attName, "must");
					}catch(Exception exc){
						// If it cannot be decided whether the attribute is mandatory, the whole DN
						// is rejected.
						return INVALID_DN;	//Not possible to calculate if the attribute is mandatory or not
					}
	
					Vector attVals=e.getAttrValue(attName);		//Vector of Strings
					RegularExpression re=(RegularExpression)regExps.elementAt(i);//RegularExpression
					
					if(completeOrigRegExp.length()>0)
						completeOrigRegExp+=" ";
					completeOrigRegExp+=re.getOrigRegExp();
					
					if(attVals!=null){		//Case it has values
						String attVal=new String();
						
						for(int j=0;j<attVals.size();j++){
							String partialVal=(String)attVals.elementAt(j);
							
							if(re.matches(partialVal)==false){
								if(login) Loggin.Log(Globals.indent()+"ERROR: The value: \""+partialVal+"\" of the entry \""+partialDn+"\" is not legal");
								return INVALID_DN;	//The value do nor matches with the regular expresion
							}
							
							
							// Values of one attribute are joined with "|" and different attributes
							// with a space. For example, a|b from att1 and c from att2 give "a|b
							// c", which is compared with the RDN value without regard to case.
							if(j>0) attVal+="|";
							attVal+=partialVal;
						}
						if(expectVal.length()>0) expectVal+=" ";	//Separator space between values of att1 and att2
						expectVal+=attVal;
					}else{					//Case no values
						if(isMandatory==true){
							if(login) Loggin.Log(Globals.indent()+"ERROR: The mandatory attribute: \""+attName+"\" of the entry \""+partialDn+"\" has no value");
							return INVALID_DN;
						}
						else{
							// An optional attribute without a value makes the expected string
							// incomplete, so the exact comparison is replaced by a regular
							// expression check.
							skipValCompareTest=true;
						}
					}
				}
				
				if(skipValCompareTest){
					// The original expressions of all attributes are joined with spaces, in the
					// same layout as the values, and matched against the RDN value.
					RegularExpression completeRe=new RegularExpression();
					boolean compileRes=completeRe.compile(completeOrigRegExp);
					
					if(compileRes==false){
						// A failed compile only produces a warning, and the entry still passes
						// this level.
						if(login) Loggin.Log(Globals.indent()+"WARNING: Not possible to make 100% sure that the initial configuration is complete within the initial specification specified into the configuration files");
					}else{
						if(completeRe.matches(val)==false){
							if(login) Loggin.Log(Globals.indent()+"ERROR: The DN of the entry \""+partialDn+"\" does not match with the one specified into the configuration files");	
							return INVALID_DN;
						}
					}
				}else if(expectVal.equalsIgnoreCase(val)==false){
					if(login) Loggin.Log(Globals.indent()+"ERROR: The values of the entry \""+partialDn+"\" are not the expected ones according to the specifications of the configuration files");
					return INVALID_DN;
				}
			}else{
				// With no attributes in the value, only the first regular expression is applied.
				RegularExpression re=(RegularExpression)regExps.elementAt(0);
				if(re.matches(val)==false){
					Loggin.Log(Globals.indent()+"ERROR: The value: \""+val+"\" of the entry \""+partialDn+"\" is not legal");
					return INVALID_DN;
				}
			}
		}
		
		int tempRes=INVALID_DN;	//Used to obtain the maximum of possible executions
		
		String symb=(String)part.elementAt(EntryDefinition.L_DN_SYMB);
		boolean[] tries=new boolean[3];
		
		// Number of ways to continue. With no symbol there is one, with "+" two, and with "*" or
		// "?" three.
		int n=1+(symb.equals("+")?1:0)+(symb.equals("*")?2:(symb.equals("?")?2:0));
		for(int u=0;u<n && tempRes!=COMPLETE_DN;u++){
			// Tries the branches in random order without repeats. The tries array of 3 covers the
			// largest n. The loop stops early once COMPLETE_DN is found.
			int x=Globals.randGen.nextInt(n);
			
			while(tries[x]==true){
				x=Globals.randGen.nextInt(n);
			}
			tries[x]=true;

			int temp = 0;
			// Uses both the rule part and the DN part.
			if(x==0){//execution without symbol
				temp=isLegalDn(rDnParts,i_rDn-1,dnParts,i_dn-1,partialDn,checkVals,login);
			}else if(x==1 && symb.equals("?")==false){//execution with {+,*}
				temp=isLegalDn(rDnParts,i_rDn,dnParts,i_dn-1,partialDn,checkVals,login);
			}else{//execution with {+,*,?}
				temp=isLegalDn(rDnParts,i_rDn-1,dnParts,i_dn,partialDn,checkVals,login);
			}
			
			tempRes=Math.max(tempRes,temp);
		}
		
		return tempRes;
	}
	
	/*
	 * Checks whether an DN matches with any of the regular expresions.
	 * Informs at the same time in what kind of DN (Virtual or Complete)
	 * consisted the entry conformity
	 * 
	 * dn: the dn to be checked
	 * checkVals: true if the values shall be checked (Useful for
	 * performance issues when they want to be checked them latter)
	 * 
	 * return null in case the entry did not match with any Virtual DN
	 * certain involving Virtual DN or Complete DN otherwise, as well as
	 * the random id of the virtual DN which matches with the DN
	 * */
	static String isLegalDn(String dn,boolean checkVals,boolean login){
		String dnParts[]=GenericMethods.collectStrings(dn,' ',' ',",");
		
		MyHashMap eDefByRdnId=Globals.getEntDefByRDNID();
		
		//loop through all RDN DNs to check if it matches
		int tempRes=INVALID_DN;
		Vector possibRes=new Vector();
		
		// Stops at the first definition that reaches COMPLETE_DN.
		for(Iterator it=eDefByRdnId.keySet().iterator();tempRes!=COMPLETE_DN && it.hasNext();){
			String rDnId=(String)it.next();
			EntryDefinition eDef=(EntryDefinition)eDefByRdnId.get(rDnId);
			
			Vector rDnParts=eDef.getRdnParts();
			
			int partRes=
				isLegalDn(rDnParts,rDnParts.size()-1,dnParts,dnParts.length-1,new String(),checkVals,login);
				
			// Only a strictly better result replaces the list, so possibRes holds at most one id:
			// the first definition that reached the best result.
			if(partRes>tempRes){
				tempRes=partRes;
				possibRes= new Vector();
				possibRes.add(rDnId);
			}
		}
		
		lastDnCheck=tempRes;
		
		if(possibRes.size()==0)
			return null;
			
		return (String)possibRes.elementAt(Globals.randGen.nextInt(possibRes.size()));
	}

	static String getAssociatedRdnId(String dn,boolean checkVals,boolean login){
		return isLegalDn(dn,checkVals,login);
	}
	
	/*
	 * Verify that everything it is according to the specifications
	 * configured into the EntryDefinition Files
	 * 
	 * dn: The Dn of the entry to be checked
	 * checkVals: If the values shall be checked
	 * 
	 * returns true if everything is correct, and false otherwise
	 * */
	private static boolean checkIfEntryIsLegal(String dn,boolean checkVals,boolean login){
		
		String rDnId=isLegalDn(dn,checkVals,login);
		if(rDnId==null){
			Loggin.Log(Globals.indent()+"ERROR: The entry with DN: \""+dn+"\" has a DN which does not match with any legal DN specification");
			return false;
		}
		
		/*
		 * Executing the following statement wouldn't be necessary anymore taking
		 * in account that if it matches with a Complete DN, it is ensured
		 * that most likely everything is correct unless there is a
		 * parsing error 
		 * */
		if(lastDnCheck==COMPLETE_DN){
			EntryDefinition eDef=Globals.getEntDefFromRDNID(rDnId);
			String id=eDef.getId();
			
			Entry e=new Entry(dn);
		
			for(int k=0;k<e.getNumbOfAttrs();k++){
				MyAttribute ma=e.getAttributeAt(k);
				
				if(Globals.existsAtt(id,ma.getName())==true){
					for(int j=0;j<ma.getNumbOfValues();j++){
						String val=ma.getValueAt(j);
						
						if(Globals.valIsLegal(id,ma.getName(),val)==false){
							Loggin.Log(Globals.indent()+"ERROR: The value: \""+val+"\" of the attribute: \""+ma.getName()+"\" of the entry: "+e.getDn()+" is an illegal value");
							return false;
						}
					
					}
				}else{
					Loggin.Log(Globals.indent()+"WARNING: The attribute: \""+ma.getName()+"\" of the entry: \""+e.getDn()+"\" has not definition");
				}
			}
			
		}
		
		return true;
	}
	
	/*
	 * Method to check and calculate the initial state
	 * sp: starting point
	 * 
	 * returns true if the dn was correct, false otherwise
	 * */
	private static boolean initialChecking(String sp){
		// The search runs before the check below, so it runs even when the starting point itself
		// turns out to be illegal.
		MVDSearchResults sr=Globals.ldapm.search(sp, 1, Globals.attr, Globals.urlfilter, Globals.szLimit, Globals.tmLimit, false);
		
		// The starting point itself is checked only on the top-level call. Deeper calls are
		// checked as children in the loop below.
		if(sp.equalsIgnoreCase(GeneralConfiguration.getStartingPoint()) &&
			checkIfEntryIsLegal(sp,true,true)==false){
			return false;
		}
			
		// A null result means there are no children, which counts as success.
		if(sr==null)	
			return true;
			
		for(int i=0;i<sr.size();i++){
			MVDSearchResultEntry me=(MVDSearchResultEntry)sr.elementAt(i);

			if(checkIfEntryIsLegal(me.getDn(),true,true)==false){
				return false;
			}
			
			// Depth-first: each child is checked, then its subtree, and the first failure stops
			// the whole walk.
			if(initialChecking(me.getDn())==false)
				return false;
		}
	
		return true;
	}
}
