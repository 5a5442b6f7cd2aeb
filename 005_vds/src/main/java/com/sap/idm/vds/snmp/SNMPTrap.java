package com.sap.idm.vds.snmp;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;

/*
 * This class contains everything required to send
 * an SNMP "Trap" message to another machine.  This
 * generates a Trap1, which includes a few extra fields and
 * allows for element ids and data.
 */
public class SNMPTrap {
	
    // some command initializers
    private final int TRAP_GENERIC_TYPE = 6;
    /**
     * This value is used both as the specific-trap field and as the arc before the message type in
     * message OIDs, so changing it changes both.
     */
    private final int TRAP_SPECIFIC_TYPE = 2;
    /**
     * The message OID strings repeat this prefix as a literal, so changing this constant does not
     * change them.
     */
    private final String MAXWARE_ENTERPRISE_OID = "1.3.6.1.4.1.9331";
    
    /**
     * The default SNMP trap port
     */
    public static final int DEFAULT_SNMP_TRAP_PORT = 162;

    private String mCommunity;	   // the community for SNMP
    private long mStartTime;	   // start time for timeticks
    /**
     * Fixed at construction and written into every PDU as the agent address, even after the
     * destination changes.
     */
    private byte[] mMyAddress;	   // address of this machine
    private InetAddress mDestination;
    private int mPort;
    
    // The udp socket to use for sending the traps
    private DatagramSocket mSocket = null;

    /**
     * Class Constructor
     * -initialize the class
     */
    public SNMPTrap () throws UnknownHostException
    {	
    	mCommunity = "public";
    	mStartTime = System.currentTimeMillis ();

    	// get the local ip addr
    	InetAddress localhost = InetAddress.getLocalHost();
    	mMyAddress = localhost.getAddress();
    	// Without a destination argument, traps go to the local host on port 162.
    	mDestination = localhost;
    	mPort = DEFAULT_SNMP_TRAP_PORT;
    }
    
    /**
     * Construct an instance specifying the destination address for this SNMPTrap
     * @param aDestination the IP or hostname of the SNMP trap destination
     * @throws UnknownHostException if a UnknownHostException occurs
     */
    public SNMPTrap (String aDestination) throws UnknownHostException
    {
    	// this() runs first, so the local host is always resolved, and it can throw before the
    	// given destination is looked up.
    	this();
    	mDestination = InetAddress.getByName(aDestination);
    }

    /**
     * Construct an instance specifying the destination address and port for this SNMPTrap
     * @param aDestination the IP or hostname of the SNMP trap destination
     * @param aPort the port to send the SNMP trap to
     * @throws UnknownHostException if a UnknownHostException occurs
     */
    public SNMPTrap (String aDestination, int aPort) throws UnknownHostException
    {
    	this();
    	mDestination = InetAddress.getByName(aDestination);
    	mPort = aPort;
    }

    /**
     * Send a Trapv1 within the enterprise OID
     * This method is just a convenience method that calls sendTrap (... String aEnterpriseOID, ...)
     * with the enterprise OID (1.3.6.1.4.1.9331).
     * 
     * Sending a SNMP message can cause an exception to be thrown.  If a 
     * exception does occur then they will not be rethrown here.  The exceptions
     * will be logged but not rethrown to ensure that a problem with the SNMP
     * interface will not have an impact on the normal operation of the Service.
     * 
     * @param aMessageType the message specific type of the SNMP trap.  This is the "x"
     * 	in 1.3.6.1.4.1.9331.2.x
     * @param aMessage the message that will contain the actual text of the SNMP
     * 	trap
     * @return true for success a failure otherwise
     */
    public boolean sendTrap (int aMessageType, String aMessage)
    {    	
    	// Build the "real" message OID.  This is the OID of the messsage
    	//	that contains the message we want to send.  It is constructed
    	//	from the enterprise OID (1.3.6.1.4.1.9331) the specific type (2)
    	//  finally we tack on the parameter aMessageType
    	String msgOID = "1.3.6.1.4.1.9331."+ TRAP_SPECIFIC_TYPE +"."+ aMessageType;
    	
    	// construct the message to pass in
    	String msg = "VDS: " + aMessage;
    	
    	// For aMessageType 3 and "disk full", this sends OID 1.3.6.1.4.1.9331.2.3 carrying "VDS:
    	// disk full", with generic type 6, which SNMPv1 defines as enterprise specific.
    	return sendTrap (MAXWARE_ENTERPRISE_OID, TRAP_GENERIC_TYPE, TRAP_SPECIFIC_TYPE, msgOID, msg);
    }
    
