/*
 * Authenticates a client by mapping a login name, password and client IP address to a user group,
 * using user records read from a DOM configuration node. readUsers builds a fresh staging table
 * (newUsers) keyed by user ID, and applyChanges makes it the live table (allUsers) that every
 * lookup reads; loadConfig does both steps, while reloadConfig only stages. DetermineUserGroup
 * double-hashes the password, then tries six matching passes in a fixed order and returns the
 * first allowed or internal group found. In test mode an internal user with ID -999992 is added to
 * the table, and reloadInternalUser adds or removes it directly in the live table.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDUserList
{
    /**
     * Live table of Integer user ID to MVDUser that all matching passes enumerate; replaced as a
     * whole by applyChanges rather than edited, apart from the internal user.
     */
    private static Hashtable allUsers = new Hashtable();
    /**
     * Staging table filled by readUsers; stays unset until the first read, so applyChanges must
     * follow a readUsers call.
     */
    private static Hashtable newUsers;

    static public void applyChanges( )
    {
        // Swaps the whole staged table in with a single reference assignment, so lookups see
        // either the old or the new set of users and never a mix.
        allUsers = newUsers;
    }

    static public void reloadConfig( Node trees ) throws MVDConfigException
    {
        // Only stages the users; they take effect once applyChanges is called.
        readUsers( trees );
    }

    static public void loadConfig( Node trees ) throws MVDConfigException
    {
        try
        {
            //Load it
            readUsers( trees );
            applyChanges();
        }
        catch( MVDConfigException err )
        {
            throw( err );
        }
    }

    /**
     * A failing record throws out of this loop and leaves newUsers half filled, while allUsers
     * keeps the previous users.
     */
    static private void readUsers( Node treesTopNode ) throws MVDConfigException
    {
        newUsers = new Hashtable();

        NodeList l = treesTopNode.getChildNodes();
        for( int i = 0; i < l.getLength(); i++ )
        {
            // Each child of the top node is one user record; children without child nodes, such as
            // whitespace text, make FillUser return false and are skipped.
            MVDUser ur = new MVDUser();
            //Fill Attributes
            if( FillUser( ur, l.item( i ) ) )
            {
                // Records are keyed by their ID, so a later record with the same ID replaces an
                // earlier one.
                newUsers.put( new Integer( ur.ID() ), ur );
            }
        }
        //Construct internal user in case we are running in test mode
        if( MVDProxy.isTestModeEnabled() && MVDProxy.getTestModeUser() != null && MVDProxy.getTestModePassword() != null )
        {
            MVDUser internalUser = new MVDUser();
            // The internal user uses the fixed ID -999992, which reloadInternalUser relies on when
            // removing it.
            internalUser.SetID( -999992 );
            // Lowercasing the login name means it matches any casing only if the record's
            // CaseSignificant flag stays false, which it does unless set.
            internalUser.SetLoginName( MVDProxy.getTestModeUser().toLowerCase() );
            internalUser.SetPassword( MVDProxy.getTestModePassword() );
            internalUser.SetFromIP( "" );
            // The group display name is the decimal string of Integer.MAX_VALUE minus
            // MVDForestList.INTERNAL_TREE_ID.
            internalUser.SetUserGroupDisplayName( ( ( Integer.MAX_VALUE ) - MVDForestList.INTERNAL_TREE_ID ) + "" );
            internalUser.SetSubnetMask( "" );
            newUsers.put( new Integer( internalUser.ID() ), internalUser );
        }
    }

    //Adds the internal user in test mode, removes it otherwise
    static public void reloadInternalUser()
    {
        // Edits allUsers directly, unlike readUsers, so the change takes effect at once without
        // applyChanges.
        if( MVDProxy.isTestModeEnabled() && MVDProxy.getTestModeUser() != null && MVDProxy.getTestModePassword() != null )
        {
            MVDUser internalUser = new MVDUser();
            internalUser.SetID( -999992 );
            internalUser.SetLoginName( MVDProxy.getTestModeUser().toLowerCase() );
            internalUser.SetPassword( MVDProxy.getTestModePassword() );
            internalUser.SetFromIP( "" );
            internalUser.SetUserGroupDisplayName( ( ( Integer.MAX_VALUE ) - MVDForestList.INTERNAL_TREE_ID ) + "" );
            internalUser.SetSubnetMask( "" );
            allUsers.put( new Integer( internalUser.ID() ), internalUser );
        }
        else
        {
            allUsers.remove( new Integer( -999992 ) );
        }
    }

    /**
     * Fills ur from the child elements of one record and returns false only when the record has no
     * children at all; element names are matched case-insensitively, several fields accept two
     * names, and unknown elements and elements without a value are ignored.
     */
    static private boolean FillUser( MVDUser ur, Node recordTopNode ) throws MVDConfigException
    {
        if( !recordTopNode.hasChildNodes() )
        {
            return false;
        }
        try
        {
            NodeList l = recordTopNode.getChildNodes();
            for( int i = 0; i < l.getLength(); i++ )
            {
                Node n1 = l.item( i );
                if( n1.hasChildNodes() )
                {
                    String nodeStr = n1.getNodeName();
                    if( nodeStr.equalsIgnoreCase( "ID" ) )
                    {
                        // A non-numeric ID raises NumberFormatException, which the catch below
                        // turns into an MVDConfigException.
                        int intVal = Integer.parseInt( n1.getFirstChild().getNodeValue() );
                        ur.SetID( intVal );
                    }
                    else if( nodeStr.equalsIgnoreCase( "Name" ) || nodeStr.equalsIgnoreCase( "LoginName" ) )
                    {
                        String strVal = n1.getFirstChild().getNodeValue();
                        ur.SetLoginName( strVal );
                    }
                    else if( nodeStr.equalsIgnoreCase( "Password" ) )
                    {
                        String strVal = n1.getFirstChild().getNodeValue();
                        ur.SetPassword( strVal );
                    }
                    else if( nodeStr.equalsIgnoreCase( "ClientIP" ) || nodeStr.equalsIgnoreCase( "FromIP" ) )
                    {
                        String strVal = n1.getFirstChild().getNodeValue();
                        ur.SetFromIP( strVal );
                    }
                    else if( nodeStr.equalsIgnoreCase( "UserGroupID" ) || nodeStr.equalsIgnoreCase( "UserGroupDisplayName" ) )
                    {
                        String strVal = n1.getFirstChild().getNodeValue();
                        ur.SetUserGroupDisplayName( strVal );
                    }
                    else if( nodeStr.equalsIgnoreCase( "SubnetMask" ) )
                    {
                        String strVal = n1.getFirstChild().getNodeValue();
                        ur.SetSubnetMask( strVal );
                    }
                    else if( nodeStr.equalsIgnoreCase( "CaseSignificant" ) )
                    {
                        // Only the text "true", in any case, sets the flag; any other value clears
                        // it.
                        boolean boolVal = n1.getFirstChild().getNodeValue().equalsIgnoreCase( "true" );
                        ur.SetCaseSignificant( boolVal );
                    }
                    else if( nodeStr.equalsIgnoreCase( "RegExp" ) )
                    {
                        boolean boolVal = n1.getFirstChild().getNodeValue().equalsIgnoreCase( "true" );
                        ur.SetRegExp( boolVal );
                    }
                }
            }
            //If we reached here the user record was OK
            return true;
        } catch( NumberFormatException nfe )
        {
            throw new MVDConfigException( "User Configuration error: Expected int but got String: " + nfe.getMessage() );
        } catch( DOMException de )
        {
            throw new MVDConfigException( "User Configuration error: Cannot get node value: " + de.getMessage() );
        }
    }

    static private String IpAnd( String Ip1, String ip2 )
    {
        Vector userMask = MVDUtil.splitString( Ip1, "." );
        Vector clientMask = MVDUtil.splitString( ip2, "." );

        String temp = "";
        for( int x = 0; x <= 3; x++ )
        {
            int a = Integer.parseInt( (String)userMask.get( x ) );
            int b = Integer.parseInt( (String)clientMask.get( x ) );
            if( temp.length() > 0 ) temp += ".";
            temp += ( a & b );
        }
        return temp;
    }

    /**
     * Returns the lowercase hex MD5 of the lowercase hex MD5 of the UTF-8 bytes of s, so stored
     * passwords must be kept in this twice-hashed form to match.
     */
    static private String GetDoubleHash( String s )
    {
        byte[] pwHash = MVDUtil.getMD5Bytes( MVDUtil.ToUTF8( s ) );
        String pwHashString = MVDUtil.byteToHex( pwHash );
        //1. Lowercase Hash-String
        pwHashString = pwHashString.toLowerCase();

        byte[] pwpwHash = MVDUtil.getMD5Bytes( MVDUtil.ToUTF8( pwHashString ) );
        String finalHashString = MVDUtil.byteToHex( pwpwHash );
        //2. Lowercase final hash
        finalHashString = finalHashString.toLowerCase();
        return finalHashString;
    }

    static private boolean checkSubNetMask( String ipUser, String subUser, String sIP )
    {
        String s2 = IpAnd( ipUser, subUser );
        String s3 = IpAnd( subUser, sIP );
        if( s2.equals( s3 ) )
            return true;
        else
            return false;
    }

    /**
     * First pass: non-pattern records that list client IPs; login name and hashed password must
     * match, exactly or case-insensitively per the record, and the client must fall within one
     * IP/mask pair.
     */
    static private MVDUserGroup UserPwdIp( String sName, String sPwd, String sIP )
    {
        boolean bCredentialsOK;
        MVDUser us;

        for( Enumeration e = allUsers.elements() ; e.hasMoreElements() ; )
        {
            // When several records match, which one is returned depends on the Hashtable's
            // enumeration order.
            us = (MVDUser)e.nextElement();
            if( ( us.FromIP().size() == 0 ) || ( us.isRegExp() ) )
                continue;

            bCredentialsOK = false;
            if( us.isCaseSignificant() )
            {
                if( us.LoginName().equals( sName ) && us.Password().equals( sPwd ) )
                    bCredentialsOK = true;
            }
            else
            {
                if( us.LoginName().equalsIgnoreCase( sName ) && us.Password().equalsIgnoreCase( sPwd ) )
                    bCredentialsOK = true;
            }

            if( bCredentialsOK )
            {
                Vector ips = us.FromIP();
                Vector masks = us.SubnetMask();
                boolean bOk;

                for( int i = 0; i < ips.size(); i++ )
                {
                    // FromIP and SubnetMask are read index by index, so each IP must have a mask
                    // at the same position.
                    bOk = checkSubNetMask( (String)ips.elementAt( i ), (String)masks.elementAt( i ), sIP );
                    if( bOk && ( ( us.UserGroup().IsAllowed() ) || ( us.UserGroup().isInternal() ) ) )
                        return us.UserGroup();
                }
            }
        }
        return null;
    }

    /**
     * Second pass: the same credential check as UserPwdIp, limited to records without client IPs,
     * so sIP is not used.
     */
    static private MVDUserGroup UserPwd( String sName, String sPwd, String sIP )
    {
        boolean bCredentialsOK;
        MVDUser us;

        for( Enumeration e = allUsers.elements() ; e.hasMoreElements() ; )
        {
            us = (MVDUser)e.nextElement();
            if( ( us.FromIP().size() > 0 ) || ( us.isRegExp() ) )
                continue;

            bCredentialsOK = false;
            if( us.isCaseSignificant() )
            {
                if( us.LoginName().equals( sName ) && us.Password().equals( sPwd ) )
                    bCredentialsOK = true;
            }
            else
            {
                if( us.LoginName().equalsIgnoreCase( sName ) && us.Password().equalsIgnoreCase( sPwd ) )
                    bCredentialsOK = true;
            }
            if( bCredentialsOK )
                if( ( us.UserGroup().IsAllowed() ) || ( us.UserGroup().isInternal() ) )
                    return us.UserGroup();
        }
        return null;
    }

    /**
     * Third pass: pattern records with client IPs; the login name is compiled as a regular
     * expression that must match the whole sName, and sPwd is not compared.
     */
    static private MVDUserGroup RegExpIp( String sName, String sPwd, String sIP )
    {
        MVDUser us;
        Pattern p;
        Matcher m;
        boolean bCredentialsOK;

        for( Enumeration e = allUsers.elements() ; e.hasMoreElements() ; )
        {
            us = (MVDUser)e.nextElement();
            if( ( us.FromIP().size() == 0 ) || ( !us.isRegExp() ) )
                continue;

            // The pattern is compiled on every call; an invalid expression throws
            // PatternSyntaxException out of DetermineUserGroup.
            p = Pattern.compile( us.LoginName() );
            m = p.matcher( sName );

            bCredentialsOK = false;
            if( m.matches() )
            {
                MVDLogger.Debug( "Pattern match:" + us.LoginName() + "§§" + sName, 0 );
                bCredentialsOK = true;
            }

            if( bCredentialsOK )
            {
                Vector ips = us.FromIP();
                Vector masks = us.SubnetMask();
                boolean bOk;

                for( int i = 0; i < ips.size(); i++ )
                {
                    bOk = checkSubNetMask( (String)ips.elementAt( i ), (String)masks.elementAt( i ), sIP );
                    if( bOk && ( ( us.UserGroup().IsAllowed() ) || ( us.UserGroup().isInternal() ) ) )
                        return us.UserGroup();
                }
            }
        }
        return null;
    }

    /**
     * Fourth pass: like RegExpIp but for pattern records without client IPs, so only the name
     * match and group state decide.
     */
    static private MVDUserGroup RegExp( String sName, String sPwd, String sIP )
    {
        MVDUser us;
        Pattern p;
        Matcher m;
        boolean bCredentialsOK;

        for( Enumeration e = allUsers.elements() ; e.hasMoreElements() ; )
        {
            us = (MVDUser)e.nextElement();
            if( ( us.FromIP().size() > 0 ) || ( !us.isRegExp() ) )
                continue;

            p = Pattern.compile( us.LoginName() );
            m = p.matcher( sName );

            bCredentialsOK = false;
            if( m.matches() )
            {
                MVDLogger.Debug( "Pattern match:" + us.LoginName() + "§§" + sName, 0 );
                bCredentialsOK = true;
            }

            if( bCredentialsOK )
            {
                if( ( us.UserGroup().IsAllowed() ) || ( us.UserGroup().isInternal() ) )
                    return us.UserGroup();
            }
        }
        return null;
    }

    /**
     * Fifth pass: non-pattern records whose login name is the literal "*" accept any name and
     * password, provided the client falls within one of the record's IP/mask pairs.
     */
    static private MVDUserGroup AllBackwardMatchIp( String sName, String sPwd, String sIP )
    {
        MVDUser us;

        for( Enumeration e = allUsers.elements() ; e.hasMoreElements() ; )
        {
            us = (MVDUser)e.nextElement();
            if( ( us.FromIP().size() == 0 ) || ( us.isRegExp() ) )
                continue;

            if( us.LoginName().equals( "*" ) )
            {
                Vector ips = us.FromIP();
                Vector masks = us.SubnetMask();
                boolean bOk;

                for( int i = 0; i < ips.size(); i++ )
                {
                    bOk = checkSubNetMask( (String)ips.elementAt( i ), (String)masks.elementAt( i ), sIP );
                    if( bOk && ( ( us.UserGroup().IsAllowed() ) || ( us.UserGroup().isInternal() ) ) )
                        return us.UserGroup();
                }
            }
        }
        return null;
    }

    /**
     * Last pass: a literal "*" record without client IPs accepts any caller whose group is allowed
     * or internal.
     */
    static private MVDUserGroup AllBackwardMatch( String sName, String sPwd, String sIP )
    {
        MVDUser us;

        for( Enumeration e = allUsers.elements() ; e.hasMoreElements() ; )
        {
            us = (MVDUser)e.nextElement();
            if( ( us.FromIP().size() > 0 ) || ( us.isRegExp() ) )
                continue;

            if( us.LoginName().equals( "*" ) )
            {
                if( ( us.UserGroup().IsAllowed() ) || ( us.UserGroup().isInternal() ) )
                    return us.UserGroup();
            }
        }
        return null;
    }

    /**
     * Returns the first group found by the passes in this order: exact credentials with IP, exact
     * credentials, pattern with IP, pattern, wildcard with IP, wildcard; null if none match. sName
     * and sPwd must be non-null.
     */
    static public MVDUserGroup DetermineUserGroup( String sName, String sPwd, String sIP )
    {
        MVDUserGroup retGroup = null;

        //Empty string password will always be empty
        if( sPwd.length() > 0 ) sPwd = GetDoubleHash( sPwd );
        //Anonymous
        if( sName.length() == 0 ) sName = "[Anonymous]";

        retGroup = UserPwdIp( sName, sPwd, sIP );
        if( retGroup != null ) return retGroup;

        retGroup = UserPwd( sName, sPwd, sIP );
        if( retGroup != null ) return retGroup;

        retGroup = RegExpIp( sName, sPwd, sIP );
        if( retGroup != null ) return retGroup;

        retGroup = RegExp( sName, sPwd, sIP );
        if( retGroup != null ) return retGroup;

        retGroup = AllBackwardMatchIp( sName, sPwd, sIP );
        if( retGroup != null ) return retGroup;

        retGroup = AllBackwardMatch( sName, sPwd, sIP );
        if( retGroup != null ) return retGroup;

        return null;
    }

    public static void main( String[] args )
    {
        Pattern p = Pattern.compile( "*" );
        Matcher m = p.matcher( "maam" );
        m.matches();
        int x = 1;
    }
}
