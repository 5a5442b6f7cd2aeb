package com.sap.idm.vds.util;

import com.sap.idm.vds.config.LicenseConstants;
import com.sap.idm.vds.config.LicenseManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * This class is a utility class to help admins verify their license
 */
public class LicenseUtil
{
	// Keys of the map returned by verifyLicense.
	
	public static final String LICENSE_VALID="VALID";
	/**
	 * EXPIRES holds a Long: -1 means it never expires, 0 means already expired or the date could
	 * not be read, and any other value is the milliseconds remaining.
	 */
	public static final String LICENSE_EXPIRES="EXPIRES";
	public static final String LICENSE_MESSAGE="MESSAGE";
	public static final String LICENSE_INFO="INFO";
	public static final String LICENSE_PRODUCT="PRODUCT";	

	
	/**
	 * Util method that verifies a license file.
	 * @param aLicenseFile is the full path to the license file
	 * @return a HashMap containing the different properties of the license file.
	 */
	public static HashMap verifyLicense(String aLicenseFile)
	{
		HashMap responseMap=new HashMap();
		
		try
		{

			// try to match with a VDS License
			String product=LicenseConstants.VDS_LICENSE_STRING;
			// The VDS license is tried first. MVD is used only when the VDS check fails and the
			// file actually holds an MVD license.
			LicenseManager lce=new LicenseManager(new File(aLicenseFile), product );
			boolean valid=lce.verify();
			
			// if it's not a VDS License, try to match with a MVD License
			if (valid==false && new LicenseManager(new File(aLicenseFile), LicenseConstants.MVD_LICENSE_STRING).gotLicense())
			{
				product=LicenseConstants.MVD_LICENSE_STRING;
				lce=new LicenseManager(new File(aLicenseFile), product );
				valid=lce.verify();
			}
			
			// Here product can only be the VDS string, because MVD is chosen only when its license
			// is present. No EXPIRES key is set on this path, and main relies on that.
			if (!lce.gotLicense())
			{
				responseMap.put(LICENSE_VALID,Boolean.FALSE);
				responseMap.put(LICENSE_MESSAGE,LicenseConstants.STR_INVALID_LICENSE+": the file holds no "+product+" license");
				return responseMap;
			}

			// we've found the license to use, and we know if it's VALID or not
			

			responseMap.put(LICENSE_PRODUCT,product);
			
			// VALID is the result of verify(). Expiry is reported separately through EXPIRES and
			// MESSAGE.
			responseMap.put(LICENSE_VALID,Boolean.valueOf(valid));
			responseMap.put(LICENSE_INFO,lce.getInfo());
			HashMap tags=lce.getTags();
			String strValid=(String)tags.get(LicenseConstants.VALID_TO);
			long expires=-1; 
			if (strValid.equalsIgnoreCase(LicenseConstants.FOREVER))
					expires=-1;
			else
			{
				// handle expiration date.
				try {
					// The date is read as day, month, four-digit year, at midnight in the default
					// time zone.
					SimpleDateFormat in=new SimpleDateFormat("ddMMyyyy");
					Date d=in.parse(strValid);
					// we want to include the whole day in the expiry date. 
					long oneDay=1000L*60*60*24;

					long exp=d.getTime();
					// Adding one day keeps the license usable through the whole stated day, up to
					// the following midnight.
					if (exp+oneDay<System.currentTimeMillis())
					{
						expires=0;
						responseMap.put(LICENSE_MESSAGE,"License expired");						
					}
					else
					{
						// Milliseconds left until the midnight that ends the stated day.
						expires=(exp+oneDay)-System.currentTimeMillis();
						responseMap.put(LICENSE_MESSAGE,"");
					}
				} catch (ParseException e) {
					expires=0;
					responseMap.put(LICENSE_MESSAGE,"Unable to parse date in license");					
				}
				
				
				
			}
			responseMap.put(LICENSE_EXPIRES,new Long(expires));
			
		}
		catch (FileNotFoundException f)
		{
			responseMap.put(LICENSE_VALID,Boolean.FALSE);
			responseMap.put(LICENSE_MESSAGE,"License file not found");
		} 
		catch (Exception e) 
		{
			responseMap.put(LICENSE_VALID,Boolean.FALSE);		
			// The exception message may be null, and it is stored as it is.
			responseMap.put(LICENSE_MESSAGE,e.getMessage());
		}
		
		return responseMap;
		
	}

	
	
	public static void main(String[] args)
	{
		if (args.length!=1)
		{
			System.out.println("Usage:");
			System.out.println("java -cp mvd.jar <path to licensefile>");
			System.exit(1);
		}
		
		

		HashMap map=verifyLicense(args[0]);
		// A missing EXPIRES key means no license was found or an exception occurred, so only VALID
		// and MESSAGE are printed.
		if (!map.containsKey(LICENSE_EXPIRES))
		{
			System.out.println("License is valid:                    "+map.get(LICENSE_VALID));
			System.out.println("Messages        :                    "+map.get(LICENSE_MESSAGE));
			return;
		}
		long exp=((Long)map.get(LICENSE_EXPIRES)).longValue();
		String expStr="";
		if (exp==-1)
		{
			expStr="NEVER";
		}
		else if (exp==0)
		{
			expStr="Already expired";
		}
		else
		{
			// show the date until which the license is valid.
			SimpleDateFormat df=new SimpleDateFormat("yyyy.MM.dd");
			// The remaining time plus the current time gives back the midnight after the last
			// valid day, so the printed date is the day after the one in the file.
			expStr=df.format(new Date(exp+System.currentTimeMillis()));
		}
		
		System.out.println("License is valid:                    "+map.get(LICENSE_VALID));
		System.out.println("License expires :                    "+expStr);
		System.out.println("Messages        :                    "+map.get(LICENSE_MESSAGE));
		System.out.println(map.get(LICENSE_INFO));
		
		
		
	}
}