    /**
     * Send a Trapv1 within the enterprise OID
     * 
     * Sending a SNMP message can cause an exception to be thrown.  If a 
     * exception does occur then they will not be rethrown here.  The exceptions
     * will be logged but not rethrown to ensure that a problem with the SNMP
     * interface will not have an impact on the normal operation of the Service.
     * 
     * @param aTypeMessagePairs A map containing a message specific type of the SNMP trap. 
     * 	This is the "x" in 1.3.6.1.4.1.9331.2.x, and the message that will contain the actual 
     * 	text of the SNMP	trap
     * @return true for success a failure otherwise
     */
    public boolean sendTrap (HashMap aTypeMessagePairs)
    {    	
    	HashMap aMsgOIDMessagePairs = new HashMap ();
    
    	Iterator iter = aTypeMessagePairs.keySet ().iterator ();
    	while (iter.hasNext ())
    	{
	    	// Keys must be Strings; any other key type fails this cast, and this method has no
	    	// catch around it.
	    	String aMessageType = (String) iter.next ();
	    	
	    	// Build the "real" message OID.  This is the OID of the messsage
	    	//	that contains the message we want to send.  It is constructed
	    	//	from the enterprise OID (1.3.6.1.4.1.9331) the specific type (2)
	    	//  finally we tack on the parameter aMessageType
    		String msgOID = "1.3.6.1.4.1.9331."+ TRAP_SPECIFIC_TYPE +"."+ aMessageType;
	    	
    		String aMessage = (String) aTypeMessagePairs.get (aMessageType);
	    	
    		// construct the message to pass in
	    	String msg = "VDS: " + aMessage;
	    	
	    	aMsgOIDMessagePairs.put (msgOID, msg);
    	}
    	
    	return sendTrap (MAXWARE_ENTERPRISE_OID, TRAP_GENERIC_TYPE, TRAP_SPECIFIC_TYPE, aMsgOIDMessagePairs);
    }
    
    /**
     * This sends a Trap1 message to another machine
	 * 
     * @param aEnterpriseOID this can be any enterprise oid.
     * @param aGenericType the generic type code
     * @param aSpecificType the specific type code
     * @param aMessageOID this is the SNMP message OID.
     * @param aMessage the message associated with the SNMP trap
     * @return true if successful, false otherwise
	 */
    public boolean sendTrap (String aEnterpriseOID, int aGenericType, int aSpecificType, 
    												String aMessageOID, String aMessage)
	{
		// SNMP TimeTicks count hundredths of a second, here measured from construction, so 2500 ms
		// elapsed gives 250 ticks.
		long timeTicks = (System.currentTimeMillis () - mStartTime) / 10;	
		
		try
		{
			ByteArrayOutputStream baos = 
				EncodeSNMPTrap (mMyAddress, aEnterpriseOID, aGenericType, aSpecificType, 
								timeTicks, aMessageOID, aMessage);
			
			// The socket is created on the first send that gets past encoding and is reused for
			// every later send from this object.
			if (mSocket == null)
			{
				mSocket = new DatagramSocket ();
			}
	
			// send the message
			byte[] packet = baos.toByteArray ();
			DatagramPacket pack = new DatagramPacket (packet, packet.length, 
					mDestination, mPort);
			
			mSocket.send (pack);
			
			return true;
		}
		catch (Exception e)
		{
			// Every failure inside the try, including encoding errors, is logged and turned into a
			// false return instead of reaching the caller.
			MVDLogger.Log("Error sending trap: " + e.toString (), 7, e);
		}
        
		return false;
	}
    
