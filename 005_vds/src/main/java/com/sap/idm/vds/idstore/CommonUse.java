package com.sap.idm.vds.idstore;

/****************************************************************
* Class: CommonUse
*---------------------------------------------------------------
* Description:  class CommonUse  - provides common constants
*                                and static methods.
*
*
***************************************************************/
public class CommonUse {
  

  // we hold userGroups relationship table in the form MXMEMB_<Entrytype1>_<Entrytype2>
  // names of identity store attributes holding group membership info.
  public static final String MXMEMB_GROUP = "mxmember_mx_group";
  /**
   * The membership attribute names have the form mxmember_<entrytype>, in lowercase.
   */
  public static final String MXMEMB_PERSON = "mxmember_mx_person";
  public static final String UNIQUE_MEMBER = "uniquemember";

    public static final String MX_ENTRYTYPE = "mx_entrytype";
    public static final String MX_GROUP = "MX_GROUP";
    public static final String MX_PERSON = "MX_PERSON";
  
  
   /*****************************************************************
    * Method: isDn
    *----------------------------------------------------------------
    * Parameters: String theString  - some string, usually an
    *              entry's distinguished name (dn); this method
    *              just checks if it is possible to consider
    *              the string as being in the form
    *              <attribute>=<value>,[...]
    * Return:     Boolean true means the string contains "=",
    *                     false otherwise
    *****************************************************************/
    public static boolean isDn (String theString)
    {
    // Only checks for "=" anywhere in the string, so "=" alone counts as a dn. A null argument
    // throws NullPointerException.
    return (theString.indexOf("=") >= 0);
    }




}