    /**
     * This sends a Trap1 message to another machine
	 * 
     * @param aEnterpriseOID this can be any enterprise oid.
     * @param aGenericType the generic type code
     * @param aSpecificType the specific type code
     * @param aOIDMessagePairs a map of SNMP message OIDs and their related messages.
     * @return true if successful, false otherwise
	 */
    public boolean sendTrap (String aEnterpriseOID, int aGenericType, int aSpecificType, 
    												HashMap aOIDMessagePairs)
	{
		long timeTicks = (System.currentTimeMillis () - mStartTime) / 10;	
		
		try
		{
			ByteArrayOutputStream baos = 
				EncodeSNMPTrap (mMyAddress, aEnterpriseOID, aGenericType, aSpecificType, 
								timeTicks, aOIDMessagePairs);
			
			if (mSocket == null)
			{
				mSocket = new DatagramSocket ();
			}
	
			// send the message
			byte[] packet = baos.toByteArray ();
			DatagramPacket pack = new DatagramPacket (packet, packet.length, 
					mDestination, mPort);
			
			mSocket.send (pack);
			
			return true;
		}
		catch (Exception e)
		{
			MVDLogger.Log("Error sending trap: " + e.toString (), 7, e);
		}
        
		return false;
	}
    
	/**
	 * This is a helper method to setup an entire SNMP Trap packet.
	 * 
	 * @param aIPAddress the IP address of the machine that 
	 * 		originated this trap (this machine)
	 * @param aEnterpriseOID this can be any enterprise oid.
     * @param aGenericTrap the generic type code
     * @param aSpecificTrap the specific type code
	 * @param aTimeTicks this is the time the trap occured
     * @param aMessageOID this is the SNMP message OID.
     * @param aMessage the message associated with the SNMP trap
	 * @return the memory output stream with the complete SNMP message
	 * 		encoded in ASN.1 format
	 * @throws IOException
	 */
	private ByteArrayOutputStream EncodeSNMPTrap
		(byte[] aIPAddress, 
		 String aEnterpriseOID,
		 int aGenericTrap,
		 int aSpecificTrap,
		 long aTimeTicks,
		 String aMessageOID,
		 String aMessage)
		 throws IOException
	{
		// build a sequence that will hold the entire packet
		// it is version 0 = SNMPv1
		Asn1Sequence asnTopSeq = new Asn1Sequence ();
		asnTopSeq.add (new Asn1Integer (0L));
		// The community is read on every encode, so setCommunity affects all later sends.
		asnTopSeq.add (new Asn1OctetString (mCommunity));
		
		// This is really the most important part of the ASN.1 tree.
		//  This ASN Object is used to convey
		// information to another machine about the trap that occured
		//  The information is compact using ASN.1
		// compact binary encoding.
		// 0xa4 just means Trap1 data in SNMP world.
		Asn1Object asnPduObject =
			EncodeTrap1Pdu (
							((byte) 0xa4),
							aEnterpriseOID,
							aIPAddress, 
							aGenericTrap, 
							aSpecificTrap, 
							aTimeTicks, 
							aMessageOID, 
							aMessage);
		asnTopSeq.add (asnPduObject);
		
		// write the entire thing to the stream
		ByteArrayOutputStream bout = new ByteArrayOutputStream ();
		asnTopSeq.write (bout);
		
		return bout;
	}
	
	/**
	 * This is a helper method to setup an entire SNMP Trap packet.
	 * 
	 * @param aIPAddress the IP address of the machine that 
	 * 		originated this trap (this machine)
	 * @param aEnterpriseOID this can be any enterprise oid.
     * @param aGenericTrap the generic type code
     * @param aSpecificTrap the specific type code
	 * @param aTimeTicks this is the time the trap occured
     * @param aOIDMessagePairs this is a hashmap of SNMP message OIDs and their related messages.
	 * @return the memory output stream with the complete SNMP message
	 * 		encoded in ASN.1 format
	 * @throws IOException
	 */
	private ByteArrayOutputStream EncodeSNMPTrap
		(byte[] aIPAddress, 
		 String aEnterpriseOID,
		 int aGenericTrap,
		 int aSpecificTrap,
		 long aTimeTicks,
		 HashMap aOIDMessagePairs)
		 throws IOException
	{
		// build a sequence that will hold the entire packet
		// it is version 0 = SNMPv1
		Asn1Sequence asnTopSeq = new Asn1Sequence ();
		asnTopSeq.add (new Asn1Integer (0L));
		asnTopSeq.add (new Asn1OctetString (mCommunity));
		
		// This is really the most important part of the ASN.1 tree.
		//  This ASN Object is used to convey
		// information to another machine about the trap that occured
		//  The information is compact using ASN.1
		// compact binary encoding.
		// 0xa4 just means Trap1 data in SNMP world.
		Asn1Object asnPduObject =
			EncodeTrap1Pdu (
							((byte) 0xa4),
							aEnterpriseOID,
							aIPAddress, 
							aGenericTrap, 
							aSpecificTrap, 
							aTimeTicks, 
							aOIDMessagePairs);
		asnTopSeq.add (asnPduObject);
		
		// write the entire thing to the stream
		ByteArrayOutputStream bout = new ByteArrayOutputStream ();
		asnTopSeq.write (bout);
		
		return bout;
	}
	
	/*
	 * This method is a helper method that creates the portion of this
	 * trap1 pdu that has the enterprise OID, the time when the trap occurred,
	 * other trap1 specific data and the OID of the variable that is conveying
	 * the string data.
	 */
	private Asn1Object EncodeTrap1Pdu
		(byte aMsgType,
		 String aEnterpriseOID,
		 byte[] aIPAddress,
		 int aGenericTrap,
		 int aSpecificTrap,
		 long aTimeTicks,
		 String aMessageOID,
		 String aMessage)
		 throws IOException
		 {
			// Do some simple things in the string to ensure that
			//	the message we send is nice and fresh.
		 	
		 	// Replace any $date placeholder with the current date and time
		 	if (aMessage.toLowerCase ().indexOf ("$date") >= 0)
		 	{
		 		aMessage = MVDUtil.replaceIgnoreCase (aMessage, "$date", Util.getDate ());
		 	}
			 				
			 // The given type byte becomes the tag of the PDU sequence; callers pass 0xa4, the
			 // SNMPv1 Trap-PDU tag.
			 Asn1Object asnPduObject = new Asn1Sequence (aMsgType);	
			 asnPduObject.add (new Asn1ObjectId (aEnterpriseOID));
			 // Tag 0x40 marks this as an SNMP IpAddress; the bytes are the local address taken at
			 // construction, not the destination.
			 asnPduObject.add (new Asn1OctetString (aIPAddress, (byte) 0x40));
			 asnPduObject.add (new Asn1Integer (aGenericTrap));
			 asnPduObject.add (new Asn1Integer (aSpecificTrap));
			 // Tag 0x43 marks the value as SNMP TimeTicks instead of a plain INTEGER.
			 asnPduObject.add (new Asn1Integer (aTimeTicks, (byte) 0x43));
			 
			 // With a null or empty message OID, no variable-bindings list is added at all, so the
			 // PDU ends after the timestamp.
			 if (aMessageOID != null
			 	 && aMessageOID.length () > 0)
			 {
				 // This is a bit of ASN.1 voodoo to get to the right spot
				 Asn1Object asnVBLObject = asnPduObject.add (new Asn1Sequence ());	 	 		
				 Asn1Object asnVBObject = asnVBLObject.add (new Asn1Sequence ());
				 asnVBObject.add (new Asn1ObjectId (aMessageOID));
				 asnVBObject.add (new Asn1OctetString (aMessage));	 	 							
			 }
			    
			 return asnPduObject;
		 }
	
	/*
	 * This method is a helper method that creates the portion of this
	 * trap1 pdu that has the enterprise OID, the time when the trap occurred,
	 * other trap1 specific data and one variable binding per OID/message pair.
	 */
	private Asn1Object EncodeTrap1Pdu
		(byte aMsgType,
		 String aEnterpriseOID,
		 byte[] aIPAddress,
		 int aGenericTrap,
		 int aSpecificTrap,
		 long aTimeTicks,
		 HashMap aOIDMessagePairs)
		 throws IOException
		 {
				 				
			 Asn1Object asnPduObject = new Asn1Sequence (aMsgType);	
			 asnPduObject.add (new Asn1ObjectId (aEnterpriseOID));
			 asnPduObject.add (new Asn1OctetString (aIPAddress, (byte) 0x40));
			 asnPduObject.add (new Asn1Integer (aGenericTrap));
			 asnPduObject.add (new Asn1Integer (aSpecificTrap));
			 asnPduObject.add (new Asn1Integer (aTimeTicks, (byte) 0x43));
			 
			 // The bindings list is always added, so an empty map still produces an empty list.
			 Asn1Object asnVBLObject = asnPduObject.add (new Asn1Sequence ());
			 
			 // HashMap iteration order is unspecified, so bindings may reach the packet in a
			 // different order than they were put.
			 Iterator iter = aOIDMessagePairs.keySet ().iterator ();
			 while (iter.hasNext ())
			 {
			 	String aMessageOID = (String) iter.next ();
			 	
			 	Object obMessage = aOIDMessagePairs.get (aMessageOID);
				 			
				// Entries whose OID key is null or empty are skipped without a binding.
				if (aMessageOID != null
					 	 && aMessageOID.length () > 0)
				{
				 	// This is a bit of ASN.1 voodoo to get to the right spot
				 	Asn1Object asnVBObject = asnVBLObject.add (new Asn1Sequence ());
				 	asnVBObject.add (new Asn1ObjectId (aMessageOID));

			 		// Do some simple things in the string to ensure that
					//	the message we send is nice and fresh.
					if (obMessage instanceof String)
					{
						String aMessage = (String) obMessage;
						
				 		// Replace any $date placeholder with the current date and time
				 		if (aMessage.toLowerCase ().indexOf ("$date") >= 0)
				 		{
				 			aMessage = MVDUtil.replaceIgnoreCase (aMessage, "$date", Util.getDate ());
				 		}
						
					 	asnVBObject.add (new Asn1OctetString (aMessage));
					}
					else if (obMessage instanceof Integer)
					{
					 	Integer intMsg = (Integer) obMessage;
					 	asnVBObject.add (new Asn1Integer (intMsg.intValue ()));
											
					}
					else
					{
						MVDLogger.Debug ("Unknown SNMP Interface class " + obMessage.getClass (), 6);
					}
				 							
				}
			 	
			 	} 
			    
			 return asnPduObject;
		 }
		 
	    /**
	     * A helper method to dump the contents of a byte array in hex form
	     */
	    private static String dumpBytes (byte[] aBytes)
	    {
	    	StringBuffer sb = new StringBuffer ();
	    	
	    	for (int i = 0; i < aBytes.length; i++)
	    	{
	    		// A newline comes before every 32nd byte except the first, giving 64 hex
	    		// characters per line.
	    		if (((i % 32) == 0)
	    			&& (i != 0))
	    		{
	    			sb.append ("\n");
	    		}
	    		
	    		// Negative bytes sign-extend, so (byte)0xA4 becomes "ffffffa4" and is cut to "a4";
	    		// 5 becomes "5" and is padded to "05".
	    		String s = Integer.toHexString (((int)aBytes [i]));
	    		if (s.length () < 2)
	    		{
	    			// zero pad it
	    			s = "0" + s;
	    		}
	    		if (s.length () > 2)
	    		{
	    			// chop off the sign-extended high bytes
	    			s = s.substring (s.length () - 2);
	    		}
	    		
	    		sb.append (s);
	    	}
	    	
	    	return sb.toString ();
	    }
	   
	    /**
	     * Returns the community the SNMP message is being sent to
	     * @return the community
	     */
		public String getCommunity() {
			return mCommunity;
		}

		/**
		 * Set the community for SNMP messages sent by this object
		 * @param aCommunity The community to set.
		 */
		public void setCommunity(String aCommunity) {
			mCommunity = aCommunity;
		}

		/**
		 * Returns the InetAddress of the destination machine for this SNMPTrap object
		 * @return the InetAddress of the destination machine for this SNMPTrap object
		 */
		public InetAddress getDestination() {
			return mDestination;
		}

		/**
		 * Set the destination for SNMPTrap messages sent by this object
		 * @param aDestination the InetAddress of the destination machine to set
		 */
		public void setDestination(InetAddress aDestination) {
			mDestination = aDestination;
		}

		/**
		 * Returns the port of the destination machine for this SNMPTrap object
		 * @return the port of the destination machine for this SNMPTrap object
		 */
		public int getDestinationPort ()
		{
			return mPort;
		}

		/**
		 * Set the destination port for SNMPTrap messages sent by this object
		 * @param aPort the port of the destination machine to set
		 */
		public void setDestinationPort (int aPort)
		{
			mPort = aPort;
		}
	    
		// ////////// for TESTING /////////////////////////////
	    public static void main (String[] aArgs)
	    	throws UnknownHostException
	    {
	    	SNMPTrap sender = new SNMPTrap ();
	    	
	    	String mess = "123456789abcdef0";
	    	String enterpriseOID = "1.3.6.1.4.1.9331";
	    	int genericType = 6;
	    	int specificType = 2;
	    	String messageOID = "1.3.6.1.4.1.9331.2.1.4";
	    	// This sends to the local host on port 162 with the default community.
	    	sender.sendTrap (enterpriseOID, genericType, specificType, messageOID, mess);
	    }
}
